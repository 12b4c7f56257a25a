/*
 * Shows a day's expenses in a RecyclerView, each row giving a label, a category label, an amount
 * and a date. The list passed in is used as given, with no copy or filtering inside the adapter.
 * Edit and delete icons read the expense at the holder's current adapter position and pass it to
 * MesDepensesJour, which decides what to do with it. Rows have no long-press handling.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.MesDepensesJour;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class MesDepensesJourAdapter extends RecyclerView.Adapter {


    private ArrayList<Depenses> depenses;
    /**
     * Receives edit and delete requests. The adapter never changes the list itself, so any change
     * has to come from the caller.
     */
    private final MesDepensesJour listener;

    public MesDepensesJourAdapter(
            ArrayList<Depenses> depenses,
            MesDepensesJour listener
    ) {
        this.depenses = depenses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the row count follows whatever the caller puts in it
        // once the adapter is notified.
        return depenses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDepense((DepensesViewHolder) holder, position);
    }


    public void bindDepense(DepensesViewHolder viewHolder, int position) {

        viewHolder.libelleText.setText(FormatUtils.nullToEmpty(depenses.get(position).getLabel()));
        // getCategory must be non-null. nullToEmpty guards only the category label, not the
        // category itself.
        viewHolder.categorieText.setText(FormatUtils.nullToEmpty(depenses.get(position).getCategory().getLabel()));
        viewHolder.montantText.setText(FormatUtils.formatPrice(depenses.get(position).getAmount()));
        // The date goes through DateUtils.formatTimestamp, the same formatter the daily sales list
        // uses for its time column.
        viewHolder.dateText.setText(DateUtils.formatTimestamp(depenses.get(position).getDate()));

    }

    // FONCTIONS AUXILIAIRES

    public DepensesViewHolder inflateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_depenses, parent, false);

        return new DepensesViewHolder(view);
    }

    /**
     * Only the two icons react to input; the row itself has no click or long-press listener.
     */
    public class DepensesViewHolder extends RecyclerView.ViewHolder {

        TextView libelleText;
        TextView categorieText;
        TextView montantText;
        ImageView editButton;
        ImageView deleteButton;
        TextView dateText;


        public DepensesViewHolder(View view) {
            super(view);

            libelleText = (TextView) view.findViewById(R.id.id_libele_item);
            categorieText = (TextView) view.findViewById(R.id.id_categorie_item);
            montantText = (TextView) view.findViewById(R.id.id_montant_depense_item);
            editButton = (ImageView) view.findViewById(R.id.id_modifier_depense_item);
            deleteButton = (ImageView) view.findViewById(R.id.id_supprimer_depense_item);
            dateText = (TextView) view.findViewById(R.id.id_date_depense_item);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the icon is clicked, so it matches the row as it
                    // is currently bound, even after items move.
                    Depenses depense = depenses.get(getAdapterPosition());
                    listener.demanderModifDepense(depense);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expense goes to the listener for confirmation or deletion; the adapter
                    // does not remove it from depenses.
                    Depenses depense = depenses.get(getAdapterPosition());
                    listener.demanderSuppDepense(depense);
                }
            });
        }
    }

}
