/*
 * Starts MainActivity against the server held by StubServerJobs and checks each start-up job by
 * its effect on views, preferences, broadcasts and toasts, waiting with AppLauncher.idle for the
 * loads that run off the main thread. Tests edit the shared catalogue through app and newest, then
 * run a job again with a refresh click, loadEntityInfo or recheck, which replays a granted storage
 * permission to rerun the update check. writeSystemData puts a system_data.txt under external
 * storage for the shop lookup, and broadcastKeys reads the package lists the installer broadcasts.
 */
package com.elnolin.eatery.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.installer.view.MessagePopup;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the installer does when it starts (the shop and its code, the app list and its refresh, the detail
 * page, the update dialog, the broadcast of permitted packages, a background error in the info popup),
 * through MainActivity against the stand-in app-store server, then the rules they rest on (status by
 * version, the flag tip, the update dialog's branches). The stand-in's catalogue: shop 99000001 (code
 * 100001) lists 1001 Eatery Cashier 5.2.0, 1004 Mini Cashier 3.1.0 and 1002 Kitchen Display 1.1.0; shop
 * 99000002 lists 1004 (3.2.0 is its own) and 1001.
 */
public class StartJobsTest extends StubServerJobs {

    @Test
    public void startTakesTheShopFromSystemDataAndShowsItsAppsAndTheFirstAppsDetail() throws Exception {
        // The system data file under zm_orderDeskH is the only shop source here, so the start must
        // pick shop 99000002 from it.
        writeSystemData("zm_orderDeskH", "99000002");
        MainActivity a = start(null, 2);

        assertEquals("99000002", a.getDataStore().getEntityId());
        // Shop 99000002 lists 1004 first, and the detail shows that first row with the version
        // that shop lists for it, 3.2.0.
        assertEquals("Mini Cashier", text(rows().get(0), R.id.txt_name));
        assertEquals("Eatery Cashier", text(rows().get(1), R.id.txt_name));
        assertEquals("Mini Cashier", text(detail(), R.id.txt_name));
        assertEquals("3.2.0", text(detail(), R.id.txt_version));

        // zmcash comes before zm_orderDeskH, the ENTITY_ID preference before both
        writeSystemData("zmcash", "99000001");
        // loadEntityInfo reruns the shop lookup without restarting, so each higher-ranked source
        // can be added and checked in turn.
        a.loadEntityInfo();
        assertEquals("99000001", a.getDataStore().getEntityId());
        put("ENTITY_ID", "99000009");
        a.loadEntityInfo();
        assertEquals("99000009", a.getDataStore().getEntityId());
    }

    @Test
    public void shopCodeComesFromTheServerWhenNoneIsStored() throws Exception {
        MainActivity a = start();
        AppLauncher.idle(5000, () -> "100001".equals(a.getDataStore().getEntityCode()));
        assertEquals("100001", a.getDataStore().getEntityCode());

        // A stored ENTITY_CODE wins over the code the server gave once the lookup runs again.
        put("ENTITY_CODE", "100009");
        a.loadEntityInfo();
        AppLauncher.idle(5000, () -> "100009".equals(a.getDataStore().getEntityCode()));
        assertEquals("100009", a.getDataStore().getEntityCode());
    }

    @Test
    public void listRowsShowTheAppsAndRefreshReloadsThem() throws Exception {
        MainActivity a = start();
        View row = rows().get(0);
        assertEquals("Eatery Cashier", text(row, R.id.txt_name)); // full-width in the catalogue
        assertEquals("5.2.0", text(row, R.id.txt_version));
        assertEquals("2024-06-18 09:30:00", text(row, R.id.txt_publish_time));
        assertEquals("96B", text(row, R.id.txt_size));
        assertEquals(a.getString(R.string.uninstall), text(row, R.id.txt_oper));
        // Without the package installed the status reads the uninstall string in red.
        assertEquals(a.getColor(R.color.fire_txt_color_red), ((TextView) row.findViewById(R.id.txt_oper)).getCurrentTextColor());

        View refresh = AppListView.getInstance().getView().findViewById(R.id.btn_refresh);
        // Renaming 1001 in the catalogue after start shows that the refresh asks the server again
        // rather than redrawing old data.
        app(1001).addProperty("name", "Cashier Pro");
        refresh.performClick();
        AppLauncher.idle(10000, () -> rows().size() == 3 && "Cashier Pro".equals(text(rows().get(0), R.id.txt_name)));
        assertEquals("Cashier Pro", text(rows().get(0), R.id.txt_name));

        // With no active network the refresh shows connect_failed at once, with no wait, and the
        // three rows stay.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        refresh.performClick();
        assertTrue(screen(a).contains(a.getString(R.string.connect_failed)));
        assertEquals(3, rows().size());
    }

    @Test
    public void detailShowsTheSelectedApp() throws Exception {
        // Without a guide, 1002 checks below that the guide text is emptied rather than left from
        // the previous app.
        app(1002).remove("guide");
        MainActivity a = start();
        View d = detail();
        ImageView logo = d.findViewById(R.id.img_logo);
        AppLauncher.idle(10000, () -> logo.getDrawable() instanceof BitmapDrawable); // the icon, through the image loader
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Eatery Cashier", text(d, R.id.txt_name));
        assertEquals("5.2.0", text(d, R.id.txt_version));
        assertEquals("Signinwiththeshopcode,thenpickthereceiptprinter.", text(d, R.id.txt_guide));
        ImageView qr = d.findViewById(R.id.code_image);
        // 1001 has a codeUrl, so its QR image is shown and drawn.
        assertTrue(qr.isShown() && qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("Scan to get the cashier on a phone", text(d, R.id.codeView_txt));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.systemRequirements_list_container)).getChildCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.workingCondition_list_container)).getChildCount());
        assertEquals(a.getString(R.string.uninstall), text(d, R.id.txt_oper));
        assertEquals(a.getString(R.string.install_this), text(d, R.id.btn_oper));
        // The uninstall button stays invisible while the package is not installed.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_uninstall).getVisibility());
        // 1001 brings seven lines: five, then the "more" fold
        assertEquals("Version 5.2.0", text(d, R.id.txt_version_second));
        assertTrue(functionText(d).startsWith("Member points at checkout"));
        assertTrue(functionText(d).endsWith(a.getString(R.string.text_more)));

        // 1004 brings none and has no codeUrl: the description of get_last_app's version, no QR code
        rows().get(1).performClick();
        // Clicking a row reloads the detail from the server, so wait for the function text to
        // change before checking.
        AppLauncher.idle(10000, () -> functionText(d).startsWith("Scan to order"));
        assertEquals("Version 3.2.0", text(d, R.id.txt_version_second));
        assertTrue(functionText(d).startsWith("Scan to order"));
        assertEquals(View.INVISIBLE, qr.getVisibility());

        rows().get(2).performClick(); // 1002 without a guide
        assertEquals("Kitchen Display", text(d, R.id.txt_name));
        // The guide of the previous app must not stay on screen.
        assertEquals("", text(d, R.id.txt_guide));
    }

    @Test
    public void aForcedInstallerReleaseShowsTheUpdateDialogWithoutCancel() throws Exception {
        // Property 1 on the installer's newest release, app 3001, marks a forced update.
        newest(3001).addProperty("property", 1);
        MainActivity a = start();
        MessagePopup dialog = a.getCommonLayout().getMessagePopup();
        AppLauncher.idle(10000, () -> dialog.getConfirmButton().isShown());

        // The dialog shows the update hint, the release note and the version name.
        assertTrue(screen(a).containsAll(Arrays.asList(a.getString(R.string.update_hint),
                "Faster downloads and a checksum check of every package.", "1.1")));
        assertFalse(dialog.getCancelButton().isShown());
    }

    @Test
    public void permittedPackagesAreBroadcastAndARefusedRequestToasts() throws Exception {
        start();
        // Each permitted package goes out in its own android.apps.write.list broadcast, so three
        // broadcasts give three keys.
        AppLauncher.idle(5000, () -> broadcastKeys().size() == 3);
        assertEquals(Arrays.asList("com.elnolin.eatery.cashier", "com.elnolin.eatery.minicashier", "com.elnolin.tools.remote"),
                broadcastKeys());

        // a server answering every request with code 0 (a connection failure is a HttpException: no toast)
        QueueDispatcher refusal = new QueueDispatcher();
        // setFailFast makes the dispatcher answer every request with this response instead of
        // waiting on an empty queue.
        refusal.setFailFast(new MockResponse().setBody("{\"code\":0,\"message\":\"busy\"}"));
        MockWebServer refusing = new MockWebServer();
        refusing.setDispatcher(refusal);
        refusing.start(InetAddress.getByName("127.0.0.1"), 0);
        MainActivity a = AppLauncher.start("http://127.0.0.1:" + refusing.getPort());
        TextView info = AppListView.getInstance().getView().findViewById(R.id.txt_info);
        // Wait for both the info text and the toast, since the list page and the refused requests
        // finish separately.
        AppLauncher.idle(10000, () -> info.getText().length() > 0 && ShadowToast.getTextOfLatestToast() != null);
        // The server is shut down before the asserts so its port is freed whatever they find.
        refusing.shutdown();
        assertEquals(a.getString(R.string.network_unstable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackgroundErrorReachesTheInfoPopupTranslated() throws Exception {
        stub.getCatalogue().getAsJsonArray("apps").remove(app(3001)); // check_app_update: "app not found"
        // A stored shop id means the list can load while the update check fails.
        put("ENTITY_ID", "99000001");
        MainActivity a = AppLauncher.start(url);
        AppLauncher.idle(10000, () -> screen(a).contains("app not found: 3001"));
        assertTrue(screen(a).contains("app not found: 3001"));
        // The background error does not stop the list from loading its three rows.
        AppLauncher.idle(10000, () -> rows().size() == 3);
    }

    // rule: the row's and the detail's status by the installed version
    @Test
    public void statusFollowsTheInstalledVersion() throws Exception {
        install("com.elnolin.eatery.cashier", 520); // the listed version
        install("com.elnolin.eatery.minicashier", 300); // below 310
        install("com.elnolin.eatery.kitchen", 111); // above 110
        MainActivity a = start();
        // In list order 1001, 1004, 1002 the installed codes 520, 300 and 111 meet the listed
        // 5.2.0, 3.1.0 and 1.1.0: equal or above reads installed and open in green, below reads
        // need_upgrade and upgrade in red.
        int[] status = {R.string.installed, R.string.need_upgrade, R.string.installed};
        int[] button = {R.string.open, R.string.upgrade, R.string.open};
        int[] rowColour = {R.color.fire_txt_color_green, R.color.fire_txt_color_red, R.color.fire_txt_color_green};
        int[] detailColour = {R.color.green, R.color.red, R.color.green};
        for (int i = 0; i < 3; i++) {
            View row = rows().get(i);
            // Clicking the row makes the detail show that app, so row and detail are checked for
            // the same app.
            row.performClick();
            assertEquals(a.getString(status[i]), text(row, R.id.txt_oper));
            assertEquals(a.getColor(rowColour[i]), ((TextView) row.findViewById(R.id.txt_oper)).getCurrentTextColor());
            assertEquals(a.getString(status[i]), text(detail(), R.id.txt_oper));
            assertEquals(a.getColor(detailColour[i]), ((TextView) detail().findViewById(R.id.txt_oper)).getCurrentTextColor());
            assertEquals(a.getString(button[i]), text(detail(), R.id.btn_oper));
            // Once the package is installed the uninstall button is visible.
            assertEquals(View.VISIBLE, detail().findViewById(R.id.btn_uninstall).getVisibility());
        }
    }

    // rule: a flag-1 requirement shows the tip (row, detail and its video button); flag 0 or none do not
    @Test
    public void tipShowsForAFlagOneRequirement() throws Exception {
        start();
        int[] tip = {View.GONE, View.VISIBLE, View.GONE}; // 1001 flag 0, 1004 flags 1 and 0, 1002 none
        for (int i = 0; i < 3; i++) {
            // The click moves the detail to that row's app before its tip is read.
            rows().get(i).performClick();
            assertEquals(tip[i], rows().get(i).findViewById(R.id.tip_layout).getVisibility());
            assertEquals(tip[i], detail().findViewById(R.id.tip_layout).getVisibility());
            assertEquals(tip[i], detail().findViewById(R.id.btn_view).getVisibility());
        }
    }

    // rule: the update dialog by check_app_update's property, else by auto_update_cashier_version
    @Test
    public void updateDialogFollowsTheRelease() throws Exception {
        MainActivity a = start();
        MessagePopup dialog = a.getCommonLayout().getMessagePopup();
        AppLauncher.idle(10000, () -> dialog.getConfirmButton().isShown());
        assertTrue(dialog.getCancelButton().isShown()); // property 2: optional
        dialog.getCancelButton().performClick();
        assertFalse(dialog.getConfirmButton().isShown());

        for (int property : new int[]{3, 4}) { // no dialog, and no look at auto_update_cashier_version
            newest(3001).addProperty("property", property);
            // A short wait is enough where no dialog is expected; a longer one would only slow the
            // test.
            assertFalse(recheck(a, dialog, 1500));
        }

        JsonArray releases = app(3001).getAsJsonArray("versions");
        releases.remove(newest(3001)); // none above the installer's versionCode 1
        // With no newer installer release the check falls back to the cashier release list, which
        // offers version 1.1.
        assertTrue(recheck(a, dialog, 10000));
        assertTrue(screen(a).containsAll(Arrays.asList(a.getString(R.string.update_hint), "1.1")));
        assertTrue(dialog.getCancelButton().isShown()); // forceUpdate false
        dialog.getCancelButton().performClick();

        JsonArray cashierVersions = stub.getCatalogue().getAsJsonArray("cashierVersions");
        // Without the cashier release nothing is offered, so no dialog shows.
        JsonElement release = cashierVersions.remove(0);
        assertFalse(recheck(a, dialog, 1500));

        // Put back with forceUpdate true, the same release shows the dialog without cancel.
        release.getAsJsonObject().addProperty("forceUpdate", true);
        cashierVersions.add(release);
        assertTrue(recheck(a, dialog, 10000));
        assertFalse(dialog.getCancelButton().isShown());
    }

    // rule: coming back to the installer neither repeats the update check nor asks for storage again
    @Test
    public void aResumeAsksNothingAgain() throws Exception {
        MainActivity a = start();
        MessagePopup dialog = a.getCommonLayout().getMessagePopup();
        AppLauncher.idle(10000, () -> dialog.getConfirmButton().isShown());
        dialog.getCancelButton().performClick();
        // Calling onResume through the instrumentation runs the activity's resume path without
        // rebuilding it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        AppLauncher.idle(1500, () -> dialog.getConfirmButton().isShown());
        assertFalse(dialog.getConfirmButton().isShown());

        // Denying storage before the next resume checks that no permission request is made even
        // when it is missing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    /** Runs the update check again (as when storage is granted) and tells whether the dialog showed. */
    private static boolean recheck(MainActivity a, MessagePopup dialog, long millis) throws InterruptedException {
        // Hands the activity a granted storage result directly, so the update check runs again
        // without a permission dialog.
        a.onRequestPermissionsResult(825638, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppLauncher.idle(millis, () -> dialog.getConfirmButton().isShown());
        // Returns false when the confirm button did not show within the wait.
        return dialog.getConfirmButton().isShown();
    }

    private static String functionText(View detail) {
        ViewGroup functions = detail.findViewById(R.id.container_function);
        // Empty when the container has no lines, otherwise the text of its first line.
        return functions.getChildCount() == 0 ? "" : ((TextView) functions.getChildAt(0)).getText().toString();
    }

    private List<String> broadcastKeys() {
        List<String> keys = new ArrayList<>();
        // Broadcasts are never cleared between reads, so the list holds every keys extra sent so
        // far, in send order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.apps.write.list".equals(intent.getAction())) {
                keys.add(intent.getStringExtra("keys"));
            }
        }
        return keys;
    }

    private JsonObject app(int appCode) {
        for (JsonElement e : stub.getCatalogue().getAsJsonArray("apps")) {
            // The returned object is the catalogue's own element, so edits to it change what the
            // server answers.
            if (e.getAsJsonObject().get("appCode").getAsInt() == appCode) {
                return e.getAsJsonObject();
            }
        }
        // An unknown code fails the test with that code as the message.
        throw new AssertionError(appCode);
    }

    private JsonObject newest(int appCode) {
        JsonArray versions = app(appCode).getAsJsonArray("versions");
        // The last entry of versions is taken as the newest release.
        return versions.get(versions.size() - 1).getAsJsonObject();
    }

    private static void writeSystemData(String folder, String entityId) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's is "removed"
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // Writes the JSON with the given entity_id, replacing any earlier file in that folder.
        Files.write(new File(dir, "system_data.txt").toPath(),
                ("{\"entity_id\": \"" + entityId + "\"}").getBytes(StandardCharsets.UTF_8));
    }
}
