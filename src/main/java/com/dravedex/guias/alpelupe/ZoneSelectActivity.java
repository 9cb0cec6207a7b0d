/*
 * Dialog-style screen that lets the user pick one zone and returns its code as the APP_CODE result
 * that ActivityQR passes to processCode. The zone list is fixed per application package name, and
 * any other package gets an empty list. Tapping a row's check icon clears the visible checks,
 * marks that row, remembers the zone and shows its map image; OK returns the result and Cancel
 * finishes without setting one.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.adapter.ZoneAdapter;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.Zone;
import com.dravedex.guias.alpelupe.util.FontUtils;

import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;

public class ZoneSelectActivity extends ListBaseActivity
        implements ItemClickListener, View.OnClickListener {
    private ArrayList<Zone> zones;
    private ZoneAdapter zoneAdapter;
    /**
     * Last zone whose check icon was tapped; null until then.
     */
    private Zone selectedZone;
    private ImageView zoneImage;
    private String packageName;

    public static Intent createIntent(Context context) {
        return new Intent(context, ZoneSelectActivity.class);
    }

    /**
     * Returns RESULT_OK even with no zone chosen; the caller then receives no APP_CODE extra.
     */
    private void returnResult() {
        Intent intent = new Intent();
        if (selectedZone != null) {
            intent.putExtra("APP_CODE", selectedZone.getCode());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearSelection() {
        // Only rows with a bound view holder on screen are reset; positions whose holder is not
        // found are skipped.
        for (int i = 0; i < zones.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof ZoneAdapter.ZoneViewHolder) {
                ((ZoneAdapter.ZoneViewHolder) viewHolder).checkBox.setImageResource(R.drawable.cb_categoria_sel_no);
            }
        }
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        if (item instanceof Zone) {
            Zone zone = (Zone) item;
            // Only a tap on the check icon selects; other views in the row are ignored.
            if (view.getId() == R.id.ivCheck) {
                clearSelection();
                selectedZone = zone;
                ((ImageView) view).setImageResource(R.drawable.cb_categoria_sel_si);
                zoneImage.setImageDrawable(getResources().getDrawable(zone.getIconRes()));
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Finishing without setResult gives the caller RESULT_CANCELED, which ActivityQR
            // ignores.
            case R.id.tvCancel:
                finish();
                return;
            case R.id.tvOK:
                returnResult();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate, which reads it, so this dialog skips AppInit and the
        // translucent status bar.
        appInitEnabled = false;
        super.onCreate(bundle);
    }

    @Override
    protected void setupViews() {
        // The layout must be set before super.setupViews, which looks up recyclerView in it.
        setContentView(R.layout.activity_dialog_zona_sel);
        super.setupViews();
        View decorView = getWindow().getDecorView();
        zoneImage = (ImageView) findViewById(R.id.imageZona);
        ((TextView) findViewById(R.id.titleZona)).setText(getString(R.string.title_zona, "GUIA EJEMPLO"));
        FontUtils.findTextViewWithFont(decorView, R.id.titleZona, "Anivers.otf");
        FontUtils.findTextViewWithFont(decorView, R.id.tvCancel, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(decorView, R.id.tvOK, "Anivers.otf").setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        packageName = getApplicationContext().getPackageName();
        zones = new ArrayList<>();
        // Each zone pairs a name, a map drawable and the code returned on OK, such as "3170" for
        // the first entry here.
        if (packageName.equals("com.dravedex.guias.jaenrural")) {

            zones.add(new Zone("P.N. Cazorla, Segura, Las Villas", 
                    R.drawable.mapa_4, "3170"));

            zones.add(new Zone("P.N. Andújar - Despeñaperros",
                    R.drawable.mapa_1, "3166"));

            zones.add(new Zone("Úbeda - Baeza - Sierra Mágina", 
                    R.drawable.mapa_2, "3149"));

            zones.add(new Zone("Sierra Sur de Jaén", 
                    R.drawable.mapa_3, "3133"));

            zones.add(new Zone(getString(R.string.mapa_todas), 
                    R.drawable.mapa_5, "2572"));

        } else if (packageName.equals("com.dravedex.guias.arca") ||
        packageName.equals("com.dravedex.guias.otea")) {

            zones.add(new Zone("Occidente", 
                    R.drawable.mapa_1, "3118"));

            zones.add(new Zone("Central", 
                    R.drawable.mapa_2, "3102"));

            zones.add(new Zone("Oriente", 
                    R.drawable.mapa_3, "3082"));

            zones.add(new Zone(getString(R.string.mapa_todas), 
                    R.drawable.mapa_4, "3023"));
        }

    }

    @Override
    protected void setupAdapter() {
        // Runs after loadData, so the adapter receives the filled, possibly empty, zone list.
        zoneAdapter = new ZoneAdapter(this, zones, this);
        recyclerView.setAdapter(zoneAdapter);
    }
}
