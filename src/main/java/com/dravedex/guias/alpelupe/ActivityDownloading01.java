/*
 * Full-screen notice that ignores Back and closes itself with a fade four seconds after its views
 * are set up.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

public class ActivityDownloading01 extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityDownloading01.class);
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
        setContentView(R.layout.activity_downloading_01);

        View root = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(root, R.id.tvInfo, "Anivers.otf");
        FontUtils.findTextViewWithFont(root, R.id.tvSubInfo, "Anivers.otf");

        // The no-argument Handler binds to the looper of the thread running setupViews, here the
        // UI thread, so run executes there after 4000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 4000);
    }
}
