/*
 * Binds partners into rows of name and two contacts and routes edit, delete, SMS, call and
 * long-press actions to ClientListFragment. The shown list starts as the caller's list, and filter
 * replaces it with a new list built from that original. bindItem and the handlers index the
 * current list by adapter position, so filter must notify after swapping the list for positions to
 * match what is drawn.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.PartenaireActivitys.ClientListFragment;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

/**
 * Lists clients with their two contacts; each row button hands the partner under it to the
 * fragment.
 */
public class ClientsAdapter extends RecyclerView.Adapter {

    /**
     * Fragment that handles the five row actions. The adapter only passes it the partner under the
     * row.
     */
    private final ClientListFragment listener;
    private ArrayList<Partenaire> partenaires;
    /**
     * Search source for filter. It holds the caller's list object itself, so later filter calls
     * see changes made to that list.
     */
    private final ArrayList<Partenaire> allPartenaires;
    /**
     * Rebuilt on each filter call and then copied into partenaires.
     */
    private ArrayList<Partenaire> filteredPartenaires;


    public ClientsAdapter(ArrayList<Partenaire> partenaires, ClientListFragment listener){
        this.partenaires=partenaires;
        this.allPartenaires=partenaires;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return partenaires.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PartenaireViewHolder)holder,position);
    }


    public void bindItem(PartenaireViewHolder holder, int position){
        holder.nameText.setText(partenaires.get(position).getName());
        // Contacts go through nullToEmpty, so a missing contact shows as empty text. The name is
        // set as given.
        holder.contact1Text.setText(FormatUtils.nullToEmpty(partenaires.get(position).getContact1()));
        holder.contact2Text.setText(FormatUtils.nullToEmpty(partenaires.get(position).getContact2()));
    }

    /**
     * Names are compared without case; contacts are compared raw against the upper-cased text, so
     * a letter in the search matches only upper-case letters in a contact. Like the other filters,
     * it searches the full list given to the constructor.
     */
    public void filter(String text) {

        //new array list that will hold the filtered data
        filteredPartenaires = new ArrayList<>();

        //looping through existing elements
        for (Partenaire partenaire: allPartenaires) {
            //if the existing elements contains the search input
            if (partenaire.getName().toUpperCase().contains(text.toUpperCase()) || FormatUtils.nullToEmpty(partenaire.getContact1()).contains(text.toUpperCase()) || FormatUtils.nullToEmpty(partenaire.getContact2()).contains(text.toUpperCase())) {
                //adding the element to filtered list
                filteredPartenaires.add(partenaire);
            }
        }

        // Holders read the adapter's current list, so they follow this new one.
        partenaires = new ArrayList<>();
        partenaires.addAll(filteredPartenaires);
        // getItemCount now reports the new size, and rebinding everything keeps RecyclerView from
        // asking for positions past the end of a shorter list.
        notifyDataSetChanged();
    }

    public PartenaireViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is still passed
        // so the row gets matching layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partenaires, parent, false);
        return new PartenaireViewHolder(view);
    }



    /**
     * Listeners are set once per holder. Each reads partenaires at the holder's adapter position
     * when clicked, so it acts on the partner shown now rather than the one bound when the holder
     * was made.
     */
    class PartenaireViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        ImageView  editButton, deleteButton,smsButton, callButton;
        TextView nameText, contact1Text, contact2Text;


        PartenaireViewHolder(View itemView) {
            super(itemView);
            // The whole row handles long press, which opens details. The four icons handle single
            // taps.
            itemView.setOnLongClickListener(this);
            nameText = itemView.findViewById(R.id.id_partenaire_item);
            contact1Text = itemView.findViewById(R.id.id_contact1_partenaire_item);
            contact2Text = itemView.findViewById(R.id.id_contact2_partenaire_item);
            editButton = itemView.findViewById(R.id.id_modifier_partenaire_item);
            deleteButton = itemView.findViewById(R.id.id_supprimer_partenaire_item);
            smsButton = itemView.findViewById(R.id.id_sms_partenaire_item);
            callButton = itemView.findViewById(R.id.id_appel_partenaire_item);


            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.editPartner(partenaire);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.deletePartner(partenaire);
                }
            });

            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.smsPartner(partenaire);
                }
            });


            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Partenaire partenaire = partenaires.get(getAdapterPosition());
                    listener.callPartner(partenaire);
                }
            });




        }

        @Override
        public boolean onLongClick(View view) {
            Partenaire partenaire = partenaires.get(getAdapterPosition());
            listener.showPartnerDetails(partenaire);
            // Returning false leaves the long press unconsumed after showPartnerDetails runs.
            return false;
        }
    }
}
