/*
 * Tests the SQLite database the app builds behind util.DatabaseHelper's shared connection: the
 * tables it creates, the province and municipality rows seeded from zipped JSON assets, upgrades
 * from older schema versions, batched storing of synced place data, category-tree queries,
 * favourites, and the preference store that hides its values. The schema() and rows() helpers read
 * through openDatabase(false), the same connection the app uses, so they see what the app sees
 * after a create or an upgrade. store() writes an AppDataResponse in the order the sync does.
 * restartWithOldDatabase depends on AppTestBase.endProcessState dropping the cached connection
 * before it swaps the database file and reruns the application's start-up.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.fragment.app.FragmentActivity;

import com.dravedex.guias.alpelupe.adapter.CategoryPagerAdapter;
import com.dravedex.guias.alpelupe.data.article.AppDataResponse;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.data.article.GpxPoint;
import com.dravedex.guias.alpelupe.data.article.Municipality;
import com.dravedex.guias.alpelupe.data.article.Province;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.CryptoUtil;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.InternalFileReader;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

/** The database the app creates, upgrades and seeds, what it stores, and its encrypted preferences. */
public class DataTest extends AppTestBase {
    /**
     * Parses both the zipped assets and the inline JSON below; the inline strings use single
     * quotes, which these tests rely on Gson's fromJson accepting.
     */
    private static final Gson GSON = new Gson();

