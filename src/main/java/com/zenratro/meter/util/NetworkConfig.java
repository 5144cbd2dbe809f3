/*
 * Configures RxHttp once at application start. It builds an OkHttp client that persists cookies
 * under the external cache directory and uses 10 second connect, read and write timeouts. It also
 * turns on debug logging and sets up a network-first response cache.
 */
package com.zenratro.meter.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

import okhttp3.OkHttpClient;

public class NetworkConfig {

    // The app's server address; the RxHttp stand-in resolves relative paths against it.
    public static String baseUrl = "http://127.0.0.1:8080/";

    public static void init(Application application) {
        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new rxhttp.wrapper.cookie.CookieStore(cookieFile))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        rxhttp.wrapper.param.RxHttp.init(builder.build());
        rxhttp.wrapper.param.RxHttp.setDebug(true, true);

        File cacheDir = new File(application.getExternalCacheDir(), "RxHttpCache");
        RxHttpPlugins.setCache(cacheDir, 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE); //先请求网络,请求网络失败后再加载缓存

        // Requests that differ only in a time parameter share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
