package com.pritavik;

import android.view.View;

/**
 * Shows the tab of its button in the home screen's pager.
 */
class TabClickListener implements View.OnClickListener {
    final HomeActivity activity;
    private final int position;

    TabClickListener(HomeActivity homeActivity, int tab) {
        activity = homeActivity;
        position = tab;
    }

    @Override
    public void onClick(View view) {
        activity.pager.setCurrentItem(position);
    }
}
