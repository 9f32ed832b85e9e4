/*
 * Drives the installer's app detail page through MainActivity against the server that
 * StubServerJobs runs, clicking its buttons and checking what each leaves behind: started intents,
 * files under /sdcard/update, the comma-separated record and the info popup. stop empties the
 * update folder after each test, so tests can run in any order.
 */
package com.elnolin.eatery.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.vo.AppInfo;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The detail page's user actions (version history, install, open and uninstall) through MainActivity
 * against the stand-in app-store server (its catalogue: see StartJobsTest), then the rules they rest on.
 */
public class DetailActionsTest extends StubServerJobs {

    /**
     * Package name of the cashier app, used to install it on the shadow package manager and to
     * check launch and delete intents.
     */
    private static final String CASHIER = "com.elnolin.eatery.cashier";
    /** The device's update folder the code names; the host has no /sdcard, so it is made for the test. */
    private static final File UPDATE = new File("/sdcard/update");
    /**
     * True only when this test created /sdcard, so teardown removes that tree only if it was not
     * there before.
     */
    private boolean madeSdcard;

    @Before
    public void makeUpdate() {
        madeSdcard = UPDATE.getParentFile().mkdir();
        UPDATE.mkdir();
    }

    @After
    @Override
    public void stop() {
        super.stop();
        // Resetting it matters because installDownloads expects its first click to meet the
        // unknown-sources settings screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // a static Robolectric keeps
        // Every file goes, so an apk or zip one test leaves cannot satisfy another test's exists
        // checks.
        for (File f : UPDATE.listFiles()) {
            f.delete();
        }
        if (madeSdcard) {
            UPDATE.delete();
            UPDATE.getParentFile().delete();
        }
    }

