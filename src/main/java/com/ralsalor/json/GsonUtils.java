/*
 * Wraps one shared Gson instance in static helpers that turn objects into JSON text or UTF-8 bytes
 * and back. The instance registers this package's lenient adapters for the primitive and boxed
 * forms of byte, short, int, long and double, so blanks in those fields read as zero. Gson I/O and
 * syntax errors are rethrown as the unchecked JsonException, and byte input is decoded as UTF-8
 * before it is parsed like a string.
 */
package com.ralsalor.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * Each number type is registered twice because Gson matches adapters by exact type, so
     * int.class and Integer.class each need their own entry.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(byte.class, new ByteTypeAdapter())
            .registerTypeAdapter(Byte.class, new ByteTypeAdapter())
            .registerTypeAdapter(short.class, new ShortTypeAdapter())
            .registerTypeAdapter(Short.class, new ShortTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(long.class, new LongTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .create();

    public static String toJson(Object src) throws JsonException {
        StringWriter writer = new StringWriter();
        try {
            JsonWriter jsonWriter = GSON.newJsonWriter(Streams.writerForAppendable(writer));
            // Serializes with the runtime class of src rather than a declared type, so the fields
            // of the actual subclass are written; a null src throws NullPointerException here.
            GSON.toJson(src, src.getClass(), jsonWriter);
        } catch (JsonIOException | IOException e) {
            throw new JsonException(e);
        }
        return writer.toString();
    }

    public static byte[] toJsonBytes(Object src) throws JsonException {
        String json = toJson(src);
        try {
            return json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return json.getBytes();
        }
    }

    public static <T> T fromJson(String json, Type type) throws JsonException {
        if (json == null) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            return GSON.fromJson(reader, type);
        } catch (JsonIOException | JsonSyntaxException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Decodes the bytes as UTF-8 and then follows the String overload, so a null array also
     * returns null.
     */
    public static <T> T fromJson(byte[] json, Type type) throws JsonException {
        if (json == null) {
            return null;
        }
        try {
            String jsonStr = new String(json, "utf-8");
            return fromJson(jsonStr, type);
        } catch (UnsupportedEncodingException e) {
            throw new JsonException(e);
        }
    }
}
