/*
 * Creates and migrates the app's SQLite database, then loads base data into a freshly built one.
 * openReadable opens the database under version 19011901, which leads to onCreate for a new file
 * or to onUpgrade for an older version. Both paths can reach createTables, which builds every
 * table, stores a default notification sound setting and sets the static seeded flag. openReadable
 * reads that flag only after the open step, and when it is set imports provinces and
 * municipalities.
 */
package com.dravedex.guias.alpelupe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.guias.alpelupe.data.article.Municipality;
import com.dravedex.guias.alpelupe.data.article.Province;
import com.dravedex.guias.alpelupe.util.PrefsHelper;

public class DatabaseHelper extends com.dravedex.guias.alpelupe.util.DatabaseHelper {

    /**
     * Set to true by createTables, so it is true after a fresh creation and after the full rebuild
     * in onUpgrade.
     */
    public static boolean seeded;

    /**
     * Private, so instances come only from openReadable.
     */
    private DatabaseHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    static void openReadable() {
        // Raising this number sends existing databases through onUpgrade, starting from the
        // version they have stored.
        DatabaseHelper databaseHelper = new DatabaseHelper(MyApplication.appContext, "AppRuralDB", null, 19011901);
        databaseHelper.getReadableDatabase();
        // Closed straight away, because opening is needed only to trigger creation or migration
        // before the seeded check.
        databaseHelper.close();
        // Freshly created database: load the base data
        if (seeded) {
            Province.importProvinces();
            Municipality.importMunicipalities();
        }
    }

    /**
     * Builds the latest schema in one pass. categoria.padre points to a parent row of the same
     * table, and the primary keys keep provincia, municipio, articulo, favorito, categoria and
     * categoriafiltro to one row per id.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE provincia (provincia INTEGER,nombre TEXT,PRIMARY KEY (provincia))");
        db.execSQL("CREATE TABLE municipio (municipio INTEGER,nombre TEXT,provincia INTEGER,PRIMARY KEY (municipio))");
        db.execSQL("CREATE TABLE articulo (articulo INTEGER,directorio INTEGER,nombre TEXT,descripcion TEXT,descripcion2 TEXT,categoria INTEGER,direccion TEXT,cp TEXT,telefono TEXT,whatsapp TEXT,email TEXT,web TEXT,facebook TEXT,gmaps TEXT,tripadvisor TEXT,municipio INTEGER,provincia INTEGER,latitud REAL,longitud REAL,descuento TEXT,orden INTEGER,gpx TEXT,PRIMARY KEY (articulo))");
        db.execSQL("CREATE TABLE favorito (articulo INTEGER,PRIMARY KEY (articulo))");
        db.execSQL("CREATE TABLE categoria (categoria INTEGER,nombre TEXT,subtitulo TEXT,descripcion TEXT,padre INTEGER REFERENCES categoria,imagen TEXT,imagen2 TEXT,imagen3 TEXT,total INTEGER,orden INTEGER,PRIMARY KEY (categoria))");
        db.execSQL("CREATE TABLE info (nombre TEXT,sector TEXT,descripcion TEXT,eslogan TEXT,direccion TEXT,cp TEXT,telefono TEXT,fax TEXT,whatsapp TEXT,email TEXT,facebook TEXT,gmaps TEXT,tripadvisor TEXT,municipio INTEGER,provincia INTEGER,latitud REAL,longitud REAL,web TEXT,icono TEXT,solicitarCodigos INTEGER,mostrarDescuentos INTEGER)");
        // New tables default inicio to 0, while rows already present when onUpgrade adds this
        // column get 1.
        db.execSQL("CREATE TABLE imagen (imagen TEXT,articulo INTEGER,texto TEXT,inicio INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE categoriafiltro (categoria INTEGER,PRIMARY KEY (categoria))");
        db.execSQL("CREATE TABLE acercade (titulo TEXT,subtitulo TEXT,web TEXT,descripcion TEXT,email TEXT,telefono TEXT,whatsapp TEXT,facebook TEXT,tripadvisor TEXT)");
        db.execSQL("CREATE TABLE gpxpunto (articulo INTEGER,latitud REAL,longitud REAL)");

        // The same default sound setting that the upgrade step below 16090102 writes.
        PrefsHelper.putRawString("notif.ringtone", "content://settings/system/notification_sound");
        // Set only after every table exists.
        seeded=true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the stored version is below its threshold, and the steps are checked
        // in ascending order, so one upgrade can apply several. For example, a database at
        // 17061901 skips everything up to that step, then adds articulo.orden, articulo.directorio
        // and articulo.gpx, creates gpxpunto and adds categoria.orden.
        if (oldVersion < 16041304) {
            execSafely(db, "DROP TABLE IF EXISTS provincia");
            execSafely(db, "DROP TABLE IF EXISTS municipio");
            execSafely(db, "DROP TABLE IF EXISTS articulo");
            execSafely(db, "DROP TABLE IF EXISTS favorito");
            execSafely(db, "DROP TABLE IF EXISTS categoria");
            execSafely(db, "DROP TABLE IF EXISTS info");
            execSafely(db, "DROP TABLE IF EXISTS imagen");
            execSafely(db, "DROP TABLE IF EXISTS categoriafiltro");
            execSafely(db, "DROP TABLE IF EXISTS acercade");
            // Below this threshold all listed tables are dropped and all preferences cleared. The
            // rebuild that follows sets seeded, so openReadable reloads provinces and
            // municipalities.
            PrefsHelper.clearAll();
            createTables(db);
        }
        if (oldVersion < 16082601) {
            // Existing image rows get inicio 1 through the column default.
            execSafely(db, "ALTER TABLE imagen ADD COLUMN inicio INTEGER DEFAULT 1");
        }
        if (oldVersion < 16082901) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN descuento TEXT");
        }
        if (oldVersion < 16090102) {
            PrefsHelper.putRawString("notif.ringtone", "content://settings/system/notification_sound");
        }
        if (oldVersion < 16090501) {
            execSafely(db, "ALTER TABLE info ADD COLUMN solicitarCodigos INTEGER");
        }
        if (oldVersion < 16112102) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN telefono TEXT");
            execSafely(db, "ALTER TABLE acercade ADD COLUMN whatsapp TEXT");
        }
        if (oldVersion < 16112201) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN facebook TEXT");
        }
        if (oldVersion < 17061603) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN whatsapp TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN email TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN web TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN facebook TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN mostrarDescuentos INTEGER");
        }
        if (oldVersion < 17061901) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN gmaps TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN gmaps TEXT");
        }
        if (oldVersion < 17070301) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN orden INTEGER");
        }
        if (oldVersion < 17090401) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN directorio INTEGER");
        }
        if (oldVersion < 17090403) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN gpx INTEGER");
        }
        if (oldVersion < 18112101) {
            // Adds the GPX points table to databases that were created before it existed.
            execSafely(db, "CREATE TABLE gpxpunto (articulo INTEGER,latitud REAL,longitud REAL)");
        }
        if (oldVersion < 19011901) {
            execSafely(db,"ALTER TABLE categoria ADD COLUMN orden INTEGER");
        }
    }

}
