// Stand-in for the MPAndroidChart class of this name, written for this project: only the axis
// side a data set is drawn against.
package com.github.mikephil.charting.components;

public class YAxis {

    /**
     * Only LEFT here; MPAndroidChart also has RIGHT.
     */
    public enum AxisDependency {
        LEFT
    }
}
