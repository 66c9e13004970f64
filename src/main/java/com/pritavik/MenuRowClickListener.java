package com.pritavik;

import android.view.View;

import java.util.HashMap;

class MenuRowClickListener implements View.OnClickListener {
    private final HashMap item;
    final MenuAdapter adapter;

    MenuRowClickListener(MenuAdapter menuAdapter, HashMap rowItem) {
        adapter = menuAdapter;
        item = rowItem;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tapped row's item. The adapter's listener must be set before any tap.
        adapter.listener.onItemClick(item);
    }
}
