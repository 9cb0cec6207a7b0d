/*
 * Lists zones in a RecyclerView, each row showing the zone's name next to a check image. Taps on
 * the row or the check image reach the adapter as the tapped view plus the current adapter
 * position. The adapter then passes the Zone at that position to the ItemClickListener. Binding
 * sets only the title text.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.PositionClickListener;
import com.dravedex.guias.alpelupe.model.Zone;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;

public class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionClickListener {

	private ArrayList<Zone> zones;
	private LayoutInflater inflater;
	private ItemClickListener listener;

	public ZoneAdapter(Activity activity, ArrayList<Zone> zones,
	                   ItemClickListener listener) {
		this.zones = zones;
		this.inflater = LayoutInflater.from(activity);
		this.listener = listener;
	}

	public int getItemCount() {
		// A null list gives 0 rows.
		return zones == null ? 0 : zones.size();
	}

	public void onPositionClick(View v, int position) {
		if (listener != null)
			listener.onItemClick(v, getItem(position), position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_zona_sel, parent, false);
		return new ZoneViewHolder(v, this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Zone zone = zones.get(position);
		((ZoneViewHolder) viewHolder).title.setText(Html.fromHtml(zone.getName()));
	}

	public Zone getItem(int position) {
		return zones.get(position);
	}

	public static class ZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView checkBox;
		public TextView title;
		private PositionClickListener listener;

		public ZoneViewHolder(View itemView, PositionClickListener listener) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.ivCheck);
			title = FontUtils.findTextViewWithFont(itemView, R.id.tvTitle, "Anivers.otf");
			this.listener = listener;
			checkBox.setOnClickListener(this);
			// The check image and the row share one handler; the view passed on tells the listener
			// which one was tapped.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is read when the tap happens. Rows reporting NO_POSITION are ignored.
			if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
				listener.onPositionClick(v, getAdapterPosition());
		}
	}

}
