package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
    private static final String ACTIVITY_TAG = "hosted";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), getActivityClass());
        if (getActivity().getIntent().hasExtra("IP"))    // a notification tap: the hosted WebEye reads its extras
            intent.putExtras(getActivity().getIntent());
        Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View wd = w != null ? w.getDecorView() : null;
        if (wd != null) {
            ViewParent parent = wd.getParent();
            // Tries to clean up parent to allow view to be reused; may be necessary if hosted
            //  Activity's window was created without an Activity context
            if(parent != null)
                ((ViewGroup) parent).removeView(wd);
            wd.setVisibility(View.VISIBLE);
            wd.setFocusableInTouchMode(true);
            if(wd instanceof ViewGroup)
                ((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        return wd;
    }
    
    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }
    
    protected abstract Class<? extends Activity> getActivityClass();
}
