/*
 * Lets the user pick a year from a spinner and, when the layout's confirm button is pressed,
 * passes it as a string to the hosting activity through YearSelectListener and dismisses the
 * dialog. The activity cast happens in onCreateDialog, so the activity must implement the listener
 * by then.
 */
package com.meldelor.stockgestionmagic.filepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.meldelor.stockgestionmagic.R;

import java.util.ArrayList;
import java.util.List;

public class YearSelectDialog extends DialogFragment {

    public interface YearSelectListener {

        public void onYearSelected(String year);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_annee, null);

        final Spinner spinner = (Spinner) view.findViewById(R.id.id_annee_select_historique_annuelle);
        Button button = (Button) view.findViewById(R.id.id_valider_select_date_historique_annuelle);
        final YearSelectListener listener = (YearSelectListener) getActivity();

        List<String> l = new ArrayList<String>();
        String s;
        // Lists 2015 through 2040 inclusive, 26 entries, as the upper bound is exclusive; the
        // first entry, 2015, is selected by default.
        for (int i = 2015; i < 2041; i++) {
            s = i+"";
            l.add(s);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritem, l);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's text is passed unchanged, so the listener receives a value such as
                // "2015" rather than a number.
                String year = spinner.getSelectedItem().toString();

                listener.onYearSelected(year);

                YearSelectDialog.this.dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

}
