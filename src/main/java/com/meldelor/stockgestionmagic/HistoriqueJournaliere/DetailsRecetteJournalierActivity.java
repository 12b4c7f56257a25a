/*
 * Lists every sale recorded on one day, chosen by the Annee, Mois and Jour extras, in a
 * RecyclerView, and lets the user search it, keep only paid or unpaid sales, open a sale, delete
 * it, or record a credit payment on it. reload and filterVentes work on a worker thread, build a
 * new HistoriqueJournalierAdapter and attach it on the UI thread, while one shared ProgressDialog,
 * shown through showDialog(111), covers the wait. The activity passes itself to the adapter, and
 * its public methods openDetails, showDeleteDialog and showCreditPaymentDialog write through
 * VentesDao and DetailsVentesDao and then call reload. onStart reads the licence code before its
 * first reload, and that reload loads the access settings, so both are in place before checkAccess
 * and showDeleteDialog read them.
 */
package com.meldelor.stockgestionmagic.HistoriqueJournaliere;

import android.annotation.SuppressLint;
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

import com.meldelor.stockgestionmagic.DetailsVenteActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.HistoriqueJournalierAdapter;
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
import java.sql.Date;
import java.util.ArrayList;

public class DetailsRecetteJournalierActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText searchField;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Full list of the day's sales from the last reload; filterVentes always filters this list,
     * not the currently displayed one.
     */
    private ArrayList<Ventes> ventes;
    HistoriqueJournalierAdapter adapter;
    /**
     * Set by loadAccess inside reload, so it is null until the first reload has run.
     */
    VendeurAccess deleteAccess;
    VendeurAccess hideProfitAccess;
    /**
     * Start of the day shown; loadVentes derives the next day's bound from it.
     */
    private Date date;

    /**
     * Created lazily by onCreateDialog and shared by every reload and filter run.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Chosen in the filter sheet and read by filterVentes on its worker thread, so it must be set
     * before that thread starts.
     */
    private boolean showPaid = true;
    /**
     * Licence code read from SharedPreferences in onStart and checked by checkAccess.
     */
    String codeAleatoire;
    public boolean isAdministrateur;

    /**Verifie si l'aplication est inscrit et si l'user dispose d'un privilege
     * @param privilege : boolean represantant le privilege pour effectuer une action
     * @return true si elle se licence existe et si elle a repose le controle de privilege
     * false dans le cas contraire
     */
    private boolean checkAccess(boolean privilege){
        // Administrators pass whatever privilege holds; with an invalid licence the result is
        // false after an error toast, and with a valid licence but neither right it is false with
        // no message here.
        boolean turn = false;
        if (LicenceDatabase.isLicenceValid(codeAleatoire)){
            if (isAdministrateur || privilege){
                return true;
            }
        }
        else {
            showToast("Erreur","Veuillez acheter l'application");
        }
        return turn;
    }
    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_historique_vente_journaliere);
        searchField = (EditText) findViewById(R.id.id_recherche_vente_journaliere);
        fab = (FloatingActionButton) findViewById(R.id.fab_recette_journaliere);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_journaliere);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initListeners(){

        // Defaults to false when the caller did not supply the flag; it is forwarded to
        // DetailsVenteActivity by openDetails.
        isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur",false);

        int annee = getIntent().getExtras().getInt("Annee");
        int mois = getIntent().getExtras().getInt("Mois");
        int jour = getIntent().getExtras().getInt("Jour");

        // The deprecated java.sql.Date constructor reads the year as years after 1900 and the
        // month from 0, so the extras must already be in that form.
        date = new Date(annee,mois,jour);

        toolbar.setTitle("Liste des ventes du");
        toolbar.setSubtitle(DateUtils.formatSqlDate(date));
        setSupportActionBar(toolbar);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A non-empty search narrows the current adapter; clearing the field rereads the
                // day from the database, which also drops any paid or unpaid filter.
                if (!searchField.getText().toString().isEmpty()) {
                    // Text typed before the first load ends has no adapter to filter yet.
                    if (adapter != null) adapter.filter(charSequence.toString());
                }
                else {
                    reload();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
    }

    private void loadVentes(){
        // The upper bound is the next day; the deprecated Date constructor rolls an overflowing
        // day forward, so a day of 31 in month 0 gives day 32, which becomes the first of month 1.
        ventes = VentesDao.findBetween(date,new Date(date.getYear(),date.getMonth(),date.getDate()+1));
    }

    private void showFilterDialog(){
        View view = getLayoutInflater().inflate(R.layout.fab_ma_caisse,null);
        final BottomSheetDialog dialog = new BottomSheetDialog(DetailsRecetteJournalierActivity.this);

        Button ajouterVente = (Button) view.findViewById(R.id.id_fab_ajouter_vente_caisse);
        Button montrerVentesSoldees = (Button) view.findViewById(R.id.id_fab_filtre_solde_caisse);
        Button montrerVentesNonSoldees = (Button) view.findViewById(R.id.id_fab_filtre_non_solde_caisse);

        // The sheet layout is shared with another screen; INVISIBLE hides the add button while
        // keeping its space in the layout.
        ajouterVente.setVisibility(View.INVISIBLE);

        montrerVentesSoldees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is set before filterVentes so its worker thread reads the new choice.
                showPaid = true;
                filterVentes();
            }
        });

        montrerVentesNonSoldees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showPaid = false;
                filterVentes();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    private void loadAccess(){
        // Reads the two stored permissions by their setting names; reload calls this every time,
        // so setting changes apply on the next refresh.
        deleteAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        hideProfitAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");
    }

    public void showDeleteDialog(final Ventes vente){
        // Needs deleteAccess, so it can only run after a reload has finished loading access; with
        // an invalid licence the user sees both the licence toast and the refusal toast.
        if (checkAccess(deleteAccess.isAccessGranted())){
            final Dialog dialog = new Dialog(DetailsRecetteJournalierActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialogue_confimation);

            Button valider = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annuler = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);

            TextView titre = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView message = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

            titre.setText("Supprimer une vente");
            message.setText("Voulez-vous supprimer la vente : "+vente.getCreatedAt()+" montant "+FormatUtils.formatPrice(vente.getSaleAmount())+" ?");

            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cette méthode va supprimer l'object sélectinné
                    dialog.dismiss();
                    // The sale row is deleted first, then its detail rows by the same sale id, and
                    // the list is reloaded so the removed sale disappears.
                    VentesDao.deleteById(vente.getSaleId());
                    DetailsVentesDao.deleteByVente(vente.getSaleId());
                    showToast("Information","Vente supprimée");
                    reload();


                }
            });

            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else {
            showToast("Erreur","Accès refusé");
        }
    }

    public void showToast(String type,String message){
        LayoutInflater inflater = getLayoutInflater();
        TextView textView = null;
        View customToast = null;
        //On attribue à notre Toast une durée ( Duration ) et un layout personnalisé (customToast)
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        //On va charger notre layout personnalisé
        switch (type){
            case "Erreur" :
                customToast = inflater.inflate(R.layout.toast_erreur,
                        (ViewGroup)findViewById(R.id.id_toast_erreur));
                textView = (TextView) customToast.findViewById(R.id.id_message_toast_erreur);
                break;

            case "Information" :
                customToast = inflater.inflate(R.layout.toast_information,
                        (ViewGroup)findViewById(R.id.id_toast_info));
                textView = (TextView) customToast.findViewById(R.id.id_message_toast_info);
                break;

            case "Validation" :
                customToast = inflater.inflate(R.layout.toast_ajouter,
                        (ViewGroup)findViewById(R.id.id_toast_ajouter));
                textView = (TextView) customToast.findViewById(R.id.id_message_toast_ajouter);
                break;
        }
        //On défint le text à afficher
        textView.setText(message);

        //On redéfinit la vue du Toast
        toast.setView(customToast);
        //On affiche le Toast
        toast.show();
    }

    public void openDetails(Ventes vente){
        Intent intent = new Intent(DetailsRecetteJournalierActivity.this,DetailsVenteActivity.class);
        // The target screen gets the sale id and the admin flag so it can load the sale and apply
        // the same rights.
        intent.putExtra("IdVente",vente.getSaleId());
        intent.putExtra("isAdministrateur",isAdministrateur);
        startActivity(intent);
    }

    public void showCreditPaymentDialog(final Ventes vente){
        final Dialog dialog = new Dialog(DetailsRecetteJournalierActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_paiement_credit);

        TextView date = (TextView) dialog.findViewById(R.id.id_date_credit);
        TextView client = (TextView) dialog.findViewById(R.id.id_client_credit);
        TextView montant = (TextView) dialog.findViewById(R.id.id_montant_vente_credit);
        final TextView credit = (TextView) dialog.findViewById(R.id.id_credit_credit);
        final TextView sommeRecue = (TextView) dialog.findViewById(R.id.id_somme_recue_credit);
        final EditText newpayment = (EditText) dialog.findViewById(R.id.id_paiement_credit);
        Button valider = (Button) dialog.findViewById(R.id.id_valider_paiement_credit);
        Button annuler = (Button) dialog.findViewById(R.id.id_annuler_paiement_credit);

        // The dialog shows the sale's date, client, total, remaining credit and amount already
        // received; the payment logic later reads the credit and received values back from these
        // views.
        date.setText(DateUtils.formatTimestamp(vente.getCreatedAt()));
        client.setText(FormatUtils.nullToEmpty(vente.getClientName()));
        montant.setText(FormatUtils.formatPrice(vente.getSaleAmount()));
        credit.setText(FormatUtils.formatPrice(vente.getBalanceDue()));
        sommeRecue.setText(FormatUtils.formatPrice(vente.getAmountReceived()));

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so an empty or too large amount dismisses
                // it and the user must reopen it to retry.
                dialog.dismiss();
                if (FieldValidator.validateNotEmptyField(newpayment)){
                    //Si le champ n'est pas vide alors on verifie que le nouveau paiement
                    //n'est pas supperieur au crédit restant
                    if (FormatUtils.parseDecimal(newpayment).compareTo(vente.getBalanceDue()) <= 0){
                        //On effectuera donc le nouveau paiement par la somme saisie par l'User
                        BigDecimal newPayement = FormatUtils.parsePrice(sommeRecue)
                                .add(FormatUtils.parseDecimal(newpayment));
                        // Example: received 3000 with credit 2000 and a payment of 500 becomes
                        // received 3500, and the next line turns the credit into 1500.
                        vente.setAmountReceived(newPayement);
                        // The credit is recomputed from the displayed text, while the limit check
                        // above compares against the sale's stored balance.
                        BigDecimal newCredit = FormatUtils.parsePrice(credit).subtract(FormatUtils.parseDecimal(newpayment));
                        vente.setBalanceDue(newCredit);
                        // The updated sale is saved and reload fetches it again, so the list shows
                        // the new paid state.
                        VentesDao.update(vente);
                        showToast("Information"," Paiement crédit validé");

                        reload();
                    }
                    else {
                        showToast("Erreur","La somme saisir est incorrecte");
                    }
                }
            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**Permet de rechcharger la liste
     *
     */
    public void reload(){
        // Id 111 goes through onCreateDialog, which returns the single shared ProgressDialog.
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database reads run on this worker thread so the UI thread does not block while
                // the day's sales load.
                loadVentes();
                loadAccess();
                // The adapter is built here but attached only in runOnUiThread, because views may
                // only be changed on the UI thread.
                adapter = new HistoriqueJournalierAdapter(getApplicationContext(),ventes,DetailsRecetteJournalierActivity.this);
                try {
                    // Short pause after building the adapter, before it is attached.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //Puis on definit le nouveau adapter
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });

                // Closes the shared loading dialog opened by showDialog(111).
                progressDialog.dismiss();
            }
        }).start();
    }

    /**Permet d'afficher uniquement les ventes soldées ou non soldées selon showPaid
     *
     */
    public void filterVentes(){
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a fresh list so the full day list in ventes stays intact for later
                // filters.
                ArrayList<Ventes> newVentes = new ArrayList<>();
                if (showPaid){
                    for (Ventes vente : ventes){
                        // A sale counts as paid when the amount received reaches its total: a 5000
                        // sale with 5000 received is kept, while one with 3000 received goes to
                        // the unpaid list below.
                        if (vente.getAmountReceived().compareTo(vente.getSaleAmount()) >= 0){
                            newVentes.add(vente);
                        }

                    }

                }
                else {
                    for (Ventes vente : ventes){
                        if (vente.getAmountReceived().compareTo(vente.getSaleAmount()) < 0){
                            newVentes.add(vente);
                        }

                    }
                }

                //Puis on definit le nouveau adapter
                adapter = new HistoriqueJournalierAdapter(getApplicationContext(),newVentes,DetailsRecetteJournalierActivity.this);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });

                // Closes the loading dialog that was shown before this filter run started.
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_recette_journalier);

        // Views must be found before initListeners, which sets the toolbar and attaches listeners
        // to them.
        initViews();
        initListeners();
        // Keeps the keyboard hidden on entry even though the search field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Create a progressdialog
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);

            // Set progressdialog title
            progressDialog.setTitle("Chargement des données.");

            // Set progressdialog message
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            return progressDialog;
        }
        return progressDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_caisse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh menu item rereads the day from the database and clears any paid or unpaid
        // filter.
        if (item.getItemId() == R.id.id_menu_actualister_caisse) {
            reload();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint({"MissingPermission", "HardwareIds"})
    protected void onStart() {
        super.onStart();
        // Fallback code used when no licence code has been saved under CodeAleatoire.
        String code = "demo@stockgestionmagic";
        SharedPreferences sharedPreferences = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE);
        codeAleatoire = sharedPreferences.getString("CodeAleatoire",code);

        // Reloading in onStart refreshes the list every time the screen becomes visible again,
        // such as after returning from DetailsVenteActivity.
        reload();
    }

}
