/*
 * Wires the dial screen: every keypad button inserts its character into dialInput, btnKeypad
 * reveals the keypad panel through showPanel, and the backspace and dial buttons get their own
 * listeners. Each listener is given this fragment to reach its fields.
 */
package com.pritavik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.genusys.commonlib.BaseFragment;

/**
 * The dial tab: a number field, a keypad panel that opens on request, backspace and dial.
 */
public class DialpadFragment extends BaseFragment {
	/**
	 * Paired by index with KEYS, so button i inserts KEYS[i]; both arrays must keep the same
	 * length and order.
	 */
	private static final int[] KEY_IDS = { R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
			R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9, R.id.keyStar, R.id.keyHash };
	private static final String[] KEYS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#" };

	/**
	 * Public so the listeners can edit the text at the cursor.
	 */
	public EditText dialInput;
	private View keypadPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialpad, container, false);
		dialInput = (EditText) view.findViewById(R.id.dialInput);
		keypadPanel = view.findViewById(R.id.keypadPanel);
		dialInput.setOnClickListener(new DialCursorClickListener(this));
		for (int i = 0; i < KEY_IDS.length; i++) {
			view.findViewById(KEY_IDS[i]).setOnClickListener(new DigitClickListener(this, KEYS[i]));
		}
		view.findViewById(R.id.btnKeypad).setOnClickListener(new ShowPanelClickListener(this));
		View backspace = view.findViewById(R.id.btnBackspace);
		backspace.setOnClickListener(new BackspaceClickListener(this));
		// Backspace carries two listeners, one for a tap and one for a long press.
		backspace.setOnLongClickListener(new ClearLongClickListener(this));
		view.findViewById(R.id.btnDial).setOnClickListener(new DialClickListener(this));
		return view;
	}

	public void showPanel() {
		keypadPanel.setVisibility(View.VISIBLE);
	}
}
