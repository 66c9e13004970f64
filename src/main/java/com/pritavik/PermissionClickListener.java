/*
 * Button handler on HomeActivity's permission dialog. It cancels the dialog, then resumes the
 * stored pendingAction when hasPermissions reports PermissionConstants.permissions granted.
 * Otherwise it asks for those permissions with the shared request code.
 */
package com.pritavik;

import android.view.View;

import com.genusys.commonlib.PermissionConstants;

class PermissionClickListener implements View.OnClickListener {
    final HomeActivity activity;

    PermissionClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.cancel();
        if(activity.hasPermissions(PermissionConstants.permissions)) {
            activity.continueAfterPermission(activity.pendingAction);
        } else {
            activity.askPermissions(PermissionConstants.permissions, PermissionConstants.requestCode);
        }
    }
}
