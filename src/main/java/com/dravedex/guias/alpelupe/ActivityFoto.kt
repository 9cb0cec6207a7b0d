/*
 * Shows a list of article images full screen in a swipeable pager, opened through an Intent built
 * by newIntent. The list travels as a JSON string extra and is turned back into ArticleImage
 * objects in initViews, which also reads the start page and a display mode; with no images the
 * activity finishes at once. The pager adapter reads the shared images field and leaves loading
 * each page's image and text to the ArticleImage itself, while onPageSelected keeps a position
 * counter in step with the pager.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravedex.guias.alpelupe.data.article.ArticleImage
import com.dravedex.guias.alpelupe.util.AppInit
import com.dravedex.guias.atuccas.R

class ActivityFoto() : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var positionView: TextView? = null
    /**
     * Filled from the intent in initViews; a null or empty list makes the activity finish, and the
     * later non-null assertions rely on that check having passed.
     */
    private var images : ArrayList<ArticleImage>? = ArrayList()
    private var startPosition = 0
    /**
     * 0 makes each page use loadInto, any other value makes it use load.
     */
    private var photoType = 0

    private fun initViews() {
        setContentView(R.layout.activity_foto)
        findViewById<RelativeLayout>(R.id.rlBack)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitle)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivMenu)?.visibility = View.GONE
        val extras = intent.extras
        if(extras != null) {
            // A missing extra gives an empty string, which Gson reads as null, so that case also
            // reaches the finish check below.
            images = Gson().fromJson<ArrayList<ArticleImage>>(extras.getString("mImagenes", ""), ImageListToken().type)
            startPosition = extras.getInt("positionIni", 0)
            photoType = extras.getInt("tipo", 0)
        }
        val imagesArray = this.images
        if (imagesArray == null || imagesArray.size < 1) {
            finish()
            return
        }
        positionView = findViewById(R.id.tvPos)
        // With a single image the counter would always read one of one, so it is hidden.
        if (this.images!!.size < 2) {
            positionView!!.visibility = View.GONE
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Keeps up to three pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = ImagePagerAdapter(this)
        viewPager.addOnPageChangeListener(this)
        viewPager.currentItem = startPosition
        // The pager may not report a selection when the start page equals its current page, as
        // with position 0, so the counter is filled by calling the listener directly.
        onPageSelected(startPosition)
    }


    private fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }


    private fun afterInit() {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (images!!.size > 1) {
            // Pages are zero-based, so position 0 of 5 images passes 1 and 5 to the format string.
            positionView!!.text = getString(R.string.foto_position, position+1, images!!.size)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.rlBack -> goBack()
        }
    }

    private fun goBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInit.init(this)
        setTransparentStatusBar()
        initViews()
        afterInit()
    }

    inner class ImagePagerAdapter(private val context: Context) : PagerAdapter() {
        override fun getCount(): Int = images!!.size

        override fun getPageTitle(position: Int): CharSequence? {
            return images!!.get(position).imageKey
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val item = images!![position]
            val view = LayoutInflater.from(context).inflate(R.layout.item_foto, collection, false)
            if (photoType == 0) {
                item.loadInto(view.findViewById<ImageView>(R.id.iv))
            } else {
                item.load(view.findViewById<ImageView>(R.id.iv))
            }
            item.showText(view.findViewById(R.id.tvText))
            collection.addView(view)
            return view
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity comparison
         * matches key to view.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }

    private class ImageListToken: TypeToken<List<ArticleImage>>() {}

    companion object {
        /**
         * The extra keys here must match those read in initViews; the list is sent as JSON.
         */
        fun newIntent(context: Context, images: ArrayList<ArticleImage>, position: Int, type: Int): Intent {
            val intent = Intent(context, ActivityFoto::class.java)
            intent.putExtra("mImagenes", Gson().toJson(images))
            intent.putExtra("positionIni", position)
            intent.putExtra("tipo", type)
            return intent
        }
    }
}
