/*
 * Lists categories with a check image in a RecyclerView. The row and its check image both send the
 * tapped view and current adapter position to the adapter, which forwards the Category to the
 * ItemClickListener. Category.bindSelectableItem decides from the selection map whether a row
 * shows as checked. The adapter holds that map by reference and never writes to it; the caller
 * changes the map and must then rebind the rows for the change to show.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.PositionClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectableCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionClickListener {

    private Activity activity;
    private ArrayList<Category> categories;
    /**
     * The same map object the caller passed, read again on every bind.
     */
    private final HashMap<Category, Boolean> selection;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public SelectableCategoryAdapter(Activity activity, ArrayList<Category> categories,
                                     HashMap<Category, Boolean> selection,
                                     ItemClickListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.selection = selection;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    public int getItemCount() {
        // A null list gives 0 rows.
        return categories == null ? 0 : categories.size();
    }

    public void onPositionClick(View v, int position) {
        // v is either the check image or the whole row, so the listener can react to each
        // differently.
        if (listener != null)
            listener.onItemClick(v, getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout params of item_categoria_sel
        // while RecyclerView attaches the row.
        View v = inflater.inflate(R.layout.item_categoria_sel, parent, false);
        return new SelectableCategoryViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only SelectableCategoryViewHolder.
        getItem(position).bindSelectableItem((SelectableCategoryViewHolder) viewHolder, selection, activity);
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    public static class SelectableCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView checkBox;
        public ImageView image;
        public TextView title;
        private PositionClickListener listener;

        public SelectableCategoryViewHolder(View itemView, PositionClickListener listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.ivCheck);
            image = itemView.findViewById(R.id.iv);
            title = FontUtils.findTextViewWithFont(itemView, R.id.tvTitle, "Anivers.otf");
            this.listener = listener;
            checkBox.setOnClickListener(this);
            // Both views share the same onClick, and the view it receives tells them apart.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. Taps on a row reporting NO_POSITION are dropped
            // before any lookup.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onPositionClick(v, getAdapterPosition());
        }
    }

}
