/*
 * Shows a second permission request in a dialog 85% of the screen wide, with a centered title and
 * description, grant and deny buttons, and the inherited second message hidden. onCreate runs the
 * inherited setup first. It then calls the overridden setTitle1Text and setDescription1Text, so
 * their styling is applied each time text is set through them. The choice goes out as action
 * confirm_alert_permission with the result under isApproved.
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

public class DialogAlertComfirmPemission extends PermissionConfirmationDialog {
    @Override
    protected Intent createResultIntent(boolean isApproved) {
        // The action string is what tells this dialog's result apart from the other dialogs, so
        // any receiver must match it exactly.
        Intent intent = new Intent("confirm_alert_permission");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void setDescription1Text(int resourceId) {
        super.setDescription1Text(resourceId);
        // This runs after super, so these settings override whatever the inherited setter applied:
        // 14 sp text, centered.
        description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        description1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, not dp, so this 16 px top gap looks smaller on denser
        // screens.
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
        // 85% of screen width, e.g. 1080 px gives 918 px.
        int dialogWidth = (int)(metrics.widthPixels * 0.85);
        this.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView secondMessage = findViewById(R.id.second_message);
        // The view is looked up by id and may be absent, hence the null check. Its text is set,
        // but GONE then hides it and it takes no space.
        if (secondMessage != null) {
            secondMessage.setText(getSecondMessage());
            secondMessage.setVisibility(View.GONE);
        }

        setTitle1Text(R.string.title_2nd_permission_request);
        setDescription1Text(R.string.msg_2nd_permission_request);

        // Both buttons are null-checked, so a layout without them still opens.
        if (yesButton != null) {
            yesButton.setText(R.string.grant_access_permission);
        }

        if (noButton != null) {
            noButton.setText(R.string.deny);
        }
    }
}
