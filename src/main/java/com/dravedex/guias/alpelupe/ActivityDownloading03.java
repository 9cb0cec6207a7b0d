/*
 * Full-screen notice, launched through createIntent, that ignores Back and closes itself with a
 * fade two seconds after its views are set up.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

public class ActivityDownloading03 extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityDownloading03.class);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appInitEnabled = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_downloading_03);

        View rootView = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(rootView, R.id.tvInfo, "Anivers.otf");
        FontUtils.findTextViewWithFont(rootView, R.id.tvSubInfo, "Anivers.otf");

        // The 2000 ms delay counts from setupViews, and run executes on the UI thread that created
        // the Handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 2000);
    }
}
