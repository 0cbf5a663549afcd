/*
 * Shows a remote device's system log and event log in two list views, fetched through the shared
 * P2PConnector singleton for a day or a from–to window that the user picks. Each tab switch,
 * navigation button or confirmed dialog shows a progress overlay, clears the matching list and
 * sends a request. The connector callbacks (loginOK, onSystemLogRange, onSystemLog, onHDDStatus,
 * onPlaybackLog) fill the lists and post messages to mHandler, whose handleMessage sorts the rows,
 * refreshes the list and hides the overlay. Four Calendar fields are shared state: mfrom_Cal and
 * mto_Cal hold the window, and mfirstCal and mlastCal hold the bounds it is clamped to. Tapping an
 * event offers to open ActPlaybackP2P at that event's time and channel.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The ConfigInterface and PlaybackInterface methods are callbacks that deliver login results,
 * ranges and log batches; the ones this screen has no use for are left empty.
 */
public class ActLogP2P extends Activity implements ConfigInterface,
		PlaybackInterface, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "Webeye_ActLogP2P";

	/**
	 * Ids passed to showDialog. The framework builds each dialog once in onCreateDialog and
	 * refreshes it in onPrepareDialog on every later showDialog.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int CATEGORY_DIALOG_ID = 1;
	private static final int FROM_TIME_DIALOG_ID = 2;
	private static final int TO_TIME_DIALOG_ID = 3;
	private static final int DIALOG_YES_NO_MESSAGE = 4;
	private static final int DIALOG_POP_UP_LOG_ITEM_TEXT = 5;

	/**
	 * These values are stored in category and parm.category to mark the active tab. The value -1
	 * means neither tab, which lets the next tab button reload.
	 */
	static final int EVENT_LOG = 4;
	static final int SYSTEM_LOG = 3;
	/**
	 * Cap on the rows kept per list. onPlaybackLog and onSystemLog stop adding once a list holds
	 * this many.
	 */
	public static final int LOG_ITEM_MAX = 1000;
	/**
	 * Delay in milliseconds before the timeout that showProgress posts fires, which is 15 seconds.
	 */
	private static final int MAX_WAITING_TIME = 15000;
	/**
	 * Message codes handled by handleMessage. Connector callbacks post these instead of touching
	 * views, so list and view changes happen on the handler's thread.
	 */
	private static final int MSG_DELETE_PROGRESS_TIME_OUT = 1;
	private static final int MSG_DELETE_PROGRESS_LOGIN_FAIL = 2;
	private static final int MSG_CONNECTION_FAILED = 3;
	private static final int MSG_SET_DATE_TIME = 4;
	private static final int MSG_PLAYBACK_LOG_MAX = 5;
	private static final int MSG_PLAYBACK_LOG_RECEIVE_FINISH = 6;
	private static final int MSG_CONFIG_LOG_RECEIVE_FINISH = 7;
	private static final int MSG_EVENT_LISTVIEW_CLEAR = 8;
	private static final int MSG_SYSTEM_LISTVIEW_CLEAR = 9;
	private static final int MSG_CALL_SYSTEM_LOG = 10;
	private static final int MSG_CALL_EVENT_LOG = 11;

	static final int WESPEVT_BOOKMARK = 114;
	static final int WESPEVT_FIREALARM = 115;
	static final int WESPEVT_FIREALARM_OFF = 116;
	static final int WESPEVT_MANUAL_REC_START = 112;
	static final int WESPEVT_MANUAL_REC_STOP = 113;
	static final int WESPEVT_MOTION_DETECT_OFF = 19;
	static final int WESPEVT_MOTION_DETECT_ON = 18;
	static final int WESPEVT_NET_EVENT_OFF = 23;
	static final int WESPEVT_NET_EVENT_ON = 22;
	static final int WESPEVT_NO_VIDEO = 48;
	static final int WESPEVT_NO_VIDEO_CONTINUE = 100;
	static final int WESPEVT_POSTALARM_STOP = 34;
	static final int WESPEVT_PREALARM_START = 32;
	static final int WESPEVT_REC_START = 256;
	static final int WESPEVT_REC_STOP = 257;
	static final int WESPEVT_SENSOR_OFF = 17;
	static final int WESPEVT_SENSOR_ON = 16;
	static final int WESPEVT_SITE_CONNECTED = 24;
	static final int WESPEVT_SITE_DISCONNECTED = 25;
	static final int WESPEVT_SITE_DISCONNECTED_CONT = 26;
	static final int WESPEVT_TEXT_INPUT = 96;
	static final int WESPEVT_VIDEO_DETECTED = 50;

	Button btn_category;
	Button btn_calendar;
	Button btn_beforeday;
	Button btn_nextday;
	Button btn_fromtime;
	Button btn_totime;
	Button btn_beforetime;
	Button btn_nexttime;
	ImageButton btn_systemlog;
	ImageButton btn_eventlog;
	TextView txt_title;
	ListView system_listview;
	ListView event_listview;
	LogArrayAdapter system_adapter;
	LogArrayAdapter event_adapter;
	ViewFlipper flipper;
	/**
	 * These are the same list objects the adapters wrap. After changing one, call
	 * notifyDataSetChanged on the matching adapter, as handleMessage does.
	 */
	ArrayList<LogItem> system_list = null;
	ArrayList<LogItem> event_list = null;

	/**
	 * The selected window's start and end. The time dialogs and navigation buttons move them and
	 * clamp them to mfirstCal and mlastCal.
	 */
	public Calendar mfrom_Cal = null;
	public Calendar mto_Cal = null;
	/**
	 * Earliest and latest times the device reports. setDefaultDateTime sets both to now.
	 * onHDDStatus and onSystemLogRange only move mlastCal later, while onSystemLog can set it to
	 * its last item's time.
	 */
	public Calendar mfirstCal = null;
	public Calendar mlastCal = null;
	public JWebEyeParm parm = null;
	/**
	 * Starts at -1 so that the first tab button call passes its "category !=" guard. onResume
	 * resets it to -1 for the same reason.
	 */
	public int category = -1;
	/**
	 * Index picked in the category dialog. 0 keeps every event; 1 to 6 select the tests applied in
	 * onPlaybackLog.
	 */
	public int filter = 0;
	/**
	 * onProgress is true while the overlay is shown. isFinish is set when a list's finish message
	 * is handled, so a timeout that fires later does nothing.
	 */
	private boolean onProgress = false;
	private boolean isDestroy = false;
	private boolean isFinish = false;
	private LogItem selected = null;
	private AlertDialog pop_up_dialog = null;
	Context myContext = null;
	private int channel_enable = 0;
	private int channel_picker = 0;
	private int cnt_channel = 0;
	/**
	 * True when the event list holds only the "no text" placeholder. onItemClick checks it so the
	 * placeholder does not open the playback prompt.
	 */
	private boolean no_logtext = false;
	private FrameLayout progress_layout;
	public boolean onCreateChecker = false;
	/**
	 * Holds the add_action extra. onResume opens the system tab when it equals the first logtype
	 * entry and the event tab otherwise.
	 */
	public String startTabSelector;

	EventTranslator translator = null;

	private Handler mHandler = null;

	/**
	 * Draws one LogItem per row as a single TextView. Both lists use this class, and each row's
	 * text is chosen by the activity's category at the moment the row is drawn.
	 */
	private class LogArrayAdapter extends ArrayAdapter<LogItem> {
		private List<LogItem> logItems;

		public LogArrayAdapter(List<LogItem> objects) {
			super(ActLogP2P.this, 0, objects);
			logItems = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView unitname = null;

			// Reuses recycled rows. The TextView is stored as the view's tag, so later binds skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActLogP2P.this).inflate(
						R.layout.unitlistitem, null);
				unitname = (TextView) convertView
						.findViewById(R.id.log_item_txt);

				convertView.setTag(unitname);
			} else {
				unitname = (TextView) convertView.getTag();
			}

			LogItem item = logItems.get(position);
			// Items with msg set are placeholders or preformatted lines and are shown as they are.
			// Other items are built from time, which is in seconds and so is multiplied by 1000L
			// to get milliseconds, and from code.
			if (item.msg == null) {
				String dataStr = printTime(item.time * 1000L);
				if (category == SYSTEM_LOG) {
					unitname.setText(dataStr + " - "
							+ GetSystemLogString(item.code));
				} else {
					unitname.setText(dataStr + " - "
							+ GetEventLogString(item.code, item.channel));
				}
			} else {
				unitname.setText(item.msg);
			}

			return convertView;
		}

	}

	/**
	 * Applies the picked start time to the selected day and clamps it to the bounds. It then
	 * pushes the end past the start and asks for confirmation before reloading.
	 */
	private TimePickerDialog.OnTimeSetListener mfromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hour, int minute) {
			int m = minute;
			// 23:59 becomes 23:58 so that the end can still be one minute later on the same day.
			if (hour == 23 && minute == 59) {
				m = m - 1;
			}
			mfrom_Cal.set(Calendar.HOUR_OF_DAY, hour);
			mfrom_Cal.set(Calendar.MINUTE, m);

			long fixfrom = 0;
			long first = 0;
			long last = 0;
			fixfrom = mfrom_Cal.getTimeInMillis();
			first = mfirstCal.getTimeInMillis();
			last = mlastCal.getTimeInMillis();
			// A start at or after the last bound resets the window to the hour ending at that
			// bound, so a last bound of 14:07 gives 13:07–14:07. A start before the first bound is
			// moved up to the first bound.
			if (fixfrom >= last) {
				mfrom_Cal = (Calendar) mlastCal.clone();
				mto_Cal = (Calendar) mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			} else if (fixfrom < first) {
				mfrom_Cal = (Calendar) mfirstCal.clone();
			}

			// Compares only hour and minute. If the end is not after the start, the end becomes
			// the start plus one minute, so a start of 10:30 with an end of 10:15 gives an end of
			// 10:31.
			if (mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal
					.get(Calendar.HOUR_OF_DAY)
					|| (mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal
							.get(Calendar.HOUR_OF_DAY) && mto_Cal
							.get(Calendar.MINUTE) <= mfrom_Cal
							.get(Calendar.MINUTE))) {
				mto_Cal.set(Calendar.HOUR_OF_DAY,
						mfrom_Cal.get(Calendar.HOUR_OF_DAY));
				mto_Cal.set(Calendar.MINUTE, mfrom_Cal.get(Calendar.MINUTE));
				mto_Cal.add(Calendar.MINUTE, 1);
			}

			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	/**
	 * Mirror of the start listener. It applies the picked end time, clamps it to the bounds, pulls
	 * the start before it, then asks for confirmation.
	 */
	private TimePickerDialog.OnTimeSetListener mtoTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hour, int minute) {
			int min = minute;
			// 00:00 becomes 00:01 so that the start can still be one minute earlier on the same
			// day.
			if (hour == 0 && minute == 0) {
				min = minute + 1;
			}
			mto_Cal.set(Calendar.HOUR_OF_DAY, hour);
			mto_Cal.set(Calendar.MINUTE, min);

			long fixto = 0;
			long first = 0;
			long last = 0;
			fixto = mto_Cal.getTimeInMillis();
			first = mfirstCal.getTimeInMillis();
			last = mlastCal.getTimeInMillis();
			// An end at or before the first bound resets the window to the hour starting at that
			// bound. An end past the last bound is cut back to that bound.
			if (fixto <= first) {
				mfrom_Cal = (Calendar) mfirstCal.clone();
				mto_Cal = (Calendar) mfirstCal.clone();
				mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			} else if (fixto > last) {
				mto_Cal = (Calendar) mlastCal.clone();
			}

			// If the start is not before the end by hour and minute, the start becomes the end
			// minus one minute, so an end of 09:00 with a start of 09:20 gives a start of 08:59.
			if (mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal
					.get(Calendar.HOUR_OF_DAY)
					|| (mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal
							.get(Calendar.HOUR_OF_DAY) && mfrom_Cal
							.get(Calendar.MINUTE) >= mto_Cal
							.get(Calendar.MINUTE))) {
				mfrom_Cal.set(Calendar.HOUR_OF_DAY,
						mto_Cal.get(Calendar.HOUR_OF_DAY));
				mfrom_Cal.set(Calendar.MINUTE, mto_Cal.get(Calendar.MINUTE));
				mfrom_Cal.add(Calendar.MINUTE, -1);
			}

			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			WebEye.NSLog.d(TAG, "onDateSet");
			// Calendar.set(year, month, day) leaves hour, minute and second untouched, so the
			// window keeps its times and length on the new day.
			mfrom_Cal.set(year, monthOfYear, dayOfMonth);
			mto_Cal.set(year, monthOfYear, dayOfMonth);

			long fixfrom = 0;
			long last = 0;
			fixfrom = mfrom_Cal.getTimeInMillis();
			last = mlastCal.getTimeInMillis();
			// A start before the first bound gives the hour starting at mfirstCal. A start after
			// the last bound gives the hour ending at mlastCal.
			if (fixfrom < mfirstCal.getTimeInMillis()) {
				mfrom_Cal = (Calendar) mfirstCal.clone();
				mto_Cal = (Calendar) mfirstCal.clone();
				mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			} else if (fixfrom > last) {
				mfrom_Cal = (Calendar) mlastCal.clone();
				mto_Cal = (Calendar) mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			}

			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	/**
	 * Runs posted messages on the thread that created mHandler in onCreate, which is the UI
	 * thread. The tab buttons and the category dialog also call it directly, so their clear step
	 * happens at once.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CALL_SYSTEM_LOG:
			btnSystemLog(btn_systemlog);
			break;
		case MSG_CALL_EVENT_LOG:
			btnEventLog(btn_eventlog);
			break;
		case MSG_SYSTEM_LISTVIEW_CLEAR:
			system_list.clear();
			system_adapter.notifyDataSetChanged();
			break;
		case MSG_EVENT_LISTVIEW_CLEAR:
			event_list.clear();
			event_adapter.notifyDataSetChanged();
			break;
		// Finishes a system log load. It does nothing when the event tab is active.
		case MSG_CONFIG_LOG_RECEIVE_FINISH: {
			long time = System.currentTimeMillis();
			WebEye.NSLog.d(TAG, "MSG_CONFIG_LOG_RECEIVE_FINISH");
			if (category == SYSTEM_LOG) {
				isFinish = true;
				// A placeholder row (msg set) at index 0 is dropped when other rows follow it, for
				// example the timeout's "no results" row followed by items that arrived late.
				if (system_list.size() > 1 && system_list.get(0).msg != null) {
					system_list.remove(0);
				}
				// Sorts newest first by time in seconds. The adapter sorts the list object it was
				// built with, which is system_list itself.
				system_adapter.sort(new Comparator<LogItem>() {
					public int compare(LogItem item1, LogItem item2) {
						if (item1 != null && item2 != null) {
							return (item1.time > item2.time ? -1
									: (item1.time == item2.time ? 0 : 1));
						} else {
							return 1;
						}
					}
				});

				system_adapter.notifyDataSetChanged();
				// deleteProgress also redraws the date and time bars.
				deleteProgress();
			}
		}
			break;
		case MSG_PLAYBACK_LOG_MAX:
			// Breaks here so the "too many logs" toast appears only on the event tab.
			if (category != EVENT_LOG) {
				break;
			}
			Toast.makeText(getApplicationContext(),
					R.string.Too_many_logs_here_only_1000_logs_can_be_shown,
					Toast.LENGTH_LONG).show();
			// falls through to finish the event list
		case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
			WebEye.NSLog.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");
			// Same finishing steps as the system case: drop a leading placeholder when other rows
			// follow, sort newest first, refresh the list and hide the overlay.
			if (category == EVENT_LOG) {
				isFinish = true;
				if (event_list.size() > 1 && event_list.get(0).msg != null) {
					event_list.remove(0);
				}
				event_adapter.sort(new Comparator<LogItem>() {

					public int compare(LogItem item1, LogItem item2) {
						if (item1 != null && item2 != null) {
							return (item1.time > item2.time ? -1
									: (item1.time == item2.time ? 0 : 1));
						} else {
							return 1;
						}
					}

				});
				event_adapter.notifyDataSetChanged();
				deleteProgress();
			}
			break;
		case MSG_SET_DATE_TIME:
			setDateTime();
			break;
		case MSG_CONNECTION_FAILED:
			Log.i(TAG, "receive connectionfailedhandler");
			// arg1 is 1 only when ConnectionFailed(true) was called. In that case it shows a toast
			// and closes the screen; otherwise it only logs.
			if (msg.arg1 == 1) {
				Toast.makeText(ActLogP2P.this.getApplicationContext(),
						R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
				ActLogP2P.this.finish();
			}
			break;
		case MSG_DELETE_PROGRESS_LOGIN_FAIL:
			deleteProgress();
			break;
		case MSG_DELETE_PROGRESS_TIME_OUT:
			// Fires MAX_WAITING_TIME after the last showProgress, unless a finish message has
			// already set isFinish. When the connector reports no log request in progress, an
			// empty list gets a placeholder row. The overlay is removed in either case.
			if (onProgress && !isFinish) {
				switch (category) {
				case SYSTEM_LOG:
					if (!P2PConnector.getInstance().bRequestLog) {
						if (system_list.size() == 0) {
							LogItem item = new LogItem();
							item.msg = getString(R.string.No_search_results);
							system_list.add(item);
						}
						system_adapter.notifyDataSetChanged();

						WebEye.NSLog.e(TAG,
								"Progress Time Out~!! (Default : 10sec)");
					}
					break;
				case EVENT_LOG:
					// Cleared first so that an event list that already has real rows stays
					// clickable.
					no_logtext = false;
					if (!P2PConnector.getInstance().bRequestLog) {
						if (event_list.size() == 0) {
							LogItem item = new LogItem();
							item.msg = getString(R.string.EventLog_NoText);
							event_list.add(item);
							no_logtext = true;
						}
						event_adapter.notifyDataSetChanged();

						WebEye.NSLog.e(TAG,
								"Progress Time Out~!! (Default : 10sec)");
					}
					break;
				}

				deleteProgress();
			}
			break;
		}

	}

	/**
	 * Binds the views, builds parm from Intent extras and attaches the adapters. The first load is
	 * left to onResume, which reads the startTabSelector value set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.log);
		mHandler = new MyHandler(this);
		translator = new EventTranslator();
		translator.setContext(getApplicationContext());
		txt_title = (TextView) findViewById(R.id.log_txt_title);
		btn_category = (Button) findViewById(R.id.btn_category);
		btn_calendar = (Button) findViewById(R.id.btn_calander);
		btn_beforeday = (Button) findViewById(R.id.btn_beforeday);
		btn_nextday = (Button) findViewById(R.id.btn_nextday);
		btn_fromtime = (Button) findViewById(R.id.btn_fromtime);
		btn_totime = (Button) findViewById(R.id.btn_totime);
		btn_beforetime = (Button) findViewById(R.id.btn_beforetime);
		btn_nexttime = (Button) findViewById(R.id.btn_nexttime);
		system_listview = (ListView) findViewById(R.id.systemlist);
		event_listview = (ListView) findViewById(R.id.eventlist);
		flipper = (ViewFlipper) findViewById(R.id.log_flipper);
		btn_systemlog = (ImageButton) findViewById(R.id.Btn_SysLog);
		btn_eventlog = (ImageButton) findViewById(R.id.Btn_EvntLog);
		progress_layout = (FrameLayout)findViewById(R.id.progress_layout);

		Intent i = getIntent();
		String act = null;
		parm = new JWebEyeParm();

		act = i.getStringExtra("add_action");
		// Port and channel count arrive as strings. Integer.parseInt throws NumberFormatException
		// when either extra is missing or not a number.
		cnt_channel = Integer.parseInt(i.getStringExtra("cnt_channel"));
		parm.alias = i.getStringExtra("add_alias");
		parm.username = i.getStringExtra("add_id");
		parm.password = i.getStringExtra("add_pw");
		parm.port = Integer.parseInt(i.getStringExtra("add_port"));
		parm.address = i.getStringExtra("add_ip");
		parm.win_dvr = i.getIntExtra("win_dvr", 0);
		parm.serial = i.getStringExtra("add_serial");
		parm.magicNum = i.getShortArrayExtra("add_magic");
		// channel_enable is passed on unchanged to ActPlaybackP2P when an event is opened.
		this.channel_enable = i.getIntExtra("channel_enable", 0);
		this.channel_picker = i.getIntExtra("channel_picker", 0);
		parm.cnt_channel = cnt_channel;

		parm.playbackstream1 = (StreamInfo) i.getExtras().getParcelable(
				"playbackStream1");
		parm.playbackstream2 = (StreamInfo) i.getExtras().getParcelable(
				"playbackStream2");
		// parm carries this activity along with the connection settings into ConnectConfig and
		// ConnectPlayback.
		parm.webeyeService = this;

		final String LOG_TYPE[] = getResources().getStringArray(
				R.array.logtype);

		system_list = new ArrayList<LogItem>();
		event_list = new ArrayList<LogItem>();
		system_adapter = new LogArrayAdapter(system_list);
		event_adapter = new LogArrayAdapter(event_list);

		system_listview.setAdapter(system_adapter);
		// Only the event list gets a click listener. Long clicks on either list go to
		// onItemLongClick.
		system_listview.setOnItemLongClickListener(this);
		event_listview.setAdapter(event_adapter);
		event_listview.setOnItemLongClickListener(this);
		event_listview.setOnItemClickListener(this);

		onCreateChecker = true;
		startTabSelector = act;

		((Button) findViewById(R.id.ccbtn_cancel)).setVisibility(View.INVISIBLE);

	}

	/**
	 * Drops both connector lines and resets category to -1. This makes the tab handler's "category
	 * !=" guard pass, so every return to the screen starts a fresh load.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.e(TAG, "onResume");
		P2PConnector.getInstance().DisconnectConfig();
		P2PConnector.getInstance().DisconnectPlayback(false);
		final String LOG_TYPE[] = getResources().getStringArray(
				R.array.logtype);

		category = -1;
		if (startTabSelector.compareTo(LOG_TYPE[0]) == 0) {
			// Posted instead of called directly, so the tab load runs on a later handler turn,
			// after onResume has returned.
			mHandler.obtainMessage(MSG_CALL_SYSTEM_LOG).sendToTarget();
		} else {
			mHandler.obtainMessage(MSG_CALL_EVENT_LOG).sendToTarget();
		}

	}

	@Override
	protected void onPause() {
		onCreateChecker = false;
		P2PConnector.getInstance().DisconnectConfig();
		P2PConnector.getInstance().DisconnectPlayback(false);
		super.onPause();
	}

	/**
	 * Event rows open the playback prompt. System rows with text show that text in an alert, split
	 * on runs of four spaces into separate lines, so "A    B" becomes "A" and "B" on two lines.
	 * Returns false in every case.
	 */
	public boolean onItemLongClick(AdapterView<?> a, View v, int position,
			long id) {
		myContext = v.getRootView().getContext();
		if (category == EVENT_LOG) {
			WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");
			if (position < 0 || position >= event_list.size()) {
				return false;
			}

			selected = event_list.get(position);
			WebEye.NSLog.d(TAG, "Item  : " + selected.msg);
			if (selected != null) {
				showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
			}
		} else {
			WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");
			if (position < 0 || position >= system_list.size()) {
				return false;
			}

			selected = system_list.get(position);
			WebEye.NSLog.d(TAG, "Item  : " + selected.msg);

			// Rows without text and the "no results" placeholder open no dialog.
			if (selected.msg != null
					&& !selected.msg.equals(getString(R.string.No_search_results))) {

				String strArr[] = selected.msg.split("    ");
				String msg = "";
				for (int i = 0; i < strArr.length; i++) {
					if (i > 0) {
						msg += "\n";
					}
					msg += strArr[i];
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ActLogP2P.this);
				builder.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.setMessage(msg);
				builder.show();
			}
		}
		return false;
	}

	/**
	 * Shows the overlay, which is clickable so it consumes touches, and arms one timeout. Removing
	 * the pending timeout first means repeated calls restart the 15-second wait instead of
	 * stacking timeouts.
	 */
	public void showProgress() {
		WebEye.NSLog.d(TAG, "showProgress");
		progress_layout.setVisibility(View.VISIBLE);
		progress_layout.setClickable(true);
		onProgress = true;
		// Reset so that the new timeout is not skipped because of an earlier load's finish.
		isFinish = false;
		mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT),
				MAX_WAITING_TIME);
	}

	/**
	 * mfrom_Cal and mto_Cal must already be set, because setDateTime reads both.
	 */
	public void deleteProgress() {
		WebEye.NSLog.d(TAG,"delete Progress");
		setDateTime();
		onProgress = false;
		progress_layout.setVisibility(View.GONE);
		progress_layout.setClickable(false);
	}

	/**
	 * Posts to the handler so the toast and finish run on the UI thread. Only true closes the
	 * screen.
	 */
	public void ConnectionFailed(boolean failed) {
		Log.i(TAG, ">>>ConnectionFailed");
		Message msg = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
		msg.arg1 = (failed) ? 1 : 0;
		mHandler.sendMessage(msg);
	}

	/**
	 * Resets the window to the hour ending now and both bounds to now. The event case falls into
	 * the system case, so the event tab redraws both bars while the system tab redraws only the
	 * date bar.
	 */
	private void setDefaultDateTime() {
		mfrom_Cal = Calendar.getInstance();
		mto_Cal = Calendar.getInstance();
		mfirstCal = Calendar.getInstance();
		mlastCal = Calendar.getInstance();

		// 3600 * 1000 is one hour in milliseconds.
		long newTime = mto_Cal.getTimeInMillis() - 3600 * 1000;
		mfrom_Cal.setTimeInMillis(newTime);
		switch (category) {
		case EVENT_LOG:
			setTimeBar();
		case SYSTEM_LOG:
			setDateBar();
			break;

		}
	}

	private void setDateTime() {
		setDateBar();
		setTimeBar();
	}

	/**
	 * Shows the start day as year-month-day, with month + 1 because Calendar.MONTH counts from 0.
	 * It enables or greys out the day buttons by comparing packed day keys.
	 */
	private void setDateBar() {
		String curDate = Integer.toString(mfrom_Cal.get(Calendar.YEAR)) + "-"
				+ Integer.toString(mfrom_Cal.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));
		btn_calendar.setText(curDate);
		long cur_date, last_date, firstDate;
		// The key is year*10000 + zero-based month*100 + day. Days are ordered correctly because a
		// day is at most 31, below 100: the 31st of month index 0 gives year*10000+31 and the 1st
		// of index 1 gives year*10000+101. A missing bound counts as 0.
		cur_date = mfrom_Cal.get(Calendar.YEAR) * 10000
				+ mfrom_Cal.get(Calendar.MONTH) * 100
				+ mfrom_Cal.get(Calendar.DATE);
		if (mlastCal != null) {
			last_date = mlastCal.get(Calendar.YEAR) * 10000
					+ mlastCal.get(Calendar.MONTH) * 100
					+ mlastCal.get(Calendar.DATE);
		} else {
			last_date = 0;
		}
		if (mfirstCal != null) {
			firstDate = mfirstCal.get(Calendar.YEAR) * 10000
					+ mfirstCal.get(Calendar.MONTH) * 100
					+ mfirstCal.get(Calendar.DATE);
		} else {
			firstDate = 0;
		}

		btn_beforeday.setEnabled(true);
		btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
		btn_nextday.setEnabled(true);
		btn_nextday.setTextColor(Color.parseColor("#ffffff"));

		// Next day is disabled on or after the last bound's day, and previous day on or before the
		// first bound's day. Both can be disabled at once.
		if (cur_date >= last_date) {
			btn_nextday.setEnabled(false);
			btn_nextday.setTextColor(Color.parseColor("#777777"));
		}

		if (cur_date <= firstDate) {
			btn_beforeday.setEnabled(false);
			btn_beforeday.setTextColor(Color.parseColor("#777777"));
		}

	}

	private void setTimeBar() {
		// printTime returns "yy/MM/dd HH:mm:ss". The first 9 characters are the date and its
		// trailing space, so substring(9) keeps only "HH:mm:ss".
		String curTime = "From " + printTime(mfrom_Cal).substring(9);
		btn_fromtime.setText(curTime);
		curTime = "To " + printTime(mto_Cal).substring(9);
		btn_totime.setText(curTime);

		long cur_date, last_date, firstDate;
		cur_date = mfrom_Cal.get(Calendar.YEAR) * 100000000
				+ mfrom_Cal.get(Calendar.MONTH) * 1000000
				+ mfrom_Cal.get(Calendar.DATE) * 10000
				+ mfrom_Cal.get(Calendar.HOUR_OF_DAY) * 100
				+ mfrom_Cal.get(Calendar.MINUTE);
		if (mlastCal != null) {
			// one hour before the last time, so the last window still spans a full hour
			last_date = mlastCal.get(Calendar.YEAR) * 100000000
					+ mlastCal.get(Calendar.MONTH) * 1000000
					+ mlastCal.get(Calendar.DATE) * 10000
					+ (mlastCal.get(Calendar.HOUR_OF_DAY) - 1) * 100
					+ mlastCal.get(Calendar.MINUTE);
		} else {
			last_date = 0;
		}
		if (mfirstCal != null) {
			firstDate = mfirstCal.get(Calendar.YEAR) * 100000000
					+ mfirstCal.get(Calendar.MONTH) * 1000000
					+ mfirstCal.get(Calendar.DATE) * 10000
					+ mfirstCal.get(Calendar.HOUR_OF_DAY) * 100
					+ mfirstCal.get(Calendar.MINUTE);
		} else {
			firstDate = 0;
		}

		// At or past the upper limit, only next is disabled. Otherwise, at or before the first
		// bound, only previous is disabled; in all other cases both are enabled. The first test
		// wins when both hold.
		if (cur_date >= last_date) {
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(false);
			btn_nexttime.setTextColor(Color.parseColor("#777777"));
		} else if (cur_date <= firstDate) {
			btn_beforetime.setEnabled(false);
			btn_beforetime.setTextColor(Color.parseColor("#777777"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
		} else {
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
		}

	}

	/**
	 * True only when time, in seconds, lies inside the connector's last requested range, ends
	 * included. A -1 at either end means no range is set, and every item is rejected.
	 */
	private boolean checktime(long time) {
		if (P2PConnector.getInstance().lastfromtime != -1
				&& P2PConnector.getInstance().lasttotime != -1) {
			if (time >= P2PConnector.getInstance().lastfromtime
					&& time <= P2PConnector.getInstance().lasttotime) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Does nothing when the system tab is already active. Otherwise it switches the view, clears
	 * the list at once and resets the window. It then opens the config line when myConfigLine is
	 * below 0, leaving the request to loginOK. If the line exists, it requests a time range when
	 * isAddedFunctionBit18 holds, or the log for mfrom_Cal otherwise.
	 */
	public void btnSystemLog(View v) {
		WebEye.NSLog.d(TAG, "btnSystemLog");

		if (category != SYSTEM_LOG) {
			showProgress();
			category = SYSTEM_LOG;
			parm.category = category;

			if (flipper.getDisplayedChild() == 1) {
				flipper.showNext();
			}
			txt_title.setText(R.string.System_Log);
			btn_category.setVisibility(View.INVISIBLE);
			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);
			handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
			// Must run before the requests below, since requestSystemLog reads mfrom_Cal.
			setDefaultDateTime();

			if (P2PConnector.getInstance().myConfigLine < 0) {
				P2PConnector.getInstance().ConnectConfig(parm);
			} else {
				if(P2PConnector.getInstance().isAddedFunctionBit18()){
					P2PConnector.getInstance().requestTimeRange();
				}else{
					P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
				}
			}
		}
	}

	/**
	 * Does nothing when the event tab is already active. Otherwise it switches the view, clears
	 * the list, then opens the playback line when myPlaybackLine is below 0 or requests the HDD
	 * status. When onHDDStatus is called, it requests the log for the window. Here the window
	 * reset comes after the request call.
	 */
	public void btnEventLog(View v) {
		Log.i(TAG, ">>> btnEventLog");
		if (category != EVENT_LOG) {
			showProgress();
			category = EVENT_LOG;
			parm.category = category;
			if (flipper.getDisplayedChild() == 0) {
				flipper.showPrevious();
			}
			txt_title.setText(R.string.Event_Log);
			btn_category.setVisibility(View.VISIBLE);
			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);
			handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
			if (P2PConnector.getInstance().myPlaybackLine < 0) {
				P2PConnector.getInstance().ConnectPlayback(parm, false);
			} else {
				P2PConnector.getInstance().requestHddStatus();
			}
			setDefaultDateTime();
		}
	}

	/**
	 * Moves the window back one day. If its end falls before the first bound, the window becomes
	 * the hour starting at that bound. The list clear is posted, so it runs on a later handler
	 * turn.
	 */
	public void btnBeforeDay(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.DATE, -1);
		mto_Cal.add(Calendar.DATE, -1);

		if (mto_Cal.getTimeInMillis() < mfirstCal.getTimeInMillis()) {
			mfrom_Cal = (Calendar) mfirstCal.clone();
			mto_Cal = (Calendar) mfirstCal.clone();
			mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
		}
		setDateTime();
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			if(P2PConnector.getInstance().isAddedFunctionBit18()){
				P2PConnector.getInstance().requestTimeRange();
			}else{
				P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			}
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			P2PConnector.getInstance().requestHddStatus();
			break;
		}
	}

	/**
	 * Moves the window forward one day. If its start passes the last bound, the window becomes the
	 * hour ending at that bound.
	 */
	public void btnNextDay(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.DATE, 1);
		mto_Cal.add(Calendar.DATE, 1);

		if (mfrom_Cal.getTimeInMillis() > mlastCal.getTimeInMillis()) {
			mfrom_Cal = (Calendar) mlastCal.clone();
			mto_Cal = (Calendar) mlastCal.clone();
			mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
		}

		setDateTime();
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			if(P2PConnector.getInstance().isAddedFunctionBit18()){
				P2PConnector.getInstance().requestTimeRange();
			}else{
				P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			}
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			P2PConnector.getInstance().requestHddStatus();
			break;
		}
	}

	public void btnCalendar(View v) {
		showDialog(DATE_DIALOG_ID);
	}

	public void btnCategory(View v) {
		showDialog(CATEGORY_DIALOG_ID);
	}

	public void btnFromTime(View v) {
		showDialog(FROM_TIME_DIALOG_ID);
	}

	public void btnToTime(View v) {
		showDialog(TO_TIME_DIALOG_ID);
	}

	/**
	 * The new hour ends where the current window started, so 10:00–10:30 becomes 09:00–10:00. This
	 * method does not clamp to the bounds.
	 */
	public void btnBeforeTime(View v) {
		showProgress();
		mto_Cal = (Calendar) mfrom_Cal.clone();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
		setDateTime();
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			if(P2PConnector.getInstance().isAddedFunctionBit18()){
				P2PConnector.getInstance().requestTimeRange();
			}else{
				P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			}
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			P2PConnector.getInstance().requestHddStatus();
			break;
		}
	}

	/**
	 * The new window always spans one hour, starting one hour after the old start, so 10:00–10:30
	 * becomes 11:00–12:00.
	 */
	public void btnNextTime(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, 1);
		mto_Cal = (Calendar) mfrom_Cal.clone();
		mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
		setDateTime();
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			if(P2PConnector.getInstance().isAddedFunctionBit18()){
				P2PConnector.getInstance().requestTimeRange();
			}else{
				P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			}
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			P2PConnector.getInstance().requestHddStatus();
			break;
		}
	}

	/**
	 * Runs before each showing of a managed dialog. It loads the current values into dialogs that
	 * onCreateDialog built only once; without it the pickers would keep the values from when they
	 * were first built.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mfrom_Cal.get(Calendar.YEAR), mfrom_Cal
							.get(Calendar.MONTH),
					mfrom_Cal.get(Calendar.DAY_OF_MONTH));
			break;
		case FROM_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mfrom_Cal
					.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE));
			break;
		case TO_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mto_Cal
					.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE));
			break;
		// The buttons are replaced on every showing, so OK opens the event selected last rather
		// than the one captured when the dialog was first built.
		case DIALOG_POP_UP_LOG_ITEM_TEXT: {
			if (category == EVENT_LOG) {
				if (selected != null) {
					short channel = selected.channel;
					int playTime = selected.time;
					short playTime_MSec = selected.mtime;

					((AlertDialog) dialog)
							.setMessage(getString(R.string.move_to_playback));
					((AlertDialog) dialog).setButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									// These extras mirror the ones onCreate read, with port and
									// channel count again passed as strings. They add the selected
									// event's time, mtime and channel, and fix channel_picker at
									// 2.
									Intent i = new Intent(myContext,
											ActPlaybackP2P.class);
									i.putExtra("add_alias", parm.alias);

									i.putExtra("add_ip", parm.address);
									i.putExtra("add_port", Integer
											.toString(parm.port));
									i.putExtra("add_id", parm.username);
									i.putExtra("add_pw", parm.password);
									i.putExtra("win_dvr", parm.win_dvr);
									i.putExtra("add_serial", parm.serial);
									i.putExtra("cnt_channel", Integer
											.toString(parm.cnt_channel));
									i.putExtra("channel_enable",
											channel_enable);
									i.putExtra("channel_picker", 2);
									i.putExtra("playTime", playTime);
									i.putExtra("playTime_msec", playTime_MSec);
									i.putExtra("channelNum", (int) channel);

									i
											.putExtra("playbackStream1",
													parm.playbackstream1);
									i.putExtra("playbackStream2",
											parm.playbackstream2);

									if (parm.magicNum != null) {
										i.putExtra("add_magic", parm.magicNum);
									} else {
										WebEye.NSLog.w("Listener",
												"magic number is null");
									}
									myContext.startActivity(i);
								}
							});
					((AlertDialog) dialog).setButton2(
							getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				}
			}

			break;
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mfrom_Cal
					.get(Calendar.YEAR), mfrom_Cal.get(Calendar.MONTH),
					mfrom_Cal.get(Calendar.DAY_OF_MONTH));
		case FROM_TIME_DIALOG_ID:
			return new TimePickerDialog(this, mfromTimeSetListener, mfrom_Cal
					.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE),
					true);
		case TO_TIME_DIALOG_ID:
			return new TimePickerDialog(this, mtoTimeSetListener, mto_Cal
					.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE),
					true);
		// Picking a category stores its index as filter, clears the list and reloads events.
		// onPlaybackLog applies the filter as each batch arrives.
		case CATEGORY_DIALOG_ID: {
			return new AlertDialog.Builder(this).setTitle("Select category")
					.setItems(R.array.categorytype,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									filter = which;
									showProgress();
									handleMessage(mHandler.obtainMessage(
											MSG_EVENT_LISTVIEW_CLEAR));
									P2PConnector.getInstance()
											.requestHddStatus();
								}
							}).create();
		}
		// Confirmation after a date or time is picked. Ok reloads the current tab for the adjusted
		// window. Later only redraws the bars, so the new window is shown but not loaded.
		case DIALOG_YES_NO_MESSAGE: {
			return new AlertDialog.Builder(this).setIcon(null).setTitle(
					R.string.apply).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setDateTime();
							showProgress();
							int ret = 0;
							switch (category) {
							case SYSTEM_LOG:
								mHandler
										.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR)
										.sendToTarget();
								// Calls requestSystemLog directly, without the
								// isAddedFunctionBit18 time-range step that the navigation buttons
								// take.
								ret = P2PConnector.getInstance()
										.requestSystemLog(mfrom_Cal);
								// A negative result is only logged. The overlay stays until the
								// timeout or a later finish.
								if (ret < 0) {
									WebEye.NSLog.e(TAG,"System log request fail");
								}

								break;
							case EVENT_LOG:
								mHandler.obtainMessage(
										MSG_EVENT_LISTVIEW_CLEAR)
										.sendToTarget();
								P2PConnector.getInstance()
										.requestHddStatus();
								break;
							}
						}
					}).setNegativeButton("Later",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setDateTime();
						}
					}).create();
		}
		// On the event tab this builds the playback prompt. On the system tab it builds a message
		// dialog with the item's text split into lines. With no usable selection it falls through
		// to super.onCreateDialog.
		case DIALOG_POP_UP_LOG_ITEM_TEXT: {
			if (category == EVENT_LOG) {
				if (selected != null) {
					short channel = selected.channel;
					int playTime = selected.time;
					short playTime_MSec = selected.mtime;

					pop_up_dialog = new AlertDialog.Builder(this)
							.setMessage("Move to PlayBack?")
							.setPositiveButton(getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(myContext,
													ActPlaybackP2P.class);

											i.putExtra("add_alias", parm.alias);

											i.putExtra("add_ip", parm.address);
											i.putExtra("add_port", Integer
													.toString(parm.port));
											i.putExtra("add_id", parm.username);
											i.putExtra("add_pw", parm.password);
											i.putExtra("win_dvr", parm.win_dvr);
											i
													.putExtra("add_serial",
															parm.serial);
											i
													.putExtra("cnt_channel",
															Integer
																	.toString(parm.cnt_channel));
											i.putExtra("channel_enable",
													channel_enable);
											i.putExtra("channel_picker", 2);
											i.putExtra("playTime", playTime);
											i.putExtra("playTime_msec",
													playTime_MSec);
											i.putExtra("channelNum", (int) channel);

											i
													.putExtra("playbackStream1",
															parm.playbackstream1);
											i.putExtra("playbackStream2",
													parm.playbackstream2);

											if (parm.magicNum != null) {
												i.putExtra("add_magic",
														parm.magicNum);
											} else {
												WebEye.NSLog
														.w("Listener",
																"magic number is null");
											}
											myContext.startActivity(i);
										}
									}).setNegativeButton(
											getString(R.string.Cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog1,
														int which) {
												}
											}).create();
					return pop_up_dialog;
				}
			} else {
				if (selected != null
						&& selected.msg != null) {
					String strArr[] = selected.msg
							.split("    ");
					String msg = "";
					for (int i = 0; i < strArr.length; i++) {
						if (i > 0) {
							msg += "\n";
						}
						msg += strArr[i];
					}
					pop_up_dialog = new AlertDialog.Builder(
							this)
							.setMessage(msg)
							.setPositiveButton(
									getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.create();
					return pop_up_dialog;
				}
			}
			break;
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * On the system tab this starts the first request, either a time range or the log for
	 * mfrom_Cal. On the event tab it only records the category. In both cases the bars are redrawn
	 * through the handler.
	 */
	public void loginOK(JWebEyeParm p) {
		WebEye.NSLog.d(TAG,"loginOK");
		switch (p.category) {
		case SYSTEM_LOG:
			category = SYSTEM_LOG;
			if(P2PConnector.getInstance().isAddedFunctionBit18()){
				P2PConnector.getInstance().requestTimeRange();
			}else{
				P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			}
			break;
		case EVENT_LOG:
			category = EVENT_LOG;
			break;
		}
		mHandler.obtainMessage(MSG_SET_DATE_TIME)
				.sendToTarget();
	}

	/**
	 * Error code -100 closes the screen at once. Any other code hides the overlay through the
	 * handler and reports the failure, and only code 1 closes the screen.
	 */
	public void loginFail(JWebEyeParm p, int errcode) {
		WebEye.NSLog.d(TAG,"loginFail");
		if(errcode == -100){
			deleteProgress();
			Toast.makeText(getApplicationContext(),
					R.string.Library_Failed_to_connect,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Message msg = mHandler
				.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL);
		mHandler.sendMessage(msg);
		if (!isDestroy) {
			if(errcode == 1){
				ConnectionFailed(true);
			}else{
				ConnectionFailed(false);
			}
		}

	}

	/**
	 * Interface callbacks that this log screen has no work for.
	 */
	public void loginOK(int index) {

	}

	public void ptzDisconnect(int index) {

	}

	public void ptzSensorStatus(boolean[] list,
			short[] channels) {

	}

	public void setStreamTransition(JWebEyeParm p) {

	}

	/**
	 * Sets the bounds from seconds and requests the log for the window. The multiplication is done
	 * in long because 2,000,000,000 × 1000 would overflow an int, whose maximum is 2,147,483,647.
	 * The last bound only moves later, so it never drops below the "now" that setDefaultDateTime
	 * set.
	 */
	public void onHDDStatus(int first, int last,
			int status) {
		mfirstCal.setTimeInMillis(first * 1000L);
		if (mlastCal.getTimeInMillis() <= (last * 1000L)) {
			mlastCal.setTimeInMillis(last * 1000L);
		}
		WebEye.NSLog.d(TAG,
					"requestLog first "
					+ mfirstCal.getTime().toString()
					+ " last "
					+ mlastCal.getTime().toString());

		WebEye.NSLog.d(TAG,"onHDDStatus mfrom_Cal Time : " + mfrom_Cal.getTime().toString());
		WebEye.NSLog.d(TAG,"onHDDStatus mfrom_Cal Time milli : " + mfrom_Cal.getTimeInMillis());
		// Sends the window as whole seconds; the millisecond part is truncated.
		P2PConnector.getInstance().requestLog(
				(int) (mfrom_Cal.getTimeInMillis() / 1000),
				(int) (mto_Cal.getTimeInMillis() / 1000),
				false);
	}

	/**
	 * Appends one batch to event_list up to LOG_ITEM_MAX. It posts the finish message when ret is
	 * 1 or the connector reports no log request in progress.
	 */
	public void onPlaybackLog(
			ArrayList<LogItem> items, int ret) {
		int size = event_list.size();
		// Once the list is full, later batches are ignored entirely.
		if(size >= LOG_ITEM_MAX){
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			// The cap is checked before each item, so the stop request and the max message go out
			// only when an item remains after the 1000th. With 999 rows and a batch of 3, the
			// first item is added and the second triggers the stop. A batch that ends exactly at
			// 1000 sends neither.
			if(size >= LOG_ITEM_MAX){
				P2PConnector.getInstance().requestStopLog();
				mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
				break;
			}

			LogItem item = items.get(i);
			if (item.code >= 0x7300) {
				Log.e(TAG, "item.code = "
						+ item.code);
			}
			// these event types are hidden unless they are 0x73 or 0x74
			if ((item.code >> 8) == 0x40
					|| (item.code >> 8) == 0x50
					|| (item.code >> 8) == 0x21) {
				if ((item.code >> 8) != 0x73
						&& (item.code >> 8) != 0x74) {
					continue;
				}
			}

			// Tests item.category or the code's high byte. Filter 3 keeps category 1, 1 keeps
			// category 3, 2 keeps 0x60, 4 keeps 0x10 or 0x11, 5 keeps 0x73 or 0x74, and 6 keeps
			// 0x76 or 0x77. For example, code 0x6012 shifts to 0x60 and passes filter 2.
			if (filter != 0) {
				if ((filter == 3 && item.category != 1)
						|| (filter == 1 && item.category != 3)
						|| (filter == 2 && ((item.code >> 8) != 0x60))
						|| (filter == 4 && (((item.code >> 8) != 0x10) && ((item.code >> 8) != 0x11)))) {
					continue;
				}
				if ((filter == 5 && ((item.code >> 8) != 0x73) && ((item.code >> 8) != 0x74))
						|| (filter == 6 && ((item.code >> 8) != 0x76) && ((item.code >> 8) != 0x77) ) ) {
					continue;
				}
			}

			// An item is kept only inside the connector's last range and only when the translator
			// accepts its high byte.
			if (checktime(item.time) == true) {
				if (translator
						.isValidEventCode(item.code >> 8)) {
					event_list.add(item);
					size++;
				}
			}
		}
		no_logtext = false;
		// The placeholder is added only when the load ends with no rows kept.
		if (ret == 1
				|| !P2PConnector.getInstance().bRequestLog) {
			if (event_list.size() == 0) {
				LogItem item = new LogItem();
				item.msg = getString(R.string.EventLog_NoText);
				event_list.add(item);
				no_logtext = true;
			}
			mHandler.obtainMessage(
					MSG_PLAYBACK_LOG_RECEIVE_FINISH)
					.sendToTarget();
		}
	}

	/**
	 * Stores the system log bounds using the same long arithmetic and forward-only last bound as
	 * onHDDStatus. It then requests the log for the window's start.
	 */
	public void onSystemLogRange(int start, int end) {
		mfirstCal.setTimeInMillis(start * 1000L);
		if (mlastCal.getTimeInMillis() <= (end * 1000L)) {
			mlastCal.setTimeInMillis(end * 1000L);
		}
		P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
	}

	/**
	 * Takes the bounds from the first and last items. It then keeps rows on the selected day up to
	 * LOG_ITEM_MAX, adds a placeholder when nothing is kept, and posts the finish message.
	 */
	public void onSystemLog(ArrayList<LogItem> items) {
		if (items.size() > 0) {
			Date fromDate;
			// A time of 0 or less leaves that bound unchanged.
			if(items.get(0).time > 0)
			{
				fromDate = new Date(
					items.get(0).time * 1000L);
				mfirstCal.setTime(fromDate);
			}

			if(items.get(items.size() - 1).time > 0)
			{
				fromDate = new Date(
					items.get(items.size() - 1).time * 1000L);
				mlastCal.setTime(fromDate);
			}
		}

		for (int i = 0; i < items.size(); i++) {
			LogItem item = items.get(i);
			if(system_list.size() >= LOG_ITEM_MAX){
				break;
			}
			// Only rows without text are checked against the day. Rows with text are added
			// whatever their time.
			if (item.msg == null
					|| (item.msg.length() <= 0)) {
				Date fromDate = new Date(
						(long) item.time * 1000L);
				// Date.getMonth counts from 0 like Calendar.MONTH, so both keys use the same
				// year*10000 + month*100 + day packing and compare directly.
				int cur_date = (fromDate.getYear()
						+ 1900)
						* 10000
						+ fromDate.getMonth()
						* 100 + fromDate.getDate();
				int last_date = mfrom_Cal
						.get(Calendar.YEAR)
						* 10000
						+ mfrom_Cal
								.get(Calendar.MONTH)
						* 100
						+ mfrom_Cal
								.get(Calendar.DAY_OF_MONTH);
				// The first row dated after the selected day ends the loop, so every row after it
				// is dropped as well. Rows from earlier days are skipped only on the system tab.
				if (cur_date > last_date) {
					break;
				} else if (category == SYSTEM_LOG
						&& cur_date != last_date) {
					continue;
				}
			}
			system_list.add(item);
		}
		if (system_list.size() == 0) {
			LogItem item = new LogItem();
			item.msg = getString(R.string.No_search_results);
			system_list.add(item);
		}
		WebEye.NSLog.d(TAG,"system log count : "
					+ system_list.size() + "/"
					+ items.size());
		mHandler
				.obtainMessage(
						MSG_CONFIG_LOG_RECEIVE_FINISH)
				.sendToTarget();
	}

	/**
	 * Builds "yy/MM/dd HH:mm:ss", taking the date from SimpleDateFormat and the time from the
	 * calendar's own fields. setTimeBar relies on the date part being exactly 8 characters long.
	 */
	String printTime(Calendar calendar) {
		long lasttime = calendar.getTimeInMillis();
		Date fromDate = new Date(lasttime);
		StringBuffer dateStr_buffer = new StringBuffer();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yy/MM/dd");
		String date = dateFormat.format(fromDate,
				dateStr_buffer, new FieldPosition(0))
				.toString();
		String time = String.format(
				"%s %02d:%02d:%02d", date,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		return time;
	}

	/**
	 * log_time is in milliseconds. Clones mfirstCal to reuse its calendar settings, so mfirstCal
	 * must be set before any row is drawn.
	 */
	String printTime(long log_time) {
		Calendar tempCal = (Calendar) mfirstCal
				.clone();
		tempCal.setTimeInMillis(log_time);
		return printTime(tempCal);
	}

	/**
	 * Maps a full system code to its string resource. Any code not listed shows the Unknown
	 * string.
	 */
	private String GetSystemLogString(long code) {
		String logtext = getString(R.string.Unknown);
		switch ((int) code) {
		case 0x0300:
			logtext = getString(R.string.n0x300);
			break;
		case 0x0301:
			logtext = getString(R.string.n0x301);
			break;
		case 0x0302:
			logtext = getString(R.string.n0x302);
			break;
		case 0x0310:
			logtext = getString(R.string.n0x310);
			break;
		case 0x0316:
			logtext = getString(R.string.n0x316);
			break;
		case 0x0317:
			logtext = getString(R.string.n0x317);
			break;
		case 0x0318:
			logtext = getString(R.string.n0x318);
			break;
		case 0x0319:
			logtext = getString(R.string.n0x319);
			break;
		case 0x031c:
			logtext = getString(R.string.n0x31C);
			break;
		case 0x031d:
			logtext = getString(R.string.n0x31D);
			break;
		case 0x0320:
			logtext = getString(R.string.n0x320);
			break;
		case 0x0321:
			logtext = getString(R.string.n0x321);
			break;
		case 0x032A:
			logtext = getString(R.string.n0x32A);
			break;
		case 0x0330:
			logtext = getString(R.string.n0x330);
			break;
		case 0x0331:
			logtext = getString(R.string.n0x331);
			break;
		case 0x0351:
			logtext = getString(R.string.n0x351);
			break;
		case 0x0352:
			logtext = getString(R.string.n0x352);
			break;
		case 0x0353:
			logtext = getString(R.string.n0x353);
			break;
		case 0x0362:
			logtext = getString(R.string.n0x362);
			break;
		case 0x0364:
			logtext = getString(R.string.n0x364);
			break;
		case 0x0366:
			logtext = getString(R.string.n0x366);
			break;
		case 0x0368:
			logtext = getString(R.string.n0x368);
			break;
		case 0x0370:
			logtext = getString(R.string.n0x370);
			break;
		case 0x0372:
			logtext = getString(R.string.n0x372);
			break;
		case 0x0374:
			logtext = getString(R.string.n0x374);
			break;
		case 0x0375:
			logtext = getString(R.string.n0x375);
			break;
		case 0x0376:
			logtext = getString(R.string.n0x376);
			break;
		case 0x0377:
			logtext = getString(R.string.n0x377);
			break;
		case 0x0378:
			logtext = getString(R.string.n0x378);
			break;
		case 0x0380:
			logtext = getString(R.string.n0x380);
			break;
		case 0x0390:
			logtext = getString(R.string.n0x390);
			break;
		case 0x0392:
			logtext = getString(R.string.n0x392);
			break;
		case 0x0395:
			logtext = getString(R.string.n0x395);
			break;
		case 0x03A0:
			logtext = getString(R.string.n0x3A0);
			break;
		case 0x03A2:
			logtext = getString(R.string.n0x3A2);
			break;
		case 0x03b0:
			logtext = getString(R.string.n0x3B0);
			break;
		case 0x03b1:
			logtext = getString(R.string.n0x3B1);
			break;
		case 0x03b2:
			logtext = getString(R.string.n0x3B2);
			break;
		case 0x03b3:
			logtext = getString(R.string.n0x3B3);
			break;
		case 0x03b4:
			logtext = getString(R.string.n0x3B4);
			break;
		case 0x03b5:
			logtext = getString(R.string.n0x3B5);
			break;
		case 0x03c0:
			logtext = getString(R.string.n0x3C0);
			break;
		case 0x03c1:
			logtext = getString(R.string.n0x3C1);
			break;
		case 0x0404:
			logtext = getString(R.string.n0x404);
			break;
		case 0x0405:
			logtext = getString(R.string.n0x405);
			break;
		case 0x0406:
			logtext = getString(R.string.n0x406);
			break;
		case 0x0407:
			logtext = getString(R.string.n0x407);
			break;
		}

		return logtext;
	}

	/**
	 * Translates only the code's high byte together with the channel; 0x1234 becomes 0x12, and the
	 * low byte is dropped.
	 */
	private String GetEventLogString(int code,
			int channel) {
		String logtext = new String();
		EventTranslator translator = new EventTranslator();
		translator
				.setContext(getApplicationContext());
		logtext = translator
				.translate(code >> 8, channel);

		return logtext;
	}

	/**
	 * Display callbacks for playback frames, which this log screen leaves empty.
	 */
	@Override
	public void displayImage(int channel,
			long presentTime, int version129) {

	}

	@Override
	public void displayImage(Bitmap image,
			boolean b, int fps) {

	}

	@Override
	public void displayImage(Bitmap playback_pic,
			boolean playback_is_diff_CI, int version,
			long error_frame_parm1, long total_frame,
			boolean eof) {

	}

	@Override
	public void onCPmode() {

	}

	@Override
	public void displayImage(Bitmap image,
			boolean b, int fps, long currMsec) {

	}

	@Override
	public Handler getHandler() {
		return new Handler();
	}

	/**
	 * Works like the long-click handler, except the event placeholder is blocked through
	 * no_logtext. On the system tab the dialog opens through showDialog; pop_up_dialog's text is
	 * updated first when it already exists, because a managed dialog is built only once.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v,
			int position, long id) {
		myContext = v.getRootView().getContext();
		if (category == EVENT_LOG) {
			WebEye.NSLog.d(TAG,"Item " + position
					+ " Long Clicked");
			if (position < 0
					|| position >= event_list.size()) {
				return;
			}

			selected = event_list.get(position);
			WebEye.NSLog.d(TAG,"Item  : " + selected.msg);
			if (!no_logtext) {
				showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
			}
		} else {
			WebEye.NSLog.d(TAG,"Item " + position
					+ " Long Clicked");
			if (position < 0
					|| position >= system_list.size()) {
				return;
			}

			selected = system_list.get(position);
			WebEye.NSLog.d(TAG,"Item  : " + selected.msg);

			if (selected.msg != null
					&& !selected.msg.equals(getString(R.string.No_search_results))) {
				if (pop_up_dialog != null) {
					String strArr[] = selected.msg.split("    ");
					String msg = "";
					for (int i = 0; i < strArr.length; i++) {
						if (i > 0) {
							msg += "\n";
						}
						msg += strArr[i];
					}
					pop_up_dialog.setMessage(msg);
				}
				showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
			}
		}
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it reachable.
	 * Once the activity has been collected, messages are dropped.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<ActLogP2P> mActivity;
		MyHandler(ActLogP2P activity){
			mActivity = new WeakReference<ActLogP2P>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			ActLogP2P mTarget = mActivity.get();
			if(mTarget != null){
				mTarget.handleMessage(msg);
			}
		}
	}
}
