/*
 * Bitmap helpers with no state of their own. getViewBitmap captures a view that is already laid
 * out. toGrayscale redraws a bitmap through a combined colour filter, and DARK_ARR is a ready
 * matrix for its arr parameter that gives a grey image at half brightness. Each call allocates a
 * new full-size ARGB_8888 bitmap, which the caller then owns.
 */
package fay.frame.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/** 
 * @ClassName: ImgService 
 * @Description: 图片处理
 */
public class ImgService
{
	/**
	 * 4x5 ColorMatrix that halves red, green and blue and keeps alpha.
	 */
	public final float[] DARK_ARR = new float[] {
			0.5f, 0, 0, 0, 0,
			0, 0.5f, 0, 0, 0,
			0, 0, 0.5f, 0, 0,
			0, 0, 0, 1, 0 };

	/**
	 * Draws the view, background and content, into a new bitmap of its current size. The view
	 * must already be laid out, since a zero width or height makes createBitmap throw.
	 */
	public Bitmap getViewBitmap(View view)
	{
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		return bmp;
	}

	/**
	 * Returns a new bitmap: the source with saturation removed, then passed through the colour
	 * matrix arr. The source is left unchanged.
	 */
	public Bitmap toGrayscale(Bitmap srcBmp, float[] arr)
	{
		Bitmap ordBmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ordBmp);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		// Order matters here: postConcat applies arr after the desaturation, so arr acts on the
		// grey result. With DARK_ARR, a pixel of grey level 200 becomes 100.
		cm.postConcat(new ColorMatrix(arr));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(srcBmp, 0, 0, paint);
		return ordBmp;
	}
}
