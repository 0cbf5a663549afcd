/*
 * An Activity that shows a remote recorder's system log and event log for a chosen time window,
 * and can hand a picked event time back to its caller. The system and event buttons set the
 * category and connect through ConfigNetCtrl or PlaybackNetCtrl. After login, callbacks such as
 * loginOK, onSystemLogRange and onHDDStatus issue the log request, and onSystemLog or
 * onPlaybackLog filter the results into the lists. Those callbacks post messages to a handler,
 * which refreshes the adapters and hides the progress overlay. The callbacks and the buttons share
 * four calendars (query window and recorded range), the category, the filter and the onProgress
 * flag. Every query starts with showProgress, which arms a timeout that ends the wait if no finish
 * message arrives.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Date;
import java.util.List;

public class ActPlaybackLog extends Activity implements ConfigInterface, PlaybackInterface, AdapterView.OnItemLongClickListener {

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them to build and
     * refresh each dialog.
     */
    private static final int FROM_TIME_DIALOG_ID = 0x02;
    private static final int TO_TIME_DIALOG_ID = 0x03;
    private static final int DATE_DIALOG_ID = 0x00;
    private static final int CATEGORY_DIALOG_ID = 0x01;

    /**
     * The apply confirmation and the long-press text popup use ids 4 and 5, so they do not clash
     * with the picker ids 0 to 3.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 4;
    private static final int DIALOG_POP_UP_LOG_ITEM_TEXT = 5;
    /**
     * Milliseconds showProgress waits before posting MSG_DELETE_PROGRESS_TIME_OUT, so an overlay
     * whose reply never arrives is removed after 15 seconds.
     */
    private static final int MAX_WAITING_TIME = 15000;

    /**
     * Message codes handled by handleMessage. Network callbacks post these instead of touching the
     * lists' views themselves.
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

    private static final String TAG = "Webeye_ActLog";
    /**
     * Upper bound on entries kept in either list. onPlaybackLog and onSystemLog stop adding once a
     * list holds this many.
     */
    public static final int LOG_ITEM_MAX = 1000;

    /**
     * Values stored in category and parm.category. They choose which list, controller and
     * formatting every method uses.
     */
    static final int SYSTEM_LOG = 3;
    static final int EVENT_LOG = 4;

    // Generic events
    static final int WESPEVT_REC_START = 0x100;
    static final int WESPEVT_REC_STOP = 0x101;
    static final int WESPEVT_SENSOR_ON = 0x10;
    static final int WESPEVT_SENSOR_OFF = 0x11;
    static final int WESPEVT_MOTION_DETECT_ON = 0x12;
    static final int WESPEVT_MOTION_DETECT_OFF = 0x13;
    static final int WESPEVT_PREALARM_START = 0x20;
    static final int WESPEVT_POSTALARM_STOP = 0x22;
    static final int WESPEVT_NET_EVENT_ON = 0x16; 	//  ALARM ON
    static final int WESPEVT_NET_EVENT_OFF = 0x17; 	//  ALARM OFF
    static final int WESPEVT_SITE_CONNECTED = 0x18;
    static final int WESPEVT_SITE_DISCONNECTED = 0x19;
    static final int WESPEVT_SITE_DISCONNECTED_CONT = 0x1A;
    static final int WESPEVT_MANUAL_REC_START = 0x70; 	//  MANUAL RECORDING START
    static final int WESPEVT_MANUAL_REC_STOP = 0x71; 	//  MANUAL RECORDING STOP
    static final int WESPEVT_BOOKMARK = 0x72; 	//  EVENT BOOKMARK
    static final int WESPEVT_TEXT_INPUT = 0x60; 	//  TEXT INPUT
    static final int WESPEVT_NO_VIDEO = 0x30;
    static final int WESPEVT_NO_VIDEO_CONTINUE = 0x64;
    static final int WESPEVT_VIDEO_DETECTED = 0x32;

    TextView txt_title;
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
    ListView system_listview;
    ListView event_listview;
    LogArrayAdapter system_adapter;
    LogArrayAdapter event_adapter;
    /**
     * Backing lists of the two adapters. They are cleared through the LISTVIEW_CLEAR messages and
     * refilled by the log callbacks; a placeholder entry carrying only msg marks an empty result.
     */
    ArrayList<LogItem> system_list = null;
    ArrayList<LogItem> event_list = null;

    /**
     * Set when the event list holds only the no-text placeholder, and reset as soon as a real
     * event is added.
     */
    private boolean no_logtext = false;

    /**
     * Query window. The from time is sent to requestSystemLog, and both ends are sent to
     * requestLog in seconds.
     */
    public Calendar mfrom_Cal = null;
    public Calendar mto_Cal = null;
    /**
     * Earliest and latest recorded times reported by the recorder. The day and time buttons and
     * the pickers clamp the window between these, and the setDateBar and setTimeBar keys grey out
     * buttons at the ends.
     */
    public Calendar mfirstCal = null;
    public Calendar mlastCal = null;

    ViewFlipper flipper;

    /**
     * Created lazily by the first button press of each category and reused afterwards; onDestroy
     * disconnects and clears both.
     */
    private ConfigNetCtrl configCtrl = null;
    private PlaybackNetCtrl pbCtrl = null;
    public JWebEyeParm parm = null;
    /**
     * Starts at -1 so the first btnSystemLog or btnEventLog call from onCreate passes the "already
     * selected" guard.
     */
    public int category = -1;
    /**
     * Index picked in the category dialog. 0 keeps every event, and 1 to 4 select the subsets
     * tested in onPlaybackLog.
     */
    public int filter = 0;

    private FrameLayout progress_layout;
    /**
     * True from showProgress until deleteProgress. onHDDStatus only sends a log request while it
     * is true, and the timeout message only acts while it is true.
     */
    private boolean onProgress = false;
    private boolean isDestroy = false;
    /**
     * Entry that was long-pressed last; DIALOG_POP_UP_LOG_ITEM_TEXT reads its msg.
     */
    private LogItem selected = null;
    /**
     * Kept after its first creation so that later long presses can change its message before
     * showDialog reuses it.
     */
    private AlertDialog pop_up_dialog = null;
    private Handler mHandler = null;
    /**
     * Wall-clock milliseconds taken when a system log request or login is made.
     */
    public long temp_time = 0;
    /**
     * rangeRequestTime is taken in loginOK before requestTimeRange; onSystemLogRange stores the
     * round trip in rangeElapsedTime, in milliseconds.
     */
    long rangeRequestTime = 0;
    long rangeElapsedTime = 0;


    /**
     * Forwards messages through a weak reference, so a pending delayed message such as the
     * 15-second timeout does not keep a finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActPlaybackLog> mActivity;

        MyHandler(ActPlaybackLog activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get returns null and the message is dropped.
            ActPlaybackLog activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the looper of the thread that created mHandler, which is the one running onCreate.
     * All list clearing, adapter refreshes, toasts and finish calls funnel through here.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // The timeout fires only while the overlay is still up. If the current controller's
            // bRequestLog is not true, an empty list gets the no-results placeholder before
            // redraw. The overlay is removed in either case.
            case MSG_DELETE_PROGRESS_TIME_OUT:
                if (onProgress) {
                    switch (category) {
                        case SYSTEM_LOG:
                            if (configCtrl != null) {
                                if (configCtrl.bRequestLog != true) {
                                    if (system_list.size() == 0) {
                                        LogItem temp = new LogItem();
                                        temp.msg = getString(R.string.No_search_results);
                                        system_list.add(temp);
                                    }
                                    system_adapter.notifyDataSetChanged();
                                    WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
                                }
                            }
                            break;
                        case EVENT_LOG:
                            if (pbCtrl != null) {
                                if (pbCtrl.bRequestLog != true) {
                                    if (event_list.size() == 0) {
                                        LogItem temp = new LogItem();
                                        temp.msg = getString(R.string.No_search_results);
                                        event_list.add(temp);
                                    }
                                    event_adapter.notifyDataSetChanged();
                                    WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
                                }
                            }
                            break;
                    }
                    deleteProgress();
                }
                break;
            // loginFail posts this so the overlay goes away even when the failure is not fatal.
            case MSG_DELETE_PROGRESS_LOGIN_FAIL:
                deleteProgress();
                break;

            case MSG_CONNECTION_FAILED:
                WebEye.NSLog.d(TAG, "receive connectionfailedhandler");

                // arg1 is set by ConnectionFailed: 1 for fatal, which toasts and closes the
                // screen, and 0 for non-fatal, which is only logged.
                if (msg.arg1 == 1) //fatal error
                {
                    Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

            case MSG_SET_DATE_TIME:
                setDateTime();
                break;

            // Reaching the cap only matters on the event screen. After the toast, control falls
            // into the finish case so the capped list is shown and the overlay removed.
            case MSG_PLAYBACK_LOG_MAX:
                if (category != EVENT_LOG) {
                    break;
                }
                Toast.makeText(getApplicationContext(), R.string.Too_many_logs_here_only_1000_logs_can_be_shown, Toast.LENGTH_LONG).show();
                // falls through: the list is shown as finished
            case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
                // onPlaybackLog may have added a msg-only placeholder at index 0 before real items
                // arrived. It is dropped here whenever more than one entry exists.
                WebEye.NSLog.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");
                if (category == EVENT_LOG) {
                    if (event_list.size() > 1 && event_list.get(0).msg != null) {
                        event_list.remove(0);
                    }
                    event_adapter.notifyDataSetChanged();
                    deleteProgress();
                }
                break;
            case MSG_CONFIG_LOG_RECEIVE_FINISH:
                long now = System.currentTimeMillis();
                WebEye.NSLog.d(TAG, "MSG_CONFIG_LOG_RECEIVE_FINISH");
                if (category == SYSTEM_LOG) {
                    // Same cleanup for the system list, but only an entry whose msg is exactly the
                    // no-results text is removed.
                    if (system_list.size() > 1 && getString(R.string.No_search_results).equals(system_list.get(0).msg)) {
                        system_list.remove(0);
                    }
                    system_adapter.notifyDataSetChanged();
                    deleteProgress();
                }
                break;
            // Both clear cases are sometimes posted and sometimes called directly through
            // handleMessage; the direct call empties the list before a new request is sent.
            case MSG_SYSTEM_LISTVIEW_CLEAR:
                system_list.clear();
                system_adapter.notifyDataSetChanged();
                break;
            case MSG_EVENT_LISTVIEW_CLEAR:
                event_list.clear();
                event_adapter.notifyDataSetChanged();
                break;
            // Code 1000 is not one of the named constants above; the shown comment marks it as a
            // socket timeout. It toasts a text chosen by package name and closes the activity.
            case 1000:    // socket timeout
                if (Utility.this_pkname.equals("WG_KPS")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
                }
                finish();
                break;

        }
    }


    /**
     * Builds the connection parameters from the launching intent, wires both lists to their
     * adapters, then opens the category named by the add_action extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.log);

        // The handler is created here on the main thread, so every message it handles runs where
        // the views may be changed.
        mHandler = new MyHandler(this);
        txt_title = findViewById(R.id.log_txt_title);
        btn_category = findViewById(R.id.btn_category);
        btn_calendar = findViewById(R.id.btn_calander);
        btn_beforeday = findViewById(R.id.btn_beforeday);
        btn_nextday = findViewById(R.id.btn_nextday);
        btn_fromtime = findViewById(R.id.btn_fromtime);
        btn_totime = findViewById(R.id.btn_totime);
        btn_beforetime = findViewById(R.id.btn_beforetime);
        btn_nexttime = findViewById(R.id.btn_nexttime);

        system_listview = findViewById(R.id.systemlist);
        event_listview = findViewById(R.id.eventlist);

        flipper = findViewById(R.id.log_flipper);

        btn_systemlog = findViewById(R.id.Btn_SysLog);
        btn_eventlog  = findViewById(R.id.Btn_EvntLog);

        progress_layout = findViewById(R.id.progress_layout);

        Intent intent = getIntent();

        String action = intent.getStringExtra("add_action");

        // parm is passed to both controllers. Its webeyeService field points back at this
        // activity, which receives the login and log callbacks.
        parm = new JWebEyeParm();
        parm.username = intent.getStringExtra("add_id");
        parm.password = intent.getStringExtra("add_pw");
        // add_port must hold a decimal string; Integer.parseInt throws NumberFormatException
        // otherwise.
        parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
        parm.address = intent.getStringExtra("add_ip");
        parm.win_dvr = intent.getIntExtra("win_dvr", 0);
        parm.serial = intent.getStringExtra("serial");
        parm.bSSL = intent.getBooleanExtra("bssluse", false);
        // The log type names from R.array.logtype decide the start screen: an add_action equal to
        // the first entry opens the system log, and anything else opens the event log.
        parm.webeyeService = this;

        String action_items[] = getResources().getStringArray(R.array.logtype);

        // Each adapter wraps its list directly, so adding to or clearing a list followed by
        // notifyDataSetChanged updates the view.
        system_list = new ArrayList<>();
        event_list = new ArrayList<>();
        system_adapter = new LogArrayAdapter(system_list);
        event_adapter = new LogArrayAdapter(event_list);

        system_listview.setAdapter(system_adapter);
        system_listview.setOnItemLongClickListener(this);
        event_listview.setAdapter(event_adapter);
        // Only event rows are tappable. Entries with a positive time return it as the playTime
        // extra with RESULT_OK and close this screen.
        event_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A record hands its time back to ActPlayback, which resumes playback there.
                if (event_list.get(position).time > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("playTime", event_list.get(position).time));
                    finish();
                }
            }
        });

        // compareTo equal to 0 means an exact string match with the first log type.
        if (action.compareTo(action_items[0]) == 0) {
            btnSystemLog(btn_systemlog);
        } else {
            btnEventLog(btn_eventlog);
        }

        // The header cancel button from the shared layout is hidden on this screen.
        Button header_cancel = findViewById(R.id.ccbtn_cancel);
        header_cancel.setVisibility(View.INVISIBLE);

    }

    /**
     * isDestroy is set first so a loginFail arriving during teardown does not call
     * ConnectionFailed. Each controller is disconnected and cleared.
     */
    @Override
    protected void onDestroy() {
        isDestroy = true;
        if (pbCtrl != null) {
            pbCtrl.onDisconnect();
            pbCtrl = null;
        }
        if (configCtrl != null) {
            configCtrl.onDisconnect();
            configCtrl = null;
        }
        super.onDestroy();
    }

    /**
     * Long press works only on the system list. It shows the entry text in a popup, one line per
     * four-space-separated segment.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position,
                                   long id) {
        WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");
        // The bounds check guards against positions outside system_list.
        if (position >= 0 && position < system_list.size()) {
            selected = system_list.get(position);
            WebEye.NSLog.d(TAG, "Item  : " + selected.msg);
            // Rows with a null msg and the no-results placeholder do not open the popup.
            if (selected.msg != null && !selected.msg.equals(getString(R.string.No_search_results))) {
                // A managed dialog is built once by onCreateDialog and then reused, so an existing
                // popup must get its new message here. For example "A    B" becomes "A\nB".
                if (pop_up_dialog != null) {
                    String texts[] = selected.msg.split("    ");
                    String view = new String();
                    for (int i = 0; i < texts.length; ++i) {
                        if (i > 0) {
                            view += "\n";
                        }
                        view += texts[i];
                    }
                    pop_up_dialog.setMessage(view);
                }
                showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Shows the blocking overlay and restarts the single pending timeout. Call it before each
     * request so onHDDStatus sees onProgress as true.
     */
    public void showProgress() {
        WebEye.NSLog.d(TAG, "showProgress");
        progress_layout.setVisibility(View.VISIBLE);
        // A clickable visible overlay takes the touches meant for the controls beneath it while a
        // request runs.
        progress_layout.setClickable(true);

        onProgress = true;
        // Removing any earlier timeout first keeps at most one pending, measured from the latest
        // request.
        mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT), MAX_WAITING_TIME);

    }

    /**
     * Ends a wait. It also redraws both date and time bars, so the buttons reflect any range
     * updated by the callbacks.
     */
    public void deleteProgress() {
        WebEye.NSLog.d(TAG, "delete Progress");
        // setDateTime reads mfrom_Cal, mto_Cal and the range calendars, so it assumes
        // setDefaultDateTime has run.
        setDateTime();
        onProgress = false;
        progress_layout.setVisibility(View.GONE);
        progress_layout.setClickable(false);
    }

    /**
     * May be called from any callback. It posts to the handler so the toast and finish run there.
     */
    public void ConnectionFailed(boolean fatal) {
        WebEye.NSLog.d(TAG, "ConnectionFailed");
        Message mesg = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
        mesg.arg1 = fatal ? 1 : 0;
        mHandler.sendMessage(mesg);
    }

    /**
     * Resets the window to the last hour before now and sets both range bounds to now until the
     * recorder reports its range.
     */
    private void setDefaultDateTime() {
        mfrom_Cal = Calendar.getInstance();
        mto_Cal = Calendar.getInstance();
        mfirstCal = Calendar.getInstance();
        mlastCal = Calendar.getInstance();

        // 1000 * 60 * 60 * 1 is 3,600,000 ms, one hour.
        mfrom_Cal.setTimeInMillis(mto_Cal.getTimeInMillis() - 1000 * 60 * 60 * 1);
        // The event screen refreshes the time bar and then falls through to the date bar. The
        // system screen has no time selection, so only the date bar is refreshed.
        switch (category) {
            case EVENT_LOG:
                setTimeBar();
                // falls through
            case SYSTEM_LOG:
                setDateBar();
                break;
        }
    }

    /**
     * The time bar is refreshed here even on the system screen.
     */
    private void setDateTime() {
        setDateBar();
        setTimeBar();
    }

    /**
     * Shows the from date as year-month-day, with the month made one-based for display. It then
     * enables or greys the previous and next day buttons by comparing day keys.
     */
    private void setDateBar() {
        // No zero padding, so the ninth day of month index 0 shows as year-1-9.
        String tString = Integer.toString(mfrom_Cal.get(Calendar.YEAR)) + '-' + Integer.toString(mfrom_Cal.get(Calendar.MONTH) + 1) + '-' + Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));
        btn_calendar.setText(tString);

        // Day key year*10000 + month*100 + day with a zero-based month. Month index 11 adds 1100
        // and day 31 adds 31, so keys order the same way as dates.
        long tFrom = mfrom_Cal.get(Calendar.YEAR) * 10000 + mfrom_Cal.get(Calendar.MONTH) * 100 + mfrom_Cal.get(Calendar.DAY_OF_MONTH);
        long tFirst, tLast;
        tFirst = 0;
        tLast = 0;

        if (mlastCal != null) {
            tLast = mlastCal.get(Calendar.YEAR) * 10000 + mlastCal.get(Calendar.MONTH) * 100 + mlastCal.get(Calendar.DAY_OF_MONTH);
        }
        if (mfirstCal != null) {
            tFirst = mfirstCal.get(Calendar.YEAR) * 10000 + mfirstCal.get(Calendar.MONTH) * 100 + mfirstCal.get(Calendar.DAY_OF_MONTH);
        }

        btn_beforeday.setEnabled(true);
        btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
        btn_nextday.setEnabled(true);
        btn_nextday.setTextColor(Color.parseColor("#ffffff"));

        // On or after the last recorded day, next day is disabled. On or before the first,
        // previous day is disabled. Both can apply at once when the range covers a single day.
        if (tFrom >= tLast) {
            btn_nextday.setEnabled(false);
            btn_nextday.setTextColor(Color.parseColor("#777777"));
        }
        // A null bound leaves its key at 0.
        if (tFrom <= tFirst) {
            btn_beforeday.setEnabled(false);
            btn_beforeday.setTextColor(Color.parseColor("#777777"));
        }
    }

    /**
     * Shows the from and to clock times and enables the previous and next hour buttons by
     * comparing minute-resolution keys of the from time against the range.
     */
    private void setTimeBar() {
        // printTime returns "yy/MM/dd HH:MM:SS". The date part plus its space is 9 characters, so
        // substring(9) keeps only "HH:MM:SS".
        String tString = "From " + printTime(mfrom_Cal.getTimeInMillis()).substring(9);
        btn_fromtime.setText(tString);

        tString = "To " + printTime(mto_Cal.getTimeInMillis()).substring(9);
        btn_totime.setText(tString);

        // Key layout year, month, day, hour, minute in decimal fields, with a zero-based month
        // like setDateBar.
        long tFrom = mfrom_Cal.get(Calendar.YEAR) * 100000000 + mfrom_Cal.get(Calendar.MONTH) * 1000000 + mfrom_Cal.get(Calendar.DAY_OF_MONTH) * 10000 + mfrom_Cal.get(Calendar.HOUR_OF_DAY) * 100 + mfrom_Cal.get(Calendar.MINUTE);
        long tLast, tFirst;
        tLast = 0;
        tFirst = 0;

        if (mlastCal != null) {
            // The last bound is taken one hour earlier, so next hour turns off once the from time
            // is within the final recorded hour.
            tLast = mlastCal.get(Calendar.YEAR) * 100000000 + mlastCal.get(Calendar.MONTH) * 1000000 + mlastCal.get(Calendar.DAY_OF_MONTH) * 10000 + (mlastCal.get(Calendar.HOUR_OF_DAY) - 1) * 100 + mlastCal.get(Calendar.MINUTE);
        }

        if (mfirstCal != null) {
            tFirst = mfirstCal.get(Calendar.YEAR) * 100000000 + mfirstCal.get(Calendar.MONTH) * 1000000 + mfirstCal.get(Calendar.DAY_OF_MONTH) * 10000 + mfirstCal.get(Calendar.HOUR_OF_DAY) * 100 + mfirstCal.get(Calendar.MINUTE);
        }

        // At or past the adjusted last key, only previous is allowed. At or before the first key,
        // only next is allowed. Otherwise both are enabled.
        if (tFrom >= tLast) {
            btn_beforetime.setEnabled(true);
            btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
            btn_nexttime.setEnabled(false);
            btn_nexttime.setTextColor(Color.parseColor("#777777"));
        } else if (tFrom <= tFirst) {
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
     * Accepts an event time in seconds only when pbCtrl exists, both lastfromtime and lasttotime
     * are set (not -1) and the time lies between them inclusive. In every other case the event is
     * rejected.
     */
    private boolean checktime(long time) {

        if (pbCtrl != null && pbCtrl.lastfromtime != -1 && pbCtrl.lasttotime != -1) {
            if (time >= pbCtrl.lastfromtime && time <= pbCtrl.lasttotime)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Switches to the system log. On the first use it connects and logs in, and loginOK sends the
     * request. Later it requests directly with the reset window.
     */
    public void btnSystemLog(View v) {
        WebEye.NSLog.d(TAG, "btnSystemLog");

        // Pressing the selected category again does nothing, so no second request or overlay
        // starts.
        if (category == SYSTEM_LOG)
            return;

        // The overlay goes up before parm.category changes, because loginOK reads that value to
        // decide what to request.
        showProgress();

        category = SYSTEM_LOG;
        parm.category = category;
        // The flipper leaves child 1 for the system list. btnEventLog does the reverse from child
        // 0.
        if (flipper.getDisplayedChild() == 1) {
            flipper.showNext();
        }
        txt_title.setText(R.string.System_Log);
        btn_category.setVisibility(View.INVISIBLE);

        btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
        btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);
        // Called directly rather than posted, so the list is empty before any reply can add to it.
        handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));

        // The window is reset before the connection or request, because both send mfrom_Cal.
        setDefaultDateTime();
        // A nonzero Login status counts as fatal and closes the screen.
        if (configCtrl == null) {
            configCtrl = new ConfigNetCtrl(parm);
            configCtrl.sni = "wesp.config";
            int nConnStatus = configCtrl.Login();
            temp_time = System.currentTimeMillis();
            if (nConnStatus != 0) {
                WebEye.NSLog.e(TAG, "btnSystemLog : connection failed");
                ConnectionFailed(true);
            }
        } else {
            WebEye.NSLog.e(TAG, "btnSystemLog : send request");

            // A negative return means the request failed; it is only logged and the overlay waits
            // for the timeout.
            if (configCtrl.requestSystemLog(mfrom_Cal) < 0) {
                WebEye.NSLog.e(TAG, "System log request fail");
            }
        }
    }

    /**
     * Switches to the event log unless parm.win_dvr is 2, which only shows a not-supported toast.
     * The list is refilled through onHDDStatus, which sends requestLog while the overlay is up.
     */
    public void btnEventLog(View v) {
        WebEye.NSLog.d(TAG, "btnEventLog");
        if (parm.win_dvr == 2) {
            Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
        } else {
            if (category == EVENT_LOG) {
                return;
            }
            showProgress();
            category = EVENT_LOG;
            parm.category = category;
            // Leaves child 0 for the event list.
            if (flipper.getDisplayedChild() == 0) {
                flipper.showPrevious();
            }
            txt_title.setText(R.string.Event_Log);
            btn_category.setVisibility(View.VISIBLE);

            btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
            btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);
            // Direct clear so old events are gone before the new query.
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            // The first use creates the playback controller and logs in. Later uses ask for HDD
            // status, whose callback refreshes the range and sends the log request.
            if (pbCtrl == null) {
                pbCtrl = new PlaybackNetCtrl(parm);
                int nConnStatus = pbCtrl.Login();
                if (nConnStatus != 0) {
                    ConnectionFailed(true);
                }
            } else {
                // Same path used by every later event query: requestHddStatus, then onHDDStatus,
                // then requestLog.
                pbCtrl.requestHddStatus();
            }
            // Here the window is reset after the connect or status call; onHDDStatus reads
            // mfrom_Cal and mto_Cal when it sends requestLog.
            setDefaultDateTime();
        }
    }

    /**
     * Moves the window one day back. If its end would fall before the first recording, it is
     * clamped to the first recorded hour, from mfirstCal to mfirstCal plus one hour.
     */
    public void btnBeforeDay(View v) {
        showProgress();
        mfrom_Cal.add(Calendar.DAY_OF_MONTH, -1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, -1);

        // The check uses the window end, so a window that still overlaps the first recording keeps
        // its shifted times.
        if (mto_Cal.getTimeInMillis() < mfirstCal.getTimeInMillis()) {
            mfrom_Cal = (Calendar) mfirstCal.clone();
            mto_Cal = (Calendar) mfirstCal.clone();
            mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();

                temp_time = System.currentTimeMillis();
                configCtrl.requestSystemLog(mfrom_Cal);
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();

                pbCtrl.requestHddStatus();
                break;
        }
    }

    /**
     * Moves the window one day forward. If its start passes the last recording, the window becomes
     * the final hour, from mlastCal minus one hour to mlastCal.
     */
    public void btnNextDay(View v) {
        showProgress();
        mfrom_Cal.add(Calendar.DAY_OF_MONTH, 1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, 1);

        if (mfrom_Cal.getTimeInMillis() > mlastCal.getTimeInMillis()) {
            mfrom_Cal = (Calendar) mlastCal.clone();
            mto_Cal = (Calendar) mlastCal.clone();
            mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
        }

        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();

                configCtrl.requestSystemLog(mfrom_Cal);
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();

                pbCtrl.requestHddStatus();
                break;
        }
    }

    /**
     * These four only open dialogs. The changes are applied by the dialog listeners and confirmed
     * through DIALOG_YES_NO_MESSAGE.
     */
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
     * Slides back by one hour and makes the window exactly one hour long: from 10:20 to 10:50
     * becomes from 09:20 to 10:20. No range clamp is done here; setTimeBar disables the button at
     * the first bound.
     */
    public void btnBeforeTime(View v) {
        showProgress();
        mto_Cal = (Calendar) mfrom_Cal.clone();
        mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
        setDateTime();
        switch (category) {
            case SYSTEM_LOG:
                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();

                configCtrl.requestSystemLog(mfrom_Cal);
                temp_time = System.currentTimeMillis();
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();

                pbCtrl.requestHddStatus();
                break;
        }
    }

    /**
     * Slides forward one hour from the old start and fixes the length at one hour: from 10:20
     * becomes from 11:20 to 12:20, whatever the old end was.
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
                configCtrl.requestSystemLog(mfrom_Cal);
                break;
            case EVENT_LOG:
                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                pbCtrl.requestHddStatus();
                break;
        }
    }

    /**
     * Applies a picked start time on the from calendar's current day, clamps it to the recorded
     * range, and pushes the end past it when needed before asking for confirmation.
     */
    private TimePickerDialog.OnTimeSetListener mfromTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // 23:59 becomes 23:58, leaving room for an end one minute later on the same
                    // day.
                    if (hourOfDay == 23 && minute == 59)
                        minute -= 1;

                    mfrom_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mfrom_Cal.set(Calendar.MINUTE, minute);

                    long temp = mfrom_Cal.getTimeInMillis();
                    long ftemp = mfirstCal.getTimeInMillis();
                    long ltemp = mlastCal.getTimeInMillis();

                    // At or after the last recording the window becomes the final hour. Before the
                    // first recording only the start moves to the first recording.
                    if (temp >= ltemp) {
                        mfrom_Cal = (Calendar) mlastCal.clone();
                        mto_Cal = (Calendar) mlastCal.clone();
                        mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
                    } else if (temp < ftemp) {
                        mfrom_Cal = (Calendar) mfirstCal.clone();
                    }

                    // Compares only hour and minute. If the end is not after the start, the end
                    // takes the start's hour and minute plus one, so from 14:30 with to 14:10
                    // gives to 14:31.
                    if (mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal.get(Calendar.HOUR_OF_DAY) ||
                            (mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal.get(Calendar.HOUR_OF_DAY) && mto_Cal.get(Calendar.MINUTE) <= mfrom_Cal.get(Calendar.MINUTE))) {
                        mto_Cal.set(Calendar.HOUR_OF_DAY, mfrom_Cal.get(Calendar.HOUR_OF_DAY));
                        mto_Cal.set(Calendar.MINUTE, mfrom_Cal.get(Calendar.MINUTE));
                        mto_Cal.add(Calendar.MINUTE, 1);
                    }

                    // Nothing is requested yet. The confirmation dialog's Ok button clears the
                    // list and sends the query.
                    showDialog(DIALOG_YES_NO_MESSAGE);
                }
            };

    /**
     * Mirror of the start listener: applies a picked end time, clamps it, and pulls the start
     * before it when needed.
     */
    private TimePickerDialog.OnTimeSetListener mtoTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // 00:00 becomes 00:01, leaving room for a start one minute earlier on the same
                    // day.
                    if (hourOfDay == 0 && minute == 0)
                        minute += 1;

                    mto_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mto_Cal.set(Calendar.MINUTE, minute);

                    long temp = mto_Cal.getTimeInMillis();
                    long ftemp = mfirstCal.getTimeInMillis();
                    long ltemp = mlastCal.getTimeInMillis();

                    // At or before the first recording, the window becomes the first recorded
                    // hour. After the last recording, only the end moves to the last recording.
                    if (temp <= ftemp) {
                        mfrom_Cal = (Calendar) mfirstCal.clone();
                        mto_Cal = (Calendar) mfirstCal.clone();
                        mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
                    } else if (temp > ltemp) {
                        mto_Cal = (Calendar) mlastCal.clone();
                    }

                    // If the start is not before the end, the start becomes one minute earlier
                    // than the end, so to 09:00 with from 09:15 gives from 08:59.
                    if (mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal.get(Calendar.HOUR_OF_DAY) ||
                            (mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal.get(Calendar.HOUR_OF_DAY) && mfrom_Cal.get(Calendar.MINUTE) >= mto_Cal.get(Calendar.MINUTE))) {
                        mfrom_Cal.set(Calendar.HOUR_OF_DAY, mto_Cal.get(Calendar.HOUR_OF_DAY));
                        mfrom_Cal.set(Calendar.MINUTE, mto_Cal.get(Calendar.MINUTE));
                        mfrom_Cal.add(Calendar.MINUTE, -1);
                    }

                    showDialog(DIALOG_YES_NO_MESSAGE);
                }
            };

    /**
     * Moves both window ends to the picked day, keeping their clock times, then clamps to the
     * recorded range and asks for confirmation.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            WebEye.NSLog.d(TAG, "onDateSet");

            // Calendar.set with year, month and day leaves hour and minute as they were;
            // monthOfYear is zero-based like Calendar.MONTH.
            mfrom_Cal.set(year, monthOfYear, dayOfMonth);
            mto_Cal.set(year, monthOfYear, dayOfMonth);

            long temp = mfrom_Cal.getTimeInMillis();
            long ltemp = mlastCal.getTimeInMillis();
            long ftemp = mfirstCal.getTimeInMillis();

            // The clamp tests the start only. A day before the range gives the first recorded
            // hour, and a day after it gives the last recorded hour.
            if (temp < ftemp) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
                mto_Cal = (Calendar) mfirstCal.clone();
                mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
            } else if (temp > ltemp) {
                mfrom_Cal = (Calendar) mlastCal.clone();
                mto_Cal = (Calendar) mlastCal.clone();
                mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
            }

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Managed dialogs are created once per id, so each showing gets its picker reset here to the
     * current window values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(
                        mfrom_Cal.get(Calendar.YEAR),
                        mfrom_Cal.get(Calendar.MONTH),
                        mfrom_Cal.get(Calendar.DAY_OF_MONTH));
                break;
            case CATEGORY_DIALOG_ID:
                break;
            case FROM_TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(
                        mfrom_Cal.get(Calendar.HOUR_OF_DAY),
                        mfrom_Cal.get(Calendar.MINUTE));
                break;
            case TO_TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(
                        mto_Cal.get(Calendar.HOUR_OF_DAY),
                        mto_Cal.get(Calendar.MINUTE));
                break;
        }
    }

    /**
     * Builds each dialog the first time its id is shown; onPrepareDialog keeps the pickers current
     * afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        int time;
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mfrom_Cal.get(Calendar.YEAR),
                        mfrom_Cal.get(Calendar.MONTH),
                        mfrom_Cal.get(Calendar.DAY_OF_MONTH));

            case CATEGORY_DIALOG_ID: {
                return new AlertDialog.Builder(this)
                        .setTitle("Select category")
                        .setItems(R.array.categorytype, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped item index becomes the filter. The event list is
                                // cleared and HDD status is requested, so onHDDStatus runs the
                                // query with the new filter.
                                filter = which;
                                showProgress();
                                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                                pbCtrl.requestHddStatus();
                            }
                        })
                        .create();
            }
            case FROM_TIME_DIALOG_ID:
                // The controller's timezone is multiplied by 60 to get seconds, which printTime
                // also does. The start hour is (seconds + offset) mod 86400 / 3600, so 90000
                // seconds with no offset gives hour 1, minute 0.
                time = (category == SYSTEM_LOG ? configCtrl.timezone : pbCtrl.timezone) * 60;
                return new TimePickerDialog(this,
                        mfromTimeSetListener,
                        (int) ((mfrom_Cal.getTimeInMillis() / 1000 + time) % (24 * 3600) / 3600),
                        (int) ((mfrom_Cal.getTimeInMillis() / 1000 + time) % 3600) / 60, true);
            case TO_TIME_DIALOG_ID:
                time = (category == SYSTEM_LOG ? configCtrl.timezone : pbCtrl.timezone) * 60;
                return new TimePickerDialog(this,
                        mtoTimeSetListener,
                        (int) ((mto_Cal.getTimeInMillis() / 1000 + time) % (24 * 3600) / 3600),
                        (int) ((mto_Cal.getTimeInMillis() / 1000 + time) % 3600) / 60, true);

            // Ok redraws the bars, raises the overlay, clears the current list and sends the query
            // for the edited window. Later only redraws the bars, and the edited window stays in
            // place for the next query.
            case DIALOG_YES_NO_MESSAGE:
                return
                        new AlertDialog.Builder(this)
                                .setIcon(null)
                                .setTitle("Do you want to apply?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButtom) {
                                        setDateTime();
                                        showProgress();
                                        switch (category) {
                                            case SYSTEM_LOG: {
                                                mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
                                                if (configCtrl.requestSystemLog(mfrom_Cal) < 0) {
                                                    WebEye.NSLog.e(TAG, "System log request fail");
                                                }
                                                break;
                                            }
                                            case EVENT_LOG: {
                                                mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
                                                pbCtrl.requestHddStatus();
                                                break;
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButtom) {
                                        setDateTime();
                                    }
                                })
                                .create();
            // Built only when a long-pressed entry with text exists, using the same
            // four-space-to-newline split as onItemLongClick.
            case DIALOG_POP_UP_LOG_ITEM_TEXT:
                if (selected != null && selected.msg != null) {
                    String texts[] = selected.msg.split("    ");
                    String view = new String();
                    for (int i = 0; i < texts.length; ++i) {
                        if (i > 0) {
                            view += "\n";
                        }
                        view += texts[i];
                    }
                    pop_up_dialog =
                            new AlertDialog.Builder(this)
                                    .setMessage(view)
                                    .setPositiveButton(getString(R.string.OK),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create();

                    // The reference is kept so onItemLongClick can reset the message on later
                    // presses.
                    return pop_up_dialog;
                }
        }
        // Ids with no case, and a popup with no selected text, fall through to the default
        // Activity behaviour.
        return super.onCreateDialog(id);
    }

    /**
     * Called by a controller after a successful login. It sends the system log request, directly
     * or after a range request, and posts a bar refresh for either category.
     */
    @Override
    public void loginOK(JWebEyeParm parm) {
        WebEye.NSLog.d(TAG, "loginOK");
        if (parm.category == SYSTEM_LOG) {
            category = SYSTEM_LOG;
            /* With range request */
            if (configCtrl.isAddedFunctionBit18() == true) {
                rangeRequestTime = System.currentTimeMillis();
                configCtrl.requestTimeRange();
            } else {
                configCtrl.requestSystemLog(mfrom_Cal);
            }
        } else if (parm.category == EVENT_LOG) {
            // For events nothing is requested here; the event list is filled through onHDDStatus.
            category = EVENT_LOG;
        }

        // Posted rather than called, so the bars are redrawn on the handler's thread.
        mHandler.obtainMessage(MSG_SET_DATE_TIME).sendToTarget();
    }

    /**
     * Always removes the overlay through the handler. Error 1 is treated as fatal and closes the
     * screen, any other code only logs, and nothing is reported once onDestroy has begun.
     */
    @Override
    public void loginFail(JWebEyeParm parm, int errno) {
        WebEye.NSLog.d(TAG, "loginFail");

        Message mesg = mHandler.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL);
        mHandler.sendMessage(mesg);

        if (isDestroy == false) {
            if (errno == 1)
                ConnectionFailed(true);
            else
                ConnectionFailed(false);
        }

    }

    /**
     * Receives the recorded range in epoch seconds. The first bound is replaced outright, while
     * the last bound only ever moves later.
     */
    @Override
    public void onHDDStatus(int first_rec_time, int last_rec_time, final int free_space) {
        // Widened to long before multiplying by 1000, so seconds values convert to milliseconds
        // without int overflow.
        mfirstCal.setTimeInMillis((long) first_rec_time * 1000);
        if (mlastCal.getTimeInMillis() <= (long) last_rec_time * 1000) {
            mlastCal.setTimeInMillis((long) last_rec_time * 1000);
        }

        WebEye.NSLog.d(TAG, "requestLog first " + mfirstCal.getTime().toString() + " last " + mlastCal.getTime().toString());

        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time : " + mfrom_Cal.getTime().toString());

        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time milli : " + mfrom_Cal.getTimeInMillis());

        if (!onProgress) return;    // a keep-alive HDD status: the list is already shown
        // Sends the window in seconds; replies arrive in onPlaybackLog.
        pbCtrl.requestLog((int) (mfrom_Cal.getTimeInMillis() / 1000), (int) (mto_Cal.getTimeInMillis() / 1000));
    }

    /**
     * Appends a batch of events to the event list after skipping some codes, applying the filter
     * and the time check, and stopping at LOG_ITEM_MAX. It posts the finish message when the batch
     * is final or the controller is no longer requesting.
     */
    @Override
    public void onPlaybackLog(ArrayList<LogItem> logitems, int finished) {
        int sz = event_list.size();

        // A list already at the cap ignores further batches; in that case no finish message is
        // posted from here.
        if (sz >= LOG_ITEM_MAX) {
            return;
        }
        for (int i = 0; i < logitems.size(); ++i) {
            if (sz < LOG_ITEM_MAX) {
                LogItem item = logitems.get(i);

                // Events whose code has high byte 0x40, 0x50 or 0x21 are never listed.
                if (item.code >> 8 == 0x40
                        || item.code >> 8 == 0x50) {
                    continue;
                }

                if (item.code >> 8 == 0x21) {
                    continue;
                }

                // Filter 1 keeps category 3 and filter 3 keeps category 1. Filter 2 keeps category
                // 2 except high bytes 16 and 17. Filter 4 keeps only high bytes 16 and 17.
                if (filter != 0 && (
                        (filter == 3 && item.category != 1) ||
                                ((filter == 1 && item.category != 3)) ||
                                ((filter == 2 && (item.category != 2 || item.code >> 8 == 16 || item.code >> 8 == 17))) ||
                                (filter == 4 && (item.code >> 8 != 16 && item.code >> 8 != 17)))) {
                    continue;
                }

                // Only events inside the controller's last requested span are added; sz tracks the
                // count so the cap is checked per item.
                if (checktime(item.time)) {
                    event_list.add(item);
                    sz++;
                    no_logtext = false;
                }
            } else {
                // Reached on the first item after the list hits the cap. The controller is told to
                // stop sending, and the cap toast also finishes the list display.
                if (pbCtrl != null) {
                    pbCtrl.requestStopLog();
                }
                mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
                break;
            }
        }

        // An empty final result gets the no-events placeholder. MSG_PLAYBACK_LOG_RECEIVE_FINISH
        // then removes the placeholder if more entries appear and removes the overlay.
        if (finished == 1 || pbCtrl.bRequestLog == false) {
            if (event_list.size() == 0) {
                LogItem temp = new LogItem();
                temp.msg = getString(R.string.EventLog_NoText);
                event_list.add(temp);
                no_logtext = true;
            }

            mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
        }
        WebEye.NSLog.d(TAG, "event log count : " + event_list.size());
    }

    // Receives the time range of the available system logs
    @Override
    public void onSystemLogRange(int btime, int etime) {
        // btime and etime are epoch seconds. As in onHDDStatus, the first bound is replaced and
        // the last bound only moves later. The log request is sent only after the bounds are set.
        rangeElapsedTime = System.currentTimeMillis() - rangeRequestTime;
        mfirstCal.setTimeInMillis((long) btime * 1000);
        if (mlastCal.getTimeInMillis() <= (long) etime * 1000)
            mlastCal.setTimeInMillis((long) etime * 1000);

        configCtrl.requestSystemLog(mfrom_Cal);
    }

    /**
     * Takes a batch of system log items, updates the range from the first and last items, keeps
     * the items on the selected day up to LOG_ITEM_MAX, and posts the finish message.
     */
    @Override
    public void onSystemLog(ArrayList<LogItem> items) {
        // With a non-empty batch, the first and last items with positive times set the range
        // bounds, so the batch is taken to be in time order.
        if (items.size() > 0) {

            Date time;
            if (items.get(0).time > 0) {
                time = new Date((long) items.get(0).time * 1000);
                mfirstCal.setTime(time);
            }
            if (items.get(items.size() - 1).time > 0) {
                time = new Date((long) items.get(items.size() - 1).time * 1000);
                mlastCal.setTime(time);
            }

        }

        // Items with no positive time are added as they are, with no day check.
        for (LogItem item : items) {
            if (system_list.size() < LOG_ITEM_MAX) {

                if (item.time > 0) {
                    Date time = new Date((long) item.time * 1000);

                    // Same day key as setDateBar. Date's year is offset from 1900 and its month is
                    // zero-based, so both keys line up.
                    long listT = (time.getYear() + 1900) * 10000 + time.getMonth() * 100 + time.getDate();
                    long fromT = mfrom_Cal.get(Calendar.YEAR) * 10000 + mfrom_Cal.get(Calendar.MONTH) * 100 + mfrom_Cal.get(Calendar.DAY_OF_MONTH);

                    // The first item dated after the selected day ends the loop; earlier days are
                    // skipped item by item.
                    if (listT > fromT) {
                        break;
                    }

                    if (category == SYSTEM_LOG) {
                        if (listT != fromT) {
                            continue;
                        }
                    }
                }

                system_list.add(item);

            } else {
                break;
            }
        }

        // An empty result gets the no-results placeholder; the finish handler removes it again if
        // other entries exist.
        if (system_list.size() == 0) {
            LogItem temp = new LogItem();
            temp.msg = getString(R.string.No_search_results);
            system_list.add(temp);
        }

        WebEye.NSLog.d(TAG, "system log count : " + system_list.size() + "/" + items.size());

        mHandler.obtainMessage(MSG_CONFIG_LOG_RECEIVE_FINISH).sendToTarget();
    }

    /**
     * Formats epoch milliseconds as "yy/MM/dd HH:MM:SS". The clock part adds the active
     * controller's timezone, taken in minutes and multiplied by 60, and the date part comes from
     * SimpleDateFormat in the device time zone.
     */
    String printTime(long time) {
        Date mdate = new Date(time);
        long offset = 0;
        if (category == SYSTEM_LOG) {
            if (configCtrl != null) {
                offset = configCtrl.timezone * 60L;
            }
        } else {
            if (pbCtrl != null) {
                offset = pbCtrl.timezone * 60L;
            }
        }
        StringBuffer datebuff = new StringBuffer();
        // SimpleDateFormat is created per call, so no formatter instance is shared.
        SimpleDateFormat simp = new SimpleDateFormat("yy/MM/dd");

        datebuff = simp.format(mdate, datebuff, new FieldPosition(0));

        // Seconds plus offset. For example 3725 seconds with no offset gives H 1, M 2, S 5,
        // printed as 01:02:05.
        long tempT = time / 1000 + offset;

        // The modulo 86400 wraps to a time of day; a negative sum would give negative fields.
        long H = (tempT) % (24 * 3600) / 3600;
        long M = (tempT) % 3600 / 60;
        long S = (tempT) % 60;

        String retString = String.format("%s %02d:%02d:%02d", datebuff.toString(), H, M, S);
        return retString;
    }

    /**
     * These interface callbacks have empty bodies; this screen shows no video or PTZ state.
     */
    @Override
    public void ptzDisconnect(int svr) {
    }

    @Override
    public void ptzSensorStatus(boolean[] sensor, short[] stateinfo) {
    }

    /**
     * Maps a full system log code to its string resource; any code without a case, including one
     * that changes when narrowed to int, gives the Unknown text.
     */
    private String GetSystemLogString(long code) {
        switch ((int) code) {
            case 0x300:
                return getString(R.string.n0x300);
            case 0x301:
                return getString(R.string.n0x301);
            case 0x302:
                return getString(R.string.n0x302);
            case 0x310:
                return getString(R.string.n0x310);
            case 0x316:
                return getString(R.string.n0x316);
            case 0x317:
                return getString(R.string.n0x317);
            case 0x318:
                return getString(R.string.n0x318);
            case 0x319:
                return getString(R.string.n0x319);
            case 0x31C:
                return getString(R.string.n0x31C);
            case 0x31D:
                return getString(R.string.n0x31D);
            case 0x320:
                return getString(R.string.n0x320);
            case 0x321:
                return getString(R.string.n0x321);
            case 0x380:
                return getString(R.string.n0x380);
            case 0x330:
                return getString(R.string.n0x330);
            case 0x331:
                return getString(R.string.n0x331);
            case 0x364:
                return getString(R.string.n0x364);
            case 0x366:
                return getString(R.string.n0x366);
            case 0x368:
                return getString(R.string.n0x368);
            case 0x370:
                return getString(R.string.n0x370);
            case 0x372:
                return getString(R.string.n0x372);
            case 0x374:
                return getString(R.string.n0x374);
            case 0x375:
                return getString(R.string.n0x375);
            case 0x376:
                return getString(R.string.n0x376);
            case 0x377:
                return getString(R.string.n0x377);
            case 0x378:
                return getString(R.string.n0x378);
            case 0x390:
                return getString(R.string.n0x390);
            case 0x392:
                return getString(R.string.n0x392);
            case 0x395:
                return getString(R.string.n0x395);
            case 0x3A0:
                return getString(R.string.n0x3A0);
            case 0x3A2:
                return getString(R.string.n0x3A2);
            case 0x3B0:
                return getString(R.string.n0x3B0);
            case 0x3B1:
                return getString(R.string.n0x3B1);
            case 0x3B2:
                return getString(R.string.n0x3B2);
            case 0x3B3:
                return getString(R.string.n0x3B3);
            case 0x3B4:
                return getString(R.string.n0x3B4);
            case 0x3B5:
                return getString(R.string.n0x3B5);
            case 0x3C0:
                return getString(R.string.n0x3C0);
            case 0x3C1:
                return getString(R.string.n0x3C1);
            case 0x32A:
                return getString(R.string.n0x32A);
            case 0x351:
                return getString(R.string.n0x351);
            case 0x352:
                return getString(R.string.n0x352);
            case 0x353:
                return getString(R.string.n0x353);
            case 0x362:
                return getString(R.string.n0x362);
            case 0x404:
                return getString(R.string.n0x404);
            case 0x405:
                return getString(R.string.n0x405);
            case 0x406:
                return getString(R.string.n0x406);
            case 0x407:
                return getString(R.string.n0x407);
        }
        return getString(R.string.Unknown);
    }


    /**
     * Translates an event by the high byte of its code and its channel. A new EventTranslator is
     * made on each call, and the adapter calls this for each event row it draws.
     */
    private String GetEventLogString(int code, int ch) {
        String msg = new String();
        EventTranslator trans = new EventTranslator();
        trans.setContext(this.getApplicationContext());
        msg = trans.translate(code >> 8, ch);

        return msg;
    }

    @Override
    public void onCPmode() {
    }

    /**
     * Draws one text line per entry and reuses the row's TextView through the view tag.
     */
    private class LogArrayAdapter extends ArrayAdapter<LogItem> {
        public LogArrayAdapter(List<LogItem> objects) {
            super(ActPlaybackLog.this, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // A recycled row already holds its TextView in its tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActPlaybackLog.this).inflate(R.layout.unitlistitem, null);
                view = convertView.findViewById(R.id.log_item_txt);
                convertView.setTag(view);
            } else {
                view = (TextView) convertView.getTag();
            }
            LogItem item = getItem(position);

            // Entries with msg set, such as the placeholders, show that text. Other entries show
            // printTime of their seconds value and a translated code.
            if (item.msg == null) {
                String time_string = printTime((long) item.time * 1000);
                // The text is chosen by the activity's current category at draw time, not by which
                // list the adapter wraps.
                if (category == SYSTEM_LOG) {
                    time_string += " - " + GetSystemLogString(item.code);
                } else {
                    time_string += " - " + GetEventLogString(item.code, item.channel);
                }
                view.setText(time_string);
            } else {
                view.setText(item.msg);
            }

            return convertView;
        }
    }

    /**
     * The display, stream and login-timezone callbacks below are also empty on this screen.
     */
    @Override
    public void displayImage(Bitmap bmp, boolean bCPFirst, int offset) {
    }

    @Override
    public void displayImage(Bitmap bmp, boolean isSec, int is_primary, long timestamp) {
    }

    @Override
    public void displayImage(Bitmap bmp, boolean isSec, int is_primary, long timestamp, long offsetKeyTime,
                             boolean liveStream) {
    }

    @Override
    public void displayImage(int offsetTime, long timestamp, int timezone) {
    }

    @Override
    public void loginOK(int timezone) {
    }

    @Override
    public void setStreamTransition(JWebEyeParm parm) {
    }

    /**
     * Returns a new Handler bound to the calling thread's looper, not mHandler.
     */
    @Override
    public android.os.Handler getHandler() {
        return new android.os.Handler();
    }
}
