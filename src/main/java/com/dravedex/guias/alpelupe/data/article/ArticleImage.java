/*
 * Maps rows of the local imagen table to objects, builds their remote or drawable URLs and
 * displays them through the Universal Image Loader singleton. Every lookup goes through findWhere,
 * which joins imagen with articulo and favorito and applies a caller-supplied WHERE clause.
 * findFirst, findRandom and pickRandom choose one row from that list, and the bind and load
 * helpers pass the chosen URL to an ImageView. Map marker icons are decoded from the loader's disk
 * cache and kept in a static map keyed by URL, while saveAll replaces stored rows in one
 * transaction using batched multi-row inserts.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
import com.dravedex.guias.alpelupe.util.NumberParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleImage {
    /**
     * Scaled marker icons keyed by image URL and shared by every caller of loadMarker; entries are
     * added but never removed.
     */
    private static HashMap<String, BitmapDescriptor> markerCache = new HashMap<>();

    @SerializedName("id")
    public String imageKey;

    @SerializedName("id_articulo")
    public long articleId;

    @SerializedName("texto")
    public String text;

    @SerializedName("inicio")
    public byte start;

    public ArticleImage(int resourceId, String text) {
        imageKey = "drawable://" + resourceId;
        this.text = text;
    }

    /**
     * Used by findWhere to wrap one cursor row.
     */
    public ArticleImage(String imageKey, long articleId, String text, byte start) {
        this.imageKey = imageKey;
        this.articleId = articleId;
        this.text = text;
        this.start = start;
    }

    public static String clientImageUrl(String imageName) {
        return "http://images.guides.example/admin/images/clientes/" + imageName;
    }

    /**
     * A null or empty name yields null rather than a bare directory URL.
     */
    public static String categoryImageUrl(String imageName) {
        return TextUtils.isEmpty(imageName) ? null : "http://images.guides.example/admin/images/categorias/" + imageName;
    }

    public String articleImageUrl() {
        return "http://images.guides.example/admin/images/articulos/" + imageKey;
    }

    /**
     * Queries with the given WHERE clause, shows the first match's image via load, and returns
     * that image, or null when nothing matched.
     */
    public static ArticleImage bindFirst(ImageView imgView, String selection) {
        ArticleImage image = findFirst(selection);
        if (image != null) {
            image.load(imgView);
        }
        return image;
    }

    /**
     * Same as bindFirst, but picks a random row among the matches.
     */
    public static ArticleImage bindRandom(ImageView imgView, String selection) {
        ArticleImage image = findRandom(selection);
        if (image != null) {
            image.load(imgView);
        }
        return image;
    }

    /**
     * Uses loadInto, so the URL comes from imageUrl, and a view id not found in the activity is
     * skipped instead of failing.
     */
    public static void loadRandomInto(Activity activity, int viewId, String selection) {
        ArticleImage image = pickRandom(selection);
        if (image != null) {
            image.loadInto(activity.findViewById(viewId));
        }
    }

    public static void loadCategoryImage(ImageView imgView, String imageName) {
        ImageLoader.getInstance().displayImage(
                categoryImageUrl(imageName),
                imgView);
    }

    /**
     * Returns a remembered marker, or builds one only when the image is already in the loader's
     * disk cache. Otherwise it returns null without downloading anything, so a marker appears only
     * after the image was fetched elsewhere.
     */
    public static BitmapDescriptor loadMarker(Context context, String imageUrl, int width, int height) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        BitmapDescriptor marker = markerCache.get(imageUrl);

        if (marker == null) {
            File file = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());

            if (file != null) {
                // Width and height are converted with DisplayUtils.dpToPx before scaling the
                // decoded bitmap.
                marker = BitmapDescriptorFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                        BitmapFactory.decodeFile(file.getAbsolutePath(), null),
                        DisplayUtils.dpToPx(context, width),
                        DisplayUtils.dpToPx(context, height),
                        true));

                // Only successful decodes are stored, so a cache miss is tried again on the next
                // call.
                markerCache.put(imageUrl, marker);
            }
        }

        return marker;
    }

    public void load(ImageView imgView) {

        ImageLoader.getInstance().displayImage(
                articleImageUrl(),
                imgView);
    }

    public void showText(TextView textView) {

        // Null or empty text is shown as an empty string, so the view's old text is always
        // replaced.
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    private static ArticleImage findFirst(String selection) {
        ArrayList<ArticleImage> images = findWhere(selection);
        if (images.size() > 0) {
            return images.get(0);
        }
        return null;
    }

    private static ArticleImage findRandom(String selection) {
        ArrayList<ArticleImage> images = findWhere(selection);
        if (images.size() > 0) {
            // Bounds 0 and size-1 are passed; with a single match both bounds are 0.
            return images.get(NumberParser.randomInRange(0, images.size() - 1));
        }
        return null;
    }

    /**
     * Same behaviour as findRandom, but callable from outside the class.
     */
    public static ArticleImage pickRandom(String selection) {
        ArrayList<ArticleImage> images = findWhere(selection);
        if (images.size() > 0) {
            return images.get(NumberParser.randomInRange(0, images.size() - 1));
        }
        return null;
    }

    /**
     * selection is used as the raw WHERE clause with no bind arguments, so callers must pass
     * well-formed SQL; null selects every row. A failure is printed and returns the rows read so
     * far, possibly an empty list, never null.
     */
    public static ArrayList<ArticleImage> findWhere(String selection) {

        ArrayList<ArticleImage> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.openDatabase(false);

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            // A single array element holding all four comma-separated columns; the cursor still
            // exposes four columns, read below by index 0 to 3.
            String[] columns = {"i.imagen,i.articulo,i.texto,i.inicio"};

            // The LEFT JOINs let selection filter on article (a.) and favourite (f.) columns,
            // while images without a matching article or favourite are still returned.
            queryBuilder.setTables("imagen i LEFT JOIN articulo a ON a.articulo=i.articulo LEFT JOIN favorito f ON f.articulo=a.articulo");

            cursor = queryBuilder.query(db, columns, selection, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Argument order must match the columns string; inicio is narrowed to a byte,
                    // so values outside -128..127 wrap around.
                    result.add(new ArticleImage(
                            cursor.getString(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            (byte)cursor.getInt(3)));
                } while (cursor.moveToNext());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure so the cursor is released; cursor is still null if
            // opening or querying threw.
            DatabaseHelper.closeCursor(cursor);
        }

        return result;
    }

    public String imageUrl() {
        return imageKey.contains("drawable://") ? imageKey : "http://images.guides.example/admin/images/clientes/" + imageKey;
    }

    public void loadInto(ImageView imgView) {
        // A null view, for example from findViewById in loadRandomInto, is ignored.
        if (imgView != null) {
            ImageLoader.getInstance().displayImage(
                    imageUrl(),
                    imgView);
        }
    }

    /**
     * If the first image has articleId > 0, all rows with articulo > 0 are deleted, otherwise all
     * rows with articulo = 0, and then every listed image is inserted. A null db opens a writable
     * one. An empty list throws at images.get(0), which is caught before setTransactionSuccessful
     * is reached.
     */
    public static void saveAll(SQLiteDatabase db, List<ArticleImage> images) {
        final int recsPerStatement = 25;

        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            db.beginTransaction();
            db.delete("imagen", images.get(0).articleId > 0 ? "articulo>0" : "articulo=0", null);

            int size = images.size();

            // A value of -1 means no statement is open; otherwise it counts the rows added to the
            // current statement.
            int recs_index = -1;

            String sql = "";
            Object[] bindArgs = null;

            // Rows are inserted in multi-row statements of up to recsPerStatement rows each
            for (int i = 0; i < size; ++i) {
                ArticleImage image = images.get(i);

                if (recs_index == -1) {
                    sql = "INSERT INTO imagen (imagen,articulo,texto,inicio) VALUES ";
                    // Sized for the rows left, capped at 25. With 60 images, statements start at i
                    // = 0, 25 and 50 with 100, 100 and 40 slots.
                    bindArgs = new Object[4 * Math.min(recsPerStatement, size - i)];
                    recs_index = 0;
                }

                recs_index++;

                sql += "(?, ?, ?, ?)";

                // Row n of the statement (counting from 1) fills slots 4(n-1) through 4(n-1)+3.
                int startFrom = (recs_index - 1) * 4;

                bindArgs[startFrom] = image.imageKey;
                bindArgs[startFrom + 1] = image.articleId;
                bindArgs[startFrom + 2] = image.text;
                bindArgs[startFrom + 3] = image.start;

                // Executes when the statement is full or on the last image; otherwise a comma
                // separates the next VALUES group. With 60 images it executes at i = 24, 49 and
                // 59.
                if(recs_index >= recsPerStatement || i >= size - 1) {
                    db.execSQL(sql, bindArgs);

                    recs_index = -1;
                } else {
                    sql += ",";
                }
            }

            // The delete runs inside the transaction, so it rolls back with the inserts if they
            // fail.
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Reached on every path, including after an exception, so the transaction begun above
            // is always handed to DatabaseHelper to close.
            DatabaseHelper.endTransactionSafely(db);
        }
    }
}
