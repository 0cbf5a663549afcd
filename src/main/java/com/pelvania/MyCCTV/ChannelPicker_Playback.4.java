package com.pelvania.MyCCTV;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements
        PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback {

    private static int nVideoout = 0;

	private PlaybackNetCtrl MonCtrl;

    private LinearLayout stream_btn_layout;
    private LinearLayout singleTitleBar;
    private LinearLayout stream_cancel_layout;
    private LinearLayout singleBottomBar;
    private LinearLayout singleTailBar;
    FrameLayout timeLayout;
    private LinearLayout ChannelPickerHeader_time;
    private LinearLayout total_bottom_layer;

    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;

    TextView txtTimestr;

    private Button btnDivisionMenu;

    private ImageButton btnCol1;
    private ImageButton btnCol2;
    private ImageButton btnCol3;
    private ImageButton btnCol4;

    private int statusBarHeight;
    private boolean bLandscape = false;

    private Button btnstream;
    private Button btnRange;
    private QuickAction menuStream;
    private QuickAction menuRange;

    private TextView textStart;
    private TextView textEnd;

    private Bitmap l2oading;
    private Bitmap novideo_text;

    private TextView videoTextspace;
    private ImageView imgview_single;

    private Button btnToOriginalView;
    private ImageButton btnRotation;
    private ImageButton btnRotationLguplus;
    private LinearLayout gridLayout;

    private boolean bRotationClick;

    SurfaceView imageView;
    SurfaceHolder holder;

    Surface[] arySurface;
    private FrameLayout[] hwVideolayout;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;

    private LinearLayout hwParent;

    Display display;
    JWebEyeParm parm;
    public JWebEyeParm[] eachParm;
    int playspeed;
    int play_mode;
    int cnt_channel;
    int cnt_channel_onepage = 0;
    private int playTime;
    private long img_time;
    private long seek_start_time;
    private long seek_range; /* seconds */
    private int nPlaybackResolution;
    public int currentStream;

    private TextView titletext;
    GridView myGV;
    MyGridItemAdapter gia;
	ChannelPicker_Playback mypoint = this;
    private int single_channel = 0;
    private int channel_picker = 0;

    SeekBar mySeekbar;
    TextView currentTimeTextView;
    int targetHour;
    int targetMinute;
    int targetSecond;
    private long g_ui_current_time;

    boolean isAudioOn;
    boolean bClearView;

    private void setLayout(int flag) {
        int orientation = getResources().getConfiguration().orientation;

        switch (flag) {
            case 3: {
                txtTimestr = (TextView) findViewById(R.id.text_picker_time);
                stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
                singleTitleBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
                stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
                singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
                singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
                timeLayout = (FrameLayout) findViewById(R.id.timeLayout);

                statusBarHeight = getStatusBarHeight();

                ChannelPickerHeader_time = (LinearLayout) findViewById(R.id.ChannelPickerHeader_time);
                total_bottom_layer = (LinearLayout) findViewById(R.id.total_bottom_layer);

                btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
                btnDivisionMenu.setVisibility(View.GONE);

                btnCol1 = (ImageButton) findViewById(R.id.btnCol1);
                btnCol2 = (ImageButton) findViewById(R.id.btnCol2);
                btnCol3 = (ImageButton) findViewById(R.id.btnCol3);
                btnCol4 = (ImageButton) findViewById(R.id.btnCol4);

                gridLayout = (LinearLayout) findViewById(R.id.grid_layout);

                titletext = (TextView) findViewById(R.id.text_montitle);
                btnstream = (Button) findViewById(R.id.btnstream);
                btnRange = (Button) findViewById(R.id.btnRange);

                btnRotation = (ImageButton) findViewById(R.id.btnRotation);
                btnRotationLguplus = (ImageButton) findViewById(R.id.btnRotationLguplus);

                textStart = (TextView) findViewById(R.id.textView1);
                textEnd = (TextView) findViewById(R.id.textView2);

                btnRotation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        bRotationClick = true;
                        requestOrientationChange();
                    }
                });
                btnRotationLguplus
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                bRotationClick = true;
                                requestOrientationChange();
                            }
                        });

                btnRange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!menuRange.IsShow())
                            menuRange.show(v);
                        else
                            menuRange.close();
                    }
                });

                btnstream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("WebEye_ActChannelPicker_PB", "btnstream Clicked!!!");
                        if (!menuStream.IsShow())
                            menuStream.show(v);
                        else
                            menuStream.close();
                    }
                });


                currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
                currentTimeTextView.setVisibility(View.GONE);

                mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
                mySeekbar.setMax((int) seek_range);
                mySeekbar.setProgress(setSeekbarTimeValue());
                setSeekRangeText();

                mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int current_speed = 7;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        currentTimeTextView.setVisibility(View.GONE);
                        Date date = new Date(img_time);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.set(Calendar.HOUR_OF_DAY, targetHour);
                        cal.set(Calendar.MINUTE, targetMinute);
                        cal.set(Calendar.SECOND, targetSecond);
                        long temp_img_time = cal.getTimeInMillis();

                        /* only seek to a time that is already in the past */
                        if (temp_img_time < (System.currentTimeMillis() - 1000))
                            img_time = temp_img_time;

                        g_ui_current_time = img_time;
                        MonCtrl.playTime = (int) (img_time / 1000);
                        MonCtrl.mplayTime = (int) (img_time % 1000);

                        if (play_mode == 34 || play_mode == 41) {
                            if (playspeed < 7) {
                                MonCtrl.mPlayMode = 5;
                            } else {
                                MonCtrl.mPlayMode = 1;
                            }
                        } else if (play_mode == 35
                                || play_mode == 42) {
                            MonCtrl.mPlayMode = 0;
                        }

                        mySeekbar.setProgress(setSeekbarTimeValue());

                        if (play_mode == 34) {
                            MonCtrl.preserveQueue(false);
                            MonCtrl.clearQueue();
                            bClearView = true;
                        } else if (play_mode == 35) {
                            MonCtrl.clearQueue();
                            clearImageView();
                        } else if (play_mode == 41) {
                            MonCtrl.preserveQueue(false);
                            MonCtrl.clearQueue();
                            bClearView = true;
                            if (bUseHWDecode) {
                                clearChannelText();
                                clearTextureView();
                            }
                        } else if (play_mode == 42) {
                            MonCtrl.clearQueue();
                            if (!bUseHWDecode)
                                gia.notifyDataSetChanged();
                        }

                        if (isAudioOn == false)
                            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                        else {
                            MonCtrl.myAudioPlayer.myAudioQueue
                                    .clearQueue();
                            MonCtrl.sendVideoRequestBodyAudio(
                                    MonCtrl.mPlayMode, false);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        currentTimeTextView.setVisibility(View.VISIBLE);

                        String strTime;
                        if (seek_start_time == 0) {
                            int progress = mySeekbar.getProgress();
                            strTime = String.format("%02d:%02d:%02d",
                                    progress / 3600, (progress % 3600) / 60,
                                    progress % 60);
                        } else {
                            Date date = new Date(seek_start_time
                                    + (mySeekbar.getProgress() * 1000));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            strTime = String.format("%02d:%02d:%02d",
                                    cal.get(Calendar.HOUR_OF_DAY),
                                    cal.get(Calendar.MINUTE),
                                    cal.get(Calendar.SECOND));
                        }

                        currentTimeTextView.setText(strTime);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (seek_start_time == 0) {
                            int mProgress = mySeekbar.getProgress();
                            targetHour = mProgress / 3600;
                            targetMinute = (mProgress % 3600) / 60;
                            targetSecond = mProgress % 60;
                        } else {
                            Date date = new Date(seek_start_time
                                    + (mySeekbar.getProgress() * 1000));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            targetHour = cal.get(Calendar.HOUR_OF_DAY);
                            targetMinute = cal.get(Calendar.MINUTE);
                            targetSecond = cal.get(Calendar.SECOND);
                        }

                        currentTimeTextView.setText(String.format("%02d:%02d:%02d",
                                targetHour, targetMinute, targetSecond));
                    }
                });

                btn1 = (ImageButton) findViewById(R.id.Button01);
                btn2 = (ImageButton) findViewById(R.id.Button02);
                btn3 = (ImageButton) findViewById(R.id.Button03);
                btn4 = (ImageButton) findViewById(R.id.Button04);
                btn5 = (ImageButton) findViewById(R.id.Button05);
                btn6 = (ImageButton) findViewById(R.id.Button06);

                btnToOriginalView = (Button) findViewById(R.id.btnToOriginalView);
                if (channel_picker == 100)
                    btnToOriginalView.setText("<<");
                runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        mypoint.enablePlayButtons(false);
                    }
                }));

                myGV = (GridView) findViewById(R.id.channel_picker);

                display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                imageView = (SurfaceView) findViewById(R.id.imageView);
                holder = imageView.getHolder();
                holder.addCallback(this);

                hwParent = (LinearLayout) findViewById(R.id.parent_video);
                hwParent.setVisibility(View.GONE);

                nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);

                int bHW = SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1); /* 1:SW, 0:HW */
                if (bHW == 0 && cnt_channel != 1) {
                    bUseTextureView = true;
                    bUseHWDecode = true;
                }
                imageView.setVisibility(View.GONE);

                setupGridView();

                if (Utility.this_pkname.equals("WG_KPS")) {
                    l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
                    novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);

                    if (bUseHWDecode) {
                        videoTextspace = (TextView) findViewById(R.id.video1space);
                    } else {
                        imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
                        imgview_single.setVisibility(View.GONE);
                    }
                } else {
                    String language = getResources().getConfiguration().locale.getLanguage();
                    l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);

                    if (language.compareToIgnoreCase("ko") == 0) {
                        novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kor);
                    } else if (language.compareToIgnoreCase("ja") == 0) {
                        novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_jp);
                    } else {
                        novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);
                    }
                }

                if (bUseTextureView) {
                    arySurface = new Surface[cnt_channel_onepage];

                    gridLayout.setVisibility(View.GONE);
                    hwParent.setVisibility(View.VISIBLE);
                    initHwLayout();

                    ViewTreeObserver vto = hwVideolayout[0].getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            hwVideolayout[0].getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            int orientation = getResources().getConfiguration().orientation;
                            if (bLandscape) {
                                orientation = Configuration.ORIENTATION_LANDSCAPE;
                                requestOrientationChange();
                            }
                            changeTextureViewSize(orientation);
                        }
                    });

                    setupTextureView();
                    setupBottomButtonLayout();
                } else { /* S/W decoding */
                    hwParent.setVisibility(View.GONE);

                    gridLayout.setVisibility(View.VISIBLE);
                    btnDivisionMenu.setVisibility(View.GONE);
                    btnCol1.setVisibility(View.VISIBLE);
                    btnCol2.setVisibility(View.VISIBLE);
                    btnCol3.setVisibility(View.VISIBLE);
                    btnCol4.setVisibility(View.VISIBLE);

                    if (single_channel == 1) {
                        setRectServiceChannel(parm);

                        if (Utility.this_pkname.equals("WG_KPS")) {
                            displayImage(l2oading, false, parm.channelNum);
                        } else {
                            displayImage(null, false, parm.channelNum);
                        }
                    } else {
                        for (int i = 0; i < cnt_channel_onepage; i++) {
                            setRect(eachParm[i]);

                            if (Utility.this_pkname.equals("WG_KPS")) {
                                displayImage(l2oading, false, eachParm[i].channelNum);
                            } else {
                                displayImage(null, false, eachParm[i].channelNum);
                            }
                        }
                        if (Utility.this_pkname.equals("WG_MARTEYE")) {
                            singleTailBar.setVisibility(View.GONE);
                            btnRotationLguplus.setVisibility(View.VISIBLE);
                        } else {
                            btnRotationLguplus.setVisibility(View.GONE);
                        }
                    }
                }

                String this_title = parm.alias;
                if(cnt_channel > cnt_channel_onepage || bUseHWDecode) {
                    this_title += " " + getString(R.string.Channel_) + " (1-" + cnt_channel_onepage + ")";
                }
                titletext.setText(this_title);

                if (channel_picker == 2)
                    btn4.setEnabled(false);

                nPlaybackResolution = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
                currentStream = nPlaybackResolution;
                break;
            }

            case 4:
                break;

            default: {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "setLayout : wrong argument~!! " + flag);
            }

            case 30: {
                btnstream.setVisibility(View.VISIBLE);
                if (play_mode == 34) {
                    stream_btn_layout.setVisibility(View.GONE);
                    singleTitleBar.setVisibility(View.VISIBLE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    singleTailBar.setVisibility(View.VISIBLE);
                    btn1.setImageResource(R.drawable.btn_speed_down);
                    btn2.setImageResource(R.drawable.btn_pb_pause);
                    btn3.setImageResource(R.drawable.btn_speed_up);

                    mySeekbar.setVisibility(View.VISIBLE);
                    if (channel_picker == 2) {
                        btn4.setImageResource(R.drawable.btn_null);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }
                    btn5.setImageResource(R.drawable.btn_timeselector);
                    if (isAudioOn) {
                        btn6.setImageResource(R.drawable.btn_sound_on);
                    } else {
                        btn6.setImageResource(R.drawable.btn_sound_off);
                    }
                    btn6.setEnabled(true);
                    setStreamBtnTxt();
                } else if (play_mode == 35) {
                    stream_btn_layout.setVisibility(View.GONE);
                    singleTitleBar.setVisibility(View.VISIBLE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    singleTailBar.setVisibility(View.VISIBLE);
                    btn1.setImageResource(R.drawable.btn_pb_backward);
                    btn2.setImageResource(R.drawable.btn_pb_play);
                    btn3.setImageResource(R.drawable.btn_pb_forward);
                    if (channel_picker == 2) {
                        btn4.setImageResource(R.drawable.btn_null);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    btn5.setImageResource(R.drawable.btn_timeselector);
                    if (isAudioOn) {
                        btn6.setImageResource(R.drawable.btn_sound_on);
                    } else {
                        btn6.setImageResource(R.drawable.btn_sound_off);
                    }
                    btn6.setEnabled(true);
                    setStreamBtnTxt();
                }
                break;
            }

            case 31: {
                stream_btn_layout.setVisibility(View.VISIBLE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.VISIBLE);
                singleBottomBar.setVisibility(View.GONE);
                singleTailBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);

                setStreamBtnTxt();
                break;
            }
            case 33: {
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                singleTailBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);

                closeStreamMenu();
                break;
            }
            case 34: {
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                singleTailBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (bUseHWDecode) {
                    gridLayout.setVisibility(View.GONE);
                } else {
                    gridLayout.setVisibility(View.VISIBLE);
                }

                closeStreamMenu();
                break;
            }

            case 40: {
                btnstream.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (bUseHWDecode) {
                    gridLayout.setVisibility(View.GONE);
                } else {
                    gridLayout.setVisibility(View.VISIBLE);
                }
                if (play_mode == 41) {
                    stream_btn_layout.setVisibility(View.GONE);

                    singleTitleBar.setVisibility(View.VISIBLE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    if (Utility.this_pkname.equals("WG_MARTEYE")) {
                        singleTailBar.setVisibility(View.GONE);
                    } else {
                        singleTailBar.setVisibility(View.VISIBLE);
                    }
                    btn1.setImageResource(R.drawable.btn_speed_down);
                    btn2.setImageResource(R.drawable.btn_pb_pause);
                    btn3.setImageResource(R.drawable.btn_speed_up);

                    mySeekbar.setVisibility(View.VISIBLE);
                    if (channel_picker == 2) {
                        btn4.setImageResource(R.drawable.btn_null);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }
                    btn5.setImageResource(R.drawable.btn_timeselector);

                    if (isAudioOn) {
                        btn6.setImageResource(R.drawable.btn_sound_on);
                    } else {
                        btn6.setImageResource(R.drawable.btn_sound_off);
                    }
                    btn6.setEnabled(false);
                    setStreamBtnTxt();
                } else if (play_mode == 42) {
                    stream_btn_layout.setVisibility(View.GONE);
                    singleTitleBar.setVisibility(View.VISIBLE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    if (Utility.this_pkname.equals("WG_MARTEYE")) {
                        singleTailBar.setVisibility(View.GONE);
                    } else {
                        singleTailBar.setVisibility(View.VISIBLE);
                    }

                    btn1.setImageResource(R.drawable.btn_pb_backward);
                    btn2.setImageResource(R.drawable.btn_pb_play);
                    btn3.setImageResource(R.drawable.btn_pb_forward);
                    if (channel_picker == 2) {
                        btn4.setImageResource(R.drawable.btn_null);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    btn5.setImageResource(R.drawable.btn_timeselector);
                    if (isAudioOn) {
                        btn6.setImageResource(R.drawable.btn_sound_on);
                    } else {
                        btn6.setImageResource(R.drawable.btn_sound_off);
                    }
                    btn6.setEnabled(false);
                    setStreamBtnTxt();
                }
                break;
            }
        }
    }


}
