/*
 * Shows one article as a page: a random photo, the name, a discount code, a favorite toggle, an
 * HTML description and buttons for calling, maps, contact links and sharing. newInstance packs the
 * Article as Gson JSON into the arguments and onCreate unpacks it. onCreateView loads the
 * article's photos and binds every view, and onResume sets the toolbar title from the category and
 * picks the photo that sharing later reuses. onClick routes each button to a helper that starts an
 * intent, usually after checking that some activity resolves it, or replaces the host's
 * frameLayout with a map or code sticker fragment on the back stack.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.download.DownloadUrls;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PlayServicesChecker;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Implementa el fragmento del articulo, con la galería de fotos, la información
 * y los listeners para los botones
 */
public class ArticleFragment extends Fragment implements View.OnClickListener {

    /**
     * Parsed in onCreate from the "articulo" argument; every binder and click helper reads it, so
     * it must exist before onCreateView runs.
     */
    private Article article;
    /**
     * Set only when the host is an ActivityArticulo and null otherwise, so each toolbar call
     * checks it first.
     */
    private ActivityArticulo activity;

    private View rootView;
    private ImageView ivFoto;
    /**
     * Chosen in onResume by bindRandom; shareArticle looks up its cached file, and a null here
     * means the share carries text only.
     */
    private ArticleImage fotoSeleccionada;
    /**
     * Loaded in onCreateView; when it is null or empty the images button is hidden, so openImages
     * never sees an empty list.
     */
    private ArrayList<ArticleImage> fotos;

    /**
     * Crea una nueva instancia de fragment y pasa el objeto articulo en el
     * bundle.
     *
     * @param articleWithContent el articulo con sus atributos
     * @return una nueva instancia del fragmento articulo
     */
    public static Fragment newInstance(Article articleWithContent) {
        Fragment fragment = new ArticleFragment();
        Bundle b = new Bundle();
        // A Bundle cannot hold an Article directly, so it travels as JSON under the "articulo" key
        // that onCreate reads back into a separate object.
        b.putString("articulo", new Gson().toJson(articleWithContent));
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment was built through newInstance, so that
        // is the only supported way to create it.
        article = new Gson()
                .fromJson(getArguments().getString("articulo"), Article.class);

        // Hosts other than ActivityArticulo leave activity null; the fragment still works but
        // never sets the toolbar.
        if (getActivity() instanceof ActivityArticulo) {
            activity = (ActivityArticulo) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String categoryName = "";
        // The where clause is built by concatenation, e.g. categoryId 7 gives "categoria=7"; no
        // matching row leaves the toolbar untouched.
        Category category = Category.findFirst("categoria=" + article.categoryId);
        if (category != null) {
            categoryName = category.name;
            if (activity != null) {
                activity.setupToolbar(R.drawable.ic_menu_back_nosotros, categoryName, true);
            }
        }

        // Runs on every resume, so the shown photo can change when the user returns; ivFoto is
        // already set because onCreateView runs before onResume.
        fotoSeleccionada = ArticleImage.bindRandom(ivFoto, "i.articulo=" + article.articleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_articulo, container, false);

        // Same style of clause keyed by article, e.g. articleId 42 gives "i.articulo=42"; the list
        // feeds both the images button and the gallery.
        fotos = ArticleImage.findWhere("i.articulo=" + article.articleId);

        ivFoto = (ImageView) rootView.findViewById(R.id.iv);

        // Set names
        article.bindName(FontUtils.findTextViewWithFont(rootView, R.id.tvNombre, "Anivers.otf"));

        // descuento y codigo
        final ImageView ivCode = (ImageView) rootView.findViewById(R.id.ivCode);
        // Clicks on the code image open the code sticker through showCodeSticker.
        ivCode.setOnClickListener(this);
        article.bindCode(
                FontUtils.findTextViewWithFont(rootView, R.id.tvDiscount, "Anivers.otf"),
                null,
                ivCode,
                FontUtils.findTextViewWithFont(rootView, R.id.tvCode, "Anivers.otf")
        );

        // Favorito
        final ImageButton favoriteButton = (ImageButton) rootView.findViewById(R.id.bFavorito);
        // The icon reflects the stored flag when the view is built; later changes go through
        // toggleFavorite.
        favoriteButton.setImageResource(article.favorite ? R.drawable.im_verde_favorito_si : R.drawable.im_verde_favorito_no);
        favoriteButton.setOnClickListener(this);

        // Mapa
        if (article.latitude != 0 || article.longitude != 0) {
            rootView.findViewById(R.id.bMapa).setOnClickListener(this);
        }

        // Boton imagenes
        if (fotos == null || fotos.size() == 0) {
            rootView.findViewById(R.id.bImagenes).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bImagenes).setOnClickListener(this);
        }

        // Boton compartir
        rootView.findViewById(R.id.bCompartir).setOnClickListener(this);

        // descripcion
        final HtmlTextView tvDescripcion = (HtmlTextView) rootView.findViewById(R.id.tvDescripcion);
        tvDescripcion.setTypeface(FontUtils.createTypeface(null, "Anivers.otf"));
        article.bindHtmlDescription(tvDescripcion);

        // telefono
        if (article.hasPhone()) {
            View llamar = rootView.findViewById(R.id.bLlamarTop);
            llamar.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.bLlamarTop).setVisibility(View.GONE);
        }
        // The lower call button is always hidden; calls go only through bLlamarTop, which is shown
        // when the article has a phone.
        rootView.findViewById(R.id.bLlamar).setVisibility(View.GONE);

