/*
 * Shows one sale in detail: its client, amounts, settled or unsettled state, profit, and line
 * items with their total quantity. initViews reads the sale id and admin flag from the intent and
 * starts loadDetails. loadDetails fetches the sale, its lines and two access flags on a worker
 * thread, then fills the views on the UI thread. The progress dialog from onCreateDialog is shown
 * while this runs.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.adapter.DetailsVentesAdapter;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DetailsVenteActivity extends AppCompatActivity {

    Toolbar toolbar;
    VendeurAccess vendeurAccess, masquerBeneficeAccess;
    private TextView nomClientText, montantText, sommeRecueText, creditText, nombreProduitsText, soldeText,beneficeText;
    private RecyclerView recyclerView;
    private DetailsVentesAdapter adapter;
    private ProgressDialog progressDialog = null;
    private ArrayList<DetailsVentes> detailsVentes;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    private Integer venteId;
    public boolean administrateur;
    Ventes vente = new Ventes();
    DetailsVentes detailVente = new DetailsVentes();
    /**
     * Sum of the quantities of all line items, recomputed on each load.
     */
    private BigDecimal totalProduits;

/**
 * Returns true, hiding the profit, only for a non-administrator whose "MasquerBenefice" access is
 * granted; an administrator always sees it.
 */
private boolean masquerBenefice(boolean vAccess){

    if (administrateur==false && vAccess==true){
        return true;
    }
    return false;

}

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_details_vente);
        setSupportActionBar(toolbar);

        nomClientText = (TextView) findViewById(R.id.id_nom_client_detaits_vente);
        beneficeText = (TextView) findViewById(R.id.id_benefice_detaits_vente);
        nombreProduitsText = (TextView) findViewById(R.id.id_nombre_produits_detaits_vente);
        sommeRecueText = (TextView) findViewById(R.id.id_somme_recue_detaits_vente);
        soldeText = (TextView) findViewById(R.id.id_solde_details_vente);
        creditText = (TextView) findViewById(R.id.id_credit_detaits_vente);
        montantText = (TextView) findViewById(R.id.id_montant_detaits_vente);

        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_details_vente);
        recyclerView.setLayoutManager(layoutManager);
        // The intent must carry "IdVente"; if the key is missing, the bundle returns 0.
        venteId = getIntent().getExtras().getInt("IdVente");
        administrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);
        // Loading starts only here, once the views and the id are set, because the worker thread
        // reads venteId and the UI runnable writes to these views.
        loadDetails();

    }

    /**
     * Reads the seller's rights on the loading thread, once per load; masquerBeneficeAccess
     * decides whether the profit is shown.
     */
    private void loadAccess() {
        vendeurAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        masquerBeneficeAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");

    }

    public void loadDetails() {


        showDialog(1);
        new Thread(new Runnable() {
            @Override
            public void run() {

                loadAccess();

                vente = VentesDao.findById(venteId);
                detailsVentes = DetailsVentesDao.findByVente(venteId);
                adapter = new DetailsVentesAdapter(detailsVentes);


                // Reset to zero before summing so a second load does not add onto the first.
                // Example: lines with quantities 2 and 1.5 give 3.5; a sale with no lines gives 0.
                totalProduits = BigDecimal.ZERO;
                for (DetailsVentes dv : detailsVentes) {

                    totalProduits = totalProduits.add(dv.getQuantity());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        nomClientText.setText("Client : " + FormatUtils.nullToEmpty(vente.getClientName()));
                        montantText.setText(FormatUtils.formatPrice(vente.getSaleAmount()));
                        sommeRecueText.setText(FormatUtils.formatPrice(vente.getAmountReceived()));
                        creditText.setText(FormatUtils.formatPrice(vente.getBalanceDue()));
                        // A positive balance due marks the sale as unsettled and makes the label
                        // blink; a zero or negative balance counts as settled.
                        if (vente.getBalanceDue().compareTo(BigDecimal.ZERO) > 0) {
                            //Le client doit de l'argent
                            soldeText.setText("Vente non Soldée");
                            Animation clignotant = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                            soldeText.startAnimation(clignotant);
                        } else {
                            soldeText.setText("Vente Soldée");
                        }

                        if (masquerBenefice(masquerBeneficeAccess.isAccessGranted())==true){
                            // INVISIBLE rather than GONE keeps the profit's space in the layout.
                            beneficeText.setVisibility(View.INVISIBLE);

                        }else{
                            beneficeText.setText(FormatUtils.formatPrice(vente.getProfit()));
                        }

                        nombreProduitsText.setText(FormatUtils.formatDecimal(totalProduits));
                        recyclerView.setAdapter(adapter);

                    }
                });
                progressDialog.dismiss();
            }
        }).start();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsvente);

        initViews();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Created once, non-cancelable, and returned for every id, including id 1 used by
        // loadDetails.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);

            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // ou bien STYLE_HORIZONTAL

        }
        return progressDialog;
    }

}
