/*
 * Drives ActivityMain under Robolectric through its favourites list, the drawer search, the share
 * and exit entries and its back handling, asserting on the fragment in R.id.frameLayout, on views,
 * on started intents and on database rows. Each test builds its own main screen, either through
 * the base class's openMain or from the intent that syncing place "1" returns. The private helpers
 * read the current fragment, type a search through the keyboard action, let the drawer finish
 * sliding and read the first pager page's rows. Steps inside a test depend on their order, because
 * later checks assume the favourites, screens and back stack left by earlier ones.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.atuccas.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

/** Favourites, search from the drawer, sharing the app, the exit prompt and ActivityMain's back rules. */
public class FavouritesSearchTest extends AppTestBase {

    /**
     * Gives null when no fragment has been added to the container yet, so instanceof checks on it
     * then simply fail.
     */
    private static Fragment shown(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Fires the editor's search action instead of clicking a button, so the field's editor-action
     * handling is what runs. The text goes in untouched, which lets callers pass padded queries
     * such as "  ab  " to test the trimming.
     */
    private static void search(ActivityMain main, String query) {
        EditText field = main.findViewById(R.id.etSearch);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Lets the drawer's slide finish (it moves on draw, which does not run here). */
    private static void settle(DrawerLayout drawer) {
        // Moves the looper clock on by one second so the drawer's scheduled slide steps run.
        // computeScroll then applies the final position, so that isDrawerOpen reports the end
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /**
     * Only pager child 0 is read, so rows on other tabs are not included; checks over every tab
     * use texts(pager) instead.
     */
    private static List<String> rows(ViewPager pager) {
        // the list of the first ("Todos") tab
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recyclerView);
        return texts(list);
    }

    @Test
    public void favouritesShowEmptyStateThenFollowChangesLive() throws Exception {
        grantPermissions();
        // setup() takes the activity through create, start and resume, using the intent that
        // syncing place "1" returned.
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class, syncPlace("1")).setup();
        ActivityMain main = screen.get();
        main.findViewById(R.id.bFavoritos).performClick();
        idle();
        ViewPager pager = main.findViewById(R.id.pager);
        // With no favourites there is a single page. After two favourites in different categories
        // are marked, it grows to three.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.llNoItems).getVisibility());
        screen.pause().stop().restart().resume(); // back from the background, the list still listens
        idle();

        // favourites marked elsewhere (as the article screen does) reach the shown list at once
        Article.queryArticles("a.articulo=101").get(0).toggleFavorite(null, null, null);
        Article.queryArticles("a.articulo=102").get(0).toggleFavorite(null, null, null);
        // The change notifications are only delivered after idle(), which is why the counts are
        // checked after it.
        idle();
        assertEquals(3, pager.getAdapter().getCount()); // Todos, Restaurantes, Tapas
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.llNoItems).getVisibility());
        assertTrue(rows(pager).containsAll(List.of("Bar La Lonja", "Restaurante El Puerto")));

