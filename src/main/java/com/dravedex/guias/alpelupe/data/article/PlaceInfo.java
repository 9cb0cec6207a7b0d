/*
 * Keeps the guide's place in the single-row info table and shows it. getCurrent reads the row
 * column by column, and saveToDatabase replaces it. The bind methods put the fields into views, or
 * hide a contact view whose field is empty. Text fields may hold HTML, which bindHtml and
 * bindDescription render. createMarker puts the place on a Google map once and keeps that marker
 * in mapMarker, so later calls only move it; a place at 0,0 has it taken off again.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceInfo;
import com.dravedex.guias.atuccas.R;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The place the guide is about: the single row of the info table, mapped from JSON by the
 * column names.
 */
public class PlaceInfo {
    @SerializedName("nombre") public String name;
    @SerializedName("sector") public String sector;
    @SerializedName("descripcion") public String description;
    @SerializedName("eslogan") public String slogan;
    @SerializedName("direccion") public String address;
    @SerializedName("cp") public String postalCode;
    @SerializedName("telefono") public String phone;
    @SerializedName("fax") public String fax;
    @SerializedName("whatsapp") public String whatsapp;
    @SerializedName("email") public String email;
    @SerializedName("facebook") public String facebook;
    @SerializedName("gmaps") public String gmapsUrl;
    @SerializedName("tripadvisor") public String tripadvisor;
    @SerializedName("municipio") public int municipalityId;
    @SerializedName("provincia") public int provinceId;
    /**
     * A position of 0,0 means the place has no location.
     */
    @SerializedName("latitud") public float latitude;
    @SerializedName("longitud") public float longitude;
    @SerializedName("web") public String web;
    /**
     * Image name of the place's icon, under the clients' image folder.
     */
    @SerializedName("icono") public String iconName;
    @SerializedName("solicitarCodigos") public int requestCodes;
    /**
     * 1 when the articles' discount codes are shown.
     */
    @SerializedName("mostrarDescuentos") public int showDiscounts;

    /**
     * The marker of the place on the map; transient, so Gson neither fills nor writes it.
     */
    public transient Marker mapMarker = null;

    public PlaceInfo() {
    }

