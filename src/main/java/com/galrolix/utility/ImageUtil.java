package com.galrolix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
	/**
	 * The image file at path scaled to width x height; null when it can't be decoded.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		return scale(BitmapFactory.decodeFile(path), width, height);
	}

	/**
	 * The drawable resource resId scaled to width x height; null when it can't be decoded.
	 */
	public static Bitmap getBitmap(Context context, int resId, int width, int height) {
		return scale(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
