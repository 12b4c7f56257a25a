/*
 * Shows today's sales on a till screen with their count and total, and lets the user search,
 * filter by settled or unsettled, record a credit payment, delete a sale or start a new one.
 * chargerVentes is the single reload path: on a worker thread it reads the delete permission and
 * today's sales and sums the amounts, then installs a fresh CaisseAdapter on the UI thread.
 * Deleting a sale and recording a payment both end by calling it. The adapter receives this
 * activity, so the public methods supprimerVente, ouvrirDetails and afficherPaiementCredit are
 * open to it. Deletion passes through verifierAcces, which needs the licence code read in onStart.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.adapter.CaisseAdapter;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CaisseActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Today's sales from the last load; filtrerVentes always works on this list, not on whatever
     * the adapter currently shows.
     */
    ArrayList<Ventes> ventes;
    private TextView nombreVentesText, montantText;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private EditText rechercheField;
    private CaisseAdapter adapter;
    /**
     * Created once by onCreateDialog when showDialog(111) is first called; chargerVentes dismisses
     * it when its load ends.
     */
    private ProgressDialog progressDialog = null;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Read from the launching intent and passed on to the screens opened from here so they apply
     * the same role.
     */
    public boolean isAdministrateur;
    /**
     * Seller permission for deleting sales, reloaded by each chargerVentes; it stays null until
     * the first load has read it.
     */
    VendeurAccess supprimerAccess;
    /**
     * Licence code from shared preferences, refreshed in onStart before each load.
     */
    String codeAleatoire;
    /**
     * Sum of sale amounts in the loaded list; it is reset to zero at each load so repeated reloads
     * do not accumulate.
     */
    BigDecimal montantTotal = BigDecimal.ZERO;

    /**
     * Grants only when the licence is valid and the user is an administrator or holds the given
     * permission. With a valid licence, a non-administrator and privilege false, it returns false
     * without a toast. With an invalid licence it shows the purchase message and returns false,
     * whatever the role.
     */
    private boolean verifierAcces(boolean privilege) {
        if (LicenceDatabase.isLicenceValid(codeAleatoire)) {
            if (isAdministrateur || privilege)
                return true;
        } else {
            afficherToast("Erreur", "Veuillez acheter l'application");
        }
        return false;
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_caisse);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab_caisse);
        nombreVentesText = (TextView) findViewById(R.id.id_nbre_vente_caisse);
        montantText = (TextView) findViewById(R.id.id_montant_caisse);
        rechercheField = (EditText) findViewById(R.id.id_recherche_caisse);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_caisse);
        recyclerView.setLayoutManager(layoutManager);

        // getExtras() must be non-null, so the launching intent needs at least one extra; a
        // missing flag defaults to non-administrator.
        isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);

        rechercheField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // A non-empty query filters the adapter currently set, which may already be
                // narrowed by filtrerVentes. Clearing the field reloads from the database instead,
                // which restores the full day and its totals.
                if (!rechercheField.getText().toString().isEmpty()) {
                    adapter.filter(c.toString());
                } else {
                    chargerVentes();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherMenuCaisse();
            }
        });
    }

    /**
     * Bottom sheet with three actions; each one dismisses the sheet before acting so it does not
     * stay over the next screen or over the filtered list.
     */
    private void afficherMenuCaisse() {
        View view = getLayoutInflater().inflate(R.layout.fab_ma_caisse, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        Button ajouterVente = (Button) view.findViewById(R.id.id_fab_ajouter_vente_caisse);
        Button ventesSoldees = (Button) view.findViewById(R.id.id_fab_filtre_solde_caisse);
        Button ventesNonSoldees = (Button) view.findViewById(R.id.id_fab_filtre_non_solde_caisse);

        ajouterVente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The new sale shows up on return because onStart reloads the list.
                Intent intent = new Intent(CaisseActivity.this, PanierClientActivity.class);
                intent.putExtra("isAdministrateur", isAdministrateur);
                startActivity(intent);
            }
        });

        ventesSoldees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                filtrerVentes(true);
            }
        });

        ventesNonSoldees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                filtrerVentes(false);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Asks for confirmation before deleting; the permission checked is the one read by the last
     * chargerVentes.
     */
    public void supprimerVente(final Ventes vente) {
        if (verifierAcces(supprimerAccess.isAccessGranted())) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_confimation);

            Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annuler = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);
            titre.setText("Supprimer une vente");
            message.setText("Voulez-vous supprimer la vente : " + DateUtils.formatTimestamp(vente.getCreatedAt()) + " montant " + FormatUtils.formatPrice(vente.getSaleAmount()) + " ?");

            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The sale row is deleted by its id, then its detail rows, and the reload
                    // makes the list, count and total drop the removed sale.
                    VentesDao.deleteById(vente.getSaleId());
                    DetailsVentesDao.deleteByVente(vente.getSaleId());
                    afficherToast("Information", "Vente supprimée");
                    chargerVentes();
                }
            });

            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            afficherToast("Erreur", "Accès réfusé");
        }
    }

    /**
     * Only the three types in the switch have a layout; every caller here passes one of them.
     */
    public void afficherToast(String type, String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = null;
        TextView text = null;
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        switch (type) {
            case "Information":
                layout = inflater.inflate(R.layout.toast_information, (ViewGroup) findViewById(R.id.id_toast_info));
                text = (TextView) layout.findViewById(R.id.id_message_toast_info);
                break;
            case "Validation":
                layout = inflater.inflate(R.layout.toast_ajouter, (ViewGroup) findViewById(R.id.id_toast_ajouter));
                text = (TextView) layout.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Erreur":
                layout = inflater.inflate(R.layout.toast_erreur, (ViewGroup) findViewById(R.id.id_toast_erreur));
                text = (TextView) layout.findViewById(R.id.id_message_toast_erreur);
                break;
        }

        text.setText(message);
        toast.setView(layout);
        toast.show();
    }

    public void ouvrirDetails(Ventes vente) {
        Intent intent = new Intent(this, DetailsVenteActivity.class);
        intent.putExtra("IdVente", vente.getSaleId());
        intent.putExtra("isAdministrateur", isAdministrateur);
        startActivity(intent);
    }

    /**
     * Dialog for paying off part of a credit sale. The current received sum and balance due are
     * shown formatted, and validation reads them back from those same views.
     */
    public void afficherPaiementCredit(final Ventes vente) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_paiement_credit);

        TextView date = (TextView) dialog.findViewById(R.id.id_date_credit);
        TextView client = (TextView) dialog.findViewById(R.id.id_client_credit);
        TextView montant = (TextView) dialog.findViewById(R.id.id_montant_vente_credit);
        final TextView credit = (TextView) dialog.findViewById(R.id.id_credit_credit);
        final TextView sommeRecue = (TextView) dialog.findViewById(R.id.id_somme_recue_credit);
        final EditText paiement = (EditText) dialog.findViewById(R.id.id_paiement_credit);
        Button valider = (Button) dialog.findViewById(R.id.id_valider_paiement_credit);
        Button annuler = (Button) dialog.findViewById(R.id.id_annuler_paiement_credit);

        date.setText(DateUtils.formatTimestamp(vente.getCreatedAt()));
        client.setText(FormatUtils.nullToEmpty(vente.getClientName()));
        montant.setText(FormatUtils.formatPrice(vente.getSaleAmount()));
        credit.setText(FormatUtils.formatPrice(vente.getBalanceDue()));
        sommeRecue.setText(FormatUtils.formatPrice(vente.getAmountReceived()));

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is already dismissed, so an empty amount just closes it without
                // saving.
                if (FieldValidator.validateNotEmptyField(paiement)) {
                    // The payment may equal the balance due but not exceed it.
                    if (FormatUtils.parseDecimal(paiement).compareTo(vente.getBalanceDue()) <= 0) {
                        // Example: received 3000, balance 2000 and a payment of 500 give received
                        // 3500 and balance 1500; the sale is then written and the list reloaded.
                        vente.setAmountReceived(FormatUtils.parsePrice(sommeRecue).add(FormatUtils.parseDecimal(paiement)));
                        vente.setBalanceDue(FormatUtils.parsePrice(credit).subtract(FormatUtils.parseDecimal(paiement)));
                        VentesDao.update(vente);
                        afficherToast("Information", " Paiement crédit validé");
                        chargerVentes();
                    } else {
                        afficherToast("Erreur", "La somme saisir est incorrecte");
                    }
                }
            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Ventes du jour, leur nombre et leur montant total
     */
    public void chargerVentes() {
        // Id 111 goes through onCreateDialog, which sets progressDialog before the worker thread
        // dismisses it.
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Permission, sales and totals are read off the UI thread; the views are touched
                // only inside runOnUiThread.
                supprimerAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
                ventes = VentesDao.findToday();
                adapter = new CaisseAdapter(getApplicationContext(), ventes, CaisseActivity.this);
                // Example: sales of 1500 and 2500 give a total of 4000, and an empty day shows
                // count 0 and total 0.
                montantTotal = BigDecimal.ZERO;
                for (Ventes vente : ventes) {
                    montantTotal = montantTotal.add(vente.getSaleAmount());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nombreVentesText.setText(" " + ventes.size());
                        montantText.setText(FormatUtils.formatPrice(montantTotal));
                        recyclerView.setAdapter(adapter);
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Affiche uniquement les ventes soldées ou non soldées
     */
    public void filtrerVentes(boolean soldees) {
        ArrayList<Ventes> ventesFiltrees = new ArrayList<>();
        for (Ventes vente : ventes) {
            // A sale counts as settled when the received amount reaches or exceeds its amount: an
            // amount of 5000 with 5000 received is settled, but with 3000 received it is not. Only
            // the display changes; ventes and the totals keep the whole day.
            if ((vente.getAmountReceived().compareTo(vente.getSaleAmount()) >= 0) == soldees) {
                ventesFiltrees.add(vente);
            }
        }
        // Once the adapter is replaced, a later search filters within this subset until the field
        // is cleared.
        adapter = new CaisseAdapter(getApplicationContext(), ventesFiltrees, CaisseActivity.this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caisse);

        initViews();
        // Keeps the keyboard hidden on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored: one spinner dialog is built on first use and reused for every later
        // load.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // It cannot be cancelled, so the list is blocked until the load dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Chargement des données.");
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_caisse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reloads the sales; every item then falls through to the default
        // handling.
        if (item.getItemId() == R.id.id_menu_actualister_caisse) {
            chargerVentes();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // La liste est rechargée à chaque retour, notamment après une vente dans le panier
        codeAleatoire = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE).getString("CodeAleatoire", "utilisateur@stockgestionmagic");
        chargerVentes();
    }
}