    @Test
    public void historyListsEveryVersionAndBackReturnsToTheDetail() throws Exception {
        MainActivity a = start();
        View d = detail();
        d.findViewById(R.id.container_history_version).performClick();
        ListView versions = d.findViewById(R.id.list_versions);
        // The versions load in the background; the wait ends once both rows are laid out.
        AppLauncher.idle(10000, () -> versions.getChildCount() == 2);
        assertEquals(View.GONE, d.findViewById(R.id.layout_view).getVisibility());
        assertEquals(a.getString(R.string.history_versions), text(d, R.id.text_view));
        View newest = versions.getChildAt(0);
        assertEquals("Version 5.2.0", text(newest, R.id.txt_version));
        assertEquals(a.getString(R.string.publish_time) + "2024-06-18 09:30:00", text(newest, R.id.txt_publish_time));
        // The first function text is folded, so it ends with its last shown line followed by
        // text_more.
        assertTrue(text(((ViewGroup) newest.findViewById(R.id.functions_container)).getChildAt(0), 0)
                .endsWith("Discount by time of day" + a.getString(R.string.text_more)));
        assertEquals("Version 5.1.0", text(versions.getChildAt(1), R.id.txt_version));

        d.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.version_list_container).getVisibility());
        assertEquals(a.getString(R.string.detail), text(d, R.id.text_view));
    }

    @Test
    public void installDownloadsTheCheckedZipAndHandsItToThePackageInstaller() throws Exception {
        MainActivity a = start();
        View oper = detail().findViewById(R.id.btn_oper);
        // Installs are not yet allowed, so the first click opens the unknown-sources settings, yet
        // the download still runs to the end.
        oper.performClick();
        Intent settings = next(a);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        View progress = (View) a.findViewById(R.id.txt_rate).getParent();
        assertEquals("Ｅａｔｅｒｙ　Ｃａｓｈｉｅｒ", text(progress, R.id.txt_title));
        assertEquals("100%", text(progress, R.id.txt_rate));
        assertEquals(View.INVISIBLE, ((View) progress.getParent()).getVisibility());
        // Only the apk remains of the download, byte for byte the server's cashier-5.2.0.apk.
        File apk = new File(UPDATE, "2Ralsalor_Cashier.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/cashier-5.2.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(new File(UPDATE, "2Ralsalor_Cashier.zip").exists());
        // The record may lag behind the file, so the test waits until it is non-empty.
        AppLauncher.idle(5000, () -> !record().isEmpty());
        assertEquals("2Ralsalor_Cashier", record());

        // With installs allowed the same button hands the apk to the package installer through a
        // content URI whose sdcard_update segment stands for the update folder; the record still
        // lists the name once.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        oper.performClick();
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.elnolin.eatery.installer/sdcard_update/2Ralsalor_Cashier.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("2Ralsalor_Cashier", record());

        // With no active network the click ends in the connect_failed info popup instead of a
        // download.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        oper.performClick();
        assertEquals(a.getString(R.string.connect_failed), info(a));
    }

    @Test
    public void openLaunchesTheInstalledAppAndUninstallClearsItsTraces() throws Exception {
        // Version code 520 matches the catalogue's 5.2.0, so the detail button opens the app; with
        // 510, as in updateBranches, it offers an upgrade.
        install(CASHIER, 520);
        ComponentName main = new ComponentName(CASHIER, CASHIER + ".MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A MAIN and LAUNCHER filter lets the shadow package manager resolve a launch intent for
        // the cashier's activity.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        MainActivity a = start();
        detail().findViewById(R.id.btn_oper).performClick();
        Intent open = next(a);
        assertEquals(main, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));

        // The cashier's name sits in the middle of three, with a zip in the update folder and a
        // cache file under /sdcard/zmcash.
        put("appFileName", "KitchenDisplay,2Ralsalor_Cashier,ScaleBridge");
        File zip = new File(UPDATE, "2Ralsalor_Cashier.zip");
        File cache = new File("/sdcard/zmcash/system_data.txt");
        assertTrue(zip.createNewFile() && cache.getParentFile().mkdir() && cache.createNewFile());
        detail().findViewById(R.id.btn_uninstall).performClick();
        Intent delete = next(a);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + CASHIER, delete.getDataString());
        shadowOf(a).receiveResult(delete, Activity.RESULT_CANCELED, null); // cancelled: the app stays, and so does all else
        assertEquals("KitchenDisplay,2Ralsalor_Cashier,ScaleBridge", record());
        assertTrue(zip.exists() && cache.exists());

        detail().findViewById(R.id.btn_uninstall).performClick();
        // The package is removed before the result arrives, as it would be after the user
        // confirms.
        pm.removePackage(CASHIER); // confirmed
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, null);
        // Only the cashier's name leaves the record; its zip and the whole zmcash folder are
        // deleted.
        assertEquals("KitchenDisplay,ScaleBridge", record());
        assertFalse(zip.exists() || cache.getParentFile().exists());
    }

    // rule: uninstall takes just the app's name out of the record, wherever it stands
    @Test
    public void uninstallRemovesTheNameFromTheRecord() throws Exception {
        MainActivity a = start();
        // E.g. KitchenDisplay,2Ralsalor_Cashier becomes KitchenDisplay with its comma dropped; a
        // record without the name stays as it was.
        String[][] cases = {{"2Ralsalor_Cashier", ""}, {"2Ralsalor_Cashier,KitchenDisplay", "KitchenDisplay"},
                {"KitchenDisplay,2Ralsalor_Cashier", "KitchenDisplay"}, {"KitchenDisplay", "KitchenDisplay"}};
        for (String[] c : cases) {
            put("appFileName", c[0]);
            detail().findViewById(R.id.btn_uninstall).performClick();
            shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, null); // the app is not installed
            assertEquals(c[1], record());
        }
    }

    // rule: InstallerTaskImpl keeps the file inside /sdcard/update and lists each downloaded app once, the latest last
    @Test
    public void downloadsStayInTheUpdateFolderAndTheRecordListsEachAppOnce() throws Exception {
        MainActivity a = start();
        String url = stub.getUrl() + "/apk/kitchen-1.0.0.apk";
        // Each step pairs a name with the expected record: a name already present moves to the
        // end, so A, then B, then A gives B,A.
        String[][] steps = {{"A", "A"}, {"B", "A,B"}, {"A", "B,A"}};
        for (String[] step : steps) {
            // The same kitchen apk is fetched each time; only the name passed second changes, and
            // that name is what the record lists.
            AppDetailView.getInstance().download("Kitchen", step[0], url, false, "");
            AppLauncher.idle(10000, () -> record().equals(step[1]));
            assertEquals(step[1], record());
        }
        // ../escape would put the file at /sdcard/escape.apk, outside the update folder; the
        // download is refused with ex_illegal and no such file appears.
        AppDetailView.getInstance().download("Kitchen", "../escape", url, false, "");
        AppLauncher.idle(5000, () -> a.getString(R.string.ex_illegal).equals(info(a)));
        assertEquals(a.getString(R.string.ex_illegal), info(a));
        assertFalse(new File("/sdcard/escape.apk").exists());
    }

    // rule: startUpdate's branches. Needing an upgrade, an old file named as the app is deleted first; without
    // hashUrl the apk itself is downloaded, unchecked; a zip failing its md5 is not installed.
    @Test
    public void updateBranches() throws Exception {
        // 510 is below the catalogue's 5.2.0, so the detail button reads need_upgrade; installs
        // are allowed up front.
        install(CASHIER, 510);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity a = start();
        assertEquals(a.getString(R.string.need_upgrade), text(detail(), R.id.txt_oper));
        // A file named exactly as the app, with no extension, must be gone once the upgrade's
        // download ends.
        File old = new File(UPDATE, "2Ralsalor_Cashier");
        assertTrue(old.createNewFile());
        detail().findViewById(R.id.btn_oper).performClick();
        next(a);
        assertFalse(old.exists());
        assertTrue(new File(UPDATE, "2Ralsalor_Cashier.apk").exists());

        // An empty hashUrl means the apk is downloaded as it is and handed over with no md5 check
        // and no zip.
        String apk = url + "/apk/kitchen-1.1.0.apk";
        AppDetailView.getInstance().showAppInfo(kitchen(apk, ""));
        detail().findViewById(R.id.btn_oper).performClick();
        assertTrue(next(a).getDataString().endsWith("/KitchenDisplay.apk"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/kitchen-1.1.0.apk").toPath()),
                Files.readAllBytes(new File(UPDATE, "KitchenDisplay.apk").toPath()));
        assertFalse(new File(UPDATE, "KitchenDisplay.zip").exists());

        // hashUrl holds an md5, a comma and the zip's URL; this md5 does not match the zip, so the
        // zip stays on disk, md5_check_failure shows and no installer starts.
        AppDetailView.getInstance().showAppInfo(kitchen(apk, "0123456789abcdef0123456789abcdef," + apk.replace(".apk", ".zip")));
        detail().findViewById(R.id.btn_oper).performClick();
        AppLauncher.idle(10000, () -> a.getString(R.string.md5_check_failure).equals(info(a)));
        assertEquals(a.getString(R.string.md5_check_failure), info(a));
        assertTrue(new File(UPDATE, "KitchenDisplay.zip").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // rules: a failed download shows the translated error and a 404 is fetched again through downloadDefault;
    // the app's old zip is deleted before a download only 5 minutes or more after the last check
    @Test
    public void aFailedDownloadRetriesA404AndTheCheckWindowKeepsTheOldZip() throws Exception {
        QueueDispatcher notFound = new QueueDispatcher();
        // Fail-fast makes the dispatcher answer every request with this 404 instead of waiting for
        // queued responses.
        notFound.setFailFast(new MockResponse().setResponseCode(404));
        MockWebServer gone = new MockWebServer();
        gone.setDispatcher(notFound);
        gone.start(InetAddress.getByName("127.0.0.1"), 0);
        MainActivity a = start();
        AppDetailView.getInstance().showAppInfo(kitchen(gone.url("/apk/gone.apk").toString(), ""));
        File old = new File(UPDATE, "KitchenDisplay.zip");
        assertTrue(old.createNewFile());
        SharedPreferences prefs = PreferenceUtil.getPreferences(app);
        // checkTime 4 minutes back is inside the 5-minute window, so the old zip and checkTime
        // survive; 6 minutes back, the zip is deleted and checkTime rewritten.
        for (int minutes : new int[]{4, 6}) {
            long checked = System.currentTimeMillis() - minutes * 60 * 1000;
            PreferenceUtil.putLong(prefs, "checkTime", checked);
            detail().findViewById(R.id.btn_oper).performClick();
            // Each click makes four requests and the server's count is cumulative, so the waits
            // end at 4 and then 8.
            int requests = minutes == 4 ? 4 : 8;
            AppLauncher.idle(10000, () -> gone.getRequestCount() == requests);
            assertEquals(minutes == 4, old.exists());
            assertEquals(minutes == 4, prefs.getLong("checkTime", 0) == checked);
        }
        gone.shutdown();
        assertEquals("HTTP 404", info(a));
        assertEquals("/apk/gone.apk", gone.takeRequest().getPath());
        assertEquals("/apk/gone.apk", gone.takeRequest().getPath());
        // The first two requests hit the plain path; the third carries a 14-digit query, the retry
        // through downloadDefault.
        assertTrue(gone.takeRequest().getPath().matches("/apk/gone\\.apk\\?\\d{14}"));
    }

    // rule: a function description over its limit shows folded with "more"; a tap unfolds it, another folds it;
    // its text has the dimension's size on a high-density screen too
    @Test
    @Config(qualifiers = "+xhdpi")
    public void functionDescriptionFolds() throws Exception {
        MainActivity a = start();
        TextView f = (TextView) ((ViewGroup) detail().findViewById(R.id.container_function)).getChildAt(0);
        // getDimension resolves at the xhdpi density the config adds, so the text size must match
        // in pixels, within half a pixel.
        assertEquals(a.getResources().getDimension(R.dimen.txt_mdeium), f.getTextSize(), 0.5f);
        String more = a.getString(R.string.text_more);
        // Seven functions in all: folded shows the first five joined by CRLF with text_more right
        // after the fifth.
        String five = "Member points at checkout\r\nKitchen ticket reprint\r\nDiscount by time of day\r\n"
                + "Refund with reason\r\nDaily report by waiter";
        assertEquals(five + more, f.getText().toString());
        f.performClick();
        assertEquals(five + "\r\nOffline orders sync on reconnect\r\nLarger fonts on small screens", f.getText().toString());
        f.performClick();
        assertEquals(five + more, f.getText().toString());

        // within the history's limit of three: no fold
        detail().findViewById(R.id.container_history_version).performClick();
        ListView versions = detail().findViewById(R.id.list_versions);
        AppLauncher.idle(10000, () -> versions.getChildCount() == 2);
        // The older version has two functions, so its tap shows the same full text with no marker
        // to remove.
        TextView two = (TextView) ((ViewGroup) versions.getChildAt(1).findViewById(R.id.functions_container)).getChildAt(0);
        two.performClick();
        assertEquals("Split bills by seat\r\nFaster table switch", two.getText().toString());
    }

    /**
     * Builds an AppInfo from JSON with unquoted keys and single quotes, which Gson's lenient
     * parsing accepts; appName becomes the file name, e.g. KitchenDisplay.apk.
     */
    private static AppInfo kitchen(String url, String hashUrl) {
        return new Gson().fromJson("{appCode: 1002, name: 'Kitchen Display', appName: 'KitchenDisplay', packageUrl: "
                + "'com.elnolin.eatery.kitchen', versionCode: 110, guide: '', url: '" + url + "', hashUrl: '" + hashUrl + "'}", AppInfo.class);
    }

    /** The info popup's message (the popup of global_container with a message and no buttons). */
    private static String info(MainActivity a) {
        ViewGroup popups = a.findViewById(R.id.global_container);
        for (int i = 0; i < popups.getChildCount(); i++) {
            View p = popups.getChildAt(i);
            // A popup with a confirm button is a dialog, not the info popup, and is passed over;
            // the first match wins.
            if (p.findViewById(R.id.txt_msg) != null && p.findViewById(R.id.btn_confirm) == null) {
                return text(p, R.id.txt_msg);
            }
        }
        throw new AssertionError("no info popup");
    }
}
