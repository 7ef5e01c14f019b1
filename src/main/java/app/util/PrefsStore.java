/*
 * Base class that gives subclasses typed read and write access to one named SharedPreferences file
 * opened in private mode. Reads go straight to the preferences, while every write goes through one
 * shared editor and is applied at once, which saves to memory right away and to disk in the
 * background. A subclass chooses the file name through the constructor and defines its own keys.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * Made once in the constructor and reused by every put and remove; each of those calls apply,
     * so no change is left pending.
     */
    private final SharedPreferences.Editor editor;

    protected final void putLong(String key, long value) {
        this.editor.putLong(key, value);
        this.editor.apply();
    }

    protected final long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * The value is unboxed, so a null Boolean throws NullPointerException.
     */
    protected final void putBoolean(String key, Boolean value) {
        this.editor.putBoolean(key, value.booleanValue());
        this.editor.apply();
    }

    protected final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    protected final void putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.apply();
    }

    protected final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    protected final void remove(String key) {
        this.editor.remove(key);
        this.editor.apply();
    }

    /**
     * prefs must be assigned before the editor is made from it on the next line.
     */
    public PrefsStore(Application app, String spName) {
        prefs = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    protected final void putString(String key, String value) {
        // Storing null removes the key, so getString then returns its default.
        if(value == null) {
            this.editor.remove(key);
        } else {
            this.editor.putString(key, value);
        }

        this.editor.apply();
    }

    protected final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private SharedPreferences prefs;
}
