/*
 * Represents a row of the local categoria table. Rows are read through findWhere with a
 * caller-supplied WHERE clause and written back by save or saveAll, and saveAll first empties the
 * table. bindListItem fills a list row with the category image, or, for ids of zero or less, a
 * favourites drawable resolved by reflection. bindSelectableItem shows image2 with a checked or
 * unchecked box taken from a shared selection map.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.Html;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.DrawableResources;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Category {
    @SerializedName("cat_id")
    public long categoryId;

    @SerializedName("cat_name")
    public String name;

    @SerializedName("cat_subtitulo")
    public String subtitle;

    @SerializedName("cat_description")
    public String description;

    @SerializedName("cat_padre")
    public long parentId;

    @SerializedName("cat_image")
    public String image;

    @SerializedName("cat_image2")
    public String image2;

    @SerializedName("cat_image3")
    public String image3;

    @SerializedName("total")
    public int total;

    @SerializedName("orden")
    public int order;

    public Category(long categoryId, String name, String subtitle, String description, long parentId, String image, String image2, String image3, int total, int order) {
        this.categoryId = categoryId;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.parentId = parentId;
        this.image = image;
        this.image2 = image2;
        this.image3 = image3;
        this.total = total;
        this.order = order;
    }

    /**
     * Returns the first row in orden, nombre order for the clause, or null when none match or the
     * query failed.
     */
    public static Category findFirst(String selection) {
        ArrayList<Category> categories = findWhere(selection);
        if (categories.size() > 0) {
            return categories.get(0);
        }
        return null;
    }

    /**
     * Rows are sorted by orden and then nombre, both ascending; a null selection returns every
     * category. Errors are printed and give a partial or empty list instead of an exception.
     */
    public static ArrayList<Category> findWhere(String selection) {

        ArrayList<Category> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.openDatabase(false);

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            // A single element with ten comma-separated columns, read below by index 0 to 9 in
            // this order, which must match the constructor's parameter order.
            String[] columns = {"categoria,nombre,subtitulo,descripcion,padre,imagen,imagen2,imagen3,total,orden"};

            String orderBy = "orden ASC, nombre ASC";

            queryBuilder.setTables("categoria");

            cursor = queryBuilder.query(db, columns, selection, null, null, null, orderBy);

            if (cursor.moveToFirst()) {
                do {
                    result.add(new Category(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getLong(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getInt(8),
                            cursor.getInt(9)));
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
     * Removes every category row; a null db opens a writable one, and failures are only printed.
     */
    public static void deleteAll(SQLiteDatabase db) {

        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            db.delete("categoria", null, null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Inserts with CONFLICT_REPLACE, so a row that clashes with a uniqueness constraint is
     * replaced instead of failing the insert. Other errors are printed and the method returns
     * normally.
     */
    public void save(SQLiteDatabase db) {

        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            ContentValues data = new ContentValues();
            data.put("categoria", this.categoryId);
            data.put("nombre", this.name);
            data.put("subtitulo", this.subtitle);
            data.put("descripcion", this.description);
            data.put("padre", this.parentId);
            data.put("imagen", this.image);
            data.put("imagen2", this.image2);
            data.put("imagen3", this.image3);
            data.put("total", this.total);
            data.put("orden", this.order);

            db.insertWithOnConflict("categoria", null, data, SQLiteDatabase.CONFLICT_REPLACE);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Empties the table, then saves each category without opening a transaction, so without one
     * from the caller the table is briefly empty. A null list leaves the table empty, and since
     * each save catches its own errors, one failing row does not stop the rest.
     */
    public static void saveAll(SQLiteDatabase db, List<Category> categories) {

        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }

            deleteAll(db);

            if (categories != null) {
                for (Category category : categories) {
                    category.save(db);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    public void bindListItem(com.dravedex.guias.alpelupe.adapter.CategoryAdapter.CategoryViewHolder viewHolder, Context context) {

        // A positive id means a real category with a downloaded image; zero or less marks the
        // favourites entry, which uses a packaged drawable.
        if (categoryId > 0) {
            ArticleImage.loadCategoryImage(viewHolder.image, this.image);
        } else {
            try {
                // Reads the static int field by name through reflection; a missing field or an
                // access failure is logged and leaves the image view unchanged.
                int iconsRes = DrawableResources.class.getField("im_explora_misfavoritos").getInt(null);

                if(iconsRes > 0) {
                    viewHolder.image.setImageResource(iconsRes);
                }
            } catch (Exception e) {
                Log.e("MyTag", "Failure to get drawable-xhdpi id.", e);
            }

        }

        viewHolder.title.setText(Html.fromHtml(name));
        // The count comes first: total 12 with subtitle articulos shows "12 articulos", and a null
        // subtitle shows "12 null".
        viewHolder.subtitle.setText(String.valueOf(total) + " " + subtitle);
    }

    public void bindSelectableItem(com.dravedex.guias.alpelupe.adapter.SelectableCategoryAdapter.SelectableCategoryViewHolder viewHolder, HashMap<Category, Boolean> selectedCategories, Context context) {

        // The map must hold an entry for this category, because get returns a Boolean that is
        // unboxed, so a missing key throws a NullPointerException.
        viewHolder.checkBox.setImageResource(
                selectedCategories.get(this) ? R.drawable.cb_categoria_sel_si : R.drawable.cb_categoria_sel_no);

        ArticleImage.loadCategoryImage(viewHolder.image, this.image2);
        viewHolder.title.setText(Html.fromHtml(name));
    }

    /**
     * Equality and hash use categoryId alone, which is what lets HashMap lookups above match
     * instances.
     */
    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof is false for null.
        if (!(o instanceof Category)) {
            return false;
        }

        return ((Category)o).categoryId == this.categoryId;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return Long.hashCode(categoryId);
    }
}
