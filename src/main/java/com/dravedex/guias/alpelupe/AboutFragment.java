/*
 * Shows the about screen: a version label, an HTML description and a row of contact buttons, all
 * filled from an AboutInfo read from the database. BaseFragment inflates the layout chosen in
 * onCreateView and calls initViews once, and initViews binds each button through AboutInfo and
 * points its clicks at this fragment. onClick routes each id to a helper that reads AboutInfo
 * again and builds an intent. Most helpers ask the package manager whether some activity resolves
 * that intent before starting it. onComplete puts the about title and back icon in the main
 * activity's header.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.data.article.AboutInfo;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AboutFragment extends BaseFragment implements Callback, View.OnClickListener {

    /**
     * Crea una nueva instancia del fragmento acerca de.
     *
     * @return una nueva instancia del fragmento acerca de
     */
    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutRes must be set before the super call, since BaseFragment.onCreateView inflates
        // it; after the first call the kept rootView is returned and this value is no longer read.
        layoutRes = R.layout.fragment_acercade;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onComplete() {
        // mainActivity is set only when the host is an ActivityMain, as BaseFragment.onCreate
        // does.
        mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, getString(R.string.main_acercade), true);
    }

    @Override
    protected void initViews() {
        final TextView tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);
        // The version name gets a "v" prefix, so a version name of 1.4 shows as v1.4.
        tvVersion.setText("v" + AppUtils.getVersionName());
        // One AboutInfo read serves all the binders below; the click helpers read it again, so
        // they use whatever the database holds at click time.
        final AboutInfo aboutInfo = AboutInfo.fromDatabase();
        // Descripcion
        final HtmlTextView tvDescripcion = (HtmlTextView) rootView.findViewById(R.id.tvDescripcion);
        tvDescripcion.setTypeface(FontUtils.createTypeface(null, "Anivers.otf"));
        aboutInfo.bindDescription(tvDescripcion);
        // telefono
        final View bLlamar = rootView.findViewById(R.id.bLlamar);
        // Each block first lets AboutInfo bind the view from its data, then adds this fragment as
        // the click listener.
        aboutInfo.bindPhone(bLlamar);
        bLlamar.setOnClickListener(this);
        // whatsapp
        final View ibWhatsapp = rootView.findViewById(R.id.ibWhatsapp);
        aboutInfo.bindWhatsapp(ibWhatsapp);
        ibWhatsapp.setOnClickListener(this);
        // Email
        final View ibEmail = rootView.findViewById(R.id.ibEmail);
        aboutInfo.bindEmail(ibEmail);
        ibEmail.setOnClickListener(this);
        // Web
        final View ibWeb = rootView.findViewById(R.id.ibWeb);
        aboutInfo.bindWeb(ibWeb);
        ibWeb.setOnClickListener(this);
        // Facebook
        final View ibFacebook = rootView.findViewById(R.id.ibFacebook);
        aboutInfo.bindFacebook(ibFacebook);
        ibFacebook.setOnClickListener(this);
        // GMaps
        final View ibGMaps = rootView.findViewById(R.id.ibGMaps);
        // ibGMaps goes to hideView instead of a bind call.
        aboutInfo.hideView(ibGMaps);
        ibGMaps.setOnClickListener(this);
        // Tripadvisor
        final View ibTripadvisor = rootView.findViewById(R.id.ibTripadvisor);
        aboutInfo.bindTripadvisor(ibTripadvisor);
        ibTripadvisor.setOnClickListener(this);
    }

    /**
     * Listeners de los botones
     */
    @Override
    public void onClick(View view) {
        // Only the six ids below lead anywhere; any other view id falls through with no action.
        switch (view.getId()) {
            case R.id.bLlamar:
                dialPhone();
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
            case R.id.ibWeb:
                openWeb();
                break;
            case R.id.ibWhatsapp:
                openWhatsapp();
                break;
        }
    }

    /**
     * Llama al telefono
     */
    private void dialPhone() {
        final Intent dialPhoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AboutInfo.fromDatabase().phone));
        // queryIntentActivities lists the activities able to handle the intent; starting only on a
        // non-empty list avoids the ActivityNotFoundException that startActivity throws when none
        // exists.
        List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(dialPhoneIntent, 0);
        if (activityList.size() > 0) {
            startActivity(dialPhoneIntent);
        }
    }

    /**
     * Envia mensaje por Whatsapp
     */
    private void openWhatsapp() {
        // Started only if the WhatsApp package resolves it, as dialPhone does.
        final Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + AboutInfo.fromDatabase().whatsapp));
        whatsappIntent.setPackage("com.whatsapp");
        if (activity.getPackageManager().queryIntentActivities(whatsappIntent, 0).size() > 0)
            startActivity(whatsappIntent);
    }

    /**
     * Envia un email
     */
    private void sendEmail() {
        // Started only if a mail app resolves it, as dialPhone does.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AboutInfo.fromDatabase().email));
        if (activity.getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0)
            startActivity(emailIntent);
    }

    /**
     * Abre la pagina de Facebook
     */
    private void openFacebook() {
        Uri facebookUri;
        try {
            // getPackageInfo serves only as a presence test: it throws NameNotFoundException when
            // the package is not installed, which sends control to the catch.
            activity.getPackageManager().getPackageInfo("com.facebook.katana",
                    0);
            facebookUri = Uri.parse("fb://facewebmodal/f?href="
                    + AboutInfo.fromDatabase().facebook);
        } catch (Exception e) {
            // si no tiene la aplicacion facebook, pone la url de la web
            facebookUri = Uri.parse(AboutInfo.fromDatabase().facebook);
        }

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
        startActivity(facebookIntent);
    }

    /**
     * Abre la pagina web
     */
    private void openWeb() {
        // The stored value is parsed as-is, so a value without a scheme such as http usually
        // resolves no activity, and the click then does nothing.
        Uri uri = Uri.parse(AboutInfo.fromDatabase().web);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(openUrlIntent, 0);
        if (activityList.size() > 0) {
            startActivity(openUrlIntent);
        }
    }

    /**
     * Abre la pagina de tripadvisor
     */
    private void openTripadvisor() {
        // Same resolve-then-start pattern as openWeb, using the Tripadvisor value.
        final Uri uri = Uri.parse(AboutInfo.fromDatabase().tripadvisor);
        final Intent openTripadvisorIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(openTripadvisorIntent, 0);
        if (activityList.size() > 0) {
            startActivity(openTripadvisorIntent);
        }
    }
}
