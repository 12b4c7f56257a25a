/*
 * Shows a date picker in an alert dialog and, when OK is pressed, converts the picked date with
 * DateUtils.toSqlDate and hands it to the hosting activity, which must implement
 * DateSelectListener, then dismisses itself.
 */
package com.meldelor.stockgestionmagic.filepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.util.DateUtils;

import java.sql.Date;

public class DateSelectDialog extends DialogFragment {

    /**
     * Kept as a field so the OK handler, which runs after onCreateDialog has returned, can read
     * the date the user set.
     */
    private DatePicker picker;

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.selection_date, null);
        picker = (DatePicker) view.findViewById(R.id.id_date_select);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Selectionne une date")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    // The cast fails with a ClassCastException if the activity does not implement
                    // DateSelectListener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DateSelectListener) getActivity())
                                .onDateSelected(DateUtils.toSqlDate(picker));

                        DateSelectDialog.this.dismiss();
                    }
                })
                .create();
    }

}
