/*
 * Builds Retrofit clients that convert JSON bodies with Gson and return RxJava Observables, which
 * matches the signatures in ApiStores.
 */
package com.dormenix.shoplittlecat.pad.httpRequestModule;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * baseUrl must end in "/".
     */
    public static Retrofit retrofit(String baseUrl) {
        // Builds a fresh instance on every call. Relative paths resolve against baseUrl, e.g.
        // ".../api/" plus "checkUpdate" gives ".../api/checkUpdate".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
