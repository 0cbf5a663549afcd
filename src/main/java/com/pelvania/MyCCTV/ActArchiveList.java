/*
 * Shows the event notifications stored in the archive database as a list and lets the user filter,
 * clear, refresh or delete them, or open live view or playback for the unit that raised an event.
 * onCreate loads the units first (GetUnitListDB) and then the events (GetEventListDB), and only
 * then wires the filter, clear and refresh buttons. A row click passes through EfficientAdapter's
 * listener to ClickUnit, which picks the matching unit, marks the record as read and offers
 * actions that end in StartActivity. Discovery callbacks update bFind and add sub units in
 * arrUnitData. A static main-looper handler lets other threads ask the most recently created
 * instance to reload the list.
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

import com.pelvania.MyCCTV.FingerAuth.FingerAuthActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ActArchiveList extends Activity implements DiscoveryInterface {
   
	/**
	 * Event rows read from the archive database. EfficientAdapter holds this same list object, so
	 * clearing and refilling it and then calling notifyDataSetChanged redraws the list without
	 * building a new adapter.
	 */
	private ArrayList<EventInfo> arrEventData = new ArrayList<EventInfo>();
	/**
	 * Units read from UnitDbAdapter, plus sub units appended by FindSubUnitList. FindUnit and
	 * FindUnitList update bFind on these entries.
	 */
	private ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	
	/**
	 * Created in GetEventListDB and opened and closed around each use. RefreshNotiList, the filter
	 * and clear handlers, and ClickUnit all rely on GetEventListDB having run first.
	 */
	private ArchiveDbAdapter myDB = null;
	private UnitDbAdapter myUnitDB = null;

	protected ListView listView;
	private EfficientAdapter List_ar;
	/**
	 * Same object as this, kept so anonymous listeners can pass the activity as a Context.
	 */
	protected ActArchiveList mypoint = this;
	ImageButton btn_refresh;
	
	private Dialog mDialog = null;
	/**
	 * Static, so the showing state is shared by all instances. ShowProgress sets it and
	 * handleMessage clears it.
	 */
	private static boolean progressing;
	/**
	 * Set to the current time on every ShowProgress call.
	 */
	private static long progress_show_time;
	/**
	 * A MyHandler created in onCreate. HideProgress posts to it, so HideProgress must not run
	 * before onCreate.
	 */
	private Handler Progresshandler = null;
	
	
	/**
	 * Set in onCreate, so it points to the most recently created instance. The static handler
	 * calls RefreshNotiList on it.
	 */
	private static ActArchiveList mInterface;

	/**
	 * Builds the dialog lazily and shows it only when progressing is false, so repeated calls do
	 * not stack dialogs. The timestamp is updated on every call.
	 */
	public synchronized void ShowProgress()
	{		
		if( mDialog == null )
		{
			mDialog=new Dialog(mypoint,R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		
		if( progressing == false )
		{
			synchronized (mDialog) {
				mDialog.show();
				progressing = true;
			}			
		}
		progress_show_time = System.currentTimeMillis();
	}
	
	public void HideProgress()
	{
		int delay = 1000;
		// Dismissal is only scheduled here; handleMessage does it one second later. Because the
		// refresh button calls Show, Refresh and Hide in a row on the UI thread, the dialog stays
		// up for about a second after the reload.
		Progresshandler.sendEmptyMessageDelayed(-1, delay);
	}
	
	/**
	 * Holds the activity through a WeakReference so a pending delayed message does not keep a
	 * finished activity alive. If the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ActArchiveList> mActivity; 
		MyHandler(ActArchiveList activity) { 
			mActivity = new WeakReference<ActArchiveList>(activity);            
					}
		public void handleMessage(Message msg) {
			ActArchiveList activity = mActivity.get();
		if( activity != null )
			activity.handleMessage(msg);
    }
	}
	
	/**
	 * Ignores the message contents. It sets mDialog to null after dismissing, so the next
	 * ShowProgress builds a fresh dialog.
	 */
	private void handleMessage(Message msg) {
		if( mDialog != null && progressing == true)
		{
			synchronized (mDialog) {
				mDialog.dismiss();
				mDialog = null;            
				progressing = false;
			}
		}
	}

    public static final int ENUM_RequestRefresh = 1001;
    /**
     * Runs on the main looper, so a worker thread can send ENUM_RequestRefresh and the reload
     * still touches the views on the UI thread. mInterface must have been set by onCreate first.
     */
    public static Handler handler = new Handler(Looper.getMainLooper())
    {
		/**
		 * Handle Messages from other threads.
		 */
		public void handleMessage(Message msg)
		{
			if( msg.what == ENUM_RequestRefresh)
			{
				mInterface.RefreshNotiList();
			}
		}
    };
    
    
	/**
	 * Reads every unit row by column position. Columns 3, 9, 13 and 14 go through
	 * Integer.parseInt, so a non-numeric value there throws. Units with win_dvr 1 start a
	 * GetUnitListNetCtrl request, whose callbacks come back through FindSubUnitSerialList and
	 * FindSubUnitList.
	 */
	private void GetUnitListDB()
	{		
		myUnitDB = new UnitDbAdapter(this);
		myUnitDB.open();
			
		Cursor c = myUnitDB.fetchAllNotes();
		arrUnitData.clear();
		c.moveToFirst(); 			
		while (!c.isAfterLast()) {
			unitData unit = new unitData();
			unit.dbId = c.getString(0);
			unit.str_ip = c.getString(1);
			unit.str_alias = c.getString(2);
			unit.num_port = Integer.parseInt(c.getString(3));
			unit.str_id = c.getString(4);
			unit.str_pw = c.getString(5);
			unit.str_model = c.getString(6);
			// magic starts as four 255 values. magic[1] becomes 0x10 when the model string
			// contains any of the three substrings, and ClickUnit later checks that value to
			// choose its menu.
			short[] data = { (short)255, (short)255, (short)255, (short)255 };
			unit.magic = data.clone();
			if(unit.str_model != null){
				if(unit.str_model.contains("N1080") || unit.str_model.contains("G1080") || unit.str_model.contains("C1080"))
					unit.magic[1] = 0x10;
			}
			unit.str_name = c.getString(7);
			unit.str_serial = c.getString(8);
			unit.cnt_channel = Integer.parseInt(c.getString(9));
			unit.wrs_server = c.getString(10);
			unit.wrs_group = c.getString(11);
			unit.discovery_type = c.getString(12);
			unit.win_dvr = Integer.parseInt(c.getString(13));
			unit.Expand = Integer.parseInt(c.getString(14));
			
			// Elsewhere in this class only bFind == 1 counts as found, so every loaded unit starts
			// out as not found.
			unit.bFind = 2;				
			arrUnitData.add(unit);
			
			if(unit.win_dvr == 1)
			{
				GetUnitListNetCtrl mNetCtrl = new GetUnitListNetCtrl(unit, this);
				mNetCtrl.GetUnitList();
			}
			else
			{
				WebEye.NSLog.w("NotiList", "none...");
			}
			c.moveToNext();
		}
		c.close();
		myUnitDB.close();
	}
	
	/**
	 * Calls createDB before fetching. Column 0 is the record id, which is kept in notiID for later
	 * updates and deletes. It builds a new adapter each time, bound to the shared arrEventData.
	 */
	private void GetEventListDB()
	{
		
		myDB = new ArchiveDbAdapter(this);
		arrEventData.clear();
		myDB.open();
		myDB.createDB();	
		 			
		Cursor c = myDB.fetchAllNotes();
		c.moveToFirst(); 											
		while (!c.isAfterLast()) {			
			EventInfo mEventInfo = new EventInfo();

			mEventInfo.ip = c.getString(1);
			mEventInfo.port = c.getString(2);			
			mEventInfo.id = c.getString(3);
			mEventInfo.password = c.getString(4);
			mEventInfo.serial = c.getString(5);
			mEventInfo.channel = c.getString(6);
			mEventInfo.time = c.getString(7);
			mEventInfo.code = c.getString(8);
			mEventInfo.first_check = c.getString(9);
			mEventInfo.channel_name = c.getString(10);
			mEventInfo.notiID = c.getString(0);
			arrEventData.add(mEventInfo);
			c.moveToNext();
	
		}
		c.close();
		myDB.close();
		List_ar = new EfficientAdapter(this, arrEventData);
		listView.setAdapter(List_ar);
	}
	
	/**
	 * mInterface and Progresshandler are set before anything can use them. listView must be found
	 * before GetEventListDB attaches the adapter to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInterface = this;
		
		Progresshandler = new MyHandler(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.archive_list);
		
        listView = (ListView) findViewById(R.id.archive_list);
		
		GetUnitListDB();
		
		GetEventListDB();

		ImageButton btnfilter = (ImageButton)mypoint.findViewById(R.id.btn_archivefilter); 
		btnfilter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int type;
					
				// The package-name flag picks which category array to show. The index of the
				// chosen item is passed unchanged to fetchNotesWithFilter.
				if (Utility.this_pkname.equals("WG_KPS"))
					type = R.array.kps_categorytype_noti;
				else type = R.array.categorytype_noti;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
				builder.setIcon(null)	
					   .setTitle(R.string.noti_filter)
					   .setItems(type, new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, final int which) {
								  // Reopened here because GetEventListDB closed the adapter after
								  // loading.
								  myDB.open();
                                  arrEventData.clear();
								  	
								  Cursor c = myDB.fetchNotesWithFilter(which);
							      c.moveToFirst(); 											
								  while (!c.isAfterLast()) {			
									  EventInfo mEventInfo = new EventInfo();
				
									  mEventInfo.ip = c.getString(1);
									  mEventInfo.port = c.getString(2);			
									  mEventInfo.id = c.getString(3);
									  mEventInfo.password = c.getString(4);
									  mEventInfo.serial = c.getString(5);
									  mEventInfo.channel = c.getString(6);
									  mEventInfo.time = c.getString(7);
									  mEventInfo.code = c.getString(8);
									  mEventInfo.first_check = c.getString(9);
									  mEventInfo.channel_name = c.getString(10);
									  mEventInfo.notiID = c.getString(0);
				                
									  arrEventData.add(mEventInfo);
				                
									  c.moveToNext();
								  }
								  c.close();
								  myDB.close();
                                  List_ar.dummychecker(0);
								  List_ar.notifyDataSetChanged();
								}
						   });
				AlertDialog alert = builder.create();
                alert.show();
			}			  
		}); 
		
		//Event/Notirecord clear button
		ImageButton btnclear =  (ImageButton)mypoint.findViewById(R.id.btn_archivelistClear);
		// On OK the database table and the in-memory list are both emptied, so the view becomes
		// empty at once. Cancel and back-press do nothing.
		btnclear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
                builder.setIcon(null)
                        .setTitle(R.string.noti_list_clear)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myDB.open();
                                myDB.clearTable();                                
                                arrEventData.clear();                                
                                List_ar.notifyDataSetChanged();
                                myDB.close();
                            }
                        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	                        		public void onClick(DialogInterface dialog, int id) {		                
	                        		}
	                            
                        }).setOnCancelListener(new DialogInterface.OnCancelListener(){
                        	public void onCancel(DialogInterface dialog)
               				{
               				}
                        });
                AlertDialog alert = builder.create();
                alert.show();
			}
		}); 
		
		
		btn_refresh = (ImageButton)mypoint.findViewById(R.id.btn_archiverefresh); 
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ShowProgress();
				// Refresh Notilist
				RefreshNotiList();
				HideProgress();					  
			}			  
		}); 
	}
	
	/**
	 * Reloads every record into the list the adapter already holds, rather than creating a new
	 * adapter as GetEventListDB does. It needs both myDB and List_ar to exist.
	 */
	public void RefreshNotiList()
	{
		myDB.open();
        arrEventData.clear();
		Cursor c = myDB.fetchAllNotes();
        c.moveToFirst(); 											
        while (!c.isAfterLast()) {			
            EventInfo mEventInfo = new EventInfo();

            mEventInfo.ip = c.getString(1);
            mEventInfo.port = c.getString(2);			
            mEventInfo.id = c.getString(3);
            mEventInfo.password = c.getString(4);
            mEventInfo.serial = c.getString(5);
            mEventInfo.channel = c.getString(6);
            mEventInfo.time = c.getString(7);
            mEventInfo.code = c.getString(8);
            mEventInfo.first_check = c.getString(9);
            mEventInfo.channel_name = c.getString(10);
            mEventInfo.notiID = c.getString(0);
                
            arrEventData.add(mEventInfo);
                
            c.moveToNext();
		}
		c.close();
		myDB.close();
        List_ar.dummychecker(0);
		List_ar.notifyDataSetChanged();			
	}
	
	/**
	 * Draws one two-line row per EventInfo in the shared list. getItem and getItemId both return
	 * the position itself rather than the event.
	 */
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<EventInfo> mylist = null;
		private int dummy = 0;
		public EfficientAdapter(Context context, ArrayList<EventInfo> strListData) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.mylist = strListData;
		}
		public void dummychecker(int value){
			dummy = value;
		}
		
		/** 
		 * The number of items in the list is the number of events in our list.
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return mylist.size();
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView maintext;
			TextView subtext;
		}
		
		/**
		 * Reads the text of the first child of the clicked view's parent, which is the row's main
		 * text. A row showing the not-registered placeholder only gets a toast. Otherwise the row
		 * is repainted white at once, because ClickUnit marks the record read only in the database
		 * and arrEventData keeps the old first_check until the next reload.
		 */
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ViewGroup viewgroup = (ViewGroup)v.getParent();
				TextView xtextview = (TextView)viewgroup.getChildAt(0);	
				CharSequence xcharsequence = xtextview.getText();
				String xstring=xcharsequence.toString();	
				if(xstring.equals(getString(R.string.msg_not_registered_unit)))
				{
					if (Utility.this_pkname.equals("WG_KPS")) {
						Toast.makeText(getApplicationContext(), getString(R.string.kps_InvalidUnit), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.InvalidUnit), Toast.LENGTH_LONG).show();
					}
				}else{
					// The position comes from the tag that getView sets on both TextViews.
					int position = (Integer)(v.getTag());
					mypoint.ClickUnit(position);
					ViewHolder holder = (ViewHolder) ((View)v.getParent()).getTag();
					holder.maintext.setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.subtext.setBackgroundColor(Color.parseColor("#FFFFFF"));				
				}
			}
		};
		
		/**
		 * Looks up an alias by serial (mode 2) and by IP (mode 1) in WebEye.arrUnitData. When both
		 * lookups return a value, the serial alias wins unless it is the placeholder. For example,
		 * a placeholder from the serial and "Gate" from the IP gives "Gate". When only one is
		 * non-null, that one is used.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.list_item_2text, null);

				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
				holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
				
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
		
			// unchecked event = blue color
			// checked event = white color
			String ret = new String();
			String strUnit1 = getUnitName( mylist.get(position).serial, 2, WebEye.arrUnitData );
			String strUnit2 = getUnitName( mylist.get(position).ip, 1, WebEye.arrUnitData );
			if( strUnit1 == null && strUnit2	 == null )
			{
				if (Utility.this_pkname.equals("WG_KPS")) {
					ret = getString(R.string.kps_InvalidUnit);
				} else {
					ret = getString(R.string.InvalidUnit);
				}
				return null;
			}
			if (strUnit1 != null && strUnit2 != null) {
				ret = strUnit1.equals(getString(R.string.msg_not_registered_unit)) ? strUnit2 : strUnit1;
			}
			else
			{
				if(strUnit1 != null) {
					ret = strUnit1;
				}
				if(strUnit2 != null) {
					ret = ret + strUnit2;
				}
			}
			holder.maintext.setText(ret);
			
			
			// time holds Unix seconds as text and is multiplied by 1000 for Date. For example,
			// "60" becomes 60000 ms. Non-numeric text throws.
			long unixseconds = Long.parseLong(mylist.get(position).time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String date = sdf.format(new Date( unixseconds * 1000L));
			EventTranslator mTranslator = new EventTranslator();
			mTranslator.setContext(getApplicationContext());
			
			// The subtext reads "<date> :" for an empty or null channel name, or "<date> :
			// (Door)" for a named one. A space and the translated event text follow.
			if( mylist.get(position).channel_name == null || mylist.get(position).channel_name.equals(""))
			{
				date += " :";
			}
			else
			{
				date += " :  (";
				date += mylist.get(position).channel_name;
				date += ")";		
			}
			date += " ";
			date += mTranslator.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
			holder.subtext.setText(date);
			
			holder.maintext.setOnClickListener(m_onLvItemClickListener);
			// Storing the position as a tag lets one shared listener find the record for either
			// line of the row.
			holder.maintext.setTag(position);
			holder.subtext.setOnClickListener(m_onLvItemClickListener);
			holder.subtext.setTag(position);
			
			holder.maintext.setTextSize(15);
			holder.maintext.setPadding(75, 25, 0, 10);
			holder.subtext.setPadding(75, 0, 0, 25);
			holder.subtext.setTextColor(Color.parseColor("#666666"));
			// first_check is parsed as an int, and only 0 gets the highlight. ClickUnit changes
			// the stored state through changeNotiState.
			if(Integer.parseInt(mylist.get(position).first_check) == 0)
			{
				holder.maintext.setBackgroundColor(Color.parseColor("#CCECF5"));
				holder.subtext.setBackgroundColor(Color.parseColor("#CCECF5"));
			}else{
				holder.maintext.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.subtext.setBackgroundColor(Color.parseColor("#FFFFFF"));			
			}

			return convertView;					
		}
		
		/**
		 * Returns the alias of the first unit in arrUnitData that matches, or the placeholder text
		 * if none does. Here mode 1 compares the serial and any other mode compares the IP, the
		 * reverse of getUnitName.
		 */
		private String getName(String value, int mode){
			String ret = null;
			Iterator<unitData> item = arrUnitData.iterator();
			
			while( item.hasNext() )
			{
				unitData obj = item.next();				
				if( mode == 1 )
				{
					if( obj.str_serial != null && obj.str_serial.equals(value)) {
						ret = obj.str_alias;
						break;
					}
				}else{
					if(obj.str_ip != null && obj.str_ip.equals(value)) {
						ret = obj.str_alias;
						break;
					}
				}
			}
			if( ret == null )
			{
				ret = getString(R.string.msg_not_registered_unit);
			}
			return ret;

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV"))
		{
			bFinger = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false);
			
			if(bFinger && Utility.bFingerStateNoti){
				Utility.bFingerStateNoti = false;
				Intent intentFinger = new Intent(mypoint, FingerAuthActivity.class);
				intentFinger.putExtra( "ActivityFingerFlag", "ArchiveList" );			
				startActivity(intentFinger);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(Utility.isApplicationSentToBackground(mypoint))
		{
			Utility.bFingerStateNoti = true;
		}
	}
	private boolean bFinger = false;
	/**
	 * Passes this activity as webeyeService, so discovery results come back through the
	 * DiscoveryInterface callbacks. Both branches send the same TCP discovery request with four
	 * 255 values.
	 */
	private void DiscoveryUnit(final unitData info)
	{
		JWebEyeParm mParm = new JWebEyeParm();
		mParm.webeyeService = this ;
		mParm.address= info.str_ip;			
		mParm.port= info.num_port;

		if(info.discovery_type.compareTo("tcp") == 0)
		{
			DiscoveryNetCtrl mDis = new DiscoveryNetCtrl(info, mParm);
			mDis.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255 );
		}else{
			DiscoveryNetCtrl mDis = new DiscoveryNetCtrl(info, mParm);
			mDis.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255 );
		}
	}
	/**
	 * Same as the adapter's getName: mode 1 matches the serial, otherwise the IP, and the first
	 * match wins. If nothing matches, it returns the not-registered placeholder.
	 */
	private String getName(String value, int mode){
		String ret = null;
		Iterator<unitData> item = arrUnitData.iterator();
		
		while( item.hasNext() )
		{
			unitData obj = item.next();
			if( mode == 1 )
			{
				if(obj.str_serial != null && obj.str_serial.equals(value)) {
					ret = obj.str_alias;
					break;
				}
			}else{
				if( obj.str_ip != null && obj.str_ip.equals(value)) {
					ret = obj.str_alias;
					break;
				}
			}
		}
		if( ret == null )
		{
			ret = getString(R.string.msg_not_registered_unit);
		}
		return ret;
	}
	
	/**
	 * Mode 1 compares the IP, and any other mode compares the serial. No match returns the
	 * placeholder, and one match returns that unit's alias. With several matches, the first one
	 * whose bFind is 1 wins, or else the first match. For example, if three units share a serial
	 * and only the second is found, the second one's alias is returned.
	 */
	private String getUnitName( String value, int mode, ArrayList<unitData> unitlist ){
		String ret = null;
		int nCheck = 0;
		for(unitData item : unitlist)
		{
			if( mode == 1 )
			{
				if(item.str_ip != null && item.str_ip.equals(value))
				{
					ret = item.str_alias;
					nCheck++;
				}
			}
			else
			{
				if(item.str_serial != null && item.str_serial.equals(value))
				{
					ret = item.str_alias;
					nCheck++;
				}
			}
		}
		if( nCheck > 1 )
		{
			// several units match: prefer one that was found on the network
			ret = null;
			String tmpAlias [];
			int tmpConect[];
			// The arrays are sized by the first pass. The second pass applies the same test to the
			// same list, so nPosition ends up equal to nCheck.
			tmpAlias = new String[nCheck];
			tmpConect = new int[nCheck];
			int nPosition = 0;
			for(unitData item : unitlist)
			{
				if( mode == 1 )
				{
					if(item.str_ip != null && item.str_ip.equals(value))
					{
						if( item.bFind == 1)
							tmpConect[nPosition] = 1;
						else
							tmpConect[nPosition] = 0;
							
						tmpAlias[nPosition] = item.str_alias;
						nPosition++;
					}
				}
				else
				{
					if(item.str_serial != null && item.str_serial.equals(value))
					{
						if( item.bFind == 1)
							tmpConect[nPosition] = 1;
						else
							tmpConect[nPosition] = 0;
							
						tmpAlias[nPosition] = item.str_alias;
						nPosition++;
					}
				}
			}
			for( int i = 0; i < nPosition; i++ )
			{
				if( tmpConect[i] == 1 )
				{
					ret = tmpAlias[i];
					break;
				}				
			}
			if( ret == null )
			{
				ret = tmpAlias[0];
			}
		}
		else if( ret == null )
		{
			ret = getString(R.string.msg_not_registered_unit);
		}
		return ret;
	}
	
	/**
	 * Matching depends on win_dvr. Type 0 matches on the serial or on IP plus port, type 2 on the
	 * serial only, and type 3 on IP plus port. Units with win_dvr 1 are never returned. It scans
	 * WebEye.arrUnitData, not this activity's arrUnitData, and data.port must parse as an int;
	 * ClickUnit checks that beforehand with checkValidation.
	 */
	private unitData GetSelectedUnit(EventInfo data)
	{
		unitData ret = null;

		int nCnt = 0, i = 0;
		
		while( i < WebEye.arrUnitData.size() )
		{
			unitData unit = WebEye.arrUnitData.get(i);
			if(unit.win_dvr == 0)
			{
				if(  ( unit.str_serial != null && unit.str_serial.equals(data.serial) ) ||					
					(unit.str_ip.equals( data.ip ) && unit.num_port == Integer.parseInt(data.port)) )
				{
					nCnt++;
					ret = unit;
				}
			}
			else if(unit.win_dvr == 2)
			{
				if( unit.str_serial.equals(data.serial))
				{
					nCnt++;
					ret = unit;
				}
				
			}
			else if(unit.win_dvr == 3)
			{
				if( unit.str_ip.equals( data.ip ) && unit.num_port == Integer.parseInt(data.port))
				{
					nCnt++;
					ret = unit;
				}
			}			
			i++;
		}
		
		// Returns null when nothing matches and the single unit when exactly one does. Only ties
		// go on to the bFind tie-break below.
		if (nCnt <= 1) return ret;

		ret = null;
		
		// The second pass repeats the first pass's tests, so searchCount reaches nCnt and the
		// array is filled exactly.
		unitData[] tempDataList = new unitData[nCnt];

		int searchCount = 0;
		
		int j = 0;
		while( j < WebEye.arrUnitData.size() )
		{
			unitData unit = WebEye.arrUnitData.get(j);
			if(unit.win_dvr == 0)
			{
				if( ( unit.str_serial != null && unit.str_serial.equals(data.serial) ) ||
					(unit.str_ip.equals( data.ip ) && unit.num_port == Integer.parseInt(data.port) ) )
				{
					tempDataList[searchCount++] = unit;					
				}
			}
			else if(unit.win_dvr == 2)
			{
				if( unit.str_serial.equals(data.serial))
				{
					tempDataList[searchCount++] = unit;
				}				
			}
			else if(unit.win_dvr == 3)
			{
				if( unit.str_ip.equals( data.ip ) && unit.num_port == Integer.parseInt(data.port))
				{
					tempDataList[searchCount++] = unit;
				}
			}			
			j++;
		}
		
		for (int k=0; k<searchCount; ++k) {
			if (tempDataList[k].bFind == 1) {
				ret = tempDataList[k];
				break;
			}
		}
		
		if (ret == null) {
			ret = tempDataList[0];
		}
	
		return ret;
	}
	
	/**
	 * type 0 opens live view and any other value opens playback. Three package flags refuse the
	 * event codes that IsSystemEventCode lists. A unit also needs an IP, a serial, and either a
	 * parent or a login id. win_dvr 3 picks the P2P screens. Otherwise two app_staticname values
	 * route through the channel pickers, and all others go straight to the monitor or playback
	 * screen.
	 */
	private void StartActivity(int type, EventInfo mInfo, unitData selected){
		if( (Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART")) &&
			IsSystemEventCode(Integer.parseInt(mInfo.code)))
		{			
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}
		
		boolean bErr = false;

		// When this check fails, a toast is shown and no activity is started.
		if(((selected.parent == null && selected.str_id == null) || selected.str_ip == null || selected.str_serial == null))
		{
			if (Utility.this_pkname.equals("WG_KPS")) {
				Toast.makeText(getApplicationContext(), R.string.kps_incomplete_unit_info, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.incomplete_unit_info, Toast.LENGTH_LONG).show();
			}
				
            bErr = true;
		}

		Intent intent = null;
		if (!bErr)
	    {
		    if(selected.win_dvr == 3){
		    	if(type == 0)
		    	{
		    		intent = new Intent(mypoint, ActMonitorP2P.class);
	    		}else{
	    			intent = new Intent(mypoint, ActPlaybackP2P.class);
	    		}
		    }else{
		    	if(!mypoint.getString(R.string.app_staticname).equals("WG_EBELL") && !mypoint.getString(R.string.app_staticname).equals("WG_MARTEYE"))
				{
		    		if(type == 0)
		    		{
		    			intent = new Intent(mypoint, ActMonitor.class);
	    			}else{
	    				intent = new Intent(mypoint, ActPlayback.class);    						
	    			}
				}else{
					if(type == 0)
					{
						intent = new Intent(mypoint, ChannelPicker.class);
					}else{
						intent = new Intent(mypoint, ChannelPicker_Playback.class);    						
					}
					intent.putExtra("startFlag", 1);
					intent.putExtra("channel_enable" , selected.ChannelEnable[0]);
				}
		    }
					
		    intent.putExtra("add_alias", selected.str_alias);
		    // A sub unit connects through its parent, so the address, port and credentials come
		    // from parent, while the alias, serial and channel come from the sub unit itself.
		    if(selected.win_dvr == 2) // sub unit
			{
				intent.putExtra("add_ip", selected.parent.str_ip );
				intent.putExtra("add_port", Integer.toString(selected.parent.num_port) );
				intent.putExtra("add_id", selected.parent.str_id);
				intent.putExtra("add_pw", selected.parent.str_pw);
			}else{
				intent.putExtra("add_ip", selected.str_ip );
				intent.putExtra("add_port", Integer.toString(selected.num_port) );
				intent.putExtra("add_id", selected.str_id);
				intent.putExtra("add_pw", selected.str_pw);
			}
		    intent.putExtra("bssluse", selected.istls);
		    intent.putExtra("win_dvr", selected.win_dvr);
			intent.putExtra("add_serial", selected.str_serial);
			intent.putExtra("channelNum", Integer.parseInt(mInfo.channel));
			intent.putExtra("cnt_channel", Integer.toString(selected.cnt_channel));
			
			intent.putExtra("channel_picker", 100);
			if( type == 1 )
			{
				// Playback starts before the event: 10 seconds earlier for code 48 and 5 seconds
				// earlier otherwise. For example, time 1000 gives 990 for code 48 and 995 for any
				// other code. A time of 0 or less becomes -1, and the result is truncated to an
				// int.
				double time = Double.parseDouble(mInfo.time);
				
				if(time > 0)
				{
					if( Integer.parseInt(mInfo.code) == 48)
					{
						time = time - 10.0;
					}else{
						time = time - 5.0;
					}
				}
				else
				{
					time = -1.0;
				}
				intent.putExtra("playTime", (int)time );
			}
			// magic is attached only when the unit has one; a null array is only logged.
			if(selected.magic != null)
			{
				intent.putExtra("add_magic", selected.magic );
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			mypoint.startActivity(intent);			
	    }
	}
	
	/**
	 * Each check returns early with a message: the record's numeric fields must parse, a unit must
	 * match, that unit must be found (bFind 1), and the channel must be greater than 0. Only after
	 * all four does it mark the record read and show the action menu. The Live and Playback
	 * choices end in StartActivity.
	 */
	public void ClickUnit(int position)
	{		
		final EventInfo mInfo = arrEventData.get(position);
		if( mInfo.checkValidation() == 0 )
		{
			Toast.makeText(getApplicationContext(), getString(R.string.Invalid_Notification), Toast.LENGTH_LONG).show();
			return;
		}
		final unitData selectedUnit = GetSelectedUnit(mInfo);
		if( selectedUnit == null )
		{
			if (Utility.this_pkname.equals("WG_KPS")) {
				Toast.makeText(getApplicationContext(), R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
			}
			return;
		}
		if( selectedUnit.bFind != 1 )
		{
			String message;
			if (Utility.this_pkname.equals("WG_KPS")) {
				message = getResources().getString(R.string.kps_msg_selected_unit_not_available);
			} else {
				message = getResources().getString(R.string.msg_selected_unit_not_available);
			}
			AlertDialog.Builder notAvailable = new AlertDialog.Builder(mypoint);
			notAvailable.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			notAvailable.setMessage(message);
			notAvailable.show();
			return;
		}
		String ip = mInfo.ip;
		int port = Integer.parseInt(mInfo.port);
		String serial = mInfo.serial;
		int channel = Integer.parseInt(mInfo.channel);
		String channel_name = mInfo.channel_name;
		double time = Double.parseDouble(mInfo.time);

		// A time of 0 or less, or NaN, becomes -1.0 before the date for the title is formatted.
		if( !(time > 0) )
		{
			time = -1.0;
		}	
		int code = Integer.parseInt(mInfo.code);
		
		// Rejected here, before changeNotiState, so events without a channel stay unread.
		if( channel <= 0 )
		{
			EventTranslator mTrans = new EventTranslator();
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}
		
		myDB.open();
		// Updates only the database. arrEventData keeps the old first_check until RefreshNotiList
		// or GetEventListDB runs.
		myDB.changeNotiState(Long.parseLong(mInfo.notiID));
		myDB.close();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String strUnit1 = getUnitName( serial, 2, WebEye.arrUnitData );
		String strUnit2 = getUnitName( serial, 1, WebEye.arrUnitData );
		String tmpUnitname = null;
		if( strUnit1 == null && strUnit2 == null )
		{
			if (Utility.this_pkname.equals("WG_KPS")) {
				tmpUnitname = getString(R.string.kps_InvalidUnit);
			} else {
				tmpUnitname = getString(R.string.InvalidUnit);
			}
		}
		else
		{
			if( strUnit1 == null )
			{
				strUnit1 = "";
			}
			if( strUnit2 == null )
			{
				strUnit2 = "";
			}
			tmpUnitname = strUnit1 + strUnit2;
		}
			
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String date = format.format(new Date((long)(time * 1000)));
		String timeStamp = null;
		EventTranslator mTranslator = new EventTranslator();
		mTranslator.setContext(getApplicationContext());
		
		if( channel_name.equals("") )
		{
			timeStamp = mTranslator.translate(code, channel) + " at " + date;
		}
		else
		{
			timeStamp = " (" + channel_name + ") " + mTranslator.translate(code, channel) + " at " + date;
		}
		// Only strUnit1, the alias found by serial, goes into the title. The result looks like
		// "[Gate] (Door) <event> at <date>".
		String title = String.format("[%s]" , strUnit1);
		builder.setTitle(title.concat(timeStamp));
		CharSequence[] name1 = { getString(R.string.Live), getString(R.string.Playback), getString(R.string.Delete),getString(R.string.time_picker_cancel) };
				
		// Units whose magic[1] was set to 0x10 in GetUnitListDB get only Live, Delete and Cancel
		// buttons, with no Playback. All other units get the four-item list.
		if (selectedUnit.magic[1] != 0x10)
		{
			builder.setCancelable(true).setItems(name1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case 0: // Live
							// A sub unit (win_dvr 2) without bsubUnitConnectAuth is blocked from
							// both live view and playback.
							if( selectedUnit.win_dvr == 2 &&
								selectedUnit.bsubUnitConnectAuth == false)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
								break;
							}else{
								StartActivity(0, mInfo, selectedUnit);
							}
							
							break;
						case 1: // Playback
							if( selectedUnit.win_dvr == 2 &&
								selectedUnit.bsubUnitConnectAuth == false)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
								break;
							}else{
								StartActivity(1, mInfo, selectedUnit);
							}
							break;
						case 2: // delete
							AlertDialog.Builder builder3 = new AlertDialog.Builder(mypoint);
							builder3.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									// Deletes by notiID and then reloads the whole list, because
									// positions in arrEventData shift after a removal.
									myDB.open();
									myDB.deleteNotiRecord(Long.parseLong(mInfo.notiID)); 
									myDB.close();
									RefreshNotiList();
								}
							});
							builder3.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder3.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							builder3.show();
							break;
						case 3:// cancel
							dialog.cancel();
							break;
						}
					}
				});
		}
		else
		{
			builder.setCancelable(true).setPositiveButton(R.string.Live, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
						StartActivity(0, mInfo, selectedUnit);
						
					}
				}).setNeutralButton(R.string.Delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
						// delete
						AlertDialog.Builder builder3 = new AlertDialog.Builder(mypoint);
						builder3.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								myDB.open();
								myDB.deleteNotiRecord(Long.parseLong(mInfo.notiID)); 
								myDB.close();
								RefreshNotiList();
							}
						});
						builder3.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder3.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
						builder3.show();
					}
				}).setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});			
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Returns true for event codes that have no channel to open
	private boolean IsSystemEventCode(int code)
	{
		boolean ret = false;
		switch (code)
		{
		case 0:
			break;
		case 16:
			break;
		case 17:
			break;
		case 18:
			break;
		case 19:
			break;
		case 22:
			break;
		case 23:
			break;
		case 24:
			break;
		case 25:
			break;			
		case 26:
			break;			
		case 112:
			ret = true;
			break;
		case 113:
			ret = true;
			break;
		case 114:
			ret = true;
			break;
		case 115:
			break;
		case 116:
			break;
		case 118:
			break;
		case 119:
			break;		
		case 256:
			break;
		case 257:
			break;
		case 751:
			break;
		case 752:
			break;
		case 753:
			break;
		case 754:
			break;
		case 755:
			break;
		case 756:
			break;	
		case 758:
			break;	
		case 759:
			break;
		case 806:
			break;
		case 880:
			break;
		case 901:
			ret = true;
			break;
		case 902:
			ret = true;
			break;
		case 903:
			ret = true;
			break;
		case 904:
			ret = true;
			break;
		case 889:
			ret = true;
			break;
		case 890:
			ret = true;
			break;
		case 891:
			ret = true;
			break;
		case 892:
			ret = true;
			break;
		case 893:
			ret = true;
			break;
		case 894:
			ret = true;
			break;
		case 895:
			ret = true;
			break;
		case 896:
			ret = true;
			break;
		case 897:
			ret = true;
			break;
		case 768:
			ret = true;
			break;
		case 770:
			ret = true;
			break;
		case 772:
			ret = true;
			break;
		case 790:
			ret = true;
			break;
		case 798:
			ret = true;
			break;
		case 804:
			ret = true;
			break;
		case 819:
			ret = true;
			break;
		case 906:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}	
		return ret;
	}

	@Override
	public void FindUnit(unitData result) {
		int size = arrUnitData.size();
		for(int i = 0; i < size; i++)
		{				
			unitData obj = arrUnitData.get(i);
			if(result.discovery_type.equals("p2p"))
			{
				if(obj != null && obj.str_ip.equals(result.str_ip) )
				{
					obj.bFind = result.bFind;
					break;
				}
			}else{
				if(obj != null && obj.str_ip.equals(result.str_ip) && obj.num_port == result.num_port && obj.win_dvr != 2)
				{
					obj.bFind = result.bFind;
					break;
				}
			}
		}
	}
		
	@Override
		public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo result) {
			if( result == null ) return;
			for(unitData obj : arrUnitData)
			{
				if( (obj.str_serial != null && obj.str_serial.length() != 0 ) && obj.str_serial.compareToIgnoreCase(result.SerialNum) == 0)
				{			
					obj.bFind = 1;			
					break;		
				}
			}
		}

	/**
	 * Login and PTZ callbacks required by DiscoveryInterface; this screen has no use for them and
	 * leaves them empty.
	 */
	public void loginOK( int c ){}; 
	public void loginOK( JWebEyeParm mParm ){}; 
	public void loginFail( JWebEyeParm mParm, int cnt ){}; 
	public void ptzDisconnect( int cnt ){}; 
	public void ptzSensorStatus( boolean isSensorTrigger[], short i[] ){};
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl result) {
		result.RequestSiteInfo();
	}
	@Override
	public void FindSubUnitList(String dbId, ArrayList<unitData> list) {
		int i = 0;		
		while( i < arrUnitData.size() )
		{
			unitData obj = arrUnitData.get(i);
			
			if(obj.win_dvr == 1)
			{
				if( obj.dbId.equals(dbId))
				{
					obj.sitelist = list;
					for( unitData subobj : obj.sitelist )
					{
						subobj.win_dvr = 2;
						subobj.parent = obj;
						arrUnitData.add(subobj);
					}
					break;
				}
			}
			i++;
		}
		// The Thread here is used only as a Runnable, so runOnUiThread calls its run method on the
		// UI thread and no new thread is started. This makes the adapter refresh safe from a
		// callback thread.
		runOnUiThread( new Thread(new Runnable()
		{
			@Override
			public void run()
			{		
				List_ar.dummychecker(0);
				List_ar.notifyDataSetChanged();
			}
		}));
	}
	
	/**
	 * Reloads units and then events. That builds a new adapter and starts new sub-unit requests
	 * for every win_dvr 1 unit.
	 */
	public void onDialogSelected() {
		GetUnitListDB();
		
		GetEventListDB();
	}
	
	/**
	 * One archive record, with every column kept as text. checkValidation returns 1 only when
	 * port, channel and code parse as ints and time parses as a double, and 0 otherwise. It does
	 * not check first_check, ip or serial.
	 */
	public class EventInfo
	{
		public int checkValidation()
 	    {
 	    	try {
				Integer.parseInt(port);
				Integer.parseInt(channel);
				Double.valueOf(time);
				Integer.parseInt(code);
				return 1;
			} catch (Exception e) {
				return 0;
			}
 	    }
		String id;
		String password;
		String port;
		String ip; 
		String serial;
		String time;
		String channel;
		String code;
		String first_check;
		String channel_name;
		String notiID;
	}
}
