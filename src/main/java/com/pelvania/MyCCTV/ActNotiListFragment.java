/*
 * Fragment that embeds the ActNotiList activity as its view.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;

public class ActNotiListFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ActNotiList.class;
	}
	
}
