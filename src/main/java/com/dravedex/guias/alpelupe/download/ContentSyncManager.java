/*
 * Synchronises one place's guide content from the server and stores it locally. start queues at
 * most one SyncRequest, and only when the device is online and a place id is known, either passed
 * in or saved in preferences. When that request finishes, it writes articles, GPX points, images,
 * categories, info and about data, then sets the "download.images" flag by checking every image
 * URL against the disk cache. countFinished counts finished requests and calls the callback once
 * all have finished. placeId, placeUrl and the counters are set in start and read by the inner
 * request.
 */
package com.dravedex.guias.alpelupe.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.data.article.ApiRequest;
import com.dravedex.guias.alpelupe.data.article.AppDataResponse;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.BaseResponse;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.data.article.GpxPoint;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.data.article.QrRequest;
import com.dravedex.guias.alpelupe.data.article.Responses;
import com.dravedex.guias.alpelupe.net.BaseRequest;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.NetworkUtils;
import com.dravedex.guias.alpelupe.util.PrefsHelper;

import java.util.ArrayList;

public class ContentSyncManager {

    public ArrayList<BaseRequest> requests = null;
    public ProgressDialog dialog = null;
    public int requestCount = 0;
    public int doneCount = 0;
    private SyncCallback callback;
    private long placeId = 0l;
    String placeUrl = "";
    private static final String TAG = "c";

    /**
     * An empty URL counts as cached, so it never marks images as needing a download.
     */
    private boolean isCached(String url) {
        return TextUtils.isEmpty(url)
                || DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null;
    }

    private boolean allCached(ArrayList<String> urls) {
        for (String url : urls) {
            if (!TextUtils.isEmpty(url) && !isCached(url)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the URLs in this order: three per category, then the place icon, then images with
     * articulo=0, then article images; null URLs are skipped. The count returned includes anything
     * already in the list, so with an empty list, 2 categories with 3 images each, an icon and 4
     * images, it returns 6+1+4=11.
     */
    public static int collectUrls(ArrayList<String> urls) {
        for (Category cat : Category.findWhere(null)) {
            for (String url: new String[]{ArticleImage.categoryImageUrl(cat.image), ArticleImage.categoryImageUrl(cat.image2), ArticleImage.categoryImageUrl(cat.image3)}) {
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        String url = ArticleImage.clientImageUrl(PlaceInfo.getCurrent().iconName);
        if (url != null) {
            urls.add(url);
        }
        for (ArticleImage img : ArticleImage.findWhere("i.articulo=0")) {
            url = img.imageUrl();
            if (url != null) {
                urls.add(url);
            }
        }
        for (ArticleImage img : ArticleImage.findWhere("i.articulo>0")) {
            url = img.articleImageUrl();
            if (url != null) {
                urls.add(url);
            }
        }
        return urls.size();
    }

    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * callback and placeId are stored before the dialog check, so even a refused call replaces
     * them.
     */
    public boolean start(Context activity, SyncCallback callback, long placeId) {
        this.callback = callback;
        this.placeId = placeId;

        if (dialog != null) {
            return false;
        }

        doneCount = 0;
        requests = new ArrayList<>();

        if (NetworkUtils.isConnected(MyApplication.appContext, 0)) {
            // With placeId 0, the id and URL stored by an earlier explicit sync are reused; if
            // none were stored, id is 0 and nothing is queued.
            long id = placeId > 0 ? placeId : PrefsHelper.getLong("lugar.id", 0l);
            placeUrl = placeId > 0 ?
                    DownloadUrls.getAdminUrl() + "?id=" + placeId :
                    PrefsHelper.getDecryptedString("lugar.qr", "");

            if (id > 0l) {
                requests.add(new SyncRequest(activity, new QrRequest(placeUrl)));
            }
        }

        requestCount = requests.size();

        // The result is false when offline or no place is known; no request then runs and the
        // callback is never called, so the caller must carry on by itself.
        return requestCount > 0;
    }

    public class SyncRequest extends BaseRequest {

        SyncRequest(Context activity, ApiRequest apiRequest) {
            super(activity, false, false, apiRequest, null, TAG);
        }

        @Override
        protected void onFinished(BaseResponse response) {
            super.onFinished(response);

            // success is the flag inherited from BaseRequest, read after super.onFinished has
            // handled the response.
            if (success) {
                // The place is saved only when chosen explicitly, so later calls with placeId 0
                // sync the same place again.
                if (placeId > 0l) {
                    PrefsHelper.putLong("lugar.id", placeId);
                    PrefsHelper.putEncryptedString("lugar.qr", placeUrl);
                }

                // The response is cast to AppDataResponse without a check.
                AppDataResponse data = (AppDataResponse)response;
                Article.insertArticles(null, data.articles);
                GpxPoint.saveAll(null, data.articles);
                if (placeId > 0l) {
                    // Favourites are cleared only when an explicit place id was given.
                    Article.deleteFavorites(null);
                }
                ArticleImage.saveAll(null, data.articleImages);
                Category.saveAll(null, data.categories);
                data.info.saveToDatabase(null);
                ArticleImage.saveAll(null, data.infoImages);
                data.aboutUs.saveToDatabase(null);

                if (placeId > 0l) {
                    // a new place was loaded: drop the cached images of the previous one
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                }

                Responses.StatusResponse status = data.code;

                // Only an explicit false status resets Responses and shows the server's message; a
                // missing status is ignored.
                if (status != null && !status.status) {
                    Responses.init();
                    DialogUtils.showMessage(context, status.message, true);
                }

                ArrayList<String> urls = new ArrayList<>();
                ContentSyncManager.collectUrls(urls);
                // The flag is true when any non-empty URL is missing from the disk cache; after a
                // new place is loaded the cache was just cleared, so it is true whenever there is
                // at least one such URL.
                PrefsHelper.putBoolean("download.images", !allCached(urls));
            } else if (response != null && response.errors != null &&
                    response.errors.size() == 1 && (response.errors.get(0).reason.equals("-4") ||
                    response.errors.get(0).reason.equals("-3"))) {
                // A single error whose reason is "-4" or "-3" drops the stored place, so the next
                // start with placeId 0 queues no request.
                PrefsHelper.putLong("lugar.id", 0);
                PrefsHelper.putSecureString("lugar.qr", "");
            }

            // Reached on success and failure alike, so the callback still fires when the request
            // fails.
            countFinished();
        }

    }

    public interface SyncCallback {
        void onComplete();
    }

    /**
     * The check is for equality, so the callback fires once, on the call that reaches
     * requestCount; with one request, that is the first call.
     */
    public synchronized boolean countFinished() {
        doneCount++;
        if (doneCount == requestCount) {
            callback.onComplete();
            return true;
        }
        return false;
    }

}
