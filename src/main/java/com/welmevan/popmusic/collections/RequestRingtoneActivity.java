/*
 * Collects a song request with a title, an optional singer and an email, and posts it as JSON to
 * the server. Two tab-like controls pick "new" or "update"; both set updateSelected, which
 * refreshTabs draws and getRequestType sends. Focus changes on the three fields make the focused
 * one bold and ask for the soft keyboard. clickSubmit checks the network, validates the fields,
 * stores the email for later visits, builds a RequestRing and posts it. It clears the form right
 * away; when the server responds, it shows a toast and closes the screen.
 */
package com.welmevan.popmusic.collections;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.RequestRing;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.tracking.Analytics;
import lib.json.core.JsonConverter;
import lib.net.callback.ResponseCallback;
import lib.net.http.HttpRequest;
import toolkit.helper.check.Validator;

public class RequestRingtoneActivity extends AdBannerActivity implements View.OnFocusChangeListener {

    private EditText nameInput;
    private EditText singerInput;
    private EditText emailInput;

    /**
     * Which request type is chosen; false means "new". It starts false, so the first refreshTabs
     * marks the "new" tab.
     */
    private boolean updateSelected = false;

    /**
     * Draws the two tabs from updateSelected: the chosen one gets the check icon, the checked
     * colour and a bold face. The other gets no image (resource 0), the input colour and a regular
     * face. Every tab change must end here to stay in step with the flag.
     */
    private void refreshTabs() {
        if (updateSelected) {
            ((ImageView) findViewById(R.id.img_request_new)).setImageResource(0);
            ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getColorCompat(R.color.colorInput));
            ((TextView) findViewById(R.id.txt_request_new)).setTypeface(AppLogger.getRegularTypeface(this));

            ((ImageView) findViewById(R.id.img_request_update)).setImageResource(R.drawable.icon_checked);
            ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getColorCompat(R.color.color_text_request_checked));
            ((TextView) findViewById(R.id.txt_request_update)).setTypeface(AppLogger.getBoldTypeface(this));
        } else {
            ((ImageView) findViewById(R.id.img_request_new)).setImageResource(R.drawable.icon_checked);
            ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getColorCompat(R.color.color_text_request_checked));
            ((TextView) findViewById(R.id.txt_request_new)).setTypeface(AppLogger.getBoldTypeface(this));

            ((ImageView) findViewById(R.id.img_request_update)).setImageResource(0);
            ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getColorCompat(R.color.colorInput));
            ((TextView) findViewById(R.id.txt_request_update)).setTypeface(AppLogger.getRegularTypeface(this));
        }
    }

    /**
     * Context.getColor exists only from API 23 (M), so older devices fall back to the Resources
     * form.
     */
    private int getColorCompat(int res) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return getResources().getColor(res);
        else
            return getColor(res);
    }

    /**
     * Gives the type string sent with the request, for example updateSelected true gives "update".
     */
    private String getRequestType() {
        return updateSelected ? "update" : "new";
    }

    private void clearField(EditText editText) {
        editText.setText("");
        editText.setTypeface(AppLogger.getRegularTypeface(getApplicationContext()));

    }

    /**
     * Clears the title and singer and puts focus back on the title field; the email is kept.
     */
    private void resetForm() {
        nameInput.setText("");
        nameInput.requestFocus();

        clearField(singerInput);
        // Keep email in input so user no need to input it every times.
    }

    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_rq_banner_unit_id);
    }

    /**
     * Sets all three fields to the regular face, then the given one to bold, so only one field
     * looks active. The keyboard request is skipped if the input method service is unavailable.
     */
    private void showInputField(EditText editText) {
        nameInput.setTypeface(AppLogger.getRegularTypeface(getApplicationContext()));
        singerInput.setTypeface(AppLogger.getRegularTypeface(getApplicationContext()));
        emailInput.setTypeface(AppLogger.getRegularTypeface(getApplicationContext()));

        editText.setTypeface(AppLogger.getBoldTypeface(getApplicationContext()));
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Links the three fields to onFocusChange and the six tab views to this activity's onClick. It
     * then draws the tabs and pre-fills the email saved by an earlier submit, if any.
     */
    private void initViews() {
        nameInput = findViewById(R.id.edt_name);
        singerInput = findViewById(R.id.edt_singger);
        emailInput = findViewById(R.id.edt_mail);

        nameInput.setOnFocusChangeListener(this);
        singerInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);

        // The outer layout, the icon and the label of each tab all take clicks, so tapping any of
        // them selects that tab.
        findViewById(R.id.layout_img_request_new).setOnClickListener(this);
        findViewById(R.id.img_request_new).setOnClickListener(this);
        findViewById(R.id.txt_request_new).setOnClickListener(this);

        findViewById(R.id.layout_img_request_update).setOnClickListener(this);
        findViewById(R.id.img_request_update).setOnClickListener(this);
        findViewById(R.id.txt_request_update).setOnClickListener(this);

        refreshTabs();

        String email = SettingsStore.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        getSupportActionBar().hide();
        initViews();

        loadBannerIfNeeded();
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

    /**
     * Without a network, it shows a toast and returns before any error markers are touched.
     */
    public void clickSubmit(View view) {
        if (!Validator.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_toast_connect_network), Toast.LENGTH_LONG).show();
            return;
        }
        // Hides the error markers from an earlier attempt before checking again.
        findViewById(R.id.tv_name_error).setVisibility(View.GONE);
        findViewById(R.id.img_name_error).setVisibility(View.GONE);
        findViewById(R.id.tv_email_error).setVisibility(View.GONE);
        findViewById(R.id.img_email_error).setVisibility(View.GONE);
        // The name is checked last, so when both fields are wrong, focus ends on the name field.
        boolean isFormValid = AppLogger.isValidEmail(emailInput.getText().toString());
        if (!isFormValid) {
            findViewById(R.id.tv_email_error).setVisibility(View.VISIBLE);
            findViewById(R.id.img_email_error).setVisibility(View.VISIBLE);
            emailInput.requestFocus();
        }

        // A bad name clears isFormValid even when the email passed, so the request is sent only if
        // both checks pass.
        if (Validator.isNameInvalid(nameInput.getText().toString())) {
            isFormValid = false;
            findViewById(R.id.tv_name_error).setVisibility(View.VISIBLE);
            findViewById(R.id.img_name_error).setVisibility(View.VISIBLE);
            nameInput.requestFocus();
        }

        if (isFormValid) {
            SettingsStore.getInstance().setUserEmail(emailInput.getText().toString());
            // The token saved under "FcmToken" goes with the request; it may be empty or null if
            // none was ever saved.
            String token = SettingsStore.getInstance().getString("FcmToken");
            // Null text is read as an empty string, so the request fields are never null.
            String name = nameInput.getText() == null ? "" : nameInput.getText().toString();
            String singer = singerInput.getText() == null ? "" : singerInput.getText().toString();
            String email = emailInput.getText() == null ? "" : emailInput.getText().toString();

            RequestRing requestRing = new RequestRing();
            requestRing.setAppId(AppLogger.appId)
                    .setLang(ServerConfig.getInstance().getLangCountry())
                    .setMobileId(MainApplication.deviceId)
                    .setFCMToken(token)
                    .setTitle(name)
                    .setSinger(singer)
                    .setEmail(email)
                    .setType(getRequestType());
            // Posts the request as JSON to the URL from the server's request settings. Only the
            // response path is handled here, and the code after this call runs without waiting for
            // it.
            HttpRequest.post(ServerConfig.getInstance().settingsRequest().getUrl(),
                    new JsonConverter().toJson(requestRing),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(String json) {
                            AppLogger.logDebug("TP Monitoring", "Result post status:\n" + json);

                            // The callback may arrive off the main thread, so the toast and finish
                            // are posted to the UI thread.
                            runOnUiThread(() -> showSuccessAndFinish());
                        }

                        private void showSuccessAndFinish() {
                            Toast.makeText(RequestRingtoneActivity.this,
                                    getString(R.string.msg_after_request),
                                    Toast.LENGTH_LONG).show();

                            finish();
                        }
                    });

            // Runs as soon as the post is issued, so the title and singer are cleared even before
            // the server answers.
            resetForm();

            // Sets the shared flag in BaseActivity, then logs the request event to both analytics
            // services along with the name of the current page.
            BaseActivity.isFeedbackCancelled = true;
            String screenName = AppLogger.toScreenName(MainApplication.getInstance().getCurrentPage());
            Analytics.getInstance().logEvent("e2_request_new_ringtone");
            AnalyticsTracker.getInstance().logRequestNewRingtone(screenName);
        }
    }
    /**
     * Any of the three views of a tab sets the flag; other ids leave it unchanged, and the tabs
     * are redrawn either way.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_request_new:
            case R.id.layout_img_request_new:
            case R.id.txt_request_new:
                updateSelected = false;
                break;

            case R.id.layout_img_request_update:
            case R.id.img_request_update:
            case R.id.txt_request_update:
                updateSelected = true;
                break;

        }
        refreshTabs();
    }

    /**
     * Runs both when a field gains and when it loses focus, since hasFocus is not checked. Each
     * case looks its field up again by id and passes it to showInputField.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edt_name: {
                showInputField(findViewById(R.id.edt_name));
                break;
            }

            case R.id.edt_singger: {
                showInputField(findViewById(R.id.edt_singger));
                break;
            }

            case R.id.edt_mail: {
                showInputField(findViewById(R.id.edt_mail));
                break;
            }

        }
    }

    /**
     * Pauses any ringtone preview when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        RingtonePlayer.getInstance().pause();
    }

}
