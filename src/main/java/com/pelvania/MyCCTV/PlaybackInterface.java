/*
 * Callback contract a playback screen implements on top of JWebEyeInterface. It receives playback
 * logs with a count, HDD status and stream transitions, and exposes its Handler. The displayImage
 * overloads carry a frame with an I-frame flag and channel, optionally adding a timestamp or a
 * current and total position with a playing flag, or only a channel position and status.
 */
package com.pelvania.MyCCTV;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

public interface PlaybackInterface extends JWebEyeInterface {
	
    public void onCPmode();
    public void onPlaybackLog(ArrayList<LogItem> items, int count );
    public void setStreamTransition(JWebEyeParm param);
    public void onHDDStatus(int currentHDD, int saveMode, int totalSize);    
    public Handler getHandler();
    
    public void displayImage(Bitmap image, boolean isIframe, int channel);
    public void displayImage(Bitmap image, boolean isIframe, int channel, long datetime);
    public void displayImage(Bitmap image, boolean isIframe, int channel, long current, long total, boolean isPlaying);
    public void displayImage(int channel, long current, int channelStatus);
}
