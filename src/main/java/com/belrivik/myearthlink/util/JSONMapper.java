package com.belrivik.myearthlink.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Turns objects into JSON text and back, for the contact and group rows of the cache and for
 * push payloads. Field names come from the models' @SerializedName annotations, which carry the
 * same keys as their Jackson ones. Null fields are left out of the JSON, and keys missing from
 * the JSON keep the model's defaults.
 */
public class JSONMapper {

    private static final Gson sGson = new Gson();

    public static String serialize(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Malformed JSON, or JSON that does not fit the class, throws IOException.
     */
    public static <T> T deserialize(String json, Class<T> clazz) throws IOException {
        try {
            return sGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
