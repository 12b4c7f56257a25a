/*
 * Lists the sales still on credit, shows how many there are and the sum of their balances due, and
 * lets the user search, record a credit payment, delete a sale or open its details. loadVentes is
 * the hub: onStart, a cleared search box, a return from the cart screen, a payment and a deletion
 * all call it. It rebuilds the list, the adapter and the total on a worker thread, then swaps them
 * in on the UI thread. Deletion needs the access flag that loadVentes reads and the licence code
 * that onStart reads, so a load must have run before showDeleteDialog is used.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.adapter.CreditsAdapter;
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

public class CreditsClientsActivity extends AppCompatActivity {


    Toolbar toolbar;
    ArrayList<Ventes> ventesList;
    private TextView nbVentesText, montantText;
    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    private EditText rechercheField;
    private CreditsAdapter adapter;
    /**
     * Tags the cart screen started from the add menu, so onActivityResult can recognise its return
     * and reload the list.
     */
    Integer requestCode = 225;
    private ProgressDialog progressDialog = null;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Read in initListeners from the starting intent's "isAdministrateur" extra and passed on to
     * each screen this one starts; checkLicence lets it grant deletion without the seller access
     * flag.
     */
    public boolean administrateur;
    /**
     * Filled by loadAccess on the worker thread during each load; showDeleteDialog dereferences
     * it, so it stays null until the first load has run.
     */
    VendeurAccess vendeurAccess;
    String licenceCode;
    /**
     * Sum of balances due from the latest completed load, assigned only on the UI thread.
     */
    BigDecimal montantTotal = BigDecimal.ZERO;


    /**
     * Returns true only when the licence code is valid and the user is an administrator or holds
     * the given access. An invalid licence shows an error toast and returns false; a valid licence
     * without rights returns false with no message, so the caller just does nothing.
     */
    private boolean checkLicence(boolean vAccess) {

        if (LicenceDatabase.isLicenceValid(licenceCode) == true) {
            if (administrateur || vAccess)
                return true;
        } else {
            showToast("Erreur", "Veuillez acheter l'application");
            return false;
        }

        return false;
    }


    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_mes_credits_clients);
        setSupportActionBar(toolbar);

        addButton = (FloatingActionButton) findViewById(R.id.fab_mes_credits_clients);
        nbVentesText = (TextView) findViewById(R.id.id_nbre_vente_mes_credits);
        montantText = (TextView) findViewById(R.id.id_montant_mes_credits);
        rechercheField = (EditText) findViewById(R.id.id_recherche_mes_credits_clients);


        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_mes_credits_clients);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initListeners() {

        // Assumes the starting intent carries an extras bundle; the flag defaults to false when
        // the key is absent.
        administrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);
        rechercheField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {

                // An empty search box reloads the full list from the database; other text filters
                // the list the adapter was built with. This relies on adapter having been built
                // by loadVentes in onStart before the user types.
                if (!rechercheField.getText().toString().isEmpty()) {

                    adapter.filter(c.toString());
                } else {
                    loadVentes();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddMenu();
            }
        });
    }

    /**
     * Shows a bottom sheet of actions; the add action dismisses it and opens the cart screen for
     * result, so the list reloads when that screen returns.
     */
    private void showAddMenu() {


        final View dialogView = getLayoutInflater().inflate(R.layout.fab_ma_caisse, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        final Button ajouterButton = (Button) dialogView.findViewById(R.id.id_fab_ajouter_vente_caisse);
        final Button filtreSoldeButton = (Button) dialogView.findViewById(R.id.id_fab_filtre_solde_caisse);
        final Button filtreNonSoldeButton = (Button) dialogView.findViewById(R.id.id_fab_filtre_non_solde_caisse);


        ajouterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(CreditsClientsActivity.this, PanierClientActivity.class);
                // The admin flag is forwarded so the cart screen applies the same rights.
                intent.putExtra("isAdministrateur", administrateur);
                startActivityForResult(intent, requestCode);
            }
        });

        filtreSoldeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        filtreNonSoldeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setContentView(dialogView);
        dialog.show();


    }


    /**
     * Reads the seller's right to delete sales; it runs on the loading thread, so the value is
     * refreshed on every load.
     */
    private void loadAccess() {
        vendeurAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
    }


    //Fenetre de confirmation de suppression
    public void showDeleteDialog(final Ventes vente) {

        // The dialog opens only when checkLicence allows it; otherwise the tap ends with at most
        // the licence error toast.
        if (checkLicence(vendeurAccess.isAccessGranted())) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_confimation);

            Button validerButton = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annulerButton = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titreText = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView messageText = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);
            titreText.setText("Supprimer une vente");
            messageText.setText("Voulez-vous supprimer la vente : " + vente.getCreatedAt() + " montant " + FormatUtils.formatPrice(vente.getSaleAmount()) + " ?");

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The sale row is deleted, then its detail lines by the same sale id; the
                    // reload afterwards recounts the sales and recomputes the total without it.
                    VentesDao.deleteById(vente.getSaleId());
                    DetailsVentesDao.deleteByVente(vente.getSaleId());
                    loadVentes();
                }
            });

            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //méthode pour personnaliser les toast
    public void showToast(String typeToast, String message) {


        // Picks one of three custom layouts by the type string ("Information", "Validation" or
        // "Erreur"), writes the message into that layout's text view and shows it briefly.
        LayoutInflater inflater = getLayoutInflater();
        View layout = null;
        TextView text = null;
        Toast toast = new Toast(getApplicationContext());

        toast.setDuration(Toast.LENGTH_SHORT);
        switch (typeToast) {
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


    /**
     * Opens the detail screen for one sale, passing its id under "IdVente" and the admin flag,
     * both read by DetailsVenteActivity in initViews.
     */
    public void openDetails(Ventes vente) {
        Intent intent = new Intent(this, DetailsVenteActivity.class);
        intent.putExtra("IdVente", vente.getSaleId());
        intent.putExtra("isAdministrateur", administrateur);
        startActivity(intent);
    }


    /**
     * Shows the sale's date, client, amount, balance due and amount received, and records a
     * partial or full payment against the balance.
     */
    public void showPaymentDialog(final Ventes vente) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_paiement_credit);

        TextView dateText = (TextView) dialog.findViewById(R.id.id_date_credit);
        TextView clientText = (TextView) dialog.findViewById(R.id.id_client_credit);
        TextView montantVenteText = (TextView) dialog.findViewById(R.id.id_montant_vente_credit);
        final TextView creditText = (TextView) dialog.findViewById(R.id.id_credit_credit);
        final TextView sommeRecueText = (TextView) dialog.findViewById(R.id.id_somme_recue_credit);
        final EditText paiementField = (EditText) dialog.findViewById(R.id.id_paiement_credit);
        Button validerButton = (Button) dialog.findViewById(R.id.id_valider_paiement_credit);
        Button annulerButton = (Button) dialog.findViewById(R.id.id_annuler_paiement_credit);


        dateText.setText(DateUtils.formatTimestamp(vente.getCreatedAt()));
        clientText.setText(FormatUtils.nullToEmpty(vente.getClientName()));
        montantVenteText.setText(FormatUtils.formatPrice(vente.getSaleAmount()));
        creditText.setText(FormatUtils.formatPrice(vente.getBalanceDue()));
        sommeRecueText.setText(FormatUtils.formatPrice(vente.getAmountReceived()));

        validerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so after an empty or refused amount the
                // user must reopen it to try again.
                dialog.dismiss();

                if (FieldValidator.validateNotEmptyField(paiementField)) {

                    // A payment up to the balance due is accepted; a larger one is refused with an
                    // error toast and nothing is saved.
                    if (FormatUtils.parseDecimal(paiementField).compareTo(vente.getBalanceDue()) <= 0) {
                        // The new figures come from the formatted texts shown in the dialog,
                        // parsed back to decimals. Example: received 1000, balance 500, payment
                        // 200 gives received 1200 and balance 300; a payment of 500 brings the
                        // balance to zero.
                        vente.setAmountReceived(FormatUtils.parsePrice(sommeRecueText).add(FormatUtils.parseDecimal(paiementField)));
                        vente.setBalanceDue(FormatUtils.parsePrice(creditText).subtract(FormatUtils.parseDecimal(paiementField)));
                        // The updated sale is saved and the list reloaded, so its row and the
                        // total reflect the payment.
                        VentesDao.update(vente);
                        showToast("Information", " Paiement crédit validé");
                        loadVentes();
                    } else {
                        showToast("Erreur", "La somme saisir est incorrecte");
                    }

                }

            }
        });

        annulerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Shows the progress dialog with id 111, then loads on a new thread; that thread dismisses the
     * dialog after posting the UI update.
     */
    public void loadVentes() {


        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Database reads and adapter construction run off the UI thread. Only the field
                // and view updates are posted back to it.
                loadAccess();
                final ArrayList<Ventes> liste = VentesDao.findOnCredit();

                final CreditsAdapter nouvelAdapter = new CreditsAdapter(getApplicationContext(), liste, CreditsClientsActivity.this);
                // The total starts at zero on every load and sums the balance due of each credit
                // sale. An empty list shows 0 sales and a zero amount. Each load sums into its own
                // variable, so two loads running at once (onActivityResult and onStart) do not
                // add into one shared total.
                BigDecimal total = BigDecimal.ZERO;
                for (Ventes vente : liste) {
                    total = total.add(vente.getBalanceDue());
                }
                // Copied into a final variable so the UI-thread runnable can capture it.
                final BigDecimal totalCredits = total;
                try {
                    // A short pause before the UI update; an interruption is only logged and the
                    // load carries on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The list, the adapter and the total are swapped in together on the UI
                        // thread, so search filtering and the displayed count refer to the same
                        // load.
                        ventesList = liste;
                        adapter = nouvelAdapter;
                        montantTotal = totalCredits;
                        nbVentesText.setText(" " + ventesList.size());
                        montantText.setText(FormatUtils.formatPrice(montantTotal));
                        recyclerView.setAdapter(adapter);

                    }
                });
                progressDialog.dismiss();
            }
        }).start();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whenever the cart screen returns, whatever its result code, so the list reflects
        // anything saved there.
        if (requestCode == this.requestCode) {
            loadVentes();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_clients);

        initViews();
        initListeners();

        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds one non-cancelable spinner dialog on the first call and returns that same instance
     * for any id, so the showDialog call in each load reuses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    showToast("Chargement des données interrompues", "Erreur");
                    removeDialog(111);
                }
            });

            progressDialog.setTitle("Chargement des données.");
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // ou bien STYLE_HORIZONTAL

        }
        return progressDialog;
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Reloading on each start refreshes the list when the user comes back from another screen,
        // such as the detail screen.
        loadVentes();
        // Read after the load has started; if nothing is stored under this key the given default
        // string is used. checkLicence passes it to LicenceDatabase.isLicenceValid when a deletion
        // is requested.
        licenceCode = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE).getString("CodeAleatoire", "utilisateur@stockgestionmagic");
    }
}
