/*
 * Dialog-style picker for the categories whose padre is 1. The caller passes the ids already
 * chosen, loadData seeds each category's checked state from them, and tapping a row's check icon
 * flips that state. OK returns the checked ids as a result, while Cancel closes without one. The
 * layout, data and adapter hooks below are the parts ListBaseActivity's setup calls into.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravedex.guias.alpelupe.adapter.SelectableCategoryAdapter;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityDialogCategoriaSel extends ListBaseActivity implements ItemClickListener, View.OnClickListener {
    private ArrayList<Category> categories;
    private ArrayList<Integer> selectedIds;
    /**
     * Keyed by Category objects, so lookups depend on Category's equals and hashCode. loadData
     * replaces this initial empty map.
     */
    private HashMap<Category, Boolean> checkedStates = new HashMap<>();
    private SelectableCategoryAdapter adapter;

    /**
     * The same extra key carries ids into this activity and back out in the result, so callers
     * read the result under "categoriasFiltro" as well.
     */
    public static Intent createIntent(Context context, ArrayList<Integer> ids) {
        Intent intent = new Intent(context, ActivityDialogCategoriaSel.class);
        intent.putIntegerArrayListExtra("categoriasFiltro", ids);
        return intent;
    }

    /**
     * Ids come out in HashMap iteration order, not list order. With nothing checked the result is
     * an empty list, still sent with RESULT_OK.
     */
    private void returnSelection() {
        ArrayList<Integer> result = new ArrayList<>();
        for (Map.Entry<Category, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue()) result.add((int) entry.getKey().categoryId);
        }
        Intent data = new Intent();
        data.putIntegerArrayListExtra("categoriasFiltro", result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        if ((item instanceof Category) && view.getId() == R.id.ivCheck) {
            // Unboxing assumes every clicked category was seeded in loadData; a missing key
            // gives null and throws here.
            Boolean isChecked = checkedStates.get(item);
            checkedStates.put((Category) item, !isChecked);
            ((ImageView) view).setImageResource(isChecked ? R.drawable.cb_categoria_sel_no : R.drawable.cb_categoria_sel_si);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tvOK:
                returnSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appInitEnabled = false;
        // Read before super.onCreate because loadData relies on it during the base setup. A
        // launch without the extra leaves it null and makes contains throw.
        selectedIds = getIntent().getIntegerArrayListExtra("categoriasFiltro");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_dialog_categoria_sel);
        super.setupViews();

        View root = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(root, R.id.tvCancel, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(root, R.id.tvOK, "Anivers.otf").setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        categories = Category.findWhere("padre=1");
        checkedStates = new HashMap<>();
        for (Category cat : categories) {
            // The int cast makes contains compare Integer values, so category 7 starts checked
            // when selectedIds holds 7.
            checkedStates.put(cat, selectedIds.contains((int) cat.categoryId));
        }
    }

    @Override
    protected void setupAdapter() {
        // The adapter is given the same checkedStates map that onItemClick updates.
        adapter = new SelectableCategoryAdapter(this, categories, checkedStates, this);
        recyclerView.setAdapter(adapter);
    }
}
