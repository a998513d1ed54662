/*
 * Loads preview images into Fresco SimpleDraweeView widgets, either from a URL or from a JSON
 * item's preview field.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageHelper {

    public static void loadUrl(String url, SimpleDraweeView iconImageView) {
        iconImageView.setImageURI(Uri.parse(url));
    }

    public static void loadStampIcon(JSONObject item, SimpleDraweeView iconImageView) {
        // A null item or a missing apk_preview_img key leaves the view unchanged; the JSON error
        // is only logged.
        if(item != null){
            try {
                loadUrl(item.getString("apk_preview_img"), iconImageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
