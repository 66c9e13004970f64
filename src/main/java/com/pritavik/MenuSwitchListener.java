package com.pritavik;

import android.widget.CompoundButton;

import java.util.HashMap;

/**
 * Relabels the row with the new state, then forwards the toggle. The adapter's listener must be
 * set before any switch is toggled.
 */
class MenuSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MenuViewHolder holder;
    private final HashMap item;
    final MenuAdapter adapter;

    MenuSwitchListener(MenuAdapter menuAdapter, MenuViewHolder menuViewHolder, HashMap rowItem) {
        adapter = menuAdapter;
        holder = menuViewHolder;
        item = rowItem;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        holder.nameText.setText(new StringBuilder(String.valueOf(item.get("name").toString())).append(isChecked ? " : ON " : " : OFF").toString());
        adapter.listener.onItemToggle(item, isChecked);
    }
}
