/*
 * Wraps InetAddress.getAllByName with a 2-second bound by running each lookup on its own thread
 * and waiting for it with join. A static per-host flag, set by resolve and cleared only when the
 * lookup thread finishes, lets a second caller for a host still being looked up wait 500 ms and
 * then fail fast instead of starting another thread.
 */
package com.ralsalor.a.b.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemResolver {

    private static SystemResolver instance;
    private static final Map<String, Boolean> inProgress = new ConcurrentHashMap<>();

    public static SystemResolver getInstance() {
        if (instance == null) {
            synchronized (SystemResolver.class) {
                if (instance == null)
                    instance = new SystemResolver();
            }
        }
        return instance;
    }

    /**
     * 系统解析 要求去除 InetAddress.getAllByName() 方法调用耗时操作。
     */
    public InetAddress[] resolve(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        // Local host names skip the flag and the thread and resolve on the caller's thread.
        if (DnsUtils.isLocalHost(hostname)) {
            return InetAddress.getAllByName(hostname);
        }
        Boolean flag = inProgress.get(hostname);
        if (flag != null && flag) {
            // 尝试等待500ms，查看是否结果出来了
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            flag = inProgress.get(hostname);
        }
        // Example: call A starts at 0 s and gives up at 2 s while its thread is still blocked;
        // call B at 2.1 s sleeps until 2.6 s and throws here if the flag is still true.
        if (flag != null && flag) {
            // 如果还是没结束，则直接抛出异常
            throw new UnknownHostException("Host " + hostname
                    + " is running lookup,this is probably caused by wrong net config.");
        } else {
            inProgress.put(hostname, true);
        }
        long t = System.currentTimeMillis();

        final LookupThread lookupThread = new LookupThread(hostname);
        lookupThread.start();
        try {
            // An interrupt ends the wait early with the interrupt flag restored; the result is
            // then read as is and may still be null.
            lookupThread.join(2000);
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
            Thread.currentThread().interrupt();
        }
        DnsUtils.log("Local parse time: " + (System.currentTimeMillis() - t));
        InetAddress[] result = lookupThread.getAddresses();
        // Null means the thread is either still running after 2 s or stored an error instead.
        if (result == null) {
            UnknownHostException error = lookupThread.getError();
            if (error != null) {
                throw error;
            }
            throw new UnknownHostException("Failed to lookup hostname: " + hostname
                    + " after 2s, this is probably caused by wrong net config.");
        }
        return result;
    }

    private static final class LookupThread extends Thread {
        private static final AtomicInteger threadCounter = new AtomicInteger(1);
        private InetAddress[] addresses;
        private UnknownHostException error;
        private String hostname;

        LookupThread(String hostname) {
            super("InetlookupThread-" + threadCounter.getAndIncrement());
            this.hostname = hostname;
        }

        /**
         * Either caught exception is stored for resolve to rethrow, and the flag is cleared after
         * success or either failure.
         */
        @Override
        public void run() {
            try {
                this.addresses = InetAddress.getAllByName(hostname);
            } catch (NullPointerException e) {
                // 系统解析抛出 NullPointerException 时转换为 UnknownHostException
                UnknownHostException error = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                error.initCause(e);
                this.error = error;
            } catch (UnknownHostException e) {
                error = e;
            }
            inProgress.put(hostname, false);
        }

        InetAddress[] getAddresses() {
            return addresses;
        }

        UnknownHostException getError() {
            return error;
        }
    }
}
