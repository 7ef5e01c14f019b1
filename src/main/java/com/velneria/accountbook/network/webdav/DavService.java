/*
 * Declares the Retrofit calls for a WebDAV server, each aimed at a full URL passed per call.
 * PROPFIND lists a collection and MKCOL makes one, while delete, put and get keep the whole
 * Response so callers can read its status.
 */
package com.velneria.accountbook.network.webdav;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface DavService {

    /**
     * Depth 1 asks for the collection and its direct members only, not the whole tree; the reply
     * is parsed into DavBean.
     */
    @Headers("Depth: 1")
    @HTTP(method = "PROPFIND")
    Observable<DavBean> propfind(@Url String url);

    @HTTP(method = "MKCOL")
    Observable<ResponseBody> makeDirectory(@Url String url);
    /**
     * Same request, with an Authorization header value given for this call alone.
     */
    @HTTP(method = "MKCOL")
    Observable<ResponseBody> makeDirectoryWithAuth(@Url String url,
                                                   @Header("Authorization") String authorization);

    @DELETE
    Observable<Response<ResponseBody>> delete(@Url String url);

    @PUT
    Observable<Response<ResponseBody>> put(@Url String url, @Body RequestBody body);

    @GET
    Observable<Response<ResponseBody>> get(@Url String url);

    /** MKCOL answers 405 when the folder is already there, which for its callers is a made folder. */
    static ObservableTransformer<ResponseBody, ResponseBody> folderMade() {
        // Any other error, HTTP or not, passes on unchanged.
        return upstream -> upstream.onErrorResumeNext(e -> e instanceof HttpException && ((HttpException) e).code() == 405
                ? Observable.just(ResponseBody.create(null, "")) : Observable.error(e));
    }

}
