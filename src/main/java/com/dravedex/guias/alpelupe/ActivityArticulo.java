/*
 * Shows one article opened from a link. parseIntent pulls an id string from the intent's data URI
 * into articleSlug. showArticle then inflates the layout, parses that string as a number, looks
 * the article up, titles the toolbar and puts an ArticleFragment in the frame. A null, non-numeric
 * or unmatched id ends the activity instead. Both onCreate and onNewIntent call parseIntent before
 * showArticle, because showArticle reads the slug that parseIntent stores.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.util.AppInit;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityArticulo extends AppCompatActivity implements View.OnClickListener {
    /**
     * Raw id text taken from the intent's URI, or null when the intent carried no data; written
     * only by parseIntent and read by showArticle.
     */
    private String articleSlug;
    private HashMap<Integer, View> viewCache;

    private final void goBack() {
        this.onBackPressed();
    }

    private final void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag lets content draw under a translucent status bar; the check keeps older API
            // levels from receiving it.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * A positive iconResId shows the back area with that icon, while zero or a negative value
     * hides it and leaves ivSection unchanged. The title is parsed as HTML, so tags in it render
     * as styling, and a null or empty title hides the title view.
     */
    public final void setupToolbar(int iconResId, String title, boolean showHome) {
        RelativeLayout rlBack = (RelativeLayout) this.findViewByIdCached(R.id.rlBack);
        // INVISIBLE rather than GONE, so the back area keeps its space in the layout while hidden.
        rlBack.setVisibility(iconResId > 0 ? View.VISIBLE : View.INVISIBLE);
        if (iconResId > 0) {
            ImageView ivSection = (ImageView) this.findViewByIdCached(R.id.ivSection);
            ivSection.setImageResource(iconResId);
        }

        if (TextUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) this.findViewByIdCached(R.id.tvTitle);
            tvTitle.setVisibility(View.INVISIBLE);
        } else {
            TextView tvTitle = (TextView) this.findViewByIdCached(R.id.tvTitle);
            tvTitle.setText(Html.fromHtml(title));
            tvTitle.setVisibility(View.VISIBLE);
        }

        ImageView ivMenu = (ImageView) this.findViewByIdCached(R.id.ivMenu);
        ivMenu.setVisibility(!showHome ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Caches lookups by view id, null results included, so a miss stays null until the cache is
     * cleared. showArticle clears it with each setContentView, so entries never outlive the layout
     * they came from.
     */
    public View findViewByIdCached(int id) {
        if (this.viewCache == null) viewCache = new HashMap<>();
        View result = viewCache.get(id);
        if (result == null) {
            result = this.findViewById(id);
            viewCache.put(id, result);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only rlBack has this activity set as its listener in showArticle, so other ids fall
        // through with no effect.
        if (v.getId() == R.id.rlBack) goBack();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppInit.init(this);
        setTranslucentStatus();
        // Order matters: showArticle finishes at once if parseIntent has not left a slug.
        parseIntent();
        showArticle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new link replaces the stored slug and the article on screen.
        setIntent(intent);
        parseIntent();
        showArticle();
    }

    public final void showArticle() {
        viewCache = null;
        setContentView(R.layout.activity_articulo);

        RelativeLayout rlBack = (RelativeLayout) this.findViewByIdCached(R.id.rlBack);
        if (rlBack != null) rlBack.setOnClickListener(this);

        FontUtils.findTextViewWithFont(getWindow().getDecorView(), R.id.tvTitle, "Anivers.otf");

        ImageView ivMenu = (ImageView) this.findViewByIdCached(R.id.ivMenu);
        // GONE removes the menu icon from the layout entirely, while setupToolbar only toggles it
        // between INVISIBLE and VISIBLE.
        if (ivMenu != null) ivMenu.setVisibility(View.GONE);

        // Each failure path below calls finish and returns before any fragment transaction starts.
        if (articleSlug == null) {
            finish();
            return;
        }

        long articleId;
        try {
            // trim lets padded text like " 42 " parse to 42, while text such as "abc" or a number
            // beyond the long range throws and ends the activity.
            articleId = Long.parseLong(articleSlug.trim());
        } catch (NumberFormatException e) {
            finish();
            return;
        }

        Article article;
        // With id 42 the condition reads a.articulo=42, and only the first returned row is used.
        ArrayList<Article> articles = Article.queryArticles("a.articulo=" + articleId);
        // An id that matches nothing gives an empty list, which falls through to the null check
        // below.
        article = articles != null && !articles.isEmpty() ? articles.get(0) : null;
        if (article == null) {
            finish();
            return;
        }

        Category category = Category.findFirst("categoria=" + article.categoryId);
        TextView tvToolbarTitle = (TextView) this.findViewByIdCached(R.id.tvTitle);
        // The toolbar shows the category's name, and falls back to the article's own name when no
        // category matches categoryId.
        tvToolbarTitle.setText(category != null ? category.name : article.name);

        Fragment fragment = ArticleFragment.newInstance(article);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // replace rather than add, so a second showArticle run from onNewIntent swaps out the
        // earlier fragment instead of stacking a new one on top.
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    public final void parseIntent() {
        Intent appLinkIntent = getIntent();
        Uri data = appLinkIntent.getData();

        // A URI whose path ends in /42 gives the slug "42". An opaque URI has no path segments, so
        // the last segment is null and the text after the scheme's colon is used instead.
        articleSlug = (data != null) ? data.getLastPathSegment() : null;
        if ((articleSlug == null) && (data != null)) {
            articleSlug = data.getEncodedSchemeSpecificPart();
        }
    }
}
