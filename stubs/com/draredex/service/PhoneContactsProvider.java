// Stand-in for the phone's contacts provider under Robolectric: answers the service's contacts and phone-number queries from rows a test adds.
package com.draredex.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {
	static final List<String[]> rows = new ArrayList<String[]>(); // contact id, name, number

	/** Registers the provider under "com.android.contacts" with one contact. */
	public static void install(String id, String name, String number) {
		rows.clear();
		rows.add(new String[] { id, name, number });
		Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	// Contacts: _id and display name; Phone (selection "contact_id = <id>"): the numbers of that contact
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		boolean phones = uri.getPath().startsWith("/data/phones");
		MatrixCursor cursor = new MatrixCursor(phones ? new String[] { Phone.NUMBER }
				: new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
		for (String[] row : rows) {
			if (!phones)
				cursor.addRow(new Object[] { row[0], row[1] });
			else if (selection.endsWith(" " + row[0]))
				cursor.addRow(new Object[] { row[2] });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
