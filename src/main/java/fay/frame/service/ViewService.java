/*
 * Swaps a view's background for a recolored snapshot and restores it later. view2Gray and
 * view2DARK store the snapshot taken before recoloring in grayMap or darkMap, keyed by the view.
 * view2Color and view2Light set it back as the background and drop the entry, doing nothing for a
 * view missing from their map.
 */
package fay.frame.service;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.HashMap;

/** 
 * @ClassName: ViewService 
 * @Description: 描述：视图服务类 
 */

public class ViewService
{ 
	private HashMap<View, Bitmap> grayMap = new HashMap<View, Bitmap>();
	private HashMap<View, Bitmap> darkMap = new HashMap<View, Bitmap>();
	public void view2Gray(View view)
	{
		Bitmap srcBmp = S.imgService.getViewBitmap(view);
		// 视图灰度渲染
		Bitmap ordBmp = S.imgService.toGrayscale(srcBmp,new ColorMatrix().getArray()); 
		view.setBackgroundDrawable(new BitmapDrawable(ordBmp));

		grayMap.put(view, srcBmp);
	}
	public void view2DARK(View view)
	{
		Bitmap srcBmp = S.imgService.getViewBitmap(view);
		// 视图暗色渲染
		Bitmap ordBmp = S.imgService.toGrayscale(srcBmp,S.imgService.DARK_ARR); 
		view.setBackgroundDrawable(new BitmapDrawable(ordBmp));

		darkMap.put(view, srcBmp);
	}
	public void view2Color(View view)
	{
		// 去除view渲染
		if (grayMap.containsKey(view))
		{
			view.setBackgroundDrawable(new BitmapDrawable(grayMap.get(view)));
			grayMap.remove(view);
		}
	}

	public void view2Light(View view)
	{
		// 去除view渲染
		if (darkMap.containsKey(view))
		{
			view.setBackgroundDrawable(new BitmapDrawable(darkMap.get(view)));
			darkMap.remove(view);
		}
	}

}
