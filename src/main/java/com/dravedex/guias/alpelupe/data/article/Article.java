/*
 * Holds one guide article (a place or listing) and moves it between SQLite, JSON and Android
 * views. The static query methods build Article objects from cursor rows whose column order must
 * match the constructor's parameter order. insertArticles replaces the whole articulo table inside
 * a single transaction. Instance methods bind fields to views, show or hide optional sections,
 * keep a Google Maps marker in step with the coordinates, and flip the favorite flag in both the
 * favorito table and the icons. The marker created by updateMapMarker is shared with
 * onLoadingComplete, which swaps its icon once an image loads.
 */
package com.dravedex.guias.alpelupe.data.article;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravedex.guias.alpelupe.adapter.ArticleAdapter;
import com.dravedex.guias.alpelupe.events.ListenerRegistry;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceInfo;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Acts as an image-loading listener so a downloaded bitmap can become the icon of this article's
 * map marker.
 */
public class Article implements ImageLoadingListener {

	@SerializedName("id") public long articleId;
	/**
	 * Stored as a byte; the constructor narrows its int argument with a cast, so values outside
	 * -128..127 wrap.
	 */
	@SerializedName("directorio") public byte directory;
	@SerializedName("nombre") public String name;
	@SerializedName("descripcion") public String description;
	@SerializedName("descripcion2") public String extendedDescription;
	@SerializedName("categoria") public long categoryId;
	@SerializedName("direccion") public String address;
	@SerializedName("cp") public String postalCode;
	@SerializedName("telefono") public String phone;
	@SerializedName("whatsapp") public String whatsapp;
	@SerializedName("email") public String email;
	@SerializedName("web") public String web;
	@SerializedName("facebook") public String facebook;
	@SerializedName("gmaps") public String mapsUrl;
	@SerializedName("tripadvisor") public String tripAdvisorUrl;
	@SerializedName("municipio") public int municipalityId;
	@SerializedName("provincia") public int provinceId;
	/**
	 * A latitude and longitude of both 0 means "no location": the map view stays hidden and no
	 * marker is created.
	 */
	@SerializedName("latitud") public float latitude = 0.0f;
	@SerializedName("longitud") public float longitude = 0.0f;
	@SerializedName("descuento") public String discount;
	/**
	 * Read from the favorito LEFT JOIN: a missing favorite row reads as 0 and gives false.
	 */
	@SerializedName("favorito") public boolean favorite;
	/**
	 * The constructor never fills this list, so articles built from database rows keep it empty.
	 */
	@SerializedName("gpx_puntos") public List<GpxPoint> gpxPoints = new ArrayList<>();
	@SerializedName("gpx") public String gpx;

	/**
	 * Transient, so Gson skips it. It holds the marker added by updateMapMarker and later used by
	 * onLoadingComplete.
	 */
	public transient Marker mapMarker = null;

	public Article(long articleId, int directory, String name, String description, String extendedDescription,
				   long categoryId, String address, String postalCode, String phone, String whatsapp, String email, String web, String facebook,
				   String mapsUrl, String tripAdvisorUrl, int municipalityId, int provinceId, float lat, float lng, String discount, boolean favorite, String gpx) {
		this.articleId = articleId;
		this.directory = (byte) directory;
		this.name = name;
		this.description = description;
		// The replace maps the generic currency sign to the euro sign. A null column reads as "".
		this.extendedDescription = extendedDescription == null ? "" : extendedDescription.replace('\u00A4', '\u20AC');  // Cambiar simbolo del moneda para el euro
		this.categoryId = categoryId;
		this.address = address;
		this.postalCode = postalCode;
		this.phone = phone;
		this.whatsapp = whatsapp;
		this.email = email;
		this.web = web;
		this.facebook = facebook;
		this.mapsUrl = mapsUrl;
		this.tripAdvisorUrl = tripAdvisorUrl;
		this.municipalityId = municipalityId;
		this.provinceId = provinceId;
		this.latitude = lat;
		this.longitude = lng;
		this.discount = discount;
		this.favorite = favorite;
		this.gpx = gpx;
	}

