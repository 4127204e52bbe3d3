package rugby.flyer.cocole.lief.utils.buff;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import coil.Coil;
import coil.memory.MemoryCache;
import rugby.flyer.cocole.lief.utils.context.MinaToContext;

/**
 * The SDK's small disk cache of strings (one file per key under the app cache) and the keeper of
 * the app cache as a whole: its size and clearing it (files and loaded images).
 */
public final class ABuff {

    private static final String DIR = "ABuff";
    private static volatile ABuff sInstance;

    private final Context mContext;

    private ABuff(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ABuff get() {
        if (sInstance == null) {
            synchronized (ABuff.class) {
                if (sInstance == null) {
                    sInstance = new ABuff(MinaToContext.getContext());
                }
            }
        }
        return sInstance;
    }

    private File dir() {
        File dir = new File(mContext.getCacheDir(), DIR);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    private File fileOf(String key) {
        return new File(dir(), String.valueOf(key.hashCode()));
    }

    /** Stores the value under the key; a null value removes the key. */
    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        File file = fileOf(key);
        if (value == null) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value stored under the key, or "" when nothing is stored. */
    public synchronized String getAsString(String key) {
        if (key == null) {
            return "";
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void remove(String key) {
        put(key, null);
    }

    /** Bytes used by the app cache (this store, downloaded images and other cached files). */
    public long cacheSize() {
        return sizeOf(mContext.getCacheDir());
    }

    /** Empties the app cache: this store, the image caches and other cached files. */
    public synchronized void clear() {
        try {
            MemoryCache memoryCache = Coil.imageLoader(mContext).getMemoryCache();
            memoryCache.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        File[] files = mContext.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                deleteTree(f);
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteTree(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