        // Routego y Mapa
        final View bRouteGo = rootView.findViewById(R.id.rlRouteGo);
        final View bMap = rootView.findViewById(R.id.bMapa);
        // bindMapVisibility decides whether the route block and the map button are shown at all,
        // whatever listener the map button got above.
        article.bindMapVisibility(bRouteGo, bMap);
        bRouteGo.setOnClickListener(this);

        // Botones contacto: Whatsapp, Email, Web, Facebook, Tripadvisor
        final View ibWhatsapp = rootView.findViewById(R.id.ibWhatsapp);
        article.updateWhatsappVisibility(ibWhatsapp);
        ibWhatsapp.setOnClickListener(this);
        final View ibEmail = rootView.findViewById(R.id.ibEmail);
        article.updateEmailVisibility(ibEmail);
        ibEmail.setOnClickListener(this);
        final View ibWeb = rootView.findViewById(R.id.ibWeb);
        article.updateWebVisibility(ibWeb);
        ibWeb.setOnClickListener(this);
        final View ibFacebook = rootView.findViewById(R.id.ibFacebook);
        article.updateFacebookVisibility(ibFacebook);
        ibFacebook.setOnClickListener(this);
        final View ibTripadvisor = rootView.findViewById(R.id.ibTripadvisor);
        article.updateTripAdvisorVisibility(ibTripadvisor);
        ibTripadvisor.setOnClickListener(this);
        // Bloque de contacto
        final View rlContact = rootView.findViewById(R.id.rlBottom);
        // The contact block's visibility is set after each contact button's own visibility has
        // been set.
        article.updateContactVisibility(rlContact);
        // Ir a GMaps
        final View ibGMaps = rootView.findViewById(R.id.ibGMaps);
        article.updateMapsVisibility(ibGMaps);
        ibGMaps.setOnClickListener(this);

