/*
 * Custom ImageView that skips ImageView's own drawing and paints its drawable through a
 * BitmapShader onto a circle. onDraw turns the drawable into a bitmap and fits the circle inside
 * the smaller side, minus shadow space and border. It scales the bitmap so its shorter side spans
 * the circle's diameter and centres it. It then draws the border circle first and the image circle
 * over it.
 */
package com.zentarel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dortefen.pcourse.R;

/**
 * 圆形头像: draws its image centre-cropped into a circle, optionally inside a border ring
 * (border, border_width, border_color) with a drop shadow (shadow).
 */
public class CircularImageView extends ImageView {

	private boolean border;
	private int borderWidth;
	private boolean shadow;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		border = a.getBoolean(R.styleable.CircularImageView_border, true);
		// With border off, the width is forced to 0 so the image fills the whole circle, whatever
		// border_width says.
		borderWidth = border ? a.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 4) : 0;
		paintBorder.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		shadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
		a.recycle();

		if (shadow) {
			// 阴影需要软件绘制
			setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
			paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int size = Math.min(getWidth(), getHeight());
		// Space for the shadow, equal to the 4 px blur radius set in the constructor.
		float shadowSpace = shadow ? 4.0f : 0.0f;
		float centre = size / 2f;
		float outer = centre - shadowSpace;
		float inner = outer - borderWidth;
		// A view too small for both border and shadow draws nothing.
		if (inner <= 0) {
			return;
		}

		// 按圆的直径居中裁剪
		float diameter = inner * 2;
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Example: a view of 100 with shadow on and border 4 gives outer 46 and inner 42. A 200 by
		// 100 bitmap is scaled by 84 / 100 = 0.84 to 168 by 84 and shifted by -34 and 8, so the
		// crop is centred.
		matrix.postTranslate(centre - bitmap.getWidth() * scale / 2,
				centre - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);

		if (border || shadow) {
			canvas.drawCircle(centre, centre, outer, paintBorder);
		}
		canvas.drawCircle(centre, centre, inner, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are rendered at their intrinsic size; a colour drawable
		// reports -1, so it yields null and nothing is drawn.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
