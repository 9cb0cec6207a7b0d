/*
 * Drives the map, About us and About screens that are reached from ActivityMain, checking the map
 * markers, the category picker, the favourites filter, the map-type toggle, the info windows and
 * the about screens' buttons and share intents. Map content is read from the view tree: find walks
 * every view under a root and collects the views tagged with a Marker, or those whose tag equals a
 * given object such as "infoWindow". markers turns the marker views' content descriptions into
 * titles in tree order. tapMarker clicks markers by title and returns the first info window found
 * afterwards, while started drains started intents until one matches a predicate. Within a test,
 * favourite toggles, deleted image rows and opened screens carry over into later steps.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.atuccas.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The map, About us (AboutFragment2) and About (AboutFragment), reached from the main screen. */
public class MapAndAboutTest extends AppTestBase {

    /**
     * Gives null while no fragment is in the container.
     */
    private static Fragment shown(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The stand-in map's marker views (tag = Marker) or, with a tag, the views carrying it. */
    private static List<View> find(View view, Object tag, List<View> out) {
        // With no tag, any view whose tag is a Marker matches. With a tag, a view matches when its
        // tag equals it. The view is tested before its children, so the list is in pre-order.
        if (tag == null ? view.getTag() instanceof Marker : tag.equals(view.getTag())) {
            out.add(view);
        }
        // The loop condition ends at once for views that are not ViewGroups, so leaf views need no
        // separate case.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), tag, out);
        }
        // Returns the list it was given, so callers pass a fresh ArrayList each time.
        return out;
    }

    private static List<String> markers(ActivityMain main) {
        List<String> titles = new ArrayList<>();
        // The titles keep the view-tree order, and the assertions that compare whole lists depend
        // on that order.
        for (View v : find(main.findViewById(R.id.frameLayout), null, new ArrayList<>())) {
            titles.add(String.valueOf(v.getContentDescription()));
        }
        return titles;
    }

