/*
 * Receives a tapped view, the item behind it and its list position.
 */
package com.dravedex.guias.alpelupe.model;

import android.view.View;

public interface ItemClickListener {

	void onItemClick(View v, Object value, int position);

}
