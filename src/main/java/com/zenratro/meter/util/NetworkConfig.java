package com.zenratro.meter.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.e_2;
import k.f.b.b;

import okhttp3.OkHttpClient;

public class NetworkConfig {

    static {
        new OkHttpClient.Builder()
                .build();
    }

    /**
     * Cookies and the response cache live in the external cache directory.
     */
    public static void init(Application application) {
        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new k.f.e.a(cookieFile))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        k.f.i.r.o(builder.build());
        k.f.i.r.r(true, true);

        File cacheDir = new File(application.getExternalCacheDir(), "RxHttpCache");
        // The cache is capped at 100000 bytes.
        e_2.h(cacheDir, 100000L, b.REQUEST_NETWORK_FAILED_READ_CACHE); //先请求网络,请求网络失败后再加载缓存

        e_2.j("time");
    }
}
