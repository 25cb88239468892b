package com.melnotia.maimai.net.http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit service for a base URL: the API OkHttp client (session cookie, cache), Gson
 * bodies, RxJava 2 Observables. The service interface is the type argument of the subclass, e.g.
 * {@code class PKApiManager extends BaseRetrofitManager<PKApi>}.
 */
public abstract class BaseRetrofitManager<T> {

    private final T apiService;

    protected BaseRetrofitManager(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttps.getApiClient())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(serviceClass());
    }

    public T getApiService() {
        return apiService;
    }

    @SuppressWarnings("unchecked")
    private Class<T> serviceClass() {
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != BaseRetrofitManager.class) {
            cls = cls.getSuperclass();
        }
        Type type = cls == null ? null : cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<T>) arg;
            }
        }
        throw new IllegalStateException(getClass() + " must name its service interface as type argument");
    }
}
