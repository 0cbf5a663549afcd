package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	
	private UnitDbAdapter dbAdapter;
	
	public  static ArrayList<unitData> 		arrUnitData = new ArrayList<unitData>();
	public 	ArrayList<EfficientAdapter> 	arrAdpater = new ArrayList<EfficientAdapter>();
	public  WebEye 			mypoint = this;
	private static int 		nunituse = 0;
	
	private boolean 		isShowAlert = false;
	
	public 	unitData tempUnit = null;
	
	private Handler			showNotiHandler = null;
	private Handler			createhandler = null;
	private String				mNotiInfo;
	private String kps_serial = "";
	private int 	kps_deletePosition = -1;
	
	private JWebEyeParm lastUnitParm = null;
	
	private String               deviceToken;
	private PresenceEventListener presenceEventListener;

	private View.OnClickListener btnAccountDialog_CancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AccountDialog.dismiss();
			removeDialog(3); // Ensures dialog is removed and cleaned up
		}
	};


	// AccountDialog SETTINGS
	protected int deletePosition = -1;
	public	Button  btnAccountDialog_OK,btnAccountDialog_Cancel;
	public	EditText 	EditTextAccountID,EditTextAccountPW;
	public Dialog AccountDialog;

	private void registerReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(
				tokenReceiver, TokenFetcher.INTENT_FILTER);
		localBroadcastManager.registerReceiver(
				presenceReceiver, PresenceEventListener.INTENT_FILTER);
		presenceEventListener = new PresenceEventListener(
				WebEye.this);
		presenceEventListener.register();
	}

	private void unregisterReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(tokenReceiver);
		localBroadcastManager.unregisterReceiver(presenceReceiver);
		presenceEventListener.unregister();
	}

	private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WebEye.this.updateToken();
		}
	};

	private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateToken();
		}
	};

	private void updateToken() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("MyCCTV(UnitList)", "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();
						deviceToken = token;
						SharedPreference.putSharedPreference(
								mypoint,
								"NotiToken",
								deviceToken);
						SendUnitListToServer();
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int nID) {
		isShowAlert = true;
		switch (nID) {
		case 1:
			View layout = LayoutInflater.from(this).inflate(R.layout.showchecker, null);
			final CheckBox dontShowAgain = (CheckBox)layout.findViewById(R.id.skip);
			return new AlertDialog.Builder(this).setIcon(null).setView(layout).setMessage(R.string.Your_device_is_connected_with_3G_You_can_be_charged_data_fees)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dontShowAgain.isChecked()){
								SharedPreference.putSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 1);
							}
							if(lastUnitParm != null){
								if(nunituse == 0){
									lastUnitConnect();
								}
								else{
									Message msg = createhandler.obtainMessage();
									createhandler.sendMessage(msg);	
								}
							}
							else{
								Message msg = createhandler.obtainMessage();
								createhandler.sendMessage(msg);	
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							processTerminate(false);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							processTerminate(false);
						}
					}).create();
		case 2:
			int message = R.string.unit_delete;
			if(Utility.this_pkname.equals("WG_KPS")) { message = R.string.kps_unit_delete;}
			return new AlertDialog.Builder(this).setIcon(null).setTitle(message)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if(Utility.this_pkname.equals("WG_KPS")) {
								if(deletePosition != -1)
								{
									unitData curdata = arrUnitData.get(deletePosition);
									kps_deletePosition = deletePosition;
									kps_serial = curdata.str_serial;
									deletePosition = -1;
								}
								setUnitList();
							}
							else{
								if(deletePosition != -1)
								{
									unitData curdata = arrUnitData.get(deletePosition);

									deletePosition = -1;
									dbAdapter.deleteNote(curdata.dbId);

									if(curdata.win_dvr == 1)
										RdsSubUnitDatabaseManage(true,curdata.dbId,arrUnitData);
									refreshList(true,false);
								}
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).create();

		case 3 :
			AccountDialog = new Dialog(this);
			AccountDialog.setContentView(R.layout.alert_ask_id);
			AccountDialog.setTitle(R.string.Please_Login);
			btnAccountDialog_OK = (Button) AccountDialog.findViewById(R.id.okdialogbutton);
			btnAccountDialog_OK.setOnClickListener(btnAccountDialog_OKOnClickListener);
			btnAccountDialog_Cancel = (Button) AccountDialog.findViewById(R.id.canceldialogbutton);
			btnAccountDialog_Cancel.setOnClickListener(btnAccountDialog_CancelOnClickListener);
			EditTextAccountID = (EditText) AccountDialog.findViewById(R.id.username_edit);
			EditTextAccountPW = (EditText) AccountDialog.findViewById(R.id.password_edit);

			EditTextAccountID.setText(tempUnit.str_id);
			EditTextAccountPW.setText(tempUnit.str_pw);

			return AccountDialog;
		case 101:
			View layout3G = LayoutInflater.from(this).inflate(R.layout.showchecker_2, null);
			return new AlertDialog.Builder(this).setIcon(null).setView(layout3G).setMessage(R.string.Your_device_isnt_connected_with_3G_or_WiFi_Please_Check_your_connection)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Message msg = createhandler.obtainMessage();
							createhandler.sendMessage(msg);	
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Message msg = createhandler.obtainMessage();
							createhandler.sendMessage(msg);	
						}
					}).create();
		default:
			break;
		}

		return null;
	}
	
	private void handleMonitorMessage(Message msg)  {
		
		dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
		tempUnit.str_name,tempUnit.str_model,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
		tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
		Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));

		removeDialog(3);
		AccountDialog = null;

		switch(tempUnit.win_dvr)
		{
		case 0:
			
			dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
			tempUnit.str_name,tempUnit.str_model,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
			tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
			Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));


			Intent intent;
			if(tempUnit.discovery_type.equals("p2p")){
				intent = new Intent(mypoint,
						ChannelPickerP2P.class);
			}
			else {
				intent = new Intent(mypoint,
						ChannelPicker.class);
			}
			int use_service = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);
			intent.putExtra("bssluse", tempUnit.istls);
			intent.putExtra("add_alias", tempUnit.str_alias);
			intent.putExtra("add_ip", tempUnit.str_ip);
			intent.putExtra("add_port", Integer.toString(tempUnit.num_port));
			intent.putExtra("add_id", tempUnit.str_id);
			intent.putExtra("add_pw", tempUnit.str_pw);
			intent.putExtra("win_dvr", tempUnit.win_dvr);
			intent.putExtra("cnt_channel", Integer.toString(tempUnit.cnt_channel));
			intent.putExtra("channel_enable", tempUnit.ChannelEnable[0]);
			if(use_service == 0)
				intent.putExtra("service_channel",tempUnit.serviceChannel);
			else
				intent.putExtra("service_channel",0);

			if(tempUnit.magic != null)
				intent.putExtra("add_magic", tempUnit.magic);
			else {Log.w("MyCCTV(UnitList)", "magic number is null");}

			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getParent().startActivityForResult(intent, 0);

			break;
		case 1:
			if(tempUnit.Expand == 0)
			{
				tempUnit.Expand = 1;
				if(tempUnit.sitelist == null)
				{
					GetUnitListNetCtrl mGetv = new GetUnitListNetCtrl(tempUnit,WebEye.this);
					mGetv.GetUnitList();
				}
				else
					refreshList(false,false);
			}
			else
			{
				tempUnit.Expand = 0;
				if(tempUnit.sitelist != null)
				{
					EfficientAdapter tADP = arrAdpater.get(arrAdpater.size()-1);

					tADP.notifyDataSetChanged();
				}
			}

			dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
			tempUnit.str_name,tempUnit.str_model,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
			tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
			Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));						

			break;				
		}						
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
    }
	

	private void handleShowNotiMessage(Message msg) {
		
		String locale;

		if(mNotiInfo.length() <= 0)
			return;
		
		long nextNotiTime = SharedPreference.getLongSharedPreference(mypoint,
				"NEXT_NOTI_TIME", 0);
		
		if( nextNotiTime != 0){
			long currentTime = System.currentTimeMillis();
			currentTime = currentTime / 1000;
			if(currentTime < nextNotiTime)
				return;
		}
		
		try{
		JSONObject jsonNoti = new JSONObject(mNotiInfo);
		int enable = jsonNoti.getInt("enable");
		String msg_default,msg_ko,msg_en,msg_ja;
		
		if(enable == 0)
			return;
		
		msg_ko = jsonNoti.getString("ko");
		msg_en = jsonNoti.getString("en");
		msg_ja = jsonNoti.getString("ja");
		
		msg_default = msg_en;
		
		locale = this.getResources().getConfiguration().locale.getLanguage();
			 
        if(locale.compareToIgnoreCase("ko") == 0){
        	msg_default = msg_ko;
        }else{
        	if(locale.compareToIgnoreCase("ja") == 0)
        	{
        		if(msg_ja.length() > 0)
        			msg_default = msg_ja;
        	}
        }
        
        if(msg_default.length() >0){
        	WebviewDialog infoDlg = new WebviewDialog(mypoint,msg_default,true,true);
        	infoDlg.show();	
        }
        
		}
		catch(Exception e)  
        { 
            e.printStackTrace();
        }
		
	}
	
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    String result = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;

	    inputStream.close();
	    return result;

	}
	
	private String GET(String url){
		InputStream inputStream = null;
		String result = "";
		
		try {
	  
	        // create HttpClient
	        HttpClient httpclient = new DefaultHttpClient();
	  
	        // make GET request to the given URL
	        HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	  
	        // receive response as inputStream
	        inputStream = httpResponse.getEntity().getContent();
	        
	        // convert inputstream to string
	        if(inputStream != null)
	            result = convertInputStreamToString(inputStream);
	        else
	            result = "inputStream not valid";
	        
	        mNotiInfo = result;
	        
	    } catch (Exception e) { 
	    	mNotiInfo = "";
	    	e.printStackTrace();
	    }
		Message msg = showNotiHandler.obtainMessage();
    	showNotiHandler.sendMessage(msg);
	     
		return result;
	}

}
