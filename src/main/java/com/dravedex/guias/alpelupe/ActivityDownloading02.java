/*
 * Shows the caller's "progress" string extra as the sub-info line, ignores Back, and closes itself
 * with a fade two seconds after setup.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

public class ActivityDownloading02 extends BaseActivity {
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
        setContentView(R.layout.activity_downloading_02);

        View root = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(root, R.id.tvInfo, "Anivers.otf");
        // A missing "progress" extra gives null, which leaves the sub-info text empty.
        FontUtils.findTextViewWithFont(root, R.id.tvSubInfo, "Anivers.otf").setText(getIntent().getStringExtra("progress"));

        // Posted on the UI thread's looper, so finish runs there after 2000 ms, half the wait of
        // ActivityDownloading01.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 2000);
    }
}
