/*
 * Validates and stores the brand code typed on the Registration screen. It then either moves that
 * screen on to the credentials view or closes it when the code is the one already saved. It reads
 * and writes Registration's package-visible fields, so it works only with that activity.
 */
package com.pritavik;

import android.view.View;

import com.genusys.commonlib.AppPreferences;

class BrandCodeClickListener implements View.OnClickListener {
    final Registration registration;

    BrandCodeClickListener(Registration activity) {
        registration = activity;
    }

    @Override
    public void onClick(View view) {
        String brandCode = registration.utils.sanitizeCode(registration.brandCodeInput.getText().toString());
        // The comparison ignores case, so "ab12" typed against a saved "AB12" takes the finish
        // branch.
        if(!brandCode.equalsIgnoreCase(registration.savedBrandCode)) {
            // A brand code has 4 or 5 characters and must not start with 0
            boolean validLength = brandCode.length() == 4 || brandCode.length() == 5;
            // "0123" fails here even though its length of 4 is allowed.
            if(!validLength || brandCode.startsWith("0")) {
                registration.utils.showMessage(registration.getString(R.string.branderror));
                return;
            }
            registration.utils.hideKeyboard(registration.brandCodeInput);
            AppPreferences.editor.putString(registration.getString(R.string.brand_code), brandCode);
            AppPreferences.editor.commit();
            // In brand-pin mode the submit button switches to Save and settingMode is set, so
            // SubmitClickListener later finishes the screen instead of opening home.
            if(registration.brandPinMode) {
                registration.submitButton.setText(registration.getString(R.string.save));
                registration.settingMode = true;
            }
            registration.transitionViews();
        } else if (brandCode.equalsIgnoreCase("")) {
            registration.utils.showMessage(registration.getString(R.string.branderror));
        } else {
            registration.finish();
        }
    }
}
