/*
 * Builds a Retrofit instance on Constants.SERVER_URL with a Gson converter. It exposes the
 * generated H2Service, whose only call fetches "chapters" into a GlobalChapterBeanNew.
 */
package com.h2.android.retrofit;

import com.h2.android.bean.GlobalChapterBeanNew;
import com.h2.android.util.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Retrofit client of the H2 server; service turns its answers into beans with Gson.
 */
public class Network {

    public H2Service service;

    public Network() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit generates the interface's implementation at runtime, and each Network instance
        // builds its own.
        service = retrofit.create(H2Service.class);
    }

    public interface H2Service {

        @GET("chapters")
        Call<GlobalChapterBeanNew> getGlobalChapters();
    }
}
