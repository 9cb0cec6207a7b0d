/*
 * Covers the way into the app: the splash screen's storage permission dialogs, the code screen and
 * place sync, the main screen's resync and first image download, the zone list and the small
 * prompt and progress activities. mountStorage marks external storage as mounted before every
 * test, and one test replaces that with a removed state. Activities are launched from captured
 * intents, and waitFor polls wherever sync or downloads finish later. The private helpers read
 * strings, view text, table row counts and the latest message dialog, and they type codes into the
 * code screen. ArcaGuide replaces the application with one that reports another package name, so
 * that the zone screen loads that guide's zone list.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.download.ContentSyncManager;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start-up, code entry and sync, zone list, first image download and the screens around them. */
public class StartupAndSyncTest extends AppTestBase {
    /**
     * This single permission is both the one the splash must request and the one the tests grant.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The app's zone lists are per guide package; this is the Arca guide's. */
    public static class ArcaGuide extends MyApplication {
        /**
         * The overridden package name is what makes the zone screen load the Arca guide's zone
         * list.
         */
        @Override
        public String getPackageName() {
            return "com.dravedex.guias.arca";
        }
    }

    @Before
    public void mountStorage() {
        // Runs before each test; startupWithoutStorageStillAsksForPermissions replaces this with
        // MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void startupAsksForStorageThenOpensCodeScreen() {
        // The first launch shows an explanation dialog and starts nothing until it is answered.
        ActivitySplash splash = launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.permission_read_external_storage_title), shadowOf(explain).getTitle().toString());
        assertEquals(str(R.string.permission_read_external_storage_txt), shadowOf(explain).getMessage().toString());
        assertNull(nextStarted());

        // The positive button is what leads to the system permission request.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));

        // The grant is recorded on the shadow before the callback, so a later permission check in
        // the activity also sees it granted. Then the splash opens the code screen and finishes.
        shadowOf(app()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(ActivityQR.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startupWithoutStorageStillAsksForPermissions() {
        // Even with storage removed, the explanation dialog comes first and nothing is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        assertEquals(str(R.string.permission_read_external_storage_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(nextStarted());
    }

    @Test
    public void refusedStoragePermissionOffersSettingsThenExit() throws Exception {
        ActivitySplash splash = launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Denying the permission leads to the never_popup dialog, whose positive button opens this
        // package's application details settings.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.permission_read_external_never_popup), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        // Started again without it: the rationale comes at once, and cancelling it asks to exit.
        ActivitySplash again = launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        // On a fresh launch that still lacks the permission, the rationale is shown at once with
        // no explanation dialog first.
        rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.permission_read_external_never_popup), shadowOf(rationale).getMessage().toString());
        // The negative button starts the exit prompt for a result with request code 5.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult exit = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(5, exit.requestCode);
        Field shownPrompt = ActivityDialogSalir.class.getDeclaredField("exitPromptRes");
        shownPrompt.setAccessible(true);
        shownPrompt.setInt(null, 0); // as in a new process that recreates the prompt
        // follow starts the prompt from the captured intent, after the static value has been
        // reset.
        Activity prompt = follow(exit.intent);
        assertEquals(str(R.string.exit_prompt_permissions), textOf(prompt, R.id.tvInfo));
    }

    @Test
    public void placeCodeSyncsPlaceAndOpensMain() throws Exception {
        grantPermissions();
        Intent main = syncPlace("1");
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // The place id is stored under lugar.id, and sync fills five articles and five categories
        // for this place.
        assertEquals(1, PrefsHelper.getLong("lugar.id", 0));
        assertEquals(5, rows("articulo"));
        assertEquals(5, rows("categoria"));
        assertEquals("Villa del Faro", PlaceInfo.getCurrent().name);
        // A config file on external storage holds the code "1" as UTF-8 text.
        File config = new File(Environment.getExternalStorageDirectory(), "Exploravia/config.txt");
        assertEquals("1", new String(Files.readAllBytes(config.toPath()), "UTF-8"));

        // a later start with the place kept only in the preferences opens the main screen once
        config.delete();
        // Drains the earlier starts, so that the checks below see only what the new splash starts.
        while (nextStarted() != null) { }
        launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class));
        assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());
        // The null after one main start shows that the main screen is opened exactly once.
        assertNull(nextStarted());
    }

    @Test
    public void drawerCodeEntrySwitchesPlaceAndClearsFavourites() throws Exception {
        ActivityMain main = openMain();
        // One favourite is marked first, so that the place switch can be seen clearing it.
        Article.queryArticles("a.articulo=101").get(0).toggleFavorite(null, null, null);
        assertEquals(1, rows("favorito"));
        // Both drawer entries must open the code screen for a result.
        for (int entry : new int[]{R.id.tvQR, R.id.tvCode}) {
            main.findViewById(entry).performClick();
            idle();
            assertOpensCodeScreen(main);
        }
        // A main screen created with the flag true goes straight to the code screen as well.
        assertOpensCodeScreen(launch(ActivityMain.class, ActivityMain.Companion.createIntent(app(), true)));
        // Syncing code 3553 switches the stored id and the place name, loads four articles and
        // leaves no favourites.
        syncPlace("3553");
        assertEquals(3553, PrefsHelper.getLong("lugar.id", 0));
        assertEquals("Sierra Alta", PlaceInfo.getCurrent().name);
        assertEquals(4, rows("articulo"));
        assertEquals(0, rows("favorito"));
    }

    @Test
    public void codeChecksAndRememberedRejectedCode() {
        grantPermissions();
        // An empty APP_CODE extra shows the no-url error right away.
        ActivityQR qr = launch(ActivityQR.class, ActivityQR.createIntent(app()).putExtra("APP_CODE", ""));
        assertEquals(str(R.string.qr_error_nourl), latestMessage());
        // "abc" and "0" are both rejected on the device. The code is the assertion message, so a
        // failure names it.
        for (String code : new String[]{"abc", "0"}) {
            submit(qr, code);
            assertEquals(code, str(R.string.qr_error_nourl), latestMessage());
        }
        // Having no progress dialog shows that neither code was sent.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("nothing sent", dialog instanceof ProgressDialog);
        }

        submit(qr, "99");
        // "99" is sent, and the test polls until the server's rejection message appears.
        waitFor("server's error", () -> "Código no válido".equals(latestMessage()));
        Dialog error = ShadowDialog.getLatestDialog();
        // The screen stays open and no place id is saved.
        assertFalse(qr.isFinishing());
        assertEquals(0, PrefsHelper.getLong("lugar.id", 0));
        // The rejected code is remembered: no request (and no progress dialog) the second time.
        error.dismiss();
        submit(qr, "99");
        // assertSame shows that the second submit opened no newer dialog of any kind.
        assertSame(error, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(application = ArcaGuide.class)
    public void zoneScreenReturnsPickedZoneCode() {
        // The activity is only built here, without setup, so its theme can be set before onCreate
        // runs.
        ActivityController<ZoneSelectActivity> controller = Robolectric.buildActivity(ZoneSelectActivity.class,
                ZoneSelectActivity.createIntent(app().getBaseContext()));
        controller.get().setTheme(R.style.AppTheme_Dialog); // the manifest's, under the other package name
        ZoneSelectActivity zones = controller.setup().get();
        idle();
        RecyclerView list = zones.findViewById(R.id.recyclerView);
        // Three zones followed by the "all" row.
        assertEquals(Arrays.asList("Occidente", "Central", "Oriente", str(R.string.mapa_todas)), texts(list));
        list.getChildAt(1).findViewById(R.id.ivCheck).performClick();
        list.getAdapter().notifyDataSetChanged(); // a tap while the list refreshes is dropped
        // Only this second tap on row 0, Occidente, counts, so the result is that zone's code.
        list.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        zones.findViewById(R.id.tvOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        assertEquals("3102", shadowOf(zones).getResultIntent().getStringExtra("APP_CODE"));
    }

    @Test
    public void mainScreenDownloadsImagesFirstTime() throws Exception {
        openMain();
        List<String> started = new ArrayList<>();
        // The first download screen is started after a delay, so one second passes before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Collects every started class name until the done screen appears.
        waitFor("download done", () -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                started.add(i.getComponent().getClassName());
            }
            return started.contains(ActivityDownloading03.class.getName());
        });
        // Only the first and the done screens are started, in that order, with
        // ActivityDownloading02 never among them.
        assertEquals(Arrays.asList(ActivityDownloading01.class.getName(), ActivityDownloading03.class.getName()), started);
        // The download.images flag is cleared once the first download completes.
        assertFalse(PrefsHelper.getBoolean("download.images", true));
        ArrayList<String> urls = new ArrayList<>();
        // collectUrls fills the list and returns its size, here more than five, and every URL must
        // then be in the image loader's disk cache.
        assertTrue(ContentSyncManager.collectUrls(urls) > 5);
        for (String url : urls) {
            assertNotNull(url, DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()));
        }
        // The done screen shows downloading_done and closes itself within two seconds.
        Activity done = launch(ActivityDownloading03.class, ActivityDownloading03.createIntent(app()));
        assertEquals(str(R.string.downloading_done), textOf(done, R.id.tvInfo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done.isFinishing());
    }

    @Test
    public void mainScreenClosedWithinASecondOpensNoDownloadScreen() {
        grantPermissions();
        // The main screen is torn down at once. The second that passes afterwards must not start
        // ActivityDownloading01.
        Robolectric.buildActivity(ActivityMain.class, syncPlace("1")).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent i; (i = nextStarted()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("ActivityDownloading01"));
        }
    }

    @Test
    public void mainScreenResyncsStoredPlace() throws Exception {
        grantPermissions();
        Intent main = syncPlace("1");
        // The articles are emptied and the image flag is turned off, so opening the main screen
        // only has to fetch the articles again.
        DatabaseHelper.openDatabase(true).delete("articulo", null, null);
        PrefsHelper.putBoolean("download.images", false);
        follow(main);
        waitFor("articles fetched again", () -> rows("articulo") == 5);
    }

    @Test
    public void splashCodeSyncCompletesAndUnknownPlaceIsForgotten() {
        grantPermissions();
        // A stored id of 1 plus the unknown code 99 leads to the code screen and leaves lugar.id
        // at 0.
        PrefsHelper.putLong("lugar.id", 1);
        launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class).putExtra("code", 99));
        // The one-element array lets the lambda keep the intent it pulled from the queue.
        Intent[] next = new Intent[1];
        waitFor("code screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(ActivityQR.class.getName(), next[0].getComponent().getClassName());
        assertEquals(0, PrefsHelper.getLong("lugar.id", -1));

        // The known code 3553 goes to the main screen and is stored.
        launch(ActivitySplash.class, new Intent(app(), ActivitySplash.class).putExtra("code", 3553));
        waitFor("main screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(ActivityMain.class.getName(), next[0].getComponent().getClassName());
        assertEquals(3553, PrefsHelper.getLong("lugar.id", 0));
    }

    @Test
    public void failedImageOffersRetry() throws Exception {
        grantPermissions();
        Intent main = syncPlace("1");
        // Adds an image row for article 1 that names a file the download cannot find.
        ContentValues missing = new ContentValues();
        missing.put("imagen", "missing.png");
        missing.put("articulo", 1);
        DatabaseHelper.openDatabase(true).insert("imagen", null, missing);
        // No stored URL: the main screen's re-sync fails instead of replacing the image rows.
        PrefsHelper.putEncryptedString("lugar.qr", "");
        follow(main);
        // Polls until the missing-resources dialog is shown.
        waitFor("retry dialog", () -> str(R.string.download_resources_missing).equals(latestMessage()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry shows a new dialog instance with the same message, because the image still
        // cannot be fetched.
        waitFor("retry dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != retry
                && str(R.string.download_resources_missing).equals(latestMessage()));
        // The done screen is never started after the failure.
        for (Intent i; (i = nextStarted()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("ActivityDownloading03"));
        }
    }

    @Test
    public void googlePromptAndProgressScreen() throws Exception {
        grantPermissions();
        syncPlace("1");
        // The place's maps URL gets a resolving activity, so the prompt's view intent has
        // somewhere to go.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(PlaceInfo.getCurrent().gmapsUrl));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, maps);

        Activity google = launch(ActivityDialogGoogle.class, new Intent(app(), ActivityDialogGoogle.class));
        // OK finishes the prompt and opens a view intent for that URL.
        google.findViewById(R.id.tvOK).performClick();
        assertTrue(google.isFinishing());
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://maps.example/?q=43.5453,-5.6620", opened.getDataString());
        google = launch(ActivityDialogGoogle.class, new Intent(app(), ActivityDialogGoogle.class));
        // Cancel finishes the prompt and starts nothing.
        google.findViewById(R.id.tvCancel).performClick();
        assertTrue(google.isFinishing());
        assertNull(nextStarted());
        // Two launches, one OK and one cancel, leave the counter at 2.
        assertEquals(2, PrefsHelper.getLong("alarm.google.times", 0));

        Activity progress = launch(ActivityDownloading02.class,
                new Intent(app(), ActivityDownloading02.class).putExtra("progress", "3 / 10"));
        assertEquals("3 / 10", textOf(progress, R.id.tvSubInfo));
        // Back is ignored, and the screen closes itself within two seconds.
        progress.onBackPressed();
        assertFalse(progress.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(progress.isFinishing());
    }

    private static String str(int res) {
        return app().getString(res);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * queryNumEntries counts every row of the table.
     */
    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.openDatabase(false), table);
    }

    /** The message of the latest message dialog (not a progress dialog), or null. */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it has to be ruled out on its own; a null message
        // also gives null.
        if (dialog == null || dialog instanceof ProgressDialog || shadowOf(dialog).getMessage() == null) {
            return null;
        }
        return shadowOf(dialog).getMessage().toString();
    }

    private static void assertOpensCodeScreen(Activity from) {
        ShadowActivity.IntentForResult code;
        do { // skips the download screens that openMain's image download starts meanwhile
            // Plain startActivity calls are recorded with request code -1, so the loop skips them
            // until a real for-result start appears.
            code = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("code screen not opened", code);
        } while (code.requestCode == -1);
        assertEquals(ActivityQR.class.getName(), code.intent.getComponent().getClassName());
        // The code screen is started with request code 2 from each entry point.
        assertEquals(2, code.requestCode);
    }

    private static void submit(ActivityQR qr, String code) {
        ((EditText) qr.findViewById(R.id.etCode)).setText(code);
        // Clicks bIr and then idles, so the dialogs that checks on the device open are already
        // shown on return.
        qr.findViewById(R.id.bIr).performClick();
        idle();
    }
}
