/*
 * Runs a point-of-sale basket screen: the user picks in-stock products with a quantity and price,
 * sees the running total and the change due, and then records the sale either as fully paid or on
 * credit. Products go through showAjouterProduitDialog into the shared panier list, and
 * refreshBasket turns that list into the adapter, the total shown and the totalBenefice field.
 * Saving a sale reads the shown total and the client field. It writes the sale, its detail lines
 * and the new stock levels, then may send an SMS report and raise a low-stock notification. The
 * shared progressDialog is created through onCreateDialog and is shown and dismissed around each
 * background task.
 */
package com.meldelor.stockgestionmagic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.MesProduitsActivitys.MesProduits;
import com.meldelor.stockgestionmagic.Services.ServicePlayer;
import com.meldelor.stockgestionmagic.Services.ServiceSMS;
import com.meldelor.stockgestionmagic.adapter.PanierAdapter;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A screen that needs the "isAdministrateur" extra in its launch intent and holds one basket for
 * its whole life; leaving the screen discards the basket unless a sale was saved.
 */
public class PanierClientActivity extends AppCompatActivity {
    /**
     * The shown sale total in montantVenteView is the value that the change, the credit and the
     * saved sale amount are all parsed back from, so it must be refreshed whenever the basket
     * changes.
     */
    private TextView montantVenteView, textMontantVente, monnaieView;
    private EditText sommeRecueField;
    private AutoCompleteTextView nomClientField;
    BottomNavigationView bottomNav;
    private RecyclerView recyclerView;
    /**
     * The basket is an ordered list that may hold several lines for the same product id; the
     * adapter, the totals, the stock checks and saveSale all read this same list.
     */
    private ArrayList<Produits> panier;
    /**
     * A single progress dialog is shared by every background task; it is created once in
     * onCreateDialog and stays null until the first showDialog call.
     */
    private ProgressDialog progressDialog = null;
    private boolean isAdministrateur;
    ArrayAdapter<String> clientNamesAdapter;
    ArrayAdapter<String> produitNamesAdapter;
    Toolbar toolbar;
    private PanierAdapter panierAdapter;
    /**
     * Totals are rebuilt from scratch by refreshBasket; saveSale reads totalBenefice as the profit
     * of the whole sale.
     */
    BigDecimal totalMontant = BigDecimal.ZERO, totalBenefice = BigDecimal.ZERO, totalQuantite = BigDecimal.ZERO;
    /**
     * Set each time the product spinner changes; the quantity check and the save button both act
     * on whichever product this points to at that moment.
     */
    private Produits selectedProduit;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Rebuilt on each saved sale and sent as the text of the sales-report SMS.
     */
    String rapport = new String();

