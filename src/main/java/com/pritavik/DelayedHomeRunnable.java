/*
 * Runs on its own thread, started by Registration.startHomeDelayed after the view transition
 * begins. It waits 730 ms, then closes Registration and opens HomeActivity.
 */
package com.pritavik;

import android.content.Intent;

class DelayedHomeRunnable implements Runnable {

    final Registration registration;

    DelayedHomeRunnable(Registration activity) {
        registration = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(730);
            registration.finish();
            registration.startActivity(new Intent(registration, HomeActivity.class));
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }
}
