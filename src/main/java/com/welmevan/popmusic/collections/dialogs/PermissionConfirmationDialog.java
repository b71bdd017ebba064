/*
 * Base dialog-styled activity that asks the user to confirm and reports the answer as a broadcast
 * built by the subclass. onCreate binds optional views from getLayoutId() and tolerates any that
 * the layout lacks. The yes and no buttons and the back key all end in finishWithResult.
 * Subclasses supply createResultIntent and may change the layout, messages and texts, but the text
 * setters only work after onCreate has bound the views.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.popmusic.collections.R;

public abstract class PermissionConfirmationDialog extends AppCompatActivity {


    protected TextView yesButton;
    protected TextView title1;
    protected TextView title2;
    protected TextView description1;
    protected TextView description2;
    protected TextView secondMessage;
    protected TextView noButton;

    protected int getLayoutId() {
        return R.layout.dialog_permission_confirmation;
    }

    protected int getFirstMessage() {
        return R.string.empty;
    }

    /**
     * Returns the broadcast for the answer; returning null finishes the dialog without sending
     * anything.
     */
    protected abstract Intent createResultIntent(boolean isGranted);


    protected int getSecondMessage() {
        return R.string.permission_require;
    }

    protected void finishWithResult(boolean isGranted) {
        Intent intent = createResultIntent(isGranted);
        if (intent != null) {
            getApplicationContext().sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Title and description views keep the layout's own visibility until given text, and are shown
     * only then; if the layout has no such view the call does nothing.
     */
    protected void setDescription1Text(int resId) {
        if (description1 != null) {
            description1.setVisibility(View.VISIBLE);
            description1.setText(getString(resId));
        }
    }

    protected void setDescription2Text(int resId) {
        if (description2 != null) {
            description2.setVisibility(View.VISIBLE);
            description2.setText(getString(resId));
        }
    }

    /**
     * Unlike the title and description setters, the button setters do not check for null, so the
     * layout must contain the button and onCreate must already have run.
     */
    protected void setNoButtonText(int resId) {
        noButton.setText(getString(resId));
    }

    protected void setYesButtonText(int resId) {
        yesButton.setText(getString(resId));
    }

    protected void setTitle1Text(int resId) {
        if (title1 != null) {
            title1.setVisibility(View.VISIBLE);
            title1.setText(getString(resId));
        }
    }

    protected void setTitle2Text(int resId) {
        if (title2 != null) {
            title2.setVisibility(View.VISIBLE);
            title2.setText(getString(resId));
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // A touch outside finishes the activity directly, without calling finishWithResult, so no
        // result broadcast is sent in that case.
        setFinishOnTouchOutside(true);

        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.7);
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView firstMessage = findViewById(R.id.first_message);

        if (firstMessage != null) {
            firstMessage.setText(getFirstMessage());
        }

        secondMessage = findViewById(R.id.second_message);
        if (secondMessage != null) {
            secondMessage.setText(getSecondMessage());
        }
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        description1 = findViewById(R.id.description1);
        description2 = findViewById(R.id.description2);
        noButton = findViewById(R.id.btn_no);
        if (noButton != null) {
            noButton.setOnClickListener(new ButtonClickListener());
        }

        yesButton = findViewById(R.id.btn_yes);
        if (yesButton != null) {
            yesButton.setOnClickListener(new ButtonClickListener());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed by the activity.
        return false;
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The clicked view ignores taps for 1000 ms and is re-enabled by a main-looper
            // callback, which drops quick repeat taps before finish takes effect.
            v.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> v.setClickable(true)
                    , 1000);

            // Only btn_yes counts as a grant; any other view using this listener reports false.
            finishWithResult(v.getId() == R.id.btn_yes);
        }
    }
}
