/*
 * Shows supplier partners as rows with a name and two contacts, and offers a search that narrows
 * them. allPartenaires keeps the constructor's list, while partenaires holds what is currently
 * shown. filter rebuilds partenaires from allPartenaires on each call and then signals a full
 * refresh. Each row's edit, SMS, call and delete buttons, and a long press on the row, look up the
 * partner at the holder's current adapter position in partenaires and hand it to a
 * SupplierListFragment method, so every action targets the filtered list as displayed.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.PartenaireActivitys.SupplierListFragment;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

/**
 * Lists suppliers and forwards row actions to the fragment passed in as listener.
 */
public class FournisseursAdapter extends RecyclerView.Adapter {


    private ArrayList<Partenaire> partenaires;
    /**
     * Full source for filter. It is never reassigned, so clearing the search text brings back
     * every supplier.
     */
    private final ArrayList<Partenaire> allPartenaires;

    /**
     * Receives every row action. The adapter itself never edits or deletes data.
     */
    private final SupplierListFragment listener;

    private ArrayList<Partenaire> filteredPartenaires;


    public FournisseursAdapter(ArrayList<Partenaire> partenaires, SupplierListFragment listener) {
        this.partenaires = partenaires;
        this.allPartenaires = partenaires;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return partenaires.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPartenaire((PartenaireViewHolder) holder, position);
    }


    public void bindPartenaire(PartenaireViewHolder viewHolder, int position) {

        // The name goes straight to setText, while both contacts pass through nullToEmpty.
        viewHolder.nameText.setText(partenaires.get(position).getName());
        viewHolder.contact1Text.setText(FormatUtils.nullToEmpty(partenaires.get(position).getContact1()));
        viewHolder.contact2Text.setText(FormatUtils.nullToEmpty(partenaires.get(position).getContact2()));

    }

    // filtre de recherche de partenaires

    public void filter(String text) {
        // A new list is built on every call and always scans allPartenaires, so results never
        // compound: searching "a" and then "ab" both start from the full set.
        filteredPartenaires = new ArrayList<>();
        for (Partenaire partenaire : allPartenaires) {
            // The name is compared without case, but each contact is compared as stored against
            // the upper-cased text.
            if (partenaire.getName().toUpperCase().contains(text.toUpperCase())
                    || FormatUtils.nullToEmpty(partenaire.getContact1()).contains(text.toUpperCase())
                    || FormatUtils.nullToEmpty(partenaire.getContact2()).contains(text.toUpperCase())) {
                filteredPartenaires.add(partenaire);
            }
        }
        // The reference is replaced rather than cleared, which keeps allPartenaires intact, since
        // both fields start as the same object.
        partenaires = new ArrayList<>();
        partenaires.addAll(filteredPartenaires);
        notifyDataSetChanged();
    }


    // FONCTIONS AUXILIAIRES

    public PartenaireViewHolder inflateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_partenaires, parent, false);

        // The holder reads the adapter's current list on every click.
        return new PartenaireViewHolder(view);
    }

    /**
     * An inner, non-static class, so its click handlers can read the adapter's current partenaires
     * and listener fields directly.
     */
    class PartenaireViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView nameText;
        TextView contact1Text;
        TextView contact2Text;
        ImageView editButton;
        ImageView deleteButton;
        ImageView smsButton;
        ImageView callButton;


        PartenaireViewHolder(View view) {
            super(view);
            // A long press anywhere on the row opens the supplier's details through onLongClick.
            view.setOnLongClickListener(this);


            nameText = (TextView) view.findViewById(R.id.id_partenaire_item);
            contact1Text = (TextView) view.findViewById(R.id.id_contact1_partenaire_item);
            contact2Text = (TextView) view.findViewById(R.id.id_contact2_partenaire_item);
            editButton = (ImageView) view.findViewById(R.id.id_modifier_partenaire_item);
            deleteButton = (ImageView) view.findViewById(R.id.id_supprimer_partenaire_item);
            smsButton = (ImageView) view.findViewById(R.id.id_sms_partenaire_item);
            callButton = (ImageView) view.findViewById(R.id.id_appel_partenaire_item);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time. After a filter it therefore
                    // indexes the same filtered list that bindPartenaire used to draw the row.
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.editSupplier(partenaire);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.deleteSupplier(partenaire);
                }
            });

            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.smsSupplier(partenaire);
                }
            });

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.callSupplier(partenaire);
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            Partenaire partenaire = partenaires.get(getAdapterPosition());
            listener.showSupplierDetails(partenaire);
            // Returning false reports the long press as not handled, so the view may still apply
            // its default long-press behaviour.
            return false;
        }

    }

}
