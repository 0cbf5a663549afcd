/*
 * Gives the app a lasting random identifier: get returns the UUID stored under "uuid" in the
 * default shared preferences, or creates, stores and returns a new one when none or an empty one
 * is stored.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.UUID;

final class Uuid {

    private static final String KEY = "uuid";

    static String get(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (prefs.contains(KEY)) {
            String uuid = prefs.getString(KEY, null);
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
        }
		String uuid = UUID.randomUUID().toString();
        prefs.edit().putString(KEY, uuid).apply();
        return uuid;
    }

}
