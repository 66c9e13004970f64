/*
 * Long-press handler for one call-log row; it hands the row's "number" value to the adapter's
 * CallActionListener when one is set.
 */
package com.pritavik;

import android.view.View;

import com.genusys.commonlib.ListItem;

class CallItemLongClickListener implements View.OnLongClickListener {
    private final ListItem entry;
    final CallLogAdapter owner;

    CallItemLongClickListener(CallLogAdapter callLogAdapter, ListItem item) {
        owner = callLogAdapter;
        entry = item;
    }

    @Override
    public boolean onLongClick(View view) {
        if(owner.listener != null)
            owner.listener.onNumberLongClick(entry.data.get("number").toString());
        // Returning true marks the long press as consumed, so the row's ordinary click listener
        // does not also fire.
        return true;
    }
}
