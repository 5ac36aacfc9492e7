package com.lorvevik.playone.model.api;

import com.lorvevik.playone.model.HomeContent;
import com.lorvevik.playone.model.SearchContent;
import com.lorvevik.playone.model.VideoContent;
import com.lorvevik.playone.model.config.Configuration;
import com.lorvevik.playone.model.movieDetails.MovieDetails;
import com.lorvevik.playone.model.subscription.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The API key always travels as the query parameter "API-KEY", as in PlayerActivity's channel
 * request.
 */
public interface ApiService {

    @GET("config")
    Call<Configuration> getConfiguration(@Query("API-KEY") String apiKey);

    /**
     * Unlinks the device "mac" from the account; answers the account on success.
     */
    @FormUrlEncoded
    @POST("unlink_device")
    Call<User> postLoginStatus(@Query("API-KEY") String apiKey, @Field("email") String email,
                               @Field("password") String password, @Field("mac") String mac);

    /**
     * Signs in; a wrong email or password answers a non-2xx code.
     */
    @FormUrlEncoded
    @POST("login")
    Call<User> login(@Query("API-KEY") String apiKey, @Field("email") String email,
                     @Field("password") String password, @Field("mac") String mac);

    @GET("details")
    Call<MovieDetails> getDetails(@Query("API-KEY") String apiKey, @Query("id") String id);

    /**
     * The titles of a saga (list "saga") or of a provider (list "provider").
     */
    @GET("{list}_titles")
    Call<List<VideoContent>> getTitles(@Path("list") String list, @Query("API-KEY") String apiKey, @Query("id") String id);

    @GET("search")
    Call<List<SearchContent>> search(@Query("API-KEY") String apiKey, @Query("q") String query);

    @GET("home_content")
    Call<HomeContent> getHomeContent(@Query("API-KEY") String apiKey);
}
