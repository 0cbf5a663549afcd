package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvania.MyCCTV.ebell.EbellUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	/* host array */
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	public ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<DiscoveryNetCtrl>();
	public ArrayList<EfficientAdapter> arrAdpater = new ArrayList<EfficientAdapter>(); 

    DragAndDropListView listView;
	public WebEye mypoint = this;

	private UnitDbAdapter dbAdapter;
	private KpsUtilCheck.statusProgress kpsProgress;
	private EbellUtilCheck.statusProgress ebellProgress;
	
	private boolean isShowAddunitPage = false;
	private int Status = 0;
	private int unit_count = 0;

	public boolean isRefresh = false; 
	public unitData tempUnit = null;

	private boolean bMsgshow = true;
	private String dlgMsg = "";

	Timer mTimer;
	TimerTask mTask;

	private void DiscoveryUnit(unitData unit_data) {
        try {  
			DiscoveryNetCtrl new_discovery = null;					
            JWebEyeParm parm = new JWebEyeParm();
            parm.webeyeService = this;
            parm.address = unit_data.str_ip;
            parm.port = unit_data.num_port;
            parm.username = unit_data.str_id;
            parm.password = unit_data.str_pw;
            parm.win_dvr = unit_data.win_dvr;	
			parm.serial = unit_data.str_serial;  
			if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))
				parm.bSSL = unit_data.istls;
			if(unit_data.discovery_type.compareTo("tcp") == 0) {
				new_discovery = new DiscoveryNetCtrl(unit_data, parm);
                new_discovery.requestTCPDiscovery((short) 255, (short) 255, (short) 255, (short) 255);
			} else if(unit_data.discovery_type.compareTo("p2p") == 0) {
				P2PConnector.getInstance().addDiscoveryItem(unit_data, parm);
			} else {
				if(unit_data.wrs_server.isEmpty()) unit_data.wrs_server = "mycam.to";
				new_discovery = new DiscoveryNetCtrl(unit_data, parm);
                new_discovery.requestWRSDiscovery(16);
			}

			if (new_discovery != null)
				arrNetCtrl.add(new_discovery);
		} catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}  
	}

	private void handleRefreshMessage(Message msg) {
		refreshList(false, false);
	}
	
	public int refreshList(boolean isDbRefresh, boolean isDiscovery) {
		if (listView == null)
			return -1;

		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(index);
		
		if (isDbRefresh || isDiscovery)
		{
			P2PConnector.getInstance().removeAllDiscoveryItem();
		}
		
		int top = 0;
		if(v != null) {
			top = v.getTop();
			for(int i=0; i<index; i++) {
				View tmp_v = listView.getChildAt(i);
				top = top - tmp_v.getHeight();
			}
		}

		if ( !isDbRefresh && isDiscovery)
		{
			for(int i=0; i< arrUnitData.size(); i++)
			{
				unitData unit = arrUnitData.get(i);
				if (unit.bFind == 2)
				{
					DiscoveryUnit(unit);
				}
			}	
		} else if (isDbRefresh) {
			unit_count = 0;
			Cursor cursor = dbAdapter.fetchAllNotes();
			cursor.moveToFirst();
			arrUnitData.clear();
			arrNetCtrl.clear();
			arrAdpater.clear();
			while (!cursor.isAfterLast()) {
				unitData unit = new unitData();
				unit.dbId = cursor.getString(0);	
				unit.str_ip = cursor.getString(1);
				unit.str_alias = cursor.getString(2);
				unit.num_port = Integer.parseInt(cursor.getString(3));
				unit.str_id = cursor.getString(4);
				unit.str_pw = cursor.getString(5);
				unit.str_model = cursor.getString(6);
				unit.str_name = cursor.getString(7);
				unit.str_serial = cursor.getString(8);
				unit.cnt_channel = Integer.parseInt(cursor.getString(9));
				unit.wrs_server = cursor.getString(10);
				unit.wrs_group = cursor.getString(11);
				unit.discovery_type = cursor.getString(12);
				unit.win_dvr = Integer.parseInt(cursor.getString(13));
				if (unit.win_dvr == 10)
					unit.win_dvr = 0;
				unit.Expand = Integer.parseInt(cursor.getString(14));
				unit.NotiReceive = Integer.parseInt(cursor.getString(15));
				unit.bFind = 2;
				if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))  {
					if (unit.wrs_server.equals("true"))
						unit.istls = true;
					else if (unit.wrs_server.equals("false"))
						unit.istls = false;
						
						unit.wrs_server = "";
				}
				arrUnitData.add(unit);
				DiscoveryUnit(unit);
				if (unit.win_dvr == 1) {
					new GetUnitListNetCtrl(unit, mypoint).GetUnitList();
				} else {
					Log.w("MyCCTV(UnitList)", "none...");
				}
				cursor.moveToNext();
				unit_count++;
			}
			EfficientAdapter adapter = new EfficientAdapter(mypoint, arrUnitData);
			arrAdpater.add(adapter);
			listView.setAdapter(adapter);
			ImageButton addbtn = (ImageButton) findViewById(R.id.ccbtn_texts2);
			if(!Utility.this_pkname.equals("WG_KPS") && !Utility.this_pkname.equals("WG_EBELL") ) {
				if (unit_count <= 0 && bMsgshow) {
					Status = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
					builder.setMessage(R.string.empty_list)
								.setCancelable(false)
								.setNegativeButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												Intent intent = new Intent(mypoint, AddUnit.class);
												P2PConnector.getInstance().EndDiscovery();
												isShowAddunitPage = true;
												getParent().startActivityForResult(intent, 1);
											}
										})
								.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int id) {
								    	 bMsgshow = false;
								         dialog.cancel();
								   }
								});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			unit_count = 0;
			@SuppressWarnings("unchecked")
			ArrayList<unitData> tempUnitData = (ArrayList<unitData>)arrUnitData.clone();
			arrUnitData.clear();
			Iterator<unitData> tmp_iter = tempUnitData.iterator();
			
			while (tmp_iter.hasNext()) {
				unitData unit = (unitData) tmp_iter.next();
				if(unit.win_dvr == 0 || unit.win_dvr == 1) 
				{
					arrUnitData.add(unit);
					unit_count++;
				}
				if(Status == 0 && unit.win_dvr == 1) {
					if(unit.bFind == 1) {
						if(unit.sitelist != null) 
						{													
							if(isDiscovery) 
							{
								new GetUnitListNetCtrl(unit, mypoint).GetUnitList();
							} else
							{							
								for (unitData subunit : unit.sitelist) 
								{
									subunit.parent = unit;
									arrUnitData.add(subunit);
								}
							}							
						}
					}
				}
			}
			EfficientAdapter adapter = (EfficientAdapter) listView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} 
		} 
		
		if (isDiscovery) {
			P2PConnector.getInstance().startDiscovery(0);
		}
		
		listView.setSelectionFromTop(index, top);
		
		ImageButton addbtn = (ImageButton) findViewById(R.id.ccbtn_texts2);
		
		if(unit_count <= 0) {
			Status = 0;
		}
		if(mTimer == null) {
			mTimer = new Timer();
			if(mTask!= null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new TimerTask() {
					@Override
					public void run() {
						SendUnitListToServer();
						mTimer.cancel();
						mTimer = null;
					}
				};
			mTimer.schedule(mTask, 1000);
			
		} else {
			mTimer.cancel();
			mTask.cancel();
			mTask = new TimerTask() {
				@Override
				public void run() {
					SendUnitListToServer();
					mTimer.cancel();
					mTimer = null;
				}
			};
			mTimer = new Timer();
			mTimer.schedule(mTask, 1000);

		}
		if(Utility.this_pkname.equals("WG_KPS"))
			kpsProgress.isProgress(false, dlgMsg);
		if(Utility.this_pkname.equals("WG_EBELL"))
			ebellProgress.isProgress(false, dlgMsg);
		
		return index + top;
	}
	
	

	public void ClickUnit(int position) {
		if(Status == 0) {
			unitData mData = arrUnitData.get(position);
			if (mData.win_dvr != 2 && (mData.str_id.length() == 0 || mData.str_pw.length() == 0)) {
				tempUnit = mData;
				if (mData.bFind != 3)
				{
					showDialog(3);		
				} else
				{
					Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
				}
				return;
			}

			if (mData.discovery_type != null)
			{
				if(mData.bFind != 1) {
					if(mData.bFind == 4) {
						Toast.makeText(this.getApplicationContext(), R.string.Failed_to_login, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
					}
					return;
				}
			}

			int ch_pickmode = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);

			Utility.deleteResumeFile(this);
			JWebEyeParm parm = new JWebEyeParm();
			parm.alias = mData.str_alias;
			if (mData.win_dvr == 2)
			{
				parm.username = mData.parent.str_id;
				parm.password = mData.parent.str_pw;
				parm.port = mData.parent.num_port;
				parm.address = mData.parent.str_ip;
				parm.enable_ch = mData.ChannelEnable[0] ;
			} else
			{
				parm.username = mData.str_id;
				parm.password = mData.str_pw;
				parm.port = mData.num_port;
				parm.address = mData.str_ip;
				parm.bSSL = mData.istls;
			}
			parm.cnt_channel = mData.cnt_channel;
			
			parm.channelNum = mData.serviceChannel;
			parm.magicNum = mData.magic;
			parm.win_dvr = mData.win_dvr;
			parm.serial = mData.str_serial;
			parm.service_channel = mData.serviceChannel;
			Utility.saveParamToFile2(mypoint, parm);

			switch (mData.win_dvr) {
				case 0:
					Intent intent; 
					if (mData.discovery_type.equals("p2p")) {
						intent = new Intent(mypoint, ChannelPickerP2P.class);
					} else {
						intent = new Intent(mypoint, ChannelPicker.class);
						intent.putExtra("bssluse", mData.istls);
					}
					intent.putExtra("bssluse", mData.istls);
					intent.putExtra("add_alias", mData.str_alias);
					intent.putExtra("add_ip", mData.str_ip);
					intent.putExtra("add_port", Integer.toString(mData.num_port));
					intent.putExtra("add_id", mData.str_id);
					intent.putExtra("add_pw", mData.str_pw);
					intent.putExtra("win_dvr", mData.win_dvr);
					intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
					intent.putExtra("channel_enable", mData.ChannelEnable[0]);
					
					if (ch_pickmode == 0) {
						intent.putExtra("service_channel", mData.serviceChannel);
					} else {
						intent.putExtra("service_channel", 0);
					}
					if (mData.magic != null) {
						intent.putExtra("add_magic", mData.magic);
					} else {
						Log.w("MyCCTV(UnitList)", "magic number is null");
					}
					intent.putExtra("startFlag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getParent().startActivityForResult(intent, 0);
					break;
				case 1:
					if (mData.Expand == 0) {
						unitData mUnit = arrUnitData.get(position);
						mData.Expand = 1;
						mUnit.Expand = 1;
						if(mData.sitelist == null) {
							new GetUnitListNetCtrl(arrUnitData.get(position), this).GetUnitList();
						} else {		
							refreshList(false, false);
						} 
					} else {
						unitData mUnit = arrUnitData.get(position);
						mData.Expand = 0;
						mUnit.Expand = 0;
						if (mData.sitelist != null)
						{
							// collapse: drop the site rows listed right below this unit
							for (int i=0; i < mData.sitelist.size(); i++)
							{
								if (arrUnitData.size() > (position+1) && arrUnitData.get(position+1).win_dvr == 2) {
									arrUnitData.remove(position+1);										
								} else	{
									break;
								}
							}
							arrAdpater.get(arrAdpater.size()-1).notifyDataSetChanged();
						} 
					}
					
					dbAdapter.updateNote(Long.parseLong(mData.dbId), mData.str_ip,
							mData.str_alias, "" + mData.num_port, mData.str_id, mData.str_pw,
							mData.str_model, mData.str_name, mData.str_serial,
							"" + mData.cnt_channel, mData.wrs_server, mData.wrs_group,
							mData.discovery_type, "" + mData.win_dvr, "" + mData.Expand, "" + mData.NotiReceive);
					break;
				case 2:
					intent = new Intent(mypoint, ChannelPicker.class);
					intent.putExtra("bssluse", mData.istls);
					intent.putExtra("add_alias", mData.str_alias);
					intent.putExtra("add_ip", mData.parent.str_ip);
					intent.putExtra("add_port", Integer.toString(mData.parent.num_port));
					intent.putExtra("add_id", mData.parent.str_id);
					intent.putExtra("add_pw", mData.parent.str_pw);
					intent.putExtra("win_dvr", mData.win_dvr);
					intent.putExtra("add_serial", mData.str_serial);
					intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
					intent.putExtra("channel_enable", mData.ChannelEnable[0]);
					if (ch_pickmode == 0) {
						intent.putExtra("service_channel", mData.serviceChannel);
					} else {
						intent.putExtra("service_channel", 0);
					}

					if (mData.magic != null) {
						intent.putExtra("add_magic", mData.magic);
					} else {
						Log.w("MyCCTV(UnitList)", "magic number is null");
					}
					intent.putExtra("startFlag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getParent().startActivityForResult(intent, 0);
					break;
			}
		}
	}
	
	private unitData findUnitData(String ipaddr, int port, int diviceType) {
		unitData mData = new unitData();

		Cursor cursor = dbAdapter.fetchAllNotes();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mData.dbId = cursor.getString(0);
			mData.str_ip = cursor.getString(1);
			mData.str_alias = cursor.getString(2);
			mData.num_port = Integer.parseInt(cursor.getString(3));
			mData.str_id = cursor.getString(4);
			mData.str_pw = cursor.getString(5);
			mData.str_model = cursor.getString(6);
			mData.str_name = cursor.getString(7);
			mData.str_serial = cursor.getString(8);
			mData.cnt_channel = Integer.parseInt(cursor.getString(9));
			mData.wrs_server = cursor.getString(10);
			mData.wrs_group = cursor.getString(11);
			mData.discovery_type = cursor.getString(12);
			mData.win_dvr = Integer.parseInt(cursor.getString(13));
			if (mData.win_dvr == 10)
				mData.win_dvr = 0;
			mData.Expand = Integer.parseInt(cursor.getString(14));
			mData.NotiReceive = Integer.parseInt(cursor.getString(15));
			mData.bFind = 2;
			
			if (mData.str_ip.compareToIgnoreCase(ipaddr) == 0 
					&& mData.num_port == port
					&& mData.win_dvr == diviceType) {
				return mData;
			}
			cursor.moveToNext();
		}

		return null;
	}

	public void resumeUnit(JWebEyeParm parm) {
		if (parm.win_dvr == 2)
		{
			Intent intent = new Intent(mypoint, ChannelPicker.class);
			intent.putExtra("resume_unit", 1);
			intent.putExtra("service_channel", 0);
			intent.putExtra("channel_enable", parm.enable_ch);
			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getParent().startActivityForResult(intent, 0);			
			return;
		}
		unitData mData = findUnitData(parm.address, parm.port, parm.win_dvr);
		
		if (mData == null) {
			return;
		}

		Intent intent;
		if (mData.discovery_type.equals("p2p")) {
			intent = new Intent(mypoint, ChannelPickerP2P.class);
			intent.putExtra("add_alias", mData.str_alias);
			intent.putExtra("add_ip", mData.str_ip);
			intent.putExtra("add_port", Integer.toString(mData.num_port));
			intent.putExtra("add_id", mData.str_id);
			intent.putExtra("add_pw", mData.str_pw);
			intent.putExtra("win_dvr", mData.win_dvr);
			intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
			intent.putExtra("channel_enable", mData.ChannelEnable[0]);
		} else {
			intent = new Intent(mypoint, ChannelPicker.class);
			intent.putExtra("resume_unit", 1);
			intent.putExtra("channel_enable", mData.ChannelEnable[0]);
			intent.putExtra("startFlag", 1);
			intent.putExtra("bssluse", parm.bSSL);
		}

		int addUnitListMode = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);

		if (addUnitListMode == 0)
			intent.putExtra("service_channel", parm.service_channel);
		else
			intent.putExtra("service_channel", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getParent().startActivityForResult(intent, 0);
	}

	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		boolean isEdit = false;
		try {
			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				String tempAli = "";
				long index = Long.parseLong(data.getStringExtra("add_edit_num"));
				tempAli = data.getStringExtra("add_alias");
				if (tempAli.length() == 0) {
					if (data.getStringExtra("wrs_group") != null)
					{
						tempAli = data.getStringExtra("wrs_group");
					} else
					{
						tempAli = data.getStringExtra("add_ip");
					}
				}
				data.getStringExtra("add_edit_num");
				if (index != -1) {
					Iterator<unitData> iter = arrUnitData.iterator();
					while (iter.hasNext()) {
						unitData data_list = iter.next();
						if (data_list.dbId != null) {
							if (data_list.dbId.equals("" + index)) {
								dbAdapter.updateNote(Long.parseLong(data_list.dbId),
										data.getStringExtra("add_ip"), tempAli,
										data.getStringExtra("add_port"), data.getStringExtra("add_id"),
										data.getStringExtra("add_pw"), data.getStringExtra("unit_model"),
										data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
										data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"),
										data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"),
										data.getStringExtra("win_dvr"), data.getStringExtra("expand"), data.getStringExtra("noti_flag"));
								break;
							}
						}
					}
				} else {
					Cursor cursor = dbAdapter.fetchAllNotes();
					if(cursor.getCount() < 100) {
						dbAdapter.createNote(data.getStringExtra("add_ip"), tempAli,
								data.getStringExtra("add_port"), data.getStringExtra("add_id"),
								data.getStringExtra("add_pw"), data.getStringExtra("unit_model"),
								data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
								data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"),
								data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"),
								data.getStringExtra("win_dvr"), data.getStringExtra("expand"), data.getStringExtra("noti_flag"));
					} else {
						Toast.makeText(this, R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
					}
				}
				isEdit = true;
			}
			isRefresh = true;
    		refreshList(isEdit, true);	
		} catch (NullPointerException e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		} catch (RuntimeException e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		} catch (Exception e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		}
	}
}
