/*
 * Lists the accounts of a company, one row per Utilisateurs, showing login, password and phone.
 * Each row has edit and delete icons that pass the row's user to EntrepriseUtilisateursActivity
 * through requestEditUtilisateur or confirmDeleteUtilisateur. The delete icon is hidden on the row
 * whose user id is 1, while the edit icon is left visible on every row.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.EntrepriseUtilisateursActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.model.Utilisateurs;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class UtilisateursAdapter extends RecyclerView.Adapter {

    private final ArrayList<Utilisateurs> utilisateurs;
    /**
     * Receives every edit and delete request raised from the rows.
     */
    private EntrepriseUtilisateursActivity entrepriseActivity;

    public UtilisateursAdapter(ArrayList<Utilisateurs> utilisateurs, EntrepriseUtilisateursActivity entrepriseActivity) {
        this.utilisateurs = utilisateurs;
        this.entrepriseActivity = entrepriseActivity;
    }

    @Override
    public int getItemCount() {
        return utilisateurs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillHolder((ViewHolder) holder, position);
    }

    public void fillHolder(ViewHolder holder, int position) {
        // Unlike the password and phone, the login is set without nullToEmpty.
        holder.utilisateur.setText(utilisateurs.get(position).getLogin());
        holder.motDePasse.setText(FormatUtils.nullToEmpty(utilisateurs.get(position).getPassword()));
        holder.contact.setText(FormatUtils.nullToEmpty(utilisateurs.get(position).getPhone()));

        // L'utilisateur d'identifiant 1 ne peut pas être supprimé
        if (utilisateurs.get(position).getUserId() == 1) {
            // INVISIBLE rather than GONE keeps the icon's space, so this row lines up with the
            // others.
            holder.supprimerButton.setVisibility(View.INVISIBLE);
        } else {
            holder.supprimerButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * All rows share one layout; the view type is not used.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_utilisateur, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView utilisateur, motDePasse, contact;
        ImageView modifierButton, supprimerButton;

        ViewHolder(View itemView) {
            super(itemView);
            utilisateur = (TextView) itemView.findViewById(R.id.id_utilisateur_item);
            motDePasse = (TextView) itemView.findViewById(R.id.id_motdepasse_utilisateur_item);
            contact = (TextView) itemView.findViewById(R.id.id_contact_utilisateur_item);
            modifierButton = (ImageView) itemView.findViewById(R.id.id_modifier_utilisateur_item);
            supprimerButton = (ImageView) itemView.findViewById(R.id.id_supprimer_utilisateur_item);

            modifierButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from getAdapterPosition() on the holder at click time, not from the bind
                    // position, so the looked-up user matches the row as it is now.
                    Utilisateurs utilisateur = utilisateurs.get(getAdapterPosition());
                    entrepriseActivity.requestEditUtilisateur(utilisateur);
                }
            });

            supprimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete follows the same lookup as edit, and only a confirmation request
                    // reaches the activity, which does the actual removal.
                    Utilisateurs utilisateur = utilisateurs.get(getAdapterPosition());
                    entrepriseActivity.confirmDeleteUtilisateur(utilisateur);
                }
            });
        }
    }
}
