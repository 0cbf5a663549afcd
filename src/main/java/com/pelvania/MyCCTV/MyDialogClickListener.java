/*
 * Handles the choice made in a channel's view-select dialog: item 0 starts live monitoring and
 * item 1 starts playback, each by copying the device settings in the parm object and this
 * listener's channel into Intent extras. Any other item does nothing.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class MyDialogClickListener implements DialogInterface.OnClickListener {
	
	JWebEyeParm parm;
	Context context;
	int channel_enable;
	int channel_position;
	ImageSize myImageSize;
	
	public MyDialogClickListener(Context context, JWebEyeParm jweb_parm, int channel_num, int channel_enable){
		super();
		
		this.context = context;
		this.parm = jweb_parm;
		this.channel_enable = channel_enable;
		// Writes the channel into the parm object itself, which every other holder of that object
		// also sees; channel_position keeps a separate copy that is used for the extra.
		this.parm.channelNum = channel_num;
		this.channel_position = channel_num;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which)
		{
			case 0:
			{ /* Monitoring */
				Intent ToMon = new Intent( context, ActMonitor.class );
				ToMon.putExtra("add_alias", parm.alias);
				ToMon.putExtra("add_ip", parm.address);
				// Port and channel count go in as strings, while channel_enable and channelNum go
				// in as ints.
				ToMon.putExtra("add_port", Integer.toString(parm.port));
				ToMon.putExtra("add_id", parm.username);
				ToMon.putExtra("add_pw", parm.password);
				ToMon.putExtra("win_dvr", parm.win_dvr);
				ToMon.putExtra("add_serial", parm.serial);
				ToMon.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
				ToMon.putExtra("channel_enable", channel_enable);
				ToMon.putExtra("channel_picker", 1);
				ToMon.putExtra("playbackStream1", parm.playbackstream1);
				ToMon.putExtra("playbackStream2", parm.playbackstream2);
				ToMon.putExtra("channelNum", channel_position);

				// add_magic is left out of the Intent when magicNum is null, and only a warning is
				// logged.
				if ( parm.magicNum != null )
					ToMon.putExtra("add_magic", parm.magicNum);
				else
					WebEye.NSLog.w("Listener", "magic number is null");
			
				context.startActivity(ToMon);
			}
			break;
			case 1:
			{ /* Playback */
				// Carries the same extras as the monitoring case, but opens the playback screen.
				Intent ToPb = new Intent( context, ActPlayback.class );
				ToPb.putExtra("add_alias", parm.alias);
				ToPb.putExtra("add_ip", parm.address);
				ToPb.putExtra("add_port", Integer.toString(parm.port));
				ToPb.putExtra("add_id", parm.username);
				ToPb.putExtra("add_pw", parm.password);
				ToPb.putExtra("win_dvr", parm.win_dvr);
				ToPb.putExtra("add_serial", parm.serial);
				ToPb.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
				ToPb.putExtra("channel_enable", channel_enable);
				ToPb.putExtra("channel_picker", 1);
				ToPb.putExtra("channelNum", channel_position);
				ToPb.putExtra("playbackStream1", parm.playbackstream1);
				ToPb.putExtra("playbackStream2", parm.playbackstream2);

				if ( parm.magicNum != null )
					ToPb.putExtra("add_magic", parm.magicNum);
				else
					WebEye.NSLog.w("Listener", "magic number is null");
				
				context.startActivity(ToPb);
			}
			break;
		}
	}
	
}
