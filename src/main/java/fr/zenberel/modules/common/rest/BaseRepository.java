package fr.zenberel.modules.common.rest;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.rest.dto.ResultDTO;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Invocation;
import retrofit2.Retrofit;

/**
 * Base of the module repositories: {@link #service} makes the calls, and makeCall hands their
 * answer to the callback through ApiCache.
 */
public abstract class BaseRepository<S> {

    protected final S service;
    private final Retrofit retrofit;

    protected BaseRepository(Class<S> serviceClass, ApiServiceBuilder builder) {
        retrofit = builder.getRetrofit();
        // The service comes from the same Retrofit whose converters later read its answers.
        service = retrofit.create(serviceClass);
    }

    protected <T> void makeCall(Call<T> call, @CacheStrategy int strategy, ApiCache.Callback<T> callback) {
        // ApiCache converts the raw body later, so the converter is looked up from the call
        // itself.
        ApiCache.load(retrofit.callFactory(), call, body -> converter(call).convert(body), strategy, callback);
    }

    /**
     * For the answers wrapped in a ResultDTO: the callback gets what it holds.
     */
    protected <T> void makeCallWithResultDTOResponse(Call<ResultDTO<T>> call, @CacheStrategy int strategy,
                                                     ApiCache.Callback<T> callback) {
        ApiCache.load(retrofit.callFactory(), call, body -> {
            ResultDTO<T> dto = converter(call).convert(body);
            // A null envelope gives the callback null.
            return dto != null ? dto.getResult() : null;
        }, strategy, callback);
    }

    /**
     * The converter Retrofit would use for the answer of the call's service method.
     */
    private <T> Converter<ResponseBody, T> converter(Call<T> call) {
        // Retrofit tags each request with its Invocation; a declared Call<List<Article>> gives
        // List<Article>. Passing the method's annotations lets Xml methods get the XML converter.
        Method method = call.request().tag(Invocation.class).method();
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return retrofit.responseBodyConverter(type, method.getAnnotations());
    }
}
