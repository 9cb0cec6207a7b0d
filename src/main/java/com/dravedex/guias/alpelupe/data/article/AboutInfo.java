/*
 * Holds the guide's "about" and contact data, filled by Gson from JSON keys or read from the
 * "acercade" table. The bind methods set each contact view's visibility from these fields.
 * saveToDatabase empties the table and then inserts one row, so fromDatabase, which reads the
 * first row, sees the last saved values. Database errors are printed and swallowed: fromDatabase
 * then returns null, and the delete and save methods return without signalling failure.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.view.View;

import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceInfo;
import com.dravedex.guias.atuccas.R;

import com.google.gson.annotations.SerializedName;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

public class AboutInfo
{
    @SerializedName(("titulo"))
    public String title;

    @SerializedName(("subtitulo"))
    public String subtitle;

    @SerializedName(("web"))
    public String web;

    @SerializedName(("texto"))
    public String description;

    @SerializedName(("email"))
    public String email;

    @SerializedName(("telefono"))
    public String phone;

    @SerializedName(("telefono_ws"))
    public String whatsapp;

    @SerializedName(("facebook"))
    public String facebook;

    @SerializedName(("tripadvisor"))
    public String tripadvisor;

    public AboutInfo(String title, String subtitle, String web, String description, String email, String phone, String whatsapp, String facebook, String tripadvisor) {
        this.title = title;
        this.subtitle = subtitle;
        this.web = web;
        this.description = description;
        this.email = email;
        this.phone = phone;
        this.whatsapp = whatsapp;
        this.facebook = facebook;
        this.tripadvisor = tripadvisor;
    }

    public static AboutInfo fromDatabase() {
        AboutInfo result = null;
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Column order matches the constructor's parameter order, and the getString indexes
            // below rely on it, so any reordering here must be mirrored in the constructor call.
            String[] fields = new String[] {"titulo","subtitulo","web","descripcion","email","telefono","whatsapp","facebook","tripadvisor"};
            String where = null;

            queryBuilder.setTables("acercade");
            // A null selection reads every row of the table, but only the first is used.
            cursor  = queryBuilder.query(DatabaseHelper.openDatabase(false), fields, where, null, null, null, null);

            // An empty table makes moveToFirst false, so result stays null and callers get null
            // rather than an object with empty fields.
            if (cursor.moveToFirst()) {
                result = new AboutInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8));
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            // The cursor is still null here when openDatabase or the query threw before assigning
            // it.
            DatabaseHelper.closeCursor(cursor);
        }

        return result;
    }

    public static void deleteFromDatabase(SQLiteDatabase db) {
        try {
            // With no database passed in, a writable one is opened; saveToDatabase passes its own,
            // so both calls work on the same instance.
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }
            // A null where clause deletes every row, which is what keeps the table down to the
            // single row written by saveToDatabase.
            db.delete("acercade", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View hideView(View view) {
        view.setVisibility(View.GONE);
        return view;
    }

    public View bindEmail(View view) {
        // TextUtils.isEmpty is true for both null and "", so a field that is missing from the JSON
        // or stored as empty hides the view.
        view.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindWhatsapp(View view) {
        // The view shows only when a number is present and the WhatsApp package is installed; a
        // null package info is treated as not installed.
        view.setVisibility(TextUtils.isEmpty(whatsapp)
                || DeviceInfo.getPackageInfo(view.getContext(), "com.whatsapp") == null ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindTripadvisor(View view) {
        view.setVisibility(TextUtils.isEmpty(tripadvisor) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindWeb(View view) {
        view.setVisibility(TextUtils.isEmpty(web) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindFacebook(View view) {
        view.setVisibility(TextUtils.isEmpty(facebook) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindPhone(View view) {
        view.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        return view;
    }

    public void bindDescription(HtmlTextView textView) {
        if (!TextUtils.isEmpty(description)) {
            textView.setRemoveFromHtmlSpace(true);
            textView.setLinkTextColor(textView.getContext().getResources().getColor(R.color.accent));
            // The description is rendered as HTML, and the image getter loads its images over HTTP
            // into this same view.
            textView.setHtml(description, new HtmlHttpImageGetter(textView));
        } else {
            // Clearing the text ensures no earlier description stays on screen when the current
            // one is empty.
            textView.setText("");
        }
    }

    public void saveToDatabase(SQLiteDatabase db) {
        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }
            // Clearing first keeps the table at one row, so fromDatabase's first-row read returns
            // these values.
            deleteFromDatabase(db);
            ContentValues values = new ContentValues();
            values.put("titulo", title);
            values.put("subtitulo", subtitle);
            values.put("web", web);
            values.put("descripcion", description);
            values.put("email", email);
            values.put("telefono", phone);
            values.put("whatsapp", whatsapp);
            values.put("facebook", facebook);
            values.put("tripadvisor", tripadvisor);
            // CONFLICT_REPLACE makes a row that clashes with an existing constraint overwrite it
            // instead of failing the insert.
            db.insertWithOnConflict("acercade", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
