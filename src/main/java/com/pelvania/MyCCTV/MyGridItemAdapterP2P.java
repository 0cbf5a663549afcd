/*
 * Supplies the cells of a P2P channel picker in one of two modes fixed at construction. In grid
 * mode each cell shows a preallocated channel bitmap sized from the display width and the column
 * count, with its name hidden; otherwise each cell shows only the channel's name. The constructor
 * builds every per-channel array up front, setSize must come before getView in grid mode, and
 * destroyImages releases the bitmaps.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyGridItemAdapterP2P extends BaseAdapter{
	private static final String TAG = "WebEye_ActChannelPickerP2P";
	
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO  = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_CHANNEL_POSITION = 7;


	Context context = null;
	JWebEyeParm parm = null;

	Rect imageSize_dst;
	Rect imageSize_src;
	LayoutInflater inflater;
	
	Display display;
	boolean bGridView = false;
	int MaxChannelNum = 0;
	int column_num;
	
	int image_width;
	int image_height;
	int channel_enable;
	
	boolean heightFirst;
	boolean bReconnect = true;
	TextView[] myViewItemText;
	ImageView[] myViewItem;
	SurfaceHolder[] myItemHolder;
	Bitmap[] myImage;
	
	String[] myChannelName;
	MyItemClickListener[] myMICL;
	Canvas[] myCanvas;
	boolean[] myErrorStatus;
	float image_ratio;

	private boolean finish_toast = false;
	private Lock lock = new ReentrantLock();
	
	/**
	 * bLayoutMode picks the cell style for every later getView call.
	 */
	public MyGridItemAdapterP2P(Context context, JWebEyeParm jWebEyeParm, int MaxChannelNum, int image_width, int image_height, int channel_enable, boolean bLayoutMode){
		super();
		this.bGridView = bLayoutMode;
		this.image_width = image_width;
		this.image_height = image_height;
		
		this.context = context;
		this.parm = jWebEyeParm;
		this.MaxChannelNum = MaxChannelNum;
		this.parm.channelNum = 1;
		this.parm.monNum = 1;
		this.channel_enable = channel_enable;
		
		heightFirst = false;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		myViewItem = new ImageView[this.MaxChannelNum];
		myItemHolder = new SurfaceHolder[this.MaxChannelNum];
		myCanvas = new Canvas[this.MaxChannelNum];
		myViewItemText = new TextView[this.MaxChannelNum];
		myImage = new Bitmap[this.MaxChannelNum];
		myChannelName = new String[this.MaxChannelNum];
		myMICL = new MyItemClickListener[this.MaxChannelNum];
		myErrorStatus = new boolean[this.MaxChannelNum];
		
		// Width over height, for example 1.333 for 640x480, used to derive grid cell heights.
		image_ratio = (float)image_width / (float)image_height;

		for (int i=0; i<this.MaxChannelNum ; i++)
		{
			myImage[i] = Bitmap.createBitmap(image_width, image_height,Bitmap.Config.RGB_565 );

			// Channel names count from 1, so position 0 is channel 1.
			myChannelName[i] = context.getString(R.string.Channel_) + (i+1);
			myViewItem[i] = new ImageView(context);
			myViewItemText[i] = new TextView(context);
			myCanvas[i] = new Canvas();
			myErrorStatus[i] = false;
			// Every listener shares this parm object, so channelNum ends at MaxChannelNum once the
			// loop finishes; cnt_channel carries the channel count on to the dialog's extras.
			this.parm.channelNum = i+1;
			this.parm.cnt_channel = this.MaxChannelNum;
			myMICL[i] = new MyItemClickListener(this.parm, channel_enable);
		}
	}
	
	public void setSize(int column_num, Display display) {
		this.column_num = column_num;
		this.display = display;
	}
	
	public void HeightFirst(boolean bHeightFirst) {
		heightFirst = bHeightFirst;
	}

	@Override
	public int getCount() {
		return this.MaxChannelNum;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh cell, ignoring convertView, and rebinds the arrays' entries
		// for this position.
		View mGrid = null;

		if(bGridView == true) {
			mGrid = inflater.inflate(R.layout.channel_item, parent, false);
			
			myViewItemText[position] = (TextView) mGrid.findViewById(R.id.ChannelName);
			myViewItemText[position].setVisibility(View.GONE);
			myViewItem[position] = (ImageView) mGrid.findViewById(R.id.channel_item);
			
			ViewGroup.LayoutParams params = myViewItem[position].getLayoutParams();
			
			Point p = new Point();
			display.getSize(p);
			int display_x = p.x;
			int display_y = p.y;

			// Cell width is the display width over the column count, and height follows the image
			// ratio: 1080 pixels and 3 columns give 360 by 270 at 1.333.
			if(heightFirst == false) {
				params.width = display_x / column_num;
				params.height = (int)((float)params.width / image_ratio);
			}
			else{
				// the status bar height is looked up but does not affect the size
				int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
				context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
				params.width = display_x / column_num;
				params.height = (int)((float)params.width / image_ratio);
			}

			
			// The bitmap is set every time, with no check of the view's current drawable.
			myViewItem[position].setImageBitmap(myImage[position]);
			myViewItemText[position].setText(myChannelName[position]);
		}
		else {
			// In list mode the P2P layout is used with the image view hidden, so only the name
			// shows.
			mGrid = inflater.inflate(R.layout.channel_item_p2p, parent, false);
			
			myViewItemText[position] = (TextView) mGrid.findViewById(R.id.ChannelName);
			myViewItem[position] = (ImageView) mGrid.findViewById(R.id.channel_item);
			myViewItem[position].setVisibility(View.GONE);

			myViewItemText[position].setText(myChannelName[position]);

		}
		// The scale type is applied in both modes, even to the hidden image view; the preference
		// reads 0 when unset.
		int int_video_ratio = SharedPreference.getIntSharedPreference(context, "VIDEO_OUTPUT_SELECT", 0);
		
		// 1 for original size, otherwise stretched to fit
		if(int_video_ratio == 1){
			myViewItem[position].setAdjustViewBounds(true);
			myViewItem[position].setScaleType(ImageView.ScaleType.CENTER);
		}
		else {
			myViewItem[position].setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		return mGrid;
	}

	public void destroyImages() {
		for(int i=0; i<MaxChannelNum; i++) {
			// Views let go of their bitmaps before recycling, since a recycled bitmap can no
			// longer be drawn; with no null check, every myImage entry must still hold a bitmap
			// when this runs.
			myViewItem[i].setImageBitmap(null);
			myImage[i].recycle();
			myImage[i] = null;
		}
	}
}
