/*
 * Asks again after a permission request was denied, in a dialog 85% of the screen wide with a
 * centered, resized title and description and grant and deny buttons. onCreate runs the inherited
 * setup and hides the second message. It then sets the text through the overridden setters so
 * their styling applies. The choice goes out as action confirm_repeat_permission with isApproved.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmevan.popmusic.collections.R;

public class DialogRepeatComfirmPemission extends PermissionConfirmationDialog {
    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirm_repeat_permission");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void setDescription1Text(int resourceId) {
        super.setDescription1Text(resourceId);
        // Set after super, so these override whatever the inherited setter applied.
        description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        description1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Raw pixels, not dp.
        layoutParams.setMargins(0, 16, 0, 0);
        description1.setLayoutParams(layoutParams);
    }

    @Override
    protected void setTitle1Text(int resourceId) {
        super.setTitle1Text(resourceId);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title1.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // For example, 1080 px gives 918 px.
        int dialogWidth = (int)(metrics.widthPixels * 0.85);
        this.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView secondMessage = findViewById(R.id.second_message);
        // The view may be absent, hence the null check. Its text is set, then hidden with GONE.
        if (secondMessage != null) {
            secondMessage.setText(getSecondMessage());
            secondMessage.setVisibility(View.GONE);
        }

        setTitle1Text(R.string.title_when_denied_permission_request);
        setDescription1Text(R.string.msg_when_denied_permission_request);

        if (yesButton != null) {
            yesButton.setText(R.string.grant_access_permission);
        }

        if (noButton != null) {
            noButton.setText(R.string.deny);
        }
    }
}
