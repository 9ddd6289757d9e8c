/*
 * Keeps four strings about the signed-in user in the private preferences file kavikuil, each read
 * and written through the shared get and set helpers.
 */
package com.pellenix.kavikuil.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as stored after auth. A value never stored reads as the string "null".
 */
public class SharedPreferenceUtils {

    private final SharedPreferences preferences;

    public SharedPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("kavikuil", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences.getString(key, "null");
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set sees the new value. Setting null removes the key, which then reads
        // as "null" again.
        preferences.edit().putString(key, value).apply();
    }

    public String getAccessId() { return get("access_id"); }

    public void setAccessId(String accessId) { set("access_id", accessId); }

    public String getName() { return get("name"); }

    public void setName(String name) { set("name", name); }

    public String getProfileImage() { return get("profile_image"); }

    public void setProfileImage(String profileImage) { set("profile_image", profileImage); }

    public String getInfo() { return get("info"); }

    public void setInfo(String info) { set("info", info); }
}
