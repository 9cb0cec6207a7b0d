/*
 * Holds one track coordinate and stores the points of articles in the local gpxpunto table.
 * findByArticle reads one article's latitude and longitude pairs back. saveAll clears the table
 * and rewrites every article's points in one transaction using batched multi-row inserts, with
 * each row tagged with its owning article's id.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class GpxPoint {
    @SerializedName("lat")
    public double latitude;

    @SerializedName("lon")
    public double longitude;

    public GpxPoint(long articleId, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Rows come back in storage order, since no ORDER BY is given; errors are printed and give a
     * partial or empty list.
     */
    public static ArrayList<GpxPoint> findByArticle(long articleId) {
        ArrayList<GpxPoint> result = new ArrayList<GpxPoint>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.openDatabase(false);

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            String[] columns = {"articulo,latitud,longitud"};

            queryBuilder.setTables("gpxpunto");

            // articleId is a long written directly into the clause, so no quoting is involved.
            String selection = "articulo=" + articleId;

            cursor = queryBuilder.query(db, columns, selection, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    result.add(new GpxPoint(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2)));
                } while (cursor.moveToNext());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Catches its own errors, so when called from saveAll a failed delete is printed and saving
     * continues.
     */
    public static void deleteAll(SQLiteDatabase db) {
        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            db.delete("gpxpunto", null, null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces all stored points with those of the given articles; an article with a null point
     * list adds nothing. A null db opens a writable one.
     */
    public static void saveAll(SQLiteDatabase db, List<Article> articles) {
        final int recsPerStatement = 25;

        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            db.beginTransaction();
            deleteAll(db);

            // Points are counted first because both the size of the last statement and the final
            // flush depend on how many points remain overall.
            int total = 0;

            for(Article article : articles) {
                total += article.gpxPoints == null ? 0 : article.gpxPoints.size();
            }

            // With no points the table is still cleared.
            if (total < 1) {
                db.setTransactionSuccessful();
                return;
            }

            // Zero-based position of the current point across all articles, unlike recs_index,
            // which restarts with each statement.
            int index = -1;
            int recs_index = -1;


            String sql = "";
            Object[] bindArgs = null;

            // Rows are inserted in multi-row statements of up to recsPerStatement rows each
            for(Article article : articles) {
                if (article.gpxPoints != null) {

                    for(GpxPoint point : article.gpxPoints) {

                        index++;

                        if(recs_index == -1) {
                            sql = "INSERT INTO gpxpunto (articulo,latitud,longitud) VALUES ";
                            // With 30 points in total, the first statement gets 75 slots (25 rows)
                            // and the second, starting at index 25, gets 15 slots (5 rows).
                            bindArgs = new Object[3 * Math.min(recsPerStatement, total - index)];
                            recs_index = 0;
                        }

                        recs_index++;

                        sql += "(?, ?, ?)";

                        int startFrom = (recs_index-1)*3;

                        // Each row takes its id from the enclosing article, since GpxPoint keeps
                        // no article id.
                        bindArgs[startFrom] = article.articleId;
                        bindArgs[startFrom+1] = point.latitude;
                        bindArgs[startFrom+2] = point.longitude;

                        // Executes on a full statement or on the last point overall; with 30
                        // points it executes at index 24 and 29.
                        if(recs_index >= recsPerStatement || index >= total - 1) {

                            db.execSQL(sql, bindArgs);

                            recs_index = -1;
                        } else {
                            sql += ",";
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Also reached after the early return above, so the transaction is closed on that path
            // too.
            DatabaseHelper.endTransactionSafely(db);
        }
    }
}
