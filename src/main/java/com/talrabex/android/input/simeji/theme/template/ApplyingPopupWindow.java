/*
 * A dialog that plays an apply animation for a theme, then offers a preview text field with the
 * soft keyboard and optional share buttons. startApplyingAnimation runs the applying view
 * animation and posts mApplySuccess 800 ms later. That runnable builds a context for
 * TabLoadPage.sAppliedPackage and calls startApplyOverAnimation, which stores it as mResContext,
 * shows the preview input and share row, switches to a frame animation and schedules
 * mEnableHideAction 1500 ms later. Share clicks read mResContext and dismiss the dialog, which
 * clears it. All delayed work goes through one Handler that onStop empties.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.components.ShareViewController;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;

public class ApplyingPopupWindow extends Dialog {
    /**
     * Bound to the looper of the thread that builds the dialog; every delayed runnable here goes
     * through it, so onStop can cancel them all in one call.
     */
    private Handler mHandler = new Handler();

    /**
     * Hides the animation image and the enabled label with INVISIBLE, so their space stays
     * reserved and the preview input does not shift.
     */
    private final Runnable mEnableHideAction = new Runnable() {

        @Override
        public void run() {
            if (mAnimation != null) {
                mAnimation.setVisibility(View.INVISIBLE);
            }
            if (mEnabled != null) {
                mEnabled.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * If the applied package is not installed, createPackageContext throws, only the stack trace
     * is printed, and the dialog stays in the applying state with no share row or preview shown.
     */
    private final Runnable mApplySuccess = new Runnable() {

        @Override
        public void run() {
            try {
                Context context = App.instance.createPackageContext(
                        TabLoadPage.sAppliedPackage, Context.CONTEXT_IGNORE_SECURITY);
                // Passes true, so this path shows the keyboard preview rather than sliding in the
                // preview image.
                startApplyOverAnimation(context, true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private LinearLayout mPreviewEditLayout;
    private EditText mPreviewEditText;
    private TextView mCancelText;

    private LinearLayout mShareItemHolder;
    private ImageView mPreviewImg;

    private LinearLayout mEnableAnimLayout;
    private ImageView mAnimation;
    private TextView mEnabled;

    /**
     * Context of the applied package, set in startApplyOverAnimation and cleared in dismiss; share
     * clicks do nothing, not even dismiss, while it is null.
     */
    private Context mResContext;

    /**
     * Maps the clicked view id to a share target package (null means the system share) and then
     * dismisses. The enable-animation layout also uses this listener and falls through to default.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = mResContext;
            if (context == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.share_fb:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_FACEBOOK);
                    break;
                case R.id.share_messenger:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_MESSENGER);
                    break;
                case R.id.share_twitter:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_TWITTER);
                    break;
                case R.id.share_whatsapp:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_WHATSAPP);
                    break;
                case R.id.share_snapchat:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SNAPCHAT);
                    break;
                case R.id.share_ins:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_INSTAGRAM);
                    break;
                case R.id.share_kik:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_KIK);
                    break;
                case R.id.share_skype_raider:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SKYPE_RAIDER);
                    break;
                case R.id.share_skype_polaris:
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SKYPE_POLARIS);
                    break;
                case R.id.share_sys:
                    ShareViewController.onShare(context, null);
                    break;
                default:
                    break;
            }
            // Reached for every id once mResContext is set, so tapping the animation layout also
            // closes the dialog.
            dismiss();
        }
    };

    public ApplyingPopupWindow(Context context) {
        super(context, R.style.NoTitlePopupDialog);
        init();
        // ADJUST_RESIZE lets the window shrink when the preview field raises the keyboard, keeping
        // the field on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void init() {

        View v = initView(getContext(), this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(v, params);
    }

    /**
     * Inflates the layout without a parent, caches the views the other methods toggle, and sets
     * the start state: share row, preview image and enabled label gone, preview input invisible.
     */
    private View initView(Context context, Dialog dialog) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //init content view
        View view = layoutInflater.inflate(R.layout.layout_applying_dialog, null);
        mShareItemHolder = (LinearLayout) view.findViewById(R.id.share_layout);
        mShareItemHolder.setVisibility(View.GONE);
        // Attaches mOnClickListener to the share items inside the holder; the holder stays gone
        // until startApplyOverAnimation makes it visible.
        ShareViewController.setShareItemClickListener(mShareItemHolder, mOnClickListener);
        mPreviewImg = (ImageView) view.findViewById(R.id.preview_img);
        mPreviewImg.setVisibility(View.GONE);
        mEnableAnimLayout = (LinearLayout) view.findViewById(R.id.enable_anim_layout);
        mEnableAnimLayout.setOnClickListener(mOnClickListener);
        mAnimation = (ImageView) view.findViewById(R.id.animation);
        mEnabled = (TextView) view.findViewById(R.id.enable);
        mEnabled.setVisibility(View.GONE);

        mPreviewEditLayout = (LinearLayout) view.findViewById(R.id.preview_edit_layout);
        mPreviewEditText = (EditText) view.findViewById(R.id.preview_edit_text);
        mCancelText = (TextView) view.findViewById(R.id.preview_cancel);
        // INVISIBLE rather than GONE keeps the input's space reserved, so revealing it later does
        // not move the animation views.
        mPreviewEditLayout.setVisibility(View.INVISIBLE);
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Safe to call again for a new apply: it hides the preview input and label, and replaces any
     * frame-animation background left from the last run with the applying drawable. A linear
     * interpolator keeps the restarted view animation at constant speed.
     */
    public void startApplyingAnimation() {
        if (mPreviewEditLayout != null) {
            mPreviewEditLayout.setVisibility(View.INVISIBLE);
        }
        if (mAnimation != null) {
            // reset animation
            mAnimation.setBackgroundResource(R.drawable.applying);

            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.applying_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            mAnimation.startAnimation(operatingAnim);
        }
        if (mEnabled != null) {
            mEnabled.setVisibility(View.GONE);
        }

        // The success step runs 800 ms later on mHandler; onStop removes it if the dialog stops
        // first.
        mHandler.postDelayed(mApplySuccess, 800);
    }

    /**
     * When hasInputView is true, shows the preview input with the keyboard and the normal
     * apply-over frames. When false, slides in the preview image and uses the other frame set.
     */
    private void startApplyOverAnimation(Context context, boolean hasInputView) {
        mResContext = context;
        // Share buttons stay hidden while Constants.INPUT_TYPE_JA is set.
        if (!Constants.INPUT_TYPE_JA) {
            ShareViewController.setShareItemVisibility(mShareItemHolder, true);
        }

        if (hasInputView) {
            if (mPreviewEditLayout != null) {
                mPreviewEditLayout.setVisibility(View.VISIBLE);
            }
            if (mPreviewEditText != null) {
                // The private IME options pass a label to the keyboard: emoji packages get the
                // emoji label, and sticker packages get the sticker label plus ':' and the package
                // name. Other types keep whatever value an earlier call set.
                int type = Utils.getCurPackageType(context);
                if (type == Constants.PACKAGE_TYPE_EMOJI) {
                    mPreviewEditText.setPrivateImeOptions(Constants.PREVIEW_TEXT_ACTION_LABEL_EMOJI);
                } else if (type == Constants.PACKAGE_TYPE_STICKER) {
                    mPreviewEditText
                            .setPrivateImeOptions(Constants.PREVIEW_TEXT_ACTION_LABEL_STICKER + ":"
                                    + context.getPackageName());
                }
                // Cleared so text typed during an earlier preview does not carry over.
                mPreviewEditText.setText("");

                mPreviewEditText.setFocusable(true);
                mPreviewEditText.setFocusableInTouchMode(true);
                mPreviewEditText.requestFocus();

                popupKeyboard(mPreviewEditText);
                // If showSoftInput still returns false, the keyboard request was not accepted yet.
                // A runnable then retries every 500 ms until it succeeds or the dialog stops
                // showing.
                if (!popupKeyboard(mPreviewEditText)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reposts itself; onStop's removeCallbacksAndMessages also ends the
                            // loop if the dialog stops mid-retry.
                            if (!popupKeyboard(mPreviewEditText) && isShowing()) {
                                mHandler.postDelayed(this, 500);
                            }
                        }
                    }, 500);
                }
            }
        } else {
            if (mPreviewImg != null) {
                startPreviewAnimation(mPreviewImg);
            }
        }

        // Clearing the view animation stops the applying rotation before the background changes.
        // The cast below needs both applyover drawables to be frame animations.
        if (mAnimation != null) {
            // reset animation
            mAnimation.clearAnimation();
            if (hasInputView) {
                mAnimation.setBackgroundResource(R.drawable.applyover_anim_normal);
            } else {
                mAnimation.setBackgroundResource(R.drawable.applyover_anim);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) mAnimation.getBackground();
            animationDrawable.start();
        }
        if (mEnabled != null) {
            mEnabled.setVisibility(View.VISIBLE);
        }

        // After 1500 ms the animation and label hide, leaving the preview input or image on
        // screen.
        mHandler.postDelayed(mEnableHideAction, 1500);
    }

    /**
     * Returns showSoftInput's result, which is false when the input method did not accept the
     * request.
     */
    private boolean popupKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(editText, 0);
    }

    /**
     * Consumes every touch reaching the dialog itself, so the default Dialog handling of touches
     * outside the content never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending runnable, including the success step and the keyboard retry loop, so
        // none runs against a stopped dialog.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startPreviewAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        // Slides the view from 728 pixels below its place up to its layout position over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 728, 0);
        animation.setDuration(400);
        view.setAnimation(animation);
        animation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared so a later share click cannot use a stale package context before
        // startApplyOverAnimation sets it again.
        mResContext = null;
    }

}
