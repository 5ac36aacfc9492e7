package com.lorvevik.playone.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorvevik.playone.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit;

    /**
     * Built again when the API server setting no longer matches the cached instance. Callbacks run
     * on the main thread, as the callers expect.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        String url = AppConfig.getApiServerUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
