/*
 * Shows a 24-hour time picker in an alert dialog and, on OK, passes the chosen hour and minute as
 * a java.sql.Time with zero seconds to the hosting activity, which must implement
 * TimeSelectListener.
 */
package com.meldelor.stockgestionmagic.filepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.meldelor.stockgestionmagic.R;

import java.sql.Time;

public class TimeSelectDialog extends DialogFragment {

    public interface TimeSelectListener {
        void onTimeSelected(Time time);
    }

    private TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.selection_heure, null);
        timePicker = (TimePicker) view.findViewById(R.id.id_time_select);
        // Only changes how the picker displays; getHour returns 0 to 23 either way.
        timePicker.setIs24HourView(true);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Selection une heure")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the string without zero padding, so 14 h 5 min becomes "14:5:00"
                        // before Time.valueOf parses it.
                        Time time = Time.valueOf(timePicker.getHour()+":"+timePicker.getMinute()+":00");

                        ((TimeSelectListener) getActivity()).onTimeSelected(time);
                        TimeSelectDialog.this.dismiss();
                    }
                })
                .create();
    }

}
