/*
 * Builds a Retrofit implementation of RestApi that parses JSON with Gson and lets its methods
 * return RxJava 2 types. Each call builds a new Retrofit instance.
 */
package pl.weldevo.pianos.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the songs server client. baseUrl must end with '/'.
 */
public class RestClient {
    public static RestApi create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RestApi.class);
    }
}
