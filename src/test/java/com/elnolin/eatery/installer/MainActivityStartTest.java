/*
 * Checks that starting the installer against a loopback port where nothing listens still reaches
 * the list page, and that the page shows the connection failure naming that host and port with the
 * settings button visible. The free port comes from a socket bound to port 0, which is closed
 * again before the start, so the request is refused.
 */
package com.elnolin.eatery.installer;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land")
public class MainActivityStartTest {

    @After
    public void stop() {
        AppLauncher.stop();
    }

    @Test
    public void startWithNoServerShowsTheConnectionFailureAndSettings() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        MainActivity a = AppLauncher.start("http://127.0.0.1:" + port);
        AppLauncher.idle(20000, () -> a.findViewById(R.id.txt_info) != null); // the list page comes after the index loads
        TextView info = a.findViewById(R.id.txt_info);
        // The info text is filled only after the failed request comes back, so waiting for the
        // view alone is not enough.
        AppLauncher.idle(20000, () -> info.getText().length() > 0);

        assertTrue(info.isShown());
        assertTrue(info.getText().toString(), info.getText().toString().contains("127.0.0.1:" + port));
        assertTrue(a.findViewById(R.id.btn_setting).isShown());
    }
}
