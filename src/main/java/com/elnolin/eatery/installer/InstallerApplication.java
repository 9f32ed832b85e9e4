/*
 * Builds the app's shared objects once in onCreate and hands them out through getters. onCreate
 * gives the exception translator its context, then loads the configuration and starts the network
 * service with its HTTP-DNS settings before any service can send a request. It then makes the
 * message relay the error handler's listener, so handled errors reach the user. getService keeps a
 * cache keyed by type, so each service class is built at most once, and the instance's lock guards
 * it.
 */
package com.elnolin.eatery.installer;

import android.app.Application;

import com.ralsalor.a.b.dns.DnsConfig;
import com.ralsalor.http.HttpClient;
import com.ralsalor.network.core.NetworkConfig;
import com.ralsalor.network.core.NetworkService;
import com.ralsalor.security.DnsKeyProvider;
import com.elnolin.eatery.installer.error.ErrorHandler;
import com.elnolin.eatery.installer.error.ErrorHandlerImpl;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.service.InstallerTask;
import com.elnolin.eatery.installer.service.impl.AppStoreApiImpl;
import com.elnolin.eatery.installer.service.impl.InstallerTaskImpl;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.view.MessageRelay;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the app: configuration, network (through HTTP-DNS), services and the error path
 * ErrorHandler -> MessageRelay -> the activity's InfoPopup.
 */
public class InstallerApplication extends Application {

    private AppConfig config;
    private MessageRelay messageRelay;
    private ErrorHandler errorHandler;
    /**
     * Keyed by the interface class the caller asks for, and filled lazily by getService.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The translator gets the application context before anything else in startup runs.
        ExceptionTranslator.getInstance().setContext(this);
        this.config = new AppConfig(this);
        DnsConfig dnsConfig = new DnsConfig.Builder()
                .setDecryptKey(DnsKeyProvider.getDnsDesKey())
                .setMode(2)
                .build();
        // The network service is set up here, before getService can build a service that sends
        // requests.
        NetworkService.init(NetworkConfig.builder().setDnsConfig(dnsConfig).build());
        this.messageRelay = new MessageRelay(this);
        this.errorHandler = new ErrorHandlerImpl();
        // The relay becomes the handler's listener, so errors passed to the handler flow on to the
        // relay.
        this.errorHandler.setListener(this.messageRelay);
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * One instance of each service, made when first asked.
     */
    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            if (type == AppStoreApi.class) {
                service = new AppStoreApiImpl(this, config);
            } else if (type == InstallerTask.class) {
                service = new InstallerTaskImpl();
            }
            // The new instance is stored, so the next call with the same type returns that same
            // object.
            services.put(type, service);
        }
        // type.cast checks at run time that the cached object has the requested type.
        return type.cast(service);
    }

    public MessageRelay getMessageRelay() {
        return messageRelay;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * A client without the custom DNS, for the "retry without DNS" path.
     */
    public HttpClient buildClientWithoutDns() {
        // Makes a new client on every call; nothing is cached.
        return new HttpClient.HttpClientBuilder().build();
    }
}
