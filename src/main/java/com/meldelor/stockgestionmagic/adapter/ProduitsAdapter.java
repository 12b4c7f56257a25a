/*
 * Lists stock products with barcode, name, selling price, stock and stock value. It offers several
 * views of them: text search, in-stock only, current promotions and low stock. produits is what is
 * shown. allProduits keeps the constructor's list and is read only by filterByStock(true) and
 * filterLowStock. filter, filterByStock(false) and filterPromotions narrow whatever produits
 * currently holds, so they stack until a reset. bindProduit picks the promotional or regular price
 * from the current date and also writes a profit figure back into each product. Row buttons and
 * long presses pass the product at the current adapter position to MesProduits.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.MesProduitsActivitys.MesProduits;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

public class ProduitsAdapter extends RecyclerView.Adapter {


    /**
     * Never reassigned, so it stays the constructor's list and is the reset point for
     * filterByStock(true).
     */
    private ArrayList<Produits> allProduits;
    private ArrayList<Produits> produits;
    /**
     * Written only by filterByStock(false), as a scratch list for its result.
     */
    private ArrayList<Produits> inStockProduits;
    private final MesProduits listener;

    private ArrayList<Produits> filteredProduits;


    public ProduitsAdapter(ArrayList<Produits> produits, MesProduits listener) {
        this.produits = produits;
        this.listener = listener;
        this.allProduits = this.produits;

    }

    @Override
    public int getItemCount() {
        return produits.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduit((ProduitViewHolder) holder, position);
    }


    public void bindProduit(ProduitViewHolder viewHolder, int position) {

        viewHolder.barcodeText.setText("Code barre " + produits.get(position).getCodeBarre());
        viewHolder.designationText.setText(produits.get(position).getDesignation());

// gestion des promotions
        if (produits.get(position).getPromotionStart() != null && produits.get(position).getPromotionEnd() != null) {
            // A promotion counts only strictly between its dates. On the exact start or end date,
            // before and after both return false and the regular price is shown.
            Date currentDate = DateValueDao.getCurrentDate();

            if (produits.get(position).getPromotionStart().before(currentDate)
                    && produits.get(position).getPromotionEnd().after(currentDate)) {
                viewHolder.priceText.setText(FormatUtils.formatPrice(produits.get(position).getPromotionPrice()));
                // Stock value here is the promotion price times the stock: 2.50 × 3 units shows
                // 7.50.
                viewHolder.amountText.setText(FormatUtils.formatPrice(produits.get(position).getPromotionPrice().multiply(produits.get(position).getStockQuantity())));
                viewHolder.priceLabel.setText("Prix U. vente promo");
                viewHolder.promoLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.promoLabel.setVisibility(View.INVISIBLE);
                viewHolder.priceText.setText(FormatUtils.formatPrice(produits.get(position).getPrixVente()));
                viewHolder.amountText.setText(FormatUtils.formatPrice(produits.get(position).getPrixVente().multiply(produits.get(position).getStockQuantity())));
                viewHolder.priceLabel.setText("Prix U. vente");
            }
        } else {
            // Without both dates there is no promotion. The promo label is hidden here too,
            // because a recycled holder may still show it from a promoted product.
            viewHolder.promoLabel.setVisibility(View.INVISIBLE);
            viewHolder.priceText.setText(FormatUtils.formatPrice(produits.get(position).getPrixVente()));
            viewHolder.amountText.setText(FormatUtils.formatPrice(produits.get(position).getPrixVente().multiply(produits.get(position).getStockQuantity())));
            viewHolder.priceLabel.setText("Prix U. vente");
        }

        // formatQuantity receives the whole product rather than just its quantity.
        viewHolder.quantityText.setText("Stock " + FormatUtils.formatQuantity(produits.get(position)));

        // Profit uses the regular selling price even while a promotion price is displayed. For
        // example, a product selling at 10, bought at 7, with 4 in stock stores 12 through
        // setBenefice. This runs on every bind, so products are updated as rows are drawn, not
        // when the list is loaded.
        BigDecimal benefice = produits.get(position).getPrixVente().subtract(produits.get(position).getPrixAchat());
        produits.get(position).setBenefice(benefice.multiply(produits.get(position).getStockQuantity()));
    }


    // FILTRES DE RECHERCHE DE PRODUITS

    public void filter(String text) {
        // Scans produits rather than allProduits, so a second search narrows the previous result.
        // An empty text keeps the current list unchanged.
        filteredProduits = new ArrayList<>();
        for (Produits produit : produits) {
            // The name match ignores case, while the barcode match is case-sensitive against the
            // raw text.
            if (produit.getDesignation().toUpperCase().contains(text.toUpperCase())
                    || produit.getCodeBarre().contains(text)) {
                filteredProduits.add(produit);
            }
        }
        produits = new ArrayList<>();
        produits.addAll(filteredProduits);
        notifyDataSetChanged();
    }

    /**
     * true restores the full constructor list and drops every earlier filter. false keeps only
     * products with stock above zero from the currently shown list, hiding zero or negative stock.
     */
    public void filterByStock(boolean all) {

        if (all) {
            produits = new ArrayList<>();
            produits.addAll(allProduits);
        } else {
            inStockProduits = new ArrayList<>();
            for (Produits produit : produits) {
                if (produit.getStockQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    inStockProduits.add(produit);
                }
            }
            produits = new ArrayList<>();
            produits.addAll(inStockProduits);
        }
        notifyDataSetChanged();
    }


    // FONCTIONS AUXILIAIRES

    public ProduitViewHolder inflateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_produits, parent, false);

        return new ProduitViewHolder(view);
    }

    public class ProduitViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView barcodeText;
        TextView designationText;
        TextView promoLabel;
        TextView priceLabel;
        TextView priceText;
        TextView quantityText;
        TextView amountText;
        ImageView editButton;
        ImageView deleteButton;
        ImageView restockButton;

        public ProduitViewHolder(View view) {
            super(view);
            view.setOnLongClickListener(this);

            barcodeText = (TextView) view.findViewById(R.id.id_codebarre_item);
            designationText = (TextView) view.findViewById(R.id.id_designation_item);
            promoLabel = (TextView) view.findViewById(R.id.id_promo_item);
            priceLabel = (TextView) view.findViewById(R.id.id_affiche_text_prix_vente);
            priceText = (TextView) view.findViewById(R.id.id_prix_vente_item);
            quantityText = (TextView) view.findViewById(R.id.id_quantite_item);
            amountText = (TextView) view.findViewById(R.id.id_montant_vente_item);
            editButton = (ImageView) view.findViewById(R.id.id_modifier_produit_item);
            deleteButton = (ImageView) view.findViewById(R.id.id_supprimer_produit_item);
            restockButton = (ImageView) view.findViewById(R.id.id_approvisionnement_produit_item);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and indexes the filtered produits list
                    // that bindProduit used for this row.
                    Produits produit = produits.get(getAdapterPosition());
                    listener.editProduit(produit);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Produits produit = produits.get(getAdapterPosition());
                    listener.deleteProduit(produit);
                }
            });

            restockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Produits produit = produits.get(getAdapterPosition());
                    listener.restockProduit(produit);
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            Produits produit = produits.get(getAdapterPosition());
            listener.onProduitLongClick(produit);
            // Returning false reports the long press as not consumed after notifying MesProduits.
            return false;
        }

    }

    public void filterPromotions() {

        filteredProduits = new ArrayList<>();

        // Uses the same strict date rule as bindProduit, starting from the current list, so it can
        // stack on an earlier search.
        for (Produits produit : produits) {
            if (produit.getPromotionStart() != null && produit.getPromotionEnd() != null) {

                // The current date is fetched once for each product that has both promotion dates.
                Date currentDate = DateValueDao.getCurrentDate();

                if (produit.getPromotionStart().before(currentDate)
                        && produit.getPromotionEnd().after(currentDate)) {

                    filteredProduits.add(produit);
                }
            }

        }

        produits = new ArrayList<>();
        produits.addAll(filteredProduits);
        notifyDataSetChanged();
    }

    public void filterLowStock() {

        filteredProduits = new ArrayList<>();

        // Starts from allProduits, so earlier filters are discarded. A product is kept when its
        // stock is at or below its threshold (threshold 5 with stock 5 qualifies), or when its
        // stock is zero or less whatever the threshold.
        for (Produits produit : allProduits) {
            if (produit.getStockQuantity().compareTo(produit.getSeuilStock()) <= 0
                    || produit.getStockQuantity().compareTo(BigDecimal.ZERO) <= 0) {

                filteredProduits.add(produit);
            }

        }

        produits = new ArrayList<>();
        produits.addAll(filteredProduits);
        notifyDataSetChanged();
    }

}
