/*
 * Each instance builds its own Retrofit on the root url read from ClientConfig at construction,
 * while all instances share one OkHttp client and one Jackson mapper built once. The converter is
 * chosen through QualifiedTypeConverterFactory, with Jackson for JSON and non-strict Simple XML
 * for XML.
 */
package fr.zenberel.modules.common.rest.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.rest.httpconverter.QualifiedTypeConverterFactory;
import fr.zenberel.modules.common.utils.EnumFromWS;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * The Retrofit of the content server, on ClientConfig's root url. Answers are read as JSON into
 * the models' fields (unknown keys skipped, Joda dates, EnumFromWS enums by key), or as XML for
 * the methods marked {@link QualifiedTypeConverterFactory.Xml}.
 */
public class ApiServiceBuilder {

    /**
     * Static, so every builder reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final ObjectMapper mapper = buildMapper();

    private final Retrofit retrofit;

    public ApiServiceBuilder() {
        // Retrofit rejects a base url that does not end in a slash, hence the added /; the
        // relative paths of the service methods resolve under it.
        retrofit = new Retrofit.Builder()
                .baseUrl(ClientConfig.getInstance().rootUrl + "/")
                .client(client)
                .addConverterFactory(new QualifiedTypeConverterFactory(JacksonConverterFactory.create(mapper),
                        SimpleXmlConverterFactory.createNonStrict()))
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    private static ObjectMapper buildMapper() {
        SimpleModule keyEnums = new SimpleModule();
        keyEnums.setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyEnumDeserializer(DeserializationConfig config, JavaType type,
                                                              BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                // Only enums implementing EnumFromWS swap Jackson's name-based deserializer for
                // the key-based one; other enums keep the default.
                return EnumFromWS.class.isAssignableFrom(type.getRawClass())
                        ? new EnumKeyDeserializer(type.getRawClass()) : deserializer;
            }
        });
        // Unknown keys are skipped instead of failing the read, and private fields are filled
        // directly, so models such as ResultDTO need no setters. JodaModule lets Joda date types
        // be read.
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .registerModule(new JodaModule())
                .registerModule(keyEnums);
    }

    /**
     * Reads an EnumFromWS enum by its key; null when no value has it.
     */
    private static class EnumKeyDeserializer extends StdScalarDeserializer<EnumFromWS> {

        EnumKeyDeserializer(Class<?> type) {
            // The enum class is kept as handledType, which deserialize reads back to list the
            // constants.
            super(type);
        }

        @Override
        public EnumFromWS deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            // The current JSON value is taken as a string and matched against each constant's key
            // by EnumUtils.
            return EnumUtils.fromKey((EnumFromWS[]) handledType().getEnumConstants(), parser.getValueAsString());
        }
    }
}
