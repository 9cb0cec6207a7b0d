/*
 * Builds a place-details screen with an image pager that has one indicator dot per image, text
 * fields filled from the current PlaceInfo, and buttons that open the gallery, a map fragment or
 * an external app through an Intent. initViews loads the image list first. The inner adapter, the
 * dots, the gallery and sharing all read that same list, so it must be filled before the adapter
 * is attached. Page changes arrive through onPageSelected, which recolours the dots by matching
 * each button's id to the page index. Clicks are routed by view id in onClick, and sharing copies
 * the current page's cached image to the app's external files folder before offering it through a
 * chooser, falling back to text only.
 */
package com.dravedex.guias.alpelupe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.dravedex.guias.alpelupe.download.DownloadUrls;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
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
import java.util.Iterator;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AboutFragment2 extends BaseFragment implements Callback, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Pages over the enclosing fragment's images list instead of a copy of its own, so the count
     * and the contents follow whatever initViews stored there.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;

        public ImagePagerAdapter (Context context) {
            this.context = context;
        }
        
        @Override
        public int getCount () {
            return AboutFragment2.this.images.size();
        }
        
        @Override
        public CharSequence getPageTitle(int i) {
            return AboutFragment2.this.images.get(i).imageKey;
        }
        
        @Override
        public Object instantiateItem (ViewGroup viewGroup, int position) {
            // Inflated with attachToRoot false and then added by hand, because instantiateItem
            // must add the page itself. The ImageView is also returned as the page's key for the
            // pager.
            ImageView imageView = (ImageView) LayoutInflater.from(this.context).inflate(R.layout.item_image, viewGroup, false);
            AboutFragment2.this.images.get(position).loadInto(imageView);
            viewGroup.addView(imageView);
            return imageView;
        }
        
        @Override
        public void destroyItem (ViewGroup viewGroup, int position, Object obj) {
            // Removes the view that instantiateItem returned, which the pager hands back here as
            // obj.
            viewGroup.removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject (View view, Object obj) {
            // A plain identity check is enough because instantiateItem uses the page view itself
            // as its key.
            return view == obj;
        }
    }

    /**
     * Indicator dots, where each button's id equals its page index; highlightDot relies on that
     * match.
     */
    private ArrayList<Button> dotButtons;
    private ArrayList<ArticleImage> images;
    private ViewPager viewPager;

    public AboutFragment2() {
    }

    private void openWhatsapp() {
        // The SENDTO intent is pinned to the WhatsApp package, so it is started only if that app
        // is installed.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + PlaceInfo.getCurrent().whatsapp));
        sendIntent.setPackage("com.whatsapp");
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0)
            startActivity(sendIntent);
    }

    // Shares the place text, attaching the cached image (none for a null url) when it can be
    // copied to external storage
    public static void share(Activity activity, String url) {
        File imageFile = null;
        PlaceInfo placeInfo = PlaceInfo.getCurrent();
        try {
            // A null url skips the cache lookup. A null result from findInCache also leaves
            // imageFile null, and in both cases the share carries text only.
            File imageFileFromCache = url == null ? null : DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            if (imageFileFromCache != null) {
                File externalStorageDir = activity.getExternalFilesDir(null);
                if (externalStorageDir != null) {
                    // The file is named after the place, so every share of the same place
                    // overwrites the same file; separators in the name stay out of the path.
                    imageFile = new File(externalStorageDir.getAbsolutePath() + File.separator + String.valueOf(placeInfo.name).replace(File.separatorChar, '_') + ".jpg");
                    imageFile.createNewFile();
                    copyFile(imageFileFromCache, imageFile);
                }
            }
        }   catch (IOException e) {
            // An I/O failure drops only the attachment, not the share. imageFile is reset so a
            // partly written file is never attached.
            e.printStackTrace();
            imageFile = null;
        }
        
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nosotros_share_subject));
        // The format arguments are, in order: the place name; the description with its HTML
        // stripped plus a newline, or nothing when it is empty (for example "<b>Open</b>" becomes
        // "Open\n"); the download share text; and the stored lugar.id, which defaults to 0.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.nosotros_share_text), placeInfo.name, !TextUtils.isEmpty(placeInfo.description) ? Html.fromHtml(placeInfo.description) + "\n" : "", DownloadUrls.getShareText(activity), PrefsHelper.getLong("lugar.id", 0L)));

        String type;
        if (imageFile != null) {
            // Grants the receiving app a content URI through the app's ".provider" authority, with
            // FLAG_GRANT_READ_URI_PERMISSION, without which the receiver could not open the
            // file.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            type = "image/jpg";
        }   else {
            type = "text/plain";
        }
        sendIntent.setType(type);
        // Wrapping the intent in a chooser makes the user pick the target app on every share
        // instead of using a saved default.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.nosotros_share_select)));
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, so a 2500-byte file is written as
     * 1024, 1024 and 452 bytes. The finally block closes the input and then the output, even when
     * a read or write throws.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];

            int length;
            while((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }   finally {
            if(is != null) {
                is.close();
            }

            if(os != null) {
                os.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Selects the layout for this screen, then leaves view creation to the base class.
        this.layoutRes = R.layout.fragment_nosotros;
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    protected void initViews() {
        // Pages, dots and the gallery all use this list; when it is empty there are no dots, and
        // sharing then sends the text without an image.
        this.images = ArticleImage.findWhere("i.articulo=0");
        this.dotButtons = new ArrayList<>();
        LinearLayout llBotones = (LinearLayout) this.rootView.findViewById(R.id.llBotones);
        int dotSize = DisplayUtils.dpToPx(this.activity, 8);
        int dotMargin = DisplayUtils.dpToPx(this.activity, 5);
        // One LayoutParams instance is shared by every dot, since all dots have the same size and
        // margins.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
        params.setMargins(dotMargin, 0, dotMargin, 0);
        // One page indicator dot per image, the first one highlighted
        for (int i = 0; i < this.images.size(); i++) {
            Button button = new Button(this.activity);
            // The id is the page index, so highlightDot can match dots to pages without a lookup
            // table.
            button.setId(i);
            button.setLayoutParams(params);
            button.setBackgroundResource(i == 0 ? R.drawable.shape_circle_white : R.drawable.shape_circle_trans);
            llBotones.addView(button);
            this.dotButtons.add(button);
        }
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.viewPager);
        // Keeps up to 3 pages on each side of the current one alive, so nearby images are not
        // inflated and loaded again when swiping back.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter (new ImagePagerAdapter(this.activity));
        // Registered after the adapter is set, so that onPageSelected keeps the dots in step with
        // swipes.
        this.viewPager.addOnPageChangeListener(this);

        PlaceInfo placeInfo = PlaceInfo.getCurrent();
        placeInfo.bindName(FontUtils.findTextViewWithFont(this.rootView, R.id.tvNombre, "Anivers.otf"));
        placeInfo.bindSlogan(FontUtils.findTextViewWithFont(this.rootView, R.id.tvEslogan, "Anivers.otf"));
        TextView tvLlamar = FontUtils.findTextViewWithFont(this.rootView, R.id.bLlamar, "Anivers.otf");
        placeInfo.bindPhone(tvLlamar);
        // bLlamar is looked up as a TextView, but onClick still routes it by its id to callPhone.
        tvLlamar.setOnClickListener(this);
        ImageButton mapButton = (ImageButton) this.rootView.findViewById(R.id.bMapa);
        // Hide the map button when the place has no coordinates
        if (placeInfo.latitude == 0.0f && placeInfo.longitude == 0.0f) {
            mapButton.setVisibility(View.GONE);
        }   else {
            mapButton.setOnClickListener(this);
        }

        this.rootView.findViewById(R.id.bImagenes).setOnClickListener(this);
        this.rootView.findViewById(R.id.bCompartir).setOnClickListener(this);

        HtmlTextView textView = (HtmlTextView) this.rootView.findViewById(R.id.tvDescripcion);
        textView.setTypeface(FontUtils.createTypeface(null, "Anivers.otf"));
        placeInfo.bindDescription(textView);

        View ibWhatsapp = this.rootView.findViewById(R.id.ibWhatsapp);
        placeInfo.bindWhatsapp(ibWhatsapp);
        ibWhatsapp.setOnClickListener(this);

        View ibEmail = this.rootView.findViewById(R.id.ibEmail);
        placeInfo.bindEmail(ibEmail);
        ibEmail.setOnClickListener(this);

        View ibWeb = this.rootView.findViewById(R.id.ibWeb);
        placeInfo.bindWeb(ibWeb);
        ibWeb.setOnClickListener(this);

        View ibFacebook = this.rootView.findViewById(R.id.ibFacebook);
        placeInfo.bindFacebook(ibFacebook);
        ibFacebook.setOnClickListener(this);

        View ibGMaps = this.rootView.findViewById(R.id.ibGMaps);
        placeInfo.bindGmaps(ibGMaps);
        ibGMaps.setOnClickListener(this);

        View ibTripadvisor = this.rootView.findViewById(R.id.ibTripadvisor);
        placeInfo.bindTripadvisor(ibTripadvisor);
        ibTripadvisor.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by the clicked view's id; any id not listed falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.bImagenes:
                openGallery();
                return;
            case R.id.bCompartir:
                sharePlace();
                return;
            case R.id.bLlamar:
                callPhone();
                return;
            case R.id.bMapa:
                openMap();
                return;
            case R.id.ibEmail:
                sendEmail();
                return;
            case R.id.ibFacebook:
                openFacebook();
                return;
            case R.id.ibGMaps:
                openGoogleMaps();
                return;
            case R.id.ibTripadvisor:
                openTripAdvisor();
                return;
            case R.id.ibWeb:
                openWebsite();
                return;
            case R.id.ibWhatsapp:
                openWhatsapp();
                return;
            default:
                return;
        }
    }

    @Override
    public void onComplete() {
        // When the callback completes, the header is reset to this screen's back icon and title.
        this.mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, getString(R.string.main_nosotros), true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int position1) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is the newly selected page index, so swiping from page 0 to page 1 lights dot
        // 1.
        highlightDot(position);
    }

    public static Fragment newInstance() {
        return new AboutFragment2();
    }

    public void openMap() {
        // The map fragment is shown only when the Play Services check returns 1; any other result
        // leaves the screen unchanged.
        if (PlayServicesChecker.checkPlayServices(this.activity) == 1) {
            showMapFragment();
        }
    }

    private void openTripAdvisor() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PlaceInfo.getCurrent().tripadvisor));
        // The activity is started only when some app resolves the URI, because startActivity would
        // otherwise throw ActivityNotFoundException.
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
            startActivity(sendIntent);
        }
    }

    // Opens the page in the Facebook app when it is installed, otherwise as a plain link
    private void openFacebook() {
        Uri facebookUri;
        PlaceInfo placeInfo = PlaceInfo.getCurrent();
        try {
            // getPackageInfo throws when the package is absent, so the catch branch is the
            // not-installed case and falls back to the plain page URL.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookUri = Uri.parse("fb://facewebmodal/f?href=" + placeInfo.facebook);
        } catch (Exception e) {
            facebookUri = Uri.parse(placeInfo.facebook);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, facebookUri));
    }

    private void openWebsite() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse (PlaceInfo.getCurrent().web));
        // Uses the same resolve check as the other link buttons, so a web address that no
        // installed app can handle does nothing.
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
            startActivity(sendIntent);
        }
    }

    private void openGoogleMaps() {
        String gmapsUrl = PlaceInfo.getCurrent().gmapsUrl;
        Uri uri = Uri.parse(gmapsUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the stored maps URL only if some installed app can handle it; otherwise the tap is
        // ignored.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }

    private void openGallery() {
        // Hands the whole images list to the gallery screen, the same list the pager shows.
        startActivity (ActivityFoto.Companion.newIntent(activity, images, 0, 0));
    }

    private void callPhone() {
        Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse ("tel:" + PlaceInfo.getCurrent().phone));
        // ACTION_DIAL only puts the number into the dialer, and the user still has to place the
        // call.
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
            startActivity (sendIntent);
        }
    }

    private void sendEmail() {
        // A mailto URI with ACTION_SENDTO resolves only to apps that handle email addresses.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + PlaceInfo.getCurrent().email));
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0)
            startActivity(sendIntent);
    }

    private void showMapFragment() {
        MapFragment mapFragment = (MapFragment) MapFragment.newInstance (0L, true);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replaces whatever occupies frameLayout and records the change on the back stack, so Back
        // returns to this screen.
        transaction.replace(R.id.frameLayout, mapFragment);
        transaction.addToBackStack("FragmentMapa");
        transaction.commit();
    }

    private void sharePlace() {
        // Shares the image on the page currently shown. With no images the url is null and the
        // share goes out as text only.
        share (activity, images.isEmpty() ? null : images.get (viewPager.getCurrentItem()).imageUrl());
    }
    
    private void highlightDot(int position) {
        Iterator<Button> it = this.dotButtons.iterator();
        while (it.hasNext()) {
            Button button = it.next();
            // Every dot is reset, not just the old and new ones. With four dots and position 2,
            // dot 2 turns white and dots 0, 1 and 3 turn transparent.
            button.setBackgroundResource(button.getId() == position ? R.drawable.shape_circle_white : R.drawable.shape_circle_trans);
        }
    }
}
