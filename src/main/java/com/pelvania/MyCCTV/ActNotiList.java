/*
 * Activity that lists stored event notifications, matches each one to a registered unit, and opens
 * live view or playback of that unit from a chosen notification. Unit rows are loaded into
 * arrUnitData and notification rows into arrEventData; EfficientAdapter draws arrEventData itself,
 * so every reload clears and refills that list in place and then calls notifyDataSetChanged. The
 * static handler lets other code ask the most recently created instance to run the first load
 * (ENUM_RequestStart) or a reload (ENUM_RequestRefresh) on the main thread; myDB and the adapter
 * exist only after that first load. Discovery callbacks set each unit's bFind state, which name
 * lookup, unit selection and ChkConnection read to prefer or require a found unit. Tapping a row
 * goes through ClickUnit to a menu that launches a viewer via StartActivity, deletes the
 * notification, or moves it into the archive database.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DiscoveryInterface so discovery and sub-unit results can update arrUnitData; the
 * login and PTZ callbacks are left empty.
 */
public class ActNotiList extends Activity implements DiscoveryInterface {
	private static final String TAG = "Webeye_ActNotiList";
	/**
	 * Message codes for the static handler: ENUM_RequestRefresh reloads notifications, and
	 * ENUM_RequestStart runs the first unit and notification load.
	 */
	public static final int ENUM_RequestRefresh = 1001;
	public static final int ENUM_RequestStart = 1002;
	/**
	 * Bound to the main looper, so a message sent from any thread runs its work on the UI thread;
	 * if no instance exists yet, the message does nothing.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENUM_RequestRefresh:
				if (mInterface != null)
					mInterface.RefreshNotiList();
				break;
			case ENUM_RequestStart:
				if (mInterface != null)
					mInterface.processPostCreate();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set in onCreate to the newest instance and not cleared anywhere in this class, so handler
	 * messages reach the last created instance.
	 */
	private static ActNotiList mInterface;

	/**
	 * One notification row, kept as the raw strings read from the database; numeric fields are
	 * parsed only when used, so checkValidation guards the parsing done in ClickUnit.
	 */
	public class EventInfo {
		String ip;
		String port;
		String id;
		String password;
		String serial;
		String channel;
		String time;
		String code;
		String first_check;
		String notiID;
		String channel_name;
		
		/**
		 * Returns 1 when port, channel and code parse as int and time parses as double, otherwise
		 * 0. A null field also makes its parse throw, and every exception maps to 0. Example: port
		 * "80", channel "2", time "12.5", code "48" gives 1, while port "" gives 0.
		 */
		public int checkValidation() {
			try {
				Integer.parseInt(port);
				Integer.parseInt(channel);
				Double.valueOf(Double.parseDouble(time));
				Integer.parseInt(code);
			} catch(Exception e) {
				return 0;
			}
			return 1;
		}
	};

	/**
	 * Backing list of the adapter. It is always cleared and refilled in place, never replaced,
	 * because EfficientAdapter holds this same list.
	 */
	private ArrayList<EventInfo> arrEventData = new ArrayList<EventInfo>();
	/**
	 * Units from the unit database, plus any sub-units appended by FindSubUnitList; name lookup,
	 * unit selection and connection checks all search it.
	 */
	private ArrayList<unitData>arrUnitData = new ArrayList<unitData>();
	private ArchiveDbAdapter myArchiveDB = null;
	/**
	 * Stays null until GetEventListDB runs, which is why RefreshNotiList checks it. Each use opens
	 * the adapter and closes it again afterwards.
	 */
	private NotiDbAdapter myDB = null;
	private UnitDbAdapter myUnitDB = null;

