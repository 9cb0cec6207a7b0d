/*
 * Shows a grid of articles chosen by the fragment arguments: one category, a search text, or the
 * whole list, optionally narrowed to favourites. onCreate reads the arguments, loadItems queries
 * the matching Article list, and loadExtras wraps that list in a new ArticleAdapter and, for the
 * unfiltered list only, shows or hides the empty-state view. Only the unfiltered list subscribes
 * to ListenerRegistry between onStart and onStop, and each change notification re-runs loadItems
 * then loadExtras. Tapping an article replaces the container with an ArticlePagerFragment on the
 * back stack.
 */
package com.dravedex.guias.alpelupe

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravedex.guias.alpelupe.adapter.ArticleAdapter
import com.dravedex.guias.alpelupe.data.article.Article
import com.dravedex.guias.alpelupe.events.ListenerRegistry
import com.dravedex.guias.alpelupe.model.Callback
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.atuccas.R

class ArticleListFragment : RecyclerGridFragment(), ItemClickListener, Callback,
    ListenerRegistry.ChangeListener {
    private var articles: ArrayList<Article>? = null
    private var adapter: ArticleAdapter? = null
    private var categoryId: Long = 0
    private var search: String? = null
    private var categoryName: String? = null

    private var findViewCache: HashMap<Any, Any>? = null

    /**
     * The first onComplete only clears this flag without reloading; each later call reloads the
     * list.
     */
    private var firstLoad = true
    private var favoritesOnly: Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewCache()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layoutRes = R.layout.fragment_articulos_lite
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStop() {
        // The listener is registered in onStart only for the unfiltered list (no category, no search),
        // so it is removed here under the same condition to keep add and remove paired.
        if (categoryId == 0L && TextUtils.isEmpty(search)) {
            ListenerRegistry.INSTANCE.removeListener(this)
        }
        super.onStop()
    }

    /**
     * The whole current list and the tapped position are passed on, so the pager opens on the
     * clicked article, and addToBackStack lets Back return here. activity is force-unwrapped, so
     * the fragment must be attached.
     */
    override fun onItemClick(view: View, item: Any, position: Int) {
        if (item is Article) {
            val fragment = ArticlePagerFragment.newInstance(articles, position, categoryName)
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, fragment)
            transaction.addToBackStack("FragmentArticuloPager")
            transaction.commit()
        }
    }

    override fun onStart() {
        super.onStart()
        if (categoryId == 0L && TextUtils.isEmpty(search)) {
            ListenerRegistry.INSTANCE.addListener(this)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Arguments must be set or this throws. A missing category reads as 0 and a missing search
        // as null, which together select the unfiltered list and its change listener.
        val args = arguments!!
        categoryId = args.getLong(ARG_CATEGORY)
        search = args.getString(ARG_SEARCH)
        favoritesOnly = args.getBoolean(ARG_FAVORITES, false)
        categoryName = args.getString(ARG_CATEGORY_NAME)
    }

    /**
     * Runs only while registered with ListenerRegistry; loadItems must come first because
     * loadExtras reads the list it fills.
     */
    override fun onChanged() {
        loadItems()
        loadExtras()
    }

    override fun onComplete() {
        // categoryName is force-unwrapped, so the category name argument must be present even for
        // search or favourites lists.
        mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, categoryName!!, true)
        if (!firstLoad) {
            loadItems()
            loadExtras()
        } else {
            firstLoad = false
        }
    }

    override fun initViews() {
        super.initViews()
        FontUtils.findTextViewWithFont(
            rootView,
            R.id.tvNoFavourites1,
            "Anivers.otf"
        )
        FontUtils.findTextViewWithFont(
            rootView,
            R.id.tvNoFavourites2,
            "Anivers.otf"
        )
    }

    override fun loadItems() {
        // Branch order sets precedence: a positive category wins over a search, and favoritesOnly
        // applies only to the category and unfiltered branches. For example, category 5 with
        // favourites gives queryByCategory(5, "f.articulo is not null"), while category 0 with no
        // search and no favourites gives queryArticles("a.articulo>0").
        val condition =
            if (favoritesOnly) "f.articulo is not null" else null
        articles = if (categoryId > 0) {
            Article.queryByCategory(
                categoryId,
                condition
            )
        } else if (!TextUtils.isEmpty(search)) {
            Article.queryArticles(search!!)
        } else {
            if (favoritesOnly) {
                Article.queryArticles("f.articulo is not null")
            } else {
                Article.queryArticles("a.articulo>0")
            }
        }
    }

    override fun loadExtras() {
        // A new adapter is built on every call, so each reload replaces the previous one instead
        // of updating it.
        adapter = ArticleAdapter(
            activity,
            articles,
            this,
            categoryId
        )
        recyclerView!!.setAdapter(adapter)

        if (categoryId == 0L && TextUtils.isEmpty(search)) {
            val llNoItems: View = rootView.findViewById(R.id.llNoItems)
            // An empty list shows the no-items view and any result hides it; this throws if
            // loadItems has not run yet.
            llNoItems.visibility = if (articles!!.size == 0) View.VISIBLE else View.GONE
        }
    }

    fun clearFindViewCache() {
        findViewCache?.clear()
    }

    companion object {
        /**
         * Bundle keys read in onCreate.
         */
        private const val ARG_CATEGORY = "categoria"
        private const val ARG_SEARCH = "search"
        private const val ARG_CATEGORY_NAME = "categoriaNombre"
        private const val ARG_FAVORITES = "favoritos"
    }
}
