/*
 * Home screen of the guide. initViews binds the current place's sector, name and slogan with
 * custom fonts and registers this fragment as click listener for four buttons and an image.
 * onClick routes each tap to a navigation method on the host activity, or to the place's website.
 * onResume controls the background image and a one-time image download, driven by the
 * "download.images" preference together with the imagesDownloaded flag.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.download.ImageDownloader;
import com.dravedex.guias.alpelupe.data.article.AboutInfo;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;

public class MainFragment extends BaseFragment implements View.OnClickListener, Callback {

    public static Fragment newInstance() {
        Fragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // region View Events

    private void openExplore() {
        mainActivity.showExplore();
    }

    private void openAbout() {
        mainActivity.showAbout();
    }

    private void openFavorites() {
        mainActivity.showFavorites();
    }

    private void openMap() {
        mainActivity.showMapIfEnabled();
    }

    private void openWebsite() {
        // The address comes from the AboutInfo record read from the database each time the image
        // is tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutInfo.fromDatabase().web));
        // startActivity is called only when at least one installed activity resolves the
        // ACTION_VIEW intent, because starting an unresolvable intent throws
        // ActivityNotFoundException.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
            startActivity(intent);
    }

    // endregion

    public boolean imagesDownloaded = false;

    @Override
    public void onResume() {
        super.onResume();

        // The download branch runs only when the preference is true and this instance has not
        // handled it yet; every other combination falls to the else branch.
        if ( PrefsHelper.getBoolean("download.images", false) && ! imagesDownloaded ) {

            // The flag is set before any work starts, so a later onResume on the same instance,
            // such as after returning from the downloading screen, takes the else branch instead
            // of starting again.
            imagesDownloaded = true;
            // Restore the default image.
            ImageView iv = (ImageView)rootView.findViewById(R.id.imFondo);
            // Resetting to the splash drawable first means the view shows a known image before a
            // random one is loaded into it.
            iv.setImageResource(R.drawable.im_splash);

            // Begin downloading images.
            ArticleImage.loadRandomInto(activity, R.id.imFondo, "i.articulo=0 AND i.inicio=1");
            new ImageDownloader(activity);

            // The Handler is created inside onResume, on the main thread, so both delayed
            // runnables run on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // One second after the download starts, the downloading screen is opened with
                    // a fade transition, unless the fragment has left its activity meanwhile.
                    if (getActivity() == null)
                        return;
                    startActivity(ActivityDownloading01.createIntent(activity));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrefsHelper.getBoolean("download.images", false);
                }
            }, 60000);

        } else {

            // Trace of this branch: if the preference is false, the flag becomes false and a
            // random start image is loaded; if the flag was already true and the preference is
            // still true, the flag stays true and the current image is kept.
            imagesDownloaded = PrefsHelper.getBoolean("download.images", false);

            if ( ! imagesDownloaded ) {
                ArticleImage.loadRandomInto(activity, R.id.imFondo, "i.articulo=0 AND i.inicio=1");
            }
        }

    }

    // region Estructura fragmento

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRes = R.layout.fragment_main;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete() {
        // Unlike the other screens, no header drawable is passed (0) and the last argument is
        // true.
        mainActivity.setHeader(0, null, true);
    }

    // endregion

    @Override
    protected void initViews() {

        // Cargar los datos del lugar.
        PlaceInfo pi = PlaceInfo.getCurrent();

        // Vincular los elementos con la información del lugar.
        pi.bindSector(FontUtils.findTextViewWithFont(rootView, R.id.tvAlojamiento, "Museo500.otf"));
        // The same PlaceInfo instance binds all three text views, each with its own font.
        pi.bindName(FontUtils.findTextViewWithFont(rootView, R.id.tvNombre, "Museo700.otf"));
        pi.bindSlogan(FontUtils.findTextViewWithFont(rootView, R.id.tvEslogan, "Anivers.otf"));

        // Cambiar de fuente los botones restantes.
        FontUtils.findTextViewWithFont(rootView, R.id.bExplora, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(rootView, R.id.bNosotros, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(rootView, R.id.bFavoritos, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(rootView, R.id.bMapa, "Anivers.otf").setOnClickListener(this);
        // The about image is a plain view, so it gets a click listener but no font.
        rootView.findViewById(R.id.ivAcercade).setOnClickListener(this);
    }

    // region View Click Listener

    @Override
    public void onClick(View v) {
        // Each id matched here is one registered in initViews; a click from any other view matches
        // no case and does nothing.
        switch (v.getId()) {
            case R.id.bFavoritos:
                openFavorites();
                break;
            case R.id.bExplora:
                openExplore();
                break;
            case R.id.bMapa:
                openMap();
                break;
            case R.id.bNosotros:
                openAbout();
                break;
            case R.id.ivAcercade:
                openWebsite();
                break;
        } // switch
    }

    // endregion

}
