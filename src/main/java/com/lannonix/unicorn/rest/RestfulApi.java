/*
 * Retrofit service interface for the POST calls that RestfulApiManager wraps. Every method takes
 * its full target address through @Url, so no base path fixes the endpoint. Each method returns an
 * RxJava 1 Observable that emits the parsed response. The "action" form field selects the server
 * operation. With encoded = true, Retrofit sends field values without URL-encoding them again, so
 * callers must pass values that are already encoded.
 */
package com.lannonix.unicorn.rest;

import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.model.NewsAuthKey;
import com.lannonix.unicorn.model.NewsCategory;
import com.lannonix.unicorn.model.TaskRedirect;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface RestfulApi {

    @FormUrlEncoded
    @POST
    Observable<NewsCategory> getNewsCategory(
            @Url String url,
            @Field(value = "action", encoded = true) String action,
            @Field(value = "authkey", encoded = true) String authkey);

    @FormUrlEncoded
    @POST
    Observable<NewsAuthKey> getAuthKey(
            @Url String url,
            @Field(value = "action", encoded = true) String action,
            @Field(value = "rtp_token", encoded = true) String rtpToken);

    @FormUrlEncoded
    @POST
    Observable<News> getNewsList(
            @Url String url,
            @Field(value = "action", encoded = true) String action,
            @Field(value = "authkey", encoded = true) String authkey,
            @Field(value = "category", encoded = true) String category,
            @Field(value = "pageno", encoded = true) int pageno,
            @Field(value = "pagesize", encoded = true) int pagesize);

    /**
     * These POSTs send no body and declare Object as the result, so the response shape depends on
     * the registered converter; the manager reads these results only through toString().
     */
    @POST
    Observable<Object> getAppsInOA(
            @Url String url);

    @POST
    Observable<Object> getOABadge(
            @Url String url);

    @POST
    Observable<TaskRedirect> getRedirectUrl(
            @Url String url,
            @Body RequestBody status);
}
