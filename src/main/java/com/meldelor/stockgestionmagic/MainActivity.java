/*
 * Main menu screen of the stock app. It binds ten menu cards and reads an "isAdministrateur" flag
 * from the launching intent. Each card is gated on that flag alone, or on the flag OR a
 * per-feature seller permission loaded through ParametreBooleanDao. The sales-history card opens a
 * dialog whose callbacks open day, month or year pickers; each picker callback counts sales in the
 * chosen range through VentesDao and opens the matching history screen only when the count is
 * positive. onStart starts or stops ServiceCaisse depending on a stored daily-report setting.
 */
package com.meldelor.stockgestionmagic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.HistoriqueAnnuel.HistoriqueAnnuelActivity;
import com.meldelor.stockgestionmagic.HistoriqueJournaliere.HistoriqueJournalierActivity;
import com.meldelor.stockgestionmagic.HistoriqueMensuelle.HistoriqueMensuelleActivity;
import com.meldelor.stockgestionmagic.MesProduitsActivitys.MesProduits;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreActivity;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreSMSActivity;
import com.meldelor.stockgestionmagic.PartenaireActivitys.PartenairesActivity;
import com.meldelor.stockgestionmagic.Services.ServiceCaisse;
import com.meldelor.stockgestionmagic.filepicker.DateSelectDialog;
import com.meldelor.stockgestionmagic.filepicker.MonthYearSelectDialog;
import com.meldelor.stockgestionmagic.filepicker.SalesHistoryDialog;
import com.meldelor.stockgestionmagic.filepicker.YearSelectDialog;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

