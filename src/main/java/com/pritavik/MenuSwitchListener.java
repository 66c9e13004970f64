/*
 * Reacts to a drawer row's switch by relabelling that row with " : ON " or " : OFF" after its
 * name. It then passes the row's map and the new state to the adapter's listener. It keeps the
 * holder it was bound with, and MenuAdapter replaces it with a new instance each time that holder
 * is rebound.
 */
package com.pritavik;

import android.widget.CompoundButton;

import java.util.HashMap;

class MenuSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MenuViewHolder holder;
    private final HashMap<String, String> item;
    final MenuAdapter adapter;

    MenuSwitchListener(MenuAdapter menuAdapter, MenuViewHolder menuViewHolder, HashMap<String, String> rowItem) {
        adapter = menuAdapter;
        holder = menuViewHolder;
        item = rowItem;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        holder.nameText.setText(item.get("name") + (isChecked ? " : ON " : " : OFF"));
        adapter.listener.onItemToggle(item, isChecked);
    }
}
