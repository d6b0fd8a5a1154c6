/*
 * Thin wrapper over the private shared preferences file named fn that reads typed values with
 * fixed defaults and writes each value at once with commit. Every construction raises the counter
 * stored under STARTED by one, so it counts how often a Preffy was created. Integer lists are kept
 * as one comma-separated string.
 */
package de.fensatra.bookjournal.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Preffy {

    public static final String STARTED = "PREFFY_STARTED";

    private Context            context;
    private SharedPreferences sharedPrefs;
    /**
     * One editor is kept for the object's life; each put commits synchronously, so the value is
     * stored before the call returns.
     */
    private SharedPreferences.Editor editor;

    public Preffy(Context context) {
        this.context = context;

        this.sharedPrefs = context.getSharedPreferences("fn",
                Context.MODE_PRIVATE);
        this.editor = sharedPrefs.edit();

        // The first construction reads the default 0 and stores 1.
        this.put(STARTED, this.getInt(STARTED) + 1);
    }

    protected Preffy() {}


    /**
     * Missing keys read as 0, false, 0L or null, depending on the getter, unless a default is
     * passed.
     */
    public int getInt(String key) {
        return this.sharedPrefs.getInt(key, 0);
    }

    public int getInt(String key, int default_) {
        return sharedPrefs.getInt(key, default_);
    }

    public boolean getBool(String key) {
        return sharedPrefs.getBoolean(key, false);
    }


    public void put(String key, int i) {
        editor.putInt(key, i);
        editor.commit();
    }

    public void put(String key, boolean b) {
        editor.putBoolean(key, b);
        editor.commit();
    }

    public void put(String key, String s) {
        editor.putString(key, s);
        editor.commit();
    }

    public void put(String key, long l) {
        editor.putLong(key, l);
        editor.commit();
    }

    public Set<String> getStringSet(String key) {
        return sharedPrefs.getStringSet(key, null);
    }


    /**
     * Each value is followed by a comma, so [3, 14] is stored as "3,14," and an empty list as an
     * empty string.
     */
    public void putIntArray(String key, List<Integer> ints) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < ints.size(); index++) {
            sb.append(ints.get(index));
            sb.append(",");
        }
        editor.putString(key, sb.toString());
        editor.commit();
    }

    /**
     * StringTokenizer skips empty tokens, so the trailing comma adds nothing. At most the first
     * ten values are returned, and a token that is not a number, or running out of tokens, is
     * skipped silently; "3,14," gives [3, 14].
     */
    public List<Integer> getIntArray(String key) {
        String str = sharedPrefs.getString(key, "");

        StringTokenizer st = new StringTokenizer(str, ",");

        List<Integer> l = new ArrayList<Integer>();

        for (int i = 0; i < 10; i++) {
            try {
                l.add(Integer.parseInt(st.nextToken()));
            } catch (Exception e) {
            }
        }

        return l;
    }



    public long getLong(String key) {
        return sharedPrefs.getLong(key, 0);
    }


    public String getString(String key) {
        return sharedPrefs.getString(key, null);
    }

    public String getString(String key, String std) {
        return sharedPrefs.getString(key, std);
    }
}