        return rootView;
    }

    /**
     * Listeners de los botones
     */
    @Override
    public void onClick(View v) {
        // Each id below maps to one helper; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.bCompartir:
                share();
                break;
            case R.id.bImagenes:
                openImages();
                break;
            case R.id.bMapa:
                onMapClick();
                break;
            case R.id.rlRouteGo:
                onRouteGo();
                break;
            case R.id.bLlamarTop:
                callPhone();
                break;
            case R.id.bFavorito:
                toggleFavorite();
                break;
            case R.id.ibEmail:
                sendEmail();
                break;
            case R.id.ibFacebook:
                openFacebook();
                break;
            case R.id.ibTripadvisor:
                openTripadvisor();
                break;
            case R.id.ibWhatsapp:
                openWhatsapp();
                break;
            case R.id.ibWeb:
                openWeb();
                break;
            case R.id.ibGMaps:
                openGoogleMaps();
                break;
            case R.id.ivCode:
                showCodeSticker();
                break;
        }
    }

    /**
     * Envia un email
     */
    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + article.email));
        // Started only when a mail app resolves the mailto intent, since startActivity throws when
        // no activity can handle it.
        if (getActivity().getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0)
            startActivity(emailIntent);
    }

    /**
     * Abre la pagina de Facebook
     */
    private void openFacebook() {
        Uri facebookUri;
        try {
            // getPackageInfo is only a presence test: when the app is missing it throws, and
            // control moves to the catch.
            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookUri = Uri.parse("fb://facewebmodal/f?href=" + article.facebook);
        } catch (Exception e) {
            // si no tiene la aplicacion facebook, pone la url de la web
            facebookUri = Uri.parse(article.facebook);
        }

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
        startActivity(facebookIntent);
    }

    /**
     * Abre la pagina de tripadvisor
     */
    private void openTripadvisor() {
        final Uri uri = Uri.parse(article.tripAdvisorUrl);
        final Intent openTripadvisorIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(openTripadvisorIntent, 0);
        if (activityList.size() > 0) {
            startActivity(openTripadvisorIntent);
        }
    }

    /**
     * Abre la pagina web
     */
    private void openWeb() {
        final Uri uri = Uri.parse(article.web);
        final Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        final List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(openUrlIntent, 0);
        if (activityList.size() > 0) {
            startActivity(openUrlIntent);
        }
    }

    /**
     * Abre el mensajero Whatsapp
     */
    private void openWhatsapp() {
        String whatsappUrl = "https://api.whatsapp.com/send?phone=" + "    " + article.whatsapp; // contains spaces.
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        whatsappIntent.setData(Uri.parse(whatsappUrl));
        startActivity(whatsappIntent);
    }

    /**
     * Muestra la ubicacion en GoogleMaps
     */
    private void openGoogleMaps() {
        final Uri uri = Uri.parse(article.mapsUrl);
        final Intent gMapsIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(gMapsIntent, 0);
        if (activityList.size() > 0) {
            startActivity(gMapsIntent);
        }
    }

    /**
     * Muestra el sticker con el codigo de descuento
     */
    private void showCodeSticker() {
        // The sticker gets the article's discount and replaces the host's frameLayout; the
        // back-stack entry lets Back return to the article.
        CodeStickerFragment codeStickerFragment = (CodeStickerFragment) CodeStickerFragment.newInstance(article.discount);
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, codeStickerFragment);
        ft.addToBackStack("FragmentCodeSticker");
        ft.commit();
    }

    /**
     * Pasa a la actividad de galeria de imagenes
     */
    private void openImages() {
        // Opens the photo gallery activity with the list loaded in onCreateView.
        startActivity(ActivityFoto.Companion.newIntent(getActivity(), fotos, 0, 1));
    }

    /**
     * Si la comprobacion es correcta, muestra el mapa
     */
    public void onRouteGo() {
        // Only a result of 1 opens the map; any other value from the checker leaves the screen as
        // it is.
        int check = PlayServicesChecker.checkPlayServices(getActivity());
        if (check == 1) {
            showMap();
        }
    }

    /**
     * Si la comprobacion es correcta, muestra toolbar y mapa
     */
    public void onMapClick() {
        int check = PlayServicesChecker.checkPlayServices(getActivity());
        if (check == 1) {
            showMapWithTitle();
        }
    }

    /**
     * Muestra el mapa del articulo en el fragmento
     */
    private void showMap() {
        // showMap and showMapWithTitle push the same map fragment; they differ only in that the
        // second clears the toolbar title first.
        MapFragment mapaFragment = (MapFragment) MapFragment.newInstance(article.articleId, false);
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, mapaFragment);
        ft.addToBackStack("FragmentMapa");
        ft.commit();
    }

    /**
     * Configura el toolbar y muestra el mapa del articulo
     */
    private void showMapWithTitle() {
        if (activity != null) {
            // The title is emptied before the map replaces the article, and only when the host is
            // an ActivityArticulo.
            activity.setupToolbar(R.drawable.ic_menu_back_nosotros, "", true);
        }

        MapFragment mapaFragment = (MapFragment) MapFragment.newInstance(article.articleId, false);
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, mapaFragment);
        ft.addToBackStack("FragmentMapa");
        ft.commit();
    }

    /**
     * Llama al telefono
     */
    private void callPhone() {
        // Same resolve-then-start pattern as sendEmail, with a tel: URI built from the article's
        // phone.
        final Intent dialPhoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + article.phone));
        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(dialPhoneIntent, 0);
        if (activityList.size() > 0) {
            startActivity(dialPhoneIntent);
        }
    }

    /**
     * Cambia el estado de favorito del articulo
     */
    private void toggleFavorite() {
        ImageButton favoriteButton = (ImageButton) rootView.findViewById(R.id.bFavorito);
        article.toggleFavorite(null, null, favoriteButton);
    }

    /**
     * Comparte el articulo con su respectivo texto e imagen
     */
    private void share() {
        shareArticle();
    }

    /**
     * Copia la imagen en cache si hubiera, genera y envia el intent para
     * compartir
     */
    private void shareArticle() {
        Uri uriToImage = null;
        File file = null;
        // With no photo chosen yet, the share goes out as plain text.
        if (fotoSeleccionada != null) {
            try {
                // findInCache returns the disk-cached file for the image URL, or null when it was
                // never cached, which also yields a text-only share.
                File cachedFile = DiskCacheUtils.findInCache(fotoSeleccionada.articleImageUrl(),
                        ImageLoader.getInstance().getDiskCache());
                if (cachedFile != null) {
                    // getExternalFilesDir can return null when shared storage is unavailable; then
                    // no image is attached.
                    File outputDir = getActivity().getExternalFilesDir(null);
                    if (outputDir != null) {
                        // The file is named from the article name, so the same name overwrites;
                        // separators in the name stay out of the path.
                        file = new File(outputDir.getAbsolutePath() + File.separator
                                + String.valueOf(article.name).replace(File.separatorChar, '_') + ".jpg");
                        // createNewFile just returns false when the file already exists, and the
                        // FileOutputStream in copyFile then overwrites it.
                        file.createNewFile();
                        copyFile(cachedFile, file);
                    }
                }
            } catch (IOException e) {
                // Any failure while creating or copying the file drops the image, so the share
                // falls back to plain text.
                e.printStackTrace();
                file = null;
            }
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.articulo_share_subject));
        String description = getString(R.string.articulo_share_text);
        final String htmlDescription;
        // Html.fromHtml turns the description into plain text with one newline after it; an empty
        // description becomes "", so the format string still gets all four arguments.
        if (!TextUtils.isEmpty(article.extendedDescription)) {
            htmlDescription = String.valueOf(Html.fromHtml(article.extendedDescription))
                    + "\n"; // add new line
        } else {
            htmlDescription = "";
        }
        // The resource string is a format with four slots filled in order: name, description text,
        // download share text and the place id stored under "lugar.id", which is 0 when unset.
        description = String.format(description,
                article.name,
                htmlDescription,
                DownloadUrls.getShareText(getContext()),
                PrefsHelper.getLong("lugar.id", 0)); // current place id
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        String type = "text/plain";
        // The MIME type switches to image/jpg only when a copy was made.
        if (file != null) {
            type = "image/jpg";
            // The authority is the package name plus ".provider", e.g. a package a.b gives
            // a.b.provider, and it must match the FileProvider the app declares.
            uriToImage = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            // Grants the receiving app read access to the content URI; without it, that app cannot
            // open the image.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        sendIntent.setType(type);

        Intent chooser = Intent.createChooser(sendIntent,
                getResources().getString(R.string.articulo_share_select));

        // The share always goes through a chooser, so the user picks the target app.
        startActivity(chooser);
    }

    /**
     * Copies the source in 1 KB chunks; the finally block closes each stream that was opened,
     * whether or not the copy succeeded.
     */
    private void copyFile(File sourceFile, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop; with a 1024-byte buffer it does
            // not return 0.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
