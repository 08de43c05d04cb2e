package com.telribex.icaresys.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telribex.icaresys.R;
import com.fentavia.tools.DensityUtil;

/**
 * Image placeholder that doesn't depend on the existence of an actual
 * {@link Drawable}.
 */

public class URLDrawable extends BitmapDrawable {
	/** The drawable that you will eventually be returning from getDrawable. */
	protected Drawable drawable;
	/** 留出空间 */
	int space = 0;
	/** 图片宽高 */
	int[] Aspect;

	public URLDrawable(Context context, int space, int Aspect[]) {
		this.space = space;
		this.Aspect = Aspect;
		// Set initial bounds from the screen width and aspect. This will
		// be the size of our drawable until the image is fetched.
		// 初始化矩形。将是我们的图像可绘制的大小直到图像被获取
		setBounds(getDefaultImageBounds(context));

		// 得到默认的图片对象,经过setBounds()这个方法,图片大小就一致,不再改变
		drawable = context.getResources().getDrawable(R.drawable.default_image);
		// The placeholder uses the same box as this drawable, so the text lays out the final size
		// before the image arrives.
		drawable.setBounds(getDefaultImageBounds(context));
	}

	/**
	 * Only the inner drawable is painted. The bitmap of this BitmapDrawable itself is never drawn.
	 */
	@Override
	public void draw(Canvas canvas) {
		// If the drawable has been set then draw it.
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	/** 计算图片框的宽高 */
	public Rect getDefaultImageBounds(Context context) {
		// Width is the screen width minus space converted from dp to px. Height follows Aspect as
		// {w, h}: a 1080 px width with {4, 3} gives 810. The box is square when Aspect is null,
		// has fewer than 2 entries, or w is 0.
		int width = context.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(context, space);
		int height = width;
		if (Aspect != null && Aspect.length > 1) {
			int w = Aspect[0];
			int h = Aspect[1];
			if (w != 0) {
				height = width * h / w;
			}
		}
		Rect bounds = new Rect(0, 0, width, height);
		return bounds;
	}

}
