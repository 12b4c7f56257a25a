/*
 * Shows sales as till rows in a RecyclerView and forwards row actions to CaisseActivity. The
 * constructor's list is both the shown list and the search source. filter builds a new shown list
 * from that source, and bindItem and every click handler read whichever list is current at the
 * time. Each row shows a blinking prompt when less was received than sold. Tapping the prompt
 * opens the credit payment or a toast, the delete icon hands the sale to supprimerVente, and a
 * long press opens its details.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.CaisseActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CaisseAdapter extends RecyclerView.Adapter {

    /**
     * Rows are drawn from this list. It starts as the caller's list and is replaced by a fresh
     * list on each filter call, so get(position) refers to the rows now shown.
     */
    private ArrayList<Ventes> ventes;
    /**
     * Search source for filter and the same object as the caller's list. Once a filter has run,
     * items the caller adds to it later show only on the next filter call.
     */
    private final ArrayList<Ventes> allVentes;
    /**
     * Used only to load the blink animation in bindItem.
     */
    private final Context context;
    private CaisseActivity caisseActivity;
    ArrayList<Ventes> filteredVentes = new ArrayList<>();


    public CaisseAdapter(Context context, ArrayList<Ventes> ventes, CaisseActivity caisseActivity){
        this.context = context;
        this.ventes=ventes;
        this.allVentes=ventes;
        this.caisseActivity = caisseActivity;
    }

    @Override
    public int getItemCount() {
        return ventes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CaisseViewHolder)holder,position);
    }


    /**
     * Holders are recycled, so each bind sets every text and sets the prompt's state in both
     * branches.
     */
    public void bindItem(CaisseViewHolder holder, int position){
        holder.dateText.setText(DateUtils.formatTimestamp(ventes.get(position).getCreatedAt()));
        holder.amountText.setText(FormatUtils.formatPrice(ventes.get(position).getSaleAmount()));
        holder.clientText.setText(FormatUtils.nullToEmpty(ventes.get(position).getClientName()));
        holder.sumText.setText(FormatUtils.formatPrice(ventes.get(position).getAmountReceived()));
        holder.creditText.setText(FormatUtils.formatPrice(ventes.get(position).getBalanceDue()));

        // compareTo ignores BigDecimal scale. Received 60.00 against a sale of 100 is less, so the
        // prompt shows; 100.00 against 100 counts as equal, so it stays hidden.
        if (ventes.get(position).getAmountReceived().compareTo(ventes.get(position).getSaleAmount()) < 0){
            holder.balanceText.setVisibility(View.VISIBLE);
            holder.balanceText.setText("Cliquer ici pour solder");
            Animation blink = AnimationUtils.loadAnimation(context, R.anim.blink);
            holder.balanceText.startAnimation(blink);
        }else {
            // A recycled holder may still carry the blink from an earlier unpaid row, so the blink
            // is cleared before hiding. INVISIBLE keeps the prompt's space in the layout.
            holder.balanceText.clearAnimation();
            holder.balanceText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each filter searches the full list given to the constructor, so filtering "AB" then "A"
     * brings back the rows "AB" left out. Matching ignores case on the client name and on the text
     * form of the creation date; an empty text matches every row.
     */
    public void filter(String text) {

        //new array list that will hold the filtered data
        filteredVentes = new ArrayList<>();

        //looping through existing elements
        for (Ventes vente: allVentes) {
            //if the existing elements contains the search input
            if (FormatUtils.nullToEmpty(vente.getClientName()).toUpperCase().contains(text.toUpperCase()) || vente.getCreatedAt().toString().toUpperCase().contains(text.toUpperCase())) {
                //adding the element to filtered list
                filteredVentes.add(vente);
            }
        }

        // A new list replaces the one shown, so the caller's list, kept in allVentes, is left
        // untouched.
        ventes = new ArrayList<>();
        ventes.addAll(filteredVentes);
        // No per-item changes are reported, so the whole list is rebound.
        notifyDataSetChanged();
    }


    public CaisseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caisse, parent, false);
        return new CaisseViewHolder(view);
    }



    /**
     * Listeners are wired once per holder. Each one looks up the sale at the holder's adapter
     * position when clicked, so it follows filtering and recycling instead of keeping the sale
     * bound earlier.
     */
    public class CaisseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        ImageView deleteButton;
        TextView dateText, clientText,amountText,sumText, creditText, balanceText;

        public CaisseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            dateText = itemView.findViewById(R.id.id_date_caisse_item);
            clientText = itemView.findViewById(R.id.id_client_caisse_item);
            amountText = itemView.findViewById(R.id.id_montant_vente_caisse_item);
            creditText = itemView.findViewById(R.id.id_credit_caisse_item);
            sumText = itemView.findViewById(R.id.id_somme_caisse_item);
            balanceText = itemView.findViewById(R.id.id_solde_caisse_item);
            deleteButton = itemView.findViewById(R.id.id_supprimer_caisse_item);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Ventes vente = ventes.get(getAdapterPosition());
                    caisseActivity.supprimerVente(vente);
                }
            });

            balanceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Ventes vente = ventes.get(getAdapterPosition());
                    // The payment dialog opens only while the balance due is above zero. At a
                    // balance due of zero, for example, the toast reports the sale as settled.
                    if (vente.getBalanceDue().compareTo(BigDecimal.ZERO) > 0){
                        caisseActivity.afficherPaiementCredit(vente);
                    }else {
                        caisseActivity.afficherToast("Information", "Cette vente est soldée");
                    }

                }
            });

        }

        @Override
        public boolean onLongClick(View view) {
            Ventes vente = ventes.get(getAdapterPosition());
            caisseActivity.ouvrirDetails(vente);
            // Returning false leaves the long press unconsumed, so the framework may still run its
            // own long-click handling after details are opened.
            return false;
        }
    }
}
