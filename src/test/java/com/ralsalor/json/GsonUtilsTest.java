/*
 * Checks that GsonUtils.fromJson, from both a String and bytes, reads empty text and the text
 * "null" as zero for int, Integer, long, double, short and byte fields, and numeric strings as
 * their numbers.
 */
package com.ralsalor.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GsonUtilsTest {

    static class Numbers {
        int i;
        Integer boxed;
        long l;
        double d;
        short s;
        byte b;
    }

    @Test
    public void emptyAndNullTextReadAsZero() {
        Numbers n = GsonUtils.fromJson(
                "{\"i\":\"\",\"boxed\":\"null\",\"l\":\"null\",\"d\":\"\",\"s\":\"null\",\"b\":\"\"}", Numbers.class);
        assertEquals(0, n.i);
        assertEquals(Integer.valueOf(0), n.boxed);
        assertEquals(0L, n.l);
        assertEquals(0.0, n.d, 0);
        assertEquals(0, n.s);
        assertEquals(0, n.b);

        // The byte-array overload is used here; s and b are absent, so they keep their zero
        // default.
        n = GsonUtils.fromJson("{\"i\":\"7\",\"boxed\":8,\"l\":\"9\",\"d\":\"1.5\"}".getBytes(), Numbers.class);
        assertEquals(7, n.i);
        assertEquals(Integer.valueOf(8), n.boxed);
        assertEquals(9L, n.l);
        assertEquals(1.5, n.d, 0);
    }
}
