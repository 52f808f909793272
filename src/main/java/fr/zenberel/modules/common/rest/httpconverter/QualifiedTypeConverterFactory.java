/*
 * Plugged into Retrofit as a converter factory, it picks a delegate for each service method from
 * that method's annotations and lets the delegate build the converter for the return type.
 * BaseRepository reaches it the same way through responseBodyConverter.
 */
package fr.zenberel.modules.common.rest.httpconverter;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the answer of a service method marked {@link Xml} with the XML factory, all others with
 * the JSON one.
 */
public class QualifiedTypeConverterFactory extends Converter.Factory {

    /**
     * Runtime retention is needed because Retrofit reads the method's annotations by reflection;
     * without it every method would be read as JSON.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Xml {
    }

    private final Converter.Factory jsonFactory;
    private final Converter.Factory xmlFactory;

    public QualifiedTypeConverterFactory(Converter.Factory jsonFactory, Converter.Factory xmlFactory) {
        this.jsonFactory = jsonFactory;
        this.xmlFactory = xmlFactory;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Xml) {
                return xmlFactory.responseBodyConverter(type, annotations, retrofit);
            }
        }
        return jsonFactory.responseBodyConverter(type, annotations, retrofit);
    }
}
