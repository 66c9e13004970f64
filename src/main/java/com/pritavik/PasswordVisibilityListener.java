package com.pritavik;

import android.widget.CompoundButton;

/**
 * Shows or masks the password field as the show-password box is ticked.
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final Registration registration;

    PasswordVisibilityListener(Registration activity) {
        registration = activity;
    }
    // 144 shows the password as plain text, 129 masks it
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked) {
            registration.passwordInput.setInputType(144);
        } else {
            registration.passwordInput.setInputType(129);
        }
    }
}
