/*
 * Carries a tapped view and its adapter position from a holder to its adapter.
 */
package com.dravedex.guias.alpelupe.model;

import android.view.View;

public interface PositionClickListener {

	void onPositionClick(View v, int position);

}
