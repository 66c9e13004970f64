/*
 * Toggles whether Registration's password field shows its text. Checked switches the input type to
 * the visible-password variation, and unchecked goes back to a masked text field. Registration
 * hides this checkbox when a saved password is already filled in.
 */
package com.pritavik;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final Registration registration;

    PasswordVisibilityListener(Registration activity) {
        registration = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked) {
            registration.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            registration.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
