/*
 * Receives the system's callbacks for HomeActivity's bind: it stores or clears the activity's voip
 * reference and, on connect, refreshes the status and balance lines from the service.
 */
package com.pritavik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.draredex.service.ServiceBinder;

/**
 * Hands the bound VoIP service to the home screen and shows its registration state and balance.
 */
class HomeServiceConnection implements ServiceConnection {
    final HomeActivity activity;

    HomeServiceConnection(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.voip = ((ServiceBinder) binder).getService();
        activity.voip.showLog();
        // The empty message makes showStatus fall back to the ready or not-registered label.
        activity.showStatus(activity.voip.getRegistrationStatus(false), "");
        activity.showBalance(activity.voip.checkBalance());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // voip is null from here on, so code using it has to check first.
        activity.voip = null;
    }
}
