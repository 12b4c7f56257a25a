/*
 * Lists sales aggregates, one row per period, each labelled by the month of its first sale. Each
 * row shows totals for sales, profit, credit and amount received, plus the number of sales and the
 * quantity sold. ventes is the displayed list and allVentes the full one. filter rebuilds ventes
 * from allVentes by matching the first sale's date text, then refreshes the whole list. Holders
 * register a long-press handler that takes no action.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class HistoriqueAnnuelAdapter extends RecyclerView.Adapter {


    private ArrayList<Ventes> ventes;
    /**
     * Keeps the constructor's list and is never reassigned, so every search starts from all
     * periods.
     */
    private final ArrayList<Ventes> allVentes;

    ArrayList<Ventes> filteredVentes;


    public HistoriqueAnnuelAdapter(ArrayList<Ventes> ventes) {
        this.ventes = ventes;
        this.allVentes = ventes;
    }

    @Override
    public int getItemCount() {
        return ventes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVente((HistoriqueAnnuelViewHolder) holder, position);
    }


    public void bindVente(HistoriqueAnnuelViewHolder viewHolder, int position) {

        // Only the month of the first sale's date labels the row. The year and day are not shown,
        // so rows from the same month of different years read alike.
        viewHolder.dateText.setText(FormatUtils.getMonthName(ventes.get(position).getFirstSaleAt().getMonth()));

        viewHolder.montantVenteText.setText(FormatUtils.formatPrice(ventes.get(position).getSalesTotal()));
        viewHolder.benefitText.setText(FormatUtils.formatPrice(ventes.get(position).getProfitTotal()));
        viewHolder.nonSoldeText.setText(FormatUtils.formatPrice(ventes.get(position).getCreditTotal()));
        viewHolder.soldeText.setText(FormatUtils.formatPrice(ventes.get(position).getAmountReceivedTotal()));
        // Counts go through formatDecimal, while the money columns above go through formatPrice.
        viewHolder.salesCountText.setText(FormatUtils.formatDecimal(ventes.get(position).getSaleCount()));
        viewHolder.quantitySoldText.setText(FormatUtils.formatDecimal(ventes.get(position).getQuantitySold()));

    }

    // FILTRES DE RECHERCHE DE VENTES

    public void filter(String text) {
        filteredVentes = new ArrayList<>();
        for (Ventes vente : allVentes) {
            // toLocaleString formats the date for the device's default locale, so which queries
            // match depends on that locale. An empty text keeps every period.
            if (vente.getFirstSaleAt().toLocaleString().toUpperCase().contains(text.toUpperCase()) ) {
                filteredVentes.add(vente);
            }
        }
        // A new list is assigned so that allVentes, which is the same object as the constructor's
        // list, keeps every row.
        ventes = new ArrayList<>();
        ventes.addAll(filteredVentes);
        notifyDataSetChanged();
    }


    // FONCTIONS AUXILIAIRES

    public HistoriqueAnnuelViewHolder inflateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_historique_annuel, parent, false);

        return new HistoriqueAnnuelViewHolder(view);
    }

    public class HistoriqueAnnuelViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView dateText;
        TextView montantVenteText;
        TextView benefitText;
        TextView soldeText;
        TextView nonSoldeText;
        TextView salesCountText;
        TextView quantitySoldText;

        public HistoriqueAnnuelViewHolder(View view) {
            super(view);
            // The row registers itself for long presses, but onLongClick only returns false. A
            // long press therefore does nothing here and is reported as not consumed.
            view.setOnLongClickListener(this);

            dateText = (TextView) view.findViewById(R.id.id_date_annuelle_item);
            montantVenteText = (TextView) view.findViewById(R.id.id_montant_vente_annuelle_item);
            benefitText = (TextView) view.findViewById(R.id.id_benefice_annuelle_item);
            soldeText = (TextView) view.findViewById(R.id.id_solde_annuelle_item);
            nonSoldeText = (TextView) view.findViewById(R.id.id_non_solde_annuelle_item);
            salesCountText = (TextView) view.findViewById(R.id.id_nombre_vente_annuelle_item);
            quantitySoldText = (TextView) view.findViewById(R.id.id_qt_vendues_annuelle_item);

        }

        @Override
        public boolean onLongClick(View v) {

            return false;
        }


    }

}
