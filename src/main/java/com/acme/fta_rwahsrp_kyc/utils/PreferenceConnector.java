/*
 * Reads and writes string settings in one private SharedPreferences file named by PREF_NAME,
 * fetched again from the given Context on every call.
 */
package com.acme.fta_rwahsrp_kyc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (base_url, dealer_id, rto_code), kept in its own SharedPreferences.
 */
public class PreferenceConnector {

	public static final String PREF_NAME = "fta_rwahsrp_kyc";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void writeString(Context context, String key, String value) {
		// commit() writes synchronously, so a value stored here is already readable when the next
		// screen starts.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}
}
