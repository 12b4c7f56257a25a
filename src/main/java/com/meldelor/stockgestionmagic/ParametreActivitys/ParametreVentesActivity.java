/*
 * Lets the user toggle two stored seller permissions: viewing the sales and expenses history, and
 * deleting sales. loadSettings reads each VendeurAccess flag through ParametreBooleanDao into its
 * CheckedTextView, and the click listeners, wired afterwards in onCreate, flip a box and write its
 * new state straight back.
 */
package com.meldelor.stockgestionmagic.ParametreActivitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

public class ParametreVentesActivity extends AppCompatActivity  {

    Toolbar toolbar;
    CheckedTextView historyCheck, deleteSalesCheck;
    /**
     * Loaded in loadSettings; the listeners change and save these same objects, so loadSettings
     * has to run before any click.
     */
    VendeurAccess historyAccess, deleteSalesAccess;

    /**
     * Initialise l'activité
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre_ventes);
        setSupportActionBar(toolbar);

        historyCheck = (CheckedTextView) findViewById(R.id.id_consultation_historique_parametre);
        deleteSalesCheck = (CheckedTextView) findViewById(R.id.id_supprimer_ventes_parametre);
    }

    /**
     * Definit le comportement des views
     */
    private void setListeners() {
        // List d'attente d'un seul clic pour consultation de l'historique
        historyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle comes before isChecked so the saved value is the new state; for example,
                // an unchecked box saves true.
                historyCheck.toggle();
                historyAccess.setAccessGranted(historyCheck.isChecked());
                ParametreBooleanDao.updateAccess(historyAccess);
            }
        });

        // List d'attente d'un seul clic pour supprimer une vente
        deleteSalesCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSalesCheck.toggle();
                // Same toggle-then-save order, applied to the SupprimerVentes flag.
                deleteSalesAccess.setAccessGranted(deleteSalesCheck.isChecked());
                ParametreBooleanDao.updateAccess(deleteSalesAccess);
            }
        });
    }

    /**
     * Charge les paramètres depuis la base de données et initialise les views
     */
    private void loadSettings() {
        historyAccess = ParametreBooleanDao.loadAccess("ConsultationHistoriqueVentesDepenses");
        if (historyAccess.isAccessGranted()) historyCheck.setChecked(true);
        else historyCheck.setChecked(false);

        deleteSalesAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        // Only the granted case sets enabled explicitly; otherwise the box keeps the enabled state
        // the layout gives it.
        if (deleteSalesAccess.isAccessGranted()) {
            deleteSalesCheck.setChecked(true);
            deleteSalesCheck.setEnabled(true);
        } else {
            deleteSalesCheck.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_ventes);
        initViews();
        loadSettings();
        setListeners();
    }
}
