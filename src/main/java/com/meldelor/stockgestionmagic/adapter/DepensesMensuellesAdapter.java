/*
 * Shows read-only rows of a total amount and a date. Each Depenses supplies getTotalMontant and a
 * timestamp that is converted with toSqlDateFromTimestamp before formatting. The list is kept as
 * given, so changes show only after the caller notifies the adapter.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class DepensesMensuellesAdapter extends RecyclerView.Adapter {

    private ArrayList<Depenses> depenses;
    private final Fragment listener;

    public DepensesMensuellesAdapter(ArrayList<Depenses> depenses, Fragment listener){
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
        bindItem((DepensesMensuellesViewHolder)holder,position);
    }


    public void bindItem(DepensesMensuellesViewHolder holder, int position){

        // Uses getTotalMontant rather than the single expense amount shown by DepensesAdapter.
        holder.amountText.setText(FormatUtils.formatPrice(depenses.get(position).getTotalMontant()));
        // The timestamp passes through toSqlDateFromTimestamp and then formatSqlDate, instead of
        // formatTimestamp as in the other adapters.
        holder.dateText.setText(DateUtils.formatSqlDate(DateUtils.toSqlDateFromTimestamp(depenses.get(position).getDate())));
    }

    public DepensesMensuellesViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depenses_mensuelles, parent, false);
        return new DepensesMensuellesViewHolder(view);
    }


    /**
     * No click handlers are set, so rows only display.
     */
    public class DepensesMensuellesViewHolder extends RecyclerView.ViewHolder {
        TextView amountText, dateText;

        public DepensesMensuellesViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.id_montant_depense_item);
            dateText = itemView.findViewById(R.id.id_date_item);

        }
    }
}
