/*
 * Click handler for one drawer menu row that passes the row's map to the adapter's listener. It
 * reads the listener at click time, so setListener may run after binding.
 */
package com.pritavik;

import android.view.View;

import java.util.HashMap;

class MenuRowClickListener implements View.OnClickListener {
    private final HashMap<String, String> item;
    final MenuAdapter adapter;

    MenuRowClickListener(MenuAdapter menuAdapter, HashMap<String, String> rowItem) {
        adapter = menuAdapter;
        item = rowItem;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onItemClick(item);
    }
}