    /**
     * Binds the views and creates an empty basket; it must run before setListeners, which attaches
     * watchers to the fields found here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_panier_client);
        setSupportActionBar(toolbar);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; the
        // flag is later passed on to the product-list screen that the stock alert opens.
        isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);

        nomClientField = (AutoCompleteTextView) findViewById(R.id.id_nom_client_panier_client);
        textMontantVente = (TextView) findViewById(R.id.id_text_montant_vente_panier);
        sommeRecueField = (EditText) findViewById(R.id.id_somme_recu_panier_client);
        montantVenteView = (TextView) findViewById(R.id.id_montant_vente_panier);
        monnaieView = (TextView) findViewById(R.id.id_monnaie_vente_panier);
        bottomNav = (BottomNavigationView) findViewById(R.id.id_bnav_panier_client);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_panier_client);
        recyclerView.setLayoutManager(layoutManager);
        panier = new ArrayList<>();

        // The three bottom-bar actions route to validate, cancel or add-product; each action acts
        // only through dialogs or finish(), so none of them changes the bar itself.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.id_valider_vente_panier_client:
                        validerVente();
                        break;
                    case R.id.id_annuler_vente_panier_client:
                        annulerVente();
                        break;
                    case R.id.id_ajouter_produit_panier_client:
                        showAjouterProduitDialog();
                        break;
                }
                // Returning false tells BottomNavigationView not to mark the tapped item as
                // selected, so the bar acts as a set of buttons instead of tabs.
                return false;
            }
        });
    }

    /**
     * Wires the live change calculation, the client name lookup by contact number and the shortcut
     * that fills the received sum with the full total.
     */
    private void setListeners() {
        sommeRecueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Change equals received minus the shown total. For example, a received sum of
                // 5000 against a total of 3500 shows 1500, and 3000 against 3500 shows -500. An
                // empty field shows zero instead of parsing.
                monnaieView.setText(FormatUtils.formatPrice(!sommeRecueField.getText().toString().isEmpty() ? FormatUtils.parseDecimal(sommeRecueField).subtract(FormatUtils.parsePrice(montantVenteView)) : BigDecimal.ZERO));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nomClientField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // When the chosen suggestion is made only of digits, it is treated as a contact
                // number: the client is looked up by contact and the field is replaced with that
                // client's name.
                if (TextUtils.isDigitsOnly(nomClientField.getText().toString())) {
                    Partenaire partenaire = ClientDao.findByContact(nomClientField.getText().toString());
                    nomClientField.setText(partenaire.getName());
                }
            }
        });

        textMontantVente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the total into the received field; this fires the watcher above, so the
                // change shown drops to zero.
                sommeRecueField.setText(FormatUtils.formatDecimal(FormatUtils.parsePrice(montantVenteView)));
            }
        });
    }

    /**
     * validation de la vente
     */
    private void validerVente() {
        // An empty basket makes the button do nothing. Otherwise a received sum at least equal to
        // the total saves at once, and a smaller one asks whether to sell on credit.
        if (panier != null && panier.size() > 0) {
            if (FormatUtils.parseDecimal(sommeRecueField).compareTo(FormatUtils.parsePrice(montantVenteView)) >= 0) {
                Ventes vente = new Ventes();
                // On the fully paid path, the amount recorded as received is the sale total rather
                // than the typed sum, and the balance due is zero.
                vente.setAmountReceived(FormatUtils.parsePrice(montantVenteView));
                vente.setBalanceDue(BigDecimal.ZERO);
                saveSale(vente);

                showToast("Information", "Vente enrégistrée");
                // finish() is called right after saveSale returns; the saving itself is posted to
                // the UI thread and runs after this handler ends.
                finish();
            } else {
                // The confirmation dialog uses the shared layout with a title, a message and two
                // buttons; the same pattern appears in annulerVente, confirmRemoveProduit and
                // onBackPressed.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialogue_confimation);

                Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
                Button negative = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
                TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
                TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

                titre.setText("Vendre à crédit");
                message.setText("La somme reçue du client " + FormatUtils.formatPrice(FormatUtils.parseDecimal(sommeRecueField)) + " est inferieure au montant de son panier " + FormatUtils.formatPrice(FormatUtils.parsePrice(montantVenteView)) + ". \n Voulez-vous vendre à crédit ?");

                valider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ventes vente = new Ventes();
                        vente.setAmountReceived(FormatUtils.parseDecimal(sommeRecueField));
                        // Credit owed is the total minus the sum received. For example, a total of
                        // 10000 with 6000 received records 4000 as the balance due and 6000 as the
                        // amount received.
                        vente.setBalanceDue(FormatUtils.parsePrice(montantVenteView).subtract(FormatUtils.parseDecimal(sommeRecueField)));
                        saveSale(vente);

                        showToast("Information", "Vente a crédit enrégistrée");
                        finish();
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Enregistrement de la vente
     */
    private void saveSale(final Ventes vente) {
        showDialog(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vente.setSaleAmount(FormatUtils.parsePrice(montantVenteView));
                        // A blank client field is saved as "Client inconnu"; any other name is
                        // trimmed, and a client with that name is created if none exists yet.
                        vente.setClientName((nomClientField.getText().toString().isEmpty()) ? "Client inconnu" : FormatUtils.getTrimmedText(nomClientField));

                        if (!ClientDao.existsByName(vente.getClientName())) {
                            Partenaire partenaire = new Partenaire();
                            partenaire.setName(vente.getClientName());
                            ClientDao.insert(partenaire);
                        }
                        // Profit comes from totalBenefice as last computed by refreshBasket, not
                        // from the lines re-read here.
                        vente.setProfit(totalBenefice);
                        // The creation timestamp is also the key used just below to get back the
                        // new sale's id, so it must be set before the insert.
                        vente.setCreatedAt(DateValueDao.getCurrentTimestamp());
                        VentesDao.insert(vente);

                        rapport = "Rapport vente caisse " + DateUtils.formatTimestamp(vente.getCreatedAt()) + "\n";
                        rapport += "Client " + FormatUtils.nullToEmpty(vente.getClientName()) + "\n";
                        rapport += "Recette " + FormatUtils.formatPrice(vente.getSaleAmount()) + "\n";
                        rapport += "Bénéfice " + FormatUtils.formatPrice(vente.getProfit()) + "\n";
                        rapport += "Credit " + FormatUtils.formatPrice(vente.getBalanceDue()) + "\n";
                        rapport += "Somme reçue " + FormatUtils.formatPrice(vente.getAmountReceived()) + "\n\n";
                        ArrayList<Produits> produits = new ArrayList<Produits>();
                        // The sale id is found by looking up the timestamp that was just inserted,
                        // and every detail line below is linked to it.
                        int IDVente = VentesDao.findIdByDate(vente.getCreatedAt());
                        rapport += "Liste des produits vendus\n";
                        // For each basket line, the loop writes one detail row, updates the stock,
                        // may add the product to the alert list and appends a block to the report.
                        for (final Produits produit : panier) {
                            DetailsVentes detailsVente = new DetailsVentes();
                            detailsVente.setSaleId(IDVente);
                            detailsVente.setSaleDate(vente.getCreatedAt());
                            detailsVente.setDesignation(produit.getDesignation());
                            detailsVente.setLineTotal(produit.getLineAmount());
                            detailsVente.setUnitPrice(produit.getPrixVente());
                            detailsVente.setQuantity(produit.getQuantitySold());
                            detailsVente.setBenefice(produit.getBenefice());
                            DetailsVentesDao.insert(detailsVente);

                            // Remaining stock is the stored stock minus the quantity sold. For
                            // example, 10 in stock with 3 sold leaves 7, which is written back to
                            // the product.
                            BigDecimal resteStock = ProduitDao.findProduitById(produit.getId()).getStockQuantity().subtract(produit.getQuantitySold());
                            produit.setStockQuantity(resteStock);
                            ProduitDao.updateQtStock(produit);

                            // A product whose remaining stock is at or below its threshold is
                            // queued for the alert. For example, a threshold of 5 with 5 left
                            // triggers it, and 6 left does not.
                            if (produit.getStockQuantity().compareTo(produit.getSeuilStock()) <= 0) {
                                produits.add(produit);
                            }
                            rapport += "Désignation: " + FormatUtils.nullToEmpty(produit.getDesignation()) + "\n";
                            rapport += "Prix de vente: " + FormatUtils.formatPrice(produit.getPrixVente()) + "\n";
                            rapport += "Qt vendues: " + FormatUtils.formatDecimal(produit.getQuantitySold()) + "\n";
                            rapport += "Montant vente: " + FormatUtils.formatPrice(produit.getLineAmount()) + "\n";
                            rapport += "Bénéfice: " + FormatUtils.formatPrice(produit.getBenefice()) + "\n";
                            rapport += "Reste stock: " + FormatUtils.formatDecimal(resteStock) + "\n\n";
                        }

                        // Envoi rapport de vente par sms
                        if (ParametreBooleanDao.loadAccess("SMSCaisse").isAccessGranted() && StringParameterTable.getParameter("NumeroRapportSMS") != null) {
                            String numberSmsRapport = StringParameterTable.getParameter("NumeroRapportSMS");

                            Intent serviceSms = new Intent(PanierClientActivity.this, ServiceSMS.class);
                            serviceSms.putExtra("messageSMS", rapport);
                            serviceSms.putExtra("numberSMS", numberSmsRapport);
                            startService(serviceSms);
                        }

                        // Création d'une alerte sur le seuil de stock d'un produit
                        String textMessage = "Stock Gestion Magic 1.0 \n Alert seuil stock\n";
                        // The alert action opens the product list as a fresh task and passes the
                        // administrator flag along.
                        Intent notificationIntent = new Intent(PanierClientActivity.this, MesProduits.class);
                        notificationIntent.putExtra("isAdministrateur", isAdministrateur);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // The request code is taken from the current time in milliseconds, cast to
                        // int, so each sale gets its own PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) Calendar.getInstance().getTimeInMillis(), notificationIntent, 0);

                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        inboxStyle.setBigContentTitle("Alert Seuil Stock");
                        inboxStyle.addLine("Stock Gestion Magic 1.0 \n Alert seuil stock\n");
                        // A notification is built only when at least one product reached its
                        // threshold; the text is also collected into textMessage for the SMS.
                        if (produits.size() > 0) {
                            for (Produits p : produits) {
                                textMessage += p.getDesignation() + " Stock restant " + p.getStockQuantity() + "\n";
                                inboxStyle.addLine(p.getDesignation() + " Stock restant " + p.getStockQuantity() + "\n");
                            }
                            inboxStyle.addLine("Veuillez consulter les produits concernés");

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("Alert Seuil stock")
                                    .setContentText("Message d'alert stock")
                                    .setStyle(inboxStyle)
                                    .addAction(R.mipmap.ic_launcher, "Consulter Mes produits", contentIntent);

                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification id 0 is fixed, so a newer stock alert replaces the one
                            // already shown.
                            nm.notify(0, builder.build());

                            Intent intent = new Intent(getBaseContext(), ServicePlayer.class);
                            // ServicePlayer is started alongside each stock-alert notification.
                            startService(intent);

                            // Envoi d'un SMS pour une alerte sur le seuil d'un produit
                            if (ParametreBooleanDao.loadAccess("AlertSeuilStock").isAccessGranted() && ParametreBooleanDao.loadAccess("AlertStockSMS").isAccessGranted() && StringParameterTable.getParameter("NumeroRapportSMS") != null) {
                                String numberSmsRapport = StringParameterTable.getParameter("NumeroRapportSMS");

                                Intent serviceSms = new Intent(PanierClientActivity.this, ServiceSMS.class);
                                serviceSms.putExtra("messageSMS", textMessage);
                                serviceSms.putExtra("numberSMS", numberSmsRapport);
                                startService(serviceSms);
                            }
                        }

                        // Dismissed only after all the work above, since the whole block runs in
                        // one UI-thread pass.
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * annule la vente en cours avec confirmation de l'opération
     */
    private void annulerVente() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_confimation);

        Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
        Button negative = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
        TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
        TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

        titre.setText("Annuler cette vente");
        message.setText("Voulez-vous annuler cette vente ?");

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Ajoute un produit au panier du client
     */
    private void showAjouterProduitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_ajouter_produit_panier_client);

        EditText filterProduit = (EditText) dialog.findViewById(R.id.id_filtre_designation_ajouter_produit_panier_client);
        Button negative = (Button) dialog.findViewById(R.id.id_annuler_ajouter_produit_panier_client);
        Button save = (Button) dialog.findViewById(R.id.id_valider_ajouter_produit_panier_client);
        final Spinner produitSpinner = (Spinner) dialog.findViewById(R.id.id_produit_selectionne_ajouter_produit_panier_client);
        final TextView stockDisponible = (TextView) dialog.findViewById(R.id.id_stock_disponible_ajouter_produit_panier_client);
        final TextView promoProduit = (TextView) dialog.findViewById(R.id.id_produit_promo_produit_panier_client);
        final EditText qteVendues = (EditText) dialog.findViewById(R.id.id_qt_vendues_ajouter_produit_panier_client);
        final TextView rappelPrixVente = (TextView) dialog.findViewById(R.id.id_rappel_prix_vente_ajouter_produit_panier_client);
        final EditText prixVente = (EditText) dialog.findViewById(R.id.id_prix_vente_ajouter_produit_panier_client);
        final TextView montant = (TextView) dialog.findViewById(R.id.id_montant_ajouter_produit_panier_client);

        // The in-stock designations are loaded once per dialog; the text filter searches this
        // list, and produitNamesAdapter restores it.
        final ArrayList<String> designations = ProduitDao.listDesignationsEnStock();
        produitNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, designations);
        produitSpinner.setAdapter(produitNamesAdapter);

        produitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reloads the product from storage by its designation, so
                // selectedProduit is a new object carrying the stored stock, prices and promotion
                // dates.
                PanierClientActivity.this.selectedProduit = ProduitDao.findProduitByDesignation(FormatUtils.nullToEmpty(produitSpinner.getSelectedItem().toString()));
                stockDisponible.setText("Rappel Qt disponible: " + FormatUtils.formatQuantity(PanierClientActivity.this.selectedProduit));

                // The promotion price applies only when both dates are set and today is strictly
                // after the start and strictly before the end. On the start or end day itself, the
                // normal price path is taken.
                if (PanierClientActivity.this.selectedProduit.getPromotionStart() != null && PanierClientActivity.this.selectedProduit.getPromotionEnd() != null) {
                    java.sql.Date dateActuelle = DateValueDao.getCurrentDate();
                    if (PanierClientActivity.this.selectedProduit.getPromotionStart().before(dateActuelle) && PanierClientActivity.this.selectedProduit.getPromotionEnd().after(dateActuelle)) {
                        rappelPrixVente.setText("Rappel prix vente promo: " + FormatUtils.formatPrice(PanierClientActivity.this.selectedProduit.getPromotionPrice()));
                        promoProduit.setVisibility(View.VISIBLE);

                        final Animation clignotant = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                        promoProduit.startAnimation(clignotant);
                        // A promotion locks the price field to the promotion price. The normal
                        // path clears the field and leaves it editable, so the user types the
                        // price or taps the reminder.
                        prixVente.setText(FormatUtils.formatDecimal(PanierClientActivity.this.selectedProduit.getPromotionPrice()));
                        prixVente.setEnabled(false);
                    } else {
                        rappelPrixVente.setText("Rappel prix vente: " + FormatUtils.formatPrice(PanierClientActivity.this.selectedProduit.getPrixVente()));
                        promoProduit.setVisibility(View.INVISIBLE);
                        prixVente.setText("");
                        prixVente.setEnabled(true);
                    }
                } else {
                    rappelPrixVente.setText("Rappel prix vente: " + FormatUtils.formatPrice(PanierClientActivity.this.selectedProduit.getPrixVente()));
                    promoProduit.setVisibility(View.INVISIBLE);
                    prixVente.setText("");
                    prixVente.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rappelPrixVente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder text contains "PROMO" only when a promotion is active; then the tap
                // just shows a toast, and otherwise it fills the price field with the normal
                // selling price.
                if (FormatUtils.getTrimmedTextView(rappelPrixVente).toUpperCase().contains("PROMO")) {
                    showToast("Information", "Produit en promotion");
                } else {
                    prixVente.setText(FormatUtils.formatDecimal(PanierClientActivity.this.selectedProduit.getPrixVente()));
                }
            }
        });

        filterProduit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<String> resultat = new ArrayList<String>();
                if (!filterProduit.getText().toString().isEmpty()) {

                    if (TextUtils.isDigitsOnly(FormatUtils.getTrimmedEditText(filterProduit))) {
                        resultat = ProduitDao.listDesignationsEnStockByCodeBarre(FormatUtils.getTrimmedEditText(filterProduit));
                    } else {
                        for (String designation : designations) {
                            if (designation.toUpperCase().contains(FormatUtils.getTrimmedEditText(filterProduit).toUpperCase())) {
                                resultat.add(designation);
                            }
                        }
                    }

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinneritem, resultat);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Swapping the adapter changes the spinner's selection, which runs
                    // onItemSelected again and reloads selectedProduit; an empty result leaves
                    // nothing selected.
                    produitSpinner.setAdapter(arrayAdapter);
                } else {
                    // Clearing the filter restores the full in-stock list built when the dialog
                    // opened.
                    produitSpinner.setAdapter(produitNamesAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        prixVente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Line amount equals quantity times price. For example, 3 at 1200 shows 3600; the
                // save button later reads this same shown value back as the line amount.
                montant.setText(FormatUtils.formatPrice(FormatUtils.parseDecimal(qteVendues).multiply(FormatUtils.parseDecimal(prixVente))));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        qteVendues.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no product in stock the spinner is empty and no product is selected yet.
                if (produitSpinner.getSelectedItem() == null) return;
                // Quantities already in the basket for the same product id are added up, so stock
                // is checked against the whole basket and not only this line.
                BigDecimal qtPanier = BigDecimal.ZERO;
                for (Produits produits : panier) {
                    if (produits.getId().compareTo(PanierClientActivity.this.selectedProduit.getId()) == 0) {
                        qtPanier = qtPanier.add(produits.getQuantitySold());
                    }
                }
                if (qtPanier.compareTo(BigDecimal.ZERO) > 0) {
                    // With units of this product already in the basket, the new quantity plus
                    // those units must fit the stock. For example, stock 10 with 6 in the basket
                    // rejects 5 (total 11) and accepts 4.
                    BigDecimal qtTotale = qtPanier.add(FormatUtils.parseDecimal(qteVendues));
                    if (PanierClientActivity.this.selectedProduit.getStockQuantity().compareTo(qtTotale) < 0) {
                        qteVendues.setText("");
                        showToast("Erreur", "Vous avez " + qtPanier + " de ce produit dans le panier du client");
                    }
                } else if (FormatUtils.parseDecimal(qteVendues).compareTo(PanierClientActivity.this.selectedProduit.getStockQuantity()) > 0) {
                    showToast("Erreur", "Quantité saisie supérieure à la quantité disponible");
                    qteVendues.setText("");
                }
                // Recomputed after the check, so a rejected quantity leaves the amount at what the
                // cleared field parses to.
                montant.setText(FormatUtils.formatPrice(FormatUtils.parseDecimal(qteVendues).multiply(FormatUtils.parseDecimal(prixVente))));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Saving needs a selected product and non-empty quantity and price fields; the quantity
        // was already checked against stock as it was typed.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A filter that leaves the spinner empty selects nothing, so the product picked
                // before it is not added.
                if (produitSpinner.getSelectedItem() != null && FieldValidator.validateNotEmptyField(qteVendues) && FieldValidator.validateNotEmptyField(prixVente)) {

                    PanierClientActivity.this.selectedProduit.setPrixVente(FormatUtils.parseDecimal(prixVente));
                    PanierClientActivity.this.selectedProduit.setQuantitySold(FormatUtils.parseDecimal(qteVendues));
                    // The line amount is parsed back from the shown amount text, so it follows the
                    // last quantity and price that the watchers saw.
                    PanierClientActivity.this.selectedProduit.setLineAmount(FormatUtils.parsePrice(montant));
                    // Profit is the price typed in this dialog minus the purchase price, times the
                    // quantity sold. For example, (1200 - 800) × 3 = 1200.
                    PanierClientActivity.this.selectedProduit.setBenefice(PanierClientActivity.this.selectedProduit.getPrixVente().subtract(PanierClientActivity.this.selectedProduit.getPrixAchat()).multiply(PanierClientActivity.this.selectedProduit.getQuantitySold()));

                    // The same selectedProduit object becomes the basket line; a later spinner
                    // selection loads a new object and leaves this line unchanged.
                    panier.add(PanierClientActivity.this.selectedProduit);
                    dialog.dismiss();
                    refreshBasket();
                }
            }
        });
        dialog.show();
    }

    /**
     * Dialogue de confirmation de suppression d'un produit du panier du client
     */
    public void confirmRemoveProduit(final Produits produit) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_confimation);

        Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
        Button negative = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
        TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
        TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

        titre.setText("Supprimer un produit");
        message.setText("Voulez-vous supprimer le produit : " + produit.getDesignation() + " \n du panier du client?");

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panier.remove(produit);
                refreshBasket();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Toaste de confirmation, d'alerte d'erreur ou d'advertence
     */
    public void showToast(String type, String message) {

        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = null;
        TextView messageView = null;

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        switch (type) {
            case "Erreur":
                toastLayout = inflater.inflate(R.layout.toast_erreur, (ViewGroup) findViewById(R.id.id_toast_erreur));
                messageView = (TextView) toastLayout.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                toastLayout = inflater.inflate(R.layout.toast_ajouter, (ViewGroup) findViewById(R.id.id_toast_ajouter));
                messageView = (TextView) toastLayout.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Information":
                toastLayout = inflater.inflate(R.layout.toast_information, (ViewGroup) findViewById(R.id.id_toast_info));
                messageView = (TextView) toastLayout.findViewById(R.id.id_message_toast_info);
                break;
        }
        messageView.setText(message);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Actualisation du panier du client
     */
    public void refreshBasket() {
        showDialog(112);
        new Thread(new Runnable() {
            @Override
            public void run() {

                panierAdapter = new PanierAdapter(panier, PanierClientActivity.this);
                totalMontant = BigDecimal.ZERO;
                totalQuantite = BigDecimal.ZERO;
                totalBenefice = BigDecimal.ZERO;
                for (Produits produit : panier) {
                    totalMontant = totalMontant.add(produit.getLineAmount());
                    totalQuantite = totalQuantite.add(produit.getQuantitySold());
                    totalBenefice = totalBenefice.add(produit.getBenefice());
                }
                // A short pause of 100 ms before the result is handed to the UI thread.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the amount total is shown; totalQuantite is computed but not
                        // displayed here, and totalBenefice is kept for saveSale.
                        montantVenteView.setText(FormatUtils.formatPrice(totalMontant));
                        recyclerView.setAdapter(panierAdapter);
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Chargement de la liste des clients
     */
    public void loadClients() {
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> nomsClients = ClientDao.findAllNames();
                clientNamesAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinneritem, nomsClients);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    @SuppressLint("ResourceType")
                    public void run() {
                        nomClientField.setAdapter(clientNamesAdapter);
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (panier.size() > 0) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_confimation);

            Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button negative = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

            titre.setText("Annuler cette vente");
            message.setText("Voulez-vous annuler cette vente ?");

            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier_client);

        initViews();
        setListeners();
        // Keeps the soft keyboard hidden when the screen opens, so the user taps a field to type.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            if (id == 111)
                progressDialog.setMessage("Veuillez patienter...");
            else progressDialog.setMessage("Actualisation du panier");

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadClients();
    }
}
