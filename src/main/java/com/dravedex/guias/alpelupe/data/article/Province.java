/*
 * Seeds the provincia table from the packaged asset. provincias.zip is unzipped, provincias.json
 * is read into rows by Gson, and all rows are written in one transaction.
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
 * A row of the provincia table; the base list ships in assets/provincias.zip.
 */
public class Province {
    @SerializedName("provincia") public int provinceId;
    @SerializedName("nombre") public String name;

    /**
     * Loads the provinces of the asset into the table, once the database is first created.
     */
    public static void importProvinces() {
        SQLiteDatabase db = null;
        try {
            AssetUnzipper.unzipAsset("provincias.zip");
            Province[] provinces = new Gson().fromJson(InternalFileReader.readFile("provincias.json"), Province[].class);
            // Gson returns null for empty text, and then the database is not touched at all.
            if (provinces == null) return;
            db = DatabaseHelper.openDatabase(true);
            db.beginTransaction();
            for (Province province : provinces) {
                ContentValues values = new ContentValues();
                values.put("provincia", province.provinceId);
                values.put("nombre", province.name);
                // A row that clashes on a unique key replaces the old one, so running the import
                // again does not abort the transaction.
                db.insertWithOnConflict("provincia", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.endTransactionSafely(db);
        }
    }
}
