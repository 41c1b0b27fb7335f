/*
 * Stand-in for Pushe's obfuscated JSON object, as co/ronash/pushe/config/a.java calls it: a small
 * wrapper over org.json.JSONObject.
 */
package co.ronash.pushe.i;

import org.json.JSONException;
import org.json.JSONObject;

public class k {

    private final JSONObject json;

    public k() {
        this(new JSONObject());
    }

    private k(JSONObject json) {
        this.json = json;
    }

    /** Parses a JSON object text. */
    public static k a(String json) throws JSONException {
        return new k(new JSONObject(json));
    }

    /** The string under key, or def when absent or null. */
    public String a(String key, String def) {
        return json.isNull(key) ? def : json.optString(key, def);
    }

    /** The boolean under key, or def when absent or not a boolean. */
    public boolean a(String key, boolean def) {
        return json.optBoolean(key, def);
    }

    /** The int under key, or def when absent or not a number. */
    public int a(String key, int def) {
        return json.optInt(key, def);
    }

    /** The string under key, or null when absent or null. */
    public String b(String key) {
        return a(key, (String) null);
    }
}
