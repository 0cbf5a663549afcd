/*
 * Lets the user enter or edit one camera unit's connection details in one of three modes: a direct
 * TCP address and port, a WRS group ID or serial, or a P2P UID. Each mode has its own layout,
 * swapped in with setContentView. The find and connection-test buttons run chkDiscover, which
 * starts a DiscoveryNetCtrl or P2PConnector discovery (or opens ActWRSSearchList) and arms a
 * five-second FindTimeoutTask. Results come back through the DiscoveryInterface callback FindUnit,
 * which posts a success (0) or failure (10) message to a weak-referenced Handler that updates the
 * labels and buttons. Save checks the input and, when adding, rejects duplicates found in
 * WebEye.arrUnitData. It then returns the fields as string extras on the launching intent with
 * RESULT_OK. The shared state behind all of this is curData, parm, chkDiscover and
 * find_click_checker.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public class AddUnit  extends Activity implements DiscoveryInterface{
    /**
     * The mode constants are kept in mDiscoveryMode. They pick the layout, the field IDs that the
     * click handlers read, and the discovery_type string ("tcp", "wrs" or "p2p") returned on save.
     */
    final static int MODE_TCP = 0;
    final static int MODE_WRS = 1;
    final static int MODE_P2P = 2;
    private static final String TAG = "WebEye_AddUnit";
    public AddUnit me = null;
    /**
     * curData is filled from the intent in edit mode and from the text fields on find. FindUnit
     * then overwrites it with the discovered details. It is the record handed to DiscoveryNetCtrl
     * and P2PConnector, and the source of most result extras.
     */
    public unitData curData = new unitData();
    public JWebEyeParm parm = new JWebEyeParm();
    private AddUnit mypoint = this;
    private WebEye main = null;
    public Spinner      spinnerSelectID  = null;
    /**
     * SELECT_ID_TYPE holds the spinner position in WRS mode: 0 means the ID field holds a group
     * ID, 1 a serial number. onCreate sets it for edits and the spinner listener updates it.
     */
    public int         SELECT_ID_TYPE   = 0;
    

    public ImageButton btnSave = null, btnConnTest = null;

    private int mDiscoveryMode = MODE_TCP;
    /**
     * mDbNum is -1 when adding a new unit, otherwise the number parsed from add_edit_num. A value
     * other than -1 turns off both duplicate checks, and the value is echoed back on save.
     */
    private int mDbNum = -1;
    private int mEditFlag = 0; // 0:normal  1:Edit
    /**
     * mPrevAddress, mPrevPort and mPrevID hold the values loaded for an edit. Save compares the
     * current fields against them so that an unchanged unit can be saved without a new search.
     */
    private String mPrevAddress = "";
    private int mPrevPort = 0;
    private String mPrevID      = "";

    /**
     * chkDiscover is true while the pending action is a connection test (ccbtn_discover) and false
     * for a find or save. handleMessage and FindUnit use it to choose dialog handling, toast text
     * and whether to verify the login.
     */
    private boolean chkDiscover = false;
    private boolean findWrs = false;
    private boolean chkwrs = false;

    public DiscoveryNetCtrl netCtrl = null;
    private String serial = null;
    /**
     * find_click_checker becomes 1 when a search is started, when a search-list result is
     * accepted, or when the edit fields match the loaded values. Save skips its own validation and
     * warnings only when it is 1. A cancelled or failed search-list result resets it to 0.
     */
    private int find_click_checker;

    ArrayList<String> arrUnitName = new ArrayList<String>();

    private ProgressDialog dialog;
    private FrameLayout progress_layout;
    /**
     * The handler is created in onCreate, so messages posted from FindUnit or chkDiscover are
     * handled on the thread that ran onCreate.
     */
    private Handler handler = null;
    /**
     * mTimer and mTask form the timeout for a pending discovery. Each attempt builds a fresh pair,
     * because a cancelled java.util.Timer or an already scheduled TimerTask cannot be scheduled
     * again.
     */
    private FindTimeoutTask mTask;
    private Timer mTimer;
    private String return_msg;

    private InputMethodManager imm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        find_click_checker = 0;
        handler = new MyHandler(this);
        Intent intent = getIntent();

        // Edit mode is signalled by a non-empty add_edit_num string extra. Text that is not a
        // decimal integer makes parseInt throw NumberFormatException here.
        String strEditNum  = intent.getStringExtra("add_edit_num");
        if (strEditNum != null && strEditNum.length() != 0) {
        	mDbNum = Integer.parseInt(strEditNum);
        	// If add_edit_num was given, strEditNum now holds the cnt_channel extra; otherwise it
        	// keeps its null or empty value. Every later edit-mode test in onCreate checks this
        	// string.
        	strEditNum = intent.getStringExtra("cnt_channel");
        	if (strEditNum != null && strEditNum.length() != 0) {
        		parm.cnt_channel = Integer.parseInt(strEditNum);
        		curData.cnt_channel = parm.cnt_channel;
        	}
        }
                
        String strNotiFlag = intent.getStringExtra("noti_flag");
        Log.i(TAG, "strNotiFlag:::" + strNotiFlag);
        // A missing noti_flag means notifications are on (1). A value that is present must be a
        // decimal integer.
        if (strNotiFlag == null) {
        	curData.NotiReceive = 1;
        } else {
        	curData.NotiReceive = Integer.parseInt(strNotiFlag);
        }
        mEditFlag = intent.getIntExtra("edit_flag", 0);
        String strDiscoveryType = intent.getStringExtra("discovery_type");
        // discovery_type "wrs" or "p2p" selects those modes. Any other value, including null,
        // falls through to TCP.
        if ((strDiscoveryType != null) && (strDiscoveryType.compareTo("wrs") == 0)) {
	        chkwrs = true;
	        mDiscoveryMode = MODE_WRS;
	        setContentView(R.layout.wrs_add_unit);
	        if (strEditNum != null && strEditNum.length() != 0) {
		        curData.str_ip = intent.getStringExtra("add_ip");
		        // For a WRS edit, add_port must be a decimal string, and wrs_group and add_alias
		        // must be non-null, because parseInt and equals are called on them directly.
		        curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
		        curData.wrs_server = intent.getStringExtra("wrs_server");
		        serial = intent.getStringExtra("add_serial");
		        
		        // If the intent has no WRS server, the server string resource is used instead.
		        if (curData.wrs_server == null)
		        	curData.wrs_server = getString(R.string.www_webgateinc_com);
		        
		        curData.wrs_group = intent.getStringExtra("wrs_group");
		    	// The spinner is built here, but the saved selection is applied later in
		    	// initButton. The Static and P2P buttons are hidden so an edit cannot switch
		    	// modes.
		    	setLayoutSelectSpinner();
	        	((Button)findViewById(R.id.Btn_Static)).setVisibility(View.GONE);
	        	((Button)findViewById(R.id.Btn_P2P)).setVisibility(View.GONE);
		        // A non-empty group means the unit was stored by group ID. An empty group means it
		        // was stored by serial, so the serial becomes the shown and compared ID. Example:
		        // wrs_group "" and add_serial "ABC" put "ABC" in the ID field with the Serial item
		        // selected.
		        if (!curData.wrs_group.equals("")) {
		        	mPrevID = intent.getStringExtra("wrs_group");
		        	SELECT_ID_TYPE = 0; 
		        }
		    	else { 
		    		mPrevID = serial;
		    		SELECT_ID_TYPE = 1;
		    	}
		        // An empty alias falls back to the group ID or serial chosen above.
		        if (!intent.getStringExtra("add_alias").equals("")) {
			        ((EditText)findViewById(R.id.add_alias_wrs)).setText(intent.getStringExtra("add_alias"));
		        } else {
		        	((EditText)findViewById(R.id.add_alias_wrs)).setText(mPrevID);
		        } 
				if (intent.getStringExtra("wrs_server") != null && !intent.getStringExtra("wrs_server").equals("")) {
					((EditText)findViewById(R.id.add_wrs_server_wrs)).setText(intent.getStringExtra("wrs_server"));
				} else {
					((EditText)findViewById(R.id.add_wrs_server_wrs)).setText("mycam.example");
				}		
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setEnabled(false);
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setFocusable(false);
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setClickable(false);

		        ((EditText)findViewById(R.id.add_group_id_wrs)).setText(mPrevID);
		        ((EditText)findViewById(R.id.add_id_wrs)).setText(intent.getStringExtra("add_id"));
			    ((EditText)findViewById(R.id.add_pw_wrs)).setText(intent.getStringExtra("add_pw"));
				((EditText)findViewById(R.id.add_group_id_wrs)).addTextChangedListener(mKeyListener);	 
	        }
        } else if ((strDiscoveryType != null) && (strDiscoveryType.compareTo("p2p") == 0)) {
	        mDiscoveryMode = MODE_P2P;
	        setContentView(R.layout.p2p_add_unit);
	        if (strEditNum != null && strEditNum.length() != 0) {
		        curData.str_ip = intent.getStringExtra("add_ip");
		        curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
		        // In P2P mode the UID is stored in str_ip, so mPrevAddress holds the UID for the
		        // comparison on save.
		        mPrevAddress = curData.str_ip;
		        serial = intent.getStringExtra("add_serial");
	        	((Button)findViewById(R.id.Btn_Static)).setVisibility(View.GONE);
	        	((Button)findViewById(R.id.Btn_Dynamic)).setVisibility(View.GONE);
		        ((EditText)findViewById(R.id.add_alias_p2p)).setText(intent.getStringExtra("add_alias"));
		        ((EditText)findViewById(R.id.add_ip_p2p)).setText(intent.getStringExtra("add_ip"));
			    ((EditText)findViewById(R.id.add_pw_p2p)).setText(intent.getStringExtra("add_pw"));
			    ((EditText)findViewById(R.id.add_id_p2p)).setText(intent.getStringExtra("add_id"));
				((EditText)findViewById(R.id.add_ip_p2p)).addTextChangedListener(mKeyListener);
			    // connect_status 1 shows the fast label and 2 the slow label. -1 (missing) or any
			    // other value leaves the layout's default text.
			    int cnt_status = intent.getIntExtra("connect_status", -1);
			    TextView connect_status = (TextView)findViewById(R.id.unit_status);
			    if (connect_status != null) {
				    if (cnt_status == 1) {
				    	connect_status.setText(R.string.status_fast);
				    }
				    else if (cnt_status == 2) {
				    	connect_status.setText(R.string.status_slow);
				    }
			    }
	        }
        } else {
	        mDiscoveryMode = MODE_TCP;
	        setContentView(R.layout.layout_table_sub1);
	        if (strEditNum != null && strEditNum.length() != 0) {
	        	((Button)findViewById(R.id.Btn_Dynamic)).setVisibility(View.GONE);
	        	((Button)findViewById(R.id.Btn_P2P)).setVisibility(View.GONE);
	        	((EditText)findViewById(R.id.add_ip_tcp)).setText(intent.getStringExtra("add_ip"));
		        ((EditText)findViewById(R.id.add_alias_tcp)).setText(intent.getStringExtra("add_alias"));
		        ((EditText)findViewById(R.id.add_port_tcp)).setText(intent.getStringExtra("add_port"));
			    ((EditText)findViewById(R.id.add_id_tcp)).setText(intent.getStringExtra("add_id"));
			    ((EditText)findViewById(R.id.add_pw_tcp)).setText(intent.getStringExtra("add_pw"));
			    // add_port may be absent in TCP mode. In that case num_port keeps its default, and
			    // mPrevPort records that default.
			    curData.str_ip = intent.getStringExtra("add_ip");
		        if (intent.getStringExtra("add_port") != null)
			        curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
		        mPrevAddress = curData.str_ip;
		        mPrevPort = curData.num_port;
	        }
			((EditText)findViewById(R.id.add_ip_tcp)).addTextChangedListener(mKeyListener);
			((EditText)findViewById(R.id.add_port_tcp)).addTextChangedListener(mKeyListener);
        }
        progress_layout = (FrameLayout) findViewById(R.id.progress_layout);
        // The notification checkbox is ticked for any non-zero NotiReceive.
        boolean bNotiFlag = !(curData.NotiReceive == 0);
        CheckBox checkNotiFlag = ((CheckBox)findViewById(R.id.check_noti_flag));
        checkNotiFlag.setChecked(bNotiFlag);
        if (strEditNum != null && strEditNum.length() != 0) {
			String unitModel = intent.getStringExtra("add_model");
        	String unitName = intent.getStringExtra("add_name");
        	boolean unitInfoSuccess = false;
        	// Model and name are shown only when both are non-empty. unitInfoSuccess then tells
        	// initButton not to blank them.
        	if ((unitModel!=null && unitModel.length()!=0) && (unitName!=null && unitName.length()!=0)) {
				((TextView)findViewById(R.id.unit_model)).setText(intent.getStringExtra("add_model"));
				((TextView)findViewById(R.id.unit_name)).setText(intent.getStringExtra("add_name"));
				curData.str_model = unitModel;
				curData.str_name = unitName;
				unitInfoSuccess = true;
        	}
			
			initButton(unitInfoSuccess);
	        curData.str_id = intent.getStringExtra("add_id");
	        curData.str_pw = intent.getStringExtra("add_pw");
	        curData.str_alias = intent.getStringExtra("add_alias");
	        curData.str_serial = intent.getStringExtra("add_serial");
	        // In edit mode, win_dvr and expand must be present as decimal strings.
	        curData.win_dvr = Integer.parseInt(intent.getStringExtra("win_dvr"));
	        curData.Expand = Integer.parseInt(intent.getStringExtra("expand"));

	        // discovery_type is stored exactly as received; in TCP mode it may be null. The WRS
	        // test path in chkDiscover fills in "wrs" when it is empty.
	        curData.discovery_type = strDiscoveryType;

        } else {
            // In add mode, initButton blanks the name and model labels.
            initButton(false);
        }

		mTimer = null;
    	mTask = null;

		// me is the reference handed to each FindTimeoutTask that chkDiscover creates.
		me = this;
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Fills the WRS spinner with two items. Their positions match the SELECT_ID_TYPE values: 0 for
     * group ID, 1 for serial. Picking an item updates SELECT_ID_TYPE and swaps the ID field's
     * hint.
     */
    private void setLayoutSelectSpinner() {
    	spinnerSelectID = (Spinner)findViewById(R.id.spinner_SelectID);
    	
    	ArrayList<String> mSpinnerItems = new ArrayList<String>();
    	mSpinnerItems.add(getResources().getString(R.string.Group_ID));
    	mSpinnerItems.add(getResources().getString(R.string.Serial));
    	
    	ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinnerItems);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinnerSelectID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                	((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    SELECT_ID_TYPE = position;
                    if ( SELECT_ID_TYPE == 0 )
                    	((EditText)findViewById(R.id.add_group_id_wrs)).setHint(getResources().getString(R.string.Input_Group_ID));
                    else if ( SELECT_ID_TYPE == 1 ) 
                    	((EditText)findViewById(R.id.add_group_id_wrs)).setHint(getResources().getString(R.string.Input_Serial_Number));
                    	
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                	;
                }
        	}

        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });
        
        spinnerSelectID.setAdapter(aa);
    }
    
    /**
     * Rebinds every click listener and button reference, and must run after each setContentView,
     * because the new layout creates new views. It also sets the notification checkbox and
     * localized images, and blanks the unit labels unless unitInfoSuccess is true. It binds the QR
     * button in P2P mode, and in WRS mode rebuilds the spinner with SELECT_ID_TYPE selected.
     */
    private void initButton(boolean unitInfoSuccess) {
    	boolean bNotiFlag = !(curData.NotiReceive == 0);
        CheckBox checkNotiFlag = (CheckBox)findViewById(R.id.check_noti_flag);
        checkNotiFlag.setChecked(bNotiFlag);

        ((ImageButton) findViewById(R.id.ccbtn_find)).setOnClickListener(mClickListener);
        ((ImageButton) findViewById(R.id.ccbtn_save)).setOnClickListener(mClickListener);
		btnSave = (ImageButton) findViewById(R.id.ccbtn_save);

        ((ImageButton) findViewById(R.id.ccbtn_discover)).setOnClickListener(mClickListener);
		btnConnTest = (ImageButton) findViewById(R.id.ccbtn_discover);

		String language = getResources().getConfiguration().locale.getLanguage();
		// The button images follow the locale language: Korean and Japanese have their own images,
		// and any other language gets the English set.
		if (language.compareToIgnoreCase("ko") == 0) {
			((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_kr);
			((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_kr);
		} else if (language.compareToIgnoreCase("ja") == 0) {
			((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_jp);
			((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_jp);
		} else {
			((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_en);
			((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_en);
		}

        // Save starts out enabled. handleMessage and mKeyListener only ever enable it again.
        btnSave.setEnabled(true);

		if (unitInfoSuccess == false) {
			((TextView) findViewById(R.id.unit_name)).setText("");
			((TextView) findViewById(R.id.unit_model)).setText("");
    	}		
        
        ((Button)findViewById(R.id.Btn_Dynamic)).setOnClickListener(mClickListener);    
        ((Button)findViewById(R.id.Btn_Static)).setOnClickListener(mClickListener);    
        ((Button)findViewById(R.id.Btn_P2P)).setOnClickListener(mClickListener);
        
        // The QR button is bound only in P2P mode and the spinner only in WRS mode.
        if (mDiscoveryMode == MODE_P2P)
        	((ImageButton)findViewById(R.id.Btn_QRCode)).setOnClickListener(mClickListener);
        else if (mDiscoveryMode == MODE_WRS) {
	        setLayoutSelectSpinner();
	        spinnerSelectID.setSelection(SELECT_ID_TYPE);
        }
    }
    /**
     * A single listener serves every button and dispatches on the view ID. The mode buttons swap
     * the layout, find and test start a discovery, and save validates, checks for duplicates, then
     * finishes with a result.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.Btn_Dynamic:
                // Switching layouts drops whatever was typed in the old fields. Values kept in
                // curData, such as wrs_server, are written back into the new layout.
                setContentView(R.layout.wrs_add_unit);
                
                mDiscoveryMode = MODE_WRS;
                if (curData.wrs_server == null)
                	curData.wrs_server = "mycam.example";
                
                ((EditText)findViewById(R.id.add_wrs_server_wrs)).setText(curData.wrs_server);
                
                initButton(false);
                break;

            case R.id.Btn_Static:
            	mDiscoveryMode = MODE_TCP;
                setContentView(R.layout.layout_table_sub1);
                
                initButton(false);
                break;
                
            case R.id.Btn_P2P:
	            mDiscoveryMode = MODE_P2P;
				setContentView(R.layout.p2p_add_unit);

				initButton(false);
                break;
                
            case R.id.Btn_QRCode: 
            	// Starts a zxing barcode scan. Its result comes back in onActivityResult under
            	// IntentIntegrator's request code 0xC0DE, and the scanned text fills the UID
            	// field.
            	IntentIntegrator integrator = new IntentIntegrator(mypoint);
                integrator.initiateScan();
            	break;
            	
            case R.id.ccbtn_find:
            	// Find runs with chkDiscover false, so the result is reported as a search and no
            	// progress dialog appears. WRS mode opens the search list instead, so the toast is
            	// skipped there.
            	chkDiscover = false;

            	if (mDiscoveryMode != MODE_WRS) {
            		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + "...", Toast.LENGTH_LONG).show();
            	}
            	chkDiscover();
                break;
            case R.id.ccbtn_discover:
            	// Test runs with chkDiscover true, which shows the progress dialog. For a non-P2P
            	// unit, FindUnit also checks the login.
            	chkDiscover = true;
            	chkDiscover();
               	break;

            case R.id.ccbtn_save:
            	chkDiscover = false;

				// When editing, an unchanged TCP address and port, WRS ID or P2P UID marks the
				// unit as already found, so save keeps the stored details. An empty TCP port
				// counts as 80: a previous port of 80 with an empty field counts as unchanged.
				if (mEditFlag == 1) {
					if (mDiscoveryMode == MODE_TCP) {
						String strTmpAdress = ((EditText)findViewById(R.id.add_ip_tcp)).getText().toString();
						String strTmpPort = ((EditText)findViewById(R.id.add_port_tcp)).getText().toString();
						int tmpPort;
						if (strTmpPort.equals("") == true) {
							strTmpPort = "80";
						}
						tmpPort = Integer.parseInt(strTmpPort);
						if (strTmpAdress.equalsIgnoreCase(mPrevAddress) && tmpPort == mPrevPort) {
							find_click_checker = 1;
						}
					} else if (mDiscoveryMode == MODE_WRS) {
						String strTmpId = ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString();
						if (strTmpId.equals(mPrevID)) {
							find_click_checker = 1;
						}
					} else if (mDiscoveryMode == MODE_P2P) {
						String strTmpAdress = ((EditText)findViewById(R.id.add_ip_p2p)).getText().toString();
						if (strTmpAdress.equalsIgnoreCase(mPrevAddress)) {
							find_click_checker = 1;
						}
					}
				}

                // Pending P2P discovery items are cleared before either save path runs.
                P2PConnector.getInstance().removeAllDiscoveryItem();

				// If a search has already been started or accepted, or the edit is unchanged, save
				// goes straight to the duplicate check and the result.
				if (find_click_checker == 1) {

				} else {

					// Without a prior search, TCP validates the fields the same way chkDiscover
					// does, starts a discovery with a login check and carries on to save. P2P and
					// WRS instead warn the user and stay on the screen.
					if (mDiscoveryMode == MODE_TCP) {
						ImageButton btn = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
						imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
						curData.str_ip = parm.address = ((EditText) findViewById(R.id.add_ip_tcp)).getText().toString();
						String strTmp = ((EditText) findViewById(R.id.add_port_tcp)).getText().toString();
						if (strTmp == null || strTmp.length() == 0) {
							curData.num_port = 0;
						} else {
							curData.num_port = parm.port = Integer.parseInt(strTmp);
						}
						if (curData.str_ip.length() == 0) {
							Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_ip_address1), Toast.LENGTH_SHORT).show();
							((EditText) findViewById(R.id.add_ip_tcp)).setFocusableInTouchMode(true);
							((EditText) findViewById(R.id.add_ip_tcp)).requestFocus();
							imm.showSoftInput(((EditText) findViewById(R.id.add_ip_tcp)), 0);
							return;
						} else if (curData.num_port < 1 || curData.num_port > 65535) {
							Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Port_number_should_be_1_65535), Toast.LENGTH_SHORT).show();
							((EditText) findViewById(R.id.add_port_tcp)).setFocusableInTouchMode(true);
							((EditText) findViewById(R.id.add_port_tcp)).requestFocus();
							imm.showSoftInput(((EditText) findViewById(R.id.add_port_tcp)), 0);
							return;
						}
						RequestTCP(curData.str_ip, curData.num_port, true);
					} else if (mDiscoveryMode == MODE_P2P) {
						String strTmp = ((EditText) findViewById(R.id.add_ip_p2p)).getText().toString();
						if (strTmp == null || strTmp.length() == 0) {
							Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_UID), Toast.LENGTH_SHORT).show();
							((EditText) findViewById(R.id.add_ip_p2p)).setFocusableInTouchMode(true);
							((EditText) findViewById(R.id.add_ip_p2p)).requestFocus();
							imm.showSoftInput(((EditText) findViewById(R.id.add_ip_p2p)), 0);
							return;
						}
						Toast.makeText(getApplicationContext(), mypoint.getText(R.string.wrs_find_warning), Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (((EditText) findViewById(R.id.add_group_id_wrs)).getText().toString().length() == 0) {
							Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_group_ID), Toast.LENGTH_SHORT).show();
							((EditText) findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
							((EditText) findViewById(R.id.add_group_id_wrs)).requestFocus();
							imm.showSoftInput(((EditText) findViewById(R.id.add_group_id_wrs)), 0);
							return;
						}
						Toast.makeText(getApplicationContext(), mypoint.getText(R.string.wrs_find_warning), Toast.LENGTH_SHORT).show();
						return;
					}
				}

                // Duplicates are checked only when adding. A listed unit counts as a duplicate
                // when its address and port match and its win_dvr is not 2, or when it is a p2p
                // unit with the same UID in str_ip. Example: with host A port 80 listed as win_dvr
                // 0, adding host A port 80 is rejected, but host A port 8080 is accepted.
                if (mDbNum == -1) {
					if ( WebEye.arrUnitData != null ) {
						int arrUnitDataSize = WebEye.arrUnitData.size();

						for (int i = 0; i < arrUnitDataSize; i++) {
							unitData tmp_data = WebEye.arrUnitData.get(i);
							if (tmp_data != null && tmp_data.str_ip.equals(curData.str_ip) && tmp_data.num_port == curData.num_port &&  tmp_data.win_dvr != 2) {
								Toast.makeText(getApplicationContext(), R.string.This_unit_is_already_on_the_list, Toast.LENGTH_LONG).show();
								return;
							} else if (tmp_data != null && tmp_data.discovery_type != null && tmp_data.discovery_type.equals("p2p") && tmp_data.str_ip.equals(curData.str_ip)) {
								Toast.makeText(getApplicationContext(), R.string.This_unit_is_already_on_the_list, Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
                }

                // Wait up to 500 ms for the unit name and model to arrive
                try{
                	// The loop spins on the current thread, polling the name and model that
                	// FindUnit writes into curData. It exits as soon as both are non-null or 500
                	// ms have passed, whichever comes first; the catch only prints the stack
                	// trace.
                	long time1 = System.currentTimeMillis();
                	long time2= 0;

					do {
                		time2 = System.currentTimeMillis();
                		if ((time2 - time1) >= 500) {
                			break;
                		}
						if (curData.str_name != null && curData.str_model != null) {
							break;
						}
                	}
                	while (true);

                }catch (Exception e){
                	e.printStackTrace();
                }

                // The result reuses the launching intent, so any incoming extras not overwritten
                // below go back unchanged. Numbers are sent as decimal strings.
                Intent data = getIntent();
                data.putExtra("add_edit_num", Integer.toString(mDbNum));
				data.putExtra("unit_model", curData.str_model);
				data.putExtra("unit_name", curData.str_name);
                data.putExtra("cnt_channel", Integer.toString(curData.cnt_channel));
                data.putExtra("unit_serial", serial);

                data.putExtra("add_ip", curData.str_ip);
                data.putExtra("add_port", Integer.toString(curData.num_port));
                CheckBox checkNotiFlag = ((CheckBox)findViewById(R.id.check_noti_flag));
                // The notification flag is read from the checkbox at save time and stored as 1 or
                // 0.
                curData.NotiReceive = checkNotiFlag.isChecked() ? 1 : 0;
                data.putExtra("noti_flag", Integer.toString(curData.NotiReceive));
                
                
                if (mDiscoveryMode == MODE_TCP) {
                	data.putExtra("discovery_type", "tcp");
	                data.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_tcp)).getText().toString());
	                data.putExtra("add_id", ((EditText)findViewById(R.id.add_id_tcp)).getText().toString());
	                data.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_tcp)).getText().toString());
                } else if (mDiscoveryMode == MODE_P2P) {
                	data.putExtra("discovery_type", "p2p");
                	data.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_p2p)).getText().toString());
	                data.putExtra("add_id", ((EditText)findViewById(R.id.add_id_p2p)).getText().toString());
	                data.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_p2p)).getText().toString());

					// P2P discovery is ended before the screen closes.
					P2PConnector.getInstance().EndDiscovery();
                } else if (mDiscoveryMode == MODE_WRS) {
                    data.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_wrs)).getText().toString());
                    data.putExtra("add_id", ((EditText)findViewById(R.id.add_id_wrs)).getText().toString());
			        data.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_wrs)).getText().toString());
			        
                	data.putExtra("discovery_type", "wrs");
                	data.putExtra("wrs_server", ((EditText)findViewById(R.id.add_wrs_server_wrs)).getText().toString());

					// In serial mode the group is returned empty. The serial chosen in the search
					// list is returned in unit_serial instead.
					if (SELECT_ID_TYPE == 0 )
						data.putExtra("wrs_group", ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString());
					else {
				    	data.putExtra("wrs_group", "");
					}
				    data.putExtra("saved", 0);
	            }
                data.putExtra("win_dvr", curData.win_dvr + "");
                // expand is never returned as 0; 0 becomes 1.
                if (curData.Expand == 0) curData.Expand = 1;
                data.putExtra("expand", curData.Expand + "");

                Utility.try2SleepMilliSec(30);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    };

    /**
     * Cancelling the timer stops a pending timeout from running after the screen is gone.
     * Disconnecting netCtrl ends any discovery still in progress.
     */
    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
        if (netCtrl != null) {
            netCtrl.onDisconnect();
            netCtrl = null;
        }
        super.onDestroy();
    }
    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AddUnit> mActivity;
        MyHandler(AddUnit activity) {
            mActivity = new WeakReference<AddUnit>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            AddUnit activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * what 10 means failure and any other value means success. Both branches dismiss the test
     * dialog when chkDiscover is set and re-enable the find and save buttons. On success the
     * labels show curData's name and model, and connectStatus 1 or 2 picks the fast or slow text.
     */
    private void handleMessage(Message msg){
    	if (msg.what == 10) {
    		if (chkDiscover) {
    			if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
    			Toast.makeText(getApplicationContext(), mypoint.getText(R.string.DiscoveryFailed), Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " +mypoint.getText(R.string.Failed), Toast.LENGTH_SHORT).show();
    		}

    		((TextView) findViewById(R.id.unit_name)).setText("");
    		((TextView) findViewById(R.id.unit_model)).setText("");

    		ImageButton btn = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
			btn.setEnabled(true);
			btnSave.setEnabled(true);
    	} else {
    		if (chkDiscover) {
	    		if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
	    		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.DiscoverySuccess), Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " +mypoint.getText(R.string.Success), Toast.LENGTH_SHORT).show();
    		}

    		((TextView) findViewById(R.id.unit_name)).setText(curData.str_name);
    		((TextView) findViewById(R.id.unit_model)).setText(curData.str_model);
    		TextView connect_status = (TextView)findViewById(R.id.unit_status);
		    if (connect_status != null) {
			    if (curData.connectStatus == 1) {
			    	connect_status.setText(R.string.status_fast);
			    }
			    else if (curData.connectStatus == 2) {
			    	connect_status.setText(R.string.status_slow);
			    }
		    }

    		ImageButton btn = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
			btn.setEnabled(true);
			btnSave.setEnabled(true);
    	}
    }

    /**
     * Any edit to a watched ID or address field blanks the shown name and model, because they
     * belonged to the previous value, and re-enables save.
     */
    TextWatcher mKeyListener = new TextWatcher() {
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		if (btnSave != null) {
    			btnSave.setEnabled(true);
    		}
	        ((TextView) findViewById(R.id.unit_name)).setText("");
    		((TextView) findViewById(R.id.unit_model)).setText("");
    	}

    	public void afterTextChanged(Editable s) {
    		
    	}
    };


    /**
     * Making the overlay clickable lets it take taps so they do not reach the form underneath.
     * deleteProgress undoes both settings.
     */
    public void showProgress() {
         WebEye.NSLog.d(TAG,"showProgress");
         progress_layout.setVisibility(View.VISIBLE);
         progress_layout.setClickable(true);

     }

     public void deleteProgress() {
         WebEye.NSLog.d(TAG,"delete Progress");
         progress_layout.setVisibility(View.GONE);
         progress_layout.setClickable(false);
     }

     /**
      * Copies the address and credentials into parm and disconnects any earlier DiscoveryNetCtrl
      * so only one is live. It then starts a new TCP discovery. bReq sets checkLogin: chkDiscover
      * and save pass true, and the search-list result passes false.
      */
     protected void RequestTCP(String ip, int port, boolean bReq) {
    	 curData.str_ip = parm.address = ip;
    	 curData.num_port = parm.port = port;
         parm.webeyeService = mypoint;
         parm.username = curData.str_id;
         parm.password = curData.str_pw;
         parm.win_dvr = curData.win_dvr;
         parm.serial = curData.str_serial;
         if (netCtrl != null) {
        	 netCtrl.onDisconnect();
        	 netCtrl = null;
         }
         netCtrl = new DiscoveryNetCtrl(curData, parm);
         netCtrl.checkLogin = bReq;
         netCtrl.requestTCPDiscovery((short)0xFF,(short)0xFF,(short)0xFF,(short)0xFF);
     }

     /**
      * Puts the UID into str_ip and parm.address, registers curData with the shared P2PConnector
      * and starts discovery. Save clears these items again with removeAllDiscoveryItem.
      */
     protected void RequestTCP_P2P(String id) {
     	curData.str_ip = parm.address = id;
     	parm.webeyeService = mypoint;
		 P2PConnector.getInstance().addDiscoveryItem(curData, parm);
		 P2PConnector.getInstance().startDiscovery(0);
     }

    /**
     * Compares against str_ip because P2P units keep their UID there. It returns true at the first
     * match and false for an empty list.
     */
    private boolean isDuplicatedUnit(String _serial, ArrayList<unitData> units) {
		boolean result = false;

		for (unitData eachUnitData : units) {
			String unitSerial = eachUnitData.str_ip;
			if (unitSerial != null && unitSerial.equals(_serial)) {
				result = true;
				break;
			}
		}

		return result;
	}

    /**
     * A dialog is created only when none exists. handleMessage dismisses it and sets it to null,
     * so each test gets exactly one dialog, and because it cannot be cancelled it stays up until a
     * result message arrives.
     */
    public void showProgressDiscover() {
    	if (dialog == null) {
	    	dialog = new ProgressDialog(this);
	    	dialog.setCancelable(false);
	    	dialog.setMessage(mypoint.getText(R.string.DiscoveryConnect)+"..");
			dialog.show();
    	}
    }

    /**
     * Shared by find and test, which differ only in the chkDiscover flag. Any earlier timer is
     * cancelled first so that only the newest attempt can time out. Any exception cancels the
     * timer and posts failure message 10, which re-enables the buttons and shows a failure toast.
     */
    private void chkDiscover() {
    	try{
        	if (mTimer != null) {
        		mTimer.cancel();
        		mTimer = null;
        		mTask = null;
        	}

        	if (mDiscoveryMode == MODE_TCP) {
	        	ImageButton btn = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
	        	imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
	        	curData.str_ip = parm.address = ((EditText)findViewById(R.id.add_ip_tcp)).getText().toString();
	        	String strTmp = ((EditText)findViewById(R.id.add_port_tcp)).getText().toString();
	        	if (strTmp == null || strTmp.length() == 0) {
	        		curData.num_port = 0;
	        	} else {
	        		curData.num_port = parm.port = Integer.parseInt(strTmp);
	        	}
	    		if (curData.str_ip.length() == 0) {
		            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_ip_address1), Toast.LENGTH_SHORT).show();
		            ((EditText)findViewById(R.id.add_ip_tcp)).setFocusableInTouchMode(true);
		            ((EditText)findViewById(R.id.add_ip_tcp)).requestFocus();
		            imm.showSoftInput(((EditText)findViewById(R.id.add_ip_tcp)), 0);
		            return;
	    		}
	    		else if (curData.num_port < 1 || curData.num_port > 65535) {
		            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Port_number_should_be_1_65535), Toast.LENGTH_SHORT).show();
		            ((EditText)findViewById(R.id.add_port_tcp)).setFocusableInTouchMode(true);
		            ((EditText)findViewById(R.id.add_port_tcp)).requestFocus();
		            imm.showSoftInput(((EditText)findViewById(R.id.add_port_tcp)), 0);
		            return;
	    		}

	    		if (chkDiscover)
	    			showProgressDiscover();

	    		curData.str_id = ((EditText)findViewById(R.id.add_id_tcp)).getText().toString();
	    		curData.str_pw = ((EditText)findViewById(R.id.add_pw_tcp)).getText().toString();
	    		RequestTCP(curData.str_ip, curData.num_port, true);
	    		// The search is now marked as started, so a later save skips validation. The
	    		// outcome arrives through FindUnit or the timeout.
	    		find_click_checker = 1;
	    		if (mTimer == null) {
					mTimer = new Timer();
					mTask = new FindTimeoutTask(me);
				}
				// If no result arrives within 5 seconds, FindTimeoutTask runs. FindUnit cancels
				// the timer first when a result does arrive.
				mTimer.schedule(mTask, 5000L);
        	} else if (mDiscoveryMode == MODE_P2P) {
	        	ImageButton btn = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
	        	imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);

				// A duplicate UID is rejected only when adding, and only on Find, not on Test.
				if (mDbNum == -1 && isDuplicatedUnit(((EditText)findViewById(R.id.add_ip_p2p)).getText().toString(), WebEye.arrUnitData) && !chkDiscover) {
					Toast.makeText(getApplicationContext(), mypoint.getText(R.string.This_unit_is_already_on_the_list), Toast.LENGTH_SHORT).show();
					return;
				}

	        	curData.str_ip = parm.address = ((EditText)findViewById(R.id.add_ip_p2p)).getText().toString();
	        	curData.num_port = 0;

	    		if (curData.str_ip.length() == 0) {
		            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_UID), Toast.LENGTH_SHORT).show();
		            ((EditText)findViewById(R.id.add_ip_p2p)).setFocusableInTouchMode(true);
		            ((EditText)findViewById(R.id.add_ip_p2p)).requestFocus();
		            imm.showSoftInput(((EditText)findViewById(R.id.add_ip_p2p)), 0);
		            return;
	    		}

	    		if (chkDiscover)
	    			showProgressDiscover();

	    		RequestTCP_P2P(curData.str_ip);
	    		find_click_checker = 1;
	    		if (mTimer == null) {
					mTimer = new Timer();
					mTask = new FindTimeoutTask(me);
				}
				mTimer.schedule(mTask, 5000L);

				// In P2P mode the find button stays disabled until handleMessage enables it again.
				btn.setEnabled(false);
				find_click_checker = 1;
        	} else if (mDiscoveryMode == MODE_WRS) {
        		String strServer = ((EditText)findViewById(R.id.add_wrs_server_wrs)).getText().toString();

        		String tmpID = ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString();
        		// An empty server is rejected only after a search has been marked as started.
        		if (find_click_checker == 1 && strServer.length() == 0) {
		            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Failed_to_login_to_WRS_Server), Toast.LENGTH_SHORT).show();
		            ((EditText)findViewById(R.id.add_wrs_server_wrs)).setFocusableInTouchMode(true);
		            ((EditText)findViewById(R.id.add_wrs_server_wrs)).requestFocus();
		            imm.showSoftInput(((EditText)findViewById(R.id.add_wrs_server_wrs)), 0);
		            return;
	    		}
	    		if (tmpID.length() == 0) {
	    			// SELECT_ID_TYPE picks which prompt is shown: group ID or serial number.
	    			if (SELECT_ID_TYPE == 0) {
			            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_group_ID), Toast.LENGTH_SHORT).show();
			            ((EditText)findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
			            ((EditText)findViewById(R.id.add_group_id_wrs)).requestFocus();
			            imm.showSoftInput(((EditText)findViewById(R.id.add_group_id_wrs)), 0);
			            return;
	    			} else if (SELECT_ID_TYPE == 1) {
			            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_serial_number), Toast.LENGTH_SHORT).show();
			            ((EditText)findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
			            ((EditText)findViewById(R.id.add_group_id_wrs)).requestFocus();
			            imm.showSoftInput(((EditText)findViewById(R.id.add_group_id_wrs)), 0);
			            return;
	    			}
	    		} else {
	    			// A WRS test reuses the address and port already in curData, normally set by
	    			// onActivityResult after a search-list pick. An empty discovery_type is set to
	    			// "wrs".
	    			if (chkDiscover) {
	    				 showProgressDiscover();

	    				 curData.str_id = ((EditText)findViewById(R.id.add_id_wrs)).getText().toString();
	    				 curData.str_pw = ((EditText)findViewById(R.id.add_pw_wrs)).getText().toString();
					    	if (curData.discovery_type == null || curData.discovery_type.equals("")) {
					    		curData.discovery_type = "wrs";
					    	}

	    				 RequestTCP(curData.str_ip, curData.num_port, true);

	    				 if (mTimer == null) {
	   						mTimer = new Timer();
	   						mTask = new FindTimeoutTask(me);
	    				 }
	    				   mTimer.schedule(mTask, 5000L);
	    			} else {
			            // WRS Find opens the search list with request code 1 and the chosen ID
			            // kind. The picked unit comes back through onActivityResult.
			            Intent findItem = new Intent(mypoint, ActWRSSearchList.class);
			            findItem.putExtra("wrs_server", strServer);
						findItem.putExtra("select_type", SELECT_ID_TYPE);
						findItem.putExtra("wrs_group", tmpID);
			            findItem.putExtra("saved", 1);
			            startActivityForResult(findItem, 1);
		    		}
	    		}
        	}
    	}catch(Exception e){
    		Log.e(TAG, "chkDiscover", e);
    		if (mTimer != null) {
    			mTimer.cancel();
    			mTimer = null;
    			mTask = null;
    		}
    		handler.sendEmptyMessage(10);
    	}
    }


    /**
     * Request 1 is the search list. It stores the serial, fills curData's address and port only
     * where they are empty or 0, and starts discovery without a login check. find_click_checker
     * becomes 1 only when the address, port and serial are all non-empty. A result other than OK,
     * from either request, resets the checker, blanks the labels and shows the search-failed
     * toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	if (requestCode == 1) {
        		String tmpAdd = data.getStringExtra("add_ip");
        		String tmpPort = data.getStringExtra("add_port");
        		serial = data.getStringExtra("unit_serial");
        		if (curData.str_ip == null || curData.str_ip.equals("")) curData.str_ip = tmpAdd;
        		// tmpPort must be a decimal string; otherwise parseInt throws.
        		if (curData.num_port == 0) curData.num_port = Integer.parseInt(tmpPort);
        		RequestTCP(tmpAdd, Integer.parseInt(tmpPort), false);
        		if (!"".equals(tmpAdd) && !"".equals(tmpPort) && !"".equals(serial)) find_click_checker = 1;
        		else find_click_checker = 0;
        	} else if (requestCode == 0xC0DE) {
    	        IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
    	        // If the scan returns no contents, the UID field is left as it was.
    	        if (scanResult.getContents() != null) ((EditText)findViewById(R.id.add_ip_p2p)).setText(scanResult.getContents());
        	}
        } else {
        	find_click_checker = 0;
    		((TextView) findViewById(R.id.unit_name)).setText("");
    		((TextView) findViewById(R.id.unit_model)).setText("");
            Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " + mypoint.getText(R.string.Failed), Toast.LENGTH_SHORT).show();
        }

        return;
	}

	/**
	 * The timer is cancelled first so the timeout cannot report as well. A null unit or bFind 3
	 * posts a failure. bFind 1 copies the discovered details and serial into curData. Any other
	 * bFind value only cancels the timer. Results go through handler so the label updates run on
	 * the thread that created it.
	 */
	@Override
	public void FindUnit(unitData unitData) {	   
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTask = null;
		}

		if (unitData == null || unitData.bFind == 3) {
			Message msg = handler.obtainMessage();
    		msg.what = 10;
    		handler.sendMessage(msg);    
		}
		else if (unitData.bFind == 1) {
	        curData.str_serial = unitData.str_serial;
	        curData.str_model = unitData.str_model;
	        curData.str_name = unitData.str_name;
	        curData.cnt_channel = unitData.cnt_channel;
	        curData.win_dvr = unitData.win_dvr;
	        curData.connectStatus = unitData.connectStatus;
	        curData.serviceChannel = unitData.serviceChannel;
	        curData.remoteDVR = unitData.remoteDVR;

			if (unitData.str_serial != null) {
				serial = unitData.str_serial;
			}

			// Find reports success at once. Testing a non-P2P unit logs in with the discovered
			// credentials and reports the outcome of loginMonitor. Testing a P2P unit reports
			// success without a login.
			if (chkDiscover == false) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			} else if ( unitData.discovery_type != null && !unitData.discovery_type.equals("p2p") ) {
				JWespWebEyeConfigControl webeyeControl = new JWespWebEyeConfigControl(unitData.str_id, unitData.str_pw, unitData.str_ip, unitData.num_port, unitData.istls);
				boolean suc = webeyeControl.loginMonitor(unitData.win_dvr, unitData.str_serial);
				webeyeControl.disconnect();

				Message msg = handler.obtainMessage();

				if (suc) {
					msg.what = 0;
				} else {
					msg.what = 10;
				}

				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * These remaining DiscoveryInterface callbacks do nothing on this screen. The only exception
	 * is loginOK(int), which just logs its argument.
	 */
	@Override
	public void FindSubUnitList(String master, ArrayList<unitData> Seller) {
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl getunitlist) {
	}

	@Override
	public void loginOK(int pw) {
		Log.d(TAG, "loginOK:"+pw);
	}

	@Override
	public void loginFail(JWebEyeParm object, int loginFailReason) {
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo response) {

	}

	@Override
	public void loginOK(JWebEyeParm parm) {

	}

	@Override
	public void ptzSensorStatus(boolean[] sensorin, short[] sensorout) {
	}
	
	@Override
	public void ptzDisconnect(int win_dvr) {

	}
}
