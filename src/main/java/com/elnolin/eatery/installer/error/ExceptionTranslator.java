/*
 * Maps any throwable to a user-facing message. It first prints the stack trace and posts the
 * throwable to the crash reporter. It then picks a localized string resource by exception type, or
 * passes the throwable's own message through. One lazily created instance is shared by all
 * callers, and setContext must be called on it before any throwable that needs a string resource
 * is translated. An ExecutionException is sorted by searching its message text for exception class
 * names.
 */
package com.elnolin.eatery.installer.error;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.google.gson.JsonParseException;
import com.tencent.bugly.crashreport.CrashReport;
import com.elnolin.eatery.installer.R;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ExceptionTranslator {

    /**
     * Source of the string resources; null until setContext is called.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    private ExceptionTranslator() {
    }

    private static ExceptionTranslator instance;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static ExceptionTranslator getInstance() {
        if (instance == null) {
            synchronized (ExceptionTranslator.class) {
                if (instance == null) {
                    instance = new ExceptionTranslator();
                }
            }
        }
        return instance;
    }

    /***
     * 异常转换
     *
     * @param throwable
     */
    public String translate(Throwable throwable) {
        // Every throwable is logged and reported here, a BusinessException included, before any
        // message is chosen.
        throwable.printStackTrace();
        CrashReport.postCatchedException(throwable);
        String message;
        // Branch order matters for subclasses: SocketTimeoutException is an
        // InterruptedIOException, and ConnectException, UnknownHostException and
        // InterruptedIOException are all IOExceptions. Each is tested before its superclass, so a
        // SocketTimeoutException gets ex_timeout rather than ex_interrupte or ex_io.
        if (throwable instanceof BusinessException) {
            message = throwable.getMessage();
        } else if (throwable instanceof NullPointerException) {
            message = context.getString(R.string.ex_nullpointer);
        } else if (throwable instanceof JsonParseException) {
            message = context.getString(R.string.ex_jsonparse);
        } else if (throwable instanceof IllegalArgumentException) {
            message = context.getString(R.string.ex_illegal);
        } else if (throwable instanceof ArithmeticException) {
            message = context.getString(R.string.ex_arithmetic);
        } else if (throwable instanceof JSONException) {
            message = context.getString(R.string.ex_json);
        } else if (throwable instanceof NetworkOnMainThreadException) {
            message = context.getString(R.string.ex_network);
        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            message = context.getString(R.string.ex_connect);
        } else if (throwable instanceof IllegalStateException) {
            message = context.getString(R.string.ex_illegalstate);
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
            message = context.getString(R.string.ex_timeout);
        } else if (throwable instanceof InterruptedIOException) {
            message = context.getString(R.string.ex_interrupte);
        } else if (throwable instanceof ExecutionException) {
            //根据异常信息中包含的异常类名转换
            message = throwable.getMessage();
            // Only a non-blank message is searched; a null or blank one yields null.
            if (StringUtils.isNotBlank(message)) {
                if (message.contains("BizException") || message.contains("BizValidateException")) {
                    // A business message is cut after its first colon, e.g. "x.BizException: Shop
                    // closed" becomes " Shop closed" with its leading space kept; a colon at index
                    // 0, or no colon, leaves it whole.
                    int i = message.indexOf(":");
                    if (i > 0) {
                        message = message.substring(i + 1);
                    }
                } else if (message.contains("NullPointerException")) {
                    message = context.getString(R.string.ex_nullpointer);
                } else if (message.contains("JsonParseException")) {
                    message = context.getString(R.string.ex_jsonparse);
                } else if (message.contains("IllegalArgumentException")) {
                    message = context.getString(R.string.ex_illegal);
                } else if (message.contains("ArithmeticException")) {
                    message = context.getString(R.string.ex_arithmetic);
                } else if (message.contains("JsonMappingException")) {
                    message = context.getString(R.string.ex_json);
                } else if (message.contains("NetworkOnMainThreadException")) {
                    message = context.getString(R.string.ex_network);
                } else if (message.contains("IllegalStateException")) {
                    message = context.getString(R.string.ex_illegalstate);
                } else if (message.contains("ConnectException") || message.contains("UnknownHostException")) {
                    message = context.getString(R.string.ex_connect);
                } else if (message.contains(TimeoutException.class.getName()) || message.contains("SocketTimeoutException")) {//full name: ConnectTimeoutException is the next branch
                    message = context.getString(R.string.ex_timeout);
                } else if (message.contains("ConnectTimeoutException")) {
                    message = context.getString(R.string.ex_interrupte);
                } else if (message.contains("IOException")) {
                    message = context.getString(R.string.ex_io);
                } else {
                    //其他异常信息按原样显示
                    message = throwable.getMessage();
                }
            } else {
                // A blank ExecutionException message is reported as null rather than as the blank
                // text.
                message = null;
            }
        } else if (throwable instanceof IOException) {
            // Any IOException not matched by a more specific branch above.
            message = context.getString(R.string.ex_io);
        } else {
            // Anything unmatched, a ServerException included, returns its own message, which may
            // be null.
            message = throwable.getMessage();
        }
        return message;
    }
}
