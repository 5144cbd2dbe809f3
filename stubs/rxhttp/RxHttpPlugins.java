/*
 * Stand-in for RxHttp 2.5.x's rxhttp.RxHttpPlugins: the cache settings, and the cache itself
 * (one file per request key in the cache directory), used by rxhttp.wrapper.param.RxHttp.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okio.ByteString;
import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static List<String> excludeCacheKeys = Arrays.asList();

    private RxHttpPlugins() {
    }

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        cacheDir = directory;
        cacheMaxSize = maxSize;
        RxHttpPlugins.cacheMode = cacheMode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = Arrays.asList(keys);
    }

    // Cache key of a request: method, url and the sorted params without the excluded keys, hashed;
    // null when no network-first cache is set
    public static String cacheKey(String method, String url, Map<String, ?> params) {
        if (cacheDir == null || cacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
            return null;
        }
        Map<String, Object> sorted = new TreeMap<>(params);
        sorted.keySet().removeAll(excludeCacheKeys);
        return ByteString.encodeUtf8(method + " " + url + " " + sorted).md5().hex();
    }

    // The kept answer of that key, or null
    public static String readCache(String key) {
        File file = key == null ? null : new File(cacheDir, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // Keeps a good answer, then drops the oldest files while the directory is over its size
    public static void writeCache(String key, String body) {
        if (key == null) {
            return;
        }
        try {
            cacheDir.mkdirs();
            Files.write(new File(cacheDir, key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = cacheDir.listFiles();
        // Files are ordered by write time, so reading an entry never keeps it longer. The disk LRU
        // cache that RxHttp uses counts a read as use.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (File file : files) {
            if (total <= cacheMaxSize) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }
}
