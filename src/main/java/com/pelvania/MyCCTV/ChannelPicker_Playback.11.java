package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
        SurfaceHolder.Callback {
    //element
    // mypoint - mypoint object gia - grid adapter JWebEyeParm - parameter parseing object
    ChannelPicker_Playback mypoint = this;
    JWebEyeParm parm;
    MyGridItemAdapter gia;
    //define static value
    int cnt_channel_onepage = 0;//cnt_channel decide grid view's cell count
    private Bitmap image;
    private Bitmap novideo_text;
    //sound pool : for shutter sound
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private Toast mToast;
    private PlaybackNetCtrl MonCtrl;
    private int channel_enable = 0;
    private int single_channel = 0;
    private int channel_picker = 0;
    private Bitmap scaled_l2oading;
    private boolean single_load = false;
    private int[] signalFlag = null;
    private int sound_id = -1;
    boolean isAudioOn;
    boolean isCalenderOn;
    Dialog tempDialog;
    private long img_time;
    public Calendar playback_time;
    public Calendar playback_time_temp;
    int play_mode;
    int playspeed;
    private boolean bLandscape = false;
    private int ori_cnt_channel;                  //원채널 수
    private int current_channel_number;            //현재 보여지고 있는 채널 번호
    boolean autoCalendarRefresh = false;                //자동달력 갱신을 처리하기 위하여 사용 :: 값이 true이면 자동 달력갱신이고 false 이면 달력 캔슬
    private ImageButton btn6;
    private TextureView[] hwVideoView;
    private ImageView imgview_single;
    private int curDivIndex;
    private int hw_currOnepageCount;
    int nCheck;

    public void btnBottom4(View v) {  //화살표
        if (MonCtrl != null)
            MonCtrl.onDisconnect();

        if (isAudioOn) {
            removeAudio();
            setAudioIcon(0);
        }
        if (channel_picker == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
            return;
        }
        else if (channel_picker == 100) {
            Intent intent;
            if (parm.win_dvr == 3) intent = new Intent(mypoint, ActMonitorP2P.class);
            else if (getString(R.string.app_staticname).equals("WG_EBELL") || getString(R.string.app_staticname).equals("WG_MARTEYE")) {
                intent = new Intent(mypoint, ChannelPicker.class);
                intent.putExtra("startFlag", 1);
            } else intent = new Intent(mypoint, ActMonitor.class);
            intent.putExtra("bssluse", parm.bSSL);
            intent.putExtra("add_alias", parm.alias);
            intent.putExtra("add_ip", parm.address);
            intent.putExtra("add_port", Integer.toString(parm.port));
            intent.putExtra("add_id", parm.username);
            intent.putExtra("add_pw", parm.password);
            intent.putExtra("win_dvr", parm.win_dvr);
            intent.putExtra("add_serial", parm.serial);
            intent.putExtra("channelNum", parm.channelNum);
            intent.putExtra("channel_enable", channel_enable);
            intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            intent.putExtra("channel_picker", 100);
            if (parm.magicNum != null)
                intent.putExtra("add_magic", parm.magicNum);
            else {
                WebEye.NSLog.w("Listener", "magic number is null");
            }
            startActivity(intent);
            finish();
        } else if (channel_picker == 1 || channel_picker == 3) {//normal get channel picker(go to device list_using ChannelPicker.java)
            Intent intent = new Intent(this, ChannelPicker.class);
            intent.putExtra("bssluse", parm.bSSL);
            intent.putExtra("add_alias", parm.alias);
            intent.putExtra("add_ip", parm.address);
            intent.putExtra("add_port", Integer.toString(parm.port));
            intent.putExtra("add_id", parm.username);
            intent.putExtra("add_pw", parm.password);
            intent.putExtra("win_dvr", parm.win_dvr);
            intent.putExtra("add_serial", parm.serial);
            intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));  //원래의 채널 개수
            intent.putExtra("channel_enable", channel_enable);
            intent.putExtra("channel_picker", 1);  //값설정
            intent.putExtra("playbackStream1", parm.playbackstream1);  //playbackStream
            intent.putExtra("playbackStream2", parm.playbackstream2);  //playbackStream
            intent.putExtra("bLandScape", bLandscape);    //현재 방향성(세로인지 가로인지)
            intent.putExtra("channelNum", parm.channelNum);
            if (parm.magicNum != null)
                intent.putExtra("add_magic", parm.magicNum);
            else
                WebEye.NSLog.w("Listener", "magic number is null");
            intent.putExtra("startFlag", 1);  //ChannelPicker에서 어디서 왔는지 알기 위한 start Flag

            int service_channel = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);
            if (service_channel == 0) intent.putExtra("service_channel", 1);
            else intent.putExtra("service_channel", service_channel);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent); //엑티비티 실행, 후에 finish하도록
            finish();
        }
    }

    public void btnBottom5(View v) {
        boolean isValdateTime = (img_time >= 0);  // Setup validate time
        if (isValdateTime) {
            if (MonCtrl.monLog.size() == 0) {
                Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
                return;
            }
            int res_x = -1, res_y = -1;
            if (Build.VERSION.SDK_INT >= 17) {
                // Scaling calendar: shrink by the size of the system bars
                DisplayMetrics temp = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(temp);
                int widthPixels = temp.heightPixels;
                int heightPixels = temp.widthPixels;
                getWindowManager().getDefaultDisplay().getRealMetrics(temp);
                int sWidth = temp.heightPixels;
                int sHeight = temp.widthPixels;
                if (sWidth != widthPixels || sHeight != heightPixels) {
                    res_x = sWidth - widthPixels;
                    res_y = sHeight - heightPixels;
                    if (res_y == 0) {
                        res_y = heightPixels - res_x / 2;
                        res_x = widthPixels - res_x;
                    } else {
                        res_x = widthPixels - res_y;
                        res_y = heightPixels - res_y / 2;
                    }
                }
            }
            nCheck = 0;
            gsCalendarDlg dialog = new gsCalendarDlg(this, MonCtrl.monLog, res_y, res_x);
            dialog.setOnDismissListener(mypoint);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (!autoCalendarRefresh) isCalenderOn = false;
                    else autoCalendarRefresh = false;//refreshment
                }
            });
            dialog.show();
            tempDialog = dialog;
            isCalenderOn = true;
        } else {
            Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
        }
    }

    private String createExternalStoragePublicPicture(boolean bmessage) {//snapshot method
        File file = null;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        OutputStream fOut = null;
        // Create a media file name
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer strDate = new StringBuffer();
        sdfNow.format(date, strDate, new FieldPosition(0));
        String filename;

        if (parm.win_dvr == 0)
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";
        else
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";

        File newdir = new File(path + "/" + mypoint.getString(R.string.app_name));
        File base = new File(path);
        base.mkdirs();
        newdir.mkdir();
        file = new File(newdir, filename);
        try {
            fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                synchronized (image) {
                    int image_width  = image.getWidth();
                    int image_height = image.getHeight();
                    // limit the aspect ratio of the saved snapshot
                    int def_image_height = image_height*2;
                    boolean flag = false;
                    if(image_width > def_image_height ) {
                        image_height = def_image_height;
                        flag  = true;
                    }
                    if(image_width < image_height) {
                        image_width = image_width*2;
                        flag = true;
                    }
                    if(flag ) {
                        Bitmap scaled  = Bitmap.createScaledBitmap(image , image_width , image_height, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
                    }
                    else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();
                    if (bmessage) {
                        pool.play(sound_id, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);// sound system, media store
                        String iPath = mypoint.getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + newdir;
                        Toast.makeText(getApplicationContext(), iPath, Toast.LENGTH_LONG).show();
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));//notify media scanner
                    MediaScannerConnection.scanFile(ChannelPicker_Playback.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }
        return file.toString();//file string return
    }

    private String createExternalStoragePublicPicture_Multi(boolean bmessage, JWebEyeParm parm, int channelNo) {
        File file = null;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        OutputStream fOut = null;
        // Create a media file name
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer strDate = new StringBuffer();
        sdfNow.format(date, strDate, new FieldPosition(0));
        String filename;

        if (parm.win_dvr == 0)
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";
        else
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";

        File newdir = new File(path + "/" + mypoint.getString(R.string.app_name));

        File base = new File(path);
        base.mkdirs();
        newdir.mkdir();
        file = new File(newdir, filename);
        try {
            fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                synchronized (gia.myImage[channelNo]) {//bitmap
                    int image_width = gia.myImage[channelNo].getWidth();
                    int image_height = gia.myImage[channelNo].getHeight();
                    // limit the aspect ratio of the saved snapshot
                    int def_image_height = image_height * 2;
                    boolean flag = false;
                    if (image_width > def_image_height) {
                        image_height = def_image_height;
                        flag = true;
                    }
                    if (image_width < image_height) {
                        image_width = image_width * 2;
                        flag = true;
                    }
                    if (flag) {
                        Bitmap scaled = Bitmap.createScaledBitmap(gia.myImage[channelNo], image_width, image_height, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        gia.myImage[channelNo].compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();
                    if (bmessage) {
                        pool.play(sound_id, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);// sound system, media store
                        String iPath = mypoint.getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + newdir;
                        if (mToast == null) mToast = Toast.makeText(getApplicationContext(), iPath + "0", Toast.LENGTH_LONG);
                        mToast.setText(iPath + " " + parm.channelNum + " / " + cnt_channel_onepage);
                        if (parm.channelNum == cnt_channel_onepage) mToast.show();
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));//notify media scanner
                    MediaScannerConnection.scanFile(ChannelPicker_Playback.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }
        return file.toString();
    }

    @SuppressLint("LongLogTag")
    private String createExternalStoragePublicPicture_Multi_Texture(boolean bmessage, JWebEyeParm parm, int channelNo) {//snapshot of a texture view
        File file = null;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        OutputStream fOut = null;
        // Create a media file name
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer strDate = new StringBuffer();
        sdfNow.format(date, strDate, new FieldPosition(0));
        String filename;
        if (parm.win_dvr == 0)
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";
        else
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + strDate.toString() + ".jpg";

        File newdir = new File(path + "/" + mypoint.getString(R.string.app_name));
        File base = new File(path);
        base.mkdirs();
        newdir.mkdir();
        file = new File(newdir, filename);
        Bitmap myImage = Bitmap.createBitmap(hwVideoView[channelNo].getBitmap());
        try {
            fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                synchronized (myImage) {//bitmap
                    int image_width = myImage.getWidth();
                    int image_height = myImage.getHeight();
                    // limit the aspect ratio of the saved snapshot
                    int def_image_height = image_height * 2;
                    boolean flag = false;
                    if (image_width > def_image_height) {
                        image_height = def_image_height;
                        flag = true;
                    }
                    if (image_width < image_height) {
                        image_width = image_width * 2;
                        flag = true;
                    }
                    if (flag) {
                        Bitmap scaled = Bitmap.createScaledBitmap(myImage, image_width, image_height, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        myImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();
                    if (bmessage) {
                        pool.play(sound_id, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);// sound system, media store
                        String iPath = mypoint.getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + newdir;
                        if (mToast == null) mToast = Toast.makeText(getApplicationContext(), iPath + "0", Toast.LENGTH_LONG);
                        int nInterval = curDivIndex * hw_currOnepageCount;
                        mToast.setText(iPath + " " + getString(R.string.Channel_) + " " + (nInterval + 1) + "~" + (hw_currOnepageCount + nInterval));
                        if (parm.channelNum == nInterval + hw_currOnepageCount) mToast.show();
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));//notify media scanner
                    MediaScannerConnection.scanFile(ChannelPicker_Playback.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }
        return file.toString();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        gsCalendarDlg dlg = (gsCalendarDlg) dialog;
        dlg.getTime();
        int nSelectCheck = dlg.getSelect();
        Calendar cal = dlg.getCalendar();
        if (nSelectCheck == 1) {
            if (nCheck != 0) return;
            nCheck = 1;
            Date newDate = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
            Date newDate2 = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            playback_time_temp.setTime(newDate);
            playback_time.setTime(newDate2);
            Log.e("WebEye_ActChannelPicker_PB", "onTime TIME = " + playback_time.getTimeInMillis());
            showDialog(2);
        }
        dlg.cancel();
        isCalenderOn = false;
        tempDialog = null;
        return;
    }

    //오디오 핸들러
    public void startAudio() {
        if (MonCtrl != null) {
            isAudioOn = true;
            MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
            MonCtrl.myAudioPlayer.resetQueue();
            MonCtrl.myAudioPlayer.PlayPB();
        }
    }

    public void stopAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop_PB();
            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
        }
    }

    public void removeAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop();
        }
    }

    public void setAudioIcon(int mode) {
        if (mode == 1) btn6.setImageResource(R.drawable.btn_sound_on);
        else btn6.setImageResource(R.drawable.btn_sound_off);
    }

    public void btnBottom6(View v) {
        switch (play_mode) {
            case 34:
                int isAudio = 0;
                if (single_channel == 1) {
                    if (MonCtrl == null || MonCtrl.isSoundAble == 0) return;
                    isAudio = MonCtrl.isSoundAble;
                } else {
                    if (MonCtrl == null) return;
                    if (MonCtrl.soundSurport.size() == 0) return;

                    for (int i = 0; i < MonCtrl.soundSurport.size(); i++) {
                        if (Integer.parseInt(MonCtrl.soundSurport.get(i).first) == current_channel_number) {
                            isAudio = Integer.parseInt(MonCtrl.soundSurport.get(i).second);
                            break;
                        }
                    }
                }

                if (isAudio == 1 && !isAudioOn) {
                    if (playspeed == 7) {
                        Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
                        startAudio();
                        setAudioIcon(1);
                    } else Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
                } else if (isAudioOn) {//Stop
                    Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
                    stopAudio();
                    setAudioIcon(0);
                }
                break;
            case 35:
                Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void drawL2oading(SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) {
        WebEye.NSLog.d("WebEye_ActChannelPicker_PB", "drawL2oading()");
        if (scaled_l2oading == null || scaled_l2oading.isRecycled()) return;
        synchronized (scaled_l2oading) {
            setBitmapSingle(scaled_l2oading, holder, canvas, parm);
            single_load = false;
        }
    }

    @SuppressLint("LongLogTag")
    public void singleDrawNovideo() {
        try {
            Bitmap t_texture = null;
            if (Controller.current_channel_count == 1) {
                if (signalFlag[current_channel_number - 1] == 1) {
                    t_texture = Bitmap
                            .createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
                }
            } else {
                t_texture = Bitmap
                        .createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
            }
            if (imgview_single.getVisibility() == View.GONE) imgview_single.setVisibility(View.VISIBLE);
            imgview_single.setImageBitmap(t_texture);
        } catch (Exception event) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", event);
        }
    }
}
