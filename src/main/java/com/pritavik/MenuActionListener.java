/*
 * Callbacks through which MenuAdapter reports row clicks and preference switch changes, each with
 * the row's data map.
 */
package com.pritavik;

import java.util.HashMap;

public interface MenuActionListener {
    void onItemClick(HashMap<String, String> item);

    void onItemToggle(HashMap<String, String> item, boolean checked);
}
