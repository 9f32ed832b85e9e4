/*
 * Pulls a generic argument out of a reflected type, as needed to learn a target type from a type
 * token.
 */
package com.ralsalor.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * The first type argument of a parameterized type, e.g. List&lt;String&gt; from
     * TypeToken&lt;List&lt;String&gt;&gt;.
     */
    static Type resolveTypeArgument(Type type) {
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Missing type argument: " + type);
        }
        // Only index 0 is read; for Map<K, V> this yields K.
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
