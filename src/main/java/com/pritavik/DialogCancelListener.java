/*
 * Dialog button handler that cancels HomeActivity's current dialog and then exits the app through
 * exitApp.
 */
package com.pritavik;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final HomeActivity activity;

    DialogCancelListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.cancel();
        activity.exitApp();
    }
}
