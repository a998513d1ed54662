/*
 * A header frame that, once inflated, sends clicks on its banner and its apply button to one
 * listener and sets the button label from a string resource. A click on either view stores this
 * app's package name in TabLoadPage.sAppliedPackage and then calls the registered
 * OnClickMainHeaderViewListener. With no listener registered, a click does nothing and the package
 * name is not stored.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.template.OnClickMainHeaderViewListener;

public class MainHeaderView extends FrameLayout {

    private OnClickMainHeaderViewListener mListener;

    public MainHeaderView(Context context) {
        super(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View mBanner;

    private Button mApplyBtn;

    public void setOnClickMainHeaderViewListener(OnClickMainHeaderViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids; if one is missing, findViewById returns null
        // and the setOnClickListener call below throws NullPointerException.
        mBanner = findViewById(R.id.header_view);
        mApplyBtn = (Button) findViewById(R.id.gallery_list_preview_btn);
        mBanner.setOnClickListener(mOnClickListener);
        mApplyBtn.setOnClickListener(mOnClickListener);
        mApplyBtn.setText(getResources().getString(R.string.gallery_list_preview_bottom_btn_text));
    }

    /**
     * A field initializer runs during construction, so this listener already exists when
     * onFinishInflate attaches it.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v.getId() == R.id.gallery_list_preview_btn || v.getId() == R.id.header_view) && null != mListener) {
                // Stored before the callback, so the value is already updated when
                // onMainHeaderViewClick runs.
                TabLoadPage.sAppliedPackage = getContext().getPackageName();

                mListener.onMainHeaderViewClick(getContext());
            }
        }
    };
}
