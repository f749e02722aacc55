package com.zaldatia.kkl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Key/value storage in one SharedPreferences file. Lists and objects are kept as Base64 text of
 * their Java serialization, so they must be Serializable.
 */
public class SPUtils {

    public static final String FILE_NAME = "kkl_share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer or Boolean; null removes the key.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            editor.putBoolean(key, (Boolean) object);
        }
        editor.apply();
    }

    /**
     * Returns the stored value in the type of defaultObject (String, Integer or Boolean), or
     * defaultObject when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (!sp.contains(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getBoolean(key, (Boolean) defaultObject);
    }

    public static <T> void putList(Context context, String key, List<T> list) {
        saveObject(context, key, list == null ? null : new ArrayList<T>(list));
    }

    /**
     * The list stored by putList, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Context context, String key) {
        Object object = readObject(context, key);
        if (object instanceof List) {
            return (List<T>) object;
        }
        return null;
    }

    public static void saveObject(Context context, String key, Object object) {
        if (object == null) {
            sp(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            sp(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored by saveObject, or null when there is none or it can no longer be read.
     */
    public static Object readObject(Context context, String key) {
        String text;
        try {
            text = sp(context).getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