	/* static */
	public static ArrayList<Article> queryByCategory(long categoryId, String filter) {
		// Returns the directory-1 articles of categoryId and of all its descendant categories,
		// ordered by a.orden. On any exception the error is printed and whatever rows were already
		// read come back.
		ArrayList<Article> articles = new ArrayList<>();
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseHelper.openDatabase(false);
			// Dropping first lets repeated calls start from an empty Path. It also removes the
			// trigger bound to the old table, so the CREATE TRIGGER below does not fail because
			// find_path already exists.
			db.execSQL("DROP TABLE IF EXISTS Path;");
			db.execSQL("CREATE TEMP TABLE Path (categoria INTEGER, PRIMARY KEY (categoria));");
			// Without recursive triggers, the rows the trigger inserts would not fire it again,
			// and Path would hold only direct children.
			db.execSQL("PRAGMA recursive_triggers = ON;");
			// Each row inserted into Path inserts that category's children. For example, seeding
			// 5, whose child is 7, whose child is 9, leaves Path = {5, 7, 9}.
			db.execSQL("CREATE TRIGGER find_path AFTER INSERT ON Path BEGIN" +
					"     INSERT INTO Path SELECT categoria FROM categoria WHERE padre = new.categoria;" +
					" END;");
			// Seeds the walk. If categoryId has no categoria row, Path stays empty and no articles
			// match.
			db.execSQL("INSERT INTO Path SELECT categoria FROM categoria WHERE categoria = " + categoryId);
			StringBuilder qry = new StringBuilder("SELECT a.articulo,a.directorio,a.nombre,a.descripcion,a.descripcion2,a.categoria,a.direccion,a.cp," +
					"a.telefono,a.whatsapp,a.email,a.web,a.facebook,a.gmaps,a.tripadvisor,a.municipio,a.provincia,a.latitud," +
					"a.longitud,a.descuento,f.articulo,a.gpx FROM categoria c INNER JOIN articulo a ON a.categoria=c.categoria LEFT JOIN favorito f ON f.articulo=a.articulo WHERE " +
					"c.categoria IN (SELECT categoria FROM Path) AND a.directorio=1");
			// The filter is appended as raw SQL and may refer to the aliases a, c and f.
			if (filter != null) qry.append(" AND ").append(filter);
			qry.append(" ORDER BY a.orden ASC");
			c = db.rawQuery(qry.toString(), null);
			// Cursor indexes follow the SELECT list. Index 20 is f.articulo, which is NULL (read
			// as 0) when the article is not a favorite.
			if (c.moveToFirst()) {
				do {
					// 4 extendedDescription descripcion2
					articles.add(new Article(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5), c.getString(6), c.getString(7),
							 c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getInt(15), c.getInt(16),
							c.getFloat(17), c.getFloat(18), c.getString(19), c.getLong(20) > 0, c.getString(21)));
				} while (c.moveToNext());
			}
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			// Runs on success and on error, so the cursor is closed either way.
			DatabaseHelper.closeCursor(c);
		}
		return articles;
	}

	/**
	 * Builds the category tabs under parentId. The first entry is always a synthetic "all" tab
	 * whose id is parentId. filter must not be null, because its length is read.
	 */
	public static ArrayList<Category> queryCategories(long parentId, boolean favorites, String filter) {
		ArrayList<Category> categories = new ArrayList<>();
		categories.add(new Category(parentId, MyApplication.appContext.getString(R.string.tab_all), "", MyApplication.appContext.getString(R.string.tab_all), 1, null, null, null, 0, 0));
		// With parentId 0 or below, every category whose parent is greater than 1 is listed
		// instead of a single parent's children.
		String parentWhere = parentId > 0 ? "c.padre="+parentId : "c.padre>1";
		if (filter.length() > 0) parentWhere += " AND " + filter;
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseHelper.openDatabase(false);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();		
			// One string holding all columns joined by commas. The getters below index into it as
			// 0..9.
			String[] fields = new String[] { "c.categoria,c.nombre,c.subtitulo,c.descripcion,c.padre,c.imagen,c.imagen2,c.imagen3,c.total,c.orden" };
			// The inner join with articulo keeps only categories that have articles. In favorites
			// mode the extra join keeps only those with at least one favorite article.
			qb.setTables(favorites ? "categoria c INNER JOIN articulo a ON a.categoria = c.categoria INNER JOIN favorito f ON f.articulo=a.articulo" :
									 "categoria c INNER JOIN articulo a ON a.categoria = c.categoria");
			c = qb.query(db, fields, parentWhere, null, null, null, "c.orden ASC");
			if (c.moveToFirst()) {
				do {
					Category cat = new Category(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9));
					// The joins give one row per matching article, so a category repeats. contains
					// drops repeats as far as Category.equals treats them as equal.
					if (!categories.contains(cat)) categories.add(cat);
				} while (c.moveToNext());
			}
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			DatabaseHelper.closeCursor(c);
		}
		return categories;
	}

	/**
	 * Runs a free-form where clause against articles joined with favorites and categories, so it
	 * may use the aliases a, f and c. A null where returns every article, sorted by name.
	 */
	public static ArrayList<Article> queryArticles(String where) {
		ArrayList<Article> articles = new ArrayList<>();
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseHelper.openDatabase(false);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();		
			String[] fields = new String[] { "a.articulo,a.directorio,a.nombre,a.descripcion,a.descripcion2,a.categoria,a.direccion,a.cp," +
					"a.telefono,a.whatsapp,a.email,a.web,a.facebook,a.gmaps,a.tripadvisor,a.municipio,a.provincia,a.latitud," +
					"a.longitud,a.descuento,f.articulo,a.gpx" };
			qb.setTables("articulo a LEFT JOIN favorito f ON f.articulo=a.articulo"+
					     " LEFT JOIN categoria c ON c.categoria=a.categoria");
			c = qb.query(db, fields, where, null, null, null, "a.nombre ASC");
			if (c.moveToFirst()) {
				do {
					// Same column order as in queryByCategory, but the favorite column is read
					// with getInt here.
					articles.add(new Article(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5), c.getString(6), c.getString(7), 
							c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getInt(15), c.getInt(16),
							c.getFloat(17), c.getFloat(18), c.getString(19), c.getInt(20) > 0, c.getString(21)));
				} while (c.moveToNext());
			}
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			DatabaseHelper.closeCursor(c);
		}
		return articles;
	}

	/**
	 * A null db opens a writable connection. Deletes every article row and prints any error
	 * instead of throwing.
	 */
	public static void deleteArticles(SQLiteDatabase db) {
		try { if (db == null) db = DatabaseHelper.openDatabase(true); db.delete("articulo", null, null); } catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Replaces the whole articulo table with entities, writing multi-row INSERT statements of up
	 * to 25 rows each. The list position is stored as orden (k + 1), which queryByCategory sorts
	 * by.
	 */
	public static void insertArticles(SQLiteDatabase db, List<Article> entities) {
		try {
			if (db == null) db = DatabaseHelper.openDatabase(true); 
			db.beginTransaction();
			// All existing articles are removed inside the transaction, so they come back if a
			// later insert throws. An empty list leaves the table empty.
			deleteArticles (db);
			// sql and args hold the statement of the current batch. fields counts values written
			// to args, and rows counts rows in the batch.
			String sql = ""; Object[] args = null;
			for (int k = 0, fields = 0, rows = 0; k < entities.size(); k++) {
				final Article ent = entities.get(k);
				// When fields is 0, a new batch starts. Its args array is sized for the rows left,
				// capped at 25. For 60 entities the batches hold 25, 25 and 10 rows, and the last
				// one gets 22 * 10 = 220 slots.
				if (fields == 0) { 
					sql = "INSERT INTO articulo (articulo,directorio,nombre,descripcion,descripcion2,categoria,direccion,cp,"+
						  "telefono,whatsapp,email,web,facebook,gmaps,tripadvisor,municipio,provincia,latitud,longitud,descuento,orden,gpx) VALUES ";
					args = new Object[22 * Math.min(25, entities.size() - k)];
					rows = fields = 0;
				}
				fields++; rows++;
				sql += "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
				// fields was just incremented, so fields - 1 is the row's first slot (22 *
				// row-in-batch). The 21 post-increments that follow fill the slots up to 22 * row
				// + 21.
				args[fields - 1]  = ent.articleId;
				args[fields++]	  = ent.directory;
				args[fields++]	  = ent.name;
				args[fields++]	  = ent.description;
				args[fields++]	  = ent.extendedDescription;
				args[fields++]	  = ent.categoryId; 
				args[fields++]	  = ent.address; 
				args[fields++]	  = ent.postalCode; 
				args[fields++] 	  = ent.phone;
				args[fields++] 	  = ent.whatsapp;
				args[fields++] 	  = ent.email; 
				args[fields++] 	  = ent.web; 
				args[fields++] 	  = ent.facebook;
				args[fields++] 	  = ent.mapsUrl;
				args[fields++] 	  = ent.tripAdvisorUrl;
				args[fields++] 	  = ent.municipalityId;
				args[fields++] 	  = ent.provinceId;
				args[fields++] 	  = ent.latitude;
				args[fields++] 	  = ent.longitude;
				args[fields++] 	  = ent.discount;
				args[fields++]    = k + 1;
				args[fields++]  = ent.gpx; 
				// The batch is sent once it holds 25 rows (550 bound values) or the last entity
				// has been added. Otherwise a comma joins the next row's placeholders.
				if (rows >= 25 || k >= entities.size() - 1) {
					fields = rows = 0;
					db.execSQL(sql, args);
				}
				else sql += ",";
			}
			// Reached only if every batch succeeded. After an exception, ending the transaction
			// rolls back the inserts and the earlier delete together.
			db.setTransactionSuccessful();
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			DatabaseHelper.endTransactionSafely(db);
		}
	}
	
	/**
	 * A null db opens a writable connection. Clears every favorite.
	 */
	public static void deleteFavorites(SQLiteDatabase db) {
		try { if (db == null) db = DatabaseHelper.openDatabase(true); db.delete("favorito", null, null); } catch (Exception e) { e.printStackTrace(); }
	}

	public View updateMapsVisibility(View v) {
		// The maps link section is shown only when a maps URL exists.
		int visibility =  TextUtils.isEmpty(mapsUrl) ? View.GONE : View.VISIBLE;
		v.setVisibility(visibility);
		return v;
	}

	public View bindMapVisibility(View vGpx, View vMap) {
		// A GPX track takes precedence. The plain map is shown only when there is no track and the
		// coordinates are not both 0. Returns the GPX view.
		vGpx.setVisibility(TextUtils.isEmpty(gpx) ? View.GONE : View.VISIBLE);
		vMap.setVisibility(TextUtils.isEmpty(gpx) &&
				(latitude != 0f || longitude != 0f) ? View.VISIBLE : View.GONE);
		return vGpx;
	}

	/* GMaps */
	public Marker updateMapMarker(Context ctx, GoogleMap mainMap) {
		
		// Coordinates reset to 0,0 after a marker was placed, so that marker is taken off the map
		// and forgotten.
		if ((latitude == 0.0f && longitude == 0f) && mapMarker != null) { 
			mapMarker.remove();
			mapMarker = null;
			return null;
		}
		if (latitude == 0.0f && longitude == 0f) return null;

		// The marker is built only once. Its snippet is the category name and description on two
		// lines, and the anchor puts the icon's bottom center on the point.
		if (mapMarker == null) {
			MarkerOptions moptions = new MarkerOptions();
			Category category = Category.findFirst("categoria=" + categoryId);
			moptions.anchor(0.5f, 1f);
			moptions.draggable(false);
			moptions.flat(false);
			moptions.position(new LatLng(latitude, longitude));
			moptions.snippet((category != null ? category.name : "") + "\n" + description);
			moptions.title(name);
			moptions.visible(true);
			if (category != null) {
				// Uses the category's third image as a 50x50 icon. A null result keeps the map's
				// default marker.
				BitmapDescriptor icon = ArticleImage.loadMarker(ctx, ArticleImage.categoryImageUrl(category.image3), 50, 50);
				if (icon != null) moptions.icon(icon);
			}
			mapMarker = mainMap.addMarker(moptions);
		}
		// On later calls the existing marker is moved to the current coordinates instead of being
		// recreated.
		if (mapMarker != null) {
			mapMarker.setPosition(new LatLng(latitude, longitude));
		}

		return mapMarker;
	}

	/* Favorites */
	public void toggleFavorite(SQLiteDatabase db, ImageView masterFavorite, ImageButton favoriteButton) {
		// The database change comes first. If it throws, the flag and icons stay as they were.
		try {
			if (db == null) db = DatabaseHelper.openDatabase(true);
			if (favorite) {
				db.delete("favorito", "articulo=" + articleId, null);
			}
			else {
				ContentValues cfav = new ContentValues();
				cfav.put("articulo", articleId);				
				// REPLACE on conflict means an article already in favorito does not make the
				// insert fail.
				db.insertWithOnConflict("favorito", null, cfav, SQLiteDatabase.CONFLICT_REPLACE);
			}
			favorite = !favorite;
			if (masterFavorite != null) masterFavorite.setImageResource(favorite ? R.drawable.b_favorito : R.drawable.b_favorito_no);
			if (favoriteButton != null) favoriteButton.setImageResource(favorite ? R.drawable.im_verde_favorito_si : R.drawable.im_verde_favorito_no);
			// Listeners are told only after the table, the flag and the icons all agree.
			ListenerRegistry.notifyListeners();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/* setters */
	public void bindToView(View v) {
		// Passes no image view, so only the category name is bound here.
		bindCategory(null, (TextView) v.findViewById(R.id.tvCategoria));
		TextView tvname = (TextView) v.findViewById(R.id.tvTitle);
		tvname.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
		TextView tvDescription = (TextView) v.findViewById(R.id.tvDescripcion);
		bindDescription(tvDescription);	
	}

	public void bindCategory(ImageView imgCat, TextView categoryName) {
		// Looks the category up on every call. A missing category hides both views with INVISIBLE,
		// which keeps their layout space.
		Category category = Category.findFirst("categoria=" + categoryId);				
		if (category == null) {
			if (imgCat != null) imgCat.setVisibility(View.INVISIBLE);
			if (categoryName != null) categoryName.setVisibility(View.INVISIBLE);
			return;
		}
		if (imgCat != null) {
			imgCat.setVisibility(View.VISIBLE);
			ArticleImage.loadCategoryImage(imgCat, category.image);
		}
		if (categoryName != null) {
			categoryName.setVisibility(View.VISIBLE);		
			categoryName.setText(TextUtils.isEmpty(category.name) ? "" : Html.fromHtml(category.name));
		}
	}

	public void bindDescription(TextView tvDescription) {
		// name and description are parsed as HTML, so markup in the data is rendered, not shown
		// raw.
		tvDescription.setText(!TextUtils.isEmpty(description) ? Html.fromHtml(description) : "");
	}

	public void bindCode(TextView discountCode, TextView discountDesc, ImageView discountImage, TextView discountHint) {
		discountCode.setText(discount);
		// The code is shown only when the current place has showDiscounts equal to 1 and the
		// article has a discount.
		discountCode.setVisibility(PlaceInfo.getCurrent().showDiscounts == 1 && !TextUtils.isEmpty(discount) ? View.VISIBLE : View.GONE);
		if (!TextUtils.isEmpty(discount) && PlaceInfo.getCurrent().showDiscounts == 1) {
			if (discountImage != null) discountImage.setImageResource(R.drawable.im_code_on);
			if (discountHint != null) discountHint.setText(discountHint.getResources().getString(R.string.articulo_code_show));
			discountCode.setTextColor(discountCode.getContext().getResources().getColor(R.color.code_on));
			if (discountDesc != null) discountDesc.setVisibility(View.VISIBLE);
			if (discountImage != null) discountImage.setVisibility(View.VISIBLE);
			if (discountHint != null) discountHint.setVisibility(View.VISIBLE);
		}
		else {
			if (discountDesc != null) discountDesc.setVisibility(View.GONE);
			if (discountImage != null) discountImage.setVisibility(View.GONE);
			if (discountHint != null) discountHint.setVisibility(View.GONE);
		}
	}

	/* setter - ArticleAdapter */
	public void bindViewHolder(final ArticleAdapter.ArticleViewHolder holder) {
		// Loads the article's first image into the row, then category, title, code and favorite
		// state.
		ArticleImage.bindFirst(holder.image, "i.articulo=" + articleId);
		bindCategory(holder.categoryImage, holder.categoryName);
		holder.title.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
		bindCode(holder.discount, null, null, null);
		holder.favoriteButton.setImageResource(favorite ? R.drawable.b_favorito : R.drawable.b_favorito_no);
	}

	// descarga de imagen de marcador en GMaps
	@Override public void onLoadingStarted(String imageUri, View view) { }
	/**
	 * Failure and cancel do nothing, so the marker keeps whatever icon it already has.
	 */
	@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
	@Override public void onLoadingCancelled(String imageUri, View view) { }
	
	@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Depends on mapMarker having been set by updateMapMarker before the image arrives.
		mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
	}
	
	/**
	 * The two replacements must run in this order: the first turns the bare-host article links
	 * into the www form, and the second rewrites that form into "articulo:" links. Both variants
	 * end up as internal links. The field itself is changed, so later calls find nothing left to
	 * replace.
	 */
	public void bindHtmlDescription(HtmlTextView afullDesc) {
		// Amarmotar enlaces entre articulos
		extendedDescription = extendedDescription.replace("<a href=\"https://guidesite.example/articulo/", "<a href=\"https://www.guidesite.example/articulo/");
		extendedDescription = extendedDescription.replace("<a href=\"https://www.guidesite.example/articulo/", "<a href=\"articulo:");
		if (!TextUtils.isEmpty(extendedDescription)) {
			afullDesc.setRemoveFromHtmlSpace(true);
			afullDesc.setLinkTextColor(afullDesc.getContext().getResources().getColor(R.color.accent));
			afullDesc.setHtml(extendedDescription, new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(afullDesc));
		}
		else {
			afullDesc.setText("");
		}
	}

	/* Visibilidad secciones ficha articulo */
	public boolean hasPhone() {
		// True for any non-empty phone string.
		return !TextUtils.isEmpty(phone);
	}

	public View updateWhatsappVisibility(View v) {
		// Shown only if a number exists and DeviceInfo finds the messaging app's package
		// installed.
		v.setVisibility(!TextUtils.isEmpty(whatsapp) && DeviceInfo.getPackageInfo(v.getContext(), "com.whatsapp") != null ? View.VISIBLE : View.GONE);

		return v;
	}

	public View updateEmailVisibility(View v) {
		v.setVisibility(!TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);

		return v;
	}

	public View updateFacebookVisibility(View v) {
		v.setVisibility(!TextUtils.isEmpty(facebook) ? View.VISIBLE : View.GONE);

		return v;
	}

	public View updateTripAdvisorVisibility(View v) {
		v.setVisibility(!TextUtils.isEmpty(tripAdvisorUrl) ? View.VISIBLE : View.GONE);

		return v;
	}

	public View updateWebVisibility(View v) {
		v.setVisibility(!TextUtils.isEmpty(web) ? View.VISIBLE : View.GONE);

		return v;
	}

	public View updateContactVisibility(View v) {
		// The contact block appears if any of the six link fields is non-empty. The phone is not
		// part of this check.
		v.setVisibility(!TextUtils.isEmpty(whatsapp) || !TextUtils.isEmpty(email) || !TextUtils.isEmpty(facebook) || !TextUtils.isEmpty(web) || !TextUtils.isEmpty(mapsUrl) || !TextUtils.isEmpty(tripAdvisorUrl) ? View.VISIBLE : View.GONE);
		return v;
	}

	public void bindName(TextView tvName) {
		// Same HTML handling as the title in bindToView.
		tvName.setText(!TextUtils.isEmpty(name) ? Html.fromHtml(name) : "");
	}

}
