/*
 * Shows a full-screen dialog with no title bar that hosts a gsCalendar subclass inside the
 * calendar layout. The calendar is wired to two labels, two buttons and a monthly log map. The
 * constructor sets colours, sizes, controls and the log before initCalendar runs. When a day is
 * clicked and a dismiss listener is registered, the inner class records the date and raises the
 * selection flag. It then calls that listener with this dialog, so the caller can read getTime,
 * getCalendar or getSelect.
 */
package com.pelvania.MyCCTV;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

public class gsCalendarDlg extends Dialog {
	
	private DialogInterface.OnDismissListener _listener;
	private DialogInterface.OnCancelListener _listener2;
	long selectedTime = 0;
	int  isDaySelect = 0;
	Calendar selectedCalendar = null;
	HashMap myMonLog;
	TextView[] tvs;
	Button[] btns;
	myCalendar cal ;
	/**
	 * Passing w and h both negative sizes the calendar from the display metrics. Otherwise w and h
	 * are used.
	 */
	public gsCalendarDlg(Context context ,HashMap myMonLog, int w,int h) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.calendar);		
		LinearLayout l = (LinearLayout) findViewById(R.id.calendar_lLayout);

	    
	    // Only the year and month labels are supplied. The third label slot and the first two
	    // button slots stay null when handed to the calendar.
	    tvs = new TextView[3];
	    tvs[0]=(TextView) findViewById(R.id.tv1);	    	//year
	    tvs[1]=(TextView) findViewById(R.id.tv2);       //month
	    tvs[2]=null;
	    
	    btns = new Button[4];
	    btns[0] = null;
	    btns[1] = null;
	    btns[2] = (Button) findViewById(R.id.Button03);
	    btns[3] = (Button) findViewById(R.id.Button04);
				
	    cal = new myCalendar(context,l);

	    gsCalendar.gsCalendarColorParam param = new gsCalendar.gsCalendarColorParam();
	    param.m_cellColor =  0x00000000;                //total background
	    param.m_textColor = 0xffffffff;                 //text default color
	    param.m_saturdayTextColor =0xffffffff;          // saturday color
	    param.m_sundayTextColor =  0xffffffff;          // sunday color
	    param.m_lineColor = 		0x99999999;         //line color
	    param.m_topCellColor = 		0xff003333;         // top(year month day) cell contrl color
	    param.m_topTextColor =  	0xffffffff;       	// text default color
	    param.m_topSundayTextColor =  0xffffffff;   	// top(year month day) cell sunday text color
	    param.m_topSaturdatTextColor =0xffffffff;       // top(year month day) cell saturday text color
	    
	    cal.setColorParam(param);
	    
	    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
	    int  win_w = dm.widthPixels;
	    int win_h = dm.heightPixels;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height =WindowManager.LayoutParams.MATCH_PARENT;
		
		int v_h = getWindow().getDecorView().getHeight();
		int v_w = getWindow().getDecorView().getWidth();
		
		int r_h = findViewById(R.id.calendar_main).getHeight();
		int r_w = findViewById(R.id.calendar_main).getWidth();
		    	    		
		// negative sizes mean "use the screen size"
		if((w < 0) && (h < 0) ){
			// For example, with a 1080 by 1920 screen and negative w and h, the width is
			// (int)(1080*0.99)=1069, the height is 1920-400=1520 and the top cell is 1920/7=274.
			if(win_h > 1080){
				cal.setCalendarSize((int)(win_w * 0.99), win_h - 400);
			}
			else{
				cal.setCalendarSize((int)(win_w * 0.99), win_h - 200);
			}
			
			cal.setTopCellSize(win_h / 7 );
		}
		else{
			if(win_h > 1080){
				cal.setCalendarSize(w * 1, h - 400);
			}
			else{
				cal.setCalendarSize(w * 1, h - 200);
			}			
			
			cal.setTopCellSize( h / 7);
		}

	    cal.setControl(btns);
	    cal.setViewTarget(tvs);
	    cal.setLog(myMonLog);
	    cal.initCalendar();
				    
	    isDaySelect = 0;
	    r_h = findViewById(R.id.calendar_main).getHeight();
		r_w = findViewById(R.id.calendar_main).getWidth();
	    
		v_h = getWindow().getDecorView().getHeight();
		v_w = getWindow().getDecorView().getWidth();
	    
	}
	public class myCalendar extends gsCalendar{
		public myCalendar(Context c,LinearLayout l) {
			super(c, l);
		}

		@Override
		public void myClickEvent(int year,int month,int day){
			Log.d("년 월 일은~", year + "년 " + month + "월 " + day + "일");
			// The date is only recorded when a listener is set. Without one, the selection fields
			// keep their earlier values.
			if (_listener != null) {
				Calendar d = Calendar.getInstance();
				d.set(year, month, day);
				selectedCalendar = d;
				selectedTime = d.getTimeInMillis();
				isDaySelect = 1;
				// This calls the stored listener directly, passing this dialog.
				_listener.onDismiss(gsCalendarDlg.this);

			}
			// The base calendar's own click handling runs after the selection is recorded, whether
			// or not a listener exists.
			super.myClickEvent(year, month, day);
		}

	}
	/**
	 * The listener is kept in this class's own field, which myClickEvent reads.
	 */
	public void setOnDismissListener(android.content.DialogInterface.OnDismissListener listener){
		_listener = listener;
	}
	public long getTime() {
		return selectedTime;
	}
	public Calendar getCalendar() {
		return selectedCalendar;
	}
	public int getSelect() {
		return isDaySelect;
	}
	
	/**
	 * Updates both the dialog's copy of the map and the calendar's log.
	 */
	public void setLog(HashMap hm){
		
		myMonLog = hm;
		cal.setLog(hm);

	}

}
