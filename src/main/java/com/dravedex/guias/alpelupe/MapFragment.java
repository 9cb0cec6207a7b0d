/*
 * Shows a map of articles that have coordinates, filtered by chosen categories and an optional
 * favorites-only flag. It also shows a marker for the current PlaceInfo and, when the selected
 * article has GPX data, that article's route as a polyline. onCreate loads the selected article
 * and its route points, initViews wires the buttons, picks the starting categories and adds the
 * SupportMapFragment, and onMapReady builds the markers. The first camera change then positions
 * the view. places, markerPlaces and boundsBuilder are rebuilt on each filter change in the fixed
 * order: fresh bounds, loadPlaces, updateMarkers, drawRoute, moveCamera.
 */
package com.dravedex.guias.alpelupe;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.data.article.GpxPoint;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PermissionItem;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class MapFragment extends BaseFragment implements Callback, OnMapReadyCallback, View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener
{
	private PermissionManager permissionManager;
	private PermissionItem locationPermission;

	private ImageView arrowUp;
	private ImageView arrowDown;
	private LinearLayout favoritesFilter;
	private TextView favoritesLabel;
	private ImageView favoritesIcon;
	private ImageView mapTypeIcon;
	/**
	 * Article passed in through the "articulo" argument; stays null when that id is 0 or less.
	 */
	private Article selectedPlace = null;
	/**
	 * Marker created for selectedPlace in the latest updateMarkers pass, used by moveCamera to
	 * focus it.
	 */
	private Marker selectedMarker = null;
	/**
	 * Set from the "infoCenter" argument; moveCamera clears it after centering once, so later
	 * rebuilds fit the bounds instead.
	 */
	private Boolean openedFromInfo = false;
	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	private ArrayList<Article> places = null;
	private boolean filterVisible = true;
	private boolean favoritesOnly = false;
	/**
	 * Links each marker from the latest updateMarkers pass to its article. A null lookup marks a
	 * marker with no article, such as the route ends or aboutMarker.
	 */
	private WeakHashMap<Marker, Article> markerPlaces = new WeakHashMap<>();
	/**
	 * Marker for mapCenter, recreated on every updateMarkers pass because googleMap.clear removes
	 * the old one.
	 */
	private Marker aboutMarker = null;
	/**
	 * Collects every point the camera must fit. It is replaced before each reload so points from
	 * an earlier filter do not widen the new view.
	 */
	private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	/**
	 * Lets onCameraChange run moveCamera once, so the first positioning happens from the map's own
	 * camera callback rather than inside onMapReady.
	 */
	private boolean firstCameraMove = true;
	private ArrayList<Category> categories;
	private ArrayList<Integer> selectedCategoryIds;
	private LinearLayout toolbar;
	/**
	 * Marker whose info window and toolbar are open; non-null also means the toolbar is shown or
	 * still sliding out.
	 */
	private Marker infoMarker = null;
	private PlaceInfo mapCenter;
	/**
	 * True when the selected article has GPX data. Its category list then starts empty, so at
	 * first only that article, its route and the center marker are drawn.
	 */
	private boolean singlePlace = false;
	/**
	 * Stays null unless at least one GPX point was found, so non-null always means at least one
	 * point.
	 */
	private List<LatLng> routePoints = null;
	/**
	 * Lets onComplete open the category picker only on its first call.
	 */
	private boolean firstResume = true;
	/**
	 * True when the screen was opened with neither an article nor the infoCenter flag; the user
	 * then picks the categories first.
	 */
	private boolean showCategoryPicker = false;

	private static final int LOCATION_REQUEST_CODE = 103;
	/**
	 * Request code for the category picker; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CATEGORY_FILTER = 3;

	/**
	 * Flips the panel state; the arrow matching the current state gets the mapa_off color and the
	 * other turns white, while the favorites row is shown or hidden.
	 */
	private void toggleFilterPanel()
	{
		filterVisible = !filterVisible;
		arrowUp.setColorFilter(getResources().getColor(filterVisible ? R.color.mapa_off : R.color.white));
		arrowDown.setColorFilter(getResources().getColor(filterVisible ? R.color.white : R.color.mapa_off));
		favoritesFilter.setVisibility(filterVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Below Android M nothing is asked, since location is granted at install there. Otherwise the
	 * item is registered with permissionManager and the system's answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestLocationPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			permissionManager.register(locationPermission);
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
		}
	}

	private void openInMapsApp()
	{
		// Locale.ENGLISH keeps a dot as the decimal separator, e.g. lat 40.4168, lon -3.7038 gives
		// "geo:0,0?q=40.416800,-3.703800(title)", which uses the marker title as the label.
		String maps = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", infoMarker.getPosition().latitude, infoMarker.getPosition().longitude, infoMarker.getTitle());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(maps));
		// Starting only when some app resolves the intent avoids ActivityNotFoundException on
		// devices with no map app.
		if (i.resolveActivity(activity.getPackageManager()) != null)
			startActivity(i);
	}

	/**
	 * Slides the toolbar 111dp to the left over 200ms; closeInfoMarker animates it back to 0 with
	 * the same timing.
	 */
	private void showToolbar()
	{
		toolbar.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "translationX", DisplayUtils.dpToPx(activity, -111));
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(200);
		anim.start();
	}

	/**
	 * An articleId of 0 selects no article; openedFromInfo makes the first camera move center on
	 * the PlaceInfo marker.
	 */
	public static Fragment newInstance(long articleId, boolean openedFromInfo)
	{
		Fragment fragment = new MapFragment();
		Bundle args = new Bundle();
		args.putLong("articulo", articleId);
		args.putBoolean("infoCenter", openedFromInfo);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Builds a non-cancelable dialog. OK clears the manager's busy flag, marks the item handled
	 * and opens this app's system settings page. Cancel marks it handled and, for a required item,
	 * opens the exit prompt with request code 5, which onActivityResult does not handle.
	 */
	private void showPermissionRationale(final PermissionItem item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(item.getMessage());
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.permission_button_setting_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				permissionManager.setBusy(false);
				item.markHandled(true);

				dialog.dismiss();

				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});

		builder.setNegativeButton(R.string.permission_button_setting_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				item.markHandled(true);
				dialog.dismiss();
				if (item.isRequired())
					startActivityForResult(ActivityDialogSalir.createIntentWithPrompt(getActivity(), R.string.exit_prompt_permissions), 5);
			}
		});
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layoutRes = R.layout.fragment_mapa;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker or any other request leaves the map unchanged. An accepted pick
		// replaces the category list and rebuilds everything in the same order as toggleFavorites.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CATEGORY_FILTER))
		{
			selectedCategoryIds = data.getIntegerArrayListExtra("categoriasFiltro");
			boundsBuilder = new LatLngBounds.Builder();
			loadPlaces();
			updateMarkers(true);
			drawRoute();
			moveCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case LOCATION_REQUEST_CODE:
			{
				// Only the first result is checked because this code only ever requests one
				// permission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					onLocationGranted();
			}
			break;
		}
	}

	private Rect getMapPadding(boolean hasStatusBar)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			DisplayUtils.checkTranslucentStatus(activity);
		int statusHeight = DisplayUtils.getStatusBarHeight(activity);
		// The top padding is twice the status bar height, e.g. a 24px bar gives 48px, which keeps
		// the camera target and map controls lower on screen.
		return new Rect(0, statusHeight * 2, 0, 0);
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		// The my-location layer is enabled only if the permission is already granted. loadPlaces
		// and loadMapCenter must run before updateMarkers, which reads places and mapCenter. In
		// route mode the center is left out of the bounds so the view fits the route.
		googleMap = map;

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			map.setMyLocationEnabled(true);

		Rect r = getMapPadding(false);
		map.setPadding(r.left, r.top, r.right, r.bottom);
		map.getUiSettings().setMapToolbarEnabled(false);
		loadPlaces();
		loadMapCenter();
		updateMarkers(!singlePlace);
		drawRoute();

		map.setOnCameraChangeListener(this);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
	}


	/**
	 * Has three cases, tried in order. First, a selected article with a marker is made the open
	 * marker; outside route mode it is centered at zoom 15, north up and flat. In route mode it
	 * falls through to the later cases. Second, with openedFromInfo, the PlaceInfo marker is
	 * focused the same way. Third, the camera fits all collected bounds with 32dp padding. The
	 * bounds are never empty here, since each pass includes the center, the selected place or
	 * route points.
	 */
	private void moveCamera()
	{
		if (selectedPlace != null && selectedMarker != null)
		{
			// Calling the click handler directly records the marker as infoMarker and slides the
			// toolbar in, as a real tap would.
			onMarkerClick(selectedMarker);
			if (!singlePlace)
			{
				infoMarker.showInfoWindow();
				CameraPosition.Builder centerPosBuilder = new CameraPosition.Builder();
				LatLng target = new LatLng(selectedMarker.getPosition().latitude, selectedMarker.getPosition().longitude);
				centerPosBuilder.zoom(15.0f);
				centerPosBuilder.bearing(0.0f);
				centerPosBuilder.tilt(0.0f);
				centerPosBuilder.target(target);

				CameraPosition centerPos = centerPosBuilder.build();
				CameraUpdate centerCam = CameraUpdateFactory.newCameraPosition(centerPos);
				googleMap.moveCamera(centerCam);
				return;
			}
		}
		if (openedFromInfo)
		{
			onMarkerClick(aboutMarker);
			aboutMarker.showInfoWindow();
			CameraPosition.Builder centerPosBuilder = new CameraPosition.Builder();
			LatLng target = new LatLng(mapCenter.latitude, mapCenter.longitude);
			centerPosBuilder.zoom(15.0f);
			centerPosBuilder.bearing(0.0f);
			centerPosBuilder.tilt(0.0f);
			centerPosBuilder.target(target);

			CameraPosition centerPos = centerPosBuilder.build();
			CameraUpdate centerCam = CameraUpdateFactory.newCameraPosition(centerPos);
			googleMap.moveCamera(centerCam);
			openedFromInfo = false;
			return;
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), DisplayUtils.dpToPx(activity, 32));
		googleMap.moveCamera(cu);
	}

	/**
	 * Does nothing before the map exists, so the call from loadRoutePoints in onCreate has no
	 * effect. The route must be redrawn after every updateMarkers, because googleMap.clear removes
	 * the polyline too.
	 */
	private void drawRoute()
	{
		if (routePoints != null && googleMap != null)
		{
			for (LatLng point : routePoints)
				boundsBuilder.include(point);

			googleMap.addPolyline(
				new PolylineOptions()
					.addAll(routePoints)
					.width(10.0f)
					.color(ContextCompat.getColor(activity, R.color.code_on))
			);

			// One MarkerOptions is reused for both ends; only the icon and position change between
			// the start and end markers. These markers are not in markerPlaces, so taps on them
			// are consumed without an info window.
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.anchor(0.5f, 1.0f);
			markerOptions.draggable(false);
			markerOptions.flat(false);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.im_route_start));
			markerOptions.position(new LatLng(routePoints.get(0).latitude, routePoints.get(0).longitude));
			markerOptions.visible(true);
			googleMap.addMarker(markerOptions);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.im_route_end));
			markerOptions.position(new LatLng(routePoints.get(routePoints.size() - 1).latitude, routePoints.get(routePoints.size() - 1).longitude));
			googleMap.addMarker(markerOptions);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
		if (firstCameraMove)
		{
			moveCamera();
			firstCameraMove = false;
		}
	}

	@Override
	public void onMapClick(LatLng latLng)
	{
		closeInfoMarker();
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Article and PlaceInfo markers return false so the map shows their info window; any other
		// marker returns true, which suppresses it. The toolbar slides in only when no marker was
		// open, and switching markers just retargets infoMarker.
		Article m = markerPlaces.get(marker);
		if (m != null || marker.equals(aboutMarker))
		{
			if (infoMarker == null)
				showToolbar();
			infoMarker = marker;
			return false;
		}
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The PlaceInfo marker opens the about screen. An article marker opens a pager holding
		// only that article. Both replace frameLayout and go on the back stack, so Back returns to
		// the map.
		FragmentTransaction trans;
		String tag;
		if (marker.equals(aboutMarker))
		{
			AboutFragment2 fragment = (AboutFragment2) AboutFragment2.newInstance();
			trans = activity.getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.frameLayout, fragment);
			tag = "FragmentNosotros";
		}
		else
		{
			Article p = markerPlaces.get(marker);
			if (p == null)
				return;
			List<Article> articles = new ArrayList<>();
			articles.add(p);
			ArticlePagerFragment fragment = (ArticlePagerFragment) ArticlePagerFragment.newInstance(articles, 0, p.name);
			trans = activity.getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.frameLayout, fragment);
			tag = "FragmentArticuloPager";
		}
		trans.addToBackStack(tag);
		trans.commit();
	}

	/**
	 * When favoritesOnly is on, the label shows the other string and the icon is hidden. The map
	 * is then rebuilt from fresh bounds. The return value is always true.
	 */
	private boolean toggleFavorites()
	{
		favoritesOnly = !favoritesOnly;
		favoritesLabel.setText(favoritesOnly ? R.string.map_favoritos_no : R.string.map_favoritos_si);
		favoritesIcon.setVisibility(favoritesOnly ? View.GONE : View.VISIBLE);
		boundsBuilder = new LatLngBounds.Builder();
		loadPlaces();
		updateMarkers(true);
		drawRoute();
		moveCamera();
		return true;
	}

	private boolean openCategoryFilter()
	{
		startActivityForResult(ActivityDialogCategoriaSel.createIntent(activity, selectedCategoryIds), REQUEST_CATEGORY_FILTER);
		return true;
	}

	/**
	 * Each selected category is queried for articles whose latitude or longitude is nonzero, so an
	 * article at 0,0 is skipped but one at 0,5 is kept. Favorites mode adds a condition requiring
	 * a favorites row. In route mode the selected article is appended with its mapMarker reset, so
	 * a new marker is made on the cleared map.
	 */
	private void loadPlaces()
	{
		places = new ArrayList<>();

		for (Integer cat : selectedCategoryIds)
			places.addAll(Article.queryByCategory(cat, "(a.latitud<>0 || a.longitud<>0)" + (favoritesOnly ? " AND f.articulo is not null" : "")));
		if (singlePlace)
		{
			selectedPlace.mapMarker = null;
			places.add(selectedPlace);
		}
	}

	private void loadMapCenter()
	{
		mapCenter = PlaceInfo.getCurrent();
	}

	/**
	 * Converts the selected article's GPX points to LatLng values in the order returned; the list
	 * is created on the first point, so it stays null when none exist.
	 */
	private void loadRoutePoints()
	{
		if (!TextUtils.isEmpty(selectedPlace.gpx))
		{
			for (GpxPoint point : GpxPoint.findByArticle(selectedPlace.articleId))
			{
				if (routePoints == null)
					routePoints = new ArrayList<>();
				routePoints.add(new LatLng(point.latitude, point.longitude));
			}
			drawRoute();
		}
	}

	private void updateMarkers(boolean includeCenter)
	{
		markerPlaces.clear();
		googleMap.clear();
		// The clear above removed the last pass's markers, the selected one included.
		selectedMarker = null;
		for (Article p : places)
		{
			// A selected article that is among the filtered places gets its selectedMarker matched
			// here by articleId.
			Marker m = p.updateMapMarker(activity, googleMap);
			if (selectedPlace != null && selectedPlace.articleId == p.articleId)
				selectedMarker = m;
			markerPlaces.put(m, p);
			boundsBuilder.include(new LatLng(p.latitude, p.longitude));
		}
		// When the filters excluded the selected article, for example because it is not a
		// favorite, its marker is still added so moveCamera can focus it.
		if (selectedMarker == null && selectedPlace != null)
		{
			selectedPlace.mapMarker = null;
			selectedMarker = selectedPlace.updateMapMarker(activity, googleMap);
			markerPlaces.put(selectedMarker, selectedPlace);
			boundsBuilder.include(new LatLng(selectedPlace.latitude, selectedPlace.longitude));
		}
		// The PlaceInfo marker is always recreated; includeCenter only decides whether it widens
		// the camera bounds.
		mapCenter.mapMarker = null;
		aboutMarker = mapCenter.createMarker(activity, googleMap);
		if (includeCenter)
			boundsBuilder.include(new LatLng(mapCenter.latitude, mapCenter.longitude));

		// The adapter is set again on every pass; it reads the markerPlaces and aboutMarker state
		// that this method has just rebuilt.
		googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
	}

	private void closeInfoMarker()
	{
		if (infoMarker == null)
			return;


		// Slides the toolbar back to its resting position over the same 200ms used by showToolbar.
		ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "translationX", 0);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(200);
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// infoMarker is cleared only when the slide-out ends. Until then
				// shouldShowBackButton still reports an open marker, and a second slide-out
				// started meanwhile finds it cleared.
				if (infoMarker != null)
					infoMarker.hideInfoWindow();
				infoMarker = null;
				toolbar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		anim.start();
	}

	private void onLocationGranted()
	{
	}

	private void toggleMapType()
	{
		// Switches between normal and hybrid; any other current type goes to normal. The new type
		// is saved under "map.tipo", which initViews reads on the next start. The icon then shows
		// the type the button would switch to next.
		int tipoActual = googleMap.getMapType();
		googleMap.setMapType(tipoActual == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
		PrefsHelper.putLong("map.tipo", googleMap.getMapType());
		mapTypeIcon.setImageResource((tipoActual == GoogleMap.MAP_TYPE_NORMAL) ? R.drawable.b_mapa_mapa : R.drawable.b_mapa_tierra);
	}

	private void navigateToPlace()
	{
		// Restricting the intent to the Google Maps package means nothing happens when that app is
		// missing, since resolveActivity returns null.
		String maps = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", infoMarker.getPosition().latitude, infoMarker.getPosition().longitude);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(maps));
		i.setPackage("com.google.android.apps.maps");
		if (i.resolveActivity(activity.getPackageManager()) != null)
			startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// A positive id loads that article and its route; singlePlace depends on its gpx text
		// being non-empty. The permission manager is built here because initViews uses it.
		long articleId = args.getLong("articulo", 0);
		if (articleId > 0)
		{
			ArrayList<Article> articles = Article.queryArticles("a.articulo=" + articleId);
			selectedPlace = articles.get(0);
			singlePlace = selectedPlace != null && !TextUtils.isEmpty(selectedPlace.gpx);
			loadRoutePoints();
		}
		openedFromInfo = args.getBoolean("infoCenter", false);

		locationPermission = new PermissionItem(LOCATION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_access_fine_title, R.string.permission_access_fine_txt, R.string.permission_access_fine_never_popup, false);
		ArrayList<PermissionItem> permissionItems = new ArrayList<>(Arrays.asList(locationPermission));
		permissionManager = new PermissionManager(getActivity(), permissionItems);
	}


	@Override
	public void onComplete()
	{
		// Sets the back-arrow header on every call, but only the first call may open the category
		// picker.
		mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, "", true);

		if (firstResume && showCategoryPicker)
			openCategoryFilter();
		firstResume = false;
	}

	@Override
	protected void initViews()
	{
		rootView.findViewById(R.id.llOpciones).setOnClickListener(this);
		arrowUp = (ImageView) rootView.findViewById(R.id.ivArriba);
		arrowDown = (ImageView) rootView.findViewById(R.id.ivAbajo);
		favoritesFilter = (LinearLayout) rootView.findViewById(R.id.llFiltroFavoritos);
		rootView.findViewById(R.id.rlFiltro).setOnClickListener(this);
		rootView.findViewById(R.id.rlFavoritos).setOnClickListener(this);
		favoritesLabel = (TextView) rootView.findViewById(R.id.tvFavoritos);
		favoritesIcon = (ImageView) rootView.findViewById(R.id.ivFavoritos);
		mapTypeIcon = (ImageView) rootView.findViewById(R.id.ivMap);
		// The saved map type drives both the button icon and the map options, so the icon always
		// offers the other type.
		int mapType = (int) PrefsHelper.getLong("map.tipo", GoogleMap.MAP_TYPE_NORMAL);
		mapTypeIcon.setImageResource(mapType == GoogleMap.MAP_TYPE_NORMAL ? R.drawable.b_mapa_tierra : R.drawable.b_mapa_mapa);
		mapTypeIcon.setOnClickListener(this);
		toolbar = (LinearLayout) rootView.findViewById(R.id.llToolbar);

		rootView.findViewById(R.id.ivNavigate).setOnClickListener(this);
		rootView.findViewById(R.id.ivShowMap).setOnClickListener(this);
		showCategoryPicker = !openedFromInfo && selectedPlace == null;


		// Only categories whose parent is 1 are offered or preselected.
		categories = Category.findWhere("padre=1");
		selectedCategoryIds = new ArrayList<>();
		// when the category picker will be shown, the user chooses the categories there
		if (!singlePlace && !showCategoryPicker)
		{
			for (Category cat : categories)
				selectedCategoryIds.add((int) cat.categoryId);
		}
		GoogleMapOptions options = new GoogleMapOptions();

		options.ambientEnabled(true);
		options.compassEnabled(true);
		options.mapToolbarEnabled(false);
		options.mapType(mapType);
		options.rotateGesturesEnabled(true);
		options.scrollGesturesEnabled(true);
		options.tiltGesturesEnabled(true);
		options.useViewLifecycleInFragment(true);
		options.zoomControlsEnabled(true);
		options.zoomGesturesEnabled(true);

		// The map lives in a child fragment; onMapReady later receives the map asynchronously.
		mapFragment = SupportMapFragment.newInstance(options);
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.replace(R.id.flMapa, mapFragment);
		trans.commit();
		mapFragment.getMapAsync(this);
		// Without the permission, the rationale dialog is shown if it was asked before; otherwise
		// it is requested.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			if (permissionManager.isRequested(locationPermission))
				showPermissionRationale(locationPermission);
			else
				requestLocationPermission();
		}
		else
			onLocationGranted();
	}

	@Override
	public boolean shouldShowBackButton()
	{
		// With a marker open, Back closes it and returns true; with none open it returns false.
		boolean markerOpen = (infoMarker != null);
		if (markerOpen)
			closeInfoMarker();
		return markerOpen;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.llOpciones:
			{
				toggleFilterPanel();
				break;
			}
			case R.id.rlFavoritos:
			{
				toggleFavorites();
				break;
			}
			case R.id.rlFiltro:
			{
				openCategoryFilter();
				break;
			}
			case R.id.ivMap:
			{
				toggleMapType();
				break;
			}
			case R.id.ivNavigate:
			{
				navigateToPlace();
				break;
			}
			case R.id.ivShowMap:
			{
				openInMapsApp();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * One inflated view is reused for every marker and refilled on each request; the fonts are set
	 * once in the constructor.
	 */
	private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		private final View infoView = activity.getLayoutInflater().inflate(R.layout.marker_custom_info_contents, null);

		MarkerInfoWindowAdapter()
		{
			FontUtils.findTextViewWithFont(infoView, R.id.tvTitle, "HelveticaNeueLTStdBd.otf");
			FontUtils.findTextViewWithFont(infoView, R.id.tvCategoria, "HelveticaNeueLTStdMd.otf");
			FontUtils.findTextViewWithFont(infoView, R.id.tvDescripcion, "HelveticaNeueLTStdRoman.otf");
		}

		private void fillInfoWindow(Marker marker, View view)
		{
			// The PlaceInfo marker gets the center's header, an article marker gets its article's
			// fields, and any other marker leaves the view as last filled.
			if (marker.equals(aboutMarker))
			{
				mapCenter.bindHeader(view);
				return;
			}
			Article m = markerPlaces.get(marker);
			if (m != null)
				m.bindToView(view);
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			fillInfoWindow(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{
			// Returning null here leaves the default window frame in place around the view
			// returned by getInfoContents.
			return null;
		}
	}
}
