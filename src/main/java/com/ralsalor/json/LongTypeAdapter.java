/*
 * Lenient long adapter for Gson: deserialize goes through parseLong, and serialize casts to Long
 * and writes the value as a JsonPrimitive number.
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

public class LongTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        return parseLong(jsonElement, type, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonElement((Long) src, typeOfSrc, context);
    }

    public Long parseLong(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // Blank or "null" text in the element becomes 0L before any numeric conversion. Otherwise
        // getAsLong converts it, so both the string "7" and the number 7 give 7.
        if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
            return 0L;
        }
        return jsonElement.getAsLong();
    }

    public JsonElement toJsonElement(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
