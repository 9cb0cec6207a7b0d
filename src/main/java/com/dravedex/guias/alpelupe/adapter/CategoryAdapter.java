/*
 * Lists categories in a RecyclerView and reports taps on them. Each CategoryViewHolder listens on
 * its whole row and passes the tapped view and current adapter position to the adapter. The
 * adapter looks up the Category at that position and forwards it to the ItemClickListener. Filling
 * a row is done by Category.bindListItem, which also receives the stored Activity.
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

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionClickListener {

    /**
     * Kept only to hand to Category.bindListItem on each bind.
     */
    private Activity activity;
    private ArrayList<Category> categories;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public CategoryAdapter(Activity activity, ArrayList<Category> categories,
                           ItemClickListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return categories == null ? 0 : categories.size();
    }

    public void onPositionClick(View v, int position) {
        // With no listener set, taps are ignored.
        if (listener != null)
            listener.onItemClick(v, getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_categoria, parent, false);
        return new CategoryViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast is sound because onCreateViewHolder creates only CategoryViewHolder.
        getItem(position).bindListItem((CategoryViewHolder) viewHolder, activity);
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView title;
        public TextView subtitle;
        private PositionClickListener listener;

        /**
         * Views are looked up once here and then filled by Category.bindListItem on every bind.
         * Only the row itself gets a click handler, so onClick always receives the item view.
         */
        public CategoryViewHolder(View itemView, PositionClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = FontUtils.findTextViewWithFont(itemView, R.id.tvTitle, "Anivers.otf");
            subtitle = FontUtils.findTextViewWithFont(itemView, R.id.tvSubtitle, "Anivers.otf");
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows row moves. NO_POSITION marks a row
            // that is being removed or not yet laid out, and such taps are skipped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onPositionClick(v, getAdapterPosition());
        }
    }

}
