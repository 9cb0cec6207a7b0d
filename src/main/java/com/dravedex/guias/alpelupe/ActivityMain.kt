/*
 * Runs the app's main screen: a right-side drawer menu and one fragment container (frameLayout) in
 * which each menu action shows a single screen. Every screen switch first calls popToMain, then
 * replaces the container and adds a back-stack entry. As a result, the stack holds either the main
 * fragment plus one screen, or one screen alone. handleIntent only sets pending flags, and
 * onPostResume acts on them, so launch and new-intent requests run once the activity is resumed. A
 * ContentSyncManager started in onCreate reports back through onComplete, and the drawer's own
 * views are wired after the navigation view's first layout.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import com.dravedex.guias.alpelupe.download.ContentSyncManager
import com.dravedex.guias.alpelupe.data.article.ArticleImage
import com.dravedex.guias.alpelupe.model.Callback
import com.dravedex.guias.alpelupe.util.AppInit
import com.dravedex.guias.alpelupe.util.AppUtils
import com.dravedex.guias.alpelupe.util.DialogUtils
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.alpelupe.util.KeyboardUtils
import com.dravedex.guias.alpelupe.util.PlayServicesChecker
import com.dravedex.guias.atuccas.R

class ActivityMain : AppCompatActivity(), FragmentManager.OnBackStackChangedListener, View.OnClickListener, View.OnLayoutChangeListener, TextView.OnEditorActionListener, ContentSyncManager.SyncCallback {

	private var drawerLayout: DrawerLayout? = null

	lateinit var fragmentManager: FragmentManager

	private var searchField: EditText? = null

	private var backLayout: RelativeLayout? = null

	private var sectionImage: ImageView? = null

	private var titleView: TextView? = null

	private var menuButton: ImageView? = null

	private var navigationView: NavigationView? = null

	/**
	 * True while the last list opened from the menu was favorites; showFavorites sets it,
	 * showExplore and performSearch clear it, and both screen guards read it.
	 */
	private var favoritesShown: Boolean = false

	/**
	 * Set by handleIntent when the intent asks for the code screen; onPostResume clears it and
	 * opens the scanner.
	 */
	private var pendingCode: Boolean = false

	/**
	 * Set by handleIntent otherwise; onPostResume clears it and shows the main fragment with a
	 * view refresh.
	 */
	private var pendingMain: Boolean = false

	/**
	 * Non-null from onCreate until onComplete clears it.
	 */
	private var presenter: ContentSyncManager? = null

	private fun openQrScanner() {
		// Request code 2 has no branch in onActivityResult, so this result is ignored.
		startActivityForResult(ActivityQR.createIntent(this), 2)
	}

	fun showAboutUs() {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		if (frag is AboutFragment2) {
			return
		}

		// Clears earlier screens so the new one sits either above the main fragment or alone.
		popToMain()

		val f = AboutFragment2.newInstance() as AboutFragment2
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, f)
		ft.addToBackStack("FragmentNosotros")
		ft.commit()
	}

	fun openZone() {
		// Request code 6 is handled in onActivityResult, which forwards the chosen APP_CODE to the
		// QR activity.
		startActivityForResult(ZoneSelectActivity.createIntent(this), 6)
	}

	fun showFavorites() {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		// Returns early only when the list on top was opened as favorites; a search result list on
		// top is replaced.
		if (frag is ArticulosFragment && favoritesShown) {
			return
		}

		favoritesShown = true
		popToMain()

		val title = getString(R.string.main_favoritos)
		val artic = ArticulosFragment.newInstance(0L, null, title, true, 0) as ArticulosFragment
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, artic)
		ft.addToBackStack("FragmentArticulos")
		ft.commit()
	}

	fun showExplore() {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		// Returns early only when favorites was not the last list shown; otherwise Explore is
		// rebuilt.
		if (frag is ExploreFragment && !favoritesShown) {
			return
		}

		favoritesShown = false
		popToMain()

		val f = ExploreFragment.newInstance() as ExploreFragment
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, f)
		ft.addToBackStack("FragmentExplora")
		ft.commit()
	}

	private fun showMapFragment() {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		if (frag is MapFragment) {
			return
		}

		popToMain()

		val f = MapFragment.newInstance(0L, false) as MapFragment
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, f)
		ft.addToBackStack("FragmentMapa")
		ft.commit()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only successful results act: 4 opens the map, and 6 needs a result intent, because data
		// is dereferenced with !! to read APP_CODE.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x4) {
				showMapIfEnabled()
			} else if (requestCode == 6) { //zone
				val i = Intent(this, ActivityQR::class.java)
				i.putExtra("APP_CODE", data!!.getStringExtra("APP_CODE"))
				startActivity(i)
			}
		}
	}

	fun exitApp() {
		startActivityForResult(ActivityDialogSalir.createIntent(this), 5)
	}

	fun shareApp() {
		// Takes the first image whose articulo is 0; with none, only the text is shared.
		val images = ArticleImage.findWhere("i.articulo=0")

		AboutFragment2.share(this, images.firstOrNull()?.imageUrl())
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// AppInit runs before the views are built, and handleIntent runs before the sync starts;
		// the pending flags it sets are acted on later in onPostResume.
		AppInit.init(this)
		makeStatusBarTranslucent()
		initViews()

		handleIntent(intent)
		presenter = ContentSyncManager()
		// The activity serves as both the context and the SyncCallback whose onComplete ends the
		// sync.
		presenter?.start(this, this, 0L)
	}

	override fun onPostResume() {
		super.onPostResume()
		// Requests recorded by handleIntent are carried out once the activity is resumed
		if (pendingCode) {
			pendingCode = false
			openCode()
		}
		if (pendingMain) {
			pendingMain = false
			showMainFragment(true)
		}
	}

	fun showAbout() {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		if (frag is AboutFragment) {
			return
		}

		popToMain()

		val f = AboutFragment.newInstance() as AboutFragment
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, f)
		ft.addToBackStack("FragmentAcercade")
		ft.commit()
	}

	fun showMapIfEnabled() {
		// The map opens only when the checker returns 1; any other value leaves the current screen
		// unchanged.
		if (PlayServicesChecker.checkPlayServices(this) == 1) {
			showMapFragment()
		}
	}

	private fun makeStatusBarTranslucent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			val win = window
			val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
			win.setFlags(bits, bits)
		}
	}

	protected fun initViews() {
		setContentView(R.layout.activity_main)

		val decor = window.decorView

		drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout

		navigationView = findViewById<View>(R.id.navigation_view) as NavigationView
		// Drawer contents are looked up in onLayoutChange, after this view has been laid out.
		navigationView!!.addOnLayoutChangeListener(this)

		fragmentManager = supportFragmentManager
		// Every back-stack change calls onBackStackChanged, which notifies the top fragment.
		fragmentManager.addOnBackStackChangedListener(this)

		backLayout = findViewById<View>(R.id.rlBack) as RelativeLayout
		backLayout!!.setOnClickListener(this)
		sectionImage = findViewById<View>(R.id.ivSection) as ImageView
		titleView = FontUtils.findTextViewWithFont(decor, R.id.tvTitle, "Anivers.otf")

		menuButton = findViewById<View>(R.id.ivMenu) as ImageView
		menuButton!!.setOnClickListener(this)
	}

	private fun goBack() {
		onBackPressed()
	}

	private fun performSearch() {
		val queryCheck = searchField!!.getText().toString()
		// Characters at or below space are trimmed first, so "  ab " becomes "ab" (length 2) and
		// shows the length dialog instead of searching.
		val query = queryCheck.trim { it <= ' ' }
		if (query.length < 3) {
			DialogUtils.showMessageDialog(this, R.string.dlg_info_title, R.string.search_length, R.string.dlg_accept, true)
		} else {
			// Flips the drawer; the search box lives in the drawer, so here it normally closes it.
			toggleDrawer()
			KeyboardUtils.hideKeyboard(searchField)

			favoritesShown = false
			popToMain()
			val title = getString(R.string.search_title, query)
			// Builds a search list with 0L, the query, the formatted title, false for favorites
			// and the discover drawable.
			val artic = ArticulosFragment.newInstance(0L, query, title, false, R.drawable.im_descubre) as ArticulosFragment

			val ft = fragmentManager.beginTransaction()
			ft.replace(R.id.frameLayout, artic)
			ft.addToBackStack("FragmentArticulos")
			ft.commit()
		}
	}

	private fun openCode() {
		openQrScanner()
	}

	private fun toggleDrawer() {
		// Closes the right-edge drawer when it is open and opens it otherwise.
		if (drawerLayout!!.isDrawerOpen(Gravity.END)) {
			drawerLayout!!.closeDrawer(Gravity.END)
			return
		}
		if (!drawerLayout!!.isDrawerOpen(Gravity.END)) {
			drawerLayout!!.openDrawer(Gravity.END)
		}
	}

	fun showMainFragment(refreshViews: Boolean) {
		val frag = fragmentManager.findFragmentById(R.id.frameLayout)
		if (frag is MainFragment) {
			// refreshViews is true only from onPostResume, so a repeated launch intent re-runs the
			// existing MainFragment's initViews instead of stacking a new one.
			if (refreshViews) {
				frag.initViews()
			}
			return
		}

		popToMain()

		val f = MainFragment.newInstance() as MainFragment
		val ft = fragmentManager.beginTransaction()
		ft.replace(R.id.frameLayout, f)
		ft.addToBackStack("FragmentMain")
		ft.commit()
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleIntent(intent)
	}

	private fun handleIntent(i: Intent) {
		val bundle = i.getExtras()

		// The intent must carry extras; createIntent always adds the "code" flag, and a missing
		// flag counts as false.
		if (bundle!!.getBoolean("code", false)) {
			pendingCode = true
		} else {
			pendingMain = true
		}
	}

	/**
	 * Keeps the stack only when it holds exactly one entry with a MainFragment first; otherwise it
	 * pops every entry. For example, [Main] is kept, so Explore is pushed above it; from [Main,
	 * Explore] everything is popped and Favorites becomes the only entry.
	 */
	private fun popToMain() {
		val mgr = fragmentManager
		if (mgr.backStackEntryCount == 1) {
			if (mgr.fragments[0] is MainFragment) {
				return
			}
		}
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
	}

	/**
	 * Dismisses the sync progress and drops the manager, so a second call does nothing.
	 */
	override fun onComplete() {
		if (presenter != null) {
			presenter!!.dismissProgress()
		}
		presenter = null
	}

	/**
	 * The last fragment in the manager's list is treated as the visible one and told through
	 * Callback that the stack changed.
	 */
	override fun onBackStackChanged() {
		val list = fragmentManager.fragments
		if (list.size > 0) {
			val idx = if (list.size > 0) list.size - 1 else 0
			val f = list[idx]
			if (f is Callback) {
				f.onComplete()
			}
		}
	}

	/**
	 * An img of 0 or less hides the back area and keeps the old image; a null or empty title hides
	 * the title; other titles are rendered as HTML.
	 */
	fun setHeader(img: Int, title: String?, showMenu: Boolean) {
		backLayout!!.setVisibility(if (img > 0) View.VISIBLE else View.INVISIBLE)

		if (img > 0) {
			sectionImage!!.setImageResource(img)
		}

		if (TextUtils.isEmpty(title)) {
			titleView!!.setVisibility(View.INVISIBLE)
		} else {
			titleView!!.setText(Html.fromHtml(title))
			titleView!!.setVisibility(View.VISIBLE)
		}

		menuButton!!.setVisibility(if (showMenu) View.VISIBLE else View.INVISIBLE)
	}

	override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		// The drawer views are wired only once, after the first layout of the navigation view
		navigationView!!.removeOnLayoutChangeListener(this)

		val decor = window.decorView

		findViewById<View>(R.id.ivMenuLateral).setOnClickListener(this)
		searchField = findViewById<View>(R.id.etSearch) as EditText
		searchField?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(view: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
				if (view.getId() == R.id.etSearch && actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch()
					return true
				}
				return false
			}
		})

		findViewById<View>(R.id.ivMenuSearch).setOnClickListener(this)
		val tvExplora = FontUtils.findTextViewWithFont(decor, R.id.tvExplora, "Anivers.otf")
		tvExplora.setOnClickListener(this)

		FontUtils.findTextViewWithFont(decor, R.id.tvHome, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvNosotros, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvFavoritos, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvMapa, "Anivers.otf").setOnClickListener(this)
		val tvCode = FontUtils.findTextViewWithFont(decor, R.id.tvCode, "Anivers.otf")
		tvCode.text = Html.fromHtml(getString(R.string.main_code))
		tvCode.setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvQR, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvZone, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvAcercade, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvShare, "Anivers.otf").setOnClickListener(this)
		FontUtils.findTextViewWithFont(decor, R.id.tvSalir, "Anivers.otf").setOnClickListener(this)

		// The zone menu entry is hidden whenever an app id other than "0" is set.
		if (AppUtils.getAppIdString() != null && AppUtils.getAppIdString() != "0") {
			val tvZone = findViewById<View>(R.id.zoneMenuEntry)
			tvZone.visibility = View.GONE
		}
	}

	/**
	 * Applies the same rule as the search field's own listener: only the search IME action on
	 * etSearch starts a search.
	 */
	override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent): Boolean {
		if (view.getId() == R.id.etSearch && actionId == EditorInfo.IME_ACTION_SEARCH) {
			performSearch()
			return true
		}
		return false
	}

	/**
	 * Drawer entries close the drawer before navigating; the header back area and menu icons do
	 * not.
	 */
	override fun onClick(v: View) {
		val id = v.getId()
		if (id == R.id.rlBack) {
			goBack()
		} else if (id == R.id.ivMenu) {
			toggleDrawer()
		} else if (id == R.id.ivMenuLateral) {
			toggleDrawer()
		} else if (id == R.id.ivMenuSearch) {
			performSearch()
		} else if (id == R.id.tvHome) {
			toggleDrawer()
			showMainFragment(false)
		} else if (id == R.id.tvExplora) {
			toggleDrawer()
			showExplore()
		} else if (id == R.id.tvNosotros) {
			toggleDrawer()
			showAboutUs()
		} else if (id == R.id.tvFavoritos) {
			toggleDrawer()
			showFavorites()
		} else if (id == R.id.tvMapa) {
			toggleDrawer()
			showMapIfEnabled()
		} else if (id == R.id.tvCode) {
			toggleDrawer()
			openCode()
		} else if (id == R.id.tvQR) {
			toggleDrawer()
			openQrScanner()
		} else if (id == R.id.tvZone) {
			toggleDrawer()
			openZone()
		} else if (id == R.id.tvAcercade) {
			toggleDrawer()
			showAbout()
		} else if (id == R.id.tvShare) {
			toggleDrawer()
			shareApp()
		} else if (id == R.id.tvSalir) {
			toggleDrawer()
			exitApp()
		}
	}

	override fun onBackPressed() {
		// An open drawer takes the back press before any fragment or the stack sees it.
		if (drawerLayout!!.isDrawerOpen(Gravity.END)) {
			drawerLayout!!.closeDrawer(Gravity.END)
			return
		}
		val topFrag = fragmentManager.findFragmentById(R.id.frameLayout)
		// A BaseFragment whose shouldShowBackButton returns true consumes the back press, so
		// nothing else happens here.
		if (topFrag is BaseFragment) {
			val displayButton = topFrag.shouldShowBackButton()

			if (displayButton) {
				return
			}
		}

		val mgr = fragmentManager
		val count = mgr.backStackEntryCount

		// Only the first fragment in the manager's list decides whether the bottom screen is the
		// main one.
		val isMain = count > 0 && mgr.fragments[0] is MainFragment

		// At [Main] alone, back finishes and kills the process; with an empty stack or one
		// non-main screen it goes to Main; deeper stacks pop normally. For example, [Favorites]
		// leads to Main, and [Main, Explore] pops to Main.
		if (count == 1 && isMain) {
			finish()
			Process.killProcess(Process.myPid())
			return
		} else if (count == 0 || count == 1 && !isMain) {
			showMainFragment(false)
			return
		}

		super.onBackPressed()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		when (requestCode) {
			// When request 101 is granted, the scanner opens; denial or an empty result leaves the
			// screen as it is.
			101 -> {
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openQrScanner()
				}
			}
		}
	}

	override fun onTitleChanged(title: CharSequence, color: Int) {
		super.onTitleChanged(title, color)
		// The activity title is copied into the header only after initViews has found titleView.
		if (titleView != null) {
			titleView!!.text = title
		}
	}

	companion object {

		/**
		 * With code true the new activity opens the QR scanner once resumed; with false it shows
		 * the main fragment.
		 */
		fun createIntent(context: Context, code: Boolean): Intent {
			val i = Intent(context, ActivityMain::class.java)
			i.putExtra("code", code)
			return i
		}
	}
}
