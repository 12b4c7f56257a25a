/*
 * Binds expenses into rows of label, category, amount and date and forwards edit and delete taps
 * to DepensesJournaliereFragment. The caller's list is kept as given and never replaced here. Any
 * changes the caller makes to it show only after the caller notifies this adapter.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.HistoriqueJournaliere.DepensesJournaliereFragment;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class DepensesAdapter extends RecyclerView.Adapter {

    /**
     * Read on each bind and on each click, so it must keep matching what the RecyclerView was last
     * told.
     */
    private ArrayList<Depenses> depenses;
    private final DepensesJournaliereFragment listener;

    public DepensesAdapter(ArrayList<Depenses> depenses, DepensesJournaliereFragment listener){
        this.depenses=depenses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return depenses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DepensesViewHolder)holder,position);
    }


    public void bindItem(DepensesViewHolder holder, int position){
        holder.labelText.setText(FormatUtils.nullToEmpty(depenses.get(position).getLabel()));
        // Each expense must carry a category. Only the category's label may be null, which
        // nullToEmpty turns into empty text.
        holder.categoryText.setText(FormatUtils.nullToEmpty(depenses.get(position).getCategory().getLabel()));
        holder.amountText.setText(FormatUtils.formatPrice(depenses.get(position).getAmount()));
        // The full timestamp is formatted, unlike the monthly adapter, which first reduces it to a
        // date.
        holder.dateText.setText(DateUtils.formatTimestamp(depenses.get(position).getDate()));
    }

    public DepensesViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depenses, parent, false);
        return new DepensesViewHolder(view);
    }


    /**
     * Rows have no long press or row click. Only the two icons react.
     */
    public class DepensesViewHolder extends RecyclerView.ViewHolder {

        ImageView editButton, deleteButton;
        TextView labelText, categoryText, amountText, dateText;


        public DepensesViewHolder(View itemView) {
            super(itemView);

            labelText = itemView.findViewById(R.id.id_libele_item);
            categoryText = itemView.findViewById(R.id.id_categorie_item);
            amountText = itemView.findViewById(R.id.id_montant_depense_item);
            editButton = itemView.findViewById(R.id.id_modifier_depense_item);
            deleteButton = itemView.findViewById(R.id.id_supprimer_depense_item);
            dateText = itemView.findViewById(R.id.id_date_depense_item);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the expense handed on matches the row
                    // shown even after items shift.
                    Depenses depense = depenses.get(getAdapterPosition());
                    listener.editDepense(depense);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Depenses depense = depenses.get(getAdapterPosition());
                    listener.deleteDepense(depense);
                }
            });

        }
    }
}
