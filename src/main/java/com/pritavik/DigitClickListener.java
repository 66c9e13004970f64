package com.pritavik;

import android.view.View;

/**
 * Inserts one keypad character into the dial field at the cursor.
 */
class DigitClickListener implements View.OnClickListener {
    final DialpadFragment fragment;
    private final String digit;

    DigitClickListener(DialpadFragment dialpadFragment, String key) {
        fragment = dialpadFragment;
        digit = key;
    }

    @Override
    public void onClick(View view) {
        fragment.dialInput.setCursorVisible(true);
        fragment.dialInput.getText().insert(fragment.dialInput.getSelectionStart(), digit);
    }
}