    /** The next activity the app started that passes the test; the image download screens start on their own. */
    private static Intent started(Predicate<Intent> which) {
        // Intents that fail the predicate are consumed and lost. When nextStarted gives null the
        // queue is empty and the helper throws an AssertionError.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (which.test(i)) {
                return i;
            }
        }
        throw new AssertionError("not started");
    }

    /** Taps the marker with that title and returns the info window it opens (or null). */
    private static View tapMarker(ActivityMain main, String title) {
        View frame = main.findViewById(R.id.frameLayout);
        for (View v : find(frame, null, new ArrayList<>())) {
            // Every marker with a matching title is clicked, not just the first one.
            if (title.contentEquals(v.getContentDescription())) {
                v.performClick();
            }
        }
        idle();
        List<View> windows = find(frame, "infoWindow", new ArrayList<>());
        // If several info windows exist, only the first in pre-order is returned.
        return windows.isEmpty() ? null : windows.get(0);
    }

    @Test
    public void mapAsksCategoriesThenShowsTheirPlacesWithFilterTypeAndInfoWindows() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.bMapa).performClick();
        idle();
        assertEquals(List.of("Villa del Faro"), markers(main)); // only the place's centre until chosen

        // The map starts the category picker for a result, and the loop skips other for-result
        // starts until the picker's intent is reached.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        while (!pick.intent.getComponent().getClassName().equals(ActivityDialogCategoriaSel.class.getName())) {
            pick = shadowOf(main).getNextStartedActivityForResult();
        }
        // The picker is launched from the captured intent, so it receives the same extras the map
        // sent.
        ActivityDialogCategoriaSel picker = launch(ActivityDialogCategoriaSel.class, pick.intent);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        assertEquals(List.of("Comer"), texts(list.getChildAt(0))); // top-level categories
        // The picker shows three rows, with "Comer" first.
        assertEquals(3, list.getChildCount());
        // Checking the first row and pressing OK sets the picker's result. receiveResult then
        // hands that result code and intent back to the main screen.
        list.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        picker.findViewById(R.id.tvOK).performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // "Comer" takes in its sub-categories' places
        assertEquals(List.of("Restaurante El Puerto", "Bar La Lonja", "Villa del Faro"), markers(main));

        // Article 102 is Bar La Lonja. The first test shows this: favouriting 101 and 102 and then
        // removing El Puerto left Bar La Lonja. With the favourites filter on, only it and the
        // centre marker stay.
        Article.queryArticles("a.articulo=102").get(0).toggleFavorite(null, null, null);
        main.findViewById(R.id.rlFavoritos).performClick();
        idle();
        assertEquals(List.of("Bar La Lonja", "Villa del Faro"), markers(main));
        // Once the filter is on, tvFavoritos shows map_favoritos_no.
        assertEquals(main.getString(R.string.map_favoritos_no),
                ((TextView) main.findViewById(R.id.tvFavoritos)).getText().toString());

        ImageView type = main.findViewById(R.id.ivMap);
        // The type button starts with b_mapa_tierra and shows b_mapa_mapa after one tap, when the
        // map becomes HYBRID.
        assertEquals(R.drawable.b_mapa_tierra, shadowOf(type.getDrawable()).getCreatedFromResId());
        type.performClick();
        idle();
        assertTrue(texts(main.findViewById(R.id.frameLayout)).contains("HYBRID")); // the stand-in shows its type
        assertEquals(R.drawable.b_mapa_mapa, shadowOf(type.getDrawable()).getCreatedFromResId());

        // back first closes an open marker, then a tap on its info window opens the article
        assertEquals(List.of("Tapas", "Bar La Lonja", "Tapas y sidra."), texts(tapMarker(main, "Bar La Lonja")));
        main.onBackPressed();
        // One second of looper time passes so that any delayed work started by back runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(main) instanceof MapFragment);
        // Back closed the info window but stayed on the map fragment.
        assertTrue(find(main.findViewById(R.id.frameLayout), "infoWindow", new ArrayList<>()).isEmpty());
        // A second tap on the same marker opens its window again, and clicking that window opens
        // the article.
        tapMarker(main, "Bar La Lonja").performClick();
        idle();
        assertTrue(shown(main) instanceof ArticlePagerFragment);
        assertTrue(texts(main.findViewById(R.id.frameLayout)).contains("Raciones caseras y sidra natural."));

        // the article's own map: two taps close its marker, and the favourites filter keeps it shown
        main.findViewById(R.id.bMapa).performClick();
        // Inside the article, bMapa adds a child map fragment in R.id.flMapa, which is the view
        // clicked below.
        idle();
        // Toggling 102 again removes Bar La Lonja from the favourites while its article is the one
        // shown.
        Article.queryArticles("a.articulo=102").get(0).toggleFavorite(null, null, null);
        View map = shown(main).getChildFragmentManager().findFragmentById(R.id.flMapa).getView();
        // Two clicks on the child map's view.
        map.performClick();
        map.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.rlFavoritos).performClick();
        idle();
        // The markers are the same as with the favourite set, even though Bar La Lonja is no
        // longer a favourite.
        assertEquals(List.of("Bar La Lonja", "Villa del Faro"), markers(main));
    }

    @Test
    public void aboutUsShowsThePlaceAndItsButtonsAct() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.tvNosotros).performClick();
        idle();
        assertTrue(shown(main) instanceof AboutFragment2);
        View frame = main.findViewById(R.id.frameLayout);
        assertTrue(texts(frame).containsAll(List.of("Villa del Faro", "El mar a tu alcance",
                "Villa marinera con puerto, faro y playas.")));
        // Loops over the six contact and link buttons that must be visible for this place.
        for (int id : new int[] {R.id.bLlamar, R.id.ibEmail, R.id.ibWeb, R.id.ibFacebook, R.id.ibGMaps, R.id.ibTripadvisor}) {
            assertEquals(View.VISIBLE, frame.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, frame.findViewById(R.id.ibWhatsapp).getVisibility()); // no WhatsApp here

        frame.findViewById(R.id.bImagenes).performClick();
        // started skips the image download screens and picks the gallery activity, whose mImagenes
        // extra lists the image file names.
        Intent gallery = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ActivityFoto.class.getName()));
        assertTrue(gallery.getStringExtra("mImagenes").contains("p1_portada2.png"));
        frame.findViewById(R.id.bCompartir).performClick();
        Intent send = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Villa del Faro"));
        handles(Intent.ACTION_SENDTO, "mailto");
        frame.findViewById(R.id.ibEmail).performClick();
        // started picks the first started intent that carries data, which is the one this tap
        // started.
        assertEquals("mailto:turismo@villadelfaro.example", started(i -> i.getData() != null).getDataString());
        frame.findViewById(R.id.ibFacebook).performClick();
        assertEquals("https://facebook.com/villadelfaro.example", started(i -> i.getData() != null).getDataString());

        // its map opens on the place's centre with its info window, which leads back here
        frame.findViewById(R.id.bMapa).performClick();
        idle();
        assertTrue(shown(main) instanceof MapFragment);
        assertTrue(markers(main).contains("Hostal Marinero")); // every category, no picker
        List<View> window = find(frame, "infoWindow", new ArrayList<>());
        assertEquals(List.of("Turismo", "Villa del Faro", "El mar a tu alcance"), texts(window.get(0)));
        // Clicking the centre marker's info window leads back to About us.
        window.get(0).performClick();
        idle();
        assertTrue(shown(main) instanceof AboutFragment2);

        // with no gallery photos, both shares send the text alone
        DatabaseHelper.openDatabase(true).delete("imagen", "articulo=0", null);
        // Going through About and back shows About us again after the image rows were deleted.
        main.findViewById(R.id.tvAcercade).performClick();
        idle();
        main.findViewById(R.id.tvNosotros).performClick();
        idle();
        main.findViewById(R.id.frameLayout).findViewById(R.id.bCompartir).performClick();
        // A text/plain type means the share carries no image.
        assertEquals("text/plain", started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // The drawer's share entry gives text/plain too once there are no photos.
        main.findViewById(R.id.tvShare).performClick();
        assertEquals("text/plain", started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void aboutShowsVersionAndTexts() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.tvAcercade).performClick();
        idle();
        assertTrue(shown(main) instanceof AboutFragment);
        List<String> shownTexts = texts(main.findViewById(R.id.drawer_layout));
        // The list of texts is the assertion message, so a failure shows everything that was read.
        assertTrue(shownTexts.toString(), shownTexts.containsAll(List.of(main.getString(R.string.main_acercade),
                "Te ayudamos a conocer la villa.", "v1.0")));
        // The maps button that About us shows is hidden on this screen.
        assertEquals(View.GONE, main.findViewById(R.id.ibGMaps).getVisibility());

        // with no mail or WhatsApp app their buttons do nothing
        shadowOf(app()).checkActivities(true);
        // With checkActivities(true), Robolectric throws when a started intent resolves to no
        // activity, so these taps pass only if the buttons do not start an unresolvable intent.
        main.findViewById(R.id.ibEmail).performClick();
        main.findViewById(R.id.ibWhatsapp).performClick();
        // Turns activity checking back off after the two taps.
        shadowOf(app()).checkActivities(false);
    }
}
