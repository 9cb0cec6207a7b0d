/*
 * Builds one tab page per category matching a category id, a favorites flag and an optional search
 * text. The constructor turns the search into an SQL condition, fetches the categories once
 * through Article.queryCategories, and keeps both settings. getItem then creates an
 * ArticleListFragment per category whose arguments carry that same condition and flag, so every
 * page filters its articles the same way the tab list was filtered.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravedex.guias.alpelupe.ArticleListFragment;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.Category;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Category> categories;
	private boolean favoritesOnly;
	private String searchFilter;

	public CategoryPagerAdapter(FragmentManager fragmentManager, long categoryId, String search,
	                            boolean favoritesOnly) {
		super(fragmentManager);
		// Stays empty when search is null or empty, so both the category query and every page
		// receive "" and no text condition applies.
		String searchFilter = "";
		if (search != null && search.length() > 0) {
			// Quotes are doubled so the text stays inside the SQL string literal
			String escapedSearch = search.replace("'", "''");
			searchFilter = "(a.nombre like '%" + escapedSearch + "%' OR a.descripcion2 like '%" + escapedSearch +
				"%' OR c.nombre like '%" + escapedSearch + "%')";
		}
		categories = Article.queryCategories(categoryId, favoritesOnly, searchFilter);
		this.favoritesOnly = favoritesOnly;
		this.searchFilter = searchFilter;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	// Pages are kept by category, so a rebuilt list of tabs does not show a page under another tab.
	@Override
	public long getItemId(int position) {
		return categories.get(position).categoryId;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).name;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = new ArticleListFragment();

		long categoryId = categories.get(position).categoryId;

		String categoryName = categories.get(position).name;

		Bundle b = new Bundle();
		b.putLong("categoria", categoryId);
		b.putString("search", searchFilter);
		b.putBoolean("favoritos", favoritesOnly);
		b.putString("categoriaNombre", categoryName);
		f.setArguments(b);
		return f;
	}

}
