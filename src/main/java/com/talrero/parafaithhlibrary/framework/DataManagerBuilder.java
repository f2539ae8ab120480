/*
 * Collects the REST client settings through chained setters, each returning the same builder, and
 * build(context) reads them all at once to make a DataManager. The setters can run in any order,
 * and each build makes a new client from the current values.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the DataManager's REST client: OkHttp with the given interceptor, timeout and redirect
 * policy, and Retrofit with a Gson converter that writes the posted DTOs under the server's
 * PascalCase keys, the same keys DataManager reads back.
 */
public class DataManagerBuilder {
    private String baseUrl;
    private Class<?> retrofitInterface;
    private Interceptor interceptor;
    private long connectionTimeOut;
    private TimeUnit timeUnit;
    /**
     * Defaults to false, so build turns off redirect following unless setFollowRedirect(true) was
     * called.
     */
    private boolean followRedirect;

    public DataManagerBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public DataManagerBuilder setRetrofitInterface(Class<?> retrofitInterface) {
        this.retrofitInterface = retrofitInterface;
        return this;
    }

    public DataManagerBuilder setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public DataManagerBuilder setConnectionTimeOut(long connectionTimeOut, TimeUnit timeUnit) {
        this.connectionTimeOut = connectionTimeOut;
        this.timeUnit = timeUnit;
        return this;
    }

    public DataManagerBuilder setFollowRedirect(boolean followRedirect) {
        this.followRedirect = followRedirect;
        return this;
    }

    public DataManager build(Context context) {
        // Only a RequestInterceptor gets the context, which it needs to read the stored token; any
        // other interceptor is added as it is.
        if (interceptor instanceof RequestInterceptor) {
            ((RequestInterceptor) interceptor).context = context;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(connectionTimeOut, timeUnit)
                .followRedirects(followRedirect)
                .build();
        // Retrofit throws IllegalArgumentException for a base URL whose path does not end in "/".
        // UPPER_CAMEL_CASE maps a field facilityMapId to the key "FacilityMapId"; fields already
        // capitalized keep their names.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()))
                .build();
        // retrofitInterface must be an interface that is ApiService or extends it; otherwise
        // create or the cast fails here.
        return new DataManager(context, (ApiService) retrofit.create(retrofitInterface));
    }
}
