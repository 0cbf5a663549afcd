package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActMonitor extends Activity
    implements MonitorInterface, android.view.GestureDetector.OnGestureListener, android.view.SurfaceHolder.Callback
{

    private String createExternalStoragePublicPicture(boolean bArchive)
    {
        File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringbuffer = new StringBuffer();
        simpledateformat.format(date, stringbuffer, new FieldPosition(0));
        String s;
        if (parms[0].win_dvr == 0)
            s = (new StringBuilder(String.valueOf(parms[0].address.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        else
            s = (new StringBuilder(String.valueOf(parms[0].alias.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        File file = new File((new StringBuilder(String.valueOf(file1.getAbsolutePath()))).append("/").append(mypoint.getString(R.string.app_name)).toString());
        file1.mkdirs();
        file.mkdir();
        File file2 = new File(file, s);
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(file2);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            try
            {
                synchronized(image)
                {
                    int i = image.getWidth();
                    int j = image.getHeight();
                    // stretch very wide frames vertically and tall frames horizontally before saving
                    boolean bTurbo = false;
                    if(i > j * 2) { j *= 2; bTurbo=true; }
                    if(i < j) { i *= 2; bTurbo=true; }
                    if(bTurbo)
                    {
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(image, i, j, true);
                        bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    } else
                    {
                        image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    }
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                    if(bArchive)
                    {
                        pool.play(sound_id, 1.0F, 1.0F, 0, 0, 1.0F);
                        String s1 = (new StringBuilder(String.valueOf(getString(R.string.The_screen_is_saved_in_the_photo_album)))).append("\n").append(file).toString();
                        Toast.makeText(getApplicationContext(), s1, 1).show();
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(file2));
                        sendBroadcast(intent);
                        String as[] = new String[1];
                        as[0] = file2.getAbsolutePath();
                        MediaScannerConnection.scanFile(this, as, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri)
                            {
                            }

                        });
                    }
                }
            }
            catch(Exception exception)
            {
                WebEye.NSLog.e("WebEye_ActMonitor","Exception : ", exception);
                bufferedoutputstream.close();
            }
        }
        catch(IOException ioexception)
        {
            WebEye.NSLog.w("ExternalStorage", (new StringBuilder("Error writing ")).append(file2).toString(), ioexception);
        }
        return file2.toString();
    }

    private String createExternalStoragePublicPictureHwdecode(boolean bArchive)
    {
        File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringbuffer = new StringBuffer();
        simpledateformat.format(date, stringbuffer, new FieldPosition(0));
        String s = null;
        if (parms[0].win_dvr == 0)
            s = (new StringBuilder(String.valueOf(parms[0].address.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        else
            s = (new StringBuilder(String.valueOf(parms[0].alias.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        File file = new File((new StringBuilder(String.valueOf(file1.getAbsolutePath()))).append("/").append(mypoint.getString(R.string.app_name)).toString());
        file1.mkdirs();
        file.mkdir();
        File file2 = new File(file, s);
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(file2);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            Bitmap bitmap = Bitmap.createBitmap(textureView1.getBitmap());
            try {
                synchronized (bitmap) {
                    int i = bitmap.getWidth();
                    int j = bitmap.getHeight();
                    // stretch very wide frames vertically and tall frames horizontally before saving
                    boolean bTurbo = false;
                    if(i > j * 2) { j *= 2; bTurbo = true; }
                    if(i < j) { i *= 2;  bTurbo = true;}
                    if(bTurbo)
                    {Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, i, j, true);
                    bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    } else
                    {bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    }
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                    if(bArchive)
                    {pool.play(sound_id, 1.0F, 1.0F, 0, 0, 1.0F);
                    String s3 = (new StringBuilder(String.valueOf(getString(R.string.The_screen_is_saved_in_the_photo_album)))).append("\n").append(file).toString();
                    Toast.makeText(getApplicationContext(), s3, 1).show();
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(file2));
                    sendBroadcast(intent);
                    String as[] = new String[1];
                    as[0] = file2.getAbsolutePath();
                    MediaScannerConnection.scanFile(this, as, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri)
                        {
                        }

                    });
                    }
                }
            }catch(Exception exception) {
                WebEye.NSLog.e("WebEye_ActMonitor","Exception : ", exception);
                bufferedoutputstream.close();
            }
        }
        catch(IOException ioexception)
        {
            WebEye.NSLog.w("ExternalStorage", (new StringBuilder("Error writing ")).append(file2).toString(), ioexception);
        }
        return file2.toString();
    }

    @Override
    public void onCPmode()
    {
    	Log.d("WebEye_ActMonitor", "CP mode - startService");
        if(MonCtrls[0] != null) MonCtrls[0].startService(parms[0], true);
    }

    private void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 1: // '\001'
            if(Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE)
                imgview_single.setVisibility(View.GONE);
            if(dZoom_mode == 10)
            {
                if(image != null)
                {
                    synchronized(image)
                    {
                        setBitmap(image, holder1, canvas1, parms[msg.arg1 - 1]);
                        single_load = true;
                    }
                } else
                {
                    drawL2oading(holder1, canvas1, parms[msg.arg1 - 1]);
                }
            }
            break;

        case 3: // '\003'
            if(Utility.this_pkname.equals("WG_KPS"))
                singleDrawNovideo(msg.arg2 != 1 ? msg.arg2 : 2);
            else
            if(msg.arg2 == 1)
                setText(getString(R.string.CannotUse), holder1, canvas1, parms[msg.arg1 - 1]);
            else
                setText(getString(R.string.NoVideo), holder1, canvas1, parms[msg.arg1 - 1]);
            break;

        case 5: // '\005'
            if(msg.arg1 == 1)
                setStreamInfo((StreamInfo[])msg.obj, msg.arg2, msg.arg1);
            break;

        case 6: // '\006'
            try{
            if(bReconnect && msg.arg1 - 1 >= 0)
                if(MonCtrls[msg.arg1 - 1] != null)
                {
                    MonCtrls[msg.arg1 - 1].onDisconnect();
                    MonCtrls[msg.arg1 - 1] = null;
                    if(use_hw_decoder != 1){
                    	startService(parms[msg.arg1 - 1]);
                    }else
                    {
                        Message msg2 = handler.obtainMessage();
                        msg2.arg1 = 25;
                        msg2.arg2 = parms[msg.arg1 - 1].channelNum;
                           handler.sendMessageDelayed(msg2, 200L);
                    }
                }
            }catch(ArrayIndexOutOfBoundsException ex) {ex.printStackTrace();}

            break;

        case 2: // '\002'
            if(bReconnect)
            {
            	Log.d("WebEye_ActMonitor", "disconnected restart - startService");
                int result = MonCtrls[msg.arg1 - 1].startService(parms[msg.arg1 - 1]);
                drawL2oading(holder1, canvas1, parms[msg.arg1 - 1]);
                if(result != 0)
                    MonCtrls[msg.arg1 - 1] = null;
            }
            break;

        case 7: // '\007'
            if(msg.arg2 == 2)
                try {
                startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
            } catch (IllegalArgumentException ex) {
            }
            FillChannelText(msg.arg1, msg.arg2);
            break;

        case 8: // '\b'
            int orient = getResources().getConfiguration().orientation;
            // resize the TextureView for the new orientation
            changeTextureViewSize(videoLayout1, orient);
            break;
        case 25:
            ((TextView) findViewById(R.id.singleChannelText)).setText("");
            clearSurface(textureView1.getSurfaceTexture());
            if (MonCtrls[0] != null)
                MonCtrls[0].requestStreamsInfo();
            else
                startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
            break;

        default:
            break;
        }
    }

    @Override
    public Handler getHandler()
    {
        return handler;
    }
    
    

    private void handlePTZStartMessage(Message Message)
    {
        setLayout(32);
        String s = (new StringBuilder(String.valueOf(getString(R.string.Channel_)))).append(parms[0].channelNum).append(" - ").append(getString(R.string.PTZ)).toString();
        myTV.setText(s);
        PTZmode = 4;
    }

    @Override
    public synchronized void loginOK(JWebEyeParm parm)
    {
        if(parm.category == 5)
        {
            Message msg = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(msg);
            Message msg2 = Progresshandler.obtainMessage();
            Progresshandler.sendMessage(msg2);
            return;
        }
        MonitorNetCtrl ctrlWebEye = GetMonCtrl(parm.monNum);
        if(ctrlWebEye == null)
        {
            System.err.println("ctrlWebEye : is null");
            return;
        }
        if(ctrlWebEye.isResolutionMap == 1)
            ctrlWebEye.requestResolutionMap();
        first_login = true;
        ctrlWebEye.requestStreamsInfo();
        if(ctrlWebEye!=null)
        {
		if (ctrlWebEye.isPTZSupported==0)
			Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
		else
			Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
        }
        if(channel_picker == 100 && parm.channelNum >=1)
            ctrlWebEye.requestContentInfo();
    }

    @Override
    public void setStreamTransition(JWebEyeParm parm)
    {
        StreamInfo Streams[];
        switch(parm.monNum)
        {
        default:
            WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
            return;

        case 1: // '\001'
            Streams = streams1;
            break;

        case 2: // '\002'
            Streams = streams2;
            break;

        case 3: // '\003'
            Streams = streams3;
            break;

        case 4: // '\004'
            Streams = streams4;
            break;
        }
        for(int i = 0; i < Streams.length; i++)
        {
            if(Streams[i].encoding_type != parm.getEncType() || Streams[i].resolution != parm.getResolution())
                continue;
            streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
            return;
        }

        WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
    }

    private void handleStreamMessage(Message Message)
    {
        int nStreamNum = Message.arg1;
        int nResolution = Message.arg2;
        streamChange(nStreamNum, nResolution, false);
    }

    @Override
    public void displayError(int nMonNum, int nError)
    {
        if (nError == 0x11002 || nError == 0x10001) {

            if (use_hw_decoder == 1) {
                Message msg = Message.obtain(handler, 7, nMonNum, 3);
                handler.sendMessage(msg);
            }
        } else if (nError == 0x05) {
            if (use_hw_decoder == 1) {
                Message msg = Message.obtain(handler, 7, nMonNum, 2);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void displayImage(Bitmap bitmap, boolean bFirstImage, int nMonNum,
                             boolean bKeyFrame)
    {
         if(use_hw_decoder == 1){
             int arg2 = 2;
             if (bFirstImage) {
                 if (bKeyFrame)
                    arg2 = 1;
                 else
                     arg2 = 0;
             }
             Message msg = Message.obtain(handler, 7, nMonNum, arg2);
             handler.sendMessage(msg);
             return;
         }
        try
        {
            Message msg = handler.obtainMessage();

            if(bFirstImage && nMonNum == parms[0].channelNum)
            {
                Bitmap _image = bitmap;
                if(bitmap == null)
                  {
                    msg.what = 3;
                  }
                else if(bitmap.getWidth() > bitmap.getHeight() * 2){
                    if(image == null)
                        image = Bitmap.createScaledBitmap(_image, _image.getWidth(), _image.getHeight() * 2, false);
                    else{
                        synchronized(image){
                            image.recycle();
                            image = null;
                            image = Bitmap.createScaledBitmap(_image, _image.getWidth(), _image.getHeight() * 2, false);
                        }
                    }
                    msg.what = 1;
                }
                else
                {
                    if(image != null)
                        synchronized(image)
                        {
                            image.recycle();
                            image = null;
                            image = _image.copy(android.graphics.Bitmap.Config.RGB_565, true);
                        }

                    else
                    {
                        image = Bitmap.createBitmap(_image);
                    }
                    msg.what = 1;
                }
            }
            if(bitmap != null && image.equals(bitmap))
                image = bitmap.copy(android.graphics.Bitmap.Config.RGB_565, true);

            msg.arg1 = 1;
            msg.arg2 = 0;
            if(!bFirstImage)
                msg.arg2 = 1;
            handler.sendMessage(msg);
        }catch(Exception ex){WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", ex);}
    }

    public MonitorNetCtrl GetMonCtrl(int channelNum)
    {
    	
        return MonCtrls[channelNum - 1];
    }

    public MonitorNetCtrl SetMonCtrl(JWebEyeParm parm)
    {
        MonCtrls[parm.monNum - 1] = new MonitorNetCtrl(parm, this);
        return MonCtrls[parm.monNum - 1];
    }

    public synchronized void ShowProgress(int MonNum)
    {
    }

    private void handleProgressMessage(Message msg)
    {
        if(mDialog == null) return;
        else
        {
            if(msg.what > 0 && msg.what <= 4)
                MonNums[msg.what - 1] = false;
            else
            if(msg.what == -1)
                if(progress_show_time + 1000L <= System.currentTimeMillis())
                {
                    for(int i = 0; i < MonNums.length; i++)
                    {
                        if(!MonNums[i])
                            continue;
                        switch(i)
                        {
                        case 0: // '\0'
                            setText("", holder1, canvas1, parms[i]);
                            break;

                        case 1: // '\001'
                            setText("", holder2, canvas2, parms[i]);
                            break;

                        case 2: // '\002'
                            setText("", holder3, canvas3, parms[i]);
                            break;

                        case 3: // '\003'
                            setText("", holder4, canvas4, parms[i]);
                            break;
                        }
                        MonNums[i] = false;
                    }

                } else
                if(progressing)
                {
                    Progresshandler.sendEmptyMessageDelayed(-1, 1000L);
                }
        }
        for(int i = 0; i < MonNums.length; i++)
            if(MonNums[i])
            {
                return;
            }

        if(progressing)
            synchronized(mDialog)
            {
                mDialog.dismiss();
                WebEye.NSLog.d("WebEye_ActMonitor", (new StringBuilder("Hide Progress ")).append(mDialog.isShowing()).toString());
                mDialog = null;
                progressing = false;
            }
        return;
    }

    public void startService(JWebEyeParm parm)
    {
    	Log.e("WebEye_ActMonitor", "START SERVICE - MONITOR : "+System.currentTimeMillis());
        if(GetMonCtrl(parm.monNum) != null)
            stopService(parm, true);
        if(SetMonCtrl(parm).Login() != 0)
        {
            if(parm.channelNum == 1)
            {
                Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                connectionfailhandler.sendMessage(msg);
            }
            finish();
        }
    }

    public void startService(JWebEyeParm parm, Surface surface)
    {
        if(surface != null)
        {
            if(GetMonCtrl(parm.monNum) != null)
                stopService(parm, true);
            MonitorNetCtrl ctrl = SetMonCtrl(parm);
            ctrl.setSurface(surface);
            if(ctrl.Login() != 0)
            {
                if(parm.channelNum == 1)
                {
                    Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                    connectionfailhandler.sendMessage(msg);
                }
                finish();
            }
        } else {
            setupTextureView();
        }
    }

    public void stopService(JWebEyeParm parm, boolean all)
    {
        MonitorNetCtrl ctrl;
        ctrl = GetMonCtrl(parm.monNum);
        if(ctrl != null && all)
        
            ctrl = null;
        if(ctrl != null)
            ctrl.stopService();
    }

    public void MaximumWindow(boolean single)
    {
        if(division == 4)
            return;   // 4분할이면 최대화/원래대로 기능 불가
        if(PTZmode == 4){

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (single || bMaximum) {
                    bMaximum = false;
                    singleTitleBar.setVisibility(8);
                    tableJoystick.
                            setVisibility(8);
                } else {
                    bMaximum = true;
                    singleTitleBar.setVisibility(0);
                    tableJoystick.setVisibility(0);
                }
            } else {
                bMaximum = false;
                singleTitleBar.setVisibility(0);
                tableJoystick.setVisibility(0);
            }
        } else
        if(single || bMaximum)
        {
            bMaximum = false;
            setLayout(30);
            String s = (new StringBuilder(String.valueOf(getString(R.string.Channel_)))).append(parms[0].channelNum).toString();
            myTV.setText(s);
        } else
        {
            bMaximum = true;
            setLayout(33);
        }
        if(use_hw_decoder == 1)
            handler.sendMessageDelayed(handler.obtainMessage(8), 300L);
    }

    private ActMonitor mypoint;
    public boolean first_login = false;

    Canvas canvas1;
    Canvas canvas2;
    Canvas canvas3;
    Canvas canvas4;
    SurfaceHolder holder1;
    SurfaceHolder holder2;
    SurfaceHolder holder3;
    SurfaceHolder holder4;
    private StreamInfo streams1[];
    private StreamInfo streams2[];
    private StreamInfo streams3[];
    private StreamInfo streams4[];
    private JWebEyeParm parms[] = null;
    private LinearLayout tableJoystick = null;
    private ImageView imgview_single;
    private Handler handler;
    private Handler PTZStarthandler;
    private Handler Progresshandler;
    private Handler connectionfailhandler;
    private Handler streamHandle;
    private MonitorNetCtrl MonCtrls[];
    private boolean MonNums[];
    private boolean
            bReconnect;
    private boolean
            bMaximum;
    private Bitmap image;
    private int division;
    private int dZoom_mode;
    private int PTZmode;
    TextView myTV;
    private boolean single_load;
    private Dialog mDialog;
    private static boolean progressing = false;
    private static SoundPool pool = new SoundPool(1, 3, 0);
    private int sound_id;
    private static long progress_show_time = 0L;
    private LinearLayout singleTitleBar;
    private FrameLayout videoLayout1;
    ZoomableTextureView textureView1;
    private int channel_picker;
    private int use_hw_decoder;

}
