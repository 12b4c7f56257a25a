/*
 * Lists the products in a client's basket, one row per Produits, with name, barcode, quantity,
 * unit price and line amount. Each row has a delete icon whose click hands that product to the
 * owning PanierClientActivity through confirmRemoveProduit. The adapter never changes the list
 * itself; it only reads the list it was given.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.PanierClientActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class PanierAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, so rows reflect whatever the activity puts in or takes out of this
     * list once the adapter is notified.
     */
    private final ArrayList<Produits> produits;
    private final PanierClientActivity panierActivity;

    public PanierAdapter(ArrayList<Produits> produits, PanierClientActivity panierActivity) {
        this.produits = produits;
        this.panierActivity = panierActivity;
    }

    @Override
    public int getItemCount() {
        return produits.size();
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
        // nullToEmpty is applied to the text fields so a product with no name or barcode shows a
        // blank cell.
        holder.designation.setText(FormatUtils.nullToEmpty(produits.get(position).getDesignation()));
        holder.codeBarre.setText(FormatUtils.nullToEmpty(produits.get(position).getCodeBarre()));
        // qtVendues is filled from getQuantitySold() as a decimal; prixVente and montantVente
        // below are filled from getPrixVente() and getLineAmount() as prices.
        holder.qtVendues.setText(FormatUtils.formatDecimal(produits.get(position).getQuantitySold()));
        holder.prixVente.setText(FormatUtils.formatPrice(produits.get(position).getPrixVente()));
        holder.montantVente.setText(FormatUtils.formatPrice(produits.get(position).getLineAmount()));
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_panier, null);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView designation, codeBarre, qtVendues, prixVente, montantVente;
        ImageView supprimerButton;

        public ViewHolder(View itemView) {
            super(itemView);
            designation = (TextView) itemView.findViewById(R.id.id_designation_panier_item);
            codeBarre = (TextView) itemView.findViewById(R.id.id_codebarre_panier_item);
            qtVendues = (TextView) itemView.findViewById(R.id.id_qt_vendues_panier_item);
            prixVente = (TextView) itemView.findViewById(R.id.id_prix_vente_panier_item);
            montantVente = (TextView) itemView.findViewById(R.id.id_montant_vente_panier_item);
            supprimerButton = (ImageView) itemView.findViewById(R.id.id_supprimer_produit_panier_item);

            // The product is looked up at click time through getAdapterPosition(), so the lookup follows recycling
            // instead of keeping a stale bind position.
            supprimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Produits produit = produits.get(getAdapterPosition());
                    // Only a confirmation request goes to the activity here; removing the product
                    // and refreshing the list are left to it.
                    panierActivity.confirmRemoveProduit(produit);
                }
            });
        }
    }
}
