/*
 * Drives the app's screens under Robolectric after syncing place 1 from the stub server: the
 * explore list, the category tabs, the article pager, the article details with their buttons, the
 * articulo: link scheme and the photo gallery. Navigation is checked through the fragment in
 * R.id.frameLayout (top), the page a pager makes menu-visible (shown), and the intents the app
 * starts (nextStarted). Each test either opens the main screen or syncs and then launches
 * ActivityArticulo directly with an articulo: URI. Most steps end with idle() so that fragment
 * transactions and posted work finish before the next assert.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.atuccas.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Explore, article pager and details, the articulo: deep link and the photo gallery. */
public class ExploreAndArticleTest extends AppTestBase {

    @Test
    public void exploreOpensCategoryTabsArticleListAndPager() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.bExplora).performClick();
        idle();
        ExploreFragment explore = (ExploreFragment) top(main);
        // texts() collects only visible, non-empty text views, so each category appears as its
        // name followed by its total, and only the top-level categories are listed.
        RecyclerView categories = explore.getView().findViewById(R.id.recyclerView);
        // Only the top-level categories (padre=1), with their totals.
        assertEquals(Arrays.asList("Comer", "2 sitios", "Visitar", "2 lugares", "Dormir", "1 alojamientos"),
                texts(categories));

        // Tapping the first category row opens the tabs screen for it.
        click(categories, 0);
        ArticulosFragment tabs = (ArticulosFragment) top(main);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tab_layout);
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabNames.add(tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Todos", "Restaurantes", "Tapas"), tabNames);
        // The "all" tab lists the articles of the whole category tree.
        ArticleListFragment all = (ArticleListFragment) shown(tabs);
        RecyclerView articles = all.getView().findViewById(R.id.recyclerView);
        // titles() reads only the rows laid out on screen, in display order.
        assertEquals(Arrays.asList("Restaurante El Puerto", "Bar La Lonja"), titles(articles));
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is the third tab, whose list holds only the one article of that category.
        idle();
        assertEquals(Arrays.asList("Bar La Lonja"),
                titles(shown(tabs).getView().findViewById(R.id.recyclerView)));
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(0);
        // Returns to the first tab so that its list, held in articles, is the shown page again
        // before its row is tapped.
        idle();

        click(articles, 1);
        // Tapping the second row opens the pager on that same article, not on the first one.
        ArticlePagerFragment pager = (ArticlePagerFragment) top(main);
        assertEquals("Bar La Lonja", name(shown(pager)));
        ((ViewPager) pager.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
        // Swiping the pager to page 0 shows the previous article in the list, and the activity
        // title follows that article's category.
        idle();
        assertEquals("Restaurante El Puerto", name(shown(pager)));
        assertEquals("Restaurantes", main.getTitle().toString());

        // the tabs' own item clicks open the tapped article
        main.onBackPressed();
        // Back pops the pager so that the tabs fragment is on top again.
        idle();
        // Calls the tabs' click handler directly with article 102 at position 1, bypassing the
        // list views.
        tabs.onItemClick(tabs.getView(), Article.queryArticles("a.articulo=102").get(0), 1);
        idle();
        assertEquals("Bar La Lonja", name(shown(top(main))));
    }

    @Test
    public void articleDetailsFavouriteGalleryShareContactsCodeAndRoute() throws Exception {
        grantPermissions();
        syncPlace("1");
        // The article is opened with no main screen behind it, only a sync.
        ActivityArticulo screen = openArticle(101);
        View page = top(screen).getView();

        // Favourite: stored and shown, and back off again.
        ImageView favourite = page.findViewById(R.id.bFavorito);
        // Each tap flips the favourite row and the icon; getCreatedFromResId tells which drawable
        // resource the icon came from.
        favourite.performClick();
        assertEquals(1, Article.queryArticles("f.articulo=101").size());
        assertEquals(R.drawable.im_verde_favorito_si, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertTrue(Article.queryArticles("f.articulo is not null").isEmpty());
        assertEquals(R.drawable.im_verde_favorito_no, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        // Gallery: the article's photos.
        page.findViewById(R.id.bImagenes).performClick();
        // The gallery gets the article's photos as one string extra, so the assert only looks for
        // both file names inside it.
        Intent gallery = nextStarted();
        assertEquals(ActivityFoto.class.getName(), gallery.getComponent().getClassName());
        String photos = gallery.getStringExtra("mImagenes");
        assertTrue(photos, photos.contains("p1_art101_1.png") && photos.contains("p1_art101_2.png"));

        // Share: with the shown photo once it is downloaded, as text alone when it is not cached.
        ImageView photo = page.findViewById(R.id.iv);
        // A drawable not created from a resource (-1) means the downloaded photo has replaced the
        // placeholder; the download comes from the stub server through the proxy that AppTestBase
        // sets.
        waitFor("article photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
        page.findViewById(R.id.bCompartir).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text ends with the guide code, which is 1 because place 1 was synced.
        assertTrue(text, text.startsWith("Restaurante El Puerto\n\nCocina marinera desde 1985.")
                && text.endsWith("Código de la guía: 1"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The spaces in the article name are percent-encoded in the content URI.
        assertEquals("content://com.dravedex.guias.atuccas.provider/shared_images/Restaurante%20El%20Puerto.jpg",
                stream.toString());
        // Reading one byte shows that the provider resolves the URI to a written file; this
        // depends on FileProvider's cached roots being cleared before each test.
        try (java.io.InputStream in = app().getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        // With both caches empty, no photo is available, so sharing falls back to plain text with
        // no stream.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        page.findViewById(R.id.bCompartir).performClick();
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Call: nothing without a dialer, ACTION_DIAL with one.
        page.findViewById(R.id.bLlamarTop).performClick();
        // No activity handles tel: yet, so the tap starts nothing; handles() then registers one.
        assertNull(nextStarted());
        handles(Intent.ACTION_DIAL, "tel");
        page.findViewById(R.id.bLlamarTop).performClick();
        // Intents are compared through toUri(0), since Intent does not compare by value.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:985000101")).toUri(0), nextStarted().toUri(0));

        // Contact links.
        handles(Intent.ACTION_VIEW, "https");
        // The https handler registered above lets the web link buttons start their intents.
        assertEquals(View.GONE, page.findViewById(R.id.ibWhatsapp).getVisibility());
        assertEquals("https://elpuerto.example", opened(page, R.id.ibWeb));
        assertEquals("https://facebook.com/elpuerto.example", opened(page, R.id.ibFacebook));
        // While checking is on, Robolectric refuses to start an activity that nothing handles; no
        // intent is recorded for the email tap, and checking is turned back off before the mail
        // handler is registered.
        shadowOf(app()).checkActivities(true); // no mail app: the button does nothing
        page.findViewById(R.id.ibEmail).performClick();
        shadowOf(app()).checkActivities(false);
        assertNull(nextStarted());
        handles(Intent.ACTION_SENDTO, "mailto");
        assertEquals("mailto:reservas@elpuerto.example", opened(page, R.id.ibEmail));

        assertEquals("https://tripadvisor.example/elpuerto", opened(page, R.id.ibTripadvisor));

        // Discount code: shown (discounts are on for place 1); the sticker shows it large.
        assertEquals("FARO10", ((TextView) page.findViewById(R.id.tvDiscount)).getText().toString());
        // The discount shows while the route button stays hidden, since article 101 has no route.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvDiscount).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rlRouteGo).getVisibility());
        page.findViewById(R.id.ivCode).performClick();
        idle();
        CodeStickerFragment sticker = (CodeStickerFragment) top(screen);
        assertEquals("FARO10", ((TextView) sticker.getView().findViewById(R.id.tvDiscount)).getText().toString());

        // Route: article 104 has a GPX track; its button opens the map with the route's ends.
        screen = openArticle(104);
        page = top(screen).getView();
        // Article 104 has a track, so the plain map button is hidden and the route button is used
        // instead.
        assertEquals(View.GONE, page.findViewById(R.id.bMapa).getVisibility());
        page.findViewById(R.id.rlRouteGo).performClick();
        idle();
        MapFragment map = (MapFragment) top(screen);
        List<String> markers = new ArrayList<>();
        collectMarkers(map.getView(), markers);
        // The marker positions pass through float, so one end of the route reads as
        // 43.5448,-5.684.
        assertTrue(markers.toString(), markers.contains("43.5448,-5.684"));
    }

    @Test
    public void articuloLinkOpensTheLinkedArticle() throws Exception {
        grantPermissions();
        syncPlace("1");
        // The description's HTML yields one URLSpan, placed over the linked article's name.
        TextView description = top(openArticle(101)).getView().findViewById(R.id.tvDescripcion);
        Spanned html = (Spanned) description.getText();
        URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("Bar La Lonja", html.subSequence(html.getSpanStart(links[0]), html.getSpanEnd(links[0])).toString());
        // Clicking the span starts a view intent whose data is articulo:102.
        links[0].onClick(description);
        Intent link = nextStarted();
        assertEquals(Uri.parse("articulo:102"), link.getData());
        // The manifest sends the link to ActivityArticulo, which shows article 102.
        ComponentName target = link.resolveActivity(app().getPackageManager());
        // Resolving through the package manager uses the manifest's intent filter, so the link
        // must reach ActivityArticulo without naming it.
        assertEquals(ActivityArticulo.class.getName(), target.getClassName());
        ActivityArticulo linked = launch(ActivityArticulo.class, new Intent(link).setComponent(target));
        assertEquals("Bar La Lonja", name(top(linked)));
        // The title shows the linked article's category.
        assertEquals("Tapas", ((TextView) linked.findViewById(R.id.tvTitle)).getText().toString());
        // a second link reaching the open screen shows its article
        ActivityController<ActivityArticulo> open = Robolectric.buildActivity(ActivityArticulo.class, link.setComponent(target)).setup();
        // newIntent on a screen that is already open must switch it to article 101 and update both
        // the name and the title.
        open.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("articulo:101")).setComponent(target));
        idle();
        assertEquals("Restaurante El Puerto", name(top(open.get())));
        assertEquals("Restaurantes", ((TextView) open.get().findViewById(R.id.tvTitle)).getText().toString());

        // Unknown, non-numeric or missing ids close the screen.
        assertTrue(openArticle(999).isFinishing());
        // Article 999 does not exist, articulo:x is not a number, and the last intent has no data;
        // each must finish the screen.
        assertTrue(launch(ActivityArticulo.class, new Intent(Intent.ACTION_VIEW, Uri.parse("articulo:x"))
                .setClass(app(), ActivityArticulo.class)).isFinishing());
        assertTrue(launch(ActivityArticulo.class, new Intent(app(), ActivityArticulo.class)).isFinishing());
    }

    @Test
    public void photoGalleryShowsPositionAndPages() throws Exception {
        grantPermissions();
        syncPlace("1");
        ArrayList<ArticleImage> images = ArticleImage.findWhere("i.articulo=101");
        ActivityFoto foto = launch(ActivityFoto.class, ActivityFoto.Companion.newIntent(app(), images, 0, 1));
        TextView position = foto.findViewById(R.id.tvPos);
        // The counter is one-based: the first of two photos shows 1 / 2.
        assertEquals("1 / 2", position.getText().toString());
        ViewPager pager = foto.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        idle();
        assertEquals("2 / 2", position.getText().toString());
        // Both captions are found because ViewPager keeps the page next to the current one laid
        // out.
        assertTrue(texts(pager).containsAll(Arrays.asList("Comedor", "Terraza")));

        // One photo: no counter; no photos: the screen closes.
        foto = launch(ActivityFoto.class, ActivityFoto.Companion.newIntent(app(),
                new ArrayList<>(images.subList(0, 1)), 0, 1));
        // With a single photo the counter is hidden, and an empty list finishes the screen.
        assertEquals(View.GONE, foto.findViewById(R.id.tvPos).getVisibility());
        assertTrue(launch(ActivityFoto.class, ActivityFoto.Companion.newIntent(app(), new ArrayList<>(), 0, 1))
                .isFinishing());
    }

    /**
     * The fragment that fills the activity's main container, which is where each navigation step
     * puts its screen.
     */
    private static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The page a pager of fragments shows (the adapter makes only it menu-visible). */
    private static Fragment shown(Fragment host) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Reads the article name shown on an article page.
     */
    private static String name(Fragment article) {
        return ((TextView) article.getView().findViewById(R.id.tvNombre)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns only rows that are laid out, so the position must
     * be on screen; idle() lets the transaction that the tap starts run.
     */
    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return result;
    }

    private static ActivityArticulo openArticle(long id) {
        // setClass makes the intent explicit, and the id becomes the URI's scheme-specific part,
        // as in articulo:101.
        return launch(ActivityArticulo.class, new Intent(Intent.ACTION_VIEW, Uri.parse("articulo:" + id))
                .setClass(app(), ActivityArticulo.class));
    }

    /**
     * Asserts that the button is visible, taps it, and returns the data of the intent it started;
     * a handler for the scheme must be registered first.
     */
    private static String opened(View page, int button) {
        assertEquals(View.VISIBLE, page.findViewById(button).getVisibility());
        page.findViewById(button).performClick();
        return nextStarted().getDataString();
    }

    /**
     * Walks the view tree for views tagged with a map Marker and records each marker's position as
     * float "lat,lon".
     */
    private static void collectMarkers(View view, List<String> result) {
        if (view.getTag() instanceof com.google.android.gms.maps.model.Marker) {
            com.google.android.gms.maps.model.LatLng p =
                    ((com.google.android.gms.maps.model.Marker) view.getTag()).getPosition();
            result.add((float) p.latitude + "," + (float) p.longitude);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectMarkers(((android.view.ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
