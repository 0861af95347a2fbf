/*
 * Base screen for activities: onCreate hides the title bar, points Frame at this activity and adds
 * it to F.activityList, and onDestroy removes it. Clicks on views given ol reach the subclass's
 * action with the view's id.
 */
package fay.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fay.frame.function.F;

abstract public class BaseActivity extends Activity {

	protected android.view.View.OnClickListener ol;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Frame.init(this);
		F.activityList.add(this);
		ol = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action(v.getId());
			}
		};
	}

	@Override
	protected void onDestroy() {
		// A closed screen leaves the list that F.exit finishes.
		F.activityList.remove(this);
		super.onDestroy();
	}

	abstract public void action(int id);

}
