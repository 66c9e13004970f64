/*
 * Handles the dialpad backspace key by editing the fragment's shared dialInput field directly. It
 * removes one character around the cursor and then sets the cursor again, since setText resets the
 * selection.
 */
package com.pritavik;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
    final DialpadFragment fragment;

    BackspaceClickListener(DialpadFragment dialpadFragment) {
        fragment = dialpadFragment;
    }

    // Deletes the character before the cursor
    @Override
    public void onClick(View view) {
        fragment.dialInput.setCursorVisible(true);
        String text = fragment.dialInput.getText().toString();
        if(text.length() != 0) {
            int selectionStart = fragment.dialInput.getSelectionStart();
            // Cursor at the end: "1234" with the cursor at 4 becomes "123", and the cursor goes
            // back to the end.
            if(selectionStart == text.length()) {
                fragment.dialInput.setText(text.substring(0, selectionStart - 1));
                fragment.dialInput.setSelection(fragment.dialInput.getText().length());
            } else if(selectionStart != 0) {
                // Cursor mid-text: "1234" with the cursor at 2 gives "1" + "34" = "134", and the
                // cursor moves to 1. With the cursor at 0 nothing is deleted.
                fragment.dialInput.setText(text.substring(0, selectionStart - 1) + text.substring(selectionStart));
                fragment.dialInput.setSelection(selectionStart - 1);
            }
        }
    }
}
