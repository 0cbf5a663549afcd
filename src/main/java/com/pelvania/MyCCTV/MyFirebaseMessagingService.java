/*
 * Turns incoming push messages into alarm notifications for camera and recorder units.
 * onMessageReceived takes the colon-separated "price" payload. generateNotification then looks up
 * the sending unit's alias in the unit databases and drops the message if the unit is unknown or
 * has notifications switched off. processNotiMessage plays sound or vibration, posts a
 * notification whose tap target depends on the app flavor and login state, and stores the event in
 * the notification database. FindSubUnitList can instead resolve the name against the in-memory
 * list that GetUnitListDB and the discovery callbacks fill. All state is static, so notiString and
 * notiUnitName must be set before processNotiMessage runs, and each alarm's wake lock is released
 * five seconds later through WakeUpHandler.
 */
package com.pelvania.MyCCTV;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelvania.MyCCTV.FingerAuth.FingerAuthActivity;
import com.pelvania.MyCCTV.ebell.EbellLogin;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Acts as the FCM receiver and as a DiscoveryInterface callback, so unit discovery results land in
 * the same static unit list that the name lookups read.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements DiscoveryInterface {
    private static final String TAG = "MyFMS";

    /**
     * In-memory unit list shared by every static method: GetUnitListDB fills it from the unit
     * database, FindSubUnitList appends sub-units, and the Find callbacks update the online flags
     * in place.
     */
    private static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();

    /**
     * Badge number taken from the Controller after each alarm; it is used both for the launcher
     * badge and for the notification's number.
     */
    private static int noti_count;
    /**
     * Set from the first received message and kept afterwards; every static helper uses it as its
     * Context, so none of them work before onMessageReceived has run once.
     */
    private static Context notiContext;
    private static UnitDbAdapter UNITdbAdapter;
    private static NotiDbAdapter dbAdapter;

    /**
     * Static handle to the running instance, needed because the static helpers (GetUnitListDB,
     * notiLog) have no this reference.
     */
    private static MyFirebaseMessagingService service = null;

    /**
     * notiString holds the raw payload of the message being handled and notiUnitName the alias
     * resolved for it; processNotiMessage reads both instead of taking parameters.
     */
    private static String notiString, notiUnitName;

    @Override
    public void FindSubUnitSerialList(GetUnitListNetCtrl clsNetCtrl) {
        // A sub-unit serial request is answered by asking the same network control object for its
        // site info.
        clsNetCtrl.RequestSiteInfo();
    }

    @Override
    public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo data) {
        // Updates at most one unit, the first whose serial equals the discovered serial ignoring
        // case; units without a serial are skipped.
        if (data == null)
            return;

        int nSize = arrUnitData.size();
        for (int i = 0; i < nSize; ++i) {
            unitData item = arrUnitData.get(i);

            if (item.str_serial == null || item.str_serial.length() == 0 ||
                    item.str_serial.compareToIgnoreCase(data.SerialNum) != 0)
                continue;

            // A WRS unit seen for the first time takes its address, port, name and model from the
            // discovery data, and wrsFlag 1 stops later results from overwriting them. Any other
            // match, including a WRS unit already filled in, is only marked online with bFind 1.
            if(item.discovery_type.compareToIgnoreCase("wrs")==0 && item.wrsFlag == 0)
            {
                item.wrsFlag = 1;
                item.str_ip = data.IPAddr;
                item.num_port = data.HttpdPort;
                item.str_name = data.Name;
                item.str_model = data.Model;

            }
            else
                item.bFind = 1;
            break;
        }
    }


    @Override
    public void FindSubUnitList(String strSerial, ArrayList<unitData> sitelist)
    {
        // Attaches the site list to the matching recorder, then resolves the name for the pending
        // payload and runs the alarm path. Any exception, such as a missing payload field or a
        // null notiString, is printed and the alarm is dropped.
        try {

            // The size is read once, so sub-units appended inside the loop are never revisited by
            // it; the break ends the search after the first recorder anyway.
            int nSize = arrUnitData.size();

            for(int i=0; i<nSize; ++i)
            {
                unitData item = arrUnitData.get(i);

                // Only recorders with win_dvr 1 carry sub-units; each sub-unit gets the recorder
                // as its parent and is appended to the shared list so name lookups can find it.
                if( (item.win_dvr == 1) && (item.dbId == strSerial) )
                {
                    item.sitelist = sitelist;
                    Iterator itr = item.sitelist.iterator();

                    while(itr.hasNext())
                    {
                        unitData unit = (unitData)itr.next();
                        unit.parent = item;
                        arrUnitData.add(unit);
                    }
                    break;
                }
            }

            String[] item = notiString.split(":");
            notiUnitName = null;

            // Field 7 equal to 1 means the sender is identified by IP (field 0), which is lookup
            // type 1 here; anything else uses the serial in field 3, type 2.
            if(Integer.parseInt(item[7]) == 1) {
                notiUnitName = getUnitName(item[0], 1, arrUnitData);
            }
            else {
                notiUnitName = getUnitName(item[3], 2, arrUnitData);
            }

            // An unresolved name silently drops the alarm: nothing is stored or shown.
            if(notiUnitName == null)
            {
                return;
            }
            else {
                processNotiMessage();
            }

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void FindUnit(unitData data) {
        // Copies the scan result onto the first matching unit only; units with win_dvr 2 are never
        // matched by address.
        int nSize = arrUnitData.size();
        for (int i = 0; i < nSize; ++i) {
            unitData item = arrUnitData.get(i);
            // For non-p2p units both IP and port must match and the channel count is refreshed.
            // For p2p units the str_ip field alone identifies the unit and only the online flag is
            // copied.
            if (!data.discovery_type.equals("p2p")) {
                if (item != null) {
                    if (item.str_ip.equals(data.str_ip) && (item.num_port == data.num_port) && item.win_dvr != 2) {
                        item.bFind = data.bFind;
                        item.cnt_channel = data.cnt_channel;
                        break;
                    }
                }
            } else {
                if (item != null) {
                    if (item.str_ip.equals(data.str_ip)) {
                        item.bFind = data.bFind;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Returns the alias of the unit whose IP (type 1) or serial (any other type) equals strId, or
     * null when none matches. A first pass counts the matches; with exactly one, its alias is the
     * result.
     */
    private static String getUnitName(String strId, int type, ArrayList<unitData> arr)
    {
        String strUnitName = null;

        try
        {
            Iterator itr = arr.iterator();
            int nTemp = 0;
            while(itr.hasNext())
            {

                unitData item = (unitData)itr.next();

                if(type == 1)
                {
                    if(item.str_ip != null && item.str_ip.equals(strId))
                    {
                        strUnitName = item.str_alias;
                        ++nTemp;
                    }
                }
                else
                {
                    if(item.str_serial != null && item.str_serial.equals(strId))
                    {
                        strUnitName = item.str_alias;
                        ++nTemp;
                    }
                }

            }

            //같은 IP의 장치가 2대 이상일때 2대중 1대가 오프라인일때 온라인장치로 이름 세팅
            if(nTemp > 1 )
            {
                if(strUnitName != null)
                    strUnitName = null;

                String[] strArr = null;							// 중복된 장치명이 담긴 배열
                int[] nArr = null;								// 중복된 장치상태(온라인:1, 오프라인:0)가 담긴 배열

                try
                {
                    strArr = new String[nTemp];
                    nArr = new int[nTemp];
                    int nIdx = 0;

                    itr = arr.iterator();
                    while(itr.hasNext())
                    {

                        unitData item = (unitData)itr.next();

                        if(type == 1)
                        {
                            if(item.str_ip != null && item.str_ip.equals(strId))
                            {
                                // Only bFind 1 counts as online; the starting value 2 set by
                                // GetUnitListDB and any other value count as offline.
                                if(item.bFind == 1)
                                    nArr[nIdx] = 1;		// 온라인상태
                                else
                                    nArr[nIdx] = 0;		// 오프라인상태

                                strArr[nIdx] = item.str_alias;
                                ++nIdx;
                            }
                        }
                        else
                        {
                            if(item.str_serial != null && item.str_serial.equals(strId))
                            {
                                if(item.bFind == 1)
                                    nArr[nIdx] = 1;		// 온라인상태
                                else
                                    nArr[nIdx] = 0;		// 오프라인상태

                                strArr[nIdx] = item.str_alias;
                                ++nIdx;
                            }
                        }

                    }

                    for(int i=0; i<nIdx; ++i)
                    {
                        if(nArr[i] == 1)
                        {
                            strUnitName = strArr[i];
                            break;
                        }
                    }

                    if(strUnitName == null)
                        strUnitName = strArr[0];


                }
                catch (ConcurrentModificationException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        catch (ConcurrentModificationException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return strUnitName;
    }


    /**
     * Runs when Android creates the service. The handler binds to the creating thread's looper,
     * and its static reference lets the alarm path post the delayed wake-lock release.
     */
    public MyFirebaseMessagingService() {
        MyFirebaseMessagingService.service = this;
        wakeUpHandler = new WakeUpHandler(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Context and Controller are cached in statics on the first message only, because the
        // static alarm path has no instance to reach them through.
        super.onMessageReceived(message);

        if(notiContext == null)
        {
            notiContext = MyFirebaseMessagingService.this;
        }

        if(aController == null)
        {
            aController = (Controller) MyFirebaseMessagingService.this.getApplicationContext();
        }

        // Only the data payload's "price" entry is read; it carries the colon-separated event
        // string described in generateNotification.
        String strMessage = message.getData().get("price");

        // The channel is (re)created before each notification, because posting on Android O and
        // later needs an existing channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel(notiContext);
        }
        generateNotification(strMessage);
    }


    private static void processNotiMessage()
    {
        // In the EBELL flavor, alarms are dropped unless the stored login result is "3004" and
        // video authorisation is not "false".
        if(notiContext.getString(R.string.app_staticname).equals("WG_EBELL"))
        {
			String strEbellOkLogIn = SharedPreference.getSharedPreference(notiContext, "EBELL_OK_LOGIN_AUTH", "");
			String strEbellVideoLogIn = SharedPreference.getSharedPreference(notiContext, "EBELL_OK_LOGIN_VIDEO_AUTH", "");
			if (!strEbellOkLogIn.equals("3004") || strEbellVideoLogIn.equals("false")) {
				return;
            }
        }


        String[] arr = notiString.split(":");
        String strDesc = notiUnitName;
        dbAdapter = new NotiDbAdapter(notiContext);
        dbAdapter.open();

        // 중복 검사
        if (dbAdapter.isDuplicatedData(arr[3], arr[4], arr[5], arr[6])) {
            dbAdapter.close();
            return;
        }

        long logtime = 0;
        if (arr.length >= 5) {
            // Field 5 is the event time in epoch seconds, multiplied by 1000 for the timestamp
            // below.
            logtime = Long.parseLong(arr[5]);
        }
        else
        {
            logtime = 0;
        }

        boolean bAlarmNoti = SharedPreference.getBooleanSharedPreference(notiContext, "ALARM_NOTI", true);
        String strText = "";
        int vibMode = SharedPreference.getIntSharedPreference(notiContext, "VIBRATION_SETTING", 0);
        int flameNotiHighlight = SharedPreference.getIntSharedPreference(notiContext, "FLAME_NOTI_HIGHLIGHT", 1);

        // With ALARM_NOTI off, the sound, notification and popup are skipped, but the event is
        // still stored in the notification database further down.
        if(bAlarmNoti)
        {
            // 1: 알림음/진동 처리, 0: 팝업 화면(AlertDialogActivity) 표시
            if ( (flameNotiHighlight == 1)) {
                AudioManager audioManager = (AudioManager)notiContext.getSystemService(Context.AUDIO_SERVICE);
                // The default notification ringtone plays only in normal ringer mode, so silent
                // and vibrate modes stay quiet.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    try{
                        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(notiContext.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ring = RingtoneManager.getRingtone(notiContext.getApplicationContext(), notification);
                        if(ring != null)
                            ring.play();
                    }catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }


                // VIBRATION_SETTING 0 always vibrates for one second, 1 vibrates only when the
                // ringer is in vibrate mode, and 2 cancels vibration on versions before O (from O
                // on the channel's vibration settings apply instead).
                switch (vibMode) {
                    case 0:
                        Vibrator vibrator = (Vibrator)notiContext.getSystemService(Context.VIBRATOR_SERVICE);
                        if(vibrator != null)
                        {
                            vibrator.vibrate(1000);
                        }
                        break;
                    case 1:
                        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                        {
                            Vibrator vibrator1 = (Vibrator)notiContext.getSystemService(Context.VIBRATOR_SERVICE);
                            if(vibrator1 != null)
                            {
                                vibrator1.vibrate(1000);
                            }
                        }
                        break;
                    case 2:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) break;

                        Vibrator vibrator2 = (Vibrator)notiContext.getSystemService(Context.VIBRATOR_SERVICE);
                        if(vibrator2 != null)
                        {
                            vibrator2.cancel();
                        }
                        break;
                }
            }
            // The wake lock is taken for each alarm, and the handler releases it five seconds
            // later.
            AlarmWakeLock.wakeLock(notiContext);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wakeUpHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }).start();

            // icon
            int iconId = 0;
            // The shared counter is raised first so the badge and the notification number below
            // show the updated total.
            aController.noti_count_increase();
            noti_count = aController.get_noti_count();

            try {
                // Badge failures on launchers that do not support badges are only logged and do
                // not stop the notification.
                ShortcutBadger.applyCount(notiContext,noti_count);
            }catch (Exception e)
            {
                Log.e(TAG, "ShortCut Badger Error : " + e.getMessage());
            }

            // The small icon follows the flavor in app_staticname; a flavor not listed here leaves
            // iconId at 0.
            if(notiContext.getString(R.string.app_staticname).equals("WG_KPS"))
            {
                iconId = R.drawable.icon_kps;
            }

            else if(notiContext.getString(R.string.app_staticname).equals("WG_WEB"))
            {
                iconId = R.drawable.icon_webeye;
            }

            else if(notiContext.getString(R.string.app_staticname).equals("WG_CCTV"))
            {
                iconId = R.drawable.icon_mycctv3;
            }

            else if(notiContext.getString(R.string.app_staticname).equals("WG_SMART"))
            {
                iconId = R.drawable.icon_smartcop;
            }

            else if(notiContext.getString(R.string.app_staticname).equals("WG_EBELL"))
            {
                iconId = R.drawable.icon_ebell;
            }
            else if(notiContext.getString(R.string.app_staticname).equals("WG_MARTEYE"))
            {
                iconId = R.drawable.icon_marteye;
            }

            // Example: field 5 equal to 90 gives Date(90000 ms), shown as month, day and time in
            // the device's time zone.
            String strTime = new SimpleDateFormat("MM.dd HH:mm:ss").format(new Date(logtime * 1000));
            NotificationManager notificationManager = (NotificationManager)notiContext.getSystemService(Context.NOTIFICATION_SERVICE);
            EventTranslator translator = new EventTranslator();
            translator.setContext(notiContext);


            // Messages with a ninth field carry a Base64 text that is decoded to UTF-8 and shown
            // in parentheses. Below API 28 the Apache commons decoder is used, otherwise the
            // URL-safe java.util decoder. An empty field shows "()".
            if(arr.length > 8)
            {
                String getColumnValue = "";
                if(!arr[8].equals(""))
                {
                    byte[] decodeBytes = null;

                    if(Build.VERSION.SDK_INT < 28){
                        decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(arr[8].getBytes());
                        getColumnValue = new String( decodeBytes, StandardCharsets.UTF_8 );
                    }else{
                        decodeBytes = java.util.Base64.getUrlDecoder().decode(arr[8]);
                        getColumnValue = new String( decodeBytes, StandardCharsets.UTF_8 );
                    }
                }
                // The event code (field 6) and channel (field 4) are turned into readable text by
                // EventTranslator.
                strText = strTime + " :  (" + getColumnValue + ") " + translator.translate(Integer.parseInt(arr[6]), Integer.parseInt(arr[4]));
            }
            else		// 기존 푸시
            {
                strText = strTime + " : " + translator.translate(Integer.parseInt(arr[6]), Integer.parseInt(arr[4]));
            }

            String strTitle = null;
            if(notiContext.getString(R.string.app_staticname).equals("WG_EBELL"))	strTitle =  notiContext.getString(R.string.app_name_kr);
            else																	strTitle = notiContext.getString(R.string.app_name);

            Notification notification = null;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(notiContext, notiContext.getString(R.string.notification_channel_id));
            builder.setSmallIcon(iconId)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle(strTitle + " : " + strDesc)
                    .setContentText(strText)
                    .setAutoCancel(false)
                    .setTicker(notiContext.getString(R.string.app_name) + " Alarm Event")
                    .setNumber(noti_count);

            Intent intent = null;

            // In the KPS flavor the tap goes to SplashActivity when no package name is set or the
            // main tab screen is not running. Otherwise NOTI_LOGIN_FLAG chooses between the tab
            // screen and the KPS login.
            if(notiContext.getString(R.string.app_staticname).equals("WG_KPS"))
            {
                final String id = Utility.this_pkname;

                boolean flag = SharedPreference.getBooleanSharedPreference(notiContext, "NOTI_LOGIN_FLAG", false);
                if(id.equals("") || StartTabView.startTabView == null)
                    intent = new Intent(notiContext, SplashActivity.class);
                else
                {
                    if(flag)
                        intent = new Intent(notiContext, StartTabView.class);
                    else
                        intent = new Intent(notiContext, KpsLogin.class);
                }

                //액션 설정
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            else if(notiContext.getString(R.string.app_staticname).equals("WG_EBELL"))		// 로그인 상태 확인후 분기 처리
            {
                // The EBELL flavor checks only the package name and its own login flag, not
                // whether the tab screen is running.
                boolean notiLoginCheck = SharedPreference.getBooleanSharedPreference(notiContext, "EBELL_NOTI_LOGIN_FLAG", false);
                final String id = Utility.this_pkname;

                if(id.equals(""))
                    intent = new Intent(notiContext, SplashActivity.class);
                else
                {
                    if(notiLoginCheck)
                        intent = new Intent(notiContext, StartTabView.class);
                    else
                        intent = new Intent(notiContext, EbellLogin.class);
                }

                //액션 설정
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else {
                // For other flavors with fingerprint lock enabled, the fingerprint screen is
                // reused when it is already in front or the app is not fully running; otherwise
                // the tab screen opens directly.
                if(SharedPreference.getBooleanSharedPreference(notiContext, "FINGER_AUTH", false) == true) // 기존에 지문인식 설정이 체크되어 있으면
                {
                    if(!Utility.this_pkname.equals("") && StartTabView.startTabView != null)	// ID가 세팅되어 있고
                    {
                        if(Utility.fingerAuthCheck(notiContext).equals("FingerAuth.FingerAuthActivity")) // 지문인식 화면이 띄어 있으면
                        {
                            intent = new Intent(notiContext, FingerAuthActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        else
                            intent = new Intent(notiContext, StartTabView.class);
                    }
                    else
                    {
                        intent = new Intent(notiContext, FingerAuthActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
                else
                    intent = new Intent(notiContext, StartTabView.class);
            }

            // The extras carry the event's address, serial, channel, time and code so the opened
            // screen can jump to that event.
            intent.putExtra("NOTI", true);
            intent.putExtra("ActivityFingerFlag", "StartTabView");
            intent.putExtra("IP", arr[0]);
            intent.putExtra("PORT", arr[1]);
            intent.putExtra("SERIAL", arr[3]);
            intent.putExtra("CHANNEL", arr[4]);
            intent.putExtra("TIME", arr[5]);
            intent.putExtra("CODE", arr[6]);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
            // tapping always delivers the latest event's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(notiContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            notification = builder.build();
            // A fixed notification id means each alarm replaces the previous notification instead
            // of stacking; the count is carried by setNumber.
            notificationManager.notify(R.id.app_notification_id, notification);


            // In popup mode the alert activity is started right away by sending a one-shot pending
            // intent with the same event fields and text.
            if(flameNotiHighlight == 0){
                Bundle bundle = new Bundle();
                bundle.putString("notiMessage", strText);
                bundle.putString("IP", arr[0]);
                bundle.putString("PORT", arr[1]);
                bundle.putString("SERIAL", arr[3]);
                bundle.putString("CHANNEL", arr[4]);
                bundle.putString("TIME", arr[5]);
                bundle.putString("CODE", arr[6]);

                Intent intent1 = new Intent(notiContext.getApplicationContext(), AlertDialogActivity.class);
                intent1.putExtras(bundle);

                PendingIntent pendingIntent = PendingIntent.getActivity(notiContext.getApplicationContext(),0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                try{
                pendingIntent.send();
                }catch(PendingIntent.CanceledException e){
                    e.printStackTrace();
                }

            }
        }

        // The Base64 column is decoded again here because the stored copy is needed even when the
        // alarm branch above was skipped.
        String getColumnValue2 = "";
        if(arr.length > 8)
        {
            if(!arr[8].equals(""))
            {
                byte[] decodeBytes = null;
                if(Build.VERSION.SDK_INT < 28){
                    decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(arr[8].getBytes());
                    getColumnValue2 = new String(decodeBytes, StandardCharsets.UTF_8);
                }else{
                    decodeBytes = java.util.Base64.getUrlDecoder().decode(arr[8]);
                    getColumnValue2 = new String(decodeBytes, StandardCharsets.UTF_8);
                }

            }
        }

        // The notification table is capped at 300 rows: at 300 or more, one record is removed
        // before the insert, so the count stays at the cap. The status column is written as "0".
        if(dbAdapter.sizeOfDb() >= 300)
        {
            dbAdapter.removeLastRecord();
            dbAdapter.createNote(arr[0], arr[1], null, null, arr[3], arr[4], arr[5], arr[6], "0", getColumnValue2);
        }
        else
        {
            dbAdapter.createNote(arr[0], arr[1], null, null, arr[3], arr[4], arr[5], arr[6], "0", getColumnValue2);
        }

        // If the tab screen is running and in front, message 1001 is sent to ActNotiList's handler
        // so the list reloads and shows the new row.
        if(StartTabView.startTabView != null)
        {
            String strActName = Utility.fingerAuthCheck(notiContext);
            if(strActName != null)
            {
                if(strActName.equals("StartTabView"))
                {
                    Message message = ActNotiList.handler.obtainMessage(1001);
                    ActNotiList.handler.sendMessage(message);
                }
            }
        }

        dbAdapter.close();
    }




    // 알림 수신 로그 파일 기록
    private static void notiLog(String strMessage, String str) {

        // Builds one line from fields 3 to 6 of the payload plus the receive time, the ALARM_NOTI
        // setting and the stored token, and appends it to a per-device text file.
        String[] arr = strMessage.split(":");
        String strTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        boolean bAlarmNoti = SharedPreference.getBooleanSharedPreference(service, "ALARM_NOTI", true);
        String strToken = SharedPreference.getSharedPreference(service, "NotiToken", "");
        String strData = str +" recvTime: "+ strTime +" eventCode: " + Integer.parseInt(arr[6]) + " serial:" + arr[3] + " chNum:" + arr[4] + " currentTime:" + arr[5] + " bAlarmNoti " + bAlarmNoti + " Token:[" + strToken + "]";
        strData = strData.replace("\n", System.getProperty("line.separator"));

        String muFileName = "NotiPrevTest_NOTI_Log_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND + ".txt";
        File dir = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){// 10
            dir = notiContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The file goes in a folder named after app_name inside the directory chosen above, and
        // its name carries the model, OS release and brand.
        String desFile = "/" + notiContext.getString(R.string.app_name) + "/";
        String filePath = dir + desFile;

        try {
            File file = new File(filePath);
            if(!file.isDirectory()){
                file.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(filePath + muFileName, true);
            // The stream is opened in append mode, and the line is written only for a non-empty
            // message.
            if(strMessage.length() > 0)
            {
                fos.write(strData.getBytes());
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages()
    {
        // FCM calls this when pending messages were dropped before delivery; those alarms are lost
        // and are only logged here.
        super.onDeletedMessages();
        Log.e(TAG, "onDeletedMessages ");
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The refreshed token is only logged here; this method does not store it.
        super.onNewToken(s);
        Log.d(TAG, "WebEye_deviceToken onNewToken = " + s);
    }

    private static void generateNotification(String str)
    {
        // Payload fields split on ':': 0 IP, 1 port, 3 serial, 4 channel, 5 event time in epoch
        // seconds, 6 event code, 7 lookup mode (1 means by IP), and optionally 8 a Base64 text. A
        // payload with fewer than eight fields throws at the parse below.
        notiString = str;
        String[] arr = notiString.split(":");
        String strUnitName = null;


        UNITdbAdapter = new UnitDbAdapter(notiContext);
        UNITdbAdapter.open();


        if(Integer.parseInt(arr[7]) == 1)	// IP로 메세지가 왔을때
        {
            // IP lookups pass type 2 and serial lookups type 1 here, the reverse of the numbering
            // in the local getUnitName helper.
            strUnitName = UNITdbAdapter.getUnitName(arr[0], 2);
            if(strUnitName != null)
            {
                boolean bSwitch = UNITdbAdapter.isNotiEnabledUnit(arr[0], 2);
                // A known unit with notifications switched off ends the whole path: nothing is
                // stored or shown.
                if(bSwitch == false)
                {
                    if (UNITdbAdapter != null)
                    {
                        UNITdbAdapter.close();
                    }
                    return;
                }
            }

        }else {

            strUnitName = UNITdbAdapter.getUnitName(arr[3], 1);

            if(strUnitName != null)
            {
                boolean bSwitch = UNITdbAdapter.isNotiEnabledUnit(arr[3], 1);
                if(bSwitch == false)
                {
                    if (UNITdbAdapter != null)
                    {
                        UNITdbAdapter.close();
                    }
                    return;
                }
            }
        }


        // Units missing from the main table are looked up among RDS sub-units. The notification
        // switch is not checked for them, and if they are still not found the message is dropped.
        if(strUnitName == null)
        {
            if (UNITdbAdapter != null)
            {
                UNITdbAdapter.close();
            }

            UnitRdsSubDbAdapter rdsSubUnitDbAdapter = new UnitRdsSubDbAdapter(notiContext);
            rdsSubUnitDbAdapter.open();
            if(Integer.parseInt(arr[7]) == 1)
            {
                strUnitName = rdsSubUnitDbAdapter.getUnitName(arr[0],2);
            }
            else
            {
                strUnitName = rdsSubUnitDbAdapter.getUnitName(arr[3],1);
            }
            rdsSubUnitDbAdapter.close();

            if(strUnitName == null)
            {
                return;
            }
        }


        if (UNITdbAdapter != null) {
            UNITdbAdapter.close();
        }
        // The resolved alias is handed over through the static field, which processNotiMessage
        // reads.
        notiUnitName = strUnitName;
        processNotiMessage();
    }



    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context){

        // Loads the stored custom sound path into the static strSoundPath; the channel itself
        // keeps the system sound.
        strSoundPath = SharedPreference.getSharedPreference(context, "NOTI_SOUND_PATH","");
        String id = context.getString(R.string.notification_channel_id);
        String title = "";
        // KPS and EBELL package names get the KPS channel title; every other package gets the
        // default title.
        if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))	title = context.getString(R.string.kps_notification_channel_name);
        else																				title = context.getString(R.string.notification_channel_name);

        // The channel has high importance, lights, badges and a single zero-length vibration
        // entry. Android ignores a repeated create for an existing id except for name and
        // description changes.
        NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{ 0 });
        channel.setShowBadge(true);
        getNotificationManager(context).createNotificationChannel(channel);

    }

    /**
     * Returns a builder on the shared channel with the generic notification icon, primary color,
     * all defaults, maximum priority and the message category, and creates the channel first on O
     * and later.
     */
    @NonNull
    final NotificationCompat.Builder getNotificationBuilder(@NonNull Context context, RemoteMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }
        return new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_notifications_none_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setLocalOnly(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Rebuilds the shared unit list from every row of the unit table, reading columns 0 to 15 as
     * strings and parsing the numeric ones. Any exception, including a bad number, is swallowed
     * and leaves the list partly filled.
     */
    private static void GetUnitListDB(Context context) throws SQLException {
        try {

            UNITdbAdapter = new UnitDbAdapter(context);
            UNITdbAdapter.open();

            Cursor mCursor = UNITdbAdapter.fetchAllNotes();

            arrUnitData.clear();
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {
                unitData data = new unitData();
                data.dbId = mCursor.getString(0);
                data.str_ip = mCursor.getString(1);
                data.str_alias = mCursor.getString(2);
                data.num_port = Integer.parseInt(mCursor.getString(3));
                data.str_id = mCursor.getString(4);
                data.str_pw = mCursor.getString(5);
                data.str_model = mCursor.getString(6);
                // The four-element magic array starts at 0xff each, and for models containing
                // N1080, G1080 or C1080 the second element becomes 0x10.
                data.magic = new short[]{(short) 0xff, (short) 0xff, (short) 0xff, (short) 0xff}.clone();
                if (data.str_model!=null && (data.str_model.contains("N1080") || data.str_model.contains("G1080") || data.str_model.contains("C1080")))
                    data.magic[1] = 0x10;
                data.str_name = mCursor.getString(7);
                data.str_serial = mCursor.getString(8);
                data.cnt_channel = Integer.parseInt(mCursor.getString(9));
                data.wrs_server = mCursor.getString(10);
                data.wrs_group = mCursor.getString(11);
                data.discovery_type = mCursor.getString(12);
                data.win_dvr = Integer.parseInt(mCursor.getString(13));
                data.Expand = Integer.parseInt(mCursor.getString(14));
                data.NotiReceive = Integer.parseInt(mCursor.getString(15));
                // The starting value 2 means not yet seen; the discovery callbacks later set it,
                // and name lookups treat anything but 1 as offline.
                data.bFind = 2;
                arrUnitData.add(data);


                // Each recorder with win_dvr 1 starts a site-list request with this service as its
                // callback.
                if(data.win_dvr == 1)
                {
                    GetUnitListNetCtrl netCtrl = new GetUnitListNetCtrl(data, service);
                    netCtrl.GetUnitList();
                }
                else
                {
                    Log.w("NotiList", "none...");
                }

                mCursor.moveToNext();
            }

            if (mCursor != null && !mCursor.isClosed())
            {
                mCursor.close();
            }

            UNITdbAdapter.close();
        } catch (OutOfMemoryError e) {
        } catch(Exception e) {

        }
    }

    /**
     * Reports whether any unit matching strId by IP (type 1) or by serial (other types) has
     * NotiReceive 1; with no match the result is false.
     */
    private static boolean isNotiEnabledUnit(String strId, int type, ArrayList<unitData> arr)
    {
        boolean bEnabled = false;
        for (unitData item : arr)
        {
            if(type == 1)
            {
                if(item.str_ip != null && item.str_ip.equals(strId) && item.NotiReceive == 1)
                    bEnabled = true;
            }
            else
            {
                if(item.str_serial != null && item.str_serial.equals(strId) && item.NotiReceive == 1)
                    bEnabled = true;
            }
        }
        return bEnabled;
    }

    /**
     * The weak reference keeps the delayed five-second message from holding on to the service; if
     * the service is gone by then, the release is skipped.
     */
    private static class WakeUpHandler extends Handler {
        private final WeakReference<MyFirebaseMessagingService> mActivity;
        WakeUpHandler(MyFirebaseMessagingService activity) {
            mActivity = new WeakReference<MyFirebaseMessagingService>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFirebaseMessagingService activity = mActivity.get();
            if (activity != null) {
                activity.handleWakeUpMessage(msg);
            }
        }
    }

    private void handleWakeUpMessage(Message msg) {
        // Releases the wake lock taken by the alarm path; a message arriving after the service is
        // gone never gets here.
        AlarmWakeLock.releaseWakeLock();
    }

    /**
     * Shared player for custom sounds, created on first use and reused for each call.
     */
    private static MediaPlayer mMediaPlayer = null;
    private static Controller aController = null;
    private static String strSoundPath = "";
    private static Handler wakeUpHandler = null;

    /**
     * Plays the given file once. A sound that is still playing is stopped and the player reset
     * first, so a new alarm cuts off the previous sound; errors are only printed.
     */
    private static void playCustomNotiSound(String strPath){
        if(mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        try {
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            mMediaPlayer.setDataSource(strPath);
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The PTZ and login callbacks of the interface need no work in this service and are left
     * empty.
     */
    @Override
    public void ptzDisconnect(final int channel){}

    @Override
    public void ptzSensorStatus(final boolean[] sensorArr, final short[] ptzChange){}

    @Override
    public void loginOK(JWebEyeParm _param)
    {

    }

    @Override
    public void loginOK(final int channel)
    {

    }

    @Override
    public void loginFail(JWebEyeParm _param, final int channel)
    {

    }



}
