/*
 * Plain data record for one device or site entry: its login, address, port, model, channel count,
 * server group and notification settings. Entries form a tree, with child entries in sitelist and
 * a back link in parent. The int constants give the values used for unit type, notification,
 * connection state and expand state. Print writes most fields to the debug log.
 */
package com.pelvania.MyCCTV;

import android.util.Log;

import java.util.ArrayList;

public class unitData {
    public String str_id;
    public String str_name;
    public String str_pw;
    public String str_ip;
    public String str_alias;
    public String str_model;
    public int num_port;
    public int cnt_channel;
    public String wrs_server;
    public String wrs_group;
    public String str_serial;
    public short magic[] = null;
    /**
     * Child entries of this site; each child's parent points back to the entry that holds it.
     */
    public ArrayList<unitData> sitelist;
    public int win_dvr;
    public String discovery_type;
    public unitData parent;
    /**
     * One int per channel for four channels, all starting at 0.
     */
    public int ChannelEnable[] = new int[4];
    public int Expand;
    /**
     * Starts at 2 rather than 0 or 1.
     */
    public byte bFind = 2;

    public String dbId;

    public int NotiReceive;
    private static final String TAG = "WebEye_" + unitData.class.getSimpleName();

    public int wrsFlag = 0;
    /**
     * Starts at -1, which matches none of the typeState constants (1 to 5), so no state has been
     * set yet.
     */
    public int connectStatus = -1;
    public int serviceChannel = 0;
    public int remoteDVR = 0;
    public boolean bsubUnitConnectAuth = true; // WAS Site Unit Connect 여부 & 권한 처리
    public boolean istls = false;

    /**
     * Values for unit type: normal site, WindVrs site, device under a WindVRS site, or device
     * under a p2p site.
     */
    public static final int typeUnit_Normal = 0;    // Normal Site
    public static final int typeUnit_Windvrs = 1;     // WindVrs Site
    public static final int typeUnit_Sub = 2;       // WindVRS 하위 장비
    public static final int typeUnit_P2P = 3;       // p2p site 하위 장비

    public static final int typeNoti_NotReceive = 0;
    public static final int typeNoti_Receive = 1;

    public static final int typeState_Connect = 1;        // 장비 연결 상태
    public static final int typeState_NONE = 2;        // 장비 연결 여부에 대한 설정 값 없음
    public static final int typeState_DiscoveryFail = 3;
    public static final int typeState_LoginFail = 4;
    public static final int typeState_WRSSearchFail = 5;

    public static final int typeExpand_Collapse = 0;
    public static final int typeExpand_Expand = 1;


    /**
     * Logs identification, address and display fields on one line, but not str_id, str_pw, magic,
     * sitelist, parent or the connection-state fields.
     */
    public void Print() {
        Log.d(TAG, "====< unitData Info >==== "
                + "DB id : " + dbId + " IP : " + str_ip + " alias : " + str_alias
                + " Port : " + num_port + " model : " + str_model + " name : " + str_name
                + " serial : " + str_serial + " count channel : " + cnt_channel + " server : " + wrs_server
                + " group : " + wrs_group + " discovery type : " + discovery_type + " win dvr : " + win_dvr
                + " Expand : " + Expand + " Find : " + bFind + " NotiReceive : " + NotiReceive + "=========================");
    }
}
