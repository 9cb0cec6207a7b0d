/*
 * Shows articles as rows of a RecyclerView and routes taps on them. Each ArticleViewHolder finds
 * its views once. On a tap it passes the tapped view and its current adapter position back to the
 * adapter through PositionClickListener. The adapter then toggles the article's favorite state
 * when the favorite button was hit, or otherwise hands the article to the outer ItemClickListener.
 * Filling a row is left to Article.bindViewHolder. The adapter keeps the list it was given rather
 * than a copy, so the shuffle and any removal also change the caller's list.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.PositionClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionClickListener {

    /**
     * The caller's own list. When it is null, getItemCount reports 0 rows.
     */
    private ArrayList<Article> articles;
    private final LayoutInflater inflater;
    private ItemClickListener listener;
    /**
     * Decides two things: whether the list is shuffled once at construction, and whether a row is
     * dropped after its favorite toggle.
     */
    private final long categoryId;

    public ArticleAdapter(Activity activity, ArrayList<Article> articles,
                          ItemClickListener listener, long categoryId) {
        this.articles = articles;
        // Articles of these two categories are shown in random order
        if (categoryId == 273L || categoryId == 524L) {
            // Runs before any row is bound, so the first layout already uses the shuffled order.
            Collections.shuffle(this.articles);
        }
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.categoryId = categoryId;
    }

    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    /**
     * The article is fetched before any removal, so the toggle and the listener both act on the
     * clicked article. With a category id of 0 the row leaves the list right after the toggle, and
     * notifyItemRemoved shifts the later rows up by one to match the list. A tap on any other view
     * in the row goes to the listener with the same position.
     */
    public void onPositionClick(View v, int position) {
        Article item = getItem(position);
        if (v.getId() == R.id.ibFavorito) {
            item.toggleFavorite(null, (ImageView) v, null);
            if (categoryId == 0) {
                // Position comes from getAdapterPosition; the holder drops clicks on a row that is
                // no longer bound (-1).
                this.articles.remove(position);
                notifyItemRemoved(position);
            }
        } else {
            if (listener != null)
                listener.onItemClick(v, item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout params of item_articulo apply
        // while RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.item_articulo, parent, false);
        return new ArticleViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ArticleViewHolder.
        getItem(position).bindViewHolder((ArticleViewHolder) viewHolder);
    }

    public Article getItem(int position) {
        return articles.get(position);
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView title;
        public ImageView categoryImage;
        public TextView categoryName;
        public TextView discount;
        public ImageButton favoriteButton;
        private PositionClickListener listener;

        public ArticleViewHolder(View itemView, PositionClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = FontUtils.findTextViewWithFont(itemView, R.id.tvTitle, "Anivers.otf");
            categoryImage = itemView.findViewById(R.id.ivCategoria);
            categoryName = FontUtils.findTextViewWithFont(itemView, R.id.tvCategoria, "Anivers.otf");
            discount = FontUtils.findTextViewWithFont(itemView, R.id.tvDiscount, "Anivers.otf");
            favoriteButton = itemView.findViewById(R.id.ibFavorito);
            this.listener = listener;
            itemView.setOnClickListener(this);
            // The row and its favorite button share one handler; the view passed on tells the
            // adapter which of the two was tapped.
            favoriteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than bind time, so it stays correct for rows
            // that moved up after an earlier removal.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onPositionClick(v, getAdapterPosition());
        }
    }

}
