/*
 * Keeps objects as fastjson-encoded bytes in two tiers: a byte-sized in-memory LRU in front of
 * either an okhttp DiskLruCache (expiring cache entries) or plain files under the app's files
 * directory (long-lived storage). Every public call first maps the caller's key and type through
 * getUniKey, so memory, disk and file entries for the same key share one name. A single read-write
 * lock guards all tiers: reads take the read lock, and writes, removals and clears take the write
 * lock. Disk entries carry a save-time stamp that get compares against a caller-supplied age
 * limit, deleting stale or malformed entries afterwards.
 */
package com.obroro.qfqbike.data;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obroro.qfqbike.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.Buffer;
import okio.Sink;
import okio.Source;

/**
 * 数据全局管理类，用来操作磁盘和内存
 */
public class DataSaveManager {

    /**
     * Key namespace tags: onGetUniKey prefixes "c" for TYPE_CACHE and "a" for TYPE_API, and
     * hasType reads that prefix back.
     */
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_API = 2;

    /**
     * One day in milliseconds (86,400,000), suited to the maxDate argument of get.
     */
    public static final long DAY = 1000 * 60 * 60 * 24;

    /**
     * Shared instance with disk cache directory "api", appVersion 0 and a 128 MiB disk budget.
     */
    public static final DataSaveManager MANAGER = new DataSaveManager("api", 0, 128 * 1024 * 1024);

    /**
     * Guards the memory cache, the disk cache and the storage files together; reads share it and
     * every mutation holds it exclusively.
     */
    ReadWriteLock mLock = new ReentrantReadWriteLock();

