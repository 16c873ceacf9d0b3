/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder
 * can't load under Robolectric. Only the member the app calls: the picture is decoded through
 * the platform's BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(byte[] bytes) throws IOException {
		super(Resources.getSystem(), decode(bytes));
	}

	private static Bitmap decode(byte[] bytes) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("not a picture");
		}
		return bitmap;
	}
}
