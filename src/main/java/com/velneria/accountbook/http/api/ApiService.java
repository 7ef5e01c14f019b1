/*
 * Retrofit interface with a single GET of app_update.json, which yields an RxJava Observable of
 * the parsed AppUpdate.
 */
package com.velneria.accountbook.http.api;

import com.velneria.accountbook.model.AppUpdate;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The app's update server: one JSON file with the newest version of each flavor.
 */
public interface ApiService {
    @GET("app_update.json")
    Observable<AppUpdate> checkUpdate();
}
