/*
 * Shows one row per Ventes record with sales, profit, credit, amounts received, counts and
 * first/last sale times, formatted through DateUtils and FormatUtils. The constructor's list is
 * kept whole in allVentes while ventes holds what is currently displayed. filter rebuilds ventes
 * from allVentes and notifies the RecyclerView, which then reads getItemCount and onBindViewHolder
 * against the new list.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class HistoriqueMensuelleAdapter extends RecyclerView.Adapter {

    private ArrayList<Ventes> ventes;
    private final ArrayList<Ventes> allVentes;
    /**
     * Holds the matches from the most recent filter call; it stays null until filter runs.
     */
    ArrayList<Ventes> filteredVentes;

    public HistoriqueMensuelleAdapter(ArrayList<Ventes> ventes) {
        // Both fields point at the same caller list until the first filter, so before filtering,
        // changes to that list show up in the displayed rows as well.
        this.ventes = ventes;
        this.allVentes = ventes;
    }

    @Override
    public int getItemCount() {
        return ventes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillHolder((ViewHolder) holder, position);
    }

    public void fillHolder(ViewHolder holder, int position) {
        // Both the date and the hpv field come from getFirstSaleAt(), so each row shows the same moment
        // in two formats.
        holder.date.setText(DateUtils.formatSqlDate(DateUtils.toSqlDateFromTimestamp(ventes.get(position).getFirstSaleAt())));
        // Money totals go through formatPrice, while the sale count and quantity below go through
        // formatDecimal.
        holder.montantVente.setText(FormatUtils.formatPrice(ventes.get(position).getSalesTotal()));
        holder.benefice.setText(FormatUtils.formatPrice(ventes.get(position).getProfitTotal()));
        holder.nonSolde.setText(FormatUtils.formatPrice(ventes.get(position).getCreditTotal()));
        holder.solde.setText(FormatUtils.formatPrice(ventes.get(position).getAmountReceivedTotal()));
        holder.nombreVente.setText(FormatUtils.formatDecimal(ventes.get(position).getSaleCount()));
        holder.qtVendues.setText(FormatUtils.formatDecimal(ventes.get(position).getQuantitySold()));
        holder.hpv.setText(DateUtils.formatTimestamp(ventes.get(position).getFirstSaleAt()));
        // hdv shows the last sale time, so together with hpv the row shows the span from the first
        // to the last sale.
        holder.hdv.setText(DateUtils.formatTimestamp(ventes.get(position).getLastSaleAt()));
    }

    // Ne garde que les ventes dont la date contient le texte recherché
    public void filter(String date) {
        // The search always starts from allVentes, so narrowing and then widening the text brings
        // earlier rows back.
        filteredVentes = new ArrayList<>();
        for (Ventes v : allVentes) {
            // Matching is case-insensitive on the localized text of the first sale time; an empty
            // search string is contained in every text, so it restores all rows.
            if (v.getFirstSaleAt().toLocaleString().toUpperCase().contains(date.toUpperCase())) {
                filteredVentes.add(v);
            }
        }

        // ventes becomes a new list holding the matches, while allVentes stays the original list
        // for later searches.
        ventes = new ArrayList<>();
        ventes.addAll(filteredVentes);
        // A full refresh is used because any number of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }


    /**
     * The view type is ignored; every row uses the same layout.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewtype) {
        // Passing the parent with attachToRoot false lets the row's layout parameters resolve
        // against the RecyclerView while leaving attachment to the RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_historique_mensuelle, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView date, montantVente, benefice, solde, nonSolde, nombreVente, qtVendues, hpv, hdv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            date = (TextView) itemView.findViewById(R.id.id_date_mensuelle_item);
            montantVente = (TextView) itemView.findViewById(R.id.id_montant_vente_mensuelle_item);
            benefice = (TextView) itemView.findViewById(R.id.id_benefice_mensuelle_item);
            solde = (TextView) itemView.findViewById(R.id.id_solde_mensuelle_item);
            nonSolde = (TextView) itemView.findViewById(R.id.id_non_solde_mensuelle_item);
            nombreVente = (TextView) itemView.findViewById(R.id.id_nombre_vente_mensuelle_item);
            qtVendues = (TextView) itemView.findViewById(R.id.id_qt_vendues_mensuelle_item);
            hpv = (TextView) itemView.findViewById(R.id.id_hpv_mensuelle_item);
            hdv = (TextView) itemView.findViewById(R.id.id_hdv_mensuelle_item);

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long click unconsumed, so no long-press action is taken
            // on the row.
            return false;
        }
    }
}
