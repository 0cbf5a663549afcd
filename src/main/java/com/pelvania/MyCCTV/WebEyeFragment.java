/*
 * Fragment hosted through ActivityHostFragment: it supplies WebEye as the activity class to embed
 * and only logs any activity result it receives.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class WebEyeFragment extends ActivityHostFragment
{
	Object webeye;

	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		webeye = WebEye.class;
		return (Class<? extends Activity>) webeye;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("aa---------Weeye","aa");
	
	}

}
