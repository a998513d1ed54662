/*
 * Loads an image into a Fresco SimpleDraweeView, sized to the view's measured size. If the view
 * has not been measured yet, showImage defers the load by registering a FrescoHelper as both
 * pre-draw and attach-state listener. On the next pre-draw the helper calls showImage again and
 * unregisters itself. If the view detaches before drawing, the helper unregisters without loading
 * anything.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {
    public static void showImage(@NonNull final SimpleDraweeView img, @NonNull final Uri uri, final boolean autoPlayAnimation) {
        int width = img.getMeasuredWidth();
        int height = img.getMeasuredHeight();
        // Both dimensions must be non-zero. They become the decode target through ResizeOptions,
        // so a 200x100 view asks for a 200x100 decode rather than the full-size image.
        if(width != 0 && height != 0) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setImageDecodeOptions(
                            ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build()
                    )
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setAutoRotateEnabled(true)
                    .build();
            // Passing the view's current controller lets Fresco reuse it when the view is loaded
            // again.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(img.getController())
                    .setAutoPlayAnimations(autoPlayAnimation)
                    .build();
            img.setController(controller);
        } else {
            final FrescoHelper frescoHelper = new FrescoHelper(img, uri, autoPlayAnimation);
            img.addOnAttachStateChangeListener(frescoHelper);
            img.getViewTreeObserver().addOnPreDrawListener(frescoHelper);
        }
    }

    public static class FrescoHelper implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private final SimpleDraweeView mDraweeView;
        private final Uri mUri;
        private final boolean mAutoPlayAnimation;

        public FrescoHelper(SimpleDraweeView v, Uri uri, boolean autoPlayAnimation) {
            mDraweeView = v;
            mUri = uri;
            mAutoPlayAnimation = autoPlayAnimation;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            mDraweeView.removeOnAttachStateChangeListener(this);
            mDraweeView.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // If the view still measures zero here, showImage registers a new helper, so the load
            // waits for a later pre-draw.
            showImage(mDraweeView, mUri, mAutoPlayAnimation);
            mDraweeView.removeOnAttachStateChangeListener(this);
            mDraweeView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning false cancels this drawing pass, so the frame is drawn again with the
            // controller that was just set.
            return false;
        }
    }
}
