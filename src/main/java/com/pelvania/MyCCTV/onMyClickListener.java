/*
 * A click listener that adds an OnRelease callback to View.OnClickListener.
 */
package com.pelvania.MyCCTV;

import android.view.View;

public interface onMyClickListener extends View.OnClickListener {

    public abstract void OnRelease();
}
