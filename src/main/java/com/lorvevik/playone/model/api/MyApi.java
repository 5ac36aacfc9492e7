/*
 * Declares a Retrofit GET call that returns the live TV categories as a list.
 */
package com.lorvevik.playone.model.api;

import com.lorvevik.playone.model.LiveTv;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MyApi {

    @GET("url")
    Call<List<LiveTv>> getAllTvChannelsByCategory();
}
