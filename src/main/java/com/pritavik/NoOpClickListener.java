/*
 * Click handler that does nothing; setting it on a view takes taps without any effect.
 */
package com.pritavik;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final HomeActivity activity;

    NoOpClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view) {

    }
}
