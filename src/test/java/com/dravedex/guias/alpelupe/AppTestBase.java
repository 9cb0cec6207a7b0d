package com.dravedex.guias.alpelupe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.guias.atuccas.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adminserver.AdminServer;

/**
 * Runs the app under Robolectric against the admin server replacement (stubs/) on loopback: the
 * app reaches it through the admin.url setting and, for the image host, the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AdminServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is read back from the server afterwards rather than assumed from the 0 passed
        // here.
        server = AdminServer.start(0);
        System.setProperty("admin.url", server.adminUrl());
        // These JVM-wide proxy properties send the app's plain HTTP requests, the image host's
        // included, to the same loopback server. They are never cleared, so they stay set after
        // stopServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** FileProvider caches its roots statically, from an earlier test's folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // This reads a private static field by name, so it stops working if the library renames
        // it. Clearing it makes the roots be read again for this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Ends what a process would end with it: the database connection util.DatabaseHelper keeps in
     * a static, which would outlive this test's application, and the image loader's downloads.
     */
    @After
    public void endProcessState() throws Exception {
        Field instance = com.dravedex.guias.alpelupe.util.DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is null when the test never opened the database, and then there is nothing to
        // close.
        if (instance.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) instance.get(null)).close();
        }
        // Nulling the static makes the next test open a new connection against its own
        // application.
        instance.set(null, null);
        // Reset together with the connection, so the flag does not carry over from this test's
        // database to the next one.
        com.dravedex.guias.alpelupe.model.DatabaseHelper.seeded = false;
        // Ends the loader's work, so no download from this test finishes inside the next one.
        ImageLoader.getInstance().destroy();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time. It is checked after the condition, so a
        // condition that already holds returns even past the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The main looper is idled before every check, because answers posted from other
            // threads run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Polls every 20 ms, about a thousand times before the timeout.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Installs an app that handles the action for the scheme. */
    protected static void handles(String action, String scheme) {
        // Names are built from the scheme, so each scheme gets its own handler. Adding the
        // activity is skipped if it is already present, but the filter is added on every call.
        ComponentName handler = new ComponentName("handler." + scheme, "handler." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity to resumed and visible. The idle that follows runs what those
        // steps posted.
        controller.setup();
        idle();
        return controller.get();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the activity an intent that the app started names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a wrong T fails only where the result is used. An intent
        // without a component fails here.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Types a place code on the code screen and taps go, as a user would; waits for the sync to
     * open the main screen and returns the intent it started.
     */
    protected static Intent syncPlace(String code) {
        ActivityQR qr = launch(ActivityQR.class, ActivityQR.createIntent(app()));
        ((EditText) qr.findViewById(R.id.etCode)).setText(code);
        qr.findViewById(R.id.bIr).performClick();
        // A one-element array lets the lambda hand out the intent. nextStarted consumes it, so it
        // has to be kept the first time it is non-null.
        Intent[] main = new Intent[1];
        waitFor("main screen", () -> (main[0] = nextStarted()) != null);
        return main[0];
    }

    /** A first start that syncs place 1 and opens the main screen. */
    protected static ActivityMain openMain() throws Exception {
        grantPermissions();
        return follow(syncPlace("1"));
    }

    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // Hidden or gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not show up in the expected lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }
}
