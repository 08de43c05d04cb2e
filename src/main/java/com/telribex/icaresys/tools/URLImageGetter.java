/*
 * Supplies images to Html.fromHtml for a TextView. Each image tag gets a URLDrawable placeholder
 * at once, while a background task downloads the picture, scales it to fit the box, swaps it into
 * the placeholder and asks the TextView to lay out again. The box width is the screen width minus
 * space dip, and Aspect sets its height.
 */
package com.telribex.icaresys.tools;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.fentavia.tools.DensityUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 说明:Html加载图片使用的类
 */
public class URLImageGetter implements Html.ImageGetter {
	Context context;
	// to get the image to the TextView
	TextView textView;
	/** 留出空间 */
	int space = 0;
	/** 图片宽高 */
	int[] Aspect;

	public URLImageGetter(Context contxt, TextView textView, int space,
			int[] Aspect) {
		context = contxt;
		this.textView = textView;
		this.space = space;
		this.Aspect = Aspect;
	}

	@Override
	public Drawable getDrawable(String source) {
		URLDrawable urlDrawable = new URLDrawable(context, space, Aspect);
		// get the actual source
		ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
		// The placeholder is returned before the download finishes, and each call starts its own
		// task.
		asyncTask.execute(source);
		// return reference to URLDrawable which will specify the empty size
		// until the AsyncTask is completed and image is fetched
		return urlDrawable;
	}

	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;

		public ImageGetterAsyncTask(URLDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A failed download leaves the default image showing.
			if (result != null) {
				// change the reference of the current drawable to the result
				// from the HTTP call
				urlDrawable.drawable = result;

				// re-layout the container to show the image
				URLImageGetter.this.textView.requestLayout();
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable(source);
		}

		public Drawable fetchDrawable(String urlString) {
			Drawable drawable = null;
			try {
				URL url = new URL(urlString);
				// try-with-resources closes the stream even when decoding throws, and any
				// exception yields null.
				try (InputStream in = url.openStream()) {
					drawable = Drawable.createFromStream(in, null);
				}
			} catch (Exception e) {
				return null;
			}
			Rect bounds = getDefaultImageBounds(context);
			int newwidth = bounds.width();
			int newheight = bounds.height();
			if (drawable == null) {
				return null;
			} else {
				// 按图片框计算缩放比例,比例最小取1(只缩小不放大)
				double fx = (double) drawable.getIntrinsicWidth() / newwidth;
				double fy = (double) drawable.getIntrinsicHeight() / newheight;
				double f;
				// Taking the larger ratio makes both sides fit. For a 1000x500 box, a 2000x800
				// image gives fx 2, fy 1.6 and f 2, and ends at 1000x400. A 300x200 image gives f
				// 0.4, which is raised to 1, so it stays 300x200.
				if (fx > fy) {
					f = fx;
				} else {
					f = fy;
				}
				if (f < 1) {
					f = 1;
				}
				newwidth = (int) (drawable.getIntrinsicWidth() / f);
				newheight = (int) (drawable.getIntrinsicHeight() / f);
				drawable.setBounds(0, 0, newwidth, newheight);
			}

			return drawable;
		}

	}

	/** 计算图片框的宽高 */
	public Rect getDefaultImageBounds(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(context, space);
		int height = width;
		if (Aspect != null && Aspect.length > 1) {
			int w = Aspect[0];
			int h = Aspect[1];
			if (w != 0) {
				// This is integer math: width 1000 with Aspect {4,3} gives height 750, and a zero
				// Aspect[0] keeps the box square.
				height = width * h / w;
			}
		}
		Rect bounds = new Rect(0, 0, width, height);
		return bounds;
	}
}
