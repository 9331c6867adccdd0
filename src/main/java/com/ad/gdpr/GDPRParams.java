/*
 * Parses the policy JSON once, in the constructor, into final fields that the getters return.
 * Because getString and getBoolean throw JSONException for a missing or mistyped key, a
 * half-filled instance is never built. getJsonObject exposes the parsed object, so callers can
 * read keys beyond the named ones.
 */
package com.ad.gdpr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy texts and settings from the GDPR server's JSON. A missing key fails the parse.
 */
public class GDPRParams {
    /**
     * Returned as is by getJsonObject; changing it afterwards does not change the values already
     * copied into the fields.
     */
    private final JSONObject jsonObject;
    private final boolean showOnStart;
    private final String privacyUrl;
    private final String startText;
    private final String keyLink;
    private final String title;
    private final String agreeButton;
    private final String disagreeButton;
    private final String okButton;
    private final String backButton;

    public GDPRParams(String json) throws JSONException {
        jsonObject = new JSONObject(json);
        // getBoolean throws JSONException when the key is absent or its value cannot be read as a
        // boolean.
        showOnStart = jsonObject.getBoolean("show_on_start");
        privacyUrl = jsonObject.getString("privacy_url");
        startText = jsonObject.getString("start_text");
        keyLink = jsonObject.getString("key_link");
        title = jsonObject.getString("title");
        agreeButton = jsonObject.getString("agree_button");
        disagreeButton = jsonObject.getString("disagree_button");
        okButton = jsonObject.getString("ok_button");
        // An exception from any of these calls leaves the constructor; RetrofitSingleton turns it
        // into a GDPR_ERROR_RESPONSE event.
        backButton = jsonObject.getString("back_button");
    }

    public boolean getShowOnStart() {
        return showOnStart;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getStartText() {
        return startText;
    }

    public String getKeyLink() {
        return keyLink;
    }

    public String getTitle() {
        return title;
    }

    public String getAgreeButton() {
        return agreeButton;
    }

    public String getDisagreeButton() {
        return disagreeButton;
    }

    public String getOkButton() {
        return okButton;
    }

    public String getBackButton() {
        return backButton;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
