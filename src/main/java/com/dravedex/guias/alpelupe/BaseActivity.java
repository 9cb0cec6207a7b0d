package com.dravedex.guias.alpelupe;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.alpelupe.util.AppInit;

/**
 * Basic implementation of an activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * TextView that contains the title
     */
    protected TextView titleView = null;

    /**
     * True to indicate that AppInit.init must be called and the status bar made translucent
     */
    protected boolean appInitEnabled = true;

    /**
     * Setups activity's views
     */
    protected abstract void setupViews();

    /**
     * Method called after setupViews(). The objective of this method is to give
     * additional customizations to views
     */
    protected void afterSetup() {
    }

    @SuppressWarnings("deprecation")
    private void makeStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * setupViews runs after the optional init, so subclasses changing appInitEnabled must do it
     * before calling super.onCreate.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (appInitEnabled) {
            AppInit.init(this);
            makeStatusBarTranslucent();
        }

        setupViews();
        afterSetup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar up arrow acts as the back key.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Mirrors activity title changes into titleView when a subclass has set one.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
