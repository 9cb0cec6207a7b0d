package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.atuccas.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento con un pager que muestra un articulo por pagina
 */
public class ArticlePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, Callback {

    private ArrayList<Article> articles;
    /**
     * Restored from the "positionIni" argument; 0 when it is missing.
     */
    private int startPosition = 0;

    /**
     * Crea una nueva instancia de fragment y pasa la lista de articulos, la
     * posicion inicial y el nombre de la categoria en el bundle.
     *
     * @return una nueva instancia del fragmento pager de articulos
     */
    public static Fragment newInstance(List<Article> items, int position, String nombreCategoria) {
        Fragment fragment = new ArticlePagerFragment();
        Bundle b = new Bundle();
        b.putString("items", new Gson().toJson(items));
        b.putInt("positionIni", position);
        b.putString("categoriaNombre", nombreCategoria);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String articulosJson = getArguments().getString("items", "");
        // The anonymous subclass keeps the generic type List<Article> so the JSON parses into a
        // list of articles.
        Type listType = new TypeToken<List<Article>>() {
        }.getType();
        articles = new Gson().fromJson(articulosJson, listType);
        startPosition = getArguments().getInt("positionIni", 0);

        // The result is discarded; the category name is not kept.
        getArguments().getString("categoriaNombre");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRes = R.layout.fragment_articulo_pager;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onComplete() {
    }

    @Override
    protected void initViews() {
        setupPager();
    }

    /**
     * Prepara el adaptador del pager, los listeners para cambiar la pagina
     */
    private void setupPager() {
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // Keep 3 offscreen pages on each side
        viewPager.setOffscreenPageLimit(3);

        final ArticlePagerAdapter adapter = new ArticlePagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // setCurrentItem to the first page does not call onPageSelected, so the title is set by
        // hand.
        viewPager.setCurrentItem(startPosition);

        // Set the title for the start page
        onPageSelected(startPosition);
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageSelected(final int position) {
        // Throws if position is outside the list, including when the list is empty.
        final Article currentArticle = articles.get(position);
        Category category = Category.findFirst("categoria=" + currentArticle.categoryId);
        // Falls back to the article name when its category is missing.
        getActivity().setTitle(category != null ? category.name : currentArticle.name);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    /**
     * Adaptador para pasar los articulos a la pagina
     */
    class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ArticleFragment.newInstance(articles.get(position));
        }
    }
}
