package test.linksprite.com.linknode.Utils;

import org.json.JSONObject;

/**
 * Reads JSON values and builds relay-state strings: one character a relay, '1' on and '0' off.
 */
public class Utils {

    /**
     * The value under key, or null when there is none.
     */
    public static Object getValue(String key, JSONObject jsonObject) {
        return getValue(key, jsonObject, null);
    }

    /**
     * The value under key, or def when there is none.
     */
    public static Object getValue(String key, JSONObject jsonObject, Object def) {
        Object value = jsonObject.opt(key);
        return value == null ? def : value;
    }

    /**
     * count characters, all '1' when on, else all '0'.
     */
    public static String getVal(int count, boolean on) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(on ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * count characters, '1' at the 1-based index and '0' elsewhere; the other way round when
     * reverse.
     */
    public static String getKey(int count, int index, boolean reverse) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            sb.append((i == index) != reverse ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * s with its index-th character (1-based) replaced by c.
     */
    public static String replaceIndexChar(String s, int index, String c) {
        return s.substring(0, index - 1) + c + s.substring(index);
    }
}
