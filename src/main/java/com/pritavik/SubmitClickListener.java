/*
 * Submit button handler for Registration. Once validateInput has saved the credentials, a
 * first-time setup animates to the initializing panel and opens home after a delay. In setting
 * mode it broadcasts a change when the credentials differ or brand-pin mode is on, then finishes.
 */
package com.pritavik;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final Registration registration;

    SubmitClickListener(Registration activity) {
        registration = activity;
    }

    @Override
    public void onClick(View view) {
        registration.utils.hideKeyboard(registration.authIdInput);
        if(registration.validateInput()) {
            if(!registration.settingMode) {
                registration.transitionViews();
                registration.startHomeDelayed();
                return;
            }
            // In brand-pin mode the broadcast goes out even when the auth id and password are
            // unchanged.
            if(!registration.credentialsUnchanged || registration.brandPinMode) {
                registration.sendSettingChanged();
            }
            registration.finish();
        }
    }
}
