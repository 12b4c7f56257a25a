// Stand-in for the MPAndroidChart class of this name, written for this project: only passed to
// OnChartValueSelectedListener.onValueSelected.
package com.github.mikephil.charting.highlight;

/**
 * Empty here, unlike MPAndroidChart, where it holds the selected x, y and data set index.
 */
public class Highlight {
}
