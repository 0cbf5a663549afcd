/*
 * Supplies the cells of a channel picker grid: one cell per channel, each showing a preallocated
 * bitmap and the channel's name, sized from the display width and the column count. The
 * constructor builds all per-channel arrays up front. setSize must be called before the grid asks
 * for views, since getView reads display and column_num. destroyImages releases the bitmaps once
 * the grid is done.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyGridItemAdapter extends BaseAdapter{
	private static final String TAG = "WebEye_ActChannelPicker";
	
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO  = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_CHANNEL_POSITION = 7;
	
	Display display;
	Rect imageSize_dst;
	Rect imageSize_src;
	LayoutInflater inflater;
	
	Context context = null;
	JWebEyeParm parm = null;
	int MaxChannelNum = 0;
	
	boolean heightFirst;
	boolean bReconnect = true;
	TextView[] myViewItemText;
	ImageView[] myViewItem;
	Bitmap[] myImage;
	
	String[] myChannelName;
	MyItemClickListener[] myMICL;
	Canvas[] myCanvas;
	int column_num;
	float image_ratio;
	int image_width;
	int image_height;
	int channel_enable;
	
	private boolean finish_toast = false;
	private Lock lock = new ReentrantLock();
	
	public MyGridItemAdapter(Context context, JWebEyeParm jWebEyeParm, int MaxChannelNum, int image_width, int image_height, int channel_enable){
		super();
		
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
		myCanvas = new Canvas[this.MaxChannelNum];
		myViewItemText = new TextView[this.MaxChannelNum];
		myImage = new Bitmap[this.MaxChannelNum];
		myChannelName = new String[this.MaxChannelNum];
		myMICL = new MyItemClickListener[this.MaxChannelNum];
		
		// Width over height; for a 640x480 image this is 1.333, and it is used to derive each
		// cell's height.
		image_ratio = (float)image_width / (float)image_height;
		
		// All listeners hold the same parm object, so the channelNum written on each pass is
		// overwritten by the next; after the loop it holds MaxChannelNum.
		for (int i=0; i<this.MaxChannelNum ; i++)
		{
			// One RGB_565 bitmap per channel at the source image size, owned by this adapter until
			// destroyImages.
			myImage[i] = Bitmap.createBitmap(image_width, image_height,Bitmap.Config.RGB_565 );

			// Names are numbered from 1, so position 0 is channel 1.
			myChannelName[i] = context.getString(R.string.Channel_) + (i+1);
			myViewItem[i] = new ImageView(context);
			myViewItemText[i] = new TextView(context);
			myCanvas[i] = new Canvas();
			this.parm.channelNum = i+1;
			this.parm.cnt_channel = this.MaxChannelNum;
			myMICL[i] = new MyItemClickListener(this.parm, channel_enable);
		}
	}
	
	public void HeightFirst(boolean bHeightFirst) {
		heightFirst = bHeightFirst;
	}
	
	public void setSize(int column_num, Display display) {
		this.column_num = column_num;
		this.display = display;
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
		View mGrid;
		
		// A new cell is inflated on every call and convertView is ignored, so each call rebinds
		// this position's text and image view in the arrays.
		mGrid = inflater.inflate(R.layout.channel_item, parent, false);
		
		myViewItemText[position] = (TextView) mGrid.findViewById(R.id.ChannelName);
		myViewItemText[position].setVisibility(View.VISIBLE);
		myViewItem[position] = (ImageView) mGrid.findViewById(R.id.channel_item);
		
		ViewGroup.LayoutParams params = myViewItem[position].getLayoutParams();
		
		Point p = new Point();
		display.getSize(p);
		int display_x = p.x;
		int display_y = p.y;

		// With a 1080-pixel-wide display, 2 columns and a ratio of 1.333, a cell is 540 wide and
		// 405 high; a column_num of 0 would divide by zero.
		if(heightFirst == false) {
			params.width = display_x / column_num;
			params.height = (int)((float)params.width / image_ratio);
		}
		else{
			// the status bar height is looked up but does not affect the size
			int id = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			context.getApplicationContext().getResources().getDimensionPixelSize(id);
			
			params.width = display_x / column_num;
			params.height = (int)((float)params.width / image_ratio);
		}
		
		myViewItemText[position].setText(myChannelName[position]);
		
		// Column counts 1 to 4 map to text sizes 15, 13, 11 and 9; any other count keeps the
		// layout's size.
		int tmpColumn_num = this.column_num;
		if(tmpColumn_num == 1){
			myViewItemText[position].setTextSize(15);
		}
		else if(tmpColumn_num == 2){
			myViewItemText[position].setTextSize(13);
		}
		else if(tmpColumn_num == 3){
			myViewItemText[position].setTextSize(11);
		}
		else if(tmpColumn_num == 4){
			myViewItemText[position].setTextSize(9);
		}
		// The cell's bitmap is set when the view has no drawable, or when its drawable is a
		// BitmapDrawable that still holds a bitmap.
		if(myViewItem[position].getDrawable() == null){
			myViewItem[position].setImageBitmap(myImage[position]);
		}else{
			if(((BitmapDrawable) myViewItem[position].getDrawable()).getBitmap() != null){
				myViewItem[position].setImageBitmap(myImage[position]);
			}
		}
		
		// The preference reads 0 when unset, which selects the stretched case.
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
			// Each view drops its bitmap before that bitmap is recycled, since a recycled bitmap
			// can no longer be drawn; the null check lets this run more than once.
			myViewItem[i].setImageBitmap(null);
			if( myImage[i]!=null){
				myImage[i].recycle();
				myImage[i] = null;
			}
		}
	}
}
