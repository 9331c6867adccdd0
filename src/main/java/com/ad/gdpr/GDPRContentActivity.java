package com.ad.gdpr;

import android.os.Bundle;
import android.widget.Button;

/**
 * The register policy screen: as the base one, with the agree button that accepts and the
 * disagree button that only closes.
 */
public class GDPRContentActivity extends ShortGDPRContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button disagree = findViewById(R.id.gdpr_disagree);
        disagree.setText(params.getString("disagree_button"));
        disagree.setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayout() {
        return R.layout.gdpr_content;
    }

    @Override
    protected String getAcceptButtonKey() {
        return "agree_button";
    }
}
