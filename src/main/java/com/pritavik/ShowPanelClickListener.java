/*
 * Click handler that asks the dialpad fragment to show its panel through showPanel.
 */
package com.pritavik;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final DialpadFragment fragment;

    ShowPanelClickListener(DialpadFragment dialpadFragment) {
        fragment = dialpadFragment;
    }
    @Override
    public void onClick(View view) {
        fragment.showPanel();
    }
}
