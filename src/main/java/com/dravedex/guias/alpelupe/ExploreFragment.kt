/*
 * Builds the explore screen: a ViewPager of images at the top and a grid of top-level categories
 * below it. initViews loads the ArticleImage list with condition "i.articulo=0" and sets up the
 * pager before calling the base initViews. loadItems fetches categories matching "padre=1", and
 * loadExtras puts them in a new CategoryAdapter. Tapping a category opens ArticulosFragment for it
 * on the back stack, and onComplete sets the header and reloads the grid on every call after the
 * first.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dravedex.guias.alpelupe.adapter.CategoryAdapter
import com.dravedex.guias.alpelupe.data.article.ArticleImage
import com.dravedex.guias.alpelupe.data.article.Category
import com.dravedex.guias.alpelupe.model.Callback
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.atuccas.R

class ExploreFragment : RecyclerGridFragment(),
    ItemClickListener, Callback, ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null

    private var exploreItems: ArrayList<ArticleImage>? = null
    private var categories: ArrayList<Category>? = null
    private var categoryAdapter: CategoryAdapter? = null
    private var firstLoad = true

    private var findViewCache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewCache()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layoutRes = R.layout.fragment_explora
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The fragment registers itself as the page listener in initViews, but none of these callbacks
     * act on page changes.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Nothing to do!
    }

    override fun onItemClick(view: View, item: Any, position: Int) {
        if (item is Category) {
            val categoryId = item.categoryId
            val categoryName = item.name
            // Only the category's id and name come from the tapped item, and items that are not a
            // Category are ignored.
            val fragment = ArticulosFragment.newInstance(categoryId, null, categoryName, false, 0)
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, fragment)
            transaction.addToBackStack("FragmentArticulos")
            transaction.commit()
        }
    }

    override fun onComplete() {
        mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, getString(R.string.main_explora), true)
        // The first call only clears firstLoad; later calls re-query the categories and rebuild
        // the adapter.
        if (!firstLoad) {
            loadItems()
            loadExtras()
        } else {
            firstLoad = false
        }
    }

    override fun initViews() {
        exploreItems = ArticleImage.findWhere("i.articulo=0")
        viewPager =
            rootView.findViewById(R.id.viewPager)
        // Keeps up to three pages on each side of the current one attached, so nearby images are
        // not re-inflated while swiping.
        viewPager!!.offscreenPageLimit = 3
        viewPager!!.adapter =
            ExplorePagerAdapter(activity!!, exploreItems)
        viewPager!!.addOnPageChangeListener(this)
        // With two or more images the pager opens on the second one, and with zero or one it stays
        // at position 0. This throws if findWhere returned null.
        if (exploreItems!!.size > 1) {
            viewPager!!.currentItem = 1
        }
        super.initViews()
    }

    override fun loadItems() {
        categories = Category.findWhere("padre=1")
    }

    override fun loadExtras() {
        categoryAdapter = CategoryAdapter(
            activity,
            categories,
            this
        )
        recyclerView!!.adapter = categoryAdapter

    }

    /**
     * Each page is a single ImageView inflated from item_image and filled by
     * ArticleImage.loadInto, and that view is also the page key returned from instantiateItem.
     */
    class ExplorePagerAdapter(
        private val context: Context,
        private val items: ArrayList<ArticleImage>?
    ) :
        PagerAdapter() {
        override fun getCount(): Int {
            // items must be non-null; a null list throws here instead of showing an empty pager.
            return items!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return items!![position].imageKey
        }

        override fun instantiateItem(
            collection: ViewGroup,
            position: Int
        ): Any {
            val layoutInflater = LayoutInflater.from(context)
            val imageView = layoutInflater.inflate(
                R.layout.item_image, collection,
                false
            ) as ImageView
            val item = items!![position]
            item.loadInto(imageView)
            // The view is added to the container here and removed in destroyItem, so each page is attached
            // exactly once.
            collection.addView(imageView)
            return imageView
        }

        override fun destroyItem(
            collection: ViewGroup,
            position: Int,
            view: Any
        ) {
            // The key is the ImageView returned by instantiateItem, so the cast matches it.
            collection.removeView(view as View)
        }

        override fun isViewFromObject(
            view: View,
            `object`: Any
        ): Boolean {
            // Identity comparison works because instantiateItem returns each view as its own key.
            return view === `object`
        }
    }

    fun clearFindViewCache() {
        findViewCache?.clear()
    }

    companion object {
        /**
         * Sets no arguments, and this fragment reads none.
         */
        fun newInstance(): Fragment {
            return ExploreFragment()
        }
    }
}
