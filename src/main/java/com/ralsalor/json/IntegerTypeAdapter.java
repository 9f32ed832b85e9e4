/*
 * Converts int values for Gson and tolerates blank input. deserialize forwards to parseInteger;
 * serialize casts the object to Integer and wraps it in a JsonPrimitive, which writes a bare JSON
 * number.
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

public class IntegerTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        return parseInteger(jsonElement, type, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonElement((Integer) src, typeOfSrc, context);
    }

    public Integer parseInteger(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // A string element holding "" or "null" yields 0, so such fields never fail to parse.
        // Other elements are converted by getAsInt; for example, the string "42" gives 42.
        if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
            return 0;
        }
        return jsonElement.getAsInt();
    }

    public JsonElement toJsonElement(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
