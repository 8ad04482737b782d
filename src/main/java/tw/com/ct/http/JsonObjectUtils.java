package tw.com.ct.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant wrappers around org.json lookups. Each checks isNull first, so a missing key, a
 * JSON null, or a null jsonObject returns the stated default.
 */
public class JsonObjectUtils {
    /**
     * Get a string associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key or if its value is null, then return "".
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @return String type result
     */
    public static String optString(JSONObject jsonObject, String keyName) {
        String data = "";
        // isNull is true both for an absent key and for JSONObject.NULL, so neither reaches
        // optString, which would otherwise turn a JSON null into the text "null".
        if (jsonObject != null && (!jsonObject.isNull(keyName))) {
            data = jsonObject.optString(keyName);
        }
        return data;
    }

    /**
     * Get a JSONObject associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key or if its value is null, then return null.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @return JSONObject type result
     */
    public static JSONObject optJSONObject(JSONObject jsonObject, String keyName) {
        JSONObject data = null;
        if (jsonObject != null && (!jsonObject.isNull(keyName))) {
            // If the key holds a value that is not an object, optJSONObject still returns null.
            data = jsonObject.optJSONObject(keyName);
        }
        return data;
    }

    /**
     * Get a long associated with a key. If jsonObject==null, or if jsonObject contains no such key
     * or if its value is not long type, then return 0.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @return long type result
     */
    public static long optLong(JSONObject jsonObject, String keyName) {
        long data = 0;
        if (jsonObject != null && (!jsonObject.isNull(keyName))) {
            // Values that cannot be converted to a number fall back to org.json's default of 0.
            data = jsonObject.optLong(keyName);
        }
        return data;
    }

    /**
     * Get a int associated with a key. If jsonObject==null, or if jsonObject contains no such key or
     * if its value is not int type, then return 0.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @return int type result
     */
    public static int optInt(JSONObject jsonObject, String keyName) {
        int data = 0;
        if (jsonObject != null && (!jsonObject.isNull(keyName))) {
            data = jsonObject.optInt(keyName);
        }
        return data;
    }
    
    /**
     * Get a int associated with a key. If jsonObject==null, or if jsonObject contains no such key or
     * if its value is not int type, then return defaultValue.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @param defaultValue value returned when no int can be read
     * @return int type result
     */
    public static int optInt(JSONObject jsonObject, String keyName, int defaultValue) {
        // Unlike optInt without a default, this uses getInt, which throws for values that cannot
        // be converted. The exception is caught and printed, and defaultValue is returned.
        int data = defaultValue;
        try {
        	if (jsonObject != null && (!jsonObject.isNull(keyName))) {
                data = jsonObject.getInt(keyName);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return data;
    }

    /**
     * Get a boolean associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key or if its value is not boolean type, then return false.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyName 要搜尋的key值
     * @return boolean type result
     */
    public static boolean optBoolean(JSONObject jsonObject, String keyName) {
        boolean data = false;
        if (jsonObject != null && (!jsonObject.isNull(keyName))) {
            // Non-boolean values, other than the strings "true" and "false", give false.
            data = jsonObject.optBoolean(keyName);
        }
        return data;
    }

    /**
     * Get a string associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key(s) or if its value is null, then return "".
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyArray 要搜尋的key值陣列, 第一個搜尋到的就會回傳value
     * @return String type result
     */
    public static String optString(JSONObject jsonObject, String[] keyArray) {
        // Keys are tried in array order, and the first one that is present and not JSON null
        // decides the result, even if its value then converts to "". A null keyArray with a
        // non-null jsonObject throws NullPointerException.
        if (jsonObject != null) {
            for (String key : keyArray) {
                if (!jsonObject.isNull(key)) {
                    return jsonObject.optString(key);
                }
            }
        }

        return "";
    }

    /**
     * Get a JSONObject associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key(s) or if its value is null, then return null.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyArray 要搜尋的key值陣列, 第一個搜尋到的就會回傳value
     * @return JSONObject type result
     */
    public static JSONObject optJSONObject(JSONObject jsonObject, String[] keyArray) {
        if (jsonObject != null) {
            for (String key : keyArray) {
                if (!jsonObject.isNull(key)) {
                    // Returns at the first present key even when its value is not an object; it
                    // yields null and does not move on to the next key.
                    return jsonObject.optJSONObject(key);
                }
            }
        }

        return null;
    }

    /**
     * Get a long associated with a key. If jsonObject==null, or if jsonObject contains no such key(s)
     * or if its value is not long type, then return 0.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyArray 要搜尋的key值陣列, 第一個搜尋到的就會回傳value
     * @return long type result
     */
    public static long optLong(JSONObject jsonObject, String[] keyArray) {
        if (jsonObject != null) {
            for (String key : keyArray) {
                if (!jsonObject.isNull(key)) {
                    // The first present key wins even when it cannot be read as a long; the result
                    // is then 0, and later keys are not tried.
                    return jsonObject.optLong(key);
                }
            }
        }

        return 0;
    }

    /**
     * Get a int associated with a key. If jsonObject==null, or if jsonObject contains no such key(s)
     * or if its value is not int type, then return 0.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyArray 要搜尋的key值陣列, 第一個搜尋到的就會回傳value
     * @return int type result
     */
    public static int optInt(JSONObject jsonObject, String[] keyArray) {
        if (jsonObject != null) {
            for (String key : keyArray) {
                if (!jsonObject.isNull(key)) {
                    // The same first-present rule applies: a present key that cannot be converted
                    // gives 0 instead of falling through to later keys.
                    return jsonObject.optInt(key);
                }
            }
        }

        return 0;
    }

    /**
     * Get a boolean associated with a key. If jsonObject==null, or if jsonObject contains no such
     * key(s) or if its value is not boolean type, then return false.
     * 
     * @param jsonObject JSONObject that contains the key to query.
     * @param keyArray 要搜尋的key值陣列, 第一個搜尋到的就會回傳value
     * @return boolean type result
     */
    public static boolean optBoolean(JSONObject jsonObject, String[] keyArray) {
        if (jsonObject != null) {
            for (String key : keyArray) {
                if (!jsonObject.isNull(key)) {
                    // A present key with a value that cannot be read as a boolean gives false and
                    // stops the search.
                    return jsonObject.optBoolean(key);
                }
            }
        }
        return false;
    }
}
