/*
 * Presents three tappable text entries for daily, monthly and yearly sales history, each of which
 * calls the matching SalesHistoryListener method on the hosting activity and then dismisses the
 * dialog. The activity is cast to the listener once in onCreateDialog, so it must implement
 * SalesHistoryListener before the dialog is shown.
 */
package com.meldelor.stockgestionmagic.filepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;

public class SalesHistoryDialog extends DialogFragment {

    public interface SalesHistoryListener {

        public void onDailySales();

        public void onMonthlySales();

        public void onYearlySales();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogue_historique_ventes, null);

        TextView dailySales = (TextView) view.findViewById(R.id.id_vente_journaliere_historique_ventes);
        TextView monthlySales = (TextView) view.findViewById(R.id.id_vente_mensuelle_historique_vente);
        TextView yearSales = (TextView) view.findViewById(R.id.id_vente_annuelle_historique_vente);

        // Captured as final so the three click handlers share the same listener reference.
        final SalesHistoryListener listener = (SalesHistoryListener) getActivity();
        dailySales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener first and then dismisses; the same order is repeated for the
                // monthly and yearly entries.
                listener.onDailySales();
                SalesHistoryDialog.this.dismiss();
            }
        });
        monthlySales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMonthlySales();
                SalesHistoryDialog.this.dismiss();
            }
        });
        yearSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYearlySales();
                SalesHistoryDialog.this.dismiss();
            }
        });

        // No title or buttons are set; the dialog closes through one of the three entries or the
        // usual cancel gestures.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

}
