package com.huawei.inputmethod.intelligent.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;

import java.lang.reflect.Type;

/*
 * Gson
 *
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";
    /**
     * HTML escaping is off, so characters like < > & and = appear as is in the output.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private GsonUtil() {
    }

    /**
     * Object to json string
     *
     * @param object object
     * @return json
     */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        // Strings are returned unchanged, not quoted as a JSON string literal.
        if (object instanceof String) {
            return object.toString();
        }
        return gson.toJson(object);
    }

    /**
     * Convert json to a concrete class
     *
     * @param jsonString json str
     * @param cla class need to convert
     * @param <T> concrete class T
     * @return T target
     */
    public static <T> T toBean(String jsonString, Class<T> cla) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        // With String as the target the raw text is returned unsanitized and unparsed.
        if (cla == String.class) {
            return (T)jsonString;
        }
        T target = null;
        try {
            // The parameters passed by the user are cleaned and then parsed to prevent malicious parameters from being
            // injected and parse exceptions.
            jsonString = JsonSanitizer.sanitize(jsonString);
            // Returns null for input that sanitizes to JSON null; wrong shapes are logged and give
            // null.
            target = gson.fromJson(jsonString, cla);
        } catch (ClassCastException e) {
            Logger.logError(TAG,"toBean ClassCastException");
        } catch (JsonSyntaxException e) {
            Logger.logError(TAG,"toBean JsonSyntaxException");
        }
        return target;
    }

    /**
     * Converts an already-parsed tree, so no sanitizing step is applied.
     */
    public static <T> T toBean(JsonElement jsonElement, Class<T> cla) {
        if (jsonElement == null) {
            return null;
        }
        // Asking for JsonElement returns the same instance, with no copy.
        if (cla == JsonElement.class) {
            return (T) jsonElement;
        }
        T target = null;
        try {
            target = gson.fromJson(jsonElement, cla);
        } catch (ClassCastException e) {
            Logger.logError(TAG, "toBean ClassCastException");
        } catch (JsonSyntaxException e) {
            Logger.logError(TAG, "toBean JsonSyntaxException");
        }
        return target;
    }

    /**
     * Convert json to a concrete type
     *
     * @param jsonString json str
     * @param type object type
     * @param <T> concrete class T
     * @return T target
     */
    public static <T> T toBean(String jsonString, Type type) {
        // Unlike the Class overload, there is no String shortcut; every input is sanitized and
        // parsed.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        T target = null;
        try {
            // The parameters passed by the user are cleaned and then parsed to prevent malicious parameters from being
            // injected and parse exceptions.
            jsonString = JsonSanitizer.sanitize(jsonString);
            // Type allows generic targets such as a List of a bean, which a Class token cannot
            // express.
            target = gson.fromJson(jsonString, type);
        } catch (ClassCastException e) {
            Logger.logError(TAG,"toBean ClassCastException");
        } catch (JsonSyntaxException e) {
            Logger.logError(TAG,"toBean JsonSyntaxException");
        }
        return target;
    }
}
