/*
 * Makes the back key exit only when pressed twice within 2000 ms. The first press, or any press
 * more than 2000 ms after the last recorded one, stores the time and shows a toast. A second press
 * within the window finishes the activity, cancels the toast, deinitializes P2PConnector and kills
 * the process.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.widget.Toast;

/**
 * 백 키 클릭시 두 번 누르면 종료되는 클래스
 */

public class BackPressCloseHandler {

    private Toast toast;

    private long backKeyPressedTime = 0;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {

        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }

        // Reaching this point means an earlier press ran showGuide, so toast is already set when
        // it is cancelled.
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.finish();
            toast.cancel();
            P2PConnector.getInstance().Deinitialize();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    public void showGuide() {
        toast = Toast.makeText(activity,
                activity.getString(R.string.msg_back_press_exit), Toast.LENGTH_SHORT);
        toast.show();
    }

}
