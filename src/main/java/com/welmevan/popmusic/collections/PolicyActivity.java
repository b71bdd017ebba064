/*
 * Shows one of two bundled text pages as formatted HTML, picked by the string extra "key_policy"
 * in the launching intent. initContent reads that extra once and uses it twice: getTitle turns it
 * into the heading text, and loadContent maps it to an asset file name that readAsset reads into a
 * string. The extra's value "key_policy" selects the policy page and "key_faq" the FAQ page; any
 * other value leaves both title and body empty.
 */
package com.welmevan.popmusic.collections;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welmevan.popmusic.collections.common.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class PolicyActivity extends AdBannerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_policy);
        getSupportActionBar().hide();

        String pageKey = getIntent().getStringExtra("key_policy");
        TextView titleView = findViewById(R.id.name_title);
        titleView.setText(getTitle(pageKey));

        TextView textInfo = findViewById(R.id.text_info);
        textInfo.setText(Html.fromHtml(loadContent(pageKey)));
    }

    /**
     * Maps the page key to an asset name. An unrecognised key returns an empty body at once, so no
     * asset is opened.
     */
    private String loadContent(String key) {
        String file = "";
        if ("key_policy".equals(key)) {
            file = "policy";
        } else if (key.equals("key_faq")) {
            file = "faq";
        } else {
            return "";
        }
        return readAsset(file);
    }

    private String getTitle(String key) {
        if (key.equals("key_policy")) {
            return getString(R.string.privacy_policy);
        } else if (key.equals("key_faq")) {
            return getString(R.string.faq);
        }
        return "";
    }

    /**
     * Reads the whole asset through AppLogger.readStream. If opening or reading throws
     * IOException, the stack trace is printed and an empty string is returned, so the screen shows
     * a blank body instead of failing.
     */
    private String readAsset(String file) {
        String output = "";
        try {
            InputStream input = getApplicationContext().getAssets().open(file);
            output = AppLogger.readStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output;
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }
}
