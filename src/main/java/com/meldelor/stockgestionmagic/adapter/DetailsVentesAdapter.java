/*
 * Shows the lines of one sale, each with its designation, quantity, unit price and line total, all
 * formatted through FormatUtils. The list is set once in the constructor and read at bind time, so
 * later changes to it show only after the caller notifies the adapter.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class DetailsVentesAdapter extends RecyclerView.Adapter {
    /**
     * Final and never replaced, since this adapter has no filtering.
     */
    private final ArrayList<DetailsVentes> items;

    public DetailsVentesAdapter(ArrayList<DetailsVentes> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DetailsVentesViewHolder) holder, position);
    }

    public void bindItem(DetailsVentesViewHolder holder, int position) {
        holder.designationText.setText(FormatUtils.nullToEmpty(items.get(position).getDesignation()));
        // Quantity goes through formatDecimal rather than formatPrice, since it is a quantity
        // rather than a money amount.
        holder.quantityText.setText(FormatUtils.formatDecimal(items.get(position).getQuantity()));
        holder.priceText.setText(FormatUtils.formatPrice(items.get(position).getUnitPrice()));
        // The line total is read from the item rather than computed here, so the row shows
        // whatever the model holds, even if it differs from quantity times price.
        holder.amountText.setText(FormatUtils.formatPrice(items.get(position).getLineTotal()));

    }

    public DetailsVentesViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details_vente, parent, false);
        return new DetailsVentesViewHolder(view);
    }

    /**
     * Holds the four text views only. No listeners are set, so lines cannot be tapped.
     */
    public class DetailsVentesViewHolder extends RecyclerView.ViewHolder {
        TextView designationText,quantityText,priceText, amountText;


        public DetailsVentesViewHolder(View itemView) {
            super(itemView);
            designationText = itemView.findViewById(R.id.id_designation_details_vente_item);
            quantityText = itemView.findViewById(R.id.id_qt_vendues_details_vente_item);
            priceText = itemView.findViewById(R.id.id_prix_vente_details_vente_item);
            amountText = itemView.findViewById(R.id.id_montant_vente_details_vente_item);
        }
    }
}
