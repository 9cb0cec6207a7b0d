/*
 * Base class for screens that show items in a grid. initViews finds the RecyclerView, gives it a
 * grid layout manager scrolled to the top, then calls the subclass hooks loadItems and loadExtras
 * in that order. The column count is the grid_columns resource integer plus columnOffset.
 */
package com.dravedex.guias.alpelupe;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.atuccas.R;

public abstract class RecyclerGridFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    private int columnCount = 0;
    private int columnOffset = 0;
    private RecyclerView.LayoutManager layoutManager = null;

    private void computeColumns() {
        columnCount = getResources().getInteger(R.integer.grid_columns);
        // columnOffset stays 0 in this class, so a resource value of 2 gives 2 columns.
        columnCount += columnOffset;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // columnCount starts at 0, so the columns are computed on the first setup and reused
        // afterwards.
        if ( columnCount < 1 ) {
            computeColumns();
        }

        // The layout manager is created once, and only after the column count is known, then
        // reused whenever the views are set up again.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(activity, columnCount);
        }

        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initViews() {
        setupRecyclerView();
        // The hooks run after setupRecyclerView, so recyclerView is already assigned when
        // subclasses fill it.
        loadItems();
        loadExtras();
    }

    protected abstract void loadItems();

    protected abstract void loadExtras();

}
