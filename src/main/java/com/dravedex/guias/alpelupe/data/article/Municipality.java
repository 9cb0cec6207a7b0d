/*
 * Seeds the municipio table from the packaged asset. The zip is unzipped, municipios.json is read
 * into rows by Gson through the fields' JSON keys, and every row is written inside one
 * transaction.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.AssetUnzipper;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.InternalFileReader;

/**
 * A row of the municipio table; the base list ships in assets/municipios.zip.
 */
public class Municipality {
    @SerializedName("municipio") public int municipalityId;
    @SerializedName("nombre") public String name;
    @SerializedName("provincia") public int provinceId;

    /**
     * Loads the municipalities of the asset into the table, once the database is first created.
     */
    public static void importMunicipalities() {
        SQLiteDatabase db = null;
        try {
            AssetUnzipper.unzipAsset("municipios.zip");
            Municipality[] municipalities = new Gson().fromJson(InternalFileReader.readFile("municipios.json"), Municipality[].class);
            // Gson returns null for empty text, and then nothing is opened or written.
            if (municipalities == null) return;
            db = DatabaseHelper.openDatabase(true);
            db.beginTransaction();
            for (Municipality municipality : municipalities) {
                ContentValues values = new ContentValues();
                values.put("municipio", municipality.municipalityId);
                values.put("nombre", municipality.name);
                values.put("provincia", municipality.provinceId);
                // CONFLICT_REPLACE turns a clash on a unique key into a replacement rather than an
                // abort, so a repeated import overwrites rows instead of failing.
                db.insertWithOnConflict("municipio", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.endTransactionSafely(db);
        }
    }
}
