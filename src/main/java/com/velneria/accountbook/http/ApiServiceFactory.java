/*
 * Builds the Retrofit services. ApiService gets logging and a timeout of 20000. DavService gets
 * the same plus a SimpleXML converter and AuthCacheInterceptor as a network interceptor. Both take
 * their base URL from buildBaseUrl, which reads the backup and update settings each time a service
 * is created. Logging is full in debug builds and off in release builds.
 */
package com.velneria.accountbook.http;

import android.text.TextUtils;

import com.velneria.accountbook.http.api.ApiService;
import com.velneria.accountbook.network.webdav.DavService;
import com.velneria.accountbook.util.Base64Util;
import com.velneria.accountbook.util.NetworkUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.BackupSettingsKt;


import java.io.IOException;

import app.util.AppInfo;
import lib.base.network.RetrofitClient;
import lib.base.network.config.RetrofitConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public final class ApiServiceFactory {
    public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

    private ApiServiceFactory() {
    }

    public static final ApiService createApiService() {
        RetrofitConfig<ApiService> retrofitConfig = new RetrofitConfig<>(INSTANCE.buildBaseUrl(ApiService.class), ApiService.class);
        retrofitConfig.setTimeout(20000L);
        retrofitConfig.addInterceptors(new Interceptor[]{INSTANCE.createLoggingInterceptor()});
        return RetrofitClient.Companion.create(retrofitConfig);
    }

    /**
     * The WebDAV host for DavService, the update host for ApiService (both settings); the
     * beta-flavor debug build points ApiService at a mock server instead.
     */
    private final <T> String buildBaseUrl(Class<T> cls) {
        // Starts from the WebDAV host, so any class other than ApiService, DavService included,
        // gets this value unchanged.
        String baseUrl = BackupSettingsKt.getDavBaseUrl();
        // The flavor, the debug flag and the class must all match, so a beta release build still
        // uses the update host.
        if ("beta".equals(AppInfo.getFlavor()) && AppInfo.isDebug() && cls == ApiService.class) {
            baseUrl = "https://mockapi.eolinker.com/MOCK_PROJECT_ID/";
        } else if (cls != DavService.class && cls == ApiService.class) {
            baseUrl = AppPrefs.getUpdateBaseUrl();
        }
        return baseUrl;
    }

    private final Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(HttpLogger.INSTANCE);
        // BODY level writes the headers and full bodies of every call to the app log, so only a
        // debug build logs them; a release build logs no call.
        logging.setLevel(AppInfo.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return logging;
    }

    public static final DavService createWebDavService() {
        final RetrofitConfig<DavService> retrofitConfig = new RetrofitConfig<>(INSTANCE.buildBaseUrl(DavService.class), DavService.class);
        retrofitConfig.addConverterFactories(new Converter.Factory[]{SimpleXmlConverterFactory.create()});
        retrofitConfig.setTimeout(20000L);
        retrofitConfig.addInterceptors(new Interceptor[]{INSTANCE.createLoggingInterceptor()});
        retrofitConfig.addNetworkInterceptor(new AuthCacheInterceptor());

        return RetrofitClient.Companion.create(retrofitConfig);
    }

    /**
     * Adds Basic credentials to requests bound for the WebDAV host and rewrites the Cache-Control
     * of each response depending on whether the network is up.
     */
    public static final class AuthCacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String authorization = request.header("Authorization");
            // An Authorization header set by the caller is kept as it is; only requests without
            // one get the stored credentials.
            if (TextUtils.isEmpty(authorization)) {
                String host = request.url().host();
                // The host check is a substring test on the configured base URL string, so a
                // request to any other host goes out without credentials.
                if (BackupSettingsKt.getDavBaseUrl().contains(host)) {
                    String[] lastCredentials = BackupSettingsKt.getJgyCredentials();
                    // The two stored values are joined as first:second and Base64-encoded, the
                    // usual Basic scheme form.
                    String auth = lastCredentials[0] + ":" + lastCredentials[1];
                    builder.addHeader("Authorization", "Basic " + Base64Util.encode(auth));
                }
            }
            Request newRequest = builder.build();
            Response originalResponse = chain.proceed(newRequest);
            String cacheHeaderValue;
            Response.Builder newBuilder;
            if (NetworkUtils.isNetworkAvailable(AppInfo.getApplication())) {
                // When online, the response carries the request's own cache directives; a request
                // with no directives gives an empty header value.
                cacheHeaderValue = newRequest.cacheControl().toString();
                newBuilder = originalResponse.newBuilder();
            } else {
                // Offline: serve cached responses up to 28 days old
                newBuilder = originalResponse.newBuilder();
                cacheHeaderValue = "public, only-if-cached, max-stale=2419200";
            }
            // header replaces rather than adds, so any Cache-Control sent by the server is
            // dropped.
            return newBuilder
                    .header("Cache-Control", cacheHeaderValue)
                    // Drop Pragma so only the Cache-Control header above applies
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
