/*
 * Lets the user browse two logs from a remote device whose connection settings come in the
 * launching intent: a system log fetched through a ConfigNetCtrl and an event log fetched through
 * a PlaybackNetCtrl. Each query tears down and rebuilds its controller and logs in; callbacks then
 * drive the rest. loginOK asks for the system log or its time range, onHDDStatus asks for events,
 * and onSystemLog or onPlaybackLog fill the shared lists. Callbacks pass list refreshes, progress
 * and failures to a handler that runs handleMessage on the main thread. Day, hour, date and time
 * controls keep the window mfrom_Cal..mto_Cal inside the device's first and last recorded times,
 * and a 20 second timeout guards the progress overlay of each query.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
 * Serves as both screen and controller callback target: onCreate stores itself in
 * parm.webeyeService, so ConfigInterface and PlaybackInterface calls from the controllers land
 * here. The two tabs share one date and time bar and one progress overlay, and the category field
 * decides which list and which controller every action uses.
 */
public class ActLog extends Activity implements ConfigInterface, PlaybackInterface, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "Webeye_ActLog";
    TextView txt_title;
    Button btn_category;
    Button btn_calendar;
    Button btn_beforeday;
    Button btn_nextday;
    Button btn_fromtime;
    Button btn_totime;
    Button btn_beforetime;
    Button btn_nexttime;
    ListView system_listview;
    ListView event_listview;
    ViewFlipper flipper;
    ImageButton btn_systemlog;
    ImageButton btn_eventlog;

    /**
     * Each adapter wraps the list below it directly, so code changes the list and then calls
     * notifyDataSetChanged (or sort) on the adapter to redraw.
     */
    LogArrayAdapter system_adapter;
    LogArrayAdapter event_adapter;

    /**
     * Holds at most 1000 entries each. An entry whose msg is set is a text row shown as is, such
     * as the no-results placeholder. An entry with a null msg is a real log line, formatted from
     * its time and code in LogArrayAdapter.getView.
     */
    ArrayList<LogItem> system_list = null;
    ArrayList<LogItem> event_list = null;

    /**
     * mfrom_Cal..mto_Cal is the window being queried. mfirstCal and mlastCal are the oldest and
     * newest times the device reports, and every window change is clamped to them. All four start
     * at the current time in setDefaultDateTime until a device reply replaces the bounds.
     */
    public Calendar mfrom_Cal = null;
    public Calendar mto_Cal = null;
    public Calendar mfirstCal = null;
    public Calendar mlastCal = null;

    /**
     * Exactly one controller of each kind is kept; each request first disconnects and drops the
     * old one, and the finish handlers hand it to a background thread for disconnect.
     */
    private ConfigNetCtrl configCtrl = null;
    private PlaybackNetCtrl pbCtrl = null;

    /**
     * Carries the connection data and the requested category to a new controller; the controller
     * reports back through parm.webeyeService.
     */
    public JWebEyeParm parm = null;
    /**
     * Starts at -1, so the first btnSystemLog or btnEventLog passes its "category changed" test.
     * It is SYSTEM_LOG (3) or EVENT_LOG (4) while a tab is active, and is set to 0 when leaving
     * for playback so that returning re-runs the tab switch.
     */
    public int category = -1;

    /**
     * Index of the item picked in the category dialog; 0 keeps every event, and 1 to 6 select the
     * code tests in onPlaybackLog.
     */
    public int filter = 0;

    /**
     * onProgress is true while the overlay is up; isFinish turns true once a receive-finish
     * message has run, so a late timeout does nothing. isDestroy stops loginFail from reporting
     * failures after onDestroy.
     */
    private boolean onProgress = false;
    private boolean isDestroy = false;
    private boolean isFinish = false;
    private FrameLayout progress_layout;
    /**
     * The entry last clicked or long clicked, read by onCreateDialog and onPrepareDialog when they
     * build the popup for DIALOG_POP_UP_LOG_ITEM_TEXT.
     */
    private LogItem selected = null;
    private AlertDialog pop_up_dialog = null;

    /**
     * IDs passed to showDialog; the Activity creates each dialog once in onCreateDialog and
     * prepares it again in onPrepareDialog on every showing.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int CATEGORY_DIALOG_ID = 1;
    private static final int FROM_TIME_DIALOG_ID = 2;
    private static final int TO_TIME_DIALOG_ID = 3;
    private static final int DIALOG_YES_NO_MESSAGE = 4;
    private static final int DIALOG_POP_UP_LOG_ITEM_TEXT = 5;

    /**
     * Same values as the literal 3 and 4 used in handleMessage and onItemClick, and as the value
     * put in parm.category.
     */
    static final int SYSTEM_LOG = 3;
    static final int EVENT_LOG = 4;

    /**
     * Message codes for handleMessage; background callbacks post them so that list and view work
     * runs on the main thread.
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

    /**
     * Delay in milliseconds (20 seconds) before showProgress's posted timeout fires.
     */
    private static final int MAX_WAITING_TIME = 20000;
    public static final int LOG_ITEM_MAX = 1000;
    /**
     * Value of the "add_action" extra; onResume opens the system tab when it equals the first
     * entry of R.array.logtype and the event tab otherwise.
     */
    public String startTabSelector;

    Context myContext = null;

    /**
     * Shared translator used by onPlaybackLog to drop event codes it cannot describe.
     */
    EventTranslator translator = null;

    private Handler mHandler = null;
    /**
     * Forwarded unchanged to the playback screen as "channel_enable".
     */
    private int channel_enable = 0;
    private int channel_picker = 0;
    private int cnt_channel = 0;

    /**
     * Event codes compared against the high byte of a LogItem code (code >> 8) in onPlaybackLog;
     * the two fire-alarm values are the ones used there.
     */
    static final int WESPEVT_REC_START = 0x0100;
    static final int WESPEVT_REC_STOP = 0x0101;
    static final int WESPEVT_NO_VIDEO = 0x0030; // for back compatibility
    static final int WESPEVT_VIDEO_DETECTED = 0x0032;
    static final int WESPEVT_NO_VIDEO_CONTINUE = 0x0064;
    static final int WESPEVT_TEXT_INPUT = 0x0060;
    static final int WESPEVT_MOTION_DETECT_ON = 0x0012;
    static final int WESPEVT_MOTION_DETECT_OFF = 0x0013;
    static final int WESPEVT_SENSOR_ON = 0x0010;
    static final int WESPEVT_SENSOR_OFF = 0x0011;
    static final int WESPEVT_PREALARM_START = 0x0020;
    static final int WESPEVT_POSTALARM_STOP = 0x0022;
    static final int WESPEVT_NET_EVENT_ON = 0x0016;
    static final int WESPEVT_NET_EVENT_OFF = 0x0017;
    static final int WESPEVT_SITE_CONNECTED = 0x0018;
    static final int WESPEVT_SITE_DISCONNECTED = 0x0019;
    static final int WESPEVT_SITE_DISCONNECTED_CONT = 0x001A;
    static final int WESPEVT_MANUAL_REC_START = 0x0070;
    static final int WESPEVT_MANUAL_REC_STOP = 0x0071;
    static final int WESPEVT_FIREALARM = 0x0073;
    static final int WESPEVT_FIREALARM_OFF = 0x0074;
    static final int WESPEVT_BOOKMARK = 0x0072;

    /**
     * True when the event list holds only the "no text" placeholder, so onItemClick does not offer
     * a jump to playback for it.
     */
    private boolean no_logtext = false;

    /**
     * Set when the user leaves for playback. On return, btnEventLog skips the progress overlay and
     * list clear, and loginOK skips the date-time refresh; loginOK and loginFail reset it.
     */
    private boolean isFromPlabackPage = false;

    /**
     * Runs on the main thread through MyHandler, and btnSystemLog also calls it directly. If any
     * step throws, the catch hides the progress overlay so the screen does not stay blocked.
     */
    private void handleMessage(Message msg) {

        try {

            switch (msg.what) {

                case MSG_DELETE_PROGRESS_TIME_OUT:
                    // Acts only if a query is still running and no finish message has arrived. If
                    // the controller has stopped requesting, an empty list gets the no-results
                    // placeholder; the overlay is hidden in every case.
                    if (onProgress == true && isFinish == false) {
                        // 진행바가 20초 진행 중일때 처리
                        switch (category) {
                            case 3:// System
                                if (configCtrl != null && configCtrl.bRequestLog == false) {
                                    if (system_list.size() == 0) {
                                        LogItem item = new LogItem();
                                        item.msg = getString(R.string.No_search_results);
                                        system_list.add(item);
                                    }
                                    system_adapter.notifyDataSetChanged();

                                    WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
                                }
                                break;
                            case 4:// Event
                                if (pbCtrl != null && pbCtrl.bRequestLog == false) {
                                    if (event_list.size() == 0) {
                                        LogItem item = new LogItem();
                                        item.msg = getString(R.string.No_search_results);
                                        event_list.add(item);
                                    }
                                    event_adapter.notifyDataSetChanged();

                                    WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
                                }
                                break;
                        }
                        deleteProgress();
                    }
                    break;
                // Only hides the overlay; loginFail posts MSG_CONNECTION_FAILED on its own for any
                // toast.
                case MSG_DELETE_PROGRESS_LOGIN_FAIL:
                    deleteProgress();
                    break;
                case MSG_CONNECTION_FAILED:
                    // arg1 is 1 only when ConnectionFailed(true) was called; the screen then shows
                    // a toast and closes itself. With 0 nothing happens.
                    if (msg.arg1 == 1) {
                        Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case MSG_SET_DATE_TIME:
                    setDateTime();
                    break;
                // Posted by onPlaybackLog when the 1000-entry cap is reached; the warning is shown
                // only on the event tab.
                case MSG_PLAYBACK_LOG_MAX:
                    switch (category) {
                        case 3:
                            break;
                        case 4:
                            Toast.makeText(getApplicationContext(),
                                    R.string.Too_many_logs_here_only_1000_logs_can_be_shown, Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;

                case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
                    switch (category) {
                        case 4:
                            Log.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");

                            // Marks the query as done, so a timeout still queued from showProgress
                            // is ignored.
                            isFinish = true;

                            // Drops the leading text row once real entries follow it. With only
                            // one entry the row is kept, so the empty-list placeholder stays
                            // visible.
                            if (event_list.size() > 1) {
                                if (event_list.get(0).msg != null) {
                                    event_list.remove(0);
                                }
                            }

                            // Orders newest first by time; null entries go to the end. Times 100,
                            // 300, 200 end up as 300, 200, 100.
                            event_adapter.sort(new Comparator<LogItem>() {

                                @Override
                                public int compare(LogItem lhs, LogItem rhs) {
                                    if (lhs == null || rhs == null)
                                        return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
                                    return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                                }
                            });
                            event_adapter.notifyDataSetChanged();

                            deleteProgress();

                            // The field is cleared before the background disconnect so that the
                            // next request starts a new controller, and the main thread does not
                            // wait for onDisconnect.
                            final PlaybackNetCtrl finishedPbCtrl = pbCtrl;
                            pbCtrl = null;
                            new Thread() {
                                public void run() {
                                    if (finishedPbCtrl != null) {
                                        finishedPbCtrl.onDisconnect();
                                    }
                                }
                            }.start();
                            break;
                    }
                    break;
                case MSG_CONFIG_LOG_RECEIVE_FINISH:
                    switch (category) {
                        // The literal 3 matches SYSTEM_LOG.
                        case 3:
                            Log.d(TAG, "MSG_CONFIG_LOG_RECEIVE_FINISH");

                            isFinish = true;

                            // to remove the first no log message on the first beggining of the log
                            if (system_list.size() > 1) {
                                // Compares against the exact placeholder text that onSystemLog or
                                // the timeout adds, so a real entry at index 0 is never removed.
                                if (getString(R.string.No_search_results).equals(system_list.get(0).msg)) {
                                    try {
                                        system_list.remove(0);
                                    } catch (Exception e) {
                                        Log.e(TAG, "system log has error");
                                    }
                                }
                            }

                            // Newest first by time, like the event list.
                            system_adapter.sort(new Comparator<LogItem>() {

                                @Override
                                public int compare(LogItem lhs, LogItem rhs) {
                                    if (lhs == null || rhs == null)
                                        return 1;
                                    return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                                }
                            });
                            system_adapter.notifyDataSetChanged();

                            deleteProgress();

                            // Same hand-off as for the event controller: the field is cleared
                            // first, then the disconnect runs off the main thread.
                            final ConfigNetCtrl finishedConfigCtrl = configCtrl;
                            configCtrl = null;
                            new Thread() {
                                public void run() {
                                    if (finishedConfigCtrl != null) {
                                        finishedConfigCtrl.onDisconnect();
                                    }
                                }
                            }.start();
                            break;
                    }
                    break;
                // Both clear cases empty the backing list and redraw, so the list shows nothing
                // until new results arrive.
                case MSG_EVENT_LISTVIEW_CLEAR:
                    event_list.clear();
                    event_adapter.notifyDataSetChanged();
                    break;
                case MSG_SYSTEM_LISTVIEW_CLEAR:
                    system_list.clear();
                    system_adapter.notifyDataSetChanged();
                    break;
                // Posted from onResume, so the tab switch runs after onResume has returned.
                case MSG_CALL_SYSTEM_LOG:
                    btnSystemLog(btn_systemlog);
                    break;
                case MSG_CALL_EVENT_LOG:
                    btnEventLog(btn_eventlog);
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, "handleMessage failed", e);
            onProgress = false;
            progress_layout.setVisibility(View.GONE);
            progress_layout.setClickable(false);
        }
    }

    /**
     * Holds the activity only weakly, so messages still in the queue, such as the 20 second
     * timeout, do not keep a closed screen alive; once the activity is gone they are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActLog> mActivity;

        MyHandler(ActLog activity) {
            mActivity = new WeakReference<ActLog>(activity);
        }

        public void handleMessage(Message msg) {
            ActLog activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Reads the connection data from the intent into parm, builds the two lists and adapters, and
     * wires the list listeners. It starts no query; onResume does that through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.log);

        // Created here on the main thread, so the handler posts every message to the main looper.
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
        progress_layout = (FrameLayout) findViewById(R.id.progress_layout);

        Intent intent = getIntent();

        parm = new JWebEyeParm();

        String action = intent.getStringExtra("add_action");
        // cnt_channel and add_port arrive as strings and are parsed here; a missing or non-numeric
        // value makes Integer.parseInt throw.
        cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
        parm.alias = intent.getStringExtra("add_alias");
        parm.username = intent.getStringExtra("add_id");
        parm.password = intent.getStringExtra("add_pw");
        parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
        parm.address = intent.getStringExtra("add_ip");
        parm.win_dvr = intent.getIntExtra("win_dvr", 0);
        parm.serial = intent.getStringExtra("add_serial");
        parm.magicNum = intent.getShortArrayExtra("add_magic");

        parm.cnt_channel = cnt_channel;
        parm.bSSL = intent.getBooleanExtra("bssluse", false);

        channel_enable = intent.getIntExtra("channel_enable", 0);
        channel_picker = intent.getIntExtra("channel_picker", 0);
        parm.playbackstream1 = intent.getExtras().getParcelable("playbackStream1");
        parm.playbackstream2 = intent.getExtras().getParcelable("playbackStream2");
        // Lets the controllers built from parm call loginOK, onHDDStatus and the log callbacks on
        // this activity.
        parm.webeyeService = this;

        getResources().getStringArray(R.array.logtype);

        system_list = new ArrayList<LogItem>();
        event_list = new ArrayList<LogItem>();

        system_adapter = new LogArrayAdapter(system_list);
        event_adapter = new LogArrayAdapter(event_list);
        system_listview.setAdapter(system_adapter);
        system_listview.setOnItemLongClickListener(this);
        // Only the event list gets a plain click listener; the system list reacts to long clicks
        // only.
        event_listview.setAdapter(event_adapter);
        event_listview.setOnItemLongClickListener(this);
        event_listview.setOnItemClickListener(this);

        startTabSelector = action;
        Button ccbtn = (Button) findViewById(R.id.ccbtn_cancel);
        ccbtn.setVisibility(View.INVISIBLE); // 취소버튼 숨김

    }

    /**
     * Opens the start tab on every resume. Because of the category test in btnSystemLog and
     * btnEventLog, resuming on the tab already shown starts no new query. Returning from playback,
     * where category was set to 0, does start one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String log_types[] = getResources().getStringArray(R.array.logtype);
        if (startTabSelector.compareTo(log_types[0]) == 0) {
            mHandler.obtainMessage(MSG_CALL_SYSTEM_LOG).sendToTarget();

        } else {
            mHandler.obtainMessage(MSG_CALL_EVENT_LOG).sendToTarget();
        }
    }

    /**
     * Sets isDestroy first so that login failures reported during teardown do not show toasts or
     * call finish. It then disconnects both controllers on this thread.
     */
    @Override
    protected void onDestroy() {
        isDestroy = true;
        if (this.pbCtrl != null) {
            this.pbCtrl.onDisconnect();
            this.pbCtrl = null;
        }

        if (this.configCtrl != null) {
            this.configCtrl.onDisconnect();
            this.configCtrl = null;
        }

        super.onDestroy();
    }

    /**
     * On the event tab, stores the entry and opens the move-to-playback popup. On the system tab,
     * shows the entry's text in a new one-off dialog, with each run of four spaces turned into a
     * line break. Always returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        myContext = view.getRootView().getContext();
        if (category == 4) {
            WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");

            if (position >= 0 && position < event_list.size()) {
                selected = event_list.get(position);
                WebEye.NSLog.d(TAG, "Item  : " + selected.msg);
                if (selected != null) {
                    AlertDialog pop_up = pop_up_dialog;
                    showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
                }
            }
        } else {
            WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");

            if (position >= 0 && position < system_list.size()) {
                selected = system_list.get(position);
                WebEye.NSLog.d(TAG, "Item  : " + selected.msg);

                // Entries with a null msg (formatted log lines) and the no-results placeholder get
                // no popup here.
                if (selected.msg == null || selected.msg.equals(getString(R.string.No_search_results))) {
                    return false;
                }
                // Splits on exactly four spaces, so "A    B    C" becomes "A", "B", "C" and is
                // shown as three lines.
                String[] splited = selected.msg.split("    ");
                String text = new String("");
                for (int i = 0; i < splited.length; ++i) {

                    if (i > 0)
                        text += "\n";
                    text += splited[i];
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setPositiveButton(R.string.Confirm, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setMessage(text);
                dialog.show();
            }
        }
        return false;
    }

    /**
     * Shows an overlay that takes touches, so the list and buttons cannot be used mid-query, and
     * restarts the timeout. removeMessages drops any timeout still pending, so each new query gets
     * the full 20 seconds.
     */
    public void showProgress() {
        WebEye.NSLog.d(TAG, "showProgress");
        progress_layout.setVisibility(View.VISIBLE);
        progress_layout.setClickable(true);
        onProgress = true;
        isFinish = false;

        mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
        Message msg = mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT);
        mHandler.sendMessageDelayed(msg, MAX_WAITING_TIME);
    }

    /**
     * Refreshes the date and time bars from the current window before hiding the overlay. A
     * timeout still queued stays there but does nothing once onProgress is false.
     */
    public void deleteProgress() {
        WebEye.NSLog.d(TAG, "delete Progress");
        setDateTime();
        onProgress = false;
        progress_layout.setVisibility(View.GONE);
        progress_layout.setClickable(false);
    }

    /**
     * May be called off the main thread; the message carries the flag in arg1 for handleMessage.
     */
    public void ConnectionFailed(boolean isFailed) {
        WebEye.NSLog.d(TAG, "ConnectionFailed");
        Message msg = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
        msg.arg1 = isFailed ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Resets the window to the last hour, ending now; for example a 14:30 start gives 13:30 to
     * 14:30. Both bounds are also set to now until the device reports its range. EVENT_LOG falls
     * through on purpose, so it refreshes the time bar and the date bar, while SYSTEM_LOG
     * refreshes only the date bar.
     */
    private void setDefaultDateTime() {
        mfrom_Cal = Calendar.getInstance();
        mto_Cal = Calendar.getInstance();
        mfirstCal = Calendar.getInstance();
        mlastCal = Calendar.getInstance();

        long newfrom = mto_Cal.getTimeInMillis() - (60 * 60 * 1000);// 1시간 전
        mfrom_Cal.setTimeInMillis(newfrom);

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

    private void setDateBar() {

        // Month is shifted to one-based and no field is padded, so day 5 of the seventh month
        // shows as year-7-5.
        String dateString = Integer.toString(mfrom_Cal.get(Calendar.YEAR)) + "-"
                + Integer.toString(mfrom_Cal.get(Calendar.MONTH) + 1) + "-"
                + Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));
        btn_calendar.setText(dateString);

        // Builds a day key from year, month and day, with the same offset for the from, first and
        // last calendars, so only their order matters. A missing bound stays 0.
        long fromTime = ((mfrom_Cal.get(Calendar.YEAR) + 1900) * 10000)
                + ((mfrom_Cal.get(Calendar.MONTH) + 1) * 100) + (mfrom_Cal.get(Calendar.DAY_OF_MONTH));

        long lastTime = 0;
        long firstTime = 0;
        if (mlastCal != null)
            lastTime = ((mlastCal.get(Calendar.YEAR) + 1900) * 10000)
                    + ((mlastCal.get(Calendar.MONTH) + 1) * 100) + (mlastCal.get(Calendar.DAY_OF_MONTH));
        if (mfirstCal != null)
            firstTime = ((mfirstCal.get(Calendar.YEAR) + 1900) * 10000)
                    + ((mfirstCal.get(Calendar.MONTH) + 1) * 100) + (mfirstCal.get(Calendar.DAY_OF_MONTH));

        btn_beforeday.setEnabled(true);
        btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
        btn_nextday.setEnabled(true);
        btn_nextday.setTextColor(Color.parseColor("#ffffff"));

        // The two checks are separate, so when the first and last days are the same day both day
        // buttons are disabled.
        if (fromTime >= lastTime) {
            btn_nextday.setEnabled(false);
            btn_nextday.setTextColor(Color.parseColor("#777777"));
        }

        if (fromTime <= firstTime) {
            btn_beforeday.setEnabled(false);
            btn_beforeday.setTextColor(Color.parseColor("#777777"));
        }
    }

    private void setTimeBar() {
        // printTime returns "yy/MM/dd HH:mm:ss"; skipping the 8-character date and the space
        // leaves only "HH:mm:ss".
        String fromtime = printTime(mfrom_Cal).substring(9);
        btn_fromtime.setText(fromtime);
        String totime = printTime(mto_Cal).substring(9);
        btn_totime.setText(totime);

        // Packs year, month, day, hour and minute of the from time into one number, and packs the
        // first and last bounds the same way for comparison.
        long fromTime = (mfrom_Cal.get(Calendar.YEAR) * 100000000)
                + (mfrom_Cal.get(Calendar.MONTH) * 1000000) + (mfrom_Cal.get(Calendar.DAY_OF_MONTH) * 10000)
                + (mfrom_Cal.get(Calendar.HOUR_OF_DAY) * 100) + mfrom_Cal.get(Calendar.MINUTE);

        long lastTime = 0;
        long firstTime = 0;
        // One hour is taken off the last bound's hour before packing, so next-time is disabled
        // once the window start reaches the final hour before the last recorded time.
        if (mlastCal != null)
            lastTime = (mlastCal.get(Calendar.YEAR) * 100000000)
                    + (mlastCal.get(Calendar.MONTH) * 1000000) + (mlastCal.get(Calendar.DAY_OF_MONTH) * 10000)
                    + ((mlastCal.get(Calendar.HOUR_OF_DAY) - 1) * 100) + mlastCal.get(Calendar.MINUTE);
        if (mfirstCal != null)
            firstTime = (mfirstCal.get(Calendar.YEAR) * 100000000)
                    + (mfirstCal.get(Calendar.MONTH) * 1000000) + (mfirstCal.get(Calendar.DAY_OF_MONTH) * 10000)
                    + (mfirstCal.get(Calendar.HOUR_OF_DAY) * 100) + mfirstCal.get(Calendar.MINUTE);

        // Only one state applies: the "at or after last" test wins over "at or before first", and
        // only when neither holds are both buttons enabled.
        if (fromTime >= lastTime) {
            btn_beforetime.setEnabled(true);
            btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
            btn_nexttime.setEnabled(false);
            btn_nexttime.setTextColor(Color.parseColor("#777777"));
        } else if (fromTime <= firstTime) {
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
     * Accepts an event time only when a playback controller exists and has both window ends set
     * (-1 means not set). The range is inclusive: with ends 1000 and 2000, times 1000 and 2000
     * pass and 2001 fails.
     */
    private boolean checktime(long time) {
        if (pbCtrl == null || pbCtrl.lastfromtime == -1 || pbCtrl.lasttotime == -1) {

            return false;
        }

        if (time < pbCtrl.lastfromtime || time > pbCtrl.lasttotime) {
            return false;
        }

        return true;
    }

    /**
     * Starts a fresh system-log query. Any old controller is disconnected on this thread, so the
     * field is always null when the second test runs and a new controller is built each time. A
     * nonzero Login result closes the screen through ConnectionFailed(true); on success loginOK
     * continues.
     */
    private void requestSystemLog() {
        if (configCtrl != null) {
            configCtrl.onDisconnect();
            configCtrl = null;
        }

        if (configCtrl == null) {
            parm.monNum = 1;
            configCtrl = new ConfigNetCtrl(parm);
            // Server name the controller uses for this connection.
            configCtrl.sni = "wesp.config";

            int ret = configCtrl.Login();

            if (ret != 0) {
                Log.e(TAG, "requestSystemLog : connection failed");
                ConnectionFailed(true);
            }
        }
    }

    /**
     * Same rebuild-and-login pattern for events. After login, the device's range callback
     * onHDDStatus sends the actual log request for the current window.
     */
    private void requestEventLog() {
        if (pbCtrl != null) {
            pbCtrl.onDisconnect();
            pbCtrl = null;
        }

        if (pbCtrl == null) {
            parm.monNum = 1;
            pbCtrl = new PlaybackNetCtrl(parm);

            int ret = pbCtrl.Login();

            if (ret != 0) {
                ConnectionFailed(true);
            }
        }
    }

    /**
     * Switches to the system tab only when it is not already shown. It resets the window before
     * requestSystemLog, because loginOK reads mfrom_Cal to choose the day to fetch.
     */
    public void btnSystemLog(View v) {
        Log.d(TAG, "btnSystemLog");

        if (category != SYSTEM_LOG) {
            parm.category = SYSTEM_LOG;
            category = SYSTEM_LOG;

            showProgress();
            // With the event list at child 1, showNext brings up the system list.
            if (flipper.getDisplayedChild() == 1) { // 1 is eventLog

                flipper.showNext();

            }
            txt_title.setText(R.string.System_Log);
            btn_category.setVisibility(View.INVISIBLE);

            btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
            btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);

            // Runs the clear directly rather than posting it, so the list is empty before the new
            // query starts.
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));

            setDefaultDateTime();
            requestSystemLog();
        }
    }

    /**
     * Switches to the event tab and starts a fresh query for the last hour. After a return from
     * playback it skips the overlay and the list clear, so the rows already shown stay in place.
     */
    public void btnEventLog(View v) {
        Log.d(TAG, "btnEventLog");

        if (category != EVENT_LOG) {
            parm.category = EVENT_LOG;
            category = EVENT_LOG;

            // With the system list at child 0, showPrevious brings up the event list.
            if (flipper.getDisplayedChild() == 0) { // 0 is systemLog
                flipper.showPrevious();
            }

            txt_title.setText(R.string.Event_Log);
            btn_category.setVisibility(View.VISIBLE);

            btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
            btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);

            if (isFromPlabackPage == false) {
                showProgress();
                handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            }

            setDefaultDateTime();
            requestEventLog();
        }
    }

    /**
     * Moves the whole window back one day and re-queries the active tab. If the new end falls
     * before the oldest recorded time, the window becomes the first hour of recording; with a
     * first time of 08:00 that is 08:00 to 09:00.
     */
    public void btnBeforeDay(View v) {
        showProgress();

        mfrom_Cal.add(Calendar.DAY_OF_MONTH, -1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, -1);
				
				/* 이전 날로 계속 이동하여 저장된 시간보다 과거 시간으로 이동하지 못하게 한다.*/
        long newTo = mto_Cal.getTimeInMillis();
        long firstTime = mfirstCal.getTimeInMillis();

        if (newTo < firstTime) {
            mfrom_Cal = (Calendar) mfirstCal.clone();
            mto_Cal = (Calendar) mfirstCal.clone();
            mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        // The clear is posted rather than run here, so it happens on a later pass of the main
        // loop.
        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
                requestSystemLog();
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                requestEventLog();
                break;
        }
    }

    /**
     * Moves the window forward one day. If the new start passes the newest recorded time, the
     * window becomes the hour ending at that time; with a last time of 17:00 that is 16:00 to
     * 17:00.
     */
    public void btnNextDay(View v) {
        showProgress();

        mfrom_Cal.add(Calendar.DAY_OF_MONTH, 1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, 1);

				/* 이후 날로 계속 이동하여 저장되지 않은 시간으로 이동하지 못하게 한다.*/
        long newFrom = mfrom_Cal.getTimeInMillis();
        long lastTime = mlastCal.getTimeInMillis();

        if (newFrom > lastTime) {
            mfrom_Cal = (Calendar) mlastCal.clone();
            mto_Cal = (Calendar) mlastCal.clone();
            mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
        }

        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
                requestSystemLog();
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                requestEventLog();
                break;
        }
    }

    public void btnCalendar(View v) {
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * The button is visible only on the event tab; btnSystemLog hides it.
     */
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
     * Steps back one hour and makes the window exactly one hour long: 13:30 to 14:30 becomes 12:30
     * to 13:30. There is no clamp here; setTimeBar disables the button at the first bound.
     */
    public void btnBeforeTime(View v) {
        showProgress();
        mto_Cal = (Calendar) mfrom_Cal.clone();
        mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);

        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
                requestSystemLog();
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                requestEventLog();
                break;
        }
    }

    /**
     * Steps forward one hour from the start and sets the end one hour after that: 13:30 to 14:30
     * becomes 14:30 to 15:30, and a longer window shrinks to one hour.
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
                requestSystemLog();
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                requestEventLog();
                break;
        }
    }

    /**
     * Sets only the start hour and minute on the current day, clamps the start to the recorded
     * range, then keeps the end after the start. Only the hour and minute are compared for this,
     * so both are assumed to be on the same day. The query runs only if the user confirms.
     */
    private TimePickerDialog.OnTimeSetListener mfromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The user can't select future time.
            int newMinute = minute;
            // 23:59~00:00으로 넘어가는 경우를 허용하지 않기 위함.
            if (hour == 23 && newMinute == 59) {
                newMinute--;
            }

            mfrom_Cal.set(Calendar.HOUR_OF_DAY, hour);
            mfrom_Cal.set(Calendar.MINUTE, newMinute);

            long newFrom = mfrom_Cal.getTimeInMillis();
            long firstTime = mfirstCal.getTimeInMillis();
            long lastTime = mlastCal.getTimeInMillis();

            if (newFrom >= lastTime) {
                // A start at or after the last recorded time becomes the hour ending at that time.
                mfrom_Cal = (Calendar) mlastCal.clone();
                mto_Cal = (Calendar) mlastCal.clone();
                mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
            } else if (newFrom < firstTime) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
            }

            // If the end is not after the start, the end moves to one minute past it: start 10:00
            // with end 09:30 gives an end of 10:01.
            if (mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal.get(Calendar.HOUR_OF_DAY)
                    || (mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal.get(Calendar.HOUR_OF_DAY)
                    && mto_Cal.get(Calendar.MINUTE) <= mfrom_Cal.get(Calendar.MINUTE))) {
                mto_Cal.set(Calendar.HOUR_OF_DAY, mfrom_Cal.get(Calendar.HOUR_OF_DAY));
                mto_Cal.set(Calendar.MINUTE, mfrom_Cal.get(Calendar.MINUTE));
                mto_Cal.add(Calendar.MINUTE, 1);
            }

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Sets only the end hour and minute on the current day and clamps it to the recorded range. An
     * end at or before the first recorded time turns the window into the first hour of recording.
     * The start is then kept before the end.
     */
    private TimePickerDialog.OnTimeSetListener mtoTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The user can't select future time.
            int newMinute = minute;

            // 00:00~23:59으로 넘어가는 경우를 허용하지 않기 위함.
            if (hour == 0 && newMinute == 0) {
                newMinute++;
            }

            mto_Cal.set(Calendar.HOUR_OF_DAY, hour);
            mto_Cal.set(Calendar.MINUTE, newMinute);

            long newTo = mto_Cal.getTimeInMillis();
            long firstTime = mfirstCal.getTimeInMillis();
            long lastTime = mlastCal.getTimeInMillis();

            if (newTo <= firstTime) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
                mto_Cal = (Calendar) mfirstCal.clone();
                mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
            } else if (newTo > lastTime) {
                mto_Cal = (Calendar) mlastCal.clone();
            }

            // If the start is not before the end, the start moves to one minute earlier: end 09:00
            // with start 09:30 gives a start of 08:59.
            if (mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal.get(Calendar.HOUR_OF_DAY)
                    || (mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal.get(Calendar.HOUR_OF_DAY)
                    && mfrom_Cal.get(Calendar.MINUTE) >= mto_Cal.get(Calendar.MINUTE))) {
                mfrom_Cal.set(Calendar.HOUR_OF_DAY, mto_Cal.get(Calendar.HOUR_OF_DAY));
                mfrom_Cal.set(Calendar.MINUTE, mto_Cal.get(Calendar.MINUTE));
                mfrom_Cal.add(Calendar.MINUTE, -1);
            }

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Moves both window ends to the chosen day and keeps their times; month arrives zero-based, as
     * Calendar.set expects. The window is clamped the same way as by the day buttons, and the
     * confirmation dialog decides whether to query.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            WebEye.NSLog.d(TAG, "onDateSet");

            mfrom_Cal.set(year, month, day);
            mto_Cal.set(year, month, day);

            long newFrom = mfrom_Cal.getTimeInMillis();
            long firstTime = mfirstCal.getTimeInMillis();
            long lastTime = mlastCal.getTimeInMillis();

            if (newFrom < firstTime) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
                mto_Cal = (Calendar) mfirstCal.clone();
                mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
            } else if (newFrom > lastTime) {
                mfrom_Cal = (Calendar) mlastCal.clone();
                mto_Cal = (Calendar) mlastCal.clone();
                mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
            }

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Called before each showing of a managed dialog. It loads the current window into the
     * pickers, which onCreateDialog filled only once. For the event popup it rebinds OK to the
     * entry selected now.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mfrom_Cal.get(Calendar.YEAR), mfrom_Cal.get(Calendar.MONTH),
                        mfrom_Cal.get(Calendar.DAY_OF_MONTH));
                break;
            case FROM_TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mfrom_Cal.get(Calendar.HOUR_OF_DAY),
                        mfrom_Cal.get(Calendar.MINUTE));
                break;
            case TO_TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mto_Cal.get(Calendar.HOUR_OF_DAY),
                        mto_Cal.get(Calendar.MINUTE));
                break;
            case DIALOG_POP_UP_LOG_ITEM_TEXT:
                if (category == EVENT_LOG) {
                    AlertDialog alertDialog = (AlertDialog) dialog;

                    if (selected != null) {

                        // The entry's channel, time and millisecond part are copied here, so OK
                        // uses the entry selected when the dialog opened.
                        short channel_position = selected.channel;
                        int log_time = selected.time;
                        short log_mtime = selected.mtime;

                        alertDialog.setMessage(getString(R.string.move_to_playback));
                        alertDialog.setButton(getString(R.string.OK), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Leaving for playback disconnects the event controller. category
                                // is set to 0 so that onResume on return runs the tab switch
                                // again, and the flag skips the overlay and list clear at that
                                // point.
                                if (pbCtrl != null) {
                                    pbCtrl.onDisconnect();
                                    pbCtrl = null;
                                }

                                category = 0;
                                isFromPlabackPage = true;
                                Intent intent = new Intent(myContext, ActPlayback.class);

                                intent.putExtra("bssluse", parm.bSSL);
                                intent.putExtra("add_alias", parm.alias);
                                intent.putExtra("add_ip", parm.address);
                                // Port and channel count go out as strings, matching how onCreate
                                // reads these same extras with parseInt.
                                intent.putExtra("add_port", Integer.toString(parm.port));
                                intent.putExtra("add_id", parm.username);
                                intent.putExtra("add_pw", parm.password);
                                intent.putExtra("win_dvr", parm.win_dvr);
                                intent.putExtra("add_serial", parm.serial);
                                intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
                                intent.putExtra("channel_enable", channel_enable);
                                intent.putExtra("channel_picker", 2);
                                // Seconds and milliseconds of the log entry, so playback can start
                                // at the event.
                                intent.putExtra("playTime", log_time);
                                intent.putExtra("playTime_msec", log_mtime);
                                intent.putExtra("channelNum", (int) channel_position);
                                intent.putExtra("playbackStream1", parm.playbackstream1);

                                intent.putExtra("playbackStream2", parm.playbackstream2);


                                intent.putExtra("use_hw_decoder", 1);

                                if (parm.magicNum != null) {
                                    intent.putExtra("add_magic", parm.magicNum);
                                } else {
                                    WebEye.NSLog.w("Listener", "magic number is null");
                                }

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                myContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;

        }
    }

    /**
     * Called once per dialog ID. The category and confirmation dialogs re-query on selection or
     * OK. The confirmation's "Later" only redraws the bars; the changed window stays in the
     * calendars for the next query.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mfrom_Cal.get(Calendar.YEAR),
                        mfrom_Cal.get(Calendar.MONTH), mfrom_Cal.get(Calendar.DAY_OF_MONTH));
            case FROM_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mfromTimeSetListener, mfrom_Cal.get(Calendar.HOUR_OF_DAY),
                        mfrom_Cal.get(Calendar.MINUTE), true);
            case TO_TIME_DIALOG_ID:
                return new TimePickerDialog(this, mtoTimeSetListener, mto_Cal.get(Calendar.HOUR_OF_DAY),
                        mto_Cal.get(Calendar.MINUTE), true);
            case CATEGORY_DIALOG_ID:
                return new AlertDialog.Builder(this).setTitle("Select category")
                        .setItems(R.array.categorytype, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the list index (0 means all events) and restarts the
                                // event query with that filter.
                                filter = which;
                                showProgress();
                                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                                requestEventLog();
                            }
                        }).create();
            case DIALOG_YES_NO_MESSAGE:
                return new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.apply)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setDateTime();
                                        showProgress();
                                        switch (category) {
                                            case SYSTEM_LOG:
                                                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
                                                requestSystemLog();
                                                break;
                                            case EVENT_LOG:
                                                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                                                requestEventLog();
                                                break;
                                        }
                                    }
                                }
                        ).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setDateTime();
                            }
                        }).create();

            // The event popup is created with an empty OK handler, which onPrepareDialog replaces.
            // The system popup's message comes from the entry selected at creation, and
            // onItemClick updates it for later entries. With no selection this falls to the
            // superclass.
            case DIALOG_POP_UP_LOG_ITEM_TEXT:
                if (category == EVENT_LOG) {

                    if (selected != null) {

                        short channel_position = selected.channel;
                        int log_time = selected.time;
                        short log_mtime = selected.mtime;
                        pop_up_dialog = new AlertDialog.Builder(this).setMessage("Move to PlayBack?")
                                .setPositiveButton(getString(R.string.OK), new OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setNegativeButton(getString(R.string.Cancel), new OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        return pop_up_dialog;
                    }
                } else {
                    if (selected != null) {
                        if (selected.msg != null) {

                            String[] splited = selected.msg.split("    ");
                            String text = new String("");
                            for (int i = 0; i < splited.length; ++i) {

                                if (i > 0)
                                    text += "\n";
                                text += splited[i];
                            }
                            pop_up_dialog = new AlertDialog.Builder(this).setMessage(text)
                                    .setPositiveButton(getString(R.string.OK), new OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            return pop_up_dialog;
                        }
                    }
                }
                break;

        }
        return super.onCreateDialog(id);
    }

    /**
     * Continues a query after login. For the system log it first asks the device for its time
     * range when the device reports extra function bit 18, with onSystemLogRange replying;
     * otherwise it asks for the log of the start day at once. For events it only records the
     * category and waits for onHDDStatus.
     */
    @Override
    public void loginOK(JWebEyeParm parm) {
        Log.d(TAG, "loginOK");
        if (parm.category == SYSTEM_LOG) {
            this.category = SYSTEM_LOG;
            if (configCtrl.isAddedFunctionBit18()) {
                configCtrl.requestTimeRange();
            } else {
                configCtrl.requestSystemLog(this.mfrom_Cal);
            }
        } else if (parm.category == EVENT_LOG) {
            this.category = EVENT_LOG;
        }
        if (isFromPlabackPage == false) {
            // Posted because this callback may run off the main thread; it is skipped after a
            // return from playback.
            mHandler.obtainMessage(MSG_SET_DATE_TIME).sendToTarget();
        }
        isFromPlabackPage = false;

    }

    /**
     * Hides the overlay. A result of 1 then shows a toast and closes the screen; any other value
     * just leaves the screen open. Neither runs once the activity is being destroyed.
     */
    @Override
    public void loginFail(JWebEyeParm parm, int ret) {
        WebEye.NSLog.d(TAG, "loginFail");
        Message msg = mHandler.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL);
        mHandler.sendMessage(msg);
        if (isDestroy == false) {
            if (ret == 1) {
                ConnectionFailed(true);
            } else {
                ConnectionFailed(false);
            }
        }
        isFromPlabackPage = false;

    }

    /**
     * Receives the device's recorded range in seconds since the epoch; first * 1000L widens to
     * long before multiplying, so large second counts do not overflow int. The last bound only
     * moves forward, so a device time earlier than now leaves mlastCal at now. It then asks for
     * events in the current window, also in seconds.
     */
    @Override
    public void onHDDStatus(int first, int last, int total) {
        mfirstCal.setTimeInMillis(first * 1000L);

        if (mlastCal.getTimeInMillis() <= (long) last * 1000)
            mlastCal.setTimeInMillis(last * 1000L);

        Log.d(TAG, "requestLog first " + mfirstCal.getTime().toString() + " last " + mlastCal.getTime().toString());

        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time : " + mfrom_Cal.getTime().toString());
        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time milli : " + mfrom_Cal.getTimeInMillis());

        pbCtrl.requestLog((int) (mfrom_Cal.getTimeInMillis() / 1000), (int) (mto_Cal.getTimeInMillis() / 1000));
    }

    @Override
    public void ptzSensorStatus(boolean[] SensorIn, short[] SensorOut) {
    }

    /**
     * Adds one batch of events to the event list, up to 1000 entries. Codes whose high byte is
     * 0x40, 0x50 or 0x21 are always skipped; then the category filter applies. Last, only events
     * inside the controller's window that the translator knows are kept. A finish message is
     * posted when the device reports result 1 or the controller has stopped requesting.
     */
    @Override
    public void onPlaybackLog(ArrayList<LogItem> logs, int result) {
        int size = event_list.size();

        // A full list ignores later batches entirely.
        if (size >= 1000) {
            return;
        }

        for (int i = 0; i < logs.size(); ++i)
        {
            // size counts only added events. Once it reaches 1000 with more events left in the
            // batch, the request is stopped and the limit toast is posted.
            if (size < 1000) {

                LogItem log_item = logs.get(i);

                if (log_item.code >= 0x7300) {
                    Log.e(TAG, "item.code = " + log_item.code);
                }

                if ((log_item.code >> 8 == 0x40 || log_item.code >> 8 == 0x50 || log_item.code >> 8 == 0x21)
                        && log_item.code >> 8 != WESPEVT_FIREALARM && log_item.code >> 8 != WESPEVT_FIREALARM_OFF) continue;

                // Filters by list index: 1 keeps category 3; 2 keeps high byte 0x60; 3 keeps 0x12
                // or 0x13; 4 keeps 0x10 or 0x11; 5 keeps the fire-alarm pair 0x73 or 0x74; 6 keeps
                // 0x76 or 0x77. For example code 0x1203 has high byte 0x12 and passes filter 3.
                // Any other nonzero value keeps everything.
                if (filter != 0) {
                    if (filter == 3) {
                        if (log_item.code >> 8 != 0x12 && log_item.code >> 8 != 0x13) {
                            continue;
                        }
                    } else if (filter == 2) {
                        if (log_item.code >> 8 != 0x60) {
                            continue;
                        }
                    } else if (filter == 1) {
                        if (log_item.category != 3) {
                            continue;
                        }
                    } else if (filter == 4) {
                        if (!(log_item.code >> 8 == 0x10 || log_item.code >> 8 == 0x11)) {
                            continue;
                        }
                    } else if (filter == 5) {
                        if (!(log_item.code >> 8 == WESPEVT_FIREALARM || log_item.code >> 8 == WESPEVT_FIREALARM_OFF)) {
                            continue;
                        }
                    } else if (filter == 6) {
                        if (!(log_item.code >> 8 == 0x76 || log_item.code >> 8 == 0x77)) {
                            continue;
                        }
                    }
                }

                if (checktime(log_item.time) && translator.isValidEventCode(log_item.code >> 8)) {

                    event_list.add(log_item);
                    size++;
                }
            } else {

                if (pbCtrl != null) {
                    pbCtrl.requestStopLog();
                }
                mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
                break;
            }
        }
        no_logtext = false;
        // When nothing survives, a "no text" row is added and no_logtext is set, so clicks on that
        // row open no popup.
        if (result == 1 || pbCtrl.bRequestLog == false) {
            if (event_list.size() == 0) {

                LogItem item = new LogItem();
                item.msg = getString(R.string.EventLog_NoText);
                event_list.add(item);
                no_logtext = true;
            }
            mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
        }
        Log.d(TAG, "event log count : " + event_list.size());
    }

    /**
     * Stores the device's system-log range in the same way as onHDDStatus, then asks for the log
     * of the start day.
     */
    @Override
    public void onSystemLogRange(int first, int last) {
        mfirstCal.setTimeInMillis(first * 1000L);

        if (mlastCal.getTimeInMillis() <= (long) last * 1000)
            mlastCal.setTimeInMillis(last * 1000L);
        configCtrl.requestSystemLog(mfrom_Cal);
    }

    @Override
    public void onSystemLog(ArrayList<LogItem> logs) {
        // Takes the first and last entries of the batch as the new bounds when their times are
        // positive; this relies on the batch being in time order.
        if (logs.size() > 0) {
            if (logs.get(0).time > 0) {
                Date firstDate = new Date(logs.get(0).time * 1000L);
                mfirstCal.setTime(firstDate);
            }

            if (logs.get(logs.size() - 1).time > 0) {
                Date lastDate = new Date(logs.get(logs.size() - 1).time * 1000L);
                mlastCal.setTime(lastDate);
            }
        }
        for (LogItem log_item : logs) {
            if (system_list.size() >= 1000) {
                break;
            }

            if (log_item.time > 0) {
                Date log_date = new Date(log_item.time * 1000L);

                // Day keys are year * 10000 + zero-based month * 100 + day on both sides. Day 5 of
                // the seventh month is year * 10000 + 605, and equal keys mean the same calendar
                // day.
                long log_date_long = ((log_date.getYear() + 1900) * 10000) + (log_date.getMonth() * 100)
                        + (log_date.getDate());

                long set_date_long = (mfrom_Cal.get(Calendar.YEAR) * 10000) + (mfrom_Cal.get(Calendar.MONTH) * 100)
                        + (mfrom_Cal.get(Calendar.DAY_OF_MONTH));
                // On the system tab only entries of the start day are kept; earlier days are
                // skipped. The first entry after that day ends the loop, and entries with no time
                // are kept as they are.
                if (log_date_long <= set_date_long) {
                    if (category == 3) {
                        if (log_date_long != set_date_long)
                            continue;
                    }
                } else
                    break;
            }

            system_list.add(log_item);
        }

        // An empty result gets the placeholder that the finish handler later removes if real
        // entries follow.
        if (system_list.size() == 0) {
            LogItem item = new LogItem();
            item.msg = getString(R.string.No_search_results);
            system_list.add(item);
        }
        Log.d(TAG, "system log count : " + system_list.size() + "/" + logs.size());
        // Posted after every batch, so one reply completes the system query.
        mHandler.obtainMessage(MSG_CONFIG_LOG_RECEIVE_FINISH).sendToTarget();

    }

    /**
     * Formats a calendar as "yy/MM/dd HH:mm:ss", for example a time of 09:05:07 gives "yy/MM/dd
     * 09:05:07". The date part uses the formatter's default time zone and the time part uses the
     * calendar's own fields.
     */
    String printTime(Calendar cal) {
        long currentTime = cal.getTimeInMillis();
        Date date = new Date(currentTime);
        StringBuffer strbuffer = new StringBuffer();
        return String.format("%s %02d:%02d:%02d", new SimpleDateFormat("yy/MM/dd").format(date, strbuffer,
                        new FieldPosition(0)).toString(),

                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /**
     * Takes milliseconds and clones mfirstCal to get a calendar with the same settings, so
     * mfirstCal must already be set, as setDefaultDateTime does before any list is filled.
     */
    String printTime(long time) {
        Calendar cal = (Calendar) mfirstCal.clone();
        cal.setTimeInMillis(time);
        return printTime(cal);
    }

    /**
     * Looks up a text for the full system-log code, not its high byte; any code not listed gives
     * the "Unknown" string.
     */
    private String GetSystemLogString(long code) {
        String str;

        switch ((int) code) {
            case 0x0301:
                str = getString(R.string.n0x301);
                break;

            case 0x0300:
                str = getString(R.string.n0x300);
                break;

            case 0x0302:
                str = getString(R.string.n0x302);
                break;

            case 0x0310:
                str = getString(R.string.n0x310);
                break;

            case 0x0316:
                str = getString(R.string.n0x316);
                break;

            case 0x0317:
                str = getString(R.string.n0x317);
                break;

            case 0x0318:
                str = getString(R.string.n0x318);
                break;

            case 0x0319:
                str = getString(R.string.n0x319);
                break;

            case 0x031C:
                str = getString(R.string.n0x31C);
                break;

            case 0x031D:
                str = getString(R.string.n0x31D);
                break;

            case 0x0320:
                str = getString(R.string.n0x320);
                break;

            case 0x0321:
                str = getString(R.string.n0x321);
                break;

            case 0x032A:
                str = getString(R.string.n0x32A);
                break;

            case 0x0330:
                str = getString(R.string.n0x330);
                break;

            case 0x0331:
                str = getString(R.string.n0x331);
                break;

            case 0x0351:
                str = getString(R.string.n0x351);
                break;

            case 0x0352:
                str = getString(R.string.n0x352);
                break;

            case 0x0353:
                str = getString(R.string.n0x353);
                break;

            case 0x0362:
                str = getString(R.string.n0x362);
                break;

            case 0x0364:
                str = getString(R.string.n0x364);
                break;

            case 0x0366:
                str = getString(R.string.n0x366);
                break;

            case 0x0368:
                str = getString(R.string.n0x368);
                break;

            case 0x0370:
                str = getString(R.string.n0x370);
                break;

            case 0x0372:
                str = getString(R.string.n0x372);
                break;

            case 0x0374:
                str = getString(R.string.n0x374);
                break;

            case 0x0375:
                str = getString(R.string.n0x375);
                break;

            case 0x0376:
                str = getString(R.string.n0x376);
                break;

            case 0x0377:
                str = getString(R.string.n0x377);
                break;

            case 0x0378:
                str = getString(R.string.n0x378);
                break;

            case 0x0380:
                str = getString(R.string.n0x380);
                break;

            case 0x0390:
                str = getString(R.string.n0x390);
                break;

            case 0x0392:
                str = getString(R.string.n0x392);
                break;

            case 0x0395:
                str = getString(R.string.n0x395);
                break;

            case 0x03A0:
                str = getString(R.string.n0x3A0);
                break;

            case 0x03A2:
                str = getString(R.string.n0x3A2);
                break;

            case 0x03B0:
                str = getString(R.string.n0x3B0);
                break;

            case 0x03B1:
                str = getString(R.string.n0x3B1);
                break;

            case 0x03B2:
                str = getString(R.string.n0x3B2);
                break;

            case 0x03B3:
                str = getString(R.string.n0x3B3);
                break;

            case 0x03B4:
                str = getString(R.string.n0x3B4);
                break;

            case 0x03B5:
                str = getString(R.string.n0x3B5);
                break;

            case 0x03C0:
                str = getString(R.string.n0x3C0);
                break;

            case 0x03C1:
                str = getString(R.string.n0x3C1);
                break;

            case 0x0404:
                str = getString(R.string.n0x404);
                break;

            case 0x0405:
                str = getString(R.string.n0x405);
                break;
            case 0x0406:
                str = getString(R.string.n0x406);
                break;
            case 0x0407:
                str = getString(R.string.n0x407);
                break;
            default:
                str = getString(R.string.Unknown);
                break;
        }

        return str;
    }

    /**
     * Builds a new translator per call and translates the high byte of the event code. getView
     * passes the entry's channel as the second argument.
     */
    private String GetEventLogString(int event, int category) {
        String str = new String();

        EventTranslator translator = new EventTranslator();
        translator.setContext(getApplicationContext());

        return translator.translate(event >> 8, category);

    }

    /**
     * Draws log rows into the layout unitlistitem and keeps each row's TextView in the view tag,
     * so recycled rows skip findViewById.
     */
    private class LogArrayAdapter extends ArrayAdapter<LogItem> {
        private List<LogItem> logItems;

        public LogArrayAdapter(List<LogItem> logItems) {
            super(ActLog.this, 0, logItems);
            this.logItems = logItems;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ActLog.this).inflate(R.layout.unitlistitem, null);
                TextView txt_item = (TextView) convertView.findViewById(R.id.log_item_txt);
                convertView.setTag(txt_item);
            }

            TextView item_txt = (TextView) convertView.getTag();
            LogItem item = logItems.get(position);

            // A null msg marks a real log line: its time in seconds is turned into milliseconds
            // and formatted, then followed by a description. The activity's current category picks
            // system or event wording, not the list the row belongs to.
            if (item.msg == null) {
                String strlog;
                strlog = printTime((long) item.time * 1000);

                if (category == SYSTEM_LOG) {
                    strlog += " - " + GetSystemLogString(item.code);
                } else {
                    strlog += " - " + GetEventLogString(item.code, item.channel);
                }
                item_txt.setText(strlog);
            } else {
                item_txt.setText(item.msg);
            }
            return convertView;
        }
    }

    /**
     * Registered only on the event list. On the event tab it opens the move-to-playback popup
     * unless the list holds only the "no text" row. The system branch updates the message of any
     * popup already created before showing it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        myContext = view.getRootView().getContext();
        if (category == 4) {
            WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");

            if (position >= 0 && position < event_list.size()) {
                selected = event_list.get(position);
                WebEye.NSLog.d(TAG, "Item  : " + selected.msg);
                if (no_logtext == false) {
                    AlertDialog pop_up = pop_up_dialog;
                    showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
                }
            }
        } else {
            WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");

            if (position >= 0 && position < system_list.size()) {
                selected = system_list.get(position);
                WebEye.NSLog.d(TAG, "Item  : " + selected.msg);

                if (selected.msg == null || selected.msg.equals(getString(R.string.No_search_results))) {
                    return;
                }

                // The popup is created only once, so its message must be replaced here to show the
                // newly selected entry.
                if (pop_up_dialog != null) {
                    String[] splited = selected.msg.split("    ");
                    String text = new String("");
                    for (int i = 0; i < splited.length; ++i) {

                        if (i > 0)
                            text += "\n";
                        text += splited[i];
                    }
                    pop_up_dialog.setMessage(text);
                }
                showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);

            }
        }
    }

    /**
     * Returns a new Handler on each call, bound to the caller's thread, not mHandler.
     */
    @Override
    public Handler getHandler() {
        return new Handler();
    }

    /**
     * The remaining callbacks do nothing here, because this screen shows no video, stream or PTZ
     * data.
     */
    @Override
    public void setStreamTransition(JWebEyeParm parm) {
    }

    @Override
    public void onCPmode() {

    }

    @Override
    public void displayImage(Bitmap bitmap, boolean isKeyFrame, int channel) {

    }

    @Override
    public void displayImage(Bitmap bitmap, boolean isKeyFrame, int channel, long mTimeStamp) {

    }

    @Override
    public void displayImage(int channel, long time, int mode) {

    }

    @Override
    public void displayImage(Bitmap bitmap, boolean isKeyFrame, int channel, long mTimeStamp, long mSeed,
                             boolean bStatic) {

    }

    @Override
    public void loginOK(int interrupt_id) {

    }

    @Override
    public void ptzDisconnect(int cameraNo) {

    }
}
