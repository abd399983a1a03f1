package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.FileHandler;
import com.alterio.FFAndroidPhoneDev.utils.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * An image with a progress bar over it while the image loads.
 */
public class ImageViewWithProgressBar extends FrameLayout {

	private ImageView imageView = null;
	private ProgressBar progressBar = null;

	public ImageViewWithProgressBar(Context context) {
		super(context);
	}

	public ImageViewWithProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewWithProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the image and progress views the first time, and on every call clears the image and
	 * shows the progress bar, so a recycled row starts empty.
	 */
	public void InitializeViews() {
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			progressBar = new ProgressBar(getContext());
			addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		imageView.setImageDrawable(null);
		progressBar.setVisibility(VISIBLE);
	}

	public void setDrawable(Drawable d) {
		imageView.setImageDrawable(d);
		progressBar.setVisibility(GONE);
	}

	/**
	 * Downloads the image through the image cache and shows it when it arrives. A failed download
	 * leaves the image as it was.
	 */
	public void setImage(String url) {
		progressBar.setVisibility(VISIBLE);
		ImageDownloader iLoader = new ImageDownloader(getContext());
		iLoader.setListener(imageListener);
		iLoader.execute(url);
	}

	/**
	 * Shows the image the cache already holds for this URL; without one the progress bar stays
	 * until a list's downloader has fetched it.
	 */
	public void setCacheDrawable(String url) {
		File f = new FileHandler(getContext()).getTempFile(url);
		if (f != null && f.exists()) {
			setDrawable(Drawable.createFromPath(f.getAbsolutePath()));
		}
	}

	public void resetLayout(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	// The downloader calls back on its worker thread; the views change on the main thread.
	Handler showImage = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null)
				setDrawable((Drawable) msg.obj);
			else
				progressBar.setVisibility(GONE);
		}
	};

	FFEventListener imageListener = new FFEventListener() {

		@Override
		public void onComplete(Drawable d) {
			Message msg = new Message();
			msg.obj = d;
			showImage.sendMessage(msg);
		}

		@Override
		public void onError(Throwable error) {
			showImage.sendMessage(new Message());
		}

		@Override
		public void onComplete(String item) {
		}

		@Override
		public void onComplete(ArrayList<JSONObject> item) {
		}

		@Override
		public void onComplete(Document item) {
		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
		}
	};
}
