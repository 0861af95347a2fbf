/*
 * Custom view that reads its colours, sizes, max and style from XML attributes once, in the
 * constructor. It redraws from progress and max on each onDraw. setMax and setProgress use
 * postInvalidate, so they may be called from a background thread. The download id and the
 * size-type string are only stored for callers; drawing never uses them.
 */
package com.download.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dortefen.pcourse.R;

/**
 * 圆形进度条: a ring in roundColor with the part progress/max drawn over it in
 * roundProgressColor, and the percentage in the middle. With style FILL the progress is a filled
 * sector instead of an arc, and no text is drawn. A max of 0 draws an empty ring.
 */
public class RoundProgressBar extends View {

	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint();
	private int roundColor; // 圆环颜色
	private int roundProgressColor; // 进度颜色
	private int textColor; // 百分比文字颜色
	private float textSize; // 百分比文字大小
	private float roundWidth; // 圆环宽度
	private int max; // 最大进度
	private int progress; // 当前进度
	private boolean textIsDisplayable; // 是否显示百分比
	private int style; // STROKE 或 FILL

	private String dowloadId; // 所属下载器ID
	private String over_getfile_size_type; // "2" 时最大值已改为文件大小

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The ring fits the smaller side and is anchored at the top left, so a view wider than it
		// is tall leaves empty space on the right.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Half the stroke is subtracted because a stroke is drawn centred on its path; a 100 px
		// view with roundWidth 5 gives a radius of 47.5.
		float radius = centre - roundWidth / 2;

		// 圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		int percent = 0;
		if (max > 0) {
			// Progress is clamped into 0..max, and the long product keeps large byte counts from
			// overflowing: progress 37 of max 50 gives 3700 / 50 = 74 percent.
			int shown = Math.max(0, Math.min(progress, max));
			percent = (int) ((long) shown * 100 / max);
		}

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Adding half the text size to the baseline roughly centres the digits vertically.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// 进度
		if (percent > 0) {
			paint.setColor(roundProgressColor);
			RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
			// 74 percent sweeps 266.4 degrees, starting at -90, which is twelve o'clock, and
			// running clockwise.
			float sweep = 360f * percent / 100;
			if (style == FILL) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// useCenter true joins the arc to the centre, which gives a pie slice.
				canvas.drawArc(oval, -90, sweep, true, paint);
			} else {
				paint.setStrokeWidth(roundWidth);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, -90, sweep, false, paint);
			}
		}
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public String getDowloadId() {
		return dowloadId;
	}

	public void setDowloadId(String dowloadId) {
		this.dowloadId = dowloadId;
	}

	public String getOver_getfile_size_type() {
		return over_getfile_size_type;
	}

	public void setOver_getfile_size_type(String over_getfile_size_type) {
		this.over_getfile_size_type = over_getfile_size_type;
	}

}
