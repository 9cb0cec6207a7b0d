/*
 * Base for screens that show items in a RecyclerView grid. setupViews builds the grid first, then
 * calls loadData and setupAdapter in that order, so subclasses must have set a layout containing
 * recyclerView beforehand and can build their adapter from data already loaded.
 */
package com.dravedex.guias.alpelupe;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.atuccas.R;

/**
 * Basic implementation of an activity that shows its items in a grid
 */
public abstract class ListBaseActivity extends BaseActivity {

    /**
     * List view to work with
     */
    protected RecyclerView recyclerView;

    protected abstract void loadData();

    protected abstract void setupAdapter();

    private int columnCount = 0;
    private int columnOffset = 0;
    private RecyclerView.LayoutManager layoutManager = null;

    private void computeColumns() {
        // Columns are the grid_columns resource plus columnOffset; a resource of 2 with the offset
        // at 0 gives 2.
        columnCount = getResources().getInteger(R.integer.grid_columns);
        columnCount += columnOffset;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        if (columnCount < 1) {
            computeColumns();
        }

        // An existing layout manager is reused, only scrolled back to the top.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(this, columnCount);
        }

        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setupViews() {
        initRecyclerView();
        loadData();
        setupAdapter();
    }
}
