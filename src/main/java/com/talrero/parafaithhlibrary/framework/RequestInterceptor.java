package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the token of the last reply (preference 184, saved by DataManager) as the Authorization
 * header of the next request. Without a token the request goes as it is.
 */
public class RequestInterceptor implements Interceptor {

    /** Set by DataManagerBuilder.build, which knows the context the token is stored in. */
    Context context;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token;
        try {
            token = new PreferencesHandler(context).getSharedPreferenceValue(184);
        } catch (PreferencesHandler.SavePreferencesException e) {
            throw new IOException(e.getMessage());
        }
        if (token != null && token.length() != 0) {
            request = request.newBuilder().header("Authorization", token).build();
        }
        return chain.proceed(request);
    }
}
