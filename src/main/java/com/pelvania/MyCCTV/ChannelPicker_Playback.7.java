package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
        SurfaceHolder.Callback {

    private double img_x, img_y, img_width, img_height;
    private boolean is_zoomed, dZoom_useable;
    private static int DZOOM_MAX = 4;
    SurfaceView imageView;
    private Bitmap l2oading;
    private Bitmap scaled_l2oading;
    private PlaybackNetCtrl MonCtrl;
    private static int nVideoout = 0;
    private int[] ratioCX, ratioCY, prevImagewidth, prevImageheight;
    private long g_ui_current_time;

    private String str_speed;

    int play_mode;
    private long img_time;
    private Bitmap zoomed_image;
    private boolean bOsd;// on-screen display option

    TextView txtTimestr;
    private int current_channel_number;

    Rect src;
    Rect dst;

    private void handleFailMessage(Message msg) {
        int channel = msg.arg1 - cur_page * cnt_channel_onepage;
        channel -= 1;
        if (channel < 0 || channel >= cnt_channel_onepage)
            return;

        if (gia == null)
            return;

        if (gia.myChannelName[channel] == null)
            return;

        switch (msg.what) {
            default:
                Log.e("WebEye_ActChannelPicker_PB", "Received Error : " + msg.arg1);
                if (single_channel == 1)
                    txtTimestr.setText("data error");
                else
                    gia.myChannelName[channel] = "data error";
                break;
            case 2:
                if (msg.arg1 == 1) {
                    if (finish_toast == false) {
                        Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
                        finish_toast = true;
                    }
                    gia.myChannelName[channel] = msg.arg1 + " No_USER";
                    finish();
                } else
                    gia.myChannelName[channel] = msg.arg1 + " No_USER";
                break;
            case 69635:
                if (finish_toast == false) {
                    Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
                    finish_toast = true;
                }
                break;
            case 1:
                gia.myChannelName[channel] = msg.arg1 + " Blocked_IP";
                break;
            case 3:
                gia.myChannelName[channel] = "Invalid";
                break;
            case 5:
                if (single_channel == 1)
                    txtTimestr.setText("Convert Channel");
                else
                    gia.myChannelName[channel] = "Convert Channel";
                break;
        }
    }

    private boolean finish_toast = false;
    String mDivisionText;

    private int settimeText(String strDivision, long lTime) {

        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String strTime = date.format(new Date(lTime));

        try {
            if (img_time > 0) {
                MonCtrl.playTime = (int) (img_time / 1000);
                MonCtrl.mplayTime = (int) (img_time % 1000);

                if (single_channel == 1) {

                    if (play_mode == 34)
                        strTime = strTime + "  " + String.format("%sx", str_speed);
                    if (play_mode == 35)
                        strTime = strTime + "  " + String.format("%s", "");

                    if (current_channel_number - 1 >= 0) {
                        if (current_channel_number - 1 < Utility.aryChname.length && Utility.aryChname[current_channel_number - 1] != null)
                            strDivision = Utility.aryChname[current_channel_number - 1].toString();
                        else
                            strDivision = mypoint.getString(R.string.Channel_) + current_channel_number;

                        if (bOsd) {
                            if (strDivision.equals(""))
                                strDivision = mypoint.getString(R.string.Channel_) + current_channel_number;
                        } else
                            strDivision = "";
                    }

                    if (dZoom_useable && is_zoomed)
                        txtTimestr.setText(strDivision + "   " + strTime);
                    else
                        txtTimestr.setText(strDivision + "   " + strTime);
                } else {
                    if (play_mode == 41)
                        strTime = strTime + "  " + String.format("%sx", str_speed);
                    if (play_mode == 42)
                        strTime = strTime + "  " + String.format("%s", "");

                    if (txtTimestr == null) {
                        txtTimestr = (TextView) (findViewById(R.id.text_picker_time));
                    }
                    txtTimestr.setText(strTime);
                }

            } else {
                MonCtrl.playTime = (int) (g_ui_current_time / 1000);
                MonCtrl.mplayTime = (int) (g_ui_current_time % 1000);
                strTime = date.format(new Date(g_ui_current_time));
                if (single_channel == 1) {
                    if (play_mode == 35)
                        strTime = strTime + "  " + String.format("%s", "");
                    txtTimestr.setText("CH " + strDivision + "   " + strTime);
                } else {
                    if (play_mode == 42)
                        strTime = strTime + "  " + String.format("%s", "");
                    if (txtTimestr == null) {
                        txtTimestr = (TextView) (findViewById(R.id.text_picker_time));
                    }
                    txtTimestr.setText(strTime);
                }
            }

            txtTimestr.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    int cur_page = 0;
    int cnt_channel_onepage = 0;
    MyGridItemAdapter gia;
    ChannelPicker_Playback mypoint = this;

    static int column_size = 2;
    private int single_channel = 0;

    public int image_width = 16, image_height = 9;

    private int[] signalFlag = null;

    @SuppressLint("LongLogTag")
    public void RefreshRect(int _width, int _height) {

        if (imageView.getWidth() == 0)
            return;

        if (_width > _height * 2)
            _height = _height * 2;
        if (_width < _height)
            _width = _width * 2;

        Rect src;
        Rect dst;

        int temp_width;
        int temp_height;
        int stx = 0, sty = 0;

        Configuration cf = getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            temp_width = imageView.getWidth();
            temp_height = imageView.getHeight();
            stx = 0;
            sty = 0;
        } else {

            temp_width = imageView.getWidth();
            temp_height = (int) ((double) (temp_width / (double) _width) * ((double) _height));

            if (temp_height > imageView.getHeight()) {
                temp_height = imageView.getHeight();
                temp_width = (int) ((double) (temp_height / (double) _height) * ((double) _width));
            }

            if (temp_width == imageView.getWidth()) {
                stx = 0;
                sty = (imageView.getHeight() - temp_height) / 2;
            } else if (temp_height == imageView.getHeight()) {
                stx = (imageView.getWidth() - temp_width) / 2;
                sty = 0;
            }
        }

        src = new Rect(0, 0, _width, _height);
        dst = new Rect(stx, sty, temp_width + stx, temp_height + sty);

        this.src = src;
        this.dst = dst;

        try {
            if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {

                scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);

            }
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", e);
        }
    }

    public void setRect(JWebEyeParm _jwp) {

        int _width = _jwp.getSrc_width();
        int _height = _jwp.getSrc_height();
        int key = _jwp.getResolution();
        int temp_width;
        int temp_height;
        int stx = 0, sty = 0;

        if (key == 3 || key == 7) {
            if (_jwp.resolution_name.length() == 0 || _jwp.resolution_name.equals("HALF")) {
                _height = _height * 2;
            }
        }

        temp_width = image_width;
        temp_height = (int) ((double) (temp_width / (double) _width) * ((double) _height));

        if (temp_height > image_height) {
            temp_height = image_height;
            temp_width = (int) ((double) (temp_height / (double) _height) * ((double) _width));
        }

        if (temp_width == image_width) {
            stx = 0;
            sty = (image_height - temp_height) / 2;
        } else if (temp_height == image_height) {
            stx = (image_width - temp_width) / 2;
            sty = 0;
        }

        Rect src = new Rect(0, 0, _width, _height);
        Rect dst = new Rect(stx, sty, temp_width + stx, temp_height + sty);

        this.src = src;
        this.dst = dst;

        Log.d("WebEye_ActChannelPicker_PB", "_width = " + _width + ", _height = " + _height);

        try {

            if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {

                scaled_l2oading = Bitmap.createScaledBitmap(l2oading, _width, _height, false);

            } else {
                synchronized (scaled_l2oading) {
                    if (scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
                        if (scaled_l2oading.getWidth() != _width || scaled_l2oading.getHeight() != _height) {
                            Bitmap scaledTemp = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
                            scaled_l2oading.recycle();
                            scaled_l2oading = null;
                            scaled_l2oading = scaledTemp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "loading image create failed", e);
        }
    }

    public void setRectServiceChannel(JWebEyeParm _jwp) {

        int _width = _jwp.getSrc_width();
        int _height = _jwp.getSrc_height();

        if (imageView.getWidth() == 0)
            return;

        int key = _jwp.getResolution();
        int temp_width;
        int temp_height;
        int stx = 0, sty = 0;

        if (key == 3 || key == 7) {
            if (_jwp.resolution_name.length() == 0 || _jwp.resolution_name.equals("HALF")) {
                _height = _height * 2;
            }
        }

        Configuration cf = getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            temp_width = imageView.getWidth();
            temp_height = imageView.getHeight();
            stx = 0;
            sty = 0;
        } else {

            temp_width = imageView.getWidth();
            temp_height = (int) ((double) (temp_width / (double) _width) * ((double) _height));

            if (temp_height > imageView.getHeight()) {
                temp_height = imageView.getHeight();
                temp_width = (int) ((double) (temp_height / (double) _height) * ((double) _width));
            }

            if (temp_width == imageView.getWidth()) {
                stx = 0;
                sty = (imageView.getHeight() - temp_height) / 2;
            } else if (temp_height == imageView.getHeight()) {
                stx = (imageView.getWidth() - temp_width) / 2;
                sty = 0;
            }
        }

        Rect src = new Rect(0, 0, _width, _height);
        Rect dst = new Rect(stx, sty, temp_width + stx, temp_height + sty);

        this.src = src;
        this.dst = dst;

        try {
            if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {

                Log.e("WebEye_ActChannelPicker_PB", "when the memory allocaion fails width=" + _width + ", height = " + _height);
                scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
            }
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", e);
        }
    }

    @SuppressLint("LongLogTag")
    public void setBitmapSingle(Bitmap theBitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm _jwp) {

        if (theBitmap == null || theBitmap.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_PB", "Bitmap image not valid");
            return;
        }

        Rect src = this.src;
        Rect dst = this.dst;

        if (src == null || dst == null) {

            setRectServiceChannel(_jwp);
            return;
        }
        if (imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) {
            setRectServiceChannel(_jwp);
        } else if (theBitmap.getWidth() != src.width() && theBitmap.getHeight() != src.height()) {
            RefreshRect(theBitmap.getWidth(), theBitmap.getHeight());
            return;
        }

        canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
            return;
        }

        if (dZoom_useable && is_zoomed) {
            if (img_width < (src.width() / DZOOM_MAX) || img_height < (src.height() / DZOOM_MAX)) {
                img_width = src.width() / DZOOM_MAX;
                img_height = src.height() / DZOOM_MAX;
            }

            if (img_x < 0)
                img_x = 0;
            if (img_y < 0)
                img_y = 0;
            if ((img_x + img_width) > theBitmap.getWidth())
                img_x = theBitmap.getWidth() - img_width;
            if ((img_y + img_height) > theBitmap.getHeight())
                img_y = theBitmap.getHeight() - img_height;

            if (img_x < 0 || img_y < 0) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Image Zoom In/Out Failed~!!!");
                holder.unlockCanvasAndPost(canvas);
                return;
            }

            if (zoomed_image != null) {
                zoomed_image.recycle();
                zoomed_image = null;
            }

            try {
                zoomed_image = Bitmap.createBitmap(theBitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                zoomed_image = null;
            }

            if (zoomed_image != null) {
                Rect sr = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(zoomed_image, sr, this.dst, null);
                if (img_time > 0) {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settimeText(mDivisionText, img_time);
                        }
                    }));
                }

                drawZoomMap(canvas);

                holder.unlockCanvasAndPost(canvas);
                if (zoomed_image != null) {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }
                return;
            } else {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Error : Zoomed Image is null");
            }
        }

        if (theBitmap.isRecycled()) {
            holder.unlockCanvasAndPost(canvas);
            Log.e("WebEye_ActChannelPicker_PB", "bitmap image is recycled!!!");
            return;
        }

        int sx = 0;
        int sy = 0;
        int ex = theBitmap.getWidth();
        int ey = theBitmap.getHeight();

        canvas.drawColor(Color.BLACK);

        try {

            if (src.width() != ex || src.height() != ey) {
                src.right = ex;
                src.bottom = ey;
            }

            if (Controller.current_channel_count == 1) {

                if (signalFlag[current_channel_number - 1] == 1) {
                    if (nVideoout == 1) {
                        this.src = new Rect(sx, sy, theBitmap.getWidth(), theBitmap.getHeight());
                        canvas.drawBitmap(theBitmap, src, scalebitmapSingle(), null);
                    } else {
                        canvas.drawBitmap(theBitmap, src, dst, null);
                    }
                }
            } else {
                if (nVideoout == 1) {
                    this.src = new Rect(sx, sy, theBitmap.getWidth(), theBitmap.getHeight());
                    canvas.drawBitmap(theBitmap, src, scalebitmapSingle(), null);
                } else {
                    canvas.drawBitmap(theBitmap, src, dst, null);
                }
            }

            holder.unlockCanvasAndPost(canvas);

        } catch (IllegalArgumentException e) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", e);
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", e);
        }
    }

    private void bitmapResolution(int chidx, int width, int height) {
        int index = chidx >= cnt_channel_onepage ? cnt_channel_onepage - 1 : chidx;
        index = index < 0 ? 0 : index;

        if (index < 0)
            return;

        if (MonCtrl == null)
            return;

        if ((width == 1280 && height == 720) || (width == 640 && height == 360) || (width == 320 && height == 180) || (width == 1440 && height == 1080) ||
                (width == 1920 && height == 1080) || (width == 1920 && height == 540) || (width == 480 && height == 270) || (width == 320 && height == 180) ||
                (width == 320 && height == 176) || (width == 480 && height == 288) || (width == 960 && height == 1080) || (width == 1920 && height == 2160) ||
                (width == 1280 && height == 1440)) {
            ratioCX[index] = 16;
            ratioCY[index] = 9;
        } else {
            ratioCX[index] = 4;
            ratioCY[index] = 3;
        }

        Log.d("WebEye_ActChannelPicker_PB", "playback bitmapResolution chidx " + index + " img width " + width + " img height " + height);
    }

    public Bitmap scalebitmap(Bitmap bitmap, ImageView imageView, int ch_idx) {
        Bitmap imageresiz;
        if (imageView.getHeight() > 0 && imageView.getWidth() > 0 && bitmap != null) {
            int index = ch_idx < 0 ? 0 : ch_idx;

            int imagebitwidth = imageView.getRight() - imageView.getLeft();
            int imagetbitheight = imageView.getBottom() - imageView.getTop();

            if (prevImagewidth[index] != bitmap.getWidth() && prevImageheight[index] != bitmap.getHeight()) {
                bitmapResolution(index, bitmap.getWidth(), bitmap.getHeight());
                prevImagewidth[index] = bitmap.getWidth();
                prevImageheight[index] = bitmap.getHeight();
            }

            double scalex = ((double) imagebitwidth) / ratioCX[index];
            double scaley = ((double) imagetbitheight) / ratioCY[index];
            int margin = (column_size == 1) ? 5 : 8;

            if (ratioCX[index] < imagebitwidth && ratioCY[index] < imagetbitheight) {
                imageresiz = Bitmap.createScaledBitmap(bitmap, (int) (ratioCX[index] * scaley) - imagebitwidth / margin, (int) (ratioCY[index] * scaley), true);
            } else if (ratioCX[index] < imagebitwidth && ratioCY[index] > imagetbitheight) {
                imageresiz = Bitmap.createScaledBitmap(bitmap, (int) (ratioCX[index] * scaley) - imagebitwidth / margin, (int) (ratioCY[index] * scalex), true);
            } else if (ratioCX[index] > imagebitwidth && ratioCY[index] < imagetbitheight) {
                imageresiz = Bitmap.createScaledBitmap(bitmap, (int) (ratioCX[index] * scalex), (int) (ratioCY[index] * scalex), true);
            } else
                imageresiz = Bitmap.createScaledBitmap(bitmap, (int) (ratioCX[index] * scaley) - imagebitwidth / margin, (int) (ratioCY[index] * scalex), true);

        } else
            imageresiz = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return imageresiz;
    }
}
