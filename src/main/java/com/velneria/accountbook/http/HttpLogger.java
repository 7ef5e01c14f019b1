/*
 * Forwards each line produced by the HTTP logging interceptor to AppLogger; ApiServiceFactory uses
 * the single INSTANCE.
 */
package com.velneria.accountbook.http;

import app.util.AppLogger;

import okhttp3.logging.HttpLoggingInterceptor;

final class HttpLogger implements HttpLoggingInterceptor.Logger {
    public static final HttpLogger INSTANCE = new HttpLogger();

    HttpLogger() {
    }

    @Override
    public final void log(String message) {
        AppLogger.log(message);
    }
}