	BackPressCloseHandler backPressHandler;
	/**
	 * Reference to this activity, used as the Context inside anonymous listeners.
	 */
	protected ActNotiList mypoint = this;
	protected ListView listView;
	ImageButton btn_refresh;
	private EfficientAdapter List_ar;
	private TextView txttitle = null;
	/**
	 * Static flag that stops ShowProgress from showing the dialog twice. Only the delayed hide
	 * message clears it, and it is shared by all instances while mDialog belongs to one.
	 */
	private static boolean progressing = false;
	private static long progress_show_time = 0;
	/**
	 * Builds the non-cancelable progress dialog when none exists: on first use, and again after
	 * each hide, since the hide sets mDialog to null. It shows the dialog only if it is not
	 * already showing and records the show time.
	 */
	public synchronized void ShowProgress() {
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		if (progressing != true) {
			synchronized (mDialog) {
				mDialog.show();
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();
	}

	/**
	 * Does not dismiss at once: it posts message -1 to Progresshandler with a 1000 ms delay.
	 * Example: the refresh button shows the dialog, reloads synchronously, then calls this, so the
	 * dialog closes about one second later.
	 */
	public void HideProgress() { 
		Progresshandler.sendEmptyMessageDelayed(-1, 1000);
	}
	
	/**
	 * Created in onCreate; HideProgress needs it, so HideProgress must not run before onCreate.
	 */
	Handler Progresshandler = null;
	private Dialog mDialog = null;

	/**
	 * Holds the activity only through a WeakReference, so a pending delayed hide does not keep a
	 * finished activity reachable; if the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ActNotiList> mActivity;

		MyHandler(ActNotiList activity) {
			mActivity = new WeakReference<ActNotiList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActNotiList activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	/**
	 * Dismisses the dialog and drops it only when one is showing. msg.what is not read, so any
	 * message sent to Progresshandler hides the progress dialog.
	 */
	private void handleMessage(Message msg) {
		if (mDialog != null && progressing == true) {
			synchronized (mDialog) {
				mDialog.dismiss();
				mDialog = null;
				progressing = false;
			}
		}
	}

	/**
	 * Rebuilds arrUnitData from every row of the unit table, reading columns by index in table
	 * order and parsing columns 3, 9, 13, 14 and 15 as integers. Each unit starts with bFind 2;
	 * units with win_dvr 1 also start a sub-unit list request, with this activity passed as the
	 * callback target.
	 */
	private void GetUnitListDB() {
		myUnitDB = new UnitDbAdapter(this);
		myUnitDB.open();

		Cursor cursor_unit = myUnitDB.fetchAllNotes();
		try {
		arrUnitData.clear(); 

		// On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing.
		cursor_unit.moveToFirst();

		while (cursor_unit.isAfterLast() == false) {

			unitData ldata = new unitData();

			ldata.dbId = cursor_unit.getString(0);
			ldata.str_ip = cursor_unit.getString(1);
			ldata.str_alias = cursor_unit.getString(2);
			ldata.num_port = Integer.parseInt(cursor_unit.getString(3));
			ldata.str_id = cursor_unit.getString(4);
			ldata.str_pw = cursor_unit.getString(5);
			ldata.str_model = cursor_unit.getString(6);
			// Every unit starts with four 255 entries. The second entry becomes 16 when the model
			// string contains any of the three substrings below, and ClickUnit then leaves
			// Playback out of the notification menu.
			ldata.magic = new short[] { 255, 255, 255, 255 };
			if (ldata.str_model != null
					&& (ldata.str_model.contains("N1080")
							|| ldata.str_model.contains("G1080") || ldata.str_model
								.contains("C1080"))) {
				ldata.magic[1] = 16;
			}
			ldata.str_name = cursor_unit.getString(7);
			ldata.str_serial = cursor_unit.getString(8);
			ldata.cnt_channel = Integer.parseInt(cursor_unit.getString(9));
			ldata.wrs_server = cursor_unit.getString(10);
			ldata.wrs_group = cursor_unit.getString(11);
			ldata.discovery_type = cursor_unit.getString(12);
			ldata.win_dvr = Integer.parseInt(cursor_unit.getString(13));
			ldata.Expand = Integer.parseInt(cursor_unit.getString(14));
			ldata.NotiReceive = Integer.parseInt(cursor_unit.getString(15));

			// 2 marks a unit that discovery has not yet confirmed. FindUnitList and FindUnit can
			// later set it to 1, and ChkConnection accepts only 1.
			ldata.bFind = 2;
			arrUnitData.add(ldata);			
					
			if(ldata.win_dvr == 1)
			{
				GetUnitListNetCtrl ctrl = new GetUnitListNetCtrl(ldata, this);
				ctrl.GetUnitList();
			}
			else
			{
				WebEye.NSLog.w("NotiList", "none...");
			}

			cursor_unit.moveToNext();
		}

		} finally {
			// Closed in finally so the cursor is released even if an integer parse throws.
			cursor_unit.close();
		}
		myUnitDB.close();
	}

	/**
	 * Opens the notification and archive databases, calls createDB on each, loads every
	 * notification row into arrEventData, then creates the adapter and attaches it to the list.
	 * RefreshNotiList, the filter and the clear button all use myDB and List_ar, so this must run
	 * before them.
	 */
	private void GetEventListDB() {
		myArchiveDB = new ArchiveDbAdapter(this);
		myDB = new NotiDbAdapter(this);

		arrEventData.clear();

		// Create Event DB Adapter

		myDB.open();
		myDB.createDB();
		myArchiveDB.open();
		myArchiveDB.createDB();

		Cursor cursor_noti = myDB.fetchAllNotes();
		EventInfo einfo;

		cursor_noti.moveToFirst();

		while (cursor_noti.isAfterLast() == false) {

			einfo = new EventInfo();
			einfo.ip = cursor_noti.getString(1); // Second Index is IP
			einfo.port = cursor_noti.getString(2); // 2 is Port
			einfo.id = cursor_noti.getString(3); // 3 is ID
			einfo.password = cursor_noti.getString(4); // 4 is Password
			einfo.serial = cursor_noti.getString(5); // 5 is Serial
			einfo.channel = cursor_noti.getString(6); // 6 is Channel
			einfo.time = cursor_noti.getString(7); // 7 is Time
			einfo.code = cursor_noti.getString(8); // 8 is Code
			einfo.first_check = cursor_noti.getString(9); // 9 is Checker
			einfo.channel_name = cursor_noti.getString(10);
			// Column 0 is the row id; ClickUnit parses it as a long to mark, delete or archive
			// this notification.
			einfo.notiID = cursor_noti.getString(0);
			arrEventData.add(einfo);

			cursor_noti.moveToNext();
		}
		cursor_noti.close();
		myDB.close();
		myArchiveDB.close();

		// The adapter keeps a reference to arrEventData, not a copy, so later in-place refills
		// appear after notifyDataSetChanged.
		List_ar = new EfficientAdapter(this, arrEventData);
		listView.setAdapter(List_ar);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance for the static handler before any load request can reach it.
		mInterface = this;
		Progresshandler = new MyHandler(this);
		backPressHandler = new BackPressCloseHandler(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.noti_list);

		listView = (ListView) findViewById(R.id.list);

		ImageButton move_archPg = (ImageButton) mypoint.findViewById(R.id.btn_archive);
		move_archPg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(mypoint, ActArchiveList.class);
				startActivity(intent);

			}
		});

		// Filter menu; the WG_KPS package uses a different item array. The tapped item's index
		// goes straight to fetchNotesWithFilter, so the item order in the array decides which
		// filter value is sent.
		ImageButton btn_filter = (ImageButton) mypoint.findViewById(R.id.btn_bottom3);
		btn_filter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int categoryArrDataRefID = R.array.categorytype_noti;
				if (Utility.this_pkname.equals("WG_KPS"))
					categoryArrDataRefID = R.array.kps_categorytype_noti;

				AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
				builder.setIcon(null)
						.setTitle(R.string.noti_filter)
						.setItems(categoryArrDataRefID,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										myDB.open();
										// Refills arrEventData in place with only the filtered
										// rows; the adapter shows them after notifyDataSetChanged.
										arrEventData.clear();
										Cursor cursor_noti = myDB
												.fetchNotesWithFilter(which);
										EventInfo einfo;
										cursor_noti.moveToFirst();
										while (cursor_noti.isAfterLast() == false) {
											einfo = new EventInfo();
											einfo.ip = cursor_noti.getString(1); // Second Index is IP
											einfo.port = cursor_noti.getString(2); // 2 is Port
											einfo.id = cursor_noti.getString(3); // 3 is ID
											einfo.password = cursor_noti
													.getString(4); // 4 is Password
											einfo.serial = cursor_noti
													.getString(5); // 5 is Serial
											einfo.channel = cursor_noti
													.getString(6); // 6 is Channel
											einfo.time = cursor_noti.getString(7); // 7 is Time
											einfo.code = cursor_noti.getString(8); // 8 is Code
											einfo.first_check = cursor_noti
													.getString(9); // 9 is Checker
											einfo.channel_name = cursor_noti.getString(10);
											einfo.notiID = cursor_noti.getString(0);
											arrEventData.add(einfo);
											cursor_noti.moveToNext();
										}
										cursor_noti.close();
										myDB.close();
										List_ar.dummychecker(0);
										List_ar.notifyDataSetChanged();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		ImageButton btn_clear = (ImageButton) mypoint
				.findViewById(R.id.btn_listClear);
		// Asks for confirmation, then empties the notification table and the shown list. Cancel
		// and dismissing the dialog change nothing.
		btn_clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
				builder.setIcon(null)
						.setTitle(R.string.noti_list_clear)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										myDB.open();
										myDB.clearTable();

										arrEventData.clear();
										List_ar.notifyDataSetChanged();
										myDB.close();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		btn_refresh = (ImageButton)mypoint.findViewById(R.id.btn_refresh);
		// Reloads synchronously on the UI thread between ShowProgress and the delayed
		// HideProgress.
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ShowProgress();
				RefreshNotiList();
				HideProgress();
			}
		});
		
		txttitle = (TextView)findViewById(R.id.txttitle);
		
		// Only the title text differs for WG_KPS.
		if( Utility.this_pkname.equals("WG_KPS") ) {
			txttitle.setText(getString(R.string.kps_title_section2));
		}		
	}
	/**
	 * First full load, run when the static handler receives ENUM_RequestStart. Units load first,
	 * so the adapter's name lookups can find them; the notification load then creates myDB and the
	 * adapter.
	 */
	private void processPostCreate() {
		GetUnitListDB();
		GetEventListDB();
	}
	
	/**
	 * Re-reads every notification row into arrEventData and redraws the list; it does nothing
	 * until GetEventListDB has created myDB. Any exception or OutOfMemoryError is caught silently,
	 * leaving arrEventData with whatever it held at that point.
	 */
	public void  RefreshNotiList() {
		try {
			if( myDB != null ) {
				myDB.open();
				arrEventData.clear();
				Cursor cursor_noti = myDB.fetchAllNotes();
				EventInfo einfo;
				cursor_noti.moveToFirst();
				while (cursor_noti.isAfterLast() == false) {
					einfo = new EventInfo();
					einfo.ip = cursor_noti.getString(1); // Second Index is IP
					einfo.port = cursor_noti.getString(2); // 2 is Port
					einfo.id = cursor_noti.getString(3); // 3 is ID
					einfo.password = cursor_noti.getString(4); // 4 is Password
					einfo.serial = cursor_noti.getString(5); // 5 is Serial
					einfo.channel = cursor_noti.getString(6); // 6 is Channel
					einfo.time = cursor_noti.getString(7); // 7 is Time
					einfo.code = cursor_noti.getString(8); // 8 is Code
					einfo.first_check = cursor_noti.getString(9); // 9 is Checker
					einfo.channel_name = cursor_noti.getString(10);
					einfo.notiID = cursor_noti.getString(0);
					arrEventData.add(einfo);			
					cursor_noti.moveToNext();
				}
				if (cursor_noti != null && !cursor_noti.isClosed()) cursor_noti.close();
				myDB.close();

				List_ar.dummychecker(0);
				List_ar.notifyDataSetChanged();
			}
		} catch(OutOfMemoryError e) {	
		} catch(Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		// Reloads notifications each time the activity comes back to the front, for example after
		// the archive screen or a viewer closes.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				RefreshNotiList();
			}
		}));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	// back key event.
	@Override
	public void onBackPressed() {
		// Back-key handling goes entirely to BackPressCloseHandler; the default onBackPressed is
		// not called here.
		backPressHandler.onBackPressed();
	}
	
	/**
	 * Draws arrEventData as two-line rows: the unit name resolved from the unit list, then the
	 * event time with the translated event text. Unread rows (first_check 0) get a tinted
	 * background.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<EventInfo> mylist = null;
		private int dummy = 0;

		/**
		 * One click listener shared by both text views of every row; it reads the row position
		 * from the view tag set in getView.
		 */
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The row's first child is taken as the main text view, so the row layout must
				// keep that text view first.
				TextView clicked_maintext = (TextView) ((ViewGroup) v.getParent()).getChildAt(0);
				String strunitName = clicked_maintext.getText().toString();
				
				// A row whose name resolved to the not-registered label cannot be opened; only a
				// toast is shown.
				if(strunitName.equals(getString(R.string.msg_not_registered_unit)))
				{
					if( Utility.this_pkname.equals("WG_KPS") )
						Toast.makeText(getApplicationContext(), getString(R.string.kps_InvalidUnit), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), getString(R.string.InvalidUnit), Toast.LENGTH_LONG).show();
				}
				else				
				{
					int pos = (Integer) v.getTag();
					mypoint.ClickUnit(pos);
		
					// Repaints the row white at once, the same color getView uses when first_check
					// is not 0.
					View container = (View) v.getParent();
					ViewHolder holder = (ViewHolder) container.getTag();
					holder.maintext.setBackgroundColor(Color.WHITE);
					holder.subtext.setBackgroundColor(Color.WHITE);
				}
	
			}
		};

		public EfficientAdapter(Context context,
				ArrayList<EventInfo> ArrForm) {
			mInflater = LayoutInflater.from(context);
			mylist = ArrForm;
		}

		public void dummychecker(int dummyA) {
			dummy = dummyA;
		}

		public int getCount() {
			return mylist.size();
		}

		/**
		 * Returns the position itself, not the EventInfo, so callers must index arrEventData
		 * themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled through ViewHolder, so every property set below is set again on
		 * each bind instead of relying on earlier state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String unitName = new String();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_2text, null);
				holder = new ViewHolder();
				holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
				holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Looks up a display name by the notification's serial (target 2) and by its IP
			// (target 1).
			String serial  = getUnitName(mylist.get(position).serial, 2, arrUnitData);
			String sip = getUnitName(mylist.get(position).ip, 1, arrUnitData);
			if(serial == null && sip == null) {
				String errstring = null;
				if( Utility.this_pkname.equals("WG_KPS") )
					errstring = getString(R.string.kps_InvalidUnit);
				else
					errstring = getString(R.string.InvalidUnit);

				return	null;
			}
			
			// When both lookups return a value, the serial result wins unless it is the
			// not-registered label. Example: the serial lookup gives that label and the IP lookup
			// gives "Gate", so "Gate" is shown.
			if(serial != null && sip != null) {
				unitName = serial.equals(getString(R.string.msg_not_registered_unit)) ? sip : serial;
			} else {
				if(serial != null)
					unitName = serial;
				else if(sip != null)
					unitName = sip;
				else
					unitName = "";
			}
			
			holder.maintext.setText(unitName);
			// The time column holds whole seconds, multiplied by 1000 for Date. Example: "90"
			// becomes 90000 ms. Long.parseLong accepts only whole numbers here.
			String date_time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
					.format(new Date(
							Long.parseLong(mylist.get(position).time) * 1000));

			EventTranslator mytrans = new EventTranslator();
			mytrans.setContext(getApplicationContext());
			String eventName = "";
			// When a channel name is present, it goes in parentheses between the time and the
			// translated event.
			if(mylist.get(position).channel_name == null || mylist.get(position).channel_name.equals("")) {
				eventName = date_time
						+ " : "
						+ mytrans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
			}
			else {
				eventName = date_time
						+ " : "
						+ " (" + mylist.get(position).channel_name + ") " + mytrans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
			}
								
			holder.subtext.setText(eventName);
			// The tags carry the row position for m_onLvItemClickListener and are reset on every
			// bind because row views are recycled.
			holder.maintext.setOnClickListener(m_onLvItemClickListener);
			holder.maintext.setTag(Integer.valueOf(position));
			holder.subtext.setOnClickListener(m_onLvItemClickListener);
			holder.subtext.setTag(Integer.valueOf(position));
			holder.maintext.setTextSize(15);
			holder.maintext.setPadding(75, 25, 0, 10);
			holder.subtext.setPadding(75, 0, 0, 25);
			holder.subtext.setTextColor(Color.parseColor("#666666"));
			// first_check 0 marks an unread notification and gets the tinted background; any other
			// value gets white.
			if (Integer.parseInt(mylist.get(position).first_check) == 0) {
				holder.maintext.setBackgroundColor(Color
						.parseColor("#CCECF5"));
				holder.subtext.setBackgroundColor(Color
						.parseColor("#CCECF5"));
			} else {
				holder.maintext.setBackgroundColor(Color
						.parseColor("#FFFFFF"));
				holder.subtext.setBackgroundColor(Color
						.parseColor("#FFFFFF"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView maintext;
			TextView subtext;
		}
	}
	
	/**
	 * Starts discovery for one unit, passing this activity as the discovery callback. The method
	 * depends on discovery_type: "tcp" sends a TCP request, "p2p" queues the unit with the P2P
	 * connector, and anything else sends a relay-server request. Exceptions, including a null
	 * discovery_type, are printed and otherwise ignored.
	 */
	private void DiscoveryUnit(unitData parm) {
		try {
			JWebEyeParm selectedUnit = new JWebEyeParm();
			selectedUnit.webeyeService = (DiscoveryInterface) this;
			DiscoveryNetCtrl ctrl = null;
			selectedUnit.address = parm.str_ip;
			selectedUnit.port = parm.num_port;
			selectedUnit.username = parm.str_id;
			selectedUnit.password = parm.str_pw;
			selectedUnit.win_dvr = parm.win_dvr;
			selectedUnit.serial = parm.str_serial;
			if( Utility.this_pkname.equals("WG_KPS") )
				selectedUnit.bSSL = parm.istls;
			if (parm.discovery_type.compareTo("tcp") == 0) {
				ctrl = new DiscoveryNetCtrl(parm, selectedUnit);
				ctrl.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255);
			} else if (parm.discovery_type.compareTo("p2p") == 0) {
				P2PConnector.getInstance().addDiscoveryItem(parm, selectedUnit);
			}
			else {
				// An empty relay server name is replaced with a fixed default and written back
				// into the unit itself.
				if( parm.wrs_server.isEmpty() )
					parm.wrs_server = "mycam.to";
				ctrl = new DiscoveryNetCtrl(parm, selectedUnit);
				ctrl.requestWRSDiscovery(16);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Finds the display alias for a notification's IP (target 1) or serial (any other target).
	 * With zero or one match, that alias is used; if it is missing, the RDS sub-unit table is
	 * asked, and if that also fails the not-registered label is returned. With several matches,
	 * the first whose bFind is 1 wins, or else the first match.
	 */
	private String getUnitName(String serialip, int target, ArrayList<unitData> arrUnitData){
		String UnitName = null, UnitTmpName = null;
		int unitmatchCount = 0;
		for (unitData data : arrUnitData) {
			if(target == 1)	{
				if(data.str_ip != null && data.str_ip.equals(serialip)){
					UnitTmpName = data.str_alias;
					unitmatchCount++;
				}
			} else {
				if(data.str_serial != null && data.str_serial.equals(serialip)){
					UnitTmpName = data.str_alias;
					unitmatchCount++;
				}
			}
		}	
		if(unitmatchCount <= 1) {
			UnitName = UnitTmpName;
			if(UnitName == null) {
				try {
					UnitRdsSubDbAdapter rdsSubUnitDbAdapter = new UnitRdsSubDbAdapter(mypoint);
					rdsSubUnitDbAdapter.open();					
					// The argument sent to the sub-unit table is 1 for a serial lookup and 2 for
					// an IP lookup, the reverse of target. Any exception here leaves UnitName
					// null, so the not-registered label follows.
					if(target == 2)
						UnitName = rdsSubUnitDbAdapter.getUnitName(serialip, 1);
					else
						UnitName = rdsSubUnitDbAdapter.getUnitName(serialip, 2);
					rdsSubUnitDbAdapter.close();
				} catch (Exception ex) {
				}
		
				if(UnitName == null)
					UnitName = getString(R.string.msg_not_registered_unit);
			}
		} else {
			// Second pass: collects aliases and found flags in list order. Example: three units
			// share the IP with bFind 2, 1, 1, so the second unit's alias is used; if none had
			// bFind 1, the first alias would be.
			boolean findDuplicatedAlias = false;
			String[] arrUnitName = new String[unitmatchCount];
			int[] arrUnitConnectState = new int[unitmatchCount];
			int UnitDuplicationIndex = 0;
	
			for (unitData data : arrUnitData) {
				if(target == 1)	{
					if(data.str_ip != null && data.str_ip.equals(serialip)){
						if(data.bFind == 1) {
							findDuplicatedAlias = true;
							arrUnitConnectState[UnitDuplicationIndex] = 1;
						} else
							arrUnitConnectState[UnitDuplicationIndex] = 0;
						arrUnitName[UnitDuplicationIndex++] = data.str_alias;
					}
				} else {
					if(data.str_serial != null && data.str_serial.equals(serialip)){
						if(data.bFind == 1) {
							findDuplicatedAlias = true;
							arrUnitConnectState[UnitDuplicationIndex] = 1;
						} else
							arrUnitConnectState[UnitDuplicationIndex] = 0;
						arrUnitName[UnitDuplicationIndex++] = data.str_alias;
					}
				}
			}
	
			// prefer the alias of a connected unit
			if(findDuplicatedAlias) {
				for (int i = 0; i < UnitDuplicationIndex; i++) {
					if(arrUnitConnectState[i] == 1) {
						UnitName = arrUnitName[i];
						break;
					}
				}
			} else {
				UnitName = arrUnitName[0];
			}
			// If the chosen unit's alias is null, the first match's alias is used instead, and
			// that may also be null.
			if(UnitName == null)
				UnitName = arrUnitName[0];
		}
		
		return UnitName;
	}

	/**
	 * Picks the unit record a notification belongs to by win_dvr: 0 matches by serial or by IP and
	 * port, 2 by serial only, and 3 by IP and port. Units with any other win_dvr are never chosen,
	 * and null is returned when nothing matches.
	 */
	private unitData GetSelectedUnit(EventInfo info) {
		ArrayList<unitData> arrBackupData = new ArrayList<unitData>();
		arrBackupData.clear();

		unitData a_unitData = null, findData = null;
		
		int arrsize = arrUnitData.size();
		int unitmatchCount = 0;
		for (int i = 0; i < arrsize; i++) {
			a_unitData = arrUnitData.get(i);

			// Matches of kind 0 or 2 stop the scan at once, but kind 3 continues it. So the count
			// can exceed one only when at least one kind-3 match comes before another match.
			if(a_unitData.win_dvr == 0) {		
				if((a_unitData.str_serial != null && a_unitData.str_serial.equals(info.serial)) 
						|| (a_unitData.str_ip.equals(info.ip) && a_unitData.num_port == Integer.parseInt(info.port))) {
					findData = a_unitData;
					unitmatchCount++;
					break;
				}
			}
			else if(a_unitData.win_dvr == 2) {
				if(a_unitData.str_serial.equals(info.serial)) 
				{
					findData = a_unitData;
					unitmatchCount++;
					break;
					
				}
			}
			else if(a_unitData.win_dvr == 3) {
				if(a_unitData.str_ip.equals(info.ip) && a_unitData.num_port == Integer.parseInt(info.port)) {
					findData = a_unitData;
					unitmatchCount++;
					continue;
				}
			}
		}
		// With one match or none, the recorded unit (or null) is returned directly.
		if(unitmatchCount <= 1) {
			return findData;
		}
		else {
			boolean findDuplicatedAlias = false;
			unitData[] arrUnitRemedyData = new unitData[unitmatchCount];
			int UnitDuplicationIndex = 0;
			findData = null;
			
			arrsize = arrUnitData.size();
			// Several matches: collects them again in list order, then returns the first with
			// bFind 1, or else the first collected. Example: two kind-3 units match with bFind 2
			// and 1, so the second is returned.
			for(int i = 0; i < arrsize && UnitDuplicationIndex < unitmatchCount; i++) {
				a_unitData = arrUnitData.get(i);
				
				if(a_unitData.win_dvr == 0) {		
					if((a_unitData.str_serial != null && a_unitData.str_serial.equals(info.serial)) 
							|| (a_unitData.str_ip.equals(info.ip) && a_unitData.num_port == Integer.parseInt(info.port))) {
						arrUnitRemedyData[UnitDuplicationIndex++] = a_unitData;
					}
				}
				else if(a_unitData.win_dvr == 2) {
					if(a_unitData.str_serial.equals(info.serial)) { 
						arrUnitRemedyData[UnitDuplicationIndex++] = a_unitData;
					}
				}
				else if(a_unitData.win_dvr == 3) {
					if(a_unitData.str_ip.equals(info.ip) && a_unitData.num_port == Integer.parseInt(info.port)) {
						arrUnitRemedyData[UnitDuplicationIndex++] = a_unitData;
					}
				}
			}
			
			for(int j = 0; j < UnitDuplicationIndex; j++) {
				if(arrUnitRemedyData[j].bFind == 1) {
						findDuplicatedAlias = true;
						findData = arrUnitRemedyData[j];
						break;
					}
			}
			if(findData == null)
				findData = arrUnitRemedyData[0];
			return findData;
		}
	}

	/**
	 * Discovery callback: marks as found (bFind 1) the first unit whose serial equals the reported
	 * serial, ignoring case. Units without a serial are skipped, and a null info is ignored.
	 */
	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo info){
		if (info == null)
			return;

		String serial = info.SerialNum;
		int arrsize = arrUnitData.size();
		unitData a_unitData;
		for (int i = 0; i < arrsize; i++) {
			a_unitData = arrUnitData.get(i);

			boolean conSerial = false;
			if (a_unitData.str_serial == null || a_unitData.str_serial.length() == 0)
				continue;
			if (a_unitData.str_serial.compareToIgnoreCase(serial) == 0)
				conSerial = true;

			if (conSerial) {
				a_unitData.bFind = 1;
				break;
			}
		}
	}

	/**
	 * Discovery callback: copies the reported bFind onto the first matching unit. For non-p2p
	 * reports, a match needs the same IP and port and excludes sub-units (win_dvr 2); for p2p
	 * reports, only the IP is compared.
	 */
	@Override
	public void FindUnit(unitData data) {
		unitData a_unitData;
		int arrsize = arrUnitData.size();
		for (int i = 0; i < arrsize; i++) {
			a_unitData = arrUnitData.get(i);	
			if(!data.discovery_type.equals("p2p")) {
				if(a_unitData != null && a_unitData.str_ip.equals(data.str_ip) && a_unitData.num_port == data.num_port && a_unitData.win_dvr != 2){
					a_unitData.bFind = data.bFind;
					break;
				}
			} else {
				if(a_unitData != null && a_unitData.str_ip.equals(data.str_ip)) {
					a_unitData.bFind = data.bFind;
					break;
				}
			}
		}
	}
	
	/**
	 * Hands the sub-unit controller straight back to request site information.
	 */
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl object) {
		object.RequestSiteInfo();
	}
	
	/**
	 * Attaches the received list to the site unit (win_dvr 1) whose dbId is the same String object
	 * (compared with ==). Each sub-unit is marked win_dvr 2, given that unit as parent and
	 * appended to arrUnitData, then the list is redrawn. This runs on the UI thread, the same
	 * thread on which getView reads arrUnitData.
	 */
	@Override
	public void FindSubUnitList(final String dbId, final ArrayList<unitData> arrayList_list) {
		try {
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					try {
						unitData _unitData;
						int arrsize = arrUnitData.size();
						// arrsize is taken before anything is appended, so the new sub-units are
						// not scanned in this loop; the loop stops after the first matching site.
						for (int i = 0; i < arrsize; i++) {
							_unitData = arrUnitData.get(i);
							if (_unitData.win_dvr == 1
									&& _unitData.dbId == dbId) {
								_unitData.sitelist = arrayList_list;
								for (unitData unitAddData : _unitData.sitelist) {
									unitAddData.win_dvr = 2;
									unitAddData.parent = _unitData;
									arrUnitData.add(unitAddData);
								}
								break;
							}
						}
					} catch(Exception e) {
					}
					List_ar.dummychecker(0);
					List_ar.notifyDataSetChanged();
				}
			}));
		} catch(Exception e) {		
		}
	}
	
	/**
	 * Full reload of units and then notifications, the same sequence as processPostCreate.
	 */
	public void onDialogSelected() {
		GetUnitListDB();
		GetEventListDB();
	}
	
	/**
	 * Login and PTZ callbacks are not used by this screen.
	 */
	@Override
	public void loginOK(int serviceVersion) {
	}

	@Override
	public void loginOK(JWebEyeParm parm) {
	}

	@Override
	public void loginFail(JWebEyeParm parm, int errsvc) {
	}

	@Override
	public void ptzDisconnect(int disCmd) {
	}
	
	@Override
	public void ptzSensorStatus(boolean[] sensorIn,short[] sensorOut) {
	}
	

	/**
	 * Returns true only for the listed codes; StartActivity uses it to refuse opening a viewer for
	 * these events in some packages.
	 */
	private boolean IsSystemEventCode(int code) {
		boolean retvalue = false;	
		switch(code) {
		case 112:retvalue = true;;break;	// EVENTLIB_ENCODE_NETWORK_DEFAULT
		case 113:retvalue = true;;break;	// EVENTLIB_ENCODE_FACTORY_DEFAULT
		case 114:retvalue = true;;break;	// EVENTLIB_ENCODE_TIME_CHANGE
		case 768:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_LOGIN
		case 770:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_LOGOFF
		case 772:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_DVR_RESET
		case 790:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_PTZSPEEDDOME_CONTROL
		case 804:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_FILE_DOWNLOAD
		case 819:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_REMOTE_FILE_PLAY
		case 798:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_AUTH_ERROR
		case 889:retvalue = true;;break;	// EVENTLIB_ENCODE_ADD_SUBUNIT
		case 890:retvalue = true;;break;	// EVENTLIB_ENCODE_REMOVE_SUBUNIT
		case 891:retvalue = true;;break;	// EVENTLIB_ENCODE_EDIT_SUBUNIT
		case 892:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_ON
		case 893:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_OFF
		case 894:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_CONNECT_ERROR
		case 895:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_CONNECT_ATTEMPT
		case 896:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_CONNECT_COMPLETE
		case 897:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_DISCONNECT
		case 901:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_ON_DUPLICATED_SERIAL
		case 902:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_OFF_DUPLICATED_SERIAL
		case 903:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_DISCOVRERY_ERROR
		case 904:retvalue = true;;break;	// EVENTLIB_ENCODE_SUBUNIT_RECORD_FAILED
		case 906:retvalue = true;;break;	// EVENTLIB_ENCODE_CLIENT_P2P_CONNECTION_LOSS 
		}
		
		return retvalue;
	}

	/**
	 * Handles a tap on a notification: validates its fields, finds the matching unit, starts
	 * discovery for it, marks the notification in the database, then shows the action menu. Each
	 * early rejection shows a toast and returns before the database is touched.
	 */
	public void ClickUnit(int pos) {
		
		// pos comes from the row tag and indexes arrEventData directly.
		final EventInfo temp = arrEventData.get(pos);
		if(temp.checkValidation() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.Invalid_Notification), Toast.LENGTH_LONG).show();
			return;
		}
		final unitData selectedUnit = GetSelectedUnit(temp);

		if (selectedUnit == null) {			
			if( Utility.this_pkname.equals("WG_KPS") )
				Toast.makeText(getApplicationContext(), R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), R.string.no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Discovery is requested before the menu opens; the Live and Playback choices later read
		// its result through ChkConnection.
		DiscoveryUnit(selectedUnit);
		String ip = temp.ip;
		int port = Integer.parseInt(temp.port);
		String serial = temp.serial;
		int channel = Integer.parseInt(temp.channel);
		String channel_name = temp.channel_name;
		double time = Double.parseDouble(temp.time);
		// Non-positive times and NaN, which fails the comparison, become -1. Example: "0" gives
		// -1, while "120" stays 120.
		if(!(time > 0)) 
			time = -1;
		int list_code = Integer.parseInt(temp.code);
		
		// A channel of 0 or below cannot be opened.
		if(channel <= 0) {
			EventTranslator mytrans = new EventTranslator();
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}
		
		myDB.open();
		// Marks this notification by its row id as the menu is about to open, whatever the user
		// then picks.
		myDB.changeNotiState(Long.parseLong(temp.notiID));
		myDB.close();
		

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		{
			String unitName = "";
			String temString = null, temString2 = null;
			// Both lookups use the serial as the key, once as a serial and once as an IP; only the
			// serial result appears in the title.
			temString = getUnitName(serial, 2, arrUnitData);
			temString2 = getUnitName(serial, 1, arrUnitData);
			
			if(temString == null && temString2 == null) {
				String errstring = null;
				if( Utility.this_pkname.equals("WG_KPS") )
					errstring = getString(R.string.kps_InvalidUnit);
				else
					errstring = getString(R.string.InvalidUnit);		
			}else {
				if(temString == null)
					temString = "";
				if(temString2 == null)
					temString2 = "";
				unitName = "";
				unitName += temString + temString2;
			}
			String date_time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
					.format(new Date((long)(time * 1000)));
	
			EventTranslator mytrans = new EventTranslator();
			mytrans.setContext(getApplicationContext());
			if(channel_name == null || channel_name.equals(""))
				date_time = mytrans.translate(list_code ,
						channel) + " at " + date_time;
			else
				date_time = " (" + channel_name + ") " + mytrans.translate(list_code ,
						channel) + " at " + date_time;

			// Title: "[alias]", then an optional "(channel name) ", the translated event, " at "
			// and the time. Example: alias Gate and channel Door give "[Gate] (Door) <event> at
			// <time>".
			builder.setTitle(String.format("[%s]", temString).concat(date_time));
		}	
		
		// Item positions must match the case numbers in the listeners below: with Playback, Delete
		// is 2 and Keep is 3; without it, they are 1 and 2.
		CharSequence[] noti_items = { getString(R.string.Live),
				getString(R.string.Playback), getString(R.string.Delete),
				getString(R.string.Keep),
				getString(R.string.time_picker_cancel) };

		CharSequence[] noti_items_nas = { getString(R.string.Live),
				getString(R.string.Delete),
				getString(R.string.Keep),
				getString(R.string.time_picker_cancel) };
		
		// Units whose magic[1] is 16 get the shorter menu without Playback.
		if(selectedUnit.magic[1] != 16)
		{		
			builder.setCancelable(true).setItems(noti_items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// A sub-unit needs bsubUnitConnectAuth before Live or Playback is
								// allowed.
								if( selectedUnit.win_dvr == 2 && selectedUnit.bsubUnitConnectAuth == false )
								{
									Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
									return;
								}
								// Checks the unit's found state, retrying once after 50 ms. If the
								// unit is still not found, an information dialog is shown and
								// nothing opens.
								Utility.try2SleepMilliSec(10);
								if( !ChkConnection(selectedUnit) ) {
									Utility.try2SleepMilliSec(50);
									if( !ChkConnection(selectedUnit) ) {
									    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
									    userbuilder.setPositiveButton(R.string.Confirm,
									                new DialogInterface.OnClickListener() {
									                public void onClick(DialogInterface dialog, int which) {
									                   dialog.dismiss();
									                }
									           });
									    userbuilder.setMessage(getResources().getString(Utility.this_pkname.equals("WG_KPS") ? R.string.kps_msg_selected_unit_not_available : R.string.msg_selected_unit_not_available));
									    userbuilder.show();
									    return;
									}
								}
								StartActivity(0, temp, selectedUnit);
								break;

							case 1:
								if( selectedUnit.win_dvr == 2 && selectedUnit.bsubUnitConnectAuth == false )
								{
									Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
									return;
								}
								// Playback runs the same check with a single retry after 100 ms.
								if( ChkConnection(selectedUnit) == false )
								{
									Utility.try2SleepMilliSec(100);
									if( ChkConnection(selectedUnit) == false )
									{
									    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
									    userbuilder.setPositiveButton(R.string.Confirm,
									                new DialogInterface.OnClickListener() {
									                public void onClick(DialogInterface dialog, int which) {
									                   dialog.dismiss();
									                }
									           });
									    userbuilder.setMessage(getResources().getString(Utility.this_pkname.equals("WG_KPS") ? R.string.kps_msg_selected_unit_not_available : R.string.msg_selected_unit_not_available));
									    userbuilder.show();
									    return;
									}
								}
								StartActivity(1, temp, selectedUnit);
								break;
							// Delete asks for confirmation, removes the row by id, then reloads
							// the list.
							case 2:
							{
							    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
							    userbuilder.setPositiveButton(R.string.Confirm,
							                new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int which) {
												myDB.open();
												myDB.deleteNotiRecord(Long.parseLong(temp.notiID));
												myDB.close();
												RefreshNotiList();
											}
							           });
							    userbuilder.setNegativeButton(R.string.time_picker_cancel,
						                new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int which) {
						                   dialog.dismiss();
						                }
						           });
							    userbuilder.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							    userbuilder.show();
							}
							break;
							// Keep copies the notification row into the archive database, deletes
							// it from the notification table, then reloads the list.
							case 3:
								{
								    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
								    userbuilder.setPositiveButton(R.string.Confirm,
								                new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
													myDB.open();
													myArchiveDB.open();
													// The row is read again from the database by id
													// instead of taken from temp, so the archive
													// receives the stored values.
													Cursor notiCursor = myDB.fetchNote(Long.parseLong(temp.notiID));
													if(notiCursor != null) {
														EventInfo einfo = new EventInfo();
													    einfo.ip = notiCursor.getString(1); // Second Index is IP
													    einfo.port = notiCursor.getString(2); // 2 is Port
													    einfo.id = notiCursor.getString(3); // 3 is ID
													    einfo.password = notiCursor.getString(4); // 4 is Password
													    einfo.serial = notiCursor.getString(5); // 5 is Serial
													    einfo.channel = notiCursor.getString(6); // 6 is Channel
													    einfo.time = notiCursor.getString(7); // 7 is Time
													    einfo.code = notiCursor.getString(8); // 8 is Code
													    einfo.first_check = notiCursor.getString(9); // 9 is Checker
														einfo.channel_name = notiCursor.getString(10);
														einfo.notiID = notiCursor.getString(0);
														myArchiveDB.createNote(einfo.ip, einfo.port, einfo.id, einfo.password, einfo.serial, einfo.channel, einfo.time, einfo.code, einfo.first_check, einfo.channel_name);
													}
													if(notiCursor != null) notiCursor.close();
													myDB.deleteNotiRecord(Long.parseLong(temp.notiID));
													myDB.close();
													myArchiveDB.close();
													RefreshNotiList();
												}
								           });
								    userbuilder.setNegativeButton(R.string.time_picker_cancel,
							                new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int which) {
							                   dialog.dismiss();
							                }
							           });
									userbuilder.setMessage(getResources().getString(R.string.msg_move_noti_confirm));
								    userbuilder.show();
								}
								break;
							// Cancel falls through to the default break; nothing else runs after
							// it.
							case 4:
								dialog.cancel();

							default:
								break;
							}
						}
					});
		} 
		else	
		{
			builder.setCancelable(true).setItems(noti_items_nas,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Live in this shorter menu opens without the authorisation and
								// connection checks used by the full menu.
								StartActivity(0, temp, selectedUnit);
								break;
							case 1:
							{
							    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
							    userbuilder.setPositiveButton(R.string.Confirm,
							                new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int which) {
												myDB.open();
												myDB.deleteNotiRecord(Long.parseLong(temp.notiID));
												myDB.close();
												RefreshNotiList();
											}
							           });
							    userbuilder.setNegativeButton(R.string.time_picker_cancel,
						                new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int which) {
						                   dialog.dismiss();
						                }
						           });
							    userbuilder.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							    userbuilder.show();
							}
							break;
							// Same archive move as Keep in the full menu.
							case 2:
								{
								    AlertDialog.Builder userbuilder = new AlertDialog.Builder(mypoint);
								    userbuilder.setPositiveButton(R.string.Confirm,
								                new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
													myDB.open();
													myArchiveDB.open();
													Cursor notiCursor = myDB.fetchNote(Long.parseLong(temp.notiID));
													if(notiCursor != null) {
														EventInfo einfo = new EventInfo();
													    einfo.ip = notiCursor.getString(1); // Second Index is IP
													    einfo.port = notiCursor.getString(2); // 2 is Port
													    einfo.id = notiCursor.getString(3); // 3 is ID
													    einfo.password = notiCursor.getString(4); // 4 is Password
													    einfo.serial = notiCursor.getString(5); // 5 is Serial
													    einfo.channel = notiCursor.getString(6); // 6 is Channel
													    einfo.time = notiCursor.getString(7); // 7 is Time
													    einfo.code = notiCursor.getString(8); // 8 is Code
													    einfo.first_check = notiCursor.getString(9); // 9 is Checker
														einfo.channel_name = notiCursor.getString(10);
														einfo.notiID = notiCursor.getString(0);
														myArchiveDB.createNote(einfo.ip, einfo.port, einfo.id, einfo.password, einfo.serial, einfo.channel, einfo.time, einfo.code, einfo.first_check, einfo.channel_name);
													}
													if(notiCursor != null) notiCursor.close();
													myDB.deleteNotiRecord(Long.parseLong(temp.notiID));
													myDB.close();
													myArchiveDB.close();
													RefreshNotiList();
												}
								           });
								    userbuilder.setNegativeButton(R.string.time_picker_cancel,
							                new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int which) {
							                   dialog.dismiss();
							                }
							           });
									userbuilder.setMessage(getResources().getString(R.string.msg_move_noti_confirm));
								    userbuilder.show();
								}
								break;
							case 3:
								dialog.cancel();

							default:
								break;
							}
						}
					});
		}
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Returns true when the unit's bFind is 1 after it copies bFind from the first matching list
	 * entry: same IP and port with sub-units skipped, or same IP for p2p units. GetSelectedUnit
	 * passes in an element of arrUnitData, so the matching entry may be the unit itself.
	 */
	private boolean ChkConnection(unitData UnitInfo) {
		boolean chkConnection = true;
		
		if(UnitInfo == null)
			return false;

		try {
			unitData a_unitData;
			int arrsize = arrUnitData.size();
			for (int i = 0; i < arrsize; i++) {
				a_unitData = arrUnitData.get(i);
				if (!UnitInfo.discovery_type.equals("p2p")) {
					if (a_unitData != null && a_unitData.str_ip.equals(UnitInfo.str_ip)
							&& a_unitData.num_port == UnitInfo.num_port 
							&& a_unitData.win_dvr != 2) {
						UnitInfo.bFind = a_unitData.bFind;
						break;
					}
				} else {
					if (a_unitData != null && a_unitData.str_ip.equals(UnitInfo.str_ip)) {
						UnitInfo.bFind = a_unitData.bFind;
						break;
					}
				}
			}	
			if(UnitInfo.bFind != 1)
				return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return UnitInfo.bFind == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chkConnection;
	}
	

	/**
	 * Builds and starts the viewer intent: call 0 opens live view and call 1 opens playback. The
	 * target class depends on discovery type and app name, but the extras are the same: alias,
	 * address, port and credentials (taken from the parent for sub-units), TLS flag, win_dvr,
	 * serial, channel and channel count, a start time for playback, and the magic array.
	 */
	private void StartActivity(int call, EventInfo info, unitData selectedUnit) {
		// For the WG_WEB, WG_CCTV and WG_SMART packages, system event codes are refused with the
		// no-channel toast.
		if((Utility.this_pkname.equals("WG_WEB") 
			|| Utility.this_pkname.equals("WG_CCTV") 
			|| Utility.this_pkname.equals("WG_SMART"))
			&& IsSystemEventCode(Integer.parseInt(info.code))) {
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}
		
		boolean isFailLaunch = false;
		// A unit can launch only if it has a parent or an ID, and also has both an IP and a
		// serial.
		if(selectedUnit.parent != null || selectedUnit.str_id != null) {
			if(selectedUnit.str_ip == null || selectedUnit.str_serial == null) {
				isFailLaunch = true;
			}
		} else {
			isFailLaunch = true;
		}
		
		if(isFailLaunch) {
			if( Utility.this_pkname.equals("WG_KPS") ) 
				Toast.makeText(getApplicationContext(), R.string.kps_incomplete_unit_info, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), R.string.incomplete_unit_info, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		Intent intent = null;
		String discovery_type = selectedUnit.discovery_type;
		// Sub-units take their discovery type from the parent unit.
		if(selectedUnit.win_dvr == 2) {
			discovery_type = selectedUnit.parent.discovery_type;
		}

		if (discovery_type.equals("p2p")) {	
			if(call == 0)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else
				intent = new Intent(mypoint, ActPlaybackP2P.class);

			intent.putExtra("add_alias", selectedUnit.str_alias);
			if(selectedUnit.win_dvr == 2) {
				intent.putExtra("add_ip", selectedUnit.parent.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.parent.num_port));
				intent.putExtra("add_id", selectedUnit.parent.str_id);
				intent.putExtra("add_pw", selectedUnit.parent.str_pw);
			} else {
				intent.putExtra("add_ip", selectedUnit.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.num_port));
				intent.putExtra("add_id", selectedUnit.str_id);
				intent.putExtra("add_pw", selectedUnit.str_pw);
			}
			intent.putExtra("bssluse", selectedUnit.istls);
			intent.putExtra("win_dvr", selectedUnit.win_dvr);
			intent.putExtra("add_serial", selectedUnit.str_serial);
			intent.putExtra("channelNum", Integer.parseInt(info.channel));
			intent.putExtra("cnt_channel", Integer.toString(selectedUnit.cnt_channel));
			intent.putExtra("channel_picker", 100);
			if(call == 1)
			{
				// Playback starts before the event: 10 seconds earlier for code 48 and 5 seconds
				// earlier for any other code; a non-positive time becomes -1. Example: time 1000
				// gives 990 with code 48 and 995 with code 7, then the value is cast to int.
				double stime = Double.parseDouble(info.time);
				if(stime > 0)
				{
					int code = Integer.parseInt(info.code);
					if( code == 48 )
						stime = stime - 10;
					else
						stime = stime - 5;
				}
				else
					stime = -1.;
				intent.putExtra("playTime", (int)stime);
			}
		} 
		else
		{
			if(call == 0)
			{
				// Two app names go through a channel picker first, which receives the first
				// ChannelEnable entry.
				if(this.getString(R.string.app_staticname).equals("WG_EBELL")
						|| this.getString(R.string.app_staticname).equals("WG_MARTEYE"))
				{
					intent = new Intent(mypoint, ChannelPicker.class);
					intent.putExtra("startFlag", 1);
					intent.putExtra("channel_enable", selectedUnit.ChannelEnable[0]);
				}
				else
				{
					intent = new Intent(mypoint, ActMonitor.class);
				}
			} 
			else
			{
				if(this.getString(R.string.app_staticname).equals("WG_EBELL") || this.getString(R.string.app_staticname).equals("WG_MARTEYE"))
				{
					intent = new Intent(mypoint, ChannelPicker_Playback.class);
					intent.putExtra("startFlag", 1);
					intent.putExtra("channel_enable", selectedUnit.ChannelEnable[0]);
				}
				else
					intent = new Intent(mypoint, ActPlayback.class);
			}
			intent.putExtra("add_alias", selectedUnit.str_alias);
			if(selectedUnit.win_dvr == 2) {
				intent.putExtra("add_ip", selectedUnit.parent.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.parent.num_port));
				intent.putExtra("add_id", selectedUnit.parent.str_id);
				intent.putExtra("add_pw", selectedUnit.parent.str_pw);
			} else {
				intent.putExtra("add_ip", selectedUnit.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.num_port));
				intent.putExtra("add_id", selectedUnit.str_id);
				intent.putExtra("add_pw", selectedUnit.str_pw);
			}
			intent.putExtra("bssluse", selectedUnit.istls);
			intent.putExtra("win_dvr", selectedUnit.win_dvr);
			intent.putExtra("add_serial", selectedUnit.str_serial);

			intent.putExtra("channelNum", Integer.parseInt(info.channel));
			intent.putExtra("cnt_channel", Integer.toString(selectedUnit.cnt_channel));
			intent.putExtra("channel_picker", 100);
			if(call == 1)
			{
				// Same start-time rule as the p2p branch: 10 seconds back for code 48, 5 seconds
				// back for other codes, -1 when the time is not positive.
				double stime = Double.parseDouble(info.time);
				if(stime > 0)
				{
					int code = Integer.parseInt(info.code);
					if( code == 48 )
						stime = stime - 10;
					else
						stime = stime - 5;
				}
				else
					stime = -1.;
				intent.putExtra("playTime", (int)stime);
			}
		}
		// magic is sent when present; otherwise a warning is logged and the viewer starts without
		// it.
		if(selectedUnit.magic != null)
			intent.putExtra("add_magic", selectedUnit.magic);
		else
			WebEye.NSLog.w("Listener", "magic number is null");
		startActivity(intent);
	}
}
