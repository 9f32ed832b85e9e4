/*
 * Shared fixture for tests that drive MainActivity against an AppStoreStubServer. Before each test
 * it serves the catalogue JSON on a free port and keeps the base URL. After each test it stops the
 * launcher and then the server. A subclass calls start to seed the shop id, launch through
 * AppLauncher at that URL and block until the list shows the expected row count. The static
 * helpers then read rows, the detail page, on-screen texts and the next started activity, while
 * pref, put and install seed or read the preferences and the Robolectric package manager the app
 * consults.
 */
package com.elnolin.eatery.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.stubserver.AppStoreStubServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fixture of the tests through MainActivity against the stand-in app-store server, and their helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land")
public abstract class StubServerJobs {

    /**
     * The application of the Robolectric environment; preferences and the shadow package manager
     * are reached through it, so whatever is put through it is what the app sees.
     */
    final Application app = RuntimeEnvironment.getApplication();
    AppStoreStubServer stub;
    String url;

    @Before
    public void startStub() throws IOException {
        // The catalogue path is resolved against the working directory of the test run.
        stub = new AppStoreStubServer(new File("stubs/server/catalogue.json"));
        // Port 0 lets the server take any free port; the returned URL is the one AppLauncher is
        // started with.
        url = stub.start(0);
    }

    @After
    public void stop() {
        // The launcher is stopped first, while the server it was started against is still running.
        AppLauncher.stop();
        stub.stop();
    }

    /** Starts the installer for shop 99000001 and waits for its three rows. */
    MainActivity start() throws InterruptedException {
        return start("99000001", 3);
    }

    /** Starts the installer for the shop (null: none in the preferences) and waits for its rows. */
    MainActivity start(String entityId, int rows) throws InterruptedException {
        // A null id leaves ENTITY_ID as the preferences already hold it, so a test can start
        // without a shop written by this call.
        if (entityId != null) {
            put("ENTITY_ID", entityId);
        }
        MainActivity a = AppLauncher.start(url);
        // Polls for up to 20000 ms; the assert after it fails with the real count when the wait
        // runs out, rather than letting the test go on with a half-loaded list.
        AppLauncher.idle(20000, () -> rows().size() == rows);
        assertEquals(rows, rows().size());
        return a;
    }

    static List<View> rows() {
        List<View> rows = new ArrayList<>();
        // The page is null until the list view exists, which gives an empty list and keeps start
        // polling.
        View page = AppListView.getInstance().getView();
        if (page != null) {
            ViewGroup list = page.findViewById(R.id.app_list_container);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static View detail() {
        return AppDetailView.getInstance().getView();
    }

    /** The text of the view id in root (0: root itself). */
    static String text(View root, int id) {
        // With id 0 the root itself must be a TextView; an id not found or a view of another type
        // throws instead of yielding text.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    static List<String> screen(MainActivity a) {
        return AppLauncher.visibleTexts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The next activity the app starts, waiting for it up to 10 s. */
    static Intent next(MainActivity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls; getNextStartedActivity
        // consumes what it returns, so the first non-null result must be stored, not fetched
        // again.
        AppLauncher.idle(10000, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    String record() {
        // Returns "" when no file name has been recorded in the preferences.
        return pref("appFileName");
    }

    String pref(String key) {
        return PreferenceUtil.getString(PreferenceUtil.getPreferences(app), key, "");
    }

    void put(String key, String value) {
        PreferenceUtil.putString(PreferenceUtil.getPreferences(app), key, value);
    }

    void install(String packageName, int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.versionCode = versionCode;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        // The package is registered with the shadow package manager, so the app's own package
        // lookups see it installed at this versionCode.
        shadowOf(app.getPackageManager()).installPackage(p);
    }
}
