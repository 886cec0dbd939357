/*
 * Keeps strings and serialized objects in two private SharedPreferences files, one used by the
 * *Main methods and one by the rest. Objects are stored as Base64 text in the same cache file as
 * plain strings, so both share one key space. Every write uses commit.
 */
package com.obroro.qfqbike.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地存储: 主存储(登录信息, SharedPreferences "main") 和 缓存(SharedPreferences "cache").
 * Serializable 对象以 Java 序列化后的 Base64 字符串保存.
 */
public class ACache {

    private static final String MAIN = "main";
    private static final String CACHE = "cache";

    private Context context;

    private ACache(Context context) {
        setContext(context);
    }

    public static ACache get(Context context) {
        // Each call builds a new instance, but all instances read the same preference files, so
        // nothing is lost between them.
        return new ACache(context);
    }

    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept so the cache never holds on to an Activity; if
        // getApplicationContext returns null, the given context is kept instead.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    private SharedPreferences main() {
        return context.getSharedPreferences(MAIN, Context.MODE_PRIVATE);
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    // ---------------- 主存储 ----------------

    public void putMain(String key, String value) {
        main().edit().putString(key, value).commit();
    }

    public String getMain(String key) {
        return main().getString(key, null);
    }

    public void removeMain(String key) {
        main().edit().remove(key).commit();
    }

    // ---------------- 缓存 ----------------

    public void put(String key, String value) {
        cache().edit().putString(key, value).commit();
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing before toByteArray flushes the stream's buffered block data; without it the
            // encoded bytes could be cut short.
            oos.close();
            put(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A failed serialization, such as one hitting a non-serializable field, leaves any
            // earlier value under the key untouched.
            e.printStackTrace();
        }
    }

    public void put(String key, byte[] value) {
        // The cast makes overload resolution pick put(String, Serializable); without it this
        // method would call itself.
        put(key, (Serializable) value);
    }

    public String getAsString(String key) {
        return cache().getString(key, null);
    }

    public Object getAsObject(String key) {
        String encoded = getAsString(key);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // Any failure, such as a value written by put(String, String) that is not Base64,
            // reads as null, just like a missing key.
            return null;
        }
    }

    public void remove(String key) {
        cache().edit().remove(key).commit();
    }
}
