/*
 * Builds a policy screen from the Bundle in the intent. It sets the title, makes the first
 * key_link phrase inside start_text a link to the privacy url, and labels the accept button.
 * Subclasses change the layout through getLayout and the button label's key through
 * getAcceptButtonKey. Accepting publishes policy_accepted and finishes; policy_closed is published
 * in onDestroy only while finishing, so it follows policy_accepted.
 */
package com.ad.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.ad.wrapper.Rx;

/**
 * The base policy screen: the title, the start text whose key_link words open privacy_url, and
 * the ok button that accepts. Texts come from the intent's "bundle" extra.
 */
public class ShortGDPRContentActivity extends Activity {
    static final String TAG = "SSDLOG-GDPRContent";

    protected Bundle params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // The "bundle" extra is a precondition: without it params is null and the getString calls
        // below throw.
        params = getIntent().getBundleExtra("bundle");

        ((TextView) findViewById(R.id.gdpr_title)).setText(params.getString("title"));

        String startText = params.getString("start_text");
        String keyLink = params.getString("key_link");
        SpannableString text = new SpannableString(startText);
        // Only the first occurrence is linked: for "Read our policy here" with key_link "policy",
        // start is 9 and the span covers 9 to 15.
        int start = startText.indexOf(keyLink);
        // When key_link does not occur in the text, the text is shown without a link.
        if (start >= 0) {
            text.setSpan(new URLSpan(params.getString(GDPRHandler.PRIVACY_URL)), start, start + keyLink.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textView = findViewById(R.id.gdpr_text);
        textView.setText(text);
        // Without LinkMovementMethod, the URLSpan would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button accept = findViewById(R.id.gdpr_accept);
        accept.setText(params.getString(getAcceptButtonKey()));
        accept.setOnClickListener(v -> {
            // Passed as a key/value pair named "value", so the event's value is the type string,
            // which String subscribers such as GDPR's "base" filter receive.
            Rx.publish("policy_accepted", TAG, "value", params.getString("type"));
            finish();
        });
    }

    protected int getLayout() {
        return R.layout.gdpr_short_content;
    }

    protected String getAcceptButtonKey() {
        return "ok_button";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed by accepting, declining or back; not by a configuration change.
        if (isFinishing()) {
            Rx.publish("policy_closed", TAG);
        }
    }
}
