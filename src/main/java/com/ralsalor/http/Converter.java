package com.ralsalor.http;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 数据转换
 *
 */
public interface Converter {

    /**
     * 对象转换为byte数组
     */
    byte[] toBytes(Object object) throws IOException;

    /**
     * byte数组转换为对象
     */
    <T> T fromBytes(byte[] body, Type type) throws IOException;
}
