/*
 * A timer task that, when it runs, calls FindUnit(null) on the AddUnit it was given, if any.
 */
package com.pelvania.MyCCTV;

import java.util.TimerTask;

public class FindTimeoutTask extends TimerTask {
    private AddUnit parentCtrl;

    FindTimeoutTask(AddUnit parent) {
        parentCtrl = parent;
    }

    public void run() {
        if (parentCtrl != null) {
            parentCtrl.FindUnit(null);
        }
    }
}
