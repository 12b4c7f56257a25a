/*
 * Displays sale-detail records as favourites in a RecyclerView and narrows them by a designation
 * search. The constructor's list is held twice: allFavoris stays the full source, while favoris is
 * what getItemCount and bindFavori read. filter rebuilds favoris from allFavoris on every call and
 * then calls notifyDataSetChanged so the view redraws, which means successive searches never
 * stack. Holders only hold text views and have no click handling.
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

public class FavorisAdapter extends RecyclerView.Adapter {


    private ArrayList<DetailsVentes> favoris;
    /**
     * Stays pointing at the constructor's list. filter only replaces favoris, so this list is the
     * source for every search.
     */
    private final ArrayList<DetailsVentes> allFavoris;

    ArrayList<DetailsVentes> filteredFavoris = new ArrayList<>();


    public FavorisAdapter(ArrayList<DetailsVentes> favoris) {
        this.favoris = favoris;
        this.allFavoris = favoris;
    }

    @Override
    public int getItemCount() {
        return favoris.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavori((FavorisViewHolder) holder, position);
    }


    public void bindFavori(FavorisViewHolder viewHolder, int position) {

        viewHolder.produitText.setText(FormatUtils.nullToEmpty(favoris.get(position).getDesignation()));
        viewHolder.termeText.setText(FormatUtils.nullToEmpty(favoris.get(position).getTotalLabel()));
        viewHolder.typeText.setText(FormatUtils.nullToEmpty(favoris.get(position).getTotalText()));
        // The id is concatenated with an empty string to turn it into text before it is set on the
        // view.
        viewHolder.ordreText.setText(FormatUtils.nullToEmpty(favoris.get(position).getIdDetailsVentes() + ""));

    }


    // FILTRES DE RECHERCHE DE FAVORIS


    public void filter(String text) {
        // Matching ignores case: the text "lait" matches a designation "LAIT ENTIER". An empty
        // text matches every entry, which restores the full list.
        filteredFavoris = new ArrayList<>();
        for (DetailsVentes produit : allFavoris) {
            if (produit.getDesignation().toUpperCase().contains(text.toUpperCase())) {
                filteredFavoris.add(produit);
            }
        }
        // A fresh list is assigned rather than changing the current one, because favoris starts as
        // the same object as allFavoris.
        favoris = new ArrayList<>();
        favoris.addAll(filteredFavoris);
        notifyDataSetChanged();
    }


    // FONCTIONS AUXILIAIRES

    public FavorisViewHolder inflateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_produit_favoris, parent, false);

        return new FavorisViewHolder(view);
    }

    public class FavorisViewHolder extends RecyclerView.ViewHolder  {

        TextView produitText;
        TextView termeText;
        TextView ordreText;
        TextView typeText;

        public FavorisViewHolder(View view) {
            super(view);

            produitText = (TextView) view.findViewById(R.id.id_produit_favoris);
            termeText = (TextView) view.findViewById(R.id.id_terme_item);
            ordreText = (TextView) view.findViewById(R.id.id_ordre);
            typeText = (TextView) view.findViewById(R.id.id_type_favoris);


        }


    }

}
