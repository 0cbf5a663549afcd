/*
 * Lists the devices found by a discovery request and returns the one the user taps to the
 * launching activity. onCreate reads the server and group from the intent and starts a
 * DiscoveryNetCtrl, whose callbacks collect each found unit in arrUnitData. A null result or a
 * failed login posts to handler, which on the main thread either shows the collected units or
 * toasts and closes if there are none. A tap goes from a row view through ClickUnit and
 * handlerclick to handleClickMessage, which puts the chosen unit's address, port, serial, name and
 * model into the result. onDestroy disconnects the controller.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActWRSSearchList extends Activity implements DiscoveryInterface{
	protected ListView listView;
	
	/**
	 * Units reported so far. The list is created on the first non-null result and stays null if
	 * nothing was found; the adapter holds this same list object.
	 */
	private ArrayList<DiscoveryNetCtrl.DiscoveryInfo> arrUnitData = null;
	private DiscoveryNetCtrl 	netCtrl = null;
	/**
	 * Alias for this activity, used from the inner adapter and listener.
	 */
	protected ActWRSSearchList mypoint= this;
	
	/**
	 * Carries row taps, with arg1 holding the list index.
	 */
	private Handler handlerclick = null;
	/**
	 * Carries discovery status: arg1 is 1 for a login failure and 2 for a null discovery result.
	 */
	private Handler handler = null;
	
	@Override
	protected void onDestroy() {
		// Disconnects the controller created in onCreate before the activity is torn down.
		if (netCtrl != null) {
			netCtrl.onDisconnect();
			netCtrl = null;
		}
		super.onDestroy();
	}

	@Override
	public void ptzSensorStatus(boolean[] sensorInfo, short[] DiSensor) {
		
	}

	@Override
	public void loginFail(JWebEyeParm parm, int reason) {
        // Failed connect WRS.
        Message msg = handler.obtainMessage();
        // arg1 = 1 picks the server-failure toast in handleMessage, but only if no units were
        // collected by the time it is handled.
        msg.arg1 = 1;
        handler.sendMessage(msg);
	}

	@Override
	public void loginOK(int nChID) {
	}

	@Override
	public void loginOK(JWebEyeParm parm) {
	}

	@Override
	public void FindUnit(unitData newdata){
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo m){
	    // A null entry ends the collection. arg1 = 2 makes handleMessage show the list, or the
	    // discovery-failure toast if arrUnitData is still empty.
	    if (m == null) {
            // Failed discovery.
            Message msg = handler.obtainMessage();
            msg.arg1 = 2;
            handler.sendMessage(msg);
            return;
        }
		if(arrUnitData==null){
        	arrUnitData = new ArrayList<>();
        }
		arrUnitData.add(m);
	}

	@Override
	public void FindSubUnitList(String serialnum, ArrayList<unitData> wrs_devs) {
	
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl netCtrl) {
	
	}

	@Override
	public void ptzDisconnect(int status) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wrs_list);
		// Both handlers are built here on the main thread, so their messages run on its looper.
		// They must exist before netCtrl starts calling back.
		handlerclick = new ClickHandler(this);
		handler = new MyHandler(this);
		
		listView = (ListView)findViewById(R.id.list);
		Intent intent = getIntent();
		unitData myunit = new unitData();
		// wrs_group always becomes the serial. Only select_type 0 also stores it as the group.
		int select_where_type = intent.getIntExtra("select_type", 0);
		myunit.wrs_server = intent.getStringExtra("wrs_server");
		myunit.str_serial = intent.getStringExtra("wrs_group");
		if(select_where_type == 0)
		{
		    myunit.wrs_group = intent.getStringExtra("wrs_group");
		}
		else
		{
		    myunit.str_serial = intent.getStringExtra("wrs_group");
		}

		// saved defaults to 1, so a missing extra goes straight to discovery.
		int intSaved = intent.getIntExtra("saved", 1);
		 if(intSaved == 0) { // pass the received entries back unchanged
			 Intent myIntent = new Intent();
			 
			 myIntent.putExtra("add_edit_num", intent.getStringExtra("add_edit_num"));
			 myIntent.putExtra("add_alias", intent.getStringExtra("add_alias"));
			 myIntent.putExtra("add_id", intent.getStringExtra("add_id"));
			 myIntent.putExtra("add_pw", intent.getStringExtra("add_pw"));
			 myIntent.putExtra("unit_model", intent.getStringExtra("unit_model"));
			 myIntent.putExtra("unit_name", intent.getStringExtra("unit_name"));
			 myIntent.putExtra("cnt_channel", intent.getStringExtra("cnt_channel"));
			 myIntent.putExtra("unit_serial", intent.getStringExtra("unit_serial"));
			 myIntent.putExtra("add_ip", intent.getStringExtra("add_ip"));
			 myIntent.putExtra("add_port", intent.getStringExtra("add_port"));
			 
			 // The result is tagged as a WRS discovery and also carries the server and group it
			 // used.
			 myIntent.putExtra("discovery_type", "wrs");
			 myIntent.putExtra("wrs_server", intent.getStringExtra("wrs_server"));
			 myIntent.putExtra("wrs_group", intent.getStringExtra("wrs_group"));
			 myIntent.putExtra("win_dvr", intent.getStringExtra("win_dvr"));
			 myIntent.putExtra("expand", intent.getStringExtra("expand"));
		 	
			 setResult(RESULT_OK, myIntent);
			 finish();
		 }
		// The controller gets myunit as its target and this activity as the callback receiver. A
		// select_type other than 0 or 1 creates it but sends no request.
		netCtrl = new DiscoveryNetCtrl(myunit, this);
		if(select_where_type == 0)	// connect to WRS server
		{
			netCtrl.requestWRSDiscovery(4097);
		}
		else if(select_where_type == 1)		// connect to DVR in same network
		{
			netCtrl.requestWRSDiscovery(16);
		}
	}

	/**
	 * Binds each DiscoveryInfo to a two-line row: IP address and port on top, model below.
	 */
	private class EfficientAdapter extends BaseAdapter {
		 
        private LayoutInflater mInflater;
        private ArrayList<DiscoveryNetCtrl.DiscoveryInfo> mylist = null;
       
	    private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
	         public void onClick(View v) {
	        	// The tag set in getView is the row position, which is also the index into
	        	// arrUnitData.
	        	final int index = (Integer)v.getTag();
	        	mypoint.ClickUnit(index);
	         }
	    };
	   
 
        public EfficientAdapter(Context context, ArrayList<DiscoveryNetCtrl.DiscoveryInfo> arrUnitData) {
            mInflater = LayoutInflater.from(context);
            mylist = arrUnitData;
        }
 
        @Override
        public int getCount() {
            return mylist.size();
        }
 
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the unit; getView reads units from mylist directly.
            return position;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row keeps its ViewHolder in the view tag, so inflation and findViewById
            // run only for new rows.
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.list_item_2text, null);
                holder = new ViewHolder();
                holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
                holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String main_val = new String();
            
            main_val  = getString(R.string.IP_Address) + ": " + mylist.get(position).IPAddr;
            main_val += ", "+  getString(R.string.Port) + ": " + Integer.toString(mylist.get(position).HttpdPort);
            holder.maintext.setText(main_val);
            
            String sub_val = getString(R.string.Model) + ": " + mylist.get(position).Model;
            holder.subtext.setText(sub_val);

	        System.out.println("find unit--" + mylist.get(position).IPAddr);
            
	        // Listener and tag are set on every bind because a recycled row may previously have
	        // shown another position.
	        holder.maintext.setOnClickListener(m_onLvItemClickListener);
            holder.maintext.setTag(position);
            holder.subtext.setOnClickListener(m_onLvItemClickListener);
            holder.subtext.setTag(position);
                       
            return convertView;
        }

        class ViewHolder {
            TextView maintext;
            TextView subtext;
        }
    }

    /**
     * Sends the tap through handlerclick, with arg1 carrying the list index.
     */
    public void ClickUnit(int index) {
    	Message msg = handlerclick.obtainMessage();
    	msg.arg1 = index;
    	handlerclick.sendMessage(msg); 	
    }
 
    private void handleClickMessage(Message msg)
    {
		// arg1 is the position tagged in getView. It matches arrUnitData because the adapter wraps
		// that same list.
		DiscoveryNetCtrl.DiscoveryInfo selected = arrUnitData.get(msg.arg1);		

		// return the selected unit to the caller
		Intent intent = mypoint.getIntent();
		// The extras go onto the launching intent, so the caller also gets back whatever it sent.
		// The port is returned as a string.
		intent.putExtra("add_ip", selected.IPAddr);
		intent.putExtra("add_port", Integer.toString(selected.HttpdPort));
		intent.putExtra("unit_serial", selected.SerialNum);
		intent.putExtra("unit_name", selected.Name);
		intent.putExtra("unit_model", selected.Model);
		
		mypoint.setResult(RESULT_OK, intent);
		mypoint.finish();	
    }
	/**
	 * Holds the activity weakly so a queued message does not keep a destroyed activity alive. If
	 * the activity has been collected, the tap is dropped.
	 */
	private static class ClickHandler extends Handler
	{
		private final WeakReference<ActWRSSearchList> mActivity;
		ClickHandler(ActWRSSearchList activity) { mActivity = new WeakReference<>(activity); }
		@Override
		public void handleMessage(Message msg)
		{
			ActWRSSearchList activity = mActivity.get();
			if (activity != null)
				activity.handleClickMessage(msg);
		}
	}

	private void handleMessage(Message msg){
    	// With no units, either message closes the activity after a toast chosen by arg1. With
    	// units present, either message (arg1 1 or 2) shows the list.
    	if(arrUnitData == null || arrUnitData.size() == 0){
    		if (msg.arg1 == 1)
                Toast.makeText(getApplicationContext(), R.string.Failed_to_connect_to_server_please_check_your_server_status_or_configuration, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
    		mypoint.finish();
    	}else{
        	// Set the adapter of the ListView
            EfficientAdapter ea = new EfficientAdapter(mypoint, arrUnitData);
            listView.setAdapter(ea);
    	}
    }
	/**
	 * Same weak-reference pattern as ClickHandler, here for discovery status messages.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<ActWRSSearchList> mActivity;
		MyHandler(ActWRSSearchList activity) { mActivity = new WeakReference<>(activity); }
		@Override
		public void handleMessage(Message msg)
		{
			ActWRSSearchList activity = mActivity.get();
			if (activity != null)
				activity.handleMessage(msg);
		}
	}	
}
