package com.pelvania.MyCCTV;

import android.app.Activity;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {
	private boolean sensorStatus[]=null;
    private LinearLayout tableJoystick;
    private TableRow ptzrow1, ptzrow2;
    private Button btnPtz1, btnPtz2, btnPtz3, btnPtz4;
    private TextView txtzoom, txtfocus;
    private Button btnPtzZF, btnPtzPopup, btnPtzPopup1, btnPtzPopup2;
    private Button btnPtzPRESET, btnPtzAUX;
    private Button btnPtzCLOSE;

    private int ptzAlias;
    private int auxselectid;
    private int presetselectid;
    private QuickAction menuAux;
    private QuickAction menuPreset;
    
    private LinearLayout singleBottomBar;
    
	private LinearLayout specialPtzlayout;
	private LinearLayout single_bottom_special_layer_bottom;
    private EditText specialedit1,specialedit2;
    
    private ImageButton btn1,btn2,btn3,btn4,btn5,btn6;
    
    private ImageButton btn7,btn8,btn9;
    
	private TextView text1,text2,text3,text4,text5,text6;
	
	private TextView text7,text8,text9;
    
	private int ptzButtonClicked;
	
    private PTZNetCtrl PTZCtrl;

    private boolean 	bMaximum;

    private QuickAction.OnActionItemClickListener menuAux_Clicked;

    private QuickAction.OnActionItemClickListener menuPreset_Clicked;

    private void setPtzLayout(boolean visible) {
     	if (visible) {        	
            tableJoystick.setVisibility(View.VISIBLE);
          
            btnPtz1.setVisibility(View.INVISIBLE);
            btnPtz2.setVisibility(View.INVISIBLE);
            btnPtz3.setVisibility(View.INVISIBLE);
            btnPtz4.setVisibility(View.INVISIBLE);
            
            txtzoom.setVisibility(View.INVISIBLE);
            txtfocus.setVisibility(View.INVISIBLE);
            
            btnPtzZF.setVisibility(View.VISIBLE);
            btnPtzPRESET.setVisibility(View.VISIBLE);
            btnPtzAUX.setVisibility(View.VISIBLE);
            btnPtzCLOSE.setVisibility(View.VISIBLE); 
     	 	}
     	 else{
     		tableJoystick.setVisibility(View.GONE);
     	 	}
     }
    
  
    public void btnPtzpopup(View view) {

    	switch(this.ptzAlias){
        case 2:
            if (menuPreset == null) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.NoPreest),Toast.LENGTH_SHORT).show();
                return;
            }

       	 if (!menuPreset.IsShow()) {
       		menuPreset.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
       		int by = menuPreset.maxHeight;
       		int h = btnPtz1.getHeight();
       		 menuPreset.show(view);
       		 menuPreset.close();
		     menuPreset.mWindow.showAsDropDown(btnPtzPopup);
        }
       	else
       		 menuPreset.mWindow.dismiss();
        
        break;
    case 3:
        if (menuAux == null) {
        	Toast.makeText(getApplicationContext(),
					getString(R.string.NoAux),Toast.LENGTH_SHORT).show();
            return;
        }
        if (!menuAux.IsShow()) {
    		menuAux.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
    		int by = menuAux.maxHeight;
    		int h = btnPtz1.getHeight();
    		menuAux.show(view);
    		menuAux.close();
            menuAux.mWindow.showAsDropDown(btnPtzPopup);
        }
        else{
    		menuAux.mWindow.dismiss();
    		}
    }
    }

    public void btnPtzCotl1(View view) {
        
    	switch(this.ptzAlias){
        case 2:
            if (this.presetselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectPreest),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.gotosavePreset((byte) this.presetselectid,0);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
        case 3:
            if (this.auxselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectAux),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.auxonoffPreset((byte) this.auxselectid,1);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;

    	}
    }

    public void btnPtzCotl2(View view) {
        
    	switch(this.ptzAlias){
        case 2:
            if (this.presetselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectPreest),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.gotosavePreset((byte) this.presetselectid,1);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
        case 3:
            if (this.auxselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectAux),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.auxonoffPreset((byte) this.auxselectid,0);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
    	}
    }
    public void btnPtzZF(View view) {
        this.ptzAlias = 1;

        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);

        if (!btnPtz1.equals(getString(R.string.ptzCtrl_tele))) {
            btnPtz1.setText(getString(R.string.ptzCtrl_tele));
            btnPtz2.setText(getString(R.string.ptzCtrl_wide));
            btnPtz3.setText(getString(R.string.ptzCtrl_near));
            btnPtz4.setText(getString(R.string.ptzCtrl_far));
            btnPtz1.setVisibility(View.VISIBLE);
            btnPtz2.setVisibility(View.VISIBLE);
            btnPtz3.setVisibility(View.VISIBLE);
            btnPtz4.setVisibility(View.VISIBLE);
            txtzoom.setVisibility(View.VISIBLE);
            txtfocus.setVisibility(View.VISIBLE);
            txtzoom.setText(getText(R.string.ptzCtrl_zoom));
            txtfocus.setText(getText(R.string.ptzCtrl_focus));
            btnPtzZF.setTextColor(Color.BLUE);
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzPRESET(View view) {

        this.ptzAlias = 2;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if (!btnPtz3.equals(getString(R.string.ptzCtrl_goto))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));
            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_preset));
            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.BLUE);
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzAUX(View view) {

        this.ptzAlias = 3;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if (!btnPtz3.equals(getString(R.string.ptzCtrl_auxon))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_auxon));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_auxoff));
            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_aux));
            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.BLUE);
        }
    }

    public void btnPtzCLOSE(View view) {

        setPtzLayout(false);

        ptzButtonClicked = 0;
        bMaximum = false;
        PTZStop();
    }

    private void InitPtzAux(int max_value){
    	String title;
    	
    	for (int i = 0; i < max_value; i++) {
            int id = (i + 1);
            title = PTZCtrl.auxList[i].name;
            ActionItem auxItem = new ActionItem(id, title, null);
            if (menuAux == null)
                menuAux = new QuickAction(this, 1);

            menuAux.addActionItem(auxItem);
        }
        menuAux.setOnActionItemClickListener(menuAux_Clicked);
    }
    
    private void InitPtzPreset(int max_value){
    	String title;
    	
    	for (int i = 0; i < max_value; i++) {
            int id = (i + 1);
            title = PTZCtrl.presetList[i].name;
            ActionItem presetItem = new ActionItem(id, title, null);
            if (menuPreset == null)
                menuPreset = new QuickAction(this, 1);
            menuPreset.addActionItem(presetItem);
        }
    	menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

        private void Joystick_PenTilt(boolean bStop, int X, int Y) {
        if (PTZCtrl == null)
            return;

        if (!PTZCtrl.isConnected) {
            PTZCtrl.onDisconnect();
            PTZCtrl.Login();
        }

        if (bStop) {
            int ret = PTZCtrl.doAction(1, 1, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }
        } else {
            int ret = PTZCtrl.doAction(1, 0, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }

            ret = PTZCtrl.doAction(1, 1, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }
        }
    }
    private void switchPTZ_control(int ptzButtonID ,int X,int Y){//控制上下左右的
        if (PTZCtrl == null || PTZCtrl.isConnected == false)
            return;
        if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
	        	if(sensorStatus[ptzButtonID-1]){
	        		int ret = PTZCtrl.gotosavePreset((byte)ptzButtonID, 1);
	                if (ret!=0)
	                    ptzReset();
	        	}
	        	else{
	        		int ret = PTZCtrl.gotosavePreset((byte)ptzButtonID, 0);
	                if (ret!=0)
	                    ptzReset();
	        	}
        }else{
	        if(ptzButtonID<5){
	    		int ret = PTZCtrl.doAction(1, 0, X, Y);
	    		if (ret != 0) {
	    			ptzReset();
	    			return;
	    		}
		                ret = PTZCtrl.doAction(1, 1, X, Y);
		                if (ret != 0) {
		                    ptzReset();
		                    return;
		                }
	        }
	        else if(ptzButtonID>=5){
	        	   int ret = PTZCtrl.doAction(2, 0, X);
	                if (ret != 0) {
	                    ptzReset();
	                    return;
	                }
	
	                ret = PTZCtrl.doAction(2, 1, X);
	                if (ret != 0) {
	                    ptzReset();
	                    return;
	                }
	            }
        }
	}
    private void showPTZTextControl(boolean show,String modelName,int mode) {
    	if(mode==2){
            btn1.setAdjustViewBounds(false);
            btn2.setAdjustViewBounds(false);
            btn3.setAdjustViewBounds(false);
            btn4.setAdjustViewBounds(false);
            btn5.setAdjustViewBounds(false);
            btn6.setAdjustViewBounds(false);
            btn7.setAdjustViewBounds(false);
            btn8.setAdjustViewBounds(false);
            btn9.setAdjustViewBounds(false);   		
    	}
    	else{

            if(Utility.this_pkname.equals("WG_SMART")){
                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn1.setAdjustViewBounds(false);
            }else
                btn1.setAdjustViewBounds(true);
            
            btn2.setAdjustViewBounds(true);
            btn3.setAdjustViewBounds(true);
            btn4.setAdjustViewBounds(true);
            btn5.setAdjustViewBounds(true);
            btn6.setAdjustViewBounds(true);
            btn7.setAdjustViewBounds(true);
            btn8.setAdjustViewBounds(true);
            btn9.setAdjustViewBounds(true);   		
    	}
    	if(show){
            text1.setVisibility(View.VISIBLE); 
            text2.setVisibility(View.VISIBLE); 
            text3.setVisibility(View.VISIBLE); 
            text4.setVisibility(View.VISIBLE); 
            text5.setVisibility(View.VISIBLE); 
            text6.setVisibility(View.VISIBLE); 
            if(modelName == null){
            	return;
            }
            if(modelName.compareToIgnoreCase("INOS-V900") == 0){
                text7.setVisibility(View.VISIBLE); 
                text8.setVisibility(View.VISIBLE); 
                text9.setVisibility(View.VISIBLE); 
            }
    	}else{
            text1.setVisibility(View.GONE); 
            text2.setVisibility(View.GONE); 
            text3.setVisibility(View.GONE); 
            text4.setVisibility(View.GONE); 
            text5.setVisibility(View.GONE); 
            text6.setVisibility(View.GONE);
            if(modelName == null){
            	return;
            }
            if(modelName.compareToIgnoreCase("INOS-V900") == 0){
                text7.setVisibility(View.GONE); 
                text8.setVisibility(View.GONE); 
                text9.setVisibility(View.GONE); 
            }	
    	}
    }
    
    private void specialPTZUiset(boolean portrait){
		if(specialPtzlayout.getVisibility()==View.VISIBLE){
			if(portrait){
				single_bottom_special_layer_bottom.setVisibility(View.GONE);
				specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			else{
				single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
				specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
			}		
		}
    }
	public void btnSpecialPtzSet(View view) {
		if (PTZCtrl!=null && PTZCtrl.isConnected) {
			if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
				String a=specialedit1.getText().toString();
				if(!a.equals("")&&!a.equals(".")&!a.equals(".0")&!a.equals("0.0")){
					int _a=(int) (Float.valueOf(a)*10);
					String b=specialedit2.getText().toString();
					if(!b.equals("")&&!b.equals(".")&!b.equals(".0")&!b.equals("0.0")){
						int _b=(int) (Float.valueOf(b)*10);
						int ret = PTZCtrl.requestSetPos(_a,_b);
						if (ret!=0)
						    ptzReset();
					}
					else{
						Toast.makeText(getApplicationContext(),
								getString(R.string.ptzCtrl_invalid),Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getApplicationContext(),
							getString(R.string.ptzCtrl_invalid),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
