/*
 * Fragment that embeds the ActSettings activity as its view.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;

public class ActSettingsFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ActSettings.class;
	}
	
}
