/*
 * Tapping the dial input turns its cursor back on. BackspaceClickListener does the same before it
 * edits the text.
 */
package com.pritavik;

import android.view.View;

class DialCursorClickListener implements View.OnClickListener {
    final DialpadFragment fragment;

    DialCursorClickListener(DialpadFragment dialpadFragment) {
        fragment = dialpadFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dialInput.setCursorVisible(true);
    }
}
