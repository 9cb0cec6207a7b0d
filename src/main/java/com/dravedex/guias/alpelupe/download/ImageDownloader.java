/*
 * Makes sure every image URL from collectUrls is in the image loader's disk cache, starting as
 * soon as it is constructed. Each URL is counted as finished once it has been checked or loaded,
 * and counted as succeeded when it was already cached or loaded well. When every URL has finished,
 * it opens the download screen if all succeeded, or else shows a retry/cancel dialog. Counting
 * runs both in the loop and in the image loader's callbacks, so both counters are updated through
 * synchronized methods.
 */
package com.dravedex.guias.alpelupe.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.ActivityDownloading03;
import com.dravedex.guias.alpelupe.data.article.PlaceInfo;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.NetworkUtils;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;

public class ImageDownloader implements ImageLoadingListener, View.OnClickListener
{
    private ArrayList<String> urls = new ArrayList<String>();
    private Activity activity;
    /**
     * done and succeeded are reset by loadAll on each pass; total is fixed at construction and not
     * recomputed on retry.
     */
    private float done = 0;
    private float succeeded = 0;
    private float total;

    public ImageDownloader(Activity act)
    {
        setActivity(act);
        // Total comes from the collected list, which may contain empty strings; loadAll counts
        // those as succeeded without loading them.
        total = ContentSyncManager.collectUrls(urls);
        loadAll();
    }

    private void startDownloadScreen()
    {
        PlaceInfo lugar = PlaceInfo.getCurrent();

        PrefsHelper.putBoolean("download.images", false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(ActivityDownloading03.createIntent(activity));
            }
        });
    }

    private void setActivity(Activity act)
    {
        activity = act;
    }

    /**
     * When offline, the URL is counted as finished but not succeeded, which forces the error
     * dialog. A URL already cached succeeds without loading. Otherwise the load runs
     * asynchronously and is counted in the listener callbacks.
     */
    private void loadImage(String url)
    {
        if (NetworkUtils.isConnected(activity, 0))
        {
            if (!TextUtils.isEmpty(url) && isNotCached(url)) {
                ImageLoader.getInstance().loadImage(url, this);
                return;
            }
            countSuccess();
        }
        countFinished();
    }

    private void loadAll() {
        done = 0;
        succeeded = 0;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                loadImage(url);
            } else {
                countSuccess();
                countFinished();
            }
        }
        // With an empty URL list nothing else is counted, so the pass ends here.
        if (urls.isEmpty()) {
            // With no URLs, total is 0 and this single call makes done 1 while succeeded is 0,
            // which is not below 0, so the download screen opens.
            countFinished();
        }
    }

    private boolean isNotCached(String url)
    {
        return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) == null;
    }

    private synchronized void countSuccess() {
        succeeded++;
    }

    private synchronized void countFinished() {
        done++;
        // With total 5, 4 images loaded and 1 failed, the last call leaves done at 5 and succeeded
        // at 4, which shows the retry dialog.
        if (done >= total) {
            if (succeeded < total) {
                AlertDialog.Builder builder = DialogUtils.createDialog(activity, R.string.dlg_error_title, R.string.download_resources_missing, false);
                builder.setPositiveButton(R.string.dlg_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry walks the same list again; images that loaded on the first pass
                        // are now cached and succeed without being loaded.
                        loadAll();
                    }
                });
                builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the whole app process instead of going back.
                        Process.killProcess(Process.myPid());
                    }
                });
                builder.show();
            } else {
                // The loader callbacks that reach this point may run off the main thread, so
                // starting the activity is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadScreen();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        // Ignored
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // succeeded must be incremented before countFinished compares it with total on the last
        // image.
        countSuccess();
        countFinished();
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // A failed or cancelled load counts as finished only, so any single one leads to the retry
        // dialog.
        countFinished();
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        countFinished();
    }
}