        // un-favouriting a row drops it from the list, the stored favourites and the tabs
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recyclerView);
        // Scans the laid-out rows for the one that contains the restaurant's name, so the test
        // does not depend on the row order.
        View row = list.getChildAt(0);
        for (int i = 1; !texts(row).contains("Restaurante El Puerto"); i++) {
            row = list.getChildAt(i);
        }
        row.findViewById(R.id.ibFavorito).performClick();
        row.findViewById(R.id.ibFavorito).performClick(); // a second tap on the removed row does nothing
        idle();
        // One favourite row is left, which shows that the first tap removed the restaurant and the
        // second tap did not mark it again.
        assertEquals(1, Article.queryArticles("f.articulo is not null").size());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Tapas", pager.getAdapter().getPageTitle(1));
        assertFalse(texts(pager).contains("Restaurante El Puerto"));
        assertTrue(texts(pager).contains("Bar La Lonja"));

        main.onBackPressed(); // leaves the list, which stops listening
        idle();
    }

    @Test
    public void searchFromDrawerListsMatchesUnderItsTitle() throws Exception {
        ActivityMain main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer count as open at once, so no settle is needed
        // before typing.
        drawer.openDrawer(Gravity.END, false);
        idle();

        // fewer than three letters, spaces trimmed: a message, no search
        search(main, "  ab  ");
        // The dialog is fetched right away, because the too-short query is rejected without any
        // further work.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.search_length), shadowOf(dialog).getMessage().toString());
        // A rejected query leaves the main fragment in place and the drawer open.
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        dialog.dismiss();

        // After trimming, " faro " has four letters, so it searches. The drawer then closes with a
        // slide, which is why settle is needed.
        search(main, " faro ");
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertTrue(shown(main) instanceof ArticulosFragment);
        // The title is formatted with the trimmed query "faro", not with the padded text that was
        // typed.
        assertEquals(main.getString(R.string.search_title, "faro"),
                ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        List<String> found = rows(main.findViewById(R.id.pager));
        // by name and by description, any case
        assertTrue(found.containsAll(List.of("Faro de Punta Blanca", "Ruta de los acantilados")));
        // These two places must be missing, which shows that the search filters rather than
        // listing every article.
        assertFalse(found.contains("Restaurante El Puerto"));
        assertFalse(found.contains("Hostal Marinero"));
    }

    @Test
    public void shareAppAndExitPrompt() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.tvShare).performClick();
        idle();
        Intent chooser = nextStarted();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) { // skips the image download screens
            chooser = nextStarted();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message makes a failure print the whole shared text.
        assertTrue(text, text.startsWith("Villa del Faro\n\nVilla marinera con puerto, faro y playas."));
        assertTrue(text, text.endsWith(": 1"));

        main.findViewById(R.id.tvSalir).performClick();
        idle();
        // The exit prompt is started for a result, so it is read from the for-result queue, and
        // the loop skips any other for-result starts.
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!ActivityDialogSalir.class.getName().equals(prompt.getComponent().getClassName())) {
            prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        // The prompt is built on its own from the captured intent, so its clicks are checked apart
        // from the main screen.
        ActivityController<ActivityDialogSalir> cancel = Robolectric.buildActivity(ActivityDialogSalir.class, prompt).setup();
        assertEquals(main.getString(R.string.exit_prompt),
                ((TextView) cancel.get().findViewById(R.id.tvInfo)).getText().toString());
        cancel.get().findViewById(R.id.tvCancel).performClick();
        assertTrue(cancel.get().isFinishing());
        // Cancel finishes the prompt with result code 5 and leaves the process running.
        assertEquals(5, shadowOf(cancel.get()).getResultCode());
        cancel.destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The same captured intent is used for a second prompt instance. Pressing OK there kills
        // the process, and ShadowProcess only records that kill.
        ActivityController<ActivityDialogSalir> ok = Robolectric.buildActivity(ActivityDialogSalir.class, prompt).setup();
        ok.get().findViewById(R.id.tvOK).performClick();
        assertTrue(ok.get().isFinishing());
        ok.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backClosesDrawerThenReturnsToMainThenEnds() throws Exception {
        ActivityMain main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.END, false);
        idle();
        // While the drawer is open, back only closes it and leaves the main fragment.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertTrue(shown(main) instanceof MainFragment);

        // a screen opened over the main screen is popped
        main.findViewById(R.id.bFavoritos).performClick();
        idle();
        // Favourites was pushed over the main screen, so back pops it.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof MainFragment);

        // a screen opened from the drawer over another one replaces the whole stack: back rebuilds main
        main.findViewById(R.id.bFavoritos).performClick();
        idle();
        // This search runs from the drawer while favourites is showing, and it replaces the stack,
        // leaving a single entry.
        search(main, "Faro");
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof MainFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());

        // on the main screen back ends the app
        main.onBackPressed();
        // A back press on the main screen both finishes the activity and kills the process.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
