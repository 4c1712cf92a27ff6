package com.lorvimex.androidplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps string lists in shared preferences, in their order, as a JSON array, so a controller
 * started later reads back what an earlier one saved.
 */
public class SaveController {

	private Context context;

	public SaveController(Context context) {
		this.context = context;
	}

	public void saveArrayString(String prefName, String key, ArrayList<String> values) {
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks until the data is stored; apply would return
		// before the write.
		sharedPref.edit().putString(key, new JSONArray(values).toString()).commit();
	}

	/**
	 * Returns null when nothing was ever stored under the key.
	 */
	public ArrayList<String> loadArrayString(String prefName, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// The null default tells "never stored" apart from an empty list, which loads as an empty
		// ArrayList.
		String stored = sharedPref.getString(key, null);
		if (stored == null) {
			return null;
		}
		ArrayList<String> values = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				// getString turns items that are not strings into text; for example, 5 becomes
				// "5".
				values.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Data that can't be parsed is treated like a missing key: the result is null, not a
			// partial list.
			return null;
		}
		return values;
	}
}
