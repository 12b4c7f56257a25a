/*
 * Lists one day's individual sales with time, client, amount, amount received and remaining
 * credit, and lets the user act on each sale. Rows whose amount received is below the sale amount
 * show a blinking "click to settle" label. Tapping that label or the delete icon, or long-pressing
 * the row, fetches the sale at the holder's current adapter position. The sale is then passed to
 * DetailsRecetteJournalierActivity, which shows a payment dialog, a delete dialog or the details
 * screen. filter rebuilds the shown list from allVentes by client name or creation time and
 * redraws everything.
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

import com.meldelor.stockgestionmagic.HistoriqueJournaliere.DetailsRecetteJournalierActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoriqueJournalierAdapter extends RecyclerView.Adapter {


    private ArrayList<Ventes> ventes;
    private final ArrayList<Ventes> allVentes;
    /**
     * Receives every row action. Dialogs, toasts and navigation happen there, not in the adapter.
     */
    private final DetailsRecetteJournalierActivity callback;
    /**
     * Used only to load the blink animation in bindVente.
     */
    private final Context context;
    ArrayList<Ventes> filteredVentes = new ArrayList<>();


    public HistoriqueJournalierAdapter(Context context, ArrayList<Ventes> ventes, DetailsRecetteJournalierActivity callback) {
        this.context = context;
        this.ventes = ventes;
        this.allVentes = ventes;
        this.callback = callback;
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
        bindVente((CaisseViewHolder) holder, position);
    }


    public void bindVente(CaisseViewHolder viewHolder, int position) {

        viewHolder.dateText.setText(DateUtils.formatTimestamp(ventes.get(position).getCreatedAt()));
        viewHolder.montantText.setText(FormatUtils.formatPrice(ventes.get(position).getSaleAmount()));
        viewHolder.clientText.setText(FormatUtils.nullToEmpty(ventes.get(position).getClientName()));
        viewHolder.sommeText.setText(FormatUtils.formatPrice(ventes.get(position).getAmountReceived()));
        viewHolder.creditText.setText(FormatUtils.formatPrice(ventes.get(position).getBalanceDue()));

        // compareTo ignores BigDecimal scale, so 100.0 and 100.00 count as equal. For example, a
        // sale of 100 with 60 received shows the blinking label, while 100 received hides it.
        if (ventes.get(position).getAmountReceived().compareTo(ventes.get(position).getSaleAmount()) < 0) {
            viewHolder.soldeText.setVisibility(View.VISIBLE);
            viewHolder.soldeText.setText("Cliquer ici pour solder");
            //animation

            Animation anim = AnimationUtils.loadAnimation(context ,R.anim.blink);
            viewHolder.soldeText.startAnimation(anim);
        } else {
            // Holders are recycled. Without clearing the animation and hiding the label here, a
            // row reused from an unpaid sale would keep blinking for a settled one.
            viewHolder.soldeText.clearAnimation();
            viewHolder.soldeText.setVisibility(View.INVISIBLE);
        }

    }

    // FILTRES DE RECHERCHE DE VENTES

    public void filter(String text) {
        filteredVentes = new ArrayList<>();
        for (Ventes vente : allVentes) {
            // nullToEmpty lets sales without a client still be tested. A query matches either the
            // client name, ignoring case, or the creation time's text, and an empty query keeps
            // every sale.
            if (FormatUtils.nullToEmpty(vente.getClientName()).toUpperCase().contains(text.toUpperCase())
                    || vente.getCreatedAt().toString().toUpperCase().contains(text.toUpperCase())) {
                filteredVentes.add(vente);
            }
        }
        // A new list is assigned so that allVentes, which shares the constructor's list object,
        // keeps the whole day.
        ventes = new ArrayList<>();
        ventes.addAll(filteredVentes);
        notifyDataSetChanged();
    }


    public CaisseViewHolder inflateViewHolder (
            ViewGroup parent,
            int viewType
            ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_caisse, parent,false);

        return new CaisseViewHolder(view);
    }

    public class CaisseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView dateText;
        TextView clientText;
        TextView montantText;
        TextView creditText;
        TextView sommeText;
        TextView soldeText;
        ImageView deleteButton;


        public CaisseViewHolder (View view){
            super(view);
            view.setOnLongClickListener(this);

            dateText = (TextView) view.findViewById(R.id.id_date_caisse_item);
            clientText = (TextView) view.findViewById(R.id.id_client_caisse_item);
            montantText = (TextView) view.findViewById(R.id.id_montant_vente_caisse_item);
            creditText = (TextView) view.findViewById(R.id.id_credit_caisse_item);
            sommeText = (TextView) view.findViewById(R.id.id_somme_caisse_item);
            soldeText = (TextView) view.findViewById(R.id.id_solde_caisse_item);
            deleteButton = (ImageView) view.findViewById(R.id.id_supprimer_caisse_item);

            // Ecouteur du bouton supprimer
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ventes vente = ventes.get(getAdapterPosition());
                    callback.showDeleteDialog(vente);
                }
            });

            // Ecouteur du bouton de reglement de solde de vente
            soldeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ventes vente = ventes.get(getAdapterPosition());

                    // The click checks balanceDue rather than the received-versus-sale comparison
                    // that decided whether the label is shown. Only a positive balance opens the
                    // payment dialog; otherwise a toast says the sale is settled.
                    if (vente.getBalanceDue().compareTo(BigDecimal.ZERO) > 0){
                        callback.showCreditPaymentDialog(vente);
                    } else {
                        callback.showToast("Information","Cette vente est soldée");
                    }

                }
            });

        }

        @Override
        public boolean onLongClick(View v) {

            // A long press opens the sale's details. Returning false reports the event as not
            // consumed.
            Ventes vente = ventes.get(getAdapterPosition());
            callback.openDetails(vente);

            return false;
        }


    }

}
