/*
 * Dialog that offers to open the current place's map page. Every creation bumps a stored counter
 * under "alarm.google.times". Cancel just closes; OK closes and then opens PlaceInfo's current
 * gmapsUrl in whatever app can view it.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;

public class ActivityDialogGoogle extends BaseActivity implements View.OnClickListener {
    private boolean exitRequested = false;
    private int alarmTimes = 0;

    private void closeDialog() {
        finish();
    }

    private void openReviewLink() {
        exitRequested = true;
        finish();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PlaceInfo.getCurrent().gmapsUrl));
        // Launching only when at least one activity resolves the view intent avoids
        // ActivityNotFoundException when nothing can open the URL.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                closeDialog();
                break;
            case R.id.tvOK:
                openReviewLink();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored long is narrowed to int and written back plus one, so it counts each
        // creation, recreations after configuration changes included.
        alarmTimes = (int) PrefsHelper.getLong("alarm.google.times", 0);
        PrefsHelper.putLong("alarm.google.times", alarmTimes + 1);
        appInitEnabled = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_dialog_google);
        View root = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(root, R.id.tvTitle, "Anivers.otf");
        FontUtils.findTextViewWithFont(root, R.id.tvInfo, "Anivers.otf");
        FontUtils.findTextViewWithFont(root, R.id.tvCancel, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(root, R.id.tvOK, "Anivers.otf").setOnClickListener(this);
    }
}
