/*
 * Static helpers for sharing: they fill a row of share icons with installed target apps, build the
 * share text and image, and start an ACTION_SEND intent. setShareItemClickListener shows at most
 * four icons whose apps can receive an image send, then picks the system-share icon's drawable by
 * whether any were shown. onShare logs a statistics event and shows a toast if a named target is
 * not installed. Otherwise it calls executeShare, which builds the text through replaceString,
 * writes a drawable to share.png through getShareFile, and opens either the named app or a
 * chooser.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.ShortenUrlExecutor;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareViewController {
    /**
     * Parallel to SHARE_APP_ID: index i pairs a package with its icon id, so both arrays must keep
     * the same length and order.
     */
    private static final String[] SHARE_APP_PACKAGE = { "com.facebook.katana",
                    "com.facebook.orca", "com.twitter.android", "com.whatsapp",
                    "com.snapchat.android", "com.instagram.android",
                    "kik.android", "com.skype.raider", "com.skype.polaris" };

    private static final int[] SHARE_APP_ID = { R.id.share_fb,
                    R.id.share_messenger, R.id.share_twitter,
                    R.id.share_whatsapp, R.id.share_snapchat,
                    R.id.share_ins, R.id.share_kik, R.id.share_skype_raider,
                    R.id.share_skype_polaris };

    public static final String PACKAGE_WHATSAPP = "com.whatsapp";

    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";

    public static final String PACKAGE_MESSENGER = "com.facebook.orca";

    public static final String PACKAGE_SNAPCHAT = "com.snapchat.android";

    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";

    public static final String PACKAGE_TWITTER = "com.twitter.android";

    public static final String PACKAGE_KIK = "kik.android";

    public static final String PACKAGE_SKYPE_RAIDER = "com.skype.raider";

    public static final String PACKAGE_SKYPE_POLARIS = "com.skype.polaris";

    /**
     * The view must contain every id in SHARE_APP_ID plus share_sys. Array order sets priority: if
     * the first five apps are all installed, the fifth is skipped because four are already shown.
     * Icons that are not enabled keep the visibility set in the layout.
     */
    public static void setShareItemClickListener(View view,
                    View.OnClickListener listener) {
        if (null != view) {
            ImageView[] shareApps = new ImageView[SHARE_APP_PACKAGE.length];

            //init view
            for (int i = 0; i < shareApps.length; i++) {
                shareApps[i] = view.findViewById(SHARE_APP_ID[i]);
            }

            int useCount = 0;
            for (int i = 0, len = SHARE_APP_PACKAGE.length; i < len; i++) {
                if (useCount >= 4) {
                    break;
                }

                // An icon is enabled only when the package has an activity that accepts
                // ACTION_SEND with an image type.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage(SHARE_APP_PACKAGE[i]);
                //check app packagename
                if (shareIntent.resolveActivity(view.getContext()
                                .getPackageManager()) != null) {
                    shareApps[i].setVisibility(View.VISIBLE);
                    shareApps[i].setOnClickListener(listener);
                    useCount++;
                }
            }

            ImageView systemShare = view.findViewById(R.id.share_sys);
            // The system-share button gets a listener in both cases; only its image depends on
            // whether any app icon was shown.
            if (useCount == 0) {
                systemShare.setImageResource(R.drawable.share_sha);
            } else {
                systemShare.setImageResource(R.drawable.share_system);
            }

            systemShare.setOnClickListener(listener);
        }
    }

    /**
     * Hiding also clears any running animation on the view; showing leaves animations alone.
     */
    public static void setShareItemVisibility(View view, boolean visible) {
        if (null != view) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }
        }
    }

    final static String REPLACE_STRING = "XXX";
    /**
     * Only the first "XXX" is replaced, and the result is null when orgString has no "XXX", even
     * if emoji or context is given. orgString must not be null. For example, "Get XXX now" with
     * "Kik", a null emoji and a null context gives "Get Kik now". A non-null context also appends
     * a short URL when ShortenUrlExecutor returns a non-empty one.
     */
    public static String replaceString(Context context, String orgString, String replaceString, String emoji) {
        String result = null;
        if (orgString.contains(REPLACE_STRING)) {
            int index = orgString.indexOf(REPLACE_STRING);
            result = orgString.substring(0, index) + replaceString + orgString.substring(index + REPLACE_STRING.length(), orgString.length());
            if(!TextUtils.isEmpty(emoji)) {
                result += " ";
                result += emoji;
            }
            if (context != null) {
                String shortUrl = ShortenUrlExecutor.getShortenUrl(context);
                if ( !TextUtils.isEmpty(shortUrl)) {
                    result += " ";
                    result += shortUrl;
                }
            }
        }
        return result;
    }

    /**
     * Unknown or empty package names give "", and both Skype packages give "Skype".
     */
    public static String getAppNameByPackageName(String packageName) {
        String name = "";
        if (TextUtils.isEmpty(packageName)) {
            return name;
        } else if (packageName.equals(PACKAGE_FACEBOOK)) {
            name = "Facebook";
        } else if (packageName.equals(PACKAGE_MESSENGER)) {
            name = "Messenger";
        } else if (packageName.equals(PACKAGE_TWITTER)) {
            name = "Twitter";
        } else if (packageName.equals(PACKAGE_INSTAGRAM)) {
            name = "Instagram";
        } else if (packageName.equals(PACKAGE_WHATSAPP)) {
            name = "Whatsapp";
        } else if (packageName.equals(PACKAGE_SNAPCHAT)) {
            name = "Snapchat";
        } else if (packageName.equals(PACKAGE_KIK)) {
            name = "Kik";
        } else if (packageName.equals(PACKAGE_SKYPE_RAIDER)) {
            name = "Skype";
        } else if (packageName.equals(PACKAGE_SKYPE_POLARIS)) {
            name = "Skype";
        }
        return name;
    }

    /**
     * The click event is logged before the context check, so it is recorded even when context is
     * null. A null sharedPackage skips the install check and leads to a chooser.
     */
    public static void onShare(Context context, String sharedPackage) {
        StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_CLICK_SHARE_BTN, getAppNameByPackageName(sharedPackage));
        if (context != null) {
            if (sharedPackage != null && !Utils.checkPackageInstalled(context, sharedPackage)) {
                String msg = context.getResources().getString(R.string.share_app_not_exists_toast);
                // A null context is passed so the toast text gets no short URL appended; "XXX" in
                // the message becomes the app name.
                msg = replaceString(null, msg, getAppNameByPackageName(sharedPackage), null);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();
                StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_SHARE_UNAVAILABLE, getAppNameByPackageName(sharedPackage));
            } else {
                executeShare(context, sharedPackage);
                StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_SHARE_AVAILABLE, getAppNameByPackageName(sharedPackage));
            }
        }
    }

    /**
     * Sticker packages outside the JA input type get a fixed English sentence with a store link.
     * All other cases use share_desc, with "XXX" replaced by app_name, the emoji and possibly a
     * short URL appended, and then a store link with a scene suffix unless the input type is JA.
     * An unknown package type leaves scene empty, so the suffix is just "&reffer=".
     */
    private static void executeShare(Context context, String sharedPackage) {
        String share_content = null;
        if (Utils.getCurPackageType(context) == Constants.PACKAGE_TYPE_STICKER &&
            !Constants.INPUT_TYPE_JA) {
            share_content = "I found these cool stickers! #Facemoji https://play.google.com/store/apps/details?id=" 
                + context.getPackageName() + "&reffer=sharesticker";
        } else {
            String scene = "";
            switch (Utils.getCurPackageType(context)) {
                case Constants.PACKAGE_TYPE_THEME: {
                    scene = "ShareTheme";
                    break;
                }
                case Constants.PACKAGE_TYPE_STICKER: {
                    scene = "sharesticker";
                    break;
                }
                case Constants.PACKAGE_TYPE_EMOJI: {
                    scene = "ShareEmojiStyle";
                    break;
                }
                default: {
                    break;
                }
            }
            share_content = App.instance.getResources().getString(R.string.share_desc);
            String emoji = "\uD83D\uDE0D\u263A\uFE0F";
            String replaceString = context.getResources().getString(com.baidu.simeji.common.util.R.string.app_name);
            share_content = ShareViewController.replaceString(context, share_content, replaceString, emoji);

            if (!Constants.INPUT_TYPE_JA) {
                share_content += " https://play.google.com/store/apps/details?id=" + context.getPackageName();
                share_content += "&reffer=" + scene;            
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        //share image
        File file = ShareViewController.getShareFile(context);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, share_content);

        Intent chooseIntent;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. For the
        // chooser the flags go on the chooser intent; for a named app they go on the send intent,
        // which is limited to that package.
        if (sharedPackage == null) {
            chooseIntent = Intent.createChooser(intent,
                App.instance.getResources().getString(R.string.share_title));
            chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(chooseIntent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(sharedPackage);
            context.startActivity(intent);
        }
    }

    /**
     * Theme packages outside the JA input type use the drawable "skin_<theme_name
     * meta-data>_share"; for example, theme_name "ocean" gives "skin_ocean_share". All other cases
     * use apk_banner_preview. If getIdentifier finds nothing, the bitmap is null, and the
     * exception from compress is caught and printed.
     */
    public static File getShareFile(Context context) {
        Bitmap bitmap = null;
        int resId = 0;

        if (Utils.getCurPackageType(context) == Constants.PACKAGE_TYPE_THEME &&
            !Constants.INPUT_TYPE_JA) {
            String themeName = "skin_" + Utils.getMetaDataString(context, "theme_name") + "_share";
            resId = context.getResources().getIdentifier(
                themeName, "drawable", context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            String stickerName = "apk_banner_preview";
            resId = context.getResources().getIdentifier(
                stickerName, "drawable", context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        String path = generateShareImagePath(App.instance);
        File file = new File(path);
        // Any earlier share.png is deleted before the new image is written.
        if (file.exists()) {
            FileUtils.delete(file);
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The bitmap is recycled after writing; callers receive only the file.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // Returns a File for the path whether or not the write succeeded.
        return new File(path);
    }

    /**
     * A fixed file name in the app's external temp directory, so each share overwrites the
     * previous image.
     */
    public static String generateShareImagePath(Context context) {
        File dir = ExternalStrageUtil.getExternalFilesDir(context, ExternalStrageUtil.TEMP_DIR);
        return dir.getAbsolutePath() + "/" + "share.png";
    }
}
