/*
 * Opens the view-select dialog for a channel when a grid cell is tapped, and passes the parm
 * object on to a new MyDialogClickListener.
 */
package com.pelvania.MyCCTV;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class MyItemClickListener implements View.OnClickListener {
	
	MyDialogClickListener mdcl;
	JWebEyeParm parm;
	int channel_enable;
		
	public MyItemClickListener(JWebEyeParm jweb_parm, int channel_enable) {
		super();
		this.parm = jweb_parm;
		this.channel_enable = channel_enable;
	}
	
	public void setParm(JWebEyeParm jWebEyeParm){
		this.parm = jWebEyeParm;
	}
	
	/**
	 * Changes channelNum in the parm object itself, so every holder of that object sees the
	 * change.
	 */
	public void setChannel(int channel_num) {
		this.parm.channelNum = channel_num;		
	}
	
	@Override
	public void onClick(View view) {
		Context context = view.getRootView().getContext();
		// channelNum is read at tap time, so the dialog title and its listener use whatever value
		// parm holds then.
		MyDialogClickListener listener = new MyDialogClickListener(context, this.parm, this.parm.channelNum, channel_enable);
		new AlertDialog.Builder(context).setTitle("View Select"+ this.parm.channelNum).setItems(R.array.viewtype1, listener).show();
	}
}
