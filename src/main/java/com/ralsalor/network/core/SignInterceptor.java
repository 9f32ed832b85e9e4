/*
 * Adds a "sign" form parameter to requests whose follow-redirects flag is set. The signature comes
 * from SignGenerator, built from the secret and the merged query and form parameters. When the
 * flag is off the request is returned unchanged.
 */
package com.ralsalor.network.core;

import com.ralsalor.http.Interceptor;
import com.ralsalor.http.Request;
import com.ralsalor.sdk.sign.SignGenerator;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class SignInterceptor implements Interceptor {

    private String secret;

    /**
     * @param secret 鉴权的密钥
     */
    public SignInterceptor(String secret) {
        this.secret = secret;
    }

    @Override
    public Request intercept(Request request) {
        if (!request.isFollowRedirects()) {
            return request;
        }

        String signature = buildSignature(request);
        String alternateSignature = buildAlternateSignature(request);

        if (alternateSignature != null) {
            return request.newBuilder()
                          .addFormParam("sign", alternateSignature)
                          .build();
        }

        if (signature != null) {
            return request.newBuilder()
                          .addFormParam("sign", signature)
                          .build();
        }

        return request;
    }

    private String buildSignature(Request request) {
        // Without a secret no signature is made, so intercept returns the request as it came.
        if (secret == null) {
            return null;
        }

        Map<String, String> queryParams = request.getQueryParams();
        Map<String, String> formParams = request.getFormParams();
        Map<String, String> params = new HashMap<>();

        if (queryParams != null) {
            params.putAll(queryParams);
        }

        // Form params are added after query params, so a key that appears in both keeps the form
        // value.
        if (formParams != null) {
            params.putAll(formParams);
        }

        return SignGenerator.sign(secret, params);
    }

    private String buildAlternateSignature(Request request) {
        return null;
    }
}