    /** Table -> column names, as the app's shared connection sees them. */
    private static Map<String, Set<String>> schema() {
        SQLiteDatabase db = DatabaseHelper.openDatabase(false);
        // TreeMap and TreeSet keep tables and columns sorted, so two schemas compare equal even
        // when an upgrade added columns in another order than a fresh create.
        Map<String, Set<String>> schema = new TreeMap<>();
        // android_metadata, which SQLiteOpenHelper adds on its own, is left out by the NOT LIKE
        // filter so only the app's tables are compared.
        for (String table : rows("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%'")) {
            Set<String> columns = new TreeSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) columns.add(c.getString(1));
            }
            schema.put(table, columns);
        }
        return schema;
    }

    /**
     * Returns the first column of every row as a string; callers join several columns with || in
     * the SQL so that one list can be compared at once.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.openDatabase(false).rawQuery(sql, null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    private static String unzipAsset(String name) throws Exception {
        // Reads the asset from the source tree rather than through the app, so the test compares
        // the database with the same files the app seeds from.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/assets/" + name))) {
            // Only the first zip entry is read; readAllBytes stops at the end of that entry.
            zip.getNextEntry();
            return new String(zip.readAllBytes(), "UTF-8");
        }
    }

    private static List<String> names(List<Article> articles) {
        return articles.stream().map(a -> a.name).collect(Collectors.toList());
    }

    /** Stores a place's data in the order the sync does. */
    private static void store(AppDataResponse data) {
        Article.insertArticles(null, data.articles);
        GpxPoint.saveAll(null, data.articles);
        ArticleImage.saveAll(null, data.articleImages);
        Category.saveAll(null, data.categories);
        // Info images go through the same saveAll as article images; the batch test shows their
        // rows, with article id 0, outliving a later save of article images.
        ArticleImage.saveAll(null, data.infoImages);
    }

    /** A new start of the app over a database file left at an old version with the given SQL. */
    private void restartWithOldDatabase(int version, String... sql) throws Exception {
        // Closes and clears the static connection and the seeded flag first; otherwise the app
        // would keep using its handle to the file deleted on the next line.
        endProcessState();
        app().deleteDatabase("AppRuralDB");
        // A throwaway helper at the old version: because the file is new, its onCreate runs the
        // given SQL and the file is stamped with that version, and the empty onUpgrade is never
        // reached.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app(), "AppRuralDB", null, version) {
            @Override public void onCreate(SQLiteDatabase db) {
                for (String s : sql) db.execSQL(s);
            }
            @Override public void onUpgrade(SQLiteDatabase db, int from, int to) { }
        };
        // Opening forces the file to be created; closing it right after lets the app open the file
        // on its own during the rerun start-up below.
        old.getWritableDatabase();
        old.close();
        ((MyApplication) app()).onCreate();
    }

    @Test
    public void freshDatabaseIsCreatedAndSeededFromAssets() throws Exception {
        // The expected list is alphabetical because schema() returns its tables from a TreeMap.
        assertEquals(Arrays.asList("acercade", "articulo", "categoria", "categoriafiltro", "favorito", "gpxpunto",
                "imagen", "info", "municipio", "provincia"), new ArrayList<>(schema().keySet()));
        // Both sides are built as sorted "id name" strings, so the rows must match the asset
        // exactly, with nothing missing and nothing extra.
        assertEquals(Arrays.stream(GSON.fromJson(unzipAsset("provincias.zip"), Province[].class))
                        .map(p -> p.provinceId + " " + p.name).sorted().collect(Collectors.toList()),
                rows("SELECT provincia||' '||nombre FROM provincia ORDER BY 1"));
        assertEquals(Arrays.stream(GSON.fromJson(unzipAsset("municipios.zip"), Municipality[].class))
                        .map(m -> m.municipalityId + " " + m.name + " " + m.provinceId).sorted().collect(Collectors.toList()),
                rows("SELECT municipio||' '||nombre||' '||provincia FROM municipio ORDER BY 1"));
        // Start-up sets the ringtone preference; the upgrade test clears it and expects it back
        // after a restart.
        assertNotNull(PrefsHelper.getRawString("notif.ringtone", null));

        // a character split across two 1024-byte reads is read whole
        String text = "a".repeat(1023) + "ñandú";
        // Worked case: 1023 one-byte letters fill bytes 0 to 1022, and the two UTF-8 bytes of the
        // next letter fall at 1023 and 1024, so the first 1024-byte read ends inside that
        // character.
        Files.write(app().getFileStreamPath("split.json").toPath(), text.getBytes("UTF-8"));
        assertEquals(text, InternalFileReader.readFile("split.json"));
    }

    @Test
    public void upgradeKeepsDataFromLaterVersionsAndRebuildsVeryOldOnes() throws Exception {
        // The schema of a fresh create, used as the target that both upgrades must reach.
        Map<String, Set<String>> fresh = schema();
        // Version 16041304: the schema before every later step; its rows stay.
        PrefsHelper.putRawString("notif.ringtone", null);
        // Clears the ringtone preference before the restart so the later assert shows that
        // start-up writes it again; this old schema has no gpxpunto table, which the upgrade must
        // add.
        restartWithOldDatabase(16041304,
                "CREATE TABLE provincia (provincia INTEGER,nombre TEXT,PRIMARY KEY (provincia))",
                "CREATE TABLE municipio (municipio INTEGER,nombre TEXT,provincia INTEGER,PRIMARY KEY (municipio))",
                "CREATE TABLE articulo (articulo INTEGER,nombre TEXT,descripcion TEXT,descripcion2 TEXT,categoria INTEGER,direccion TEXT,cp TEXT,telefono TEXT,municipio INTEGER,provincia INTEGER,latitud REAL,longitud REAL,PRIMARY KEY (articulo))",
                "CREATE TABLE favorito (articulo INTEGER,PRIMARY KEY (articulo))",
                "CREATE TABLE categoria (categoria INTEGER,nombre TEXT,subtitulo TEXT,descripcion TEXT,padre INTEGER,imagen TEXT,imagen2 TEXT,imagen3 TEXT,total INTEGER,PRIMARY KEY (categoria))",
                "CREATE TABLE info (nombre TEXT,sector TEXT,descripcion TEXT,eslogan TEXT,direccion TEXT,cp TEXT,telefono TEXT,fax TEXT,whatsapp TEXT,email TEXT,facebook TEXT,municipio INTEGER,provincia INTEGER,latitud REAL,longitud REAL,web TEXT,icono TEXT)",
                "CREATE TABLE imagen (imagen TEXT,articulo INTEGER,texto TEXT)",
                "CREATE TABLE categoriafiltro (categoria INTEGER,PRIMARY KEY (categoria))",
                "CREATE TABLE acercade (titulo TEXT,subtitulo TEXT,web TEXT,descripcion TEXT,email TEXT)",
                "INSERT INTO articulo (articulo,nombre,descripcion2,categoria) VALUES (7,'Casa Vieja','',5)",
                "INSERT INTO favorito VALUES (7)",
                "INSERT INTO imagen VALUES ('v.png',7,'')");
        // Equal to the fresh schema, so every missing table and column was added without dropping
        // the old rows.
        assertEquals(fresh, schema());
        Article kept = Article.queryArticles("a.articulo=7").get(0);
        assertEquals("Casa Vieja", kept.name);
        assertTrue(kept.favorite);
        // The old imagen table had only imagen, articulo and texto, so start must come out as 1
        // for a row written before that field existed.
        assertEquals(1, ArticleImage.findWhere("i.articulo=7").get(0).start);
        assertNotNull(PrefsHelper.getRawString("notif.ringtone", null));

        // Below 16041304 the tables are rebuilt empty, the preferences cleared and the base data loaded again.
        PrefsHelper.putLong("lugar.id", 5);
        // 16010101 is below the 16041304 threshold, so this file takes the rebuild path and the
        // lugar.id value set just above must be cleared.
        restartWithOldDatabase(16010101, "CREATE TABLE articulo (articulo INTEGER,nombre TEXT)",
                "INSERT INTO articulo VALUES (7,'Casa Vieja')");
        assertEquals(fresh, schema());
        assertEquals(0, Article.queryArticles(null).size());
        assertEquals(0, PrefsHelper.getLong("lugar.id", 0));
        // Three provincia rows shows the base data was seeded again after the rebuild.
        assertEquals(3, rows("SELECT nombre FROM provincia").size());
    }

    @Test
    public void encryptedPreferencesRoundTrip() throws Exception {
        String url = server.adminUrl() + "?id=1";
        PrefsHelper.putEncryptedString("lugar.qr", url);
        PrefsHelper.putSecureString("code", "O'Brien");
        PrefsHelper.putLong("lugar.id", 42);
        // Each raw stored value, the long included, must not contain its plain text.
        assertFalse(PrefsHelper.getRawString("lugar.qr", "").contains(url));
        assertFalse(PrefsHelper.getRawString("code", "").contains("O'Brien"));
        assertFalse(PrefsHelper.getRawString("lugar.id", "").contains("42"));
        // a later launch reads them with the key it kept
        CryptoUtil.init("YOUR_CRYPTO_KEY");
        assertEquals(url, PrefsHelper.getDecryptedString("lugar.qr", ""));
        assertEquals("O'Brien", PrefsHelper.getDecryptedString("code", ""));
        assertEquals(42, PrefsHelper.getLong("lugar.id", 0));
        // A key that was never stored gives back the default.
        assertEquals("none", PrefsHelper.getDecryptedString("missing", "none"));
    }

    @Test
    public void batchedInsertsPast25RowsAndImageGroups() {
        // Thirty articles and thirty images run past 25 rows, so the rows after the first 25 must
        // be stored as well; the asserts check their order and the last id.
        StringBuilder articles = new StringBuilder(), images = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            // Each article i gets two route points, (i, 1) and (i, 2), so 30 articles give 60
            // gpxpunto rows.
            articles.append(String.format("%s{'id':%d,'directorio':1,'nombre':'A%d','descripcion2':'','categoria':5,"
                    + "'gpx_puntos':[{'lat':%d,'lon':1},{'lat':%d,'lon':2}]}", i > 1 ? "," : "", i, i, i, i));
            images.append(String.format("%s{'id':'i%d.png','id_articulo':%d,'texto':'t%d'}", i > 1 ? "," : "", i, i, i));
        }
        // One category (5, parent 1) holds every article, and one info image has article id 0,
        // which sets it apart from the thirty article images.
        AppDataResponse data = GSON.fromJson("{'articles':[" + articles + "],'articleImages':[" + images
                + "],'categories':[{'cat_id':5,'cat_padre':1,'cat_name':'C'}],'infoImages':[{'id':'p.png','id_articulo':0}]}",
                AppDataResponse.class);
        store(data);
        List<Article> stored = Article.queryByCategory(5, null);
        // The stored order must match the input order, not just the same set of names.
        assertEquals(names(data.articles), names(stored));
        assertEquals(30, stored.get(29).articleId);
        assertEquals(60, rows("SELECT articulo FROM gpxpunto").size());
        ArrayList<GpxPoint> route = GpxPoint.findByArticle(30);
        assertEquals(2, route.size());
        // For article 30 the first point has latitude 30 and the second has longitude 2, which
        // shows the points keep their order within a route.
        assertEquals(30, route.get(0).latitude, 0);
        assertEquals(2, route.get(1).longitude, 0);
        assertEquals(30, ArticleImage.findWhere("i.articulo>0").size());
        assertEquals("t30", ArticleImage.findWhere("i.articulo=30").get(0).text);
        assertEquals(1, ArticleImage.findWhere("i.articulo=0").size());
        // saving article images again leaves the place's images
        ArticleImage.saveAll(null, data.articleImages.subList(0, 25));
        // Saving 25 article images replaces all 30 (the count drops to 25), while the info image
        // with article id 0 stays.
        assertEquals(25, ArticleImage.findWhere("i.articulo>0").size());
        assertEquals(1, ArticleImage.findWhere("i.articulo=0").size());

        // an image save that fails part way keeps the images it was to replace
        DatabaseHelper.openDatabase(true).execSQL("CREATE TEMP TRIGGER fail_insert BEFORE INSERT ON imagen "
                + "WHEN new.imagen='i2.png' BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        // The temporary trigger created above aborts the insert of i2.png, the second row; it
        // exists only on this connection and goes away when endProcessState closes it. The count
        // staying at 25 requires the delete of the old images and the new inserts to be undone
        // together.
        ArticleImage.saveAll(null, data.articleImages);
        assertEquals(25, ArticleImage.findWhere("i.articulo>0").size());
    }

    @Test
    public void categoryTreeFavouritesAndQuotedSearch() throws Exception {
        // Starts from the place-1 data that the stub admin server serves.
        AppDataResponse data = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/admin/places/1.json")), "UTF-8"),
                AppDataResponse.class);
        // Adds article 106 under category 12, article 107 under 11 with an apostrophe in its HTML
        // description, and article 108 under a new category 13 whose parent is 11; the expected
        // order below has the three added articles after the place's own two.
        data.articles.addAll(Arrays.asList(GSON.fromJson("[{'id':106,'directorio':1,'nombre':\"Bar O'Brien\",'descripcion2':'','categoria':12},"
                + "{'id':107,'directorio':1,'nombre':'Sidra','descripcion2':\"<p>De O'Brien</p>\",'categoria':11},"
                + "{'id':108,'directorio':1,'nombre':'Cueva','descripcion2':'','categoria':13}]", Article[].class)));
        data.categories.add(GSON.fromJson("{'cat_id':13,'cat_padre':11,'cat_name':'N'}", Category.class));
        store(data);
        // 13 is a subcategory of 11, a subcategory of 10
        assertEquals(Arrays.asList("Restaurante El Puerto", "Bar La Lonja", "Bar O'Brien", "Sidra", "Cueva"),
                names(Article.queryByCategory(10, null)));
        // After this toggle, the favourite filter below must return only article 106.
        Article.queryArticles("a.articulo=106").get(0).toggleFavorite(null, null, null);
        assertEquals(Arrays.asList("Bar O'Brien"), names(Article.queryByCategory(10, "f.articulo is not null")));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String all = app().getString(com.dravedex.guias.atuccas.R.string.tab_all);
        // The search text contains an apostrophe, which must not break the tab queries. With the
        // last argument false there are three tabs; with it true the Restaurantes tab drops out.
        assertEquals(Arrays.asList(all, "Restaurantes", "Tapas"), tabs(new CategoryPagerAdapter(
                activity.getSupportFragmentManager(), 10, "O'Brien", false)));
        assertEquals(Arrays.asList(all, "Tapas"), tabs(new CategoryPagerAdapter(
                activity.getSupportFragmentManager(), 10, "O'Brien", true)));
        // a category is found in a map under another instance with its id
        HashMap<Category, Boolean> selected = new HashMap<>();
        selected.put(Category.findFirst("categoria=13"), true);
        assertTrue(selected.get(Category.findFirst("categoria=13")));
    }

    /**
     * Collects the adapter's page titles in page order.
     */
    private static List<String> tabs(CategoryPagerAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(String.valueOf(adapter.getPageTitle(i)));
        return titles;
    }
}
