/*
 * Gives Gson a lenient double converter: deserialize delegates to parseDouble, and serialize casts
 * to Double and emits a JsonPrimitive number. Reading an empty string or the literal text "null"
 * yields 0.0.
 */
package com.ralsalor.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DoubleTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        return parseDouble(jsonElement, type, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonElement((Double) src, typeOfSrc, context);
    }

    public Double parseDouble(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // The element's text is taken with getAsString, so both a quoted "" and a quoted "null"
        // map to 0.0; any other text or number is left to getAsDouble.
        if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
            return 0.0;
        }
        return jsonElement.getAsDouble();
    }

    public JsonElement toJsonElement(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
