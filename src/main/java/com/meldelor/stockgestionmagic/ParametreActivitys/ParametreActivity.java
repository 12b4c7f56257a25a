/*
 * Settings screen that stores the currency and three boolean flags, opens the sub-settings
 * screens, and backs up, restores or resets the H2 database. onCreate must call initViews, then
 * loadSettings, then setListeners, because the click handlers modify the objects that loadSettings
 * reads from storage. Backup writes an H2 SCRIPT of the whole database to a SQL file under
 * /sdcard/Documents. Restore first scripts the current data to a cache copy, drops every object,
 * then runs the chosen file on a background thread behind a progress dialog, replaying the copy if
 * that fails. Reset drops each DAO's table in turn.
 */
package com.meldelor.stockgestionmagic.ParametreActivitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.filepicker.FileChooserDialog;
import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.UniteDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.basedonnee.H2Connexion;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

import java.io.File;
import java.util.Arrays;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;

public class ParametreActivity extends AppCompatActivity {

    CheckedTextView alertStockCheck, masquerBeneficeCheck, masquerPrixAchatCheck;
    Toolbar toolbar;

    RelativeLayout mesProduitsLayout, ventesLayout, depensesLayout, creditsLayout, partenairesLayout, sauvegardeLayout,
    restaurerLayout, reinitialiserLayout;

    TextView deviseText;
    RelativeLayout deviseLayout;

    /**
     * Loaded once in loadSettings and reused by the checkbox handlers, which flip the flag and
     * write the same object back; a click before loadSettings has run would hit a null field.
     */
    VendeurAccess alertSeuilStockAccess, beneficeAccess, prixAchatAccess;
    /**
     * Current currency label; the "fcfa" default is replaced by the stored "Devise" value in
     * loadSettings and by the dialog choice.
     */
    String devise = "fcfa";


