/*
 * Callback contract through which the call log adapter reports taps and long presses on a call
 * row, passing the row's number.
 */
package com.pritavik;

public interface CallActionListener {
    void onNumberLongClick(String number);
    void onNumberClick(String number, String dialNumber);
}
