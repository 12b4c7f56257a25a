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

/**
 * Lists regular customers with their purchase total and rank, filtered by client name.
 */
public class ClientFavorisAdapter extends RecyclerView.Adapter {

    private ArrayList<Ventes> favoris;
    private final ArrayList<Ventes> allFavoris;
    ArrayList<Ventes> filteredFavoris;


    public ClientFavorisAdapter(ArrayList<Ventes> favoris){
        this.favoris=favoris;
        this.allFavoris=favoris;
    }

    @Override
    public int getItemCount() {
        return favoris.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClientFavorisViewHolder) holder,position);
    }


    public void bindItem(ClientFavorisViewHolder holder, int position){
        holder.clientText.setText(FormatUtils.nullToEmpty(favoris.get(position).getClientName()));
        holder.amountText.setText(FormatUtils.formatPrice(favoris.get(position).getSalesTotal()));
        // Appending "" turns the rank into text first, so a missing rank shows as the text null
        // and not as empty.
        holder.orderText.setText(FormatUtils.nullToEmpty(favoris.get(position).getSaleId()+""));

    }

    /**
     * Filters the original list, not the current one, so a wider search after a narrower one
     * brings back rows it dropped; matching ignores case.
     */
    public void filter(String text) {


        //new array list that will hold the filtered data
        filteredFavoris = new ArrayList<>();

        //looping through existing elements
        for (Ventes vente : allFavoris) {
            //if the existing elements contains the search input
            if (FormatUtils.nullToEmpty(vente.getClientName()).toUpperCase().contains(text.toUpperCase())) {
                //adding the element to filtered list
                filteredFavoris.add(vente);
            }
        }

        // Replaces the list rather than clearing it, so the list passed to the constructor is not
        // emptied.
        favoris = new ArrayList<>();
        favoris.addAll(filteredFavoris);
        notifyDataSetChanged();
    }


    public ClientFavorisViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_favoris, parent, false);
        return new ClientFavorisViewHolder(view);
    }



    public class ClientFavorisViewHolder extends RecyclerView.ViewHolder {
        TextView clientText, amountText, orderText;

        public ClientFavorisViewHolder(View itemView) {
            super(itemView);
            clientText = itemView.findViewById(R.id.id_client_favoris);
            amountText = itemView.findViewById(R.id.id_montant_achat_item);
            orderText = itemView.findViewById(R.id.id_ordre);


        }
    }
}