    private class MLruCache extends LruCache<String, byte[]> {
        public MLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, byte[] value) {
            // Measures entries in bytes, so the maxSize passed in is a byte budget rather than an
            // entry count.
            return value.length;
        }
    }

    /**
     * Each entry holds two values: index 0 is the JSON bytes, index 1 is the 8-byte save time in
     * milliseconds.
     */
    DiskLruCache mDiskLruCache;
    LruCache<String, byte[]> mLruCache;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected DataSaveManager(String path, int appVersion, long maxSize) {
        // Sizes the memory cache at one eighth of the per-app memory class, e.g. a 128 MB class
        // gives 16 MB of cached bytes.
        App app = App.self();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        int maxMemory = 1024 * 1024 * memoryClass;
        maxMemory = maxMemory / 8;
        mLruCache = new MLruCache(maxMemory);


        File file;
        // Uses external cache storage when mounted, otherwise internal cache, then places the disk
        // cache in the sub-directory named by path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = App.self().getExternalCacheDir();
        } else {
            file = App.self().getCacheDir();
        }

        mDiskLruCache = DiskLruCache.create(FileSystem.SYSTEM, new File(file, path), appVersion, 2, maxSize);

        app.registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onTrimMemory(int level) {
                // Once the UI is hidden or pressure is higher, drops the whole memory cache;
                // lighter levels compute a smaller target instead.
                if (level >= TRIM_MEMORY_UI_HIDDEN) {
                    mLruCache.evictAll();
                } else {
                    int nowSize = mLruCache.size();
                    int maxSize = mLruCache.maxSize();
                    ActivityManager activityManager = (ActivityManager) App.self().getSystemService(Context.ACTIVITY_SERVICE);
                    MemoryInfo memoryInfo = new MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    int toBeMax;
                    if (maxSize > 100 * 1024 * 1024) {
                        toBeMax = maxSize / 2;
                        // The target is a base (half of maxSize above 100 MB, else 50 MB) minus
                        // available system memory, cast to int; e.g. base 50 MB and 40 MB
                        // available gives 10 MB.
                        toBeMax = (int) (toBeMax - memoryInfo.availMem);
                    } else {
                        toBeMax = 50 * 1024 * 1024;
                        toBeMax = (int) (toBeMax - memoryInfo.availMem);
                    }
                    // Turns the target into how much to keep: with 12 MB cached and a 10 MB figure
                    // this gives 2 MB, and trimToSize runs only when the result is positive.
                    toBeMax = nowSize - toBeMax;
                    if (toBeMax > 0) {
                        mLruCache.trimToSize(toBeMax);
                    }
                }
            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }
        });
    }

    //*****************类型缓存***********************************************************

    /**
     * 存储数据
     *
     * @param key
     * @param type
     * @param value
     */
    public void put(String key, Object value, int type) {
        // Writes go to memory first and then to disk; a null value instead removes the key from
        // both tiers.
        final String uniKey = getUniKey(key, type);
        mLock.writeLock().lock();
        try {
            byte[] bytes = null;
            if (value != null) {
                bytes = JSON.toJSONBytes(value);
            }
            if (bytes == null) {
                mLruCache.remove(uniKey);
            } else {
                mLruCache.put(uniKey, bytes);
            }
            if (mDiskLruCache != null) {
                if (bytes == null) {
                    try {
                        mDiskLruCache.remove(uniKey);
                    } catch (IOException e) {
                    }
                } else {
                    DiskLruCache.Editor editor;
                    Sink sink = null;
                    Sink sinkDate = null;
                    try {
                        // The entry is written in two sinks, the JSON body then the current time
                        // as a big-endian long, and only commit makes them visible to readers.
                        editor = mDiskLruCache.edit(uniKey);
                        sink = editor.newSink(0);
                        Buffer buffer = new Buffer();
                        buffer.write(bytes);
                        buffer.flush();
                        sink.write(buffer, bytes.length);
                        sink.flush();

                        sinkDate = editor.newSink(1);
                        Buffer buffer2 = new Buffer();
                        buffer2.writeLong(System.currentTimeMillis());
                        buffer2.flush();
                        sinkDate.write(buffer2, buffer2.size());
                        sinkDate.flush();

                        editor.commit();

                    } catch (IOException e) {
                    } finally {
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException e) {
                            }
                        }
                        if (sinkDate != null) {
                            try {
                                sinkDate.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 在缓存里面读取数据
     *
     * @param key
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T get(String key, Class<T> clazz) {
        // Long.MAX_VALUE means no age limit, and it is also the only value for which the memory
        // tier is consulted.
        return get(key, Long.MAX_VALUE, clazz);
    }

    /**
     * @param key
     * @param maxDate
     * @param clazz
     * @param <T>
     * @return 获取未超过有效期的缓存数据
     */
    public <T> T get(String key, long maxDate, Class<T> clazz) {
        // Reads the TYPE_CACHE namespace with an age limit in milliseconds, e.g. DAY rejects
        // entries saved 24 hours or more ago.
        return get(key, TYPE_CACHE, maxDate, clazz);
    }

    /**
     * @param key
     * @param type
     * @param maxDate
     * @param clazz
     * @param <T>
     * @return 获取缓存数据
     */
    public <T> T get(String key, int type, long maxDate, Class<T> clazz) {
        final String uniKey = getUniKey(key, type);
        mLock.readLock().lock();
        T t = null;
        boolean needDel = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Any finite maxDate skips memory because only the disk entry records when it was
            // saved.
            byte[] bytes = maxDate == Long.MAX_VALUE ? mLruCache.get(uniKey) : null;//有效期只记在磁盘缓存里
            if (bytes != null) {
                t = JSON.parseObject(bytes, clazz);
            }
            if (t == null && mDiskLruCache != null) {
                Source source = null;
                Source sourceDate = null;
                try {
                    // A missing entry makes snapshot null, so getSource throws; the broad catch
                    // below turns that into a null result without marking anything for deletion.
                    snapshot = mDiskLruCache.get(uniKey);
                    sourceDate = snapshot.getSource(1);
                    if (sourceDate != null) {
                        Buffer cacheData = new Buffer();
                        long bytesRead;
                        long count = 0;
                        while (true) {
                            // Reads until exactly 8 bytes of timestamp arrive or the source ends,
                            // since one read may return fewer bytes than asked.
                            bytesRead = sourceDate.read(cacheData, 8 - count);
                            if (bytesRead == -1) {
                                break;
                            } else {
                                count += bytesRead;
                                if (count == 8) {
                                    break;
                                }
                            }
                        }
                        if (count == 8) {
                            sourceDate.close();
                            sourceDate = null;

                            long savedTime = cacheData.readLong();
                            // Example: with maxDate = DAY and a save 25 hours ago the age exceeds
                            // the limit, so the entry is flagged for deletion and null is
                            // returned; the finally blocks still close the sources and release the
                            // lock.
                            if (System.currentTimeMillis() - savedTime >= maxDate) {
                                needDel = true;
                                return null;
                            }

                            source = snapshot.getSource(0);
                            if (source != null) {
                                cacheData.clear();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                do {
                                    // Copies the body in chunks of up to 1024 bytes; writeTo
                                    // empties the buffer each pass, so nothing is written twice.
                                    bytesRead = source.read(cacheData, 1024);
                                    if (bytesRead == -1) {
                                        break;
                                    } else {
                                        cacheData.writeTo(baos);
                                    }
                                } while (true);
                                // A disk hit is decoded but not copied back into the memory cache.
                                t = JSON.parseObject(new String(baos.toByteArray()), clazz);
                            }
                        } else {
                            // A timestamp shorter than 8 bytes, or a missing one, marks the entry
                            // for deletion as malformed.
                            needDel = true;
                        }
                    } else {
                        needDel = true;
                    }
                } catch (Exception e) {
                } finally {
                    if (sourceDate != null) {
                        try {
                            sourceDate.close();
                        } catch (IOException e) {
                        }
                    }
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                        }
                    }
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            t = null;
        } finally {
            // The read lock is released before deletion, because a ReentrantReadWriteLock cannot
            // upgrade a held read lock to the write lock.
            mLock.readLock().unlock();
            if (needDel) {
                final DiskLruCache.Snapshot expired = snapshot;
                // On the main thread the deletion is handed to the background executor so disk
                // work stays off the UI thread, and null is returned right away.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    App.getBackExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            mLock.writeLock().lock();
                            try {
                                DiskLruCache.Editor editor = expired.edit();//其间重新存入过的数据不删除
                                if (editor != null) {
                                    // Aborting the editor obtained from the stale snapshot
                                    // releases the edit before the entry is removed by key.
                                    editor.abort();
                                    mDiskLruCache.remove(uniKey);
                                }
                            } catch (IOException e) {
                            } finally {
                                mLock.writeLock().unlock();
                            }
                        }
                    });
                    return null;
                }
                // Off the main thread the same snapshot-checked deletion runs inline under the
                // write lock.
                mLock.writeLock().lock();
                try {
                    DiskLruCache.Editor editor = expired.edit();
                    if (editor != null) {
                        editor.abort();
                        mDiskLruCache.remove(uniKey);
                    }
                } catch (IOException e) {
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        }
        return t;
    }

    /**
     * 根据分类和类型，生成 混淆key
     *
     * @param key
     * @param type
     * @return
     */
    private final String getUniKey(String key, int type) {
        // Builds the name as the hex hashCode of the normalized key followed by the key, cut to 64
        // characters; e.g. "user" as TYPE_CACHE becomes hex(hash("cuser")) + "cuser".
        String unikey = onGetUniKey(key, type);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Integer.toHexString(unikey.hashCode())).append(unikey);

        if (stringBuilder.length() > 64) {
            stringBuilder.delete(64, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    /**
     * 方便可能的子类重写
     *
     * @param key
     * @param type
     * @return
     */
    protected String onGetUniKey(String key, int type) {
        // Lower-cases the key with its type prefix and drops characters outside each case's
        // pattern; any other type throws IllegalArgumentException.
        switch (type) {
            case TYPE_API:
                key = ("a" + key).toLowerCase().replaceAll("[^0-9^a-z^-^_]", "");
                break;
            case TYPE_CACHE:
                key = ("c" + key).toLowerCase().replaceAll("[^0-9a-z_-]", "");
                break;
            default:
                throw new IllegalArgumentException("传入的type无效");
        }
        return key;
    }

    /**
     * Tells which namespace a stored name belongs to by checking the type letter just after the
     * hex hash prefix; null names never match.
     */
    private boolean hasType(String unikey, int type) {
        boolean result;
        switch (type) {
            case TYPE_API:
                result = unikey != null && unikey.startsWith("a", hashLength(unikey));
                break;
            case TYPE_CACHE:
                result = unikey != null && unikey.startsWith("c", hashLength(unikey));
                break;
            default:
                throw new IllegalArgumentException("传入的type无效");
        }
        return result;
    }

    /**
     * 混淆key开头的十六进制hash的长度 (截断过的key无从核对，按8位算)
     */
    private static int hashLength(String unikey) {
        // Finds the hash length by trying prefix lengths 1 to 7 and checking whether that prefix
        // equals the hex hash of the remainder.
        for (int i = 1; i < 8 && i < unikey.length(); i++) {
            if (unikey.substring(0, i).equals(Integer.toHexString(unikey.substring(i).hashCode()))) {
                return i;
            }
        }
        return 8;
    }

    /**
     * 清空对应缓存
     */
    public void clear() {
        mLock.writeLock().lock();
        try {
            // Iterates a snapshot copy so entries can be removed from the live cache during the
            // loop.
            Set<String> unikeySet = mLruCache.snapshot().keySet();
            for (String unikey : unikeySet) {
                // Only TYPE_CACHE names leave memory, but the disk cache below is emptied
                // entirely, including entries written with TYPE_API through put.
                if (hasType(unikey, TYPE_CACHE)) {
                    mLruCache.remove(unikey);
                }
            }
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.evictAll();
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void remove(String key) {
        // Always targets the TYPE_CACHE namespace, removing from memory and disk alike.
        final String uniKey = getUniKey(key, TYPE_CACHE);
        mLock.writeLock().lock();
        try {
            mLruCache.remove(uniKey);
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.remove(uniKey);
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }
    //*****************数据缓存***********************************************************


    private static final String STORAGE_DIR = "usersetting";

    private File getStorageDir() {
        // Storage files sit in the "usersetting" folder of internal files storage, separate from
        // the disk cache.
        return new File(App.self().getFilesDir(), STORAGE_DIR);
    }

    private File getStorageFile(String unikey) {
        File file = getStorageDir();
        // Creates the folder on demand with mkdir, so every storage read or write first ensures it
        // exists.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        file = new File(file, unikey);
        return file;
    }

    /**
     * 写入文件
     *
     * @param key
     * @param value
     */
    public void putStorage(String key, Object value) {
        // Storage uses the TYPE_API namespace, so these names never collide with put/get cache
        // entries.
        final String uniKey = getUniKey(key, TYPE_API);
        mLock.writeLock().lock();
        try {
            byte[] bytes = null;
            if (value != null) {
                bytes = JSON.toJSONBytes(value);
            }
            if (bytes == null) {
                mLruCache.remove(uniKey);
            } else {
                mLruCache.put(uniKey, bytes);
            }
            File file = getStorageFile(uniKey);
            // The old file is deleted first, so a null value leaves no file, and a failed write
            // leaves no file rather than stale content.
            if (file.exists()) {
                file.delete();
            }
            if (bytes == null) {
                return;
            }
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(bytes);
                outputStream.flush();
            } catch (IOException e) {
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 读取文件，长期有效
     *
     * @param key
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T getStorage(String key, Class<T> clazz) {
        final String uniKey = getUniKey(key, TYPE_API);
        mLock.readLock().lock();
        T t = null;
        try {
            // Storage entries have no expiry, so memory is always tried first; a parse failure
            // there falls through to the file.
            byte[] bytes = mLruCache.get(uniKey);
            if (bytes != null) {
                try {
                    t = JSON.parseObject(bytes, clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (t == null) {
                File file = getStorageFile(uniKey);
                if (!file.exists()) {
                    // A missing file returns null; the early return still releases the read lock
                    // in the finally block.
                    return null;
                }
                byte[] fileBytes = null;
                InputStream input = null;
                try {
                    input = new FileInputStream(file);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    IoUtils.copyStream(input, baos, null);
                    fileBytes = baos.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
                try {
                    t = JSON.parseObject(fileBytes, clazz);
                    // A successfully parsed file is copied into memory so the next read skips the
                    // disk; this cache write happens while only the read lock is held.
                    mLruCache.put(uniKey, fileBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            mLock.readLock().unlock();
        }

        return t;
    }

    /**
     * 只清空数据缓存
     */
    public void clearStorage() {
        mLock.writeLock().lock();
        try {
            // Removes only TYPE_API names from memory, then deletes the whole storage folder,
            // leaving the disk cache untouched.
            Set<String> unikeySet = mLruCache.snapshot().keySet();
            for (String unikey : unikeySet) {
                if (hasType(unikey, TYPE_API)) {
                    mLruCache.remove(unikey);
                }
            }
            deleteDirectory(getStorageDir());
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void removeStorage(String key) {
        final String uniKey = getUniKey(key, TYPE_API);
        mLock.writeLock().lock();
        try {
            mLruCache.remove(uniKey);
            // Clears both the memory copy and the file for this TYPE_API key.
            deleteFile(getStorageFile(uniKey));
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 内存缓存、数据文件和磁盘缓存，全部清空
     */
    public void clearAll() {
        mLock.writeLock().lock();
        try {
            // Empties all three tiers: every memory entry, the storage folder and the disk cache.
            mLruCache.evictAll();
            deleteDirectory(getStorageDir());
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.evictAll();
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @return boolean Returns "true" if all deletions were successful.
     * If a deletion fails, the method stops attempting to
     * delete and returns "false".
     */
    private static boolean deleteDirectory(File dir) {
        // Returns false when dir is missing or not a directory, so deleting an absent folder
        // reports failure.
        boolean result = false;
        if (dir.exists() && dir.isDirectory()) {
            boolean success = true;
            File[] children = dir.listFiles();
            // Files and sub-directories are deleted depth-first; the first failure stops the loop
            // and the folder itself is kept.
            for (int i = 0; i < children.length; i++) {
                if (children[i].isFile()) {
                    success = deleteFile(children[i]);
                    if (!success) {
                        break;
                    }
                } else {
                    success = deleteDirectory(children[i]);
                    if (!success) {
                        break;
                    }
                }
            }
            if (success) {
                // 目录此时为空，可以删除
                success = dir.delete();
                if (success) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 删除文件
     *
     * @param file
     * @return
     */
    private static boolean deleteFile(File file) {
        boolean result = false;
        // Reports true whenever the path was an existing file, regardless of what delete()
        // returned.
        if (file.isFile() && file.exists()) {
            file.delete();
            result = true;
        }
        return result;
    }
}
