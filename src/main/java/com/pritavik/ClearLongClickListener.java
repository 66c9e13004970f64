/*
 * Long-pressing the clear key empties the fragment's dial input in one step.
 */
package com.pritavik;

import android.view.View;

class ClearLongClickListener implements View.OnLongClickListener {
    final DialpadFragment fragment;

    ClearLongClickListener(DialpadFragment dialpadFragment) {
        fragment = dialpadFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.dialInput.setText("");
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run afterwards.
        return false;
    }
}
