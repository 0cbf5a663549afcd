package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {
	private MonitorNetCtrl chkpam;
    
	public WebEye mypoint = this;
	public static ArrayList <unitData> arrUnitData = new ArrayList<unitData>();
	private final BroadcastReceiver mNetworkStatusReceiver;
	private int Status = 0;
	private int networkStatus = 0;
	
	private UnitDbAdapter dbAdapter;
	private boolean isPaused = false; 
	
	DragAndDropListView listView;
	private ProgressDialog prgdialog;
	
	Timer mTimer;
	TimerTask mTask;
	
    private Handler createhandler = null;
    private Handler defaultRefreshHandler = null;
	
	private String kps_serial="";
	private String kps_name = "";
	private int kps_selectUnitIdx = -1;	// keep select index
	
	private String ebell_serial="";
	private String ebell_name = "";
	private int ebell_selectUnitIdx = -1;	// keep select index 
	
	private JWebEyeParm lastUnitParm = null;
	private boolean bShow3G = true;
	public View currentView;
	protected int deletePosition = -1;
	
	private void showMobileAlert()
	{
		if ( SharedPreference.getIntSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 0) == 1 )
			return;
		
		if(!isPaused){
			showDialog(1);
		}
	}
	
	private static class MonitorHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		MonitorHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleMonitorMessage(msg);
			}
		}
	}
	private static class ShowNotiHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		ShowNotiHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleShowNotiMessage(msg);
			}
		}
	}
	private static class CreateHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		CreateHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleCreateMessage(msg);
			}
		}
	}
	private static class RefreshHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		RefreshHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleRefreshMessage(msg);
			}
		}
	}
	private static class MyHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		MyHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	private static class WRSHandler extends Handler {
		private final WeakReference<WebEye> mActivity;
		WRSHandler(WebEye activity) {
			mActivity = new WeakReference<WebEye>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WebEye activity = mActivity.get();
			if (activity != null) {
				activity.handleWRSMessage(msg);
			}
		}
	}
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap Delete_Icon;
		private Bitmap mIcon_RDS_1;
		private Bitmap mIcon_RDS_2;
		private Bitmap mIcon_RDS_3;
		private Bitmap mIcon_server_1;
		private Bitmap mIcon_server_2;
		private Bitmap mIcon_server_3;
		private ArrayList<unitData> mylist = null;
		
		private View.OnClickListener m_onSettingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				mypoint.showSettingPage(position);
			}
		};
		
		private View.OnClickListener m_onRemoteDVRClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				mypoint.showRemoteDVRActivity(position);
			}
		};
		
		private View.OnClickListener m_onButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Utility.this_pkname.equals("WG_KPS") )
				{
					unitData tempData = arrUnitData.get((Integer)v.getTag());
					kps_serial = tempData.str_serial;
					kps_name = tempData.str_alias;
					kps_selectUnitIdx = (Integer)v.getTag();
					mypoint.editDvrName();
				}
				else if( Utility.this_pkname.equals("WG_EBELL") )
				{
					unitData tempData = arrUnitData.get((Integer)v.getTag());
					ebell_serial = tempData.str_serial;
					ebell_name = tempData.str_alias;
					ebell_selectUnitIdx = (Integer)v.getTag();
					mypoint.editDvrName_ebell();
				}
				else
				{
					int position = (Integer)v.getTag();
					mypoint.editUnit(position);	
				}
			}
		};
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentView != null){
					currentView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				
				v.setBackgroundColor(Color.parseColor("#99D9EA"));
				currentView = v;
				int position = (Integer)v.getTag();
				mypoint.ClickUnit(position);
			}
		};
		
		
		public EfficientAdapter(Context context, ArrayList<unitData> array) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mylist = array;
			
			// Icons bound to the rows.
			Delete_Icon 	= BitmapFactory.decodeResource(getResources(), R.drawable.unit_del);	 
			mIcon_RDS_1 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_1);
			mIcon_RDS_2 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_2);
			mIcon_RDS_3 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_3);
			
			mIcon_server_1 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_1);
			mIcon_server_2 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_2);
			mIcon_server_3 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_3);
		}

		public int getCount() {
			return mylist.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public ViewHolder GetHolder( View convertView, boolean bDrag, String text )
		{
			ViewHolder holder = null;
			View tempview = null;
			if (convertView == null) {				
				tempview = mInflater.inflate(R.layout.list_item_icon_text, null);	
				holder = new ViewHolder();
				holder.text = (TextView) tempview.findViewById(R.id.text);
				holder.icon = (ImageView) tempview.findViewById(R.id.icon);
				holder.edit = (Button) tempview.findViewById(R.id.Btn_EditUnit);
				holder.setting = (Button) tempview.findViewById(R.id.Btn_SettingUnit);
				tempview.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			return  holder;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View tempview = null;
			parent.setBackgroundColor(Color.parseColor("#ffffff"));
			
			if (convertView == null) {
				tempview = mInflater.inflate(R.layout.list_item_icon_text, null);

				holder = new ViewHolder();
				holder.del_icon = (ImageView) tempview.findViewById(R.id.item_delete);
				holder.text = (TextView) tempview.findViewById(R.id.text);
				holder.icon = (ImageView) tempview.findViewById(R.id.icon);
				holder.edit = (Button) tempview.findViewById(R.id.Btn_EditUnit);
				holder.setting = (Button) tempview.findViewById(R.id.Btn_SettingUnit);
				holder.remote = (Button) tempview.findViewById(R.id.Btn_RemoteDVR);	

				holder.del_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						mypoint.deletePosition = pos;
						showDialog(2);
					}
				});		
				
				// In arrange mode, a press on the edit button starts dragging the row.
				holder.edit.setOnTouchListener(new View.OnTouchListener() {					
					public boolean onTouch(View arg0, MotionEvent arg1) {
						
						if(Status == 1){							
							switch(arg1.getAction()){
								case MotionEvent.ACTION_DOWN:		
									int dragPosition = Integer.parseInt(arg0.getTag().toString());
									Rect rect = new Rect();
									listView.getGlobalVisibleRect(rect);
									listView.onTouchDownItem(arg1.getRawY() - rect.top, arg1.getRawX(), arg1.getRawY(), dragPosition);
									arg1.setLocation(arg1.getRawX(), arg1.getRawY() - rect.top);
									listView.onTouchEvent(arg1);
									break;
							}
						}					
						return false;
					}
				});
				tempview.setTag(holder);
			}else{
				tempview = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (Status == 1) {				
				holder.del_icon.setImageBitmap(Delete_Icon);
				holder.edit.setBackgroundResource(R.drawable.unit_arrange);
				holder.setting.setBackgroundResource(R.drawable.unit_ipc);
				holder.remote.setBackgroundResource(R.drawable.unit_remote);
			}else{
				holder.del_icon.setImageBitmap(null);
				holder.edit.setBackgroundResource(R.drawable.unit_selec);
				holder.setting.setBackgroundResource(R.drawable.unit_ipc);
				holder.remote.setBackgroundResource(R.drawable.unit_remote);
			}
			
			if(mylist.get(position).str_alias.length() == 0){
				if(mylist.get(position).wrs_group != null){
					if(mylist.get(position).wrs_group.length()==0){						 
						holder.text.setText(mylist.get(position).str_serial);
					}else{
						holder.text.setText(mylist.get(position).wrs_group);
					}
				}else
				{
					holder.text.setText(mylist.get(position).str_ip);
				}
			}else{
				holder.text.setText(mylist.get(position).str_alias);
			}

			switch (mylist.get(position).win_dvr) {
			case 0:
				{
					if (Utility.this_pkname.equals("WG_KPS"))
					{
						if (Status == 1)
						{
							holder.edit.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.edit.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						holder.edit.setVisibility(View.VISIBLE);
					}
					
					unitData tempItem = mylist.get(position);
					
					if(tempItem != null)
					{
						if(tempItem.magic != null)
						{
							if(tempItem.magic[1] == 0x10)
							{
								holder.setting.setVisibility(View.VISIBLE);
								holder.remote.setVisibility(View.GONE);
							}
							else if(tempItem.remoteDVR == 1)
							{
								holder.remote.setVisibility(View.VISIBLE);
								holder.setting.setVisibility(View.GONE);
							}
							else
							{
								holder.setting.setVisibility(View.GONE);
								holder.remote.setVisibility(View.GONE);
							}					
						}
						else
						{
							holder.setting.setVisibility(View.GONE);
							holder.remote.setVisibility(View.GONE);							
						}						
					}
					else
					{
						holder.setting.setVisibility(View.GONE);
						holder.remote.setVisibility(View.GONE);
					}
					
					holder.del_icon.setPadding(0, 0, 0, 0);
					
					switch(mylist.get(position).bFind)
					{
						case 1: holder.icon.setImageBitmap(mIcon_server_1);	break;
						case 3: holder.icon.setImageBitmap(mIcon_server_2);	break;
						case 2: holder.icon.setImageBitmap(mIcon_server_3);	break;
						default:
							holder.icon.setImageBitmap(mIcon_server_2);	break;
							
					}
				}
				break;
			case 1:
				{
					if (Utility.this_pkname.equals("WG_KPS"))
					{
						if (Status == 1)
						{
							holder.edit.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.edit.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						holder.edit.setVisibility(View.VISIBLE);
					}
					
					holder.text.setBackgroundResource(R.color.white);
					
					holder.setting.setVisibility(View.GONE);
					holder.remote.setVisibility(View.GONE);
					holder.del_icon.setPadding(0, 0, 0, 0);
					
					switch(mylist.get(position).bFind)
					{
						case 1: 
						case 4: holder.icon.setImageBitmap(mIcon_RDS_1); break;
						case 3: holder.icon.setImageBitmap(mIcon_RDS_2); break;
						case 2: holder.icon.setImageBitmap(mIcon_RDS_3); break;
					}
				}
				break;
			case 2:
				{
					holder.edit.setVisibility(View.INVISIBLE);
					
					unitData tempItem = mylist.get(position);
					
					if(tempItem != null)
					{
						if(tempItem.magic != null)
						{
							if(tempItem.magic[1] == 0x10)
							{
								holder.setting.setVisibility(View.VISIBLE);
								holder.remote.setVisibility(View.GONE);
							}
							else if(tempItem.remoteDVR == 1)
							{
								holder.remote.setVisibility(View.VISIBLE);
								holder.setting.setVisibility(View.GONE);
							}
							else
							{
								holder.setting.setVisibility(View.GONE);
								holder.remote.setVisibility(View.GONE);
							}					
						}
						else
						{
							holder.setting.setVisibility(View.GONE);
							holder.remote.setVisibility(View.GONE);
						}						
					}
					else
					{
						holder.setting.setVisibility(View.GONE);
						holder.remote.setVisibility(View.GONE);
					}
					
					if (mylist.get(position).bsubUnitConnectAuth == false)
					{
						holder.remote.setEnabled(false);
						holder.text.setEnabled(false);
						holder.text.setBackgroundResource(R.color.light_gray);
					}
					else
					{
						holder.remote.setEnabled(true);
						holder.text.setEnabled(true);
						holder.text.setBackgroundResource(R.color.white);
					}
					
					holder.del_icon.setPadding(16, 0, 16, 0);
					
					int nTempDvr = 0;
					
					if(position < mylist.size() - 1)
					{
						nTempDvr = mylist.get(position+1).win_dvr;
					}
					
					switch(mylist.get(position).bFind)
					{
						case 1: holder.icon.setImageBitmap(mIcon_server_1);	break;
						case 2: holder.icon.setImageBitmap(mIcon_server_3);	break;
						default:
							holder.icon.setImageBitmap(mIcon_server_2);	break;
					}					
				}
				break;
			}	
			
			holder.edit.setTag(position);
			holder.setting.setTag(position);
    		holder.del_icon.setTag(position);
    		holder.remote.setTag(position);
			 
			holder.edit.setOnClickListener(m_onButtonClickListener);
			holder.setting.setOnClickListener(m_onSettingClickListener);
			holder.remote.setOnClickListener(m_onRemoteDVRClickListener);
			holder.text.setOnClickListener(m_onLvItemClickListener);
			holder.text.setTag(position);
			
			return tempview;
		}
		
		class ViewHolder{			 
			ImageView del_icon;
			TextView text;
			ImageView icon;
			Button edit;
			Button setting;
			Button remote;
			int position;
		}
	};
	
	@Override
	public void loginOK(int session) {
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();

		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTask != null)
		{
			mTask.cancel();
			mTask = null;
		}
		
		try
		{
			if(!Utility.this_pkname.equals("WG_KPS") || !Utility.this_pkname.equals("WG_EBELL"))
			{
				if(mNetworkStatusReceiver != null)
					unregisterReceiver(mNetworkStatusReceiver);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	public static class NSLog {
		public static void d(String tag, String text) {
		}

		public static void e(String tag, String text) {
		}

		public static void e(String tag, String text, Throwable e) {
		}

		public static void w(String tag, String text) {
		}

		public static void w(String tag, String text, Throwable e) {
		}
	}

	@Override
	public void loginFail(JWebEyeParm parm, int errorCode) {
		if( lastUnitParm != null && lastUnitParm.address == parm.address && chkpam != null )
		{
			if( prgdialog != null && prgdialog.isShowing())
				prgdialog.cancel();
			
			chkpam.onDisconnect();
			chkpam = null;
			
			if(networkStatus != 1){
				if(bShow3G){
					Message msg = createhandler.obtainMessage();
					createhandler.sendMessage(msg);
				}
			}
		}
		else
		{
			Log.e("MyCCTV(UnitList)", "Login Fail~!! " + errorCode);
			for(int i=0; i < arrUnitData.size(); i++){
				unitData tmpData = arrUnitData.get(i);
				
				if(tmpData != null)
				{
					if(tmpData.win_dvr == 1 && tmpData.dbId.equals(""+errorCode))
					{
						arrUnitData.get(i).bFind = 4;
						arrUnitData.get(i).Expand = 0;
						arrUnitData.get(i).sitelist = null;
						
						defaultRefreshHandler.obtainMessage().sendToTarget();
						
						break;
					}
				}
			}	
		}
	}

	@Override
	public void drag(int arg0, int arg1) {
	}

	@Override
	public void drop(int from, int to) {
		// Shift the stored rows between the two positions and write the dragged unit into the target row.
		if(from < to) {
			unitData temp = arrUnitData.get(from);
			for(int i = from; i < to; i++){
				dbAdapter.updateNote(Long.parseLong(arrUnitData.get(i).dbId), 
						arrUnitData.get(i+1).str_ip,
						arrUnitData.get(i+1).str_alias,
						arrUnitData.get(i+1).num_port+"",
						arrUnitData.get(i+1).str_id,
						arrUnitData.get(i+1).str_pw,
						arrUnitData.get(i+1).str_model,
						arrUnitData.get(i+1).str_name,
						arrUnitData.get(i+1).str_serial, 
						arrUnitData.get(i+1).cnt_channel+"",
						arrUnitData.get(i+1).wrs_server, 
						arrUnitData.get(i+1).wrs_group,
						arrUnitData.get(i+1).discovery_type,
						arrUnitData.get(i+1).win_dvr+"", 
						arrUnitData.get(i+1).Expand+"", 
						arrUnitData.get(i+1).NotiReceive+"");
			}
			dbAdapter.updateNote(Long.parseLong(arrUnitData.get(to).dbId), 
					temp.str_ip, 
					temp.str_alias, 
					temp.num_port+"", 
					temp.str_id, 
					temp.str_pw, 
					temp.str_model, 
					temp.str_name, 
					temp.str_serial, 
					temp.cnt_channel+"",
					temp.wrs_server, 
					temp.wrs_group,
					temp.discovery_type,
					temp.win_dvr+"",
					temp.Expand+"",
					temp.NotiReceive+"");
			
		}else if(from > to){
			unitData temp = arrUnitData.get(from);
			for(int i = from; i > to; i--){
				dbAdapter.updateNote(Long.parseLong(arrUnitData.get(i).dbId), 
						arrUnitData.get(i-1).str_ip,
						arrUnitData.get(i-1).str_alias,
						arrUnitData.get(i-1).num_port+"",
						arrUnitData.get(i-1).str_id,
						arrUnitData.get(i-1).str_pw,
						arrUnitData.get(i-1).str_model,
						arrUnitData.get(i-1).str_name,
						arrUnitData.get(i-1).str_serial, 
						arrUnitData.get(i-1).cnt_channel+"",
						arrUnitData.get(i-1).wrs_server, 
						arrUnitData.get(i-1).wrs_group,
						arrUnitData.get(i-1).discovery_type,
						arrUnitData.get(i-1).win_dvr+"", 
						arrUnitData.get(i-1).Expand+"", 
						arrUnitData.get(i-1).NotiReceive+"");
			}
			dbAdapter.updateNote(Long.parseLong(arrUnitData.get(to).dbId), 
					temp.str_ip, 
					temp.str_alias, 
					temp.num_port+"", 
					temp.str_id, 
					temp.str_pw, 
					temp.str_model, 
					temp.str_name, 
					temp.str_serial, 
					temp.cnt_channel+"",
					temp.wrs_server, 
					temp.wrs_group,
					temp.discovery_type,
					temp.win_dvr+"",
					temp.Expand+"",
					temp.NotiReceive+"");
		}
		
		refreshList(true, false);
	}
	
	@Override
	public void ptzDisconnect(int errorCode) {
	}
	
	@Override
	public void ptzSensorStatus(boolean[] arg0, short[] arg1) {
	}
}
