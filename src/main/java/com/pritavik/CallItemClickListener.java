/*
 * Click handler bound to one call-log row. It forwards the row's "number" value to the adapter's
 * CallActionListener as both the displayed and the dialed number.
 */
package com.pritavik;

import android.view.View;

import com.genusys.commonlib.ListItem;

class CallItemClickListener implements View.OnClickListener {


    private final ListItem entry;
    final CallLogAdapter owner;

    CallItemClickListener(CallLogAdapter callLogAdapter, ListItem item) {
        owner = callLogAdapter;
        entry = item;
    }

    @Override
    public void onClick(View view) {

            // The adapter's listener is filled in separately through setListener, so clicks made
            // before that are ignored.
            if(owner.listener!=null)
            owner.listener.onNumberClick(entry.data.get("number").toString(), entry.data.get("number").toString());
    }
}
