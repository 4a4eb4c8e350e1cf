package com.galrolix.database;

import android.database.Cursor;

import java.util.HashMap;

/**
 * One row of a cursor: each column name with its value as text.
 */
public class BaseRecord {
	public HashMap<String, String> values = new HashMap<String, String>();

	public BaseRecord(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.getString(i));
		}
	}
}
