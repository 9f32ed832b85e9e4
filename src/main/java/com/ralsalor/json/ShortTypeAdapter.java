/*
 * Handles short values for Gson. deserialize calls parseShort, which turns blanks into zero, and
 * serialize casts the object to Short and wraps it in a JsonPrimitive.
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

public class ShortTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        return parseShort(jsonElement, type, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonElement((Short) src, typeOfSrc, context);
    }

    public Short parseShort(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // Checks the element's string form: a JSON string "" or "null" returns 0, and every other
        // value is handed to getAsShort for conversion.
        if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
            return 0;
        }
        return jsonElement.getAsShort();
    }

    public JsonElement toJsonElement(Short src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
