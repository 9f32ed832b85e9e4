/*
 * Drives the installer's side pages through MainActivity against the server held by
 * StubServerJobs, tapping real views and waiting with AppLauncher.idle until the loads that run
 * off the main thread show up. The private helpers open the tools and settings pages, find the
 * loading overlay, read the language check marks and leave settings with a typed shop code. Some
 * tests change shared state (the catalogue, installed packages, the static ProjectConfig.flavor)
 * and put back what later tests rely on. The tests after the rules comments each pin one
 * behaviour, some with a table of cases.
 */
package com.elnolin.eatery.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.installer.view.AppSettingView;
import com.elnolin.eatery.installer.view.LanguageSettingView;
import com.elnolin.eatery.installer.view.SslInfoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The side pages (tools, videos, settings, language, inner apps, certificate page)
 * through MainActivity against the stand-in server, shop 99000001 (code 100001: three apps), then the rules
 * they rest on. Downloads go where the code puts them, /sdcard/update.
 */
public class SideJobsTest extends StubServerJobs {

    @Test
    public void toolsInstallAfterConfirmingAndUninstall() throws Exception {
        // The tool download is saved under /sdcard/update, so the folder must exist before the
        // tap.
        new File("/sdcard/update").mkdirs();
        // Robolectric's package manager is told the app may request package installs, the state
        // the install step expects here.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Version 0 of the remote tool counts as installed, so the second row shows installed and
        // offers uninstall while the first, not installed, offers install.
        install("com.elnolin.tools.remote", 0);
        MainActivity a = start();
        ViewGroup tools = openTools();
        View files = tools.getChildAt(0);
        assertEquals("File Manager", text(files, R.id.txt_name));
        assertEquals(a.getString(R.string.uninstall), text(files, R.id.txt_oper));
        assertEquals(a.getString(R.string.install), text(files, R.id.btn_install));
        assertEquals(a.getString(R.string.installed), text(tools.getChildAt(1), R.id.txt_oper));
        assertEquals(a.getString(R.string.uninstall_app), text(tools.getChildAt(1), R.id.btn_install));

        // A tool's install asks for confirmation first; nothing starts until the positive button
        // is tapped.
        files.findViewById(R.id.btn_install).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.reinstall_confirm_info), text(confirm.getWindow().getDecorView(), R.id.message));
        confirm.findViewById(R.id.positiveButton).performClick();
        // The download and the checks after it finish off the main thread, so wait until both the
        // install intent and the saved record exist.
        AppLauncher.idle(10000, () -> shadowOf(a).peekNextStartedActivity() != null && !record().isEmpty());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The APK is handed to the installer as a content URI through the sdcard_update provider
        // path, not as a file path.
        assertEquals("content://com.elnolin.eatery.installer/sdcard_update/FileManager.apk", view.getDataString());
        assertEquals("FileManager", record()); // the zip, checked against md5Str, renamed to .apk; the app name recorded

        // Installing the first tool's package lets the periodic refresh turn its status to
        // installed within the 8 s wait, without reopening the page.
        install("com.elnolin.tools.files", 0); // the rows refresh every 5 s
        AppLauncher.idle(8000, () -> text(files, R.id.txt_oper).equals(a.getString(R.string.installed)));
        assertEquals(a.getString(R.string.uninstall_app), text(files, R.id.btn_install));
        files.findViewById(R.id.btn_install).performClick();
        // Uninstall starts ACTION_DELETE at once, with no confirmation, and takes the app name out
        // of the record, which leaves it empty here.
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.elnolin.tools.files", delete.getDataString());
        assertEquals("", record());
        // Removes the downloaded APK so the next test does not find it.
        new File("/sdcard/update/FileManager.apk").delete();
    }

    @Test
    public void videosListTheGroupsAndPlayTheTappedOne() throws Exception {
        MainActivity a = start();
        // The video entry sits on the list page; tapping it fills the detail view with the video
        // groups.
        View entry = AppListView.getInstance().getView().findViewById(R.id.app_video_container);
        assertTrue(entry.isShown());
        entry.performClick();
        ViewGroup groups = detail().findViewById(R.id.video_list_container);
        // The groups load from the server, so wait for both before reading titles.
        AppLauncher.idle(10000, () -> groups.getChildCount() == 2);
        assertEquals("Getting started", text(groups.getChildAt(0), R.id.title));
        assertEquals("Every day", text(groups.getChildAt(1), R.id.title));
        ViewGroup videos = groups.getChildAt(0).findViewById(R.id.video_list_container);
        assertEquals(2, videos.getChildCount());
        View order = videos.getChildAt(1);
        assertEquals("Take the first order", text(order, R.id.video_name));
        assertEquals("5 minutes", text(order, R.id.video_memo));
        ImageView thumb = order.findViewById(R.id.video_view);
        // The thumbnail image is loaded after the row appears; a BitmapDrawable means the download
        // finished.
        AppLauncher.idle(10000, () -> thumb.getDrawable() instanceof BitmapDrawable);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

        // Tapping the thumbnail starts VideoViewActivity; building that activity from the captured
        // intent shows the URI the player got, the server URL plus the video path.
        thumb.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        assertEquals(url + "/video/order.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // With no active network, tapping the row layout shows connect_failed on screen rather
        // than opening the player.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        order.findViewById(R.id.layout).performClick();
        assertTrue(screen(a).contains(a.getString(R.string.connect_failed)));
    }

    @Test
    public void settingsShowTheShopAndAFoundCodeSwitchesToItsApps() throws Exception {
        MainActivity a = start();
        // The shop code arrives from the server some time after start, so wait for it before
        // opening settings.
        AppLauncher.idle(5000, () -> "100001".equals(a.getDataStore().getEntityCode()));
        View settings = openSettings();
        assertEquals(a.getString(R.string.system_language), text(settings, R.id.current_language));
        assertEquals("100001", text(settings, R.id.entity_code));
        assertEquals("1.0", text(settings, R.id.current_version));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_cert_update).getVisibility()); // API 21 and up

        // Leaving settings with the second shop's code reloads the list for that shop's two apps
        // and stores its id and code both in the data store and in the preferences.
        leaveSettings(settings, "100002");
        AppLauncher.idle(10000, () -> rows().size() == 2);
        assertEquals("Mini Cashier", text(rows().get(0), R.id.txt_name));
        assertEquals("99000002", a.getDataStore().getEntityId());
        assertEquals("100002", a.getDataStore().getEntityCode());
        assertEquals("99000002", pref("ENTITY_ID"));
        assertEquals("100002", pref("ENTITY_CODE"));
    }

    @Test
    public void languageListMarksTheSavedOneAndAChoiceIsSavedAndApplied() throws Exception {
        // The saved language must be in the preferences before start so the settings page shows it
        // as current.
        put("DEFAULT_LANGUAGE", "en-US");
        MainActivity a = start();
        assertEquals(a.getString(R.string.english), text(openSettings(), R.id.current_language));
        ListView list = LanguageSettingView.getInstance().getView().findViewById(R.id.language_select_list);
        assertEquals(Arrays.asList(3), marked(list)); // system, zh-CN, zh-TW, en-US, th-TH, ko-KR

        // performItemClick(view, position, id) with position 1 picks zh-CN: it is saved, the data
        // store flags a change, and the settings view's resources switch to simplified Chinese.
        list.performItemClick(null, 1, 1);
        assertEquals("zh-CN", pref("DEFAULT_LANGUAGE"));
        assertTrue(a.getDataStore().isLanguageChanged());
        assertEquals(Locale.SIMPLIFIED_CHINESE, LanguageSettingView.getInstance().getResources().getConfiguration().locale);
        assertEquals(Arrays.asList(1), marked(list));
        list.performItemClick(null, 3, 3); // back to the saved one
        // Choosing the language that was saved at start clears the changed flag again.
        assertFalse(a.getDataStore().isLanguageChanged());
    }

    @Test
    public void innerAppsListDownloadAdbButtonsAndCancel() throws Exception {
        new File("/sdcard/update").mkdirs();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity a = start();
        ViewGroup global = a.findViewById(R.id.global_container);
        // The inner apps popup is the child of global_container that holds inner_app_txt; the loop
        // keeps the last such child, and inner stays null when none matches.
        View inner = null;
        for (int i = 0; i < global.getChildCount(); i++) {
            if (global.getChildAt(i).findViewById(R.id.inner_app_txt) != null) {
                inner = global.getChildAt(i);
            }
        }
        assertTrue(inner.isShown());
        // The list of inner apps loads only on refresh, one row from the server.
        inner.findViewById(R.id.btn_refresh).performClick();
        ViewGroup list = inner.findViewById(R.id.app_list_container);
        AppLauncher.idle(10000, () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Printer Driver", text(row, R.id.txt_name));
        // The size is the served file's raw byte count followed by B, for example 96 bytes shows
        // as 96B.
        assertEquals(new File("stubs/server/files/apk/inner-printer.apk").length() + "B", text(row, R.id.txt_size));
        row.findViewById(R.id.btn_oper).performClick();
        // The row's button starts the install intent for the APK saved under the sdcard_update
        // provider path.
        assertEquals("content://com.elnolin.eatery.installer/sdcard_update/PrinterDriver.apk", next(a).getDataString());
        new File("/sdcard/update/PrinterDriver.apk").delete();

        View title = inner.findViewById(R.id.inner_app_txt);
        View adb = inner.findViewById(R.id.frm_layout);
        // Nine taps on the title leave the adb panel hidden; the tenth shows it.
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        assertFalse(adb.isShown());
        title.performClick();
        assertTrue(adb.isShown());
        adb.findViewById(R.id.open_adb).performClick();
        adb.findViewById(R.id.close_adb).performClick();
        // The last two broadcasts are the open and close adb actions, in the order the buttons
        // were tapped.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("android.open.adb.device", sent.get(sent.size() - 2).getAction());
        assertEquals("android.close.adb.device", sent.get(sent.size() - 1).getAction());

        // Cancel hides the whole inner apps popup.
        inner.findViewById(R.id.btn_cancel).performClick();
        assertFalse(inner.isShown());
    }

    @Test
    public void certificatePageLoadsAndHandsACrtToTheDownloadManager() throws Exception {
        MainActivity a = start();
        // The certificate page is reached by its page key rather than by a tap.
        a.switchRightPage("RIGHT_INDEX_CERT");
        // The fragment's view is null until the page is created, so wait for it before reading the
        // WebView.
        AppLauncher.idle(2000, () -> SslInfoFragment.getInstance().getView() != null);
        WebView web = SslInfoFragment.getInstance().getView().findViewById(R.id.webView);
        assertEquals("https://app.vendor.example/cashline/cashierSSL.html", shadowOf(web).getLastLoadedUrl());

        DownloadListener downloads = shadowOf(web).getDownloadListener();
        // Of the two downloads offered, only the certificate one is queued with the
        // DownloadManager, so the count is 1.
        downloads.onDownloadStart("https://app.vendor.example/cashline/readme.pdf", "UA", "", "application/pdf", 10);
        downloads.onDownloadStart("https://app.vendor.example/cashline/G2.CRT", "UA", "", "application/x-x509-ca-cert", 10);
        ShadowDownloadManager manager = shadowOf(a.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0)); // the first id
        assertEquals("https://app.vendor.example/cashline/G2.CRT", request.getUri().toString());
        // The request gets a fixed title rather than the name in the URL, keeps the MIME type, and
        // carries the user agent passed to onDownloadStart as its first header.
        assertEquals("DigiCertGlobalRootG2.crt", request.getTitle());
        assertEquals("application/x-x509-ca-cert", request.getMimeType());
        assertEquals("UA", request.getRequestHeaders().get(0).second);
    }

    /** Taps the list's settings button and waits for the settings page. */
    private View openSettings() throws InterruptedException {
        AppListView.getInstance().getView().findViewById(R.id.btn_setting).performClick();
        // The settings view is null until the page is created, and must also be shown before the
        // test reads or types into it.
        AppLauncher.idle(2000, () -> AppSettingView.getInstance().getView() != null && AppSettingView.getInstance().getView().isShown());
        return AppSettingView.getInstance().getView();
    }

    /** The positions of the language rows with the check mark. */
    private static List<Integer> marked(ListView list) {
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh by the adapter with no view to reuse, so rows outside the
            // visible area are counted too.
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.img_check).getVisibility() == View.VISIBLE) {
                marked.add(i);
            }
        }
        return marked;
    }

    // rules: the tools and videos views hide their loading with nothing to list, and tools opened again keep one refresh
    @Test
    public void toolsAndVideosWithNothingToListHideTheLoadingAndToolsKeepOneRefresh() throws Exception {
        // Taking thirdPartApps out of the shared catalogue leaves the tools page nothing to list;
        // the element is kept to be put back.
        JsonElement tools = stub.getCatalogue().remove("thirdPartApps");
        MainActivity a = start();
        View loading = loading(a);
        AppListView.getInstance().getView().findViewById(R.id.app_tools_container).performClick();
        // With nothing to list, the overlay must still be hidden once the empty load returns.
        AppLauncher.idle(5000, () -> !loading.isShown());
        assertFalse(loading.isShown());
        // Putting the tools back restores the catalogue for the rest of this test and for later
        // tests.
        stub.getCatalogue().add("thirdPartApps", tools);
        // Opening the tools twice is what could queue two periodic refreshes.
        openTools(); // the tools load again
        openTools();
        StringBuilder queue = new StringBuilder();
        // Dumps the main looper's queue as text and counts the places AppDetailView$ appears, the
        // prefix of that class's inner and anonymous class names; split with limit -1 yields one
        // more part than matches, so "xAppDetailView$yAppDetailView$z" gives 3 parts, 2 matches.
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        assertEquals(1, queue.toString().split("AppDetailView\\$", -1).length - 1); // one 5 s refresh waits

        // Setting the detail view up with a null second argument and an empty code, then asking
        // for videos, checks that the overlay also hides when no videos can be asked for.
        AppDetailView.getInstance().setup(a, null, ""); // no video code
        AppDetailView.getInstance().showVideos();
        AppLauncher.idle(5000, () -> !loading.isShown());
        assertFalse(loading.isShown());
    }

    /** The loading overlay (the popup of global_container that holds just a ProgressBar). */
    private static View loading(MainActivity a) {
        ViewGroup popups = a.findViewById(R.id.global_container);
        for (int i = 0; i < popups.getChildCount(); i++) {
            View p = popups.getChildAt(i);
            // The overlay is found by shape, a FrameLayout whose first child is a ProgressBar; the
            // first such child of global_container is taken.
            if (p instanceof FrameLayout && ((FrameLayout) p).getChildAt(0) instanceof ProgressBar) {
                return p;
            }
        }
        throw new AssertionError("no loading overlay");
    }

    // rule: a tool's uninstall takes its app name out of the comma-separated record, wherever it stands
    @Test
    public void toolUninstallRemovesItsRecord() throws Exception {
        install("com.elnolin.tools.remote", 0);
        start();
        View uninstall = openTools().getChildAt(1).findViewById(R.id.btn_install);
        // Each case pairs the stored appFileName before the tap with the record expected after:
        // the name is removed with its comma at the start, middle or end, and a record without it
        // stays unchanged.
        String[][] cases = {{"RemoteHelp", ""}, {"RemoteHelp,b,c", "b,c"},
                {"a,RemoteHelp,c", "a,c"}, {"a,RemoteHelp", "a"}, {"a,b", "a,b"}};
        for (String[] c : cases) {
            // Each case writes its own record first, so the cases do not depend on one another.
            put("appFileName", c[0]);
            uninstall.performClick();
            // The case's input is the assertion message, so a failure names the record that broke.
            assertEquals(c[0], c[1], record());
        }
    }

    // rule: the shop code on leaving settings: unknown, the vendor flavor's U/u codes, unchanged, empty
    @Test
    public void shopCodeCases() throws Exception {
        MainActivity a = start();
        AppLauncher.idle(5000, () -> "100001".equals(a.getDataStore().getEntityCode()));
        View settings = openSettings();
        String noShop = a.getString(R.string.shop_data_no_exist);
        // A code the server does not know shows shop_data_no_exist in a popup that hides again
        // after 1.5 s, which the next wait checks.
        leaveSettings(settings, "100009"); // unknown to the server
        AppLauncher.idle(5000, () -> screen(a).contains(noShop));
        assertTrue(screen(a).contains(noShop));
        AppLauncher.idle(5000, () -> !screen(a).contains(noShop)); // the popup hides after 1.5 s

        JsonObject shop = new JsonObject();
        shop.addProperty("code", "u100003");
        shop.addProperty("entityId", "99000002");
        // Adds a shop with the code u100003 mapped to the second shop's id, so the vendor flavor
        // has a u code to find.
        stub.getCatalogue().getAsJsonArray("shops").add(shop);
        // ProjectConfig.flavor is static and shared with later tests, so the finally puts standard
        // back even when an assertion fails.
        ProjectConfig.flavor = "vendor";
        try {
            // Under the vendor flavor the plain code 100002, though the server knows it, still
            // shows no-shop and keeps the first shop.
            leaveSettings(settings, "100002"); // known, but not asked for
            assertTrue(screen(a).contains(noShop));
            AppLauncher.idle(5000, () -> !screen(a).contains(noShop));
            assertEquals("99000001", a.getDataStore().getEntityId());
            leaveSettings(settings, "u100003");
            AppLauncher.idle(10000, () -> rows().size() == 2);
            assertEquals("99000002", a.getDataStore().getEntityId());
        } finally {
            ProjectConfig.flavor = "standard";
        }

        // Leaving with the code already saved returns to the same two-app list without changing
        // the store.
        leaveSettings(openSettings(), "u100003"); // unchanged: back to the list
        AppLauncher.idle(5000, () -> rows().size() == 2);
        assertEquals("u100003", a.getDataStore().getEntityCode());

        // An empty code clears id and code in the data store and in the preferences, and settings
        // then shows the none string.
        leaveSettings(openSettings(), ""); // empty: the shop cleared
        AppLauncher.idle(5000, () -> rows().size() == 2);
        assertEquals("", a.getDataStore().getEntityId());
        assertEquals("", a.getDataStore().getEntityCode());
        assertEquals("", pref("ENTITY_ID") + pref("ENTITY_CODE"));
        assertEquals(a.getString(R.string.none), text(openSettings(), R.id.entity_code));
    }

    /**
     * Types a code into the settings field and taps back, which is the step that applies the code.
     */
    private static void leaveSettings(View settings, String code) throws InterruptedException {
        Thread.sleep(1000); // ClickGuard drops a tap that comes within a second of the one before
        ((TextView) settings.findViewById(R.id.entity_code)).setText(code);
        settings.findViewById(R.id.go_back).performClick();
    }

    /** Opens the tools entry and waits for its two rows. */
    private ViewGroup openTools() throws InterruptedException {
        AppListView.getInstance().getView().findViewById(R.id.app_tools_container).performClick();
        // The tool rows go into the detail view's tools container once the catalogue load returns.
        ViewGroup tools = detail().findViewById(R.id.tools_list_container);
        AppLauncher.idle(10000, () -> tools.getChildCount() == 2);
        // Asserting here makes a timed-out wait fail in this helper instead of at a later row
        // lookup.
        assertEquals(2, tools.getChildCount());
        return tools;
    }
}
