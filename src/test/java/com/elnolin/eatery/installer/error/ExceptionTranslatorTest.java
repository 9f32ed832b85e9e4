/*
 * Checks that ExceptionTranslator.translate turns each Throwable into a user message: either a
 * string resource or the exception's own message. The first test passes plain exceptions, with a
 * subclass listed ahead of its superclass where the two map differently. The second test wraps
 * them in ExecutionException, where the cause decides or, with no cause, the message text. check
 * resolves expected resources and compares every row.
 */
package com.elnolin.eatery.installer.error;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.NetworkOnMainThreadException;

import com.elnolin.eatery.installer.R;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages ExceptionTranslator gives (its context is set by InstallerApplication). */
@RunWith(RobolectricTestRunner.class)
public class ExceptionTranslatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exceptionsMapByType() {
        // Each row pairs an input with either a literal String or an Integer resource id;
        // BusinessException and an unlisted RuntimeException give back their own message.
        check(new Object[][]{
                {new BusinessException("shop closed"), "shop closed"},
                {new NullPointerException(), R.string.ex_nullpointer},
                {new JsonSyntaxException("x"), R.string.ex_jsonparse},
                {new NumberFormatException("x"), R.string.ex_illegal},
                {new ArithmeticException(), R.string.ex_arithmetic},
                {new JSONException("x"), R.string.ex_json},
                {new NetworkOnMainThreadException(), R.string.ex_network},
                {new ConnectException("x"), R.string.ex_connect},
                {new UnknownHostException("x"), R.string.ex_connect},
                {new IllegalStateException("x"), R.string.ex_illegalstate},
                {new SocketTimeoutException("x"), R.string.ex_timeout}, // before InterruptedIOException, its superclass
                {new TimeoutException("x"), R.string.ex_timeout},
                {new InterruptedIOException("x"), R.string.ex_interrupte},
                {new FileNotFoundException("x"), R.string.ex_io},
                {new RuntimeException("as it is"), "as it is"},
        });
    }

    @Test
    public void executionExceptionsMapByTheClassTheirMessageNames() {
        // With a null cause the message alone decides: a "BizException:" prefix is stripped, a
        // known class name maps to its resource, other text comes back unchanged and a null
        // message yields null.
        check(new Object[][]{
                {new ExecutionException("BizException:shop closed", null), "shop closed"},
                {new ExecutionException(new NullPointerException()), R.string.ex_nullpointer},
                {new ExecutionException(new IllegalStateException()), R.string.ex_illegalstate},
                {new ExecutionException(new ConnectException("refused")), R.string.ex_connect},
                {new ExecutionException(new SocketTimeoutException()), R.string.ex_timeout},
                {new ExecutionException("ConnectTimeoutException", null), R.string.ex_interrupte},
                {new ExecutionException(new IOException("reset")), R.string.ex_io},
                {new ExecutionException("as it is", null), "as it is"},
                {new ExecutionException((String) null, null), null},
        });
    }

    private void check(Object[][] cases) {
        for (Object[] c : cases) {
            // An Integer marks a resource id and is resolved through the test application's
            // strings; anything else, null included, is compared as it is.
            Object expected = c[1] instanceof Integer ? app.getString((Integer) c[1]) : c[1];
            // The input's toString is used as the assertion message, so a failing row names the
            // exception class and text it came from.
            assertEquals(String.valueOf(c[0]), expected, ExceptionTranslator.getInstance().translate((Throwable) c[0]));
        }
    }
}