    private void initViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre);
        setSupportActionBar(toolbar);

        deviseLayout = (RelativeLayout) findViewById(R.id.id_devise_parametre);
        deviseText = (TextView) findViewById(R.id.id_afficher_devise_parametre);

        alertStockCheck = (CheckedTextView) findViewById(R.id.id_alert_stock_parametre);
        masquerBeneficeCheck = (CheckedTextView) findViewById(R.id.id_masquer_benefice_parametre);
        masquerPrixAchatCheck = (CheckedTextView) findViewById(R.id.id_masquer_prix_achat_parametre);

        mesProduitsLayout = (RelativeLayout) findViewById(R.id.id_mes_produits_parametre);
        ventesLayout = (RelativeLayout) findViewById(R.id.id_ventes_parametre);
        creditsLayout = (RelativeLayout) findViewById(R.id.id_mes_credits_parametre);
        depensesLayout = (RelativeLayout) findViewById(R.id.id_mes_depenses_parametre);
        partenairesLayout = (RelativeLayout) findViewById(R.id.id_mes_partenaires_parametre);

        sauvegardeLayout = (RelativeLayout) findViewById(R.id.id_sauvegarde_parametre);
        restaurerLayout = (RelativeLayout) findViewById(R.id.id_restaurer_parametre);
        reinitialiserLayout = (RelativeLayout) findViewById(R.id.id_renitialiser_parametre);



    }


    private void setListeners(){

        deviseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ParametreActivity.this);
                // The preselected row is the position of devise in array_devise; if the stored
                // label is not in that array, indexOf gives -1 and no row starts checked.
                alert.setTitle("Selectionner votre devise").setSingleChoiceItems(R.array.array_devise, Arrays.asList(getResources().getStringArray(R.array.array_devise)).indexOf(devise), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each tapped row index sets devise straight away, before Valider is
                        // pressed; only indexes 0 to 4 are mapped, so any other index leaves
                        // devise unchanged.
                        switch(which){

                            case 0:
                                devise = "fcfa";
                                break;

                            case 1:
                                devise = "$";
                                break;

                            case 2:
                                devise = "€";
                                break;

                            case 3:
                                devise = "naira";
                                break;

                            case 4:
                                devise = "cedis";
                                break;



                        }

                    }
                }).setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The only place the currency is persisted, under the key "Devise"; the
                        // label on screen is updated to match.
                        StringParameterTable.updateParameter(devise, "Devise");
                        deviseText.setText(devise);
                    }
                }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();

            }
        });

        alertStockCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click handler has to toggle the CheckedTextView itself, and isChecked() is
                // read afterwards, so it reflects the new state.
                alertStockCheck.toggle();

                //autoriser l'acces
                if(alertStockCheck.isChecked() == true){
                   alertSeuilStockAccess.setAccessGranted(true);
                    ParametreBooleanDao.updateAccess(alertSeuilStockAccess);
                }
                //ne pas autoriser l'acces
                else {
                    alertSeuilStockAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(alertSeuilStockAccess);
                }

            }
        });

        masquerBeneficeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                masquerBeneficeCheck.toggle();

                //autoriser l'acces
                if(masquerBeneficeCheck.isChecked() == true){
                    beneficeAccess.setAccessGranted(true);
                    ParametreBooleanDao.updateAccess(beneficeAccess);
                }
                //ne pas autoriser l'acces
                else {
                    beneficeAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(beneficeAccess);
                }
            }
        });

        masquerPrixAchatCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masquerPrixAchatCheck.toggle();
                //autoriser l'acces
                if(masquerPrixAchatCheck.isChecked() == true){
                    prixAchatAccess.setAccessGranted(true);
                    ParametreBooleanDao.updateAccess(prixAchatAccess);
                }
                //ne pas autoriser l'acces
                else {
                    prixAchatAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(prixAchatAccess);
                }
            }
        });

        mesProduitsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ParametreActivity.this, ParametreMesProduitsActivity.class);
                startActivity(intent);
            }
        });

        depensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ParametreActivity.this, ParametreDepensesActivity.class);
                startActivity(intent);
            }
        });


        creditsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ParametreActivity.this, ParametreMesCreditsClientsActivity.class);
                startActivity(intent);
            }
        });

        ventesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParametreActivity.this, ParametreVentesActivity.class);
                startActivity(intent);
            }
        });

        partenairesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ParametreActivity.this, ParametreMesPartenairesActivity.class);
                startActivity(intent);
            }
        });

        sauvegardeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H2Connexion connexion = new H2Connexion();
                // Creates the target folder before H2 writes to it; mkdirs simply returns false
                // when the folder already exists, and that result is not checked.
                new File("/sdcard/Documents").mkdirs();
                try (Statement stmt = connexion.getH2Connexion().createStatement())
                {
                    // H2's SCRIPT TO writes SQL statements that recreate the schema and data into
                    // this fixed file, overwriting any earlier backup of that name;
                    // try-with-resources closes the statement.
                    stmt.execute("SCRIPT  TO '/sdcard/Documents/sauvegardeStock.sql'");
                    showToast("Information", "votre sauvegarde est disponible  à /Documents/sauvegardeStock.sql");
                }

                catch (SQLException e) {
                    // A failed backup shows the SQL exception's message in the information-style
                    // toast.
                    showToast("Information", e.getMessage());
                }


            }
        });

        restaurerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                FileChooserDialog fileChooser = new FileChooserDialog(ParametreActivity.this);
                fileChooser.setListener(new FileChooserDialog.FileSelectListener() {
                    @Override
                    //Called once the file has been selected
                    public void onFileSelected(File file) {
                        final String path = file.getAbsolutePath();
                        //Here is the path to the selected file

                        // The current data is scripted to a copy first, so that a failed restore
                        // can put it back.
                        final String copie = new File(getCacheDir(), "avantRestauration.sql").getAbsolutePath();
                        // The copy's path is bound as a statement parameter; a failure here is
                        // only printed, and the restore still goes on.
                        try (PreparedStatement stmt = new H2Connexion().getH2Connexion().prepareStatement("SCRIPT TO ?")) {
                            stmt.setString(1, copie);
                            stmt.execute();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Runs on the UI thread before the background work starts, so the chosen
                        // script is replayed into an emptied database.
                        ProduitDao.dropAllObjects();

                        // showDialog(1) goes through onCreateDialog, which builds or reuses
                        // progressDialog; the background thread dismisses it when it finishes.
                        showDialog(1);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                    try {
                                        // H2's RunScript runs each statement of the file against
                                        // the database at this URL; the null charset uses the
                                        // default encoding and false for continueOnError makes the
                                        // first failing statement throw.
                                        RunScript.execute("jdbc:h2:/sdcard/StockGestionMagic/Stockbd", "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER", path, null, false);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        // The selected file failed part-way: what it created is
                                        // dropped and the copy taken above is run back.
                                        ProduitDao.dropAllObjects();
                                        try {
                                            RunScript.execute("jdbc:h2:/sdcard/StockGestionMagic/Stockbd", "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER", copie, null, false);
                                        } catch (SQLException ex) {
                                            ex.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("Erreur", "La restauration a échoué, vos données sont conservées");
                                            }
                                        });
                                    }

                                // Reached both after a successful run and after the fallback, so
                                // the dialog closes in either case; only failure shows a toast.
                                progressDialog.dismiss();
                            }
                        }).start();

                    }
                });

                // Only files with the sql extension are offered, matching the name the backup
                // writes.
                fileChooser.setFilter("sql");
                fileChooser.show();

            }
        });

        reinitialiserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each table is dropped one after another with no confirmation step, and the
                // products table is dropped last through its own method.
                CategorieDepenseDao.dropTable();
                ClientDao.dropTable();
                DepensesDao.dropTable();
                DetailsVentesDao.dropTable();
                EntrepriseDao.dropTable();
                FournisseurDao.dropTable();
                ParametreBooleanDao.dropTable();
                StringParameterTable.dropTable();
                TimeParameterTable.dropTable();
                UniteDao.dropTable();
                VentesDao.dropTable();
                ProduitDao.dropProduitsTable();

                showToast("Information", "Vos données ont été supprimées");

            }
        });

    }

    private void loadSettings(){

        // The stored currency replaces the default so that both the label and the dialog's
        // preselection start from it.
        devise = StringParameterTable.getParameter("Devise");
        deviseText.setText(devise);
        // Each flag is read from storage under its key and kept in a field, so the check marks
        // start in the stored state and the handlers later write to the same objects.
        alertSeuilStockAccess = ParametreBooleanDao.loadAccess("AlertSeuilStock");
        if(alertSeuilStockAccess.isAccessGranted()) alertStockCheck.setChecked(true);
        else alertStockCheck.setChecked(false);

        beneficeAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");
        if(beneficeAccess.isAccessGranted()) masquerBeneficeCheck.setChecked(true);
        else masquerBeneficeCheck.setChecked(false);


        prixAchatAccess = ParametreBooleanDao.loadAccess("MasquerPrixAchat");
        if(prixAchatAccess.isAccessGranted()) masquerPrixAchatCheck.setChecked(true);
        else masquerPrixAchatCheck.setChecked(false);

    }

    /**
     * Builds a toast with a custom view chosen by type: "Information", "Validation" or "Erreur".
     * Any other type leaves textView null, so setText throws a NullPointerException.
     */
    public void showToast(String type, String message){


        LayoutInflater inflater = getLayoutInflater();

        View view = null;

        TextView textView = null;

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        switch(type){

            case "Information":

                // The root passed to inflate is looked up in this activity's layout; the inflated
                // view's own text field receives the message.
                view  = inflater.inflate(R.layout.toast_information, (ViewGroup) findViewById(R.id.id_toast_info));
                textView = (TextView)view.findViewById(R.id.id_message_toast_info);
                break;


            case "Validation":

                view  = inflater.inflate(R.layout.toast_ajouter, (ViewGroup) findViewById(R.id.id_toast_ajouter));
                textView = (TextView)view.findViewById(R.id.id_message_toast_ajouter);
                break;

            case "Erreur":

                view  = inflater.inflate(R.layout.toast_erreur, (ViewGroup) findViewById(R.id.id_toast_erreur));
                textView = (TextView)view.findViewById(R.id.id_message_toast_erreur);
                break;
        }

        assert textView != null;
        textView.setText(message);
        toast.setView(view);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre);

        initViews();
        loadSettings();
        setListeners();

    }

    /**
     * Created lazily in onCreateDialog and kept for the activity's life; the restore thread
     * dismisses this same instance.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog is built once, and that instance is returned for every id, so repeated
        // restores reuse it.
        if ( progressDialog == null )
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        }

        return progressDialog;
    }
}
