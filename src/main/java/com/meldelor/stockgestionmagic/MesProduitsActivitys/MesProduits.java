/*
 * Lists the products with their count, the stock value at sale price and the potential profit, and
 * offers search, filter views, adding, editing, deleting, restocking and opening the promotion
 * screen. chargerProduits is the reload path: on a worker thread it reads the products and the
 * five seller permissions and computes the totals, then installs a new ProduitsAdapter through
 * afficherProduits on the UI thread. The adapter receives this activity, so editProduit,
 * deleteProduit, restockProduit and onProduitLongClick are open to it. Each of these, and the add
 * button, goes through verifierAcces, which needs the licence code read in onStart.
 */
package com.meldelor.stockgestionmagic.MesProduitsActivitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.meldelor.stockgestionmagic.PromotionActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.ProduitsAdapter;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MesProduits extends AppCompatActivity {

    /**
     * Full product list from the last load; each search keystroke starts again from it.
     */
    ArrayList<Produits> produitsList;
    private Toolbar toolbar;
    private EditText rechercheEditText;
    private FloatingActionButton fab;
    private TextView montantView, nombreProduitsView, beneficeView;
    private RecyclerView recyclerView;
    /**
     * Replaced on each reload and on each search keystroke, so the fab filters act on whatever
     * list is shown at that moment.
     */
    private ProduitsAdapter adapter;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(MesProduits.this);
    private ProgressDialog progressDialog = null;
    /**
     * Licence code from shared preferences, refreshed in onStart.
     */
    String codeLicence;
    /**
     * Both totals are reset to zero at each load before summing, so repeated reloads do not
     * accumulate.
     */
    BigDecimal montantTotal = BigDecimal.ZERO;
    BigDecimal beneficeTotal = BigDecimal.ZERO;
    /**
     * Seller permissions, set only by chargerAcces during a load; they are null until the first
     * load has run.
     */
    VendeurAccess ajoutAccess;
    VendeurAccess modificationAccess;
    VendeurAccess suppressionAccess;
    VendeurAccess approvisionnementAccess;
    VendeurAccess masquerBeneficeAccess;

    /**
     * Read from the launching intent. An administrator passes every permission check and always
     * sees the profit line.
     */
    public boolean administrateur;

    /**
     * A new adapter is built each time instead of updating the old one, so any filter applied to
     * the previous adapter is dropped.
     */
    private void afficherProduits(ArrayList<Produits> list) {
        adapter = new ProduitsAdapter(list, MesProduits.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Example: with a valid licence, a seller whose permission is off gets false without a message
     * here, and the caller then shows the refusal. With an invalid licence it shows the purchase
     * message and returns false, and the caller also shows the refusal.
     */
    private boolean verifierAcces(boolean access) {
        if (LicenceDatabase.isLicenceValid(codeLicence)) {
            return administrateur || access;
        } else {
            afficherMessage("Erreur", "Veuillez acheter l'application");
            return false;
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_mes_produits);
        setSupportActionBar(toolbar);
        montantView = (TextView) findViewById(R.id.id_montant_mes_produits);
        nombreProduitsView = (TextView) findViewById(R.id.id_nombre_produits_mes_produits);
        beneficeView = (TextView) findViewById(R.id.id_benefice_mes_produits);
        rechercheEditText = (EditText) findViewById(R.id.id_recherche_mes_produits);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_mes_produits);
        recyclerView.setLayoutManager(layoutManager);
        fab = (FloatingActionButton) findViewById(R.id.fab_mes_produits);
    }

    private void initEvents() {
        // getExtras() must be non-null, so the launching intent needs at least one extra; a
        // missing flag defaults to non-administrator.
        administrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);
        rechercheEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the full list again, so deleting characters widens the result.
                afficherProduits(produitsList);
                if (!rechercheEditText.getText().toString().isEmpty()) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherMenuFab();
            }
        });
    }

    private void afficherMenuFab() {
        // Bottom sheet of actions; each button closes the sheet first so a refusal message, the
        // next screen or the filtered list is not left behind it.
        View view = getLayoutInflater().inflate(R.layout.fab_mes_produits, null);
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(MesProduits.this);

        Button buttonAjouter = (Button) view.findViewById(R.id.id_fab_ajouter_produit);
        Button buttonTous = (Button) view.findViewById(R.id.id_fab_tous_produits);
        Button buttonEnStock = (Button) view.findViewById(R.id.id_fab_produits_en_stock);
        Button buttonPromotion = (Button) view.findViewById(R.id.id_fab_produits_promotion);
        Button buttonStockFaible = (Button) view.findViewById(R.id.id_fab_produits_stock_faible);

        buttonAjouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                // Adding is checked against the add permission loaded by the last chargerProduits.
                if (verifierAcces(ajoutAccess.isAccessGranted())) {
                    Intent intent = new Intent(MesProduits.this, Ajouter_Modifier_Produit.class);
                    intent.putExtra("Amodifier", false);
                    startActivity(intent);
                } else {
                    afficherMessage("Erreur", "Accès réfusé");
                }
            }
        });
        buttonTous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                // The filters call the adapter currently shown; as wired here, the all-products
                // button passes true and the in-stock button passes false.
                adapter.filterByStock(true);
            }
        });
        buttonEnStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                adapter.filterByStock(false);
            }
        });
        buttonPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                adapter.filterPromotions();
            }
        });
        buttonStockFaible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                adapter.filterLowStock();
            }
        });
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    private void chargerAcces() {
        ajoutAccess = ParametreBooleanDao.loadAccess("AjouterMesProduits");
        modificationAccess = ParametreBooleanDao.loadAccess("ModifierMesProduits");
        suppressionAccess = ParametreBooleanDao.loadAccess("SuppressionMesProduits");
        approvisionnementAccess = ParametreBooleanDao.loadAccess("ApprovisionnementMesProduits");
        masquerBeneficeAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");
    }

    public void editProduit(Produits produit) {
        if (verifierAcces(modificationAccess.isAccessGranted())) {
            Intent intent = new Intent(MesProduits.this, Ajouter_Modifier_Produit.class);
            intent.putExtra("Amodifier", true);
            // The id is sent as an int, narrowed from the product's id value, together with
            // Amodifier true so the shared add/edit screen opens in edit mode.
            intent.putExtra("IdProduit", produit.getId().intValue());
            startActivity(intent);
        } else {
            afficherMessage("Erreur", "Accès réfusé");
        }
    }

    public void deleteProduit(final Produits produit) {
        if (verifierAcces(suppressionAccess.isAccessGranted())) {
            final Dialog dialogue = new Dialog(MesProduits.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_confimation);
            Button validerButton = dialogue.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annulerButton = dialogue.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titreTextView = dialogue.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView messageTextView = dialogue.findViewById(R.id.id_message_dialogue_confirmation);
            titreTextView.setText("Supprimer un produit");
            messageTextView.setText("Voulez-vous supprimer le produit : " + produit.getDesignation() + " ?");

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product is deleted before the dialog closes, then the reload refreshes
                    // the list and the totals.
                    ProduitDao.deleteProduit(produit);
                    dialogue.dismiss();
                    afficherMessage("Information", "Produit supprimé");
                    chargerProduits();
                }
            });
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });
            dialogue.show();
        } else {
            afficherMessage("Erreur", "Accès réfusé");
        }
    }

    /**
     * The quantity typed is added to the stock; the alert threshold is shown and may be changed in
     * the same dialog, both written by updateStockAndThreshold.
     */
    public void restockProduit(final Produits produit) {
        if (verifierAcces(approvisionnementAccess.isAccessGranted())) {
            final Dialog dialogue = new Dialog(MesProduits.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_approvisionnement_produit);
            TextView designationView = dialogue.findViewById(R.id.id_designation_approvisionnement_produit);
            final EditText quantiteEditText = dialogue.findViewById(R.id.id_quantite_approvisionnement_produit);
            final EditText seuilEditText = dialogue.findViewById(R.id.id_seuil_approvisionnement_produit);
            Button validerButton = dialogue.findViewById(R.id.id_valider_approvisionnement_produit);
            Button annulerButton = dialogue.findViewById(R.id.id_annuler_approvisionnement_produit);
            designationView.setText(FormatUtils.nullToEmpty(produit.getDesignation()));
            // The threshold field starts with the current value, so leaving it untouched keeps
            // that value.
            seuilEditText.setText(FormatUtils.formatDecimal(produit.getSeuilStock()));

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty quantity nothing happens and the dialog stays open, because
                    // dismissal is inside the check.
                    if (FieldValidator.validateNotEmptyField(quantiteEditText)) {
                        dialogue.dismiss();
                        // Example: a stock of 10 with 5 typed becomes 15; the threshold is
                        // replaced by whatever the field holds.
                        produit.setStockQuantity(produit.getStockQuantity().add(FormatUtils.parseDecimal(quantiteEditText)));
                        produit.setSeuilStock(FormatUtils.parseDecimal(seuilEditText));
                        ProduitDao.updateStockAndThreshold(produit);
                        afficherMessage("Information", "Produit approvisionné");
                        chargerProduits();
                    }
                }
            });
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });
            dialogue.show();
        } else {
            afficherMessage("Erreur", "Accès réfusé");
        }
    }

    /**
     * Opening the promotion screen is guarded by the edit permission, not by a separate one.
     */
    public void onProduitLongClick(Produits produit) {
        if (verifierAcces(modificationAccess.isAccessGranted())) {
            Intent intent = new Intent(MesProduits.this, PromotionActivity.class);
            intent.putExtra("IdProduit", produit.getId().intValue());
            startActivity(intent);
        } else {
            afficherMessage("Erreur", "Accès réfusé");
        }
    }

    /**
     * Only the three titles in the switch have a layout; every caller here passes one of them.
     */
    public void afficherMessage(String titre, String message) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = null;
        TextView textView = null;
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        switch (titre) {
            case "Erreur":
                view = layoutInflater.inflate(R.layout.toast_erreur, (ViewGroup)
                        findViewById(R.id.id_toast_erreur));
                textView = (TextView) view.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                view = layoutInflater.inflate(R.layout.toast_ajouter, (ViewGroup)
                        findViewById(R.id.id_toast_ajouter));
                textView = (TextView) view.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Information":
                view = layoutInflater.inflate(R.layout.toast_information, (ViewGroup)
                        findViewById(R.id.id_toast_info));
                textView = (TextView) view.findViewById(R.id.id_message_toast_info);
                break;
        }
        textView.setText(message);
        toast.setView(view);
        toast.show();
    }

    /**
     * Reloads the products on a worker thread, then the list, the count, the stock value at the
     * sale price and the potential profit (hidden from a seller while MasquerBenefice is on).
     */
    public void chargerProduits() {
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Products and permissions are read off the UI thread; views are updated only
                // inside runOnUiThread.
                produitsList = ProduitDao.listProduits();
                // Permissions are reloaded with the list, so a change to a seller permission
                // applies from the next load.
                chargerAcces();
                montantTotal = BigDecimal.ZERO;
                beneficeTotal = BigDecimal.ZERO;
                for (Produits produit : produitsList) {
                    // Example: a sale price of 1500, a purchase price of 1000 and a stock of 4 add
                    // 6000 to the value and 2000 to the profit. A product priced below its
                    // purchase price lowers the profit.
                    montantTotal = montantTotal.add(produit.getPrixVente().multiply(produit.getStockQuantity()));
                    beneficeTotal = beneficeTotal.add(produit.getPrixVente().subtract(produit.getPrixAchat())
                            .multiply(produit.getStockQuantity()));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afficherProduits(produitsList);
                        nombreProduitsView.setText("" + produitsList.size());
                        montantView.setText(FormatUtils.formatPrice(montantTotal));
                        beneficeView.setText("Bénéfice " + FormatUtils.formatPrice(beneficeTotal));
                        beneficeView.setVisibility(administrateur || !masquerBeneficeAccess.isAccessGranted()
                                ? View.VISIBLE : View.GONE);
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_produits);
        initViews();
        initEvents();
        // Keeps the keyboard hidden on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored: one non-cancelable spinner is built on first use and reused for every
        // load.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MesProduits.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    /**
     * The list reloads on every start, so a product added, edited or put on promotion in the
     * screens started from here shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences codeLicenceSP = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE);
        // A missing code falls back to the default string, which then goes to the licence check.
        codeLicence = codeLicenceSP.getString("CodeAleatoire", "defaut@licence.example");
        chargerProduits();
    }
}
