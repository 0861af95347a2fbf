/*
 * Stores the context statically and initializes S, F and U with it, on every init call.
 */
package fay.frame;

import android.content.Context;

import fay.frame.function.F;
import fay.frame.service.S;
import fay.frame.ui.U;

public class Frame {

	public static Context context = null;
	
	public static void init(Context _context) {
		context = _context;
		S.init(context);
		F.init(context);
		U.init(context);
	}
	
}
