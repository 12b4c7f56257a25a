/*
 * Offers a month spinner and a year spinner in a dialog and, when the confirm button is pressed,
 * sends the choice to the hosting activity as a three-element list, then dismisses itself. The
 * activity is cast to MonthYearSelectListener when the dialog is created, so an activity that does
 * not implement it fails at that point rather than on the click.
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

public class MonthYearSelectDialog extends DialogFragment {
    public interface MonthYearSelectListener {

        public void onMonthYearSelected(ArrayList<String> monthYear);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_mois_annee, null);

        final Spinner monthSpinner = (Spinner) view.findViewById(R.id.id_mois_select_historique_mensuelle);
        final Spinner yearSpinner = (Spinner) view.findViewById(R.id.id_annee_select_historique_mensuelle);
        Button button = (Button) view.findViewById(R.id.id_valider_select_date_historique_mensuelle);
        final MonthYearSelectListener listener = (MonthYearSelectListener) getActivity();


        // The labels here must match the case strings in the click handler exactly, including the
        // accent in Décembre, for the month index to be found.
        List<String> list = new ArrayList<String>();
        list.add("Janvier");list.add("Fevrier");list.add("Mars");list.add("Avril");
        list.add("Mai");list.add("Juin");list.add("Juillet");list.add("Aout");
        list.add("Septembre");list.add("Octobre");list.add("Novembre");list.add("Décembre");

        // The spinneritem layout renders the closed spinner, while the platform dropdown item
        // layout renders the open list.
        ArrayAdapter<String> firstDataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritem, list);
        firstDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(firstDataAdapter);

        List<String> l = new ArrayList<String>();
        String s;
        // Fills the year spinner with 2018 through 2042 inclusive, 25 entries, since the upper
        // bound is exclusive.
        for (int i = 2018; i < 2043; i++) {
            s = i+"";
            l.add(s);
        }

        ArrayAdapter<String> secondDataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritem, l);
        secondDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(secondDataAdapter);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zero-based month index of the selected month
                int monthPos;
                // Maps the label back to its position in the month list; a label that matches no
                // case falls to the default and gives 0.
                switch (monthSpinner.getSelectedItem().toString()) {
                    case "Janvier": monthPos = 0;
                        break;
                    case "Fevrier": monthPos = 1;
                        break;
                    case "Mars": monthPos = 2;
                        break;
                    case "Avril": monthPos = 3;
                        break;
                    case "Mai": monthPos = 4;
                        break;
                    case "Juin": monthPos = 5;
                        break;
                    case "Juillet": monthPos = 6;
                        break;
                    case "Aout": monthPos = 7;
                        break;
                    case "Septembre": monthPos = 8;
                        break;
                    case "Octobre": monthPos = 9;
                        break;
                    case "Novembre": monthPos = 10;
                        break;
                    case "Décembre": monthPos = 11;
                        break;
                    default: monthPos = 0;
                        break;
                }

                // The list carries the month index at 0, the month label at 1 and the year at 2,
                // all as strings; for example Mars and 2020 give ["2", "Mars", "2020"].
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(monthPos+"");
                arrayList.add(monthSpinner.getSelectedItem().toString());
                arrayList.add(yearSpinner.getSelectedItem().toString());

                listener.onMonthYearSelected(arrayList);

                MonthYearSelectDialog.this.dismiss();
            }
        });

        // No dialog buttons are added; the layout's own button confirms the choice.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

}
