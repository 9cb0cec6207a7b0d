/*
 * Sets up app-wide state when the process starts. onCreate stores the application as a static
 * context and hands it to AppUtils. It then initialises CryptoUtil and dialog colors, opens the
 * database, and finally configures the shared image loader. The order matters:
 * DatabaseHelper.openReadable and initImageLoader both read appContext, so it is assigned first.
 */
package com.dravedex.guias.alpelupe.model;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.CryptoUtil;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.atuccas.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class MyApplication extends Application {

	@SuppressLint("StaticFieldLeak")
	public static Context appContext;

	private void initImageLoader() {
		DisplayImageOptions.Builder builderImgLoadOptions = new DisplayImageOptions.Builder();
		// Each image shows a placeholder while loading and another on failure. It is cached in
		// memory and on disk unless a display call passes options of its own.
		builderImgLoadOptions.showImageOnLoading(R.drawable.im_load_void);
		builderImgLoadOptions.showImageOnFail(R.drawable.im_load_fail);
		builderImgLoadOptions.cacheInMemory(true);
		builderImgLoadOptions.cacheOnDisk(true);
		DisplayImageOptions defaultDisplayImageOptions = builderImgLoadOptions.build();
		// The first external cache directory, and UnlimitedDiskCache puts no size cap on it.
		File cacheDir = ContextCompat.getExternalCacheDirs(appContext)[0];
		ImageLoaderConfiguration.Builder builderConfig =
			new ImageLoaderConfiguration.Builder(appContext);
		builderConfig.diskCache(new UnlimitedDiskCache(cacheDir));
		// Connect timeout of 15 s and read timeout of 30 s, given in milliseconds.
		BaseImageDownloader networkDownloader = new BaseImageDownloader(appContext, 15 * 1000, 30 * 1000);
		builderConfig.imageDownloader(networkDownloader);
		builderConfig.defaultDisplayImageOptions(defaultDisplayImageOptions);
		ImageLoaderConfiguration config = builderConfig.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		AppUtils.setAppContext(getApplicationContext());
		// If CryptoUtil setup throws either exception, the trace is printed and startup carries
		// on.
		try {
			CryptoUtil.init("YOUR_CRYPTO_KEY");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		DialogUtils.applyColor(this, R.color.accent);
		DatabaseHelper.openReadable();
		initImageLoader();
	}

}
