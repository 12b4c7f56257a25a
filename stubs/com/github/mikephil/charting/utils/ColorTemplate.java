// Stand-in for the MPAndroidChart class of this name, written for this project: one palette of
// pale colours, chosen here for the stand-in.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These five colours differ from MPAndroidChart's VORDIPLOM_COLORS; only the count matches.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(150, 200, 120), Color.rgb(230, 200, 90), Color.rgb(230, 150, 90),
            Color.rgb(100, 180, 220), Color.rgb(220, 110, 130)
    };
}