    /**
     * Never null: an empty place when the table holds no row or cannot be read.
     */
    public static PlaceInfo getCurrent() {
        PlaceInfo result = new PlaceInfo();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The indices read below follow this array's order, so a column added or moved here
            // must move its getter call too; for example, latitud sits at position 15 and is read
            // by getFloat(15).
            String[] fields = new String[] {"nombre","sector","descripcion","eslogan","direccion","cp","telefono","fax","whatsapp","email",
                    "facebook","gmaps","tripadvisor","municipio","provincia","latitud","longitud","web","icono","solicitarCodigos","mostrarDescuentos"};
            queryBuilder.setTables("info");
            cursor = queryBuilder.query(DatabaseHelper.openDatabase(false), fields, null, null, null, null, null);
            // Only the first row is read. With an empty table the result keeps Java defaults, null
            // text and 0 numbers, which also means a position of 0,0 and so no marker.
            if (cursor.moveToFirst()) {
                result.name = cursor.getString(0);
                result.sector = cursor.getString(1);
                result.description = cursor.getString(2);
                result.slogan = cursor.getString(3);
                result.address = cursor.getString(4);
                result.postalCode = cursor.getString(5);
                result.phone = cursor.getString(6);
                result.fax = cursor.getString(7);
                result.whatsapp = cursor.getString(8);
                result.email = cursor.getString(9);
                result.facebook = cursor.getString(10);
                result.gmapsUrl = cursor.getString(11);
                result.tripadvisor = cursor.getString(12);
                result.municipalityId = cursor.getInt(13);
                result.provinceId = cursor.getInt(14);
                result.latitude = cursor.getFloat(15);
                result.longitude = cursor.getFloat(16);
                result.web = cursor.getString(17);
                result.iconName = cursor.getString(18);
                result.requestCodes = cursor.getInt(19);
                result.showDiscounts = cursor.getInt(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return result;
    }

    /**
     * With a null db it opens the writable database itself; errors are printed and not rethrown,
     * so callers cannot tell whether rows were removed.
     */
    public static void deleteAll(SQLiteDatabase db) {
        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }
            db.delete("info", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single row with this place.
     */
    public void saveToDatabase(SQLiteDatabase db) {
        try {
            if (db == null) {
                db = DatabaseHelper.openDatabase(true);
            }
            // Clearing first is what keeps the table at one row, since the insert below adds a new
            // row on every call.
            deleteAll(db);
            ContentValues values = new ContentValues();
            values.put("nombre", name);
            values.put("sector", sector);
            values.put("descripcion", description);
            values.put("eslogan", slogan);
            values.put("direccion", address);
            values.put("cp", postalCode);
            values.put("telefono", phone);
            values.put("fax", fax);
            values.put("whatsapp", whatsapp);
            values.put("email", email);
            values.put("facebook", facebook);
            values.put("gmaps", gmapsUrl);
            values.put("tripadvisor", tripadvisor);
            values.put("municipio", municipalityId);
            values.put("provincia", provinceId);
            values.put("latitud", latitude);
            values.put("longitud", longitude);
            values.put("web", web);
            values.put("icono", iconName);
            values.put("solicitarCodigos", requestCodes);
            values.put("mostrarDescuentos", showDiscounts);
            // There is no transaction here, so in SQLite's autocommit mode the delete and the
            // insert commit separately; pass a db inside a caller's transaction to make them
            // commit together.
            db.insert("info", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text clears the view instead of being parsed; any other text is read as HTML,
     * so tags and entities such as &amp; become formatting and characters.
     */
    private static void bindHtml(TextView textView, String html) {
        textView.setText(!TextUtils.isEmpty(html) ? Html.fromHtml(html) : "");
    }

    public void bindName(TextView tvName) {
        bindHtml(tvName, name);
    }

    public void bindSector(TextView tvSector) {
        bindHtml(tvSector, sector);
    }

    public void bindSlogan(TextView tvSlogan) {
        bindHtml(tvSlogan, slogan);
    }

    /**
     * HtmlTextView lets the description carry links, shown in the accent colour, and images, which
     * HtmlHttpImageGetter fetches from their URLs; empty text just clears the view.
     */
    public void bindDescription(HtmlTextView textView) {
        if (!TextUtils.isEmpty(description)) {
            textView.setRemoveFromHtmlSpace(true);
            textView.setLinkTextColor(textView.getContext().getResources().getColor(R.color.accent));
            textView.setHtml(description, new HtmlHttpImageGetter(textView));
        } else {
            textView.setText("");
        }
    }

    /**
     * Each contact view is set to GONE, taking no space, when its field is null or empty. The view
     * is returned so a call can be chained, for example to set a click listener.
     */
    public View bindPhone(View view) {
        view.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The view is also hidden when getPackageInfo gives null for the package com.whatsapp, even if
     * the number is set.
     */
    public View bindWhatsapp(View view) {
        view.setVisibility(TextUtils.isEmpty(whatsapp)
                || DeviceInfo.getPackageInfo(view.getContext(), "com.whatsapp") == null ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindEmail(View view) {
        view.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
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

    public View bindGmaps(View view) {
        view.setVisibility(TextUtils.isEmpty(gmapsUrl) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View bindTripadvisor(View view) {
        view.setVisibility(TextUtils.isEmpty(tripadvisor) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Fills the map's info window of the place: sector, name and slogan.
     */
    public void bindHeader(View v) {
        TextView tvSector = v.findViewById(R.id.tvCategoria);
        // INVISIBLE rather than GONE keeps the sector line's space in the layout when the sector
        // is empty.
        tvSector.setVisibility(TextUtils.isEmpty(sector) ? View.INVISIBLE : View.VISIBLE);
        bindSector(tvSector);
        bindName(v.findViewById(R.id.tvTitle));
        bindSlogan(v.findViewById(R.id.tvDescripcion));
    }

    /* GMaps */
    public Marker createMarker(Context ctx, GoogleMap map) {
        // A place without location gets no marker, and loses the one it had.
        if (latitude == 0.0f && longitude == 0f) {
            if (mapMarker != null) {
                mapMarker.remove();
                mapMarker = null;
            }
            return null;
        }

        // The marker is built only once. While mapMarker is set, later calls skip this block, so a
        // changed name, sector, slogan or icon does not reach the existing marker.
        if (mapMarker == null) {
            MarkerOptions moptions = new MarkerOptions();
            // An anchor of 0.5,1 puts the bottom centre of the icon on the position, so the tip of
            // a pin points at the place.
            moptions.anchor(0.5f, 1f);
            moptions.draggable(false);
            moptions.flat(false);
            moptions.position(new LatLng(latitude, longitude));
            // Empty parts become empty strings on either side of the newline; for example, sector
            // Bar and no slogan give the snippet Bar followed by a newline.
            moptions.snippet((TextUtils.isEmpty(sector) ? "" : sector) + "\n" + (TextUtils.isEmpty(slogan) ? "" : slogan));
            moptions.title(name);
            moptions.visible(true);
            if (!TextUtils.isEmpty(iconName)) {
                // The place's icon at 50x50, when it is already in the image cache; otherwise the
                // marker keeps its default icon.
                BitmapDescriptor icon = ArticleImage.loadMarker(ctx, ArticleImage.clientImageUrl(iconName), 50, 50);
                if (icon != null) moptions.icon(icon);
            }
            mapMarker = map.addMarker(moptions);
        }
        // The marker is moved to the current coordinates on every call, so after latitude or
        // longitude change, calling again is enough to update the map.
        if (mapMarker != null) {
            mapMarker.setPosition(new LatLng(latitude, longitude));
        }
        return mapMarker;
    }
}
