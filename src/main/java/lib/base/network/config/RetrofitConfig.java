/*
 * Mutable holder that RetrofitClient.create reads at creation time, so later changes affect only
 * services created afterwards. The getters return the live lists rather than copies, so adding
 * through them also takes effect. The add methods only append, and nothing removes an entry.
 */
package lib.base.network.config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import retrofit2.Converter;

/**
 * What RetrofitClient builds a service from: base url, service interface, timeout, interceptors
 * and converter factories.
 */
public class RetrofitConfig<T> {
    private final String baseUrl;
    private final Class<T> service;
    /**
     * Ten seconds unless setTimeout changes it. The same value bounds connect, read and write
     * separately, so a whole call can take longer than this.
     */
    private long timeout = 10000L;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();
    private final List<Converter.Factory> converterFactories = new ArrayList<>();

    public RetrofitConfig(String baseUrl, Class<T> service) {
        this.baseUrl = baseUrl;
        this.service = service;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Class<T> getService() {
        return service;
    }

    /** Milliseconds, for connecting, reading and writing. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Collections.addAll appends in array order and keeps duplicates; a null array throws
     * NullPointerException.
     */
    public void addInterceptors(Interceptor[] interceptors) {
        java.util.Collections.addAll(this.interceptors, interceptors);
    }

    public void addNetworkInterceptor(Interceptor interceptor) {
        networkInterceptors.add(interceptor);
    }

    public void addConverterFactories(Converter.Factory[] factories) {
        java.util.Collections.addAll(converterFactories, factories);
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }

    public List<Converter.Factory> getConverterFactories() {
        return converterFactories;
    }
}
