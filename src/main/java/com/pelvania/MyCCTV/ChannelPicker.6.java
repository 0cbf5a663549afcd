package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {
    private MonitorNetCtrl monitorService;
    public MonitorNetCtrl[] MonCtrl;
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    public int service_channel = 0;
    private int single_channel = 0;
    private int current_channel_number;
    private Button btnstream;
    private Button btnPlayback;
    private LinearLayout singleBottomBar;
    private LinearLayout singleHeaderBar;
    private LinearLayout singleTailBar;
    private LinearLayout specialPtzlayout;
    private Button btnPtz1;
    private Button btnPtz2;
    private Button btnPtz3;
    private Button btnPtz4;
    private ImageButton btnUPLEFT;
    private ImageButton btnUP;
    private ImageButton btnUPRIGHT;
    private ImageButton btnLEFT;
    private ImageButton btnRIGHT;
    private ImageButton btnDOWNLEFT;
    private ImageButton btnDOWN;
    private ImageButton btnDOWNRIGHT;
    private boolean bPTZCmdTele = false;
    private boolean bPTZCmdWide = false;
    private boolean bPTZCmdNear= false;
    private boolean bPTZCmdFar= false;
    private boolean bPTZCmdLeft = false;
    private boolean bPTZCmdRight= false;
    private boolean bPTZCmdUp= false;
    private boolean bPTZCmdDown= false;
    private boolean bPTZCmdUpleft = false;
    private boolean bPTZCmdUpright = false;
    private boolean bPTZCmdDownleft= false;
    private boolean bPTZCmdDownright= false;
    private int PTZ_range = 0;
    int ptz_buffer = 0;
    private PTZNetCtrl PTZCtrl;
    private Button btnPtzZF;
    private QuickAction menuPreset;
    private QuickAction menuAux;
    private Button btnPtzPRESET;
    private Button btnPtzAUX;
    private TextView txtfocus;
    private TextView txtzoom;
    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;
    private ImageButton btn7;
    private ImageButton btn8;
    private ImageButton btn9;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView text8;
    private TextView text9;
    private LinearLayout buttonLayout1;
    private LinearLayout buttonLayout4;
    private LinearLayout buttonLayout6;
    private LinearLayout buttonLayout7;
    private LinearLayout buttonLayout8;
    private LinearLayout buttonLayout9;
    private int layout_mode;
    private int ptzAlias;
    private int mic_check;
    private int audio_check;

    private void setLayout(int layout)
    {
        if (layout_mode == layout) return;

        int orientation = this.getResources().getConfiguration().orientation;
        switch (layout)
        {

            // single channel view
            case 30:
                singleBottomBar.setVisibility(View.VISIBLE);
                singleHeaderBar.setVisibility(View.VISIBLE);
                singleTailBar.setVisibility(View.VISIBLE);
                specialPtzlayout.setVisibility(View.GONE);
                btnstream.setVisibility(View.VISIBLE);
                btnPlayback.setVisibility(View.VISIBLE);
                
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
                text8.setVisibility(View.GONE);
                text9.setVisibility(View.GONE);
                if(single_channel == 1){
                    int sel_ch = 0;
                    int res = 0;if(cur_page > 0) res = current_channel_number - (cur_page * cnt_channel_onepage);
                    else res = current_channel_number;
                    sel_ch = res < cnt_channel_onepage ? res : cnt_channel_onepage;
                    if(sel_ch < 0)sel_ch = 1;
                    if(MonCtrl[sel_ch - 1] != null){
                        btn1.setEnabled(MonCtrl[sel_ch - 1].bSupportPTZ);
                        if (MonCtrl[sel_ch - 1].bSupportPTZ)
                            if(Utility.this_pkname.equals("WG_SMART")) {
                                btn1.setImageResource(R.drawable.switch_on);
                                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                btn1.setAdjustViewBounds(false);
                            } else {
                                btn1.setImageResource(R.drawable.btn_ptz);
                                btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                btn1.setAdjustViewBounds(true);
                            }
                        else 
                            if(Utility.this_pkname.equals("WG_SMART")) {
                                btn1.setImageResource(R.drawable.switch_off);
                                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                btn1.setAdjustViewBounds(false);
                            } else {
                                btn1.setImageResource(R.drawable.btn_ptz_disable);
                                btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                btn1.setAdjustViewBounds(true);
                            }
                    }
                }else{
                    if(service_channel == 1){
                        if(monitorService != null){
                            btn1.setEnabled(monitorService.bSupportPTZ);
                            if (monitorService.bSupportPTZ)
                                if(Utility.this_pkname.equals("WG_SMART")) {
                                    btn1.setImageResource(R.drawable.switch_on);
                                    btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    btn1.setAdjustViewBounds(false);
                                } else {
                                    btn1.setImageResource(R.drawable.btn_ptz);
                                    btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    btn1.setAdjustViewBounds(true);
                                }
                            else
                                if(Utility.this_pkname.equals("WG_SMART")) {
                                    btn1.setImageResource(R.drawable.switch_off);
                                    btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    btn1.setAdjustViewBounds(false);
                                } else {
                                    btn1.setImageResource(R.drawable.btn_ptz_disable);
                                    btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    btn1.setAdjustViewBounds(true);
                                }
                        }
                    }else{
                        btn1.setEnabled(false);
                        if(Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_off);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz_disable);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                }
                btn2.setImageResource(R.drawable.btn_snapshot);
                if(mic_check == 1)
                    btn3.setImageResource(R.drawable.btn_mic_on);
                else
                    btn3.setImageResource(R.drawable.btn_mic_off);
                btn4.setImageResource(R.drawable.btn_live_pb);
                buttonLayout4.setVisibility(View.GONE);
                if(audio_check == 1)
                    btn5.setImageResource(R.drawable.btn_sound_on);
                else
                    btn5.setImageResource(R.drawable.btn_sound_off);
                btn5.setVisibility(View.VISIBLE);
                buttonLayout6.setVisibility(View.GONE);
                buttonLayout7.setVisibility(View.GONE);
                buttonLayout8.setVisibility(View.GONE);
                buttonLayout9.setVisibility(View.GONE);
                buttonLayout1.setEnabled(true);
                setStreamBtnTxt();

                break;
            // PTZ control
            case 32:
                if(PTZCtrl.specialPTZ != true){
                    setPtzLayout(true);
                    btnPtzZF.callOnClick();
                    if(ptzAlias == 1){
                        btnPtzZF.callOnClick();}
                    else if(ptzAlias == 2)
                        btnPtzPRESET.callOnClick();
                    else if(ptzAlias == 3)
                        btnPtzAUX.callOnClick();

                    singleBottomBar.setVisibility(View.GONE);
                    singleTailBar.setVisibility(View.GONE);
                    if(PTZCtrl != null && PTZCtrl.isConnected){
                        if (PTZCtrl.presetList != null && PTZCtrl.presetList.length > 0) {
                            menuPreset = null;
                            InitPtzPreset(PTZCtrl.presetList.length);
                        }else
                            menuPreset = null;
                        if (PTZCtrl.auxList != null && PTZCtrl.auxList.length > 0) {
                            menuAux = null;
                            InitPtzAux(PTZCtrl.auxList.length);
                        }else
                            menuAux = null;
                    }
                    btnLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v) {
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdLeft, (64 - PTZ_range), 64);
                                bPTZCmdLeft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("←");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }
                            PTZ_range = 20;
                            bPTZCmdLeft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                     }));

                    btnUP.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUp, 64, (64 + PTZ_range));
                                bPTZCmdUp = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↑");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;
                            bPTZCmdUp = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdRight, (64 + PTZ_range), 64);
                                bPTZCmdRight = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("→");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                           }
                           PTZ_range = 20;

                            bPTZCmdRight = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWN.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDown, 64, (64 - PTZ_range));
                                bPTZCmdDown = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↓");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                               
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;
                            bPTZCmdDown = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnUPLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUpleft, (64 - PTZ_range), (64 + PTZ_range));
                                bPTZCmdUpleft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↖");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdUpleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnUPRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUpright, (64 + PTZ_range), (64 + PTZ_range));
                                bPTZCmdUpright = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↗");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdUpright = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWNLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDownleft, (64 - PTZ_range), (64 - PTZ_range));
                                bPTZCmdDownleft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↙");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdDownleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDownright, (64 + PTZ_range), (64 - PTZ_range));
                                bPTZCmdDownright = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↘");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdDownright = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));

                    btnPtz1.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 8;
                               
                                if( !bPTZCmdTele )
                                    if( PTZCtrl.doAction(2, 0, 64 + ptz_buffer) != 0 )
                                    { ptzReset(); return; }
                               
                                if( PTZCtrl.doAction(2, 1, 64 + ptz_buffer) != 0 )
                                { ptzReset(); return; }
                                bPTZCmdTele = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz1.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(2, 2, 64, (64 + ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdTele = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));
                    btnPtz2.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 8;
                                    
                                if (!bPTZCmdWide)
                                    if( PTZCtrl.doAction(2, 0, 64 - ptz_buffer) != 0 )
                                    { ptzReset(); return; }
                                if( PTZCtrl.doAction(2, 1, 64 - ptz_buffer) != 0 )
                                { ptzReset(); return; }
                                bPTZCmdWide = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz2.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(2, 2, 64, (64 - ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdWide = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));

                        }
                    }));
                    btnPtz3.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 2;
                                if(!bPTZCmdNear)
                                    if (PTZCtrl.doAction(3, 0, 64 + ptz_buffer) != 0)
                                    { ptzReset(); return; }
                                if (PTZCtrl.doAction(3, 1, 64 + ptz_buffer) != 0)
                                { ptzReset(); return; }
                                bPTZCmdNear = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz3.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(3, 2, 64, (64 + ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdNear = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));
                    btnPtz4.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 2;
                                if (!bPTZCmdFar)
                                    if (PTZCtrl.doAction(3, 0, 64 - ptz_buffer) != 0)
                                    { ptzReset(); return; }
                                if (PTZCtrl.doAction(3, 1, 64 - ptz_buffer) != 0)
                                { ptzReset(); return; }
                                bPTZCmdFar = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz4.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(3, 2, 64, (64 - ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdFar = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));

                    break;
                }else{
                    singleTailBar.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    specialPtzlayout.setVisibility(View.VISIBLE);
                    if(orientation == Configuration.ORIENTATION_PORTRAIT)
                        specialPTZUiset(false);
                    else
                        specialPTZUiset(true);
                    buttonLayout4.setVisibility(View.VISIBLE);
                    buttonLayout6.setVisibility(View.VISIBLE);
                    btn1.setEnabled(true);
                    text1.setText(PTZCtrl.presetList[0].name);
                    text2.setText(PTZCtrl.presetList[1].name);
                    text3.setText(PTZCtrl.presetList[2].name);
                    text4.setText(PTZCtrl.presetList[3].name);
                    text5.setText(PTZCtrl.presetList[4].name);
                    text6.setText(PTZCtrl.presetList[5].name);
                    btn1.setImageResource(R.drawable.w_1);
                    btn2.setImageResource(R.drawable.w_2);
                    btn3.setImageResource(R.drawable.w_3);
                    btn4.setImageResource(R.drawable.w_4);
                    btn5.setImageResource(R.drawable.w_5);
                    btn6.setImageResource(R.drawable.w_6);
                    
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    btn4.setVisibility(View.VISIBLE);
                    btn5.setVisibility(View.VISIBLE);
                    btn6.setVisibility(View.VISIBLE);

                    if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
                        buttonLayout7.setVisibility(View.VISIBLE);
                        buttonLayout8.setVisibility(View.VISIBLE);
                        buttonLayout9.setVisibility(View.VISIBLE);
                        text7.setText(PTZCtrl.presetList[6].name);
                        text8.setText(PTZCtrl.presetList[7].name);
                        text9.setText(PTZCtrl.presetList[8].name);

                        btn7.setImageResource(R.drawable.w_7);
                        btn8.setImageResource(R.drawable.w_8);
                        btn9.setImageResource(R.drawable.w_9);
                    }
                    if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                        if(PTZCtrl.specialPTZ == true)
                            showPTZTextControl(true, PTZCtrl.modelName, orientation);
                    }else{
                        showPTZTextControl(false, PTZCtrl.modelName, orientation);
                    }
                    btnstream.setText(R.string.Close);
                }
                break;
            // hide all bars
            case 33:
                                
                specialPtzlayout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                singleHeaderBar.setVisibility(View.GONE);
                singleTailBar.setVisibility(View.GONE);
                closeStreamMenu();
                break;
            default:
                break;
        }

        layout_mode = layout;
    }
}
