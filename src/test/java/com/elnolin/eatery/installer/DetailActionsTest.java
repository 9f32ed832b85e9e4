package com.elnolin.eatery.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.stubserver.AppStoreStubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The detail page's user actions (issue 6: jobs 4, 5, 6) through MainActivity against the stand-in
 * app-store server (its catalogue: see StartJobsTest), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land")
public class DetailActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppStoreStubServer stub;

    /** The device's update folder the code names; the host has no /sdcard, so it is made for the test. */
    private static final File UPDATE = new File("/sdcard/update");
    private boolean madeSdcard;

    @Before
    public void startStub() throws IOException {
        madeSdcard = UPDATE.getParentFile().mkdir();
        UPDATE.mkdir();
        stub = new AppStoreStubServer(new File("stubs/server/catalogue.json"));
        stub.start(0);
    }

    @After
    public void stop() {
        AppLauncher.stop();
        stub.stop();
        for (File f : UPDATE.listFiles()) {
            f.delete();
        }
        if (madeSdcard) {
            UPDATE.delete();
            UPDATE.getParentFile().delete();
        }
    }

    // job 4
    @Test
    public void historyListsEveryVersionAndBackReturnsToTheDetail() throws Exception {
        MainActivity a = start();
        View d = detail();
        d.findViewById(R.id.container_history_version).performClick();
        ListView versions = d.findViewById(R.id.list_versions);
        AppLauncher.idle(10000, () -> versions.getChildCount() == 2);
        assertEquals(View.GONE, d.findViewById(R.id.layout_view).getVisibility());
        assertEquals(a.getString(R.string.history_versions), text(d, R.id.text_view));
        View newest = versions.getChildAt(0);
        assertEquals("Version 5.2.0", text(newest, R.id.txt_version));
        assertEquals(a.getString(R.string.publish_time) + "2024-06-18 09:30:00", text(newest, R.id.txt_publish_time));
        assertTrue(text(((ViewGroup) newest.findViewById(R.id.functions_container)).getChildAt(0), 0)
                .endsWith("Discount by time of day" + a.getString(R.string.text_more)));
        assertEquals("Version 5.1.0", text(versions.getChildAt(1), R.id.txt_version));

        d.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.version_list_container).getVisibility());
        assertEquals(a.getString(R.string.detail), text(d, R.id.text_view));
    }

    // job 5
    @Test
    public void installDownloadsTheCheckedZipAndHandsItToThePackageInstaller() throws Exception {
        MainActivity a = start();
        View oper = detail().findViewById(R.id.btn_oper);
        oper.performClick();
        Intent settings = next(a);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        View progress = (View) a.findViewById(R.id.txt_rate).getParent();
        assertEquals("Ｅａｔｅｒｙ　Ｃａｓｈｉｅｒ", text(progress, R.id.txt_title));
        assertEquals("100%", text(progress, R.id.txt_rate));
        assertEquals(View.INVISIBLE, ((View) progress.getParent()).getVisibility());
        File apk = new File(UPDATE, "2Ralsalor_Cashier.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/cashier-5.2.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(new File(UPDATE, "2Ralsalor_Cashier.zip").exists());
        AppLauncher.idle(5000, () -> !record().isEmpty());
        assertEquals("2Ralsalor_Cashier", record());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        oper.performClick();
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.elnolin.eatery.installer/sdcard_update/2Ralsalor_Cashier.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("2Ralsalor_Cashier", record());

        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        oper.performClick();
        assertEquals(a.getString(R.string.connect_failed), info(a));
    }

    private MainActivity start() throws InterruptedException {
        PreferenceUtil.putString(PreferenceUtil.getPreferences(app), "ENTITY_ID", "99000001");
        MainActivity a = AppLauncher.start(stub.getUrl());
        AppLauncher.idle(20000, () -> rows().getChildCount() == 3);
        assertEquals(3, rows().getChildCount());
        return a;
    }

    private static ViewGroup rows() {
        return AppListView.getInstance().getView().findViewById(R.id.app_list_container);
    }

    private static View detail() {
        return AppDetailView.getInstance().getView();
    }

    /** The next activity the app starts, waiting for it up to 10 s. */
    private static Intent next(MainActivity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppLauncher.idle(10000, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** The info popup's message (the popup of global_container with a message and no buttons). */
    private static String info(MainActivity a) {
        ViewGroup popups = a.findViewById(R.id.global_container);
        for (int i = 0; i < popups.getChildCount(); i++) {
            View p = popups.getChildAt(i);
            if (p.findViewById(R.id.txt_msg) != null && p.findViewById(R.id.btn_confirm) == null) {
                return text(p, R.id.txt_msg);
            }
        }
        throw new AssertionError("no info popup");
    }

    private String record() {
        return PreferenceUtil.getPreferences(app).getString("appFileName", "");
    }

    /** The text of the view id in root (0: root itself). */
    private static String text(View root, int id) {
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }
}