import java.sql.Date;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements DateSelectDialog.DateSelectListener,
        SalesHistoryDialog.SalesHistoryListener, YearSelectDialog.YearSelectListener,
        MonthYearSelectDialog.MonthYearSelectListener {
    /**
     * Set once in initListeners from the intent extras and read inside every click handler at
     * click time. Most launched screens receive it as an extra of the same name, so downstream
     * screens keep the same role.
     */
    private boolean isAdministrateur= false;

    private CardView menuMesProduits;
    private CardView menuAjouterVente;
    private CardView menuPartenaires;
    private CardView menuHistoriqueVente;
    private CardView menuGestionSms;
    private CardView menuLicence;
    private CardView menuParametre;
    private CardView menuDepensesJour;
    private CardView menuCreditsClients;
    private CardView menuInfoEntreprise;
    /**
     * A single dialog instance, created with the activity and reused on every history click. This
     * activity implements the listener interfaces for this dialog and the three pickers, so their
     * results arrive in the callback methods below.
     */
    SalesHistoryDialog salesHistoryDialog = new SalesHistoryDialog();


    /**
     * Must run after setContentView, because findViewById returns null before a layout is set.
     * Without that order, every setOnClickListener call in initListeners would fail.
     */
    private void initViews(){
        menuMesProduits = findViewById(R.id.id_menu_mes_produits);
        menuAjouterVente = findViewById(R.id.id_menu_ajouter_vente);
        menuPartenaires = findViewById(R.id.id_menu_partenares);
        menuCreditsClients = findViewById(R.id.id_menu_credits_clients);
        menuHistoriqueVente = findViewById(R.id.id_menu_historique_vente);
        menuGestionSms = findViewById(R.id.id_menu_gestion_sms);
        menuLicence = findViewById(R.id.id_menu_licence);
        menuParametre = findViewById(R.id.id_menu_parametre);
        menuDepensesJour = findViewById(R.id.id_menu_depenses_jour);
        menuInfoEntreprise= findViewById(R.id.id_menu_info_entreprise);

    }



    private void initListeners(){

        // getExtras() returns null when the intent carries no extras, and the next line
        // dereferences the result. The activity must therefore be started with at least one extra.
        Bundle extras =  getIntent().getExtras();

        // A missing key yields false, so the screen falls back to seller (non-administrator)
        // behaviour.
        isAdministrateur= extras.getBoolean("isAdministrateur", false);

        menuMesProduits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The permission is reloaded on every click, before the role check, so a changed
                // seller permission applies without recreating the screen. Administrators ignore
                // the loaded result, and both branches open the same screen with the same extra.
                VendeurAccess vendeurAccess= ParametreBooleanDao.loadAccess("ConsultationMesProduits");
                if (isAdministrateur) {
                    Intent intent;
                    intent = new Intent(MainActivity.this, MesProduits.class);
                    intent.putExtra("isAdministrateur", isAdministrateur);
                    startActivity(intent);
                }
                else{
                    if (vendeurAccess.isAccessGranted()) {
                        Intent intent;
                        intent = new Intent(MainActivity.this, MesProduits.class);
                        intent.putExtra("isAdministrateur", isAdministrateur);
                        startActivity(intent);
                    }
                    else {
                        showToast ("Erreur", "Accès réfusé");
                    }
                }

            }
        });

        menuAjouterVente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The till opens only when isDateExpired() returns true; a false result shows the
                // invalid-phone-date error instead. No role or permission check applies to this
                // card.
                if (DateValueDao.isDateExpired()){
                    Intent intent = new Intent(MainActivity.this, CaisseActivity.class);
                    intent.putExtra("isAdministrateur", isAdministrateur);
                    startActivity(intent);
                }
                else
                    showToast ("Erreur", "La date de votre téléphone n'est pas valide");

            }
        });

        menuPartenaires.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the products card, but with the permission key for partners.
                VendeurAccess vendeurAccess= ParametreBooleanDao.loadAccess("ConsultationMesPartenaires");

                if (isAdministrateur) {
                    Intent intent;
                    intent = new Intent(MainActivity.this, PartenairesActivity.class);
                    intent.putExtra("isAdministrateur", isAdministrateur);
                    startActivity(intent);
                }
                else{
                    if (vendeurAccess.isAccessGranted()) {
                        Intent intent;
                        intent = new Intent(MainActivity.this, PartenairesActivity.class);
                        intent.putExtra("isAdministrateur", isAdministrateur);
                        startActivity(intent);
                    }
                    else {
                        showToast ("Erreur", "Accès réfusé");
                    }
                }
            }
        });

        menuDepensesJour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same pattern again, with the permission key for daily expenses.
                VendeurAccess vendeurAccess= ParametreBooleanDao.loadAccess("ConsultationMesDépenses");
                if (isAdministrateur) {
                    Intent intent;
                    intent = new Intent(MainActivity.this, MesDepensesJour.class);
                    intent.putExtra("isAdministrateur", isAdministrateur);
                    startActivity(intent);
                }
                else{
                    if (vendeurAccess.isAccessGranted()) {
                        Intent intent;
                        intent = new Intent(MainActivity.this, MesDepensesJour.class);
                        intent.putExtra("isAdministrateur", isAdministrateur);
                        startActivity(intent);
                    }
                    else {
                        showToast ("Erreur", "Accès réfusé");
                    }
                }
            }
        });

        menuHistoriqueVente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VendeurAccess vendeurAccess= ParametreBooleanDao.loadAccess("ConsultationHistoriqueVentesDepenses");
                // The two branches are merged into one condition; for administrators the
                // short-circuit skips the permission result. The tag is also used by the day and
                // month pickers.
                if (isAdministrateur || vendeurAccess.isAccessGranted()) {
                    salesHistoryDialog.show (getSupportFragmentManager(), "MainActivity.DateDialog");
                }
                else {
                    showToast ("Erreur", "Accès réfusé");
                }

            }
        });

        menuGestionSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Administrators only; no seller permission key exists for this card, and no role
                // extra is forwarded.
                if (isAdministrateur) {
                    Intent intent = new Intent(MainActivity.this, ParametreSMSActivity.class);
                    startActivity(intent);
                }
                else {
                    showToast ("Erreur", "Accès réfusé");
                }
            }
        });

        menuLicence.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The only card with no check at all, so every role can reach it.
                Intent intent = new Intent(MainActivity.this, LicenceActivity.class);
                startActivity(intent);

            }
        });

        menuParametre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Administrators only, with no seller permission fallback.
                    if (isAdministrateur) {
                        Intent intent = new Intent(MainActivity.this, ParametreActivity.class);
                        startActivity(intent);
                    }
                    else {
                        showToast ("Erreur", "Accès réfusé");
                }
            }
        });

        menuCreditsClients.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same permission pattern as products and partners, with the key for customer
                // credits.
                VendeurAccess vendeurAccess= ParametreBooleanDao.loadAccess("ConsultationMesCreditsClients");
                if (isAdministrateur) {
                    Intent intent;
                    intent = new Intent(MainActivity.this, CreditsClientsActivity.class);
                    intent.putExtra("isAdministrateur", isAdministrateur);

                    startActivity(intent);
                }
                else{
                    if (vendeurAccess.isAccessGranted()) {

                        Intent intent;
                        intent = new Intent(MainActivity.this, CreditsClientsActivity.class);
                        intent.putExtra("isAdministrateur", isAdministrateur);
                        startActivity(intent);
                    }
                    else {
                        showToast ("Erreur", "Accès réfusé");
                    }
                }
            }
        });

        menuInfoEntreprise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Administrators only, and the launched screen receives no role extra.
                if (isAdministrateur) {
                    Intent intent;
                    intent = new Intent(MainActivity.this, EntrepriseUtilisateursActivity.class);
                    startActivity(intent);
                }
                else {
                    showToast("Erreur", "Accès réfusé");
                }
            }
        });

    }
    /**
     * Builds a short toast with a custom layout chosen by typeToast. Only "Erreur", "Information"
     * and "Validation" are handled: any other value leaves messageToast null, so setText throws,
     * and a null typeToast throws in the switch itself.
     */
    public void showToast (String typeToast, String texteDuToast){
        LayoutInflater inflater = getLayoutInflater();
        Toast toast = new Toast(getApplicationContext());
        View toastview = null ;
        TextView messageToast = null;

        toast.setDuration(Toast.LENGTH_SHORT);

        switch (typeToast){
            case "Erreur" :
                toastview = inflater.inflate(R.layout.toast_erreur,(ViewGroup) findViewById(R.id.id_toast_erreur));
                messageToast = (TextView) toastview.findViewById(R.id.id_message_toast_erreur);
                break;

            case "Information" :
                toastview = inflater.inflate(R.layout.toast_information,(ViewGroup) findViewById(R.id.id_toast_info));
                messageToast = (TextView) toastview.findViewById(R.id.id_message_toast_info);
                break;

            case "Validation" :
                toastview = inflater.inflate(R.layout.toast_ajouter,(ViewGroup) findViewById(R.id.id_toast_ajouter));
                messageToast = (TextView) toastview.findViewById(R.id.id_message_toast_ajouter);
                break;
        }

        messageToast.setText(texteDuToast);
        toast.setView(toastview);
        toast.show();
    }

    /**
     * Counts sales from the selected date to the next day. The deprecated java.sql.Date
     * constructor takes year minus 1900 and a zero-based month, and it normalises overflow: 31
     * January becomes Date(y, 0, 32), which is 1 February. The extras carry the same raw values,
     * so "Annee" is 124 for 2024 and "Mois" is zero-based.
     */
    @Override
    public void onDateSelected(Date selectedDate) {
        // Open the daily history only if sales exist on the selected date
        if (VentesDao.countBetween(selectedDate,new Date(selectedDate.getYear(),selectedDate.getMonth(),selectedDate.getDate()+1)) > 0){
            Intent intent = new Intent(MainActivity.this, HistoriqueJournalierActivity.class);
            intent.putExtra("Annee",selectedDate.getYear());
            intent.putExtra("Mois",selectedDate.getMonth());
            intent.putExtra("Jour",selectedDate.getDate());
            intent.putExtra("isAdministrateur", isAdministrateur);
            startActivity(intent);
        }
        else {
            showToast ("Erreur", "Pas de vente enrégitrée à cette date");
        }
    }

    /**
     * The month string is used directly as the zero-based Date month, and the year string is
     * turned into the year-minus-1900 form. The end bound is the first day of the next month. For
     * December (11), -1899 moves to January of the following year: month 11, year 2023 gives
     * Date(123, 11, 1) to Date(124, 0, 1), which is 1 Dec 2023 to 1 Jan 2024. A non-numeric entry
     * makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void onMonthYearSelected(ArrayList<String> selectedDate) {

            // selectedDate holds the month at index 0 and the year at index 2
            if (VentesDao.countByDay(new Date(Integer.valueOf(selectedDate.get(2))-1900, Integer.valueOf(selectedDate.get(0)),1),
                    (Integer.valueOf(selectedDate.get(0))< 11)?(
                            new Date(Integer.valueOf(selectedDate.get(2))-1900, Integer.valueOf(selectedDate.get(0))+1,1)):
                            new Date(Integer.valueOf(selectedDate.get(2))-1899, 0,1))> 0){
                Intent intent = new Intent(MainActivity.this, HistoriqueMensuelleActivity.class);
                // The whole list is forwarded unchanged, so the receiving screen gets the same
                // month and year positions.
                intent.putExtra("MoisAnneeSelect", selectedDate);
                intent.putExtra("isAdministrateur", isAdministrateur);
                startActivity(intent);

            }
            else {
                showToast("Erreur", "Pas de vente enrégitrée à ce mois");
            }

    }

    @Override
    public void onDailySales() {


        // A fresh picker is created on each call, unlike the shared history dialog. Its result
        // comes back through onDateSelected.
        DateSelectDialog dialog = new DateSelectDialog();
        dialog.show (getSupportFragmentManager(), "MainActivity.DateDialog");

    }

    @Override
    public void onMonthlySales() {
        // The result of this picker comes back through onMonthYearSelected.
        MonthYearSelectDialog dialog = new MonthYearSelectDialog();
        dialog.show (getSupportFragmentManager(), "MainActivity.DateDialog");

    }

    /**
     * The range runs from 1 January of the chosen year to 1 January of the next year: "2024" gives
     * Date(124, 0, 1) to Date(125, 0, 1). The year is forwarded as the original string, unlike
     * onDateSelected, which forwards the offset integer.
     */
    @Override
    public void onYearSelected(String year) {
        if(VentesDao.countByMonth(new Date(Integer.valueOf(year)-1900,0,1),new Date(Integer.valueOf(year)-1899,0,1))> 0){
            Intent intent = new Intent(MainActivity.this, HistoriqueAnnuelActivity.class);
            intent.putExtra("AnneeSelect", year);
            intent.putExtra("isAdministrateur", isAdministrateur);

            startActivity(intent);

        }
        else {
            showToast("Erreur", "Pas de vente enrégitrée à cette année");
        }


    }

    @Override
    public void onYearlySales() {
        // Show a dialog to select the year
        YearSelectDialog dialog = new YearSelectDialog();
        // The result comes back through onYearSelected.
        dialog.show(getSupportFragmentManager(), "MainActivity.Annee");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initViews looks up the cards, and the
        // cards must exist before initListeners attaches handlers to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same intent serves both startService and stopService, so it always targets
        // ServiceCaisse.
        Intent intent = new Intent(this, ServiceCaisse.class);

        // Checked each time the screen becomes visible. The service runs only when the daily
        // general report is enabled and a report hour is stored. Otherwise it is stopped, so
        // turning the setting off takes effect on the next return to this screen.
        if (ParametreBooleanDao.loadAccess("RapportGeneralQuoti").isAccessGranted() && TimeParameterTable.getParameter("HeureRapportGeneralQuoti") != null) {
            startService(intent);
        }
        else   {
            stopService(intent);
        }

   }

}
