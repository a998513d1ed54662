/*
 * Declares a single public string constant used as a preferences key.
 */
package com.talrabex.android.input.simeji.theme.preference;

public class PreferencesConstants {

    public static final String KEY_SIMEJI_USER_ID = "key_simeji_user_id";
}
