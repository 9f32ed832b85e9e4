/*
 * Reads T from an anonymous subclass's generic superclass through TypeUtils.resolveTypeArgument.
 */
package com.ralsalor.http;

import java.lang.reflect.Type;

public abstract class TypeToken<T> {
    public Type getType() {
        Type superclass = this.getClass().getGenericSuperclass();
        return TypeUtils.resolveTypeArgument(superclass);
    }
}
