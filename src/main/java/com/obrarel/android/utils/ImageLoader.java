package com.obrarel.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obrarel.android.IconListItem;
import com.obrarel.android.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures off the main thread into image views.
 */
public class ImageLoader {

	public ImageLoader(Activity activity) {
	}

	/**
	 * The picture is set only while the view's tag is still url, so a recycled row keeps its own
	 * picture; a failed load leaves the view as it was. The picture also goes to the IconListItem
	 * tagged on the view under R.id.btn_cancel, so a chosen friend is stored with it.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		// Each call starts its own thread, and nothing limits how many run at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bmp;
				try {
					InputStream is = new URL(url).openStream();
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					// A bad URL, a network error or a read error all end here, and the view is
					// left unchanged.
					return;
				}
				// decodeStream gives null for data it cannot decode.
				if (bmp == null) {
					return;
				}
				// The view may only be changed on the main thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A view whose tag is null or another URL is left alone.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
							if (imageView.getTag(R.id.btn_cancel) instanceof IconListItem) {
								((IconListItem) imageView.getTag(R.id.btn_cancel)).setPic(bmp);
							}
						}
					}
				});
			}
		}).start();
	}
}
