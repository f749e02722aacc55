package com.zaldatia.kkl.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of the Retrofit ApiService. The base URL is UrlConstants.BaseUrl unless
 * the system property "kkl.baseUrl" names another one (with its trailing slash).
 */
public class ApiManager {

    public static final String BASE_URL_PROPERTY = "kkl.baseUrl";

    private static ApiManager apiManager;

    private ApiService apiService;
    private String serviceBaseUrl;

    private ApiManager() {
    }

    public static synchronized ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    /**
     * Builds the service on first use, and again whenever the base URL setting has changed since.
     */
    public synchronized ApiService getApiService() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            baseUrl = UrlConstants.BaseUrl;
        }
        if (apiService == null || !baseUrl.equals(serviceBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return apiService;
    }
}
