/*
 * Shows a category screen with a header image pager on top and tabbed category content below,
 * configured by the arguments that newInstance puts in a Bundle and onCreate reads back. initViews
 * builds both pagers: the header one from either a single header resource or the images returned
 * by ArticleImage.findWhere, and the tabbed one through CategoryPagerAdapter, linked to a
 * TabLayout. When neither a category nor a search is set, the fragment listens to ListenerRegistry
 * between onStart and onStop and rebuilds the tab adapter on each change. Tapping an article
 * replaces the frameLayout container with an ArticlePagerFragment on the back stack.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dravedex.guias.alpelupe.adapter.CategoryPagerAdapter
import com.dravedex.guias.alpelupe.data.article.Article
import com.dravedex.guias.alpelupe.data.article.ArticleImage
import com.dravedex.guias.alpelupe.events.ListenerRegistry
import com.dravedex.guias.alpelupe.model.Callback
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.atuccas.R

class ArticulosFragment : BaseFragment(), ItemClickListener, Callback, ListenerRegistry.ChangeListener, ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onItemClick(view: View, item: Any, position: Int) {
        if (item is Article) {
           // This class keeps no list of its own, so the pager shows the tapped article alone.
           val fragment = ArticlePagerFragment.newInstance(
                arrayListOf(item),
                0, categoryName
            )
            // The named back-stack entry lets back pop the article pager and show this fragment
            // again.
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, fragment)
            transaction.addToBackStack("FragmentArticuloPager")
            transaction.commit()
        }
    }

    override fun onPageSelected(position: Int) {
    }

    private var headerImageRes: Int = 0
    private var categoryId: Long = 0
    private var search: String? = null
    private var categoryName: String? = null
    private var favoritesOnly = false
    private var viewPager: ViewPager? = null
    private var photos: ArrayList<ArticleImage>? = null
    private var adapter: CategoryPagerAdapter? = null
    private var pager: ViewPager? = null
    private var cache: MutableMap<Any, Any>? = null

    override fun onStart() {
        super.onStart()
        // Only the unfiltered screen, with category 0 and no search text, follows registry
        // changes.
        if (this.categoryId == 0L && TextUtils.isEmpty(this.search)) {
            ListenerRegistry.INSTANCE.addListener(this)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from newInstance; the keys read here mirror those written there.
        this.categoryId = this.arguments!!.getLong("categoria")
        this.search = this.arguments!!.getString("search")
        this.headerImageRes = this.arguments!!.getInt("header")
        this.favoritesOnly = this.arguments!!.getBoolean("favoritos", false)
        this.categoryName = this.arguments!!.getString("categoriaNombre")
    }

    fun setupAdapter() {
        // Builds a fresh adapter on each call, so the tabs are rebuilt from the current category,
        // search and favourites flag; pager must already be found, as initViews does before
        // calling this.
        this.adapter = CategoryPagerAdapter(this.childFragmentManager, this.categoryId, this.search, this.favoritesOnly)
        this.pager!!.adapter = this.adapter
    }

    override fun onChanged() {
        this.setupAdapter()
    }

    override fun onComplete() {
        // categoryName is asserted non-null; newInstance stores a non-null name.
        mainActivity!!.setHeader(
            R.drawable.ic_menu_back_nosotros,
            categoryName!!, true
        )
    }

    override fun initViews() {
        // A positive header resource gives a one-image pager holding a single ArticleImage built
        // from that resource; otherwise the images come from ArticleImage.findWhere.
        if (headerImageRes > 0) {
            this.photos = ArrayList<ArticleImage>()
            this.photos?.add(ArticleImage(headerImageRes, "Cabecera"))
        } else {
            this.photos = ArticleImage.findWhere("i.articulo=0")
        }
        this.viewPager = rootView!!.findViewById(R.id.viewPager)
        this.viewPager!!.offscreenPageLimit = 3
        this.viewPager!!.adapter = ArticulosPagerAdapter(activity!!.applicationContext, photos!!)
        this.viewPager!!.addOnPageChangeListener(this)
        // Start page: with a category and at least 2 images it is index 1; otherwise index 2 when
        // there are at least 3 images; else the pager stays at 0. For example, category 0 with 3
        // images opens on index 2, category 4 with 2 images opens on index 1, and category 0 with
        // 2 images stays on index 0.
        if (this.categoryId > 0 && photos!!.size > 1) {
            this.viewPager!!.currentItem = 1
        } else if (photos!!.size > 2) {
            this.viewPager!!.currentItem = 2
        }

        FontUtils.findTextViewWithFont(rootView, R.id.tvNoFavourites1, "Anivers.otf")
        FontUtils.findTextViewWithFont(rootView, R.id.tvNoFavourites2, "Anivers.otf")
        this.pager = rootView!!.findViewById(R.id.pager)
        setupAdapter()
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.tab_layout)
        // Tab titles come from the adapter's getPageTitle; scrollable mode lets many tabs extend
        // past the screen width.
        tabLayout.setupWithViewPager(this.pager)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun onStop() {
        // Removal happens in onStop, and onStart registers again after a restart.
        if (this.categoryId == 0L && TextUtils.isEmpty(this.search)) {
            ListenerRegistry.INSTANCE.removeListener(this)
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearCache()
    }

    /**
     * Called from onDestroyView; does nothing while cache is null.
     */
    fun clearCache() {
        this.cache?.clear()
    }

    /**
     * Header image pager: one ImageView per ArticleImage, each loaded through loadInto, with the
     * view itself used as the page key.
     */
    class ArticulosPagerAdapter(private val context: Context, private val images: ArrayList<ArticleImage>) : PagerAdapter() {
        override fun getCount(): Int = images.size

        override fun getPageTitle(position: Int): CharSequence? {
            return images.get(position).imageKey
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val item = images[position]
            val imageView = LayoutInflater.from(context)
                .inflate(R.layout.item_image, collection, false) as ImageView
            item.loadInto(imageView)
            collection.addView(imageView)
            return imageView
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set first so the value is in place when the base onCreateView runs.
        layoutRes = R.layout.fragment_articulos
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object {
        fun newInstance(
            categoryId: Long,
            search: String?,
            categoryName: String,
            favoritesOnly: Boolean,
            headerImageRes: Int
        ): Fragment {
            val fragment = ArticulosFragment()
            val bundle = Bundle()
            bundle.putLong("categoria", categoryId)
            bundle.putString("search", search)
            bundle.putBoolean("favoritos", favoritesOnly)
            bundle.putInt("header", headerImageRes)
            bundle.putString("categoriaNombre", categoryName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
