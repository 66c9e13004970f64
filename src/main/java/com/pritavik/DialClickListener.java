/*
 * The dial key either places a call through the fragment's helper or, when the input is empty,
 * refills the input with the number saved under "lastDial".
 */
package com.pritavik;

import android.view.View;

import com.genusys.commonlib.AppPreferences;

class DialClickListener implements View.OnClickListener {
    final DialpadFragment fragment;

    DialClickListener(DialpadFragment dialpadFragment) {
        fragment = dialpadFragment;
    }

    // Dials the entered number, or restores the last dialed one when empty
    @Override
    public void onClick(View view) {
        String number = fragment.dialInput.getText().toString().trim();
        // The input is trimmed first, so spaces alone count as empty and recall the last number
        // instead of dialing.
        if(!number.equalsIgnoreCase("")) {
            // Saved with commit before dialing, so the next press on an empty input recalls this
            // number.
            AppPreferences.editor.putString("lastDial", number);
            AppPreferences.editor.commit();
            fragment.helper.makeCall(number);
            return;
        }
        fragment.dialInput.setText(AppPreferences.preferences.getString("lastDial", ""));
    }
}
