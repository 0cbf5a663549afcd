/*
 * Connection and stream parameters of one unit channel: address, account, channel and monitor
 * numbers, the screen that receives the callbacks, and the requested stream (encoding, resolution,
 * frame rate, quality, alarm stream). The source size follows the resolution code unless a size is
 * set directly.
 */
package com.pelvania.MyCCTV;

public class JWebEyeParm {

	public String alias;
	public String username;
	public String password;
	public String address;
	public String serial;
	public int port;
	public int cnt_channel;
	public int channelNum;
	public int monNum;
	public int win_dvr;
	public short[] magicNum;
	public boolean bSSL;
	public int enable_ch;
	public int service_channel;
	public int category;

	/**
	 * The screen that gets this unit's callbacks; ConfigNetCtrl, for one, calls loginOK and
	 * loginFail on it and casts it to ConfigInterface, and ChannelPickerP2P sets itself here.
	 */
	public JWebEyeInterface webeyeService;

	public StreamInfo playbackstream1;
	public StreamInfo playbackstream2;

	public int requestMode;
	public int frameRate;
	public int resolution;
	public String resolution_name = "";
	public int encQuality;
	public int alarmFrameRate;
	public int alarmResolution;
	public int alarmMask_upper;
	public int alarmMask_lower;
	public int alarmDuration;
	public int sizeSet;

	/**
	 * Until set, a stream is H.264 at 704 by 480.
	 */
	private int encType = IEncType.ENC_H264;
	private int src_width = 704;
	private int src_height = 480;

	public int getEncType() {
		return encType;
	}

	public void setEncType(int encType) {
		this.encType = encType;
	}

	public int getResolution() {
		return resolution;
	}

	/**
	 * Stores the code, then sets the source size for known codes; RES_720P gives 1280 by 720, and
	 * an unknown code keeps the previous size.
	 */
	public void setResolution(byte resolution) {
		this.resolution = resolution;
		switch (resolution) {
		case MonitorNetCtrl.RES_TINY :
			setScreenSize(88, 60);
			break;
		case MonitorNetCtrl.RES_QCIF :
			setScreenSize(176, 120);
			break;
		case MonitorNetCtrl.RES_CIF :
			setScreenSize(352, 240);
			break;
		case MonitorNetCtrl.RES_HALF :
			setScreenSize(704, 240);
			break;
		case MonitorNetCtrl.RES_FULL :
			setScreenSize(704, 480);
			break;
		case MonitorNetCtrl.RES_M_QCIF :
			setScreenSize(180, 120);
			break;
		case MonitorNetCtrl.RES_M_CIF :
			setScreenSize(360, 240);
			break;
		case MonitorNetCtrl.RES_M_HALF :
			setScreenSize(720, 240);
			break;
		case MonitorNetCtrl.RES_M_D1 :
			setScreenSize(720, 480);
			break;
		case MonitorNetCtrl.RES_720P :
			setScreenSize(1280, 720);
			break;
		case MonitorNetCtrl.RES_SXGA :
			setScreenSize(1280, 1024);
			break;
		case MonitorNetCtrl.RES_1080P :
			setScreenSize(1920, 1080);
			break;
		default :
			break;
		}
	}

	public void setResolutionName(String name) {
		resolution_name = name;
	}

	/**
	 * Sets the size directly; a later setResolution with a known code replaces it.
	 */
	public void setScreenSize(int width, int height) {
		src_width = width;
		src_height = height;
	}

	public int getSrc_width() {
		return src_width;
	}

	public int getSrc_height() {
		return src_height;
	}

	/**
	 * Same as the source size; no scaling is applied.
	 */
	public int getWidth() {
		return getSrc_width();
	}

	public int getHeight() {
		return getSrc_height();
	}

	public boolean isShowPalRegion() {
		// True only for heights of 144, 288 or 576; no code in setResolution sets these heights,
		// so only setScreenSize can make it true.
		return src_height == 144 || src_height == 288 || src_height == 576;
	}

	public void setStreamInfo(StreamInfo stream) {
		// A null stream leaves every field unchanged.
		if (stream == null) return;
		setEncType(stream.encoding_type);
		// The resolution goes through setResolution, so the source size follows the stream's code
		// as well.
		setResolution(stream.resolution);
		frameRate = stream.frame_rate;
		encQuality = stream.quality;
		// The stream's name replaces resolution_name, as setResolutionName would.
		resolution_name = stream.stream_name;
	}
}
