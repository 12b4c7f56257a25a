// Stand-in for the MPAndroidChart class of this name, written for this project: the chart's
// description, which can only be switched on or off.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    /**
     * Nothing reads the flag in this stub; MPAndroidChart hides the description with it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
