/*
 * Lets the user set up SMS reporting: a destination number, three on/off SMS options and the hour
 * of the daily general report. onCreate builds the views, then loadSettings reads the stored
 * number, hour and three VendeurAccess flags into them, and only after that setListeners wires the
 * clicks. Each checkbox click flips its box and writes the flag back through ParametreBooleanDao,
 * while the number dialog and the time dialog write string and time parameters. updateEnabledState
 * ties the options to the number: when the shown number is not all digits, the three options are
 * disabled, unchecked and saved as refused. The SEND_SMS permission is asked at each start, and
 * the screen closes if it is refused.
 */
package com.meldelor.stockgestionmagic.ParametreActivitys;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.filepicker.TimeSelectDialog;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

import java.sql.Time;

public class ParametreSMSActivity extends AppCompatActivity implements TimeSelectDialog.TimeSelectListener {

    Toolbar toolbar;
    CheckedTextView alertStockCheck, caisseCheck, bilanCheck;
    LinearLayout numeroLayout, contentLayout, heureLayout;
    TextView numeroText, heureText;
    /**
     * Holds the last picked hour; it is assigned only in onTimeSelected.
     */
    Time heure;
    /**
     * Stored flags behind the three checkboxes; loadSettings replaces them, and the click
     * listeners and updateEnabledState change them and save them.
     */
    VendeurAccess caisseAccess, bilanAccess, alertStockAccess;

    /**
     * Initialise l'activité
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre_sms);
        setSupportActionBar(toolbar);

        contentLayout = (LinearLayout) findViewById(R.id.id_linear);
        // Dividers are drawn between rows and after the last row, and the intrinsic height of 3
        // sets the thickness of each divider.
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.setIntrinsicHeight(3);
        contentLayout.setDividerDrawable(divider);

        numeroLayout = (LinearLayout) findViewById(R.id.id_numero_sms_parametre);
        numeroText = (TextView) findViewById(R.id.id_afficher_numero_parametre);
        alertStockCheck = (CheckedTextView) findViewById(R.id.id_alert_seuil_stock_parametre_sms);
        caisseCheck = (CheckedTextView) findViewById(R.id.id_caisse_vente_parametre_sms);
        bilanCheck = (CheckedTextView) findViewById(R.id.id_bilan_general_sms_quotient_parametre_sms);
        heureLayout = (LinearLayout) findViewById(R.id.id_heure_rapport_general_quoti_parametre);
        heureText = (TextView) findViewById(R.id.id_afficher_heure_rapport_general_quoti);
    }

    /**
     * Definit le comportement des views
     */
    private void setListeners() {
        // List d'attente d'un seul clic pour l'heure
        heureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag names the fragment in the support fragment manager; this activity
                // implements TimeSelectDialog.TimeSelectListener, whose onTimeSelected stores the
                // picked time.
                new TimeSelectDialog().show(ParametreSMSActivity.this.getSupportFragmentManager(), "ParametreSMSActivity.TimeDialog");
            }
        });

        // List d'attente d'un seul clic pour alerte par SMS sur les seuils de produits
        alertStockCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle runs before isChecked is read so the saved flag is the new state; for
                // example, a checked box becomes unchecked and false is written for AlertStockSMS.
                alertStockCheck.toggle();
                alertStockAccess.setAccessGranted(alertStockCheck.isChecked());
                ParametreBooleanDao.updateAccess(alertStockAccess);
            }
        });

        // List d'attente d'un seul clic pour checkbox Caisse
        caisseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caisseCheck.toggle();
                // Same toggle-then-save order as the stock alert, applied to the SMSCaisse flag.
                caisseAccess.setAccessGranted(caisseCheck.isChecked());
                ParametreBooleanDao.updateAccess(caisseAccess);
            }
        });

        // List d'attente d'un seul clic pour le checkbox Bilan

        bilanCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bilanCheck.toggle();
                // Same toggle-then-save order, applied to the RapportGeneralQuoti flag.
                bilanAccess.setAccessGranted(bilanCheck.isChecked());
                ParametreBooleanDao.updateAccess(bilanAccess);
            }
        });

        //List d'attente sur le layout comportant le numéro
        numeroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNumeroDialog();
            }
        });
    }

    /**
     * Créer et montre le dialog de saisie du numéro de téléphone pour l'envoi SMS
     */
    private void showNumeroDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the drawing of the dialogue_numero layout
        // visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_numero);

        Button envoyerButton = (Button) dialog.findViewById(R.id.id_envoyer_sms_login);
        final EditText editNumero = (EditText) dialog.findViewById(R.id.id_numero_login);

        envoyerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the field is empty nothing happens and the dialog stays open; a non-empty
                // number is saved trimmed under NumeroRapportSMS and shown, and then the options
                // are re-checked.
                if (FieldValidator.validateNotEmptyField(editNumero)) {
                    dialog.dismiss();
                    StringParameterTable.updateParameter(FormatUtils.getTrimmedEditText(editNumero), "NumeroRapportSMS");
                    numeroText.setText(FormatUtils.getTrimmedEditText(editNumero));
                    // Must run after numeroText is set because it reads the number from that view;
                    // a value such as +33612345678 contains the non-digit '+', so all three flags
                    // are saved false.
                    updateEnabledState();
                }
            }
        });
        dialog.show();
    }

    /**
     * Charge les paramètres depuis la base de données et initialise les views
     */
    private void loadSettings() {
        // Each parameter is read twice, once for the null test and once for display; when a
        // parameter is absent, the view keeps its layout text.
        if (TimeParameterTable.getParameter("HeureRapportGeneralQuoti") != null)
            heureText.setText(TimeParameterTable.getParameter("HeureRapportGeneralQuoti").toString());

        if (StringParameterTable.getParameter("NumeroRapportSMS") != null)
            numeroText.setText(StringParameterTable.getParameter("NumeroRapportSMS"));

        // These access objects must be loaded before any click or updateEnabledState, which call
        // setAccessGranted on them.
        alertStockAccess = ParametreBooleanDao.loadAccess("AlertStockSMS");
        // The checkbox mirrors the stored flag exactly, and the same rule is applied to the two
        // flags below.
        if (alertStockAccess.isAccessGranted()) alertStockCheck.setChecked(true);
        else alertStockCheck.setChecked(false);

        caisseAccess = ParametreBooleanDao.loadAccess("SMSCaisse");
        if (caisseAccess.isAccessGranted()) caisseCheck.setChecked(true);
        else caisseCheck.setChecked(false);

        bilanAccess = ParametreBooleanDao.loadAccess("RapportGeneralQuoti");
        if (bilanAccess.isAccessGranted()) bilanCheck.setChecked(true);
        else bilanCheck.setChecked(false);
        // Runs last, after all three access objects exist, because its non-numeric branch writes
        // to each of them.
        updateEnabledState();
    }

    /**
     * Active les options SMS et l'heure si le numéro est numérique,
     * sinon les désactive, les décoche et enregistre les accès à faux
     */
    private void updateEnabledState() {
        // Reads the displayed text, not the database, so every change to numeroText must be
        // followed by a call to this method.
        if (TextUtils.isDigitsOnly(numeroText.getText().toString())) {
            alertStockCheck.setEnabled(true);
            caisseCheck.setEnabled(true);
            bilanCheck.setEnabled(true);
            heureLayout.setEnabled(true);
        } else {
            // Each flag is saved as false before its box is unchecked, so a non-numeric number
            // clears the stored options as well as the screen.
            alertStockAccess.setAccessGranted(false); ParametreBooleanDao.updateAccess(alertStockAccess);
            alertStockCheck.setEnabled(false); alertStockCheck.setChecked(false);
            caisseAccess.setAccessGranted(false); ParametreBooleanDao.updateAccess(caisseAccess);
            caisseCheck.setEnabled(false); caisseCheck.setChecked(false);
            bilanAccess.setAccessGranted(false); ParametreBooleanDao.updateAccess(bilanAccess);
            bilanCheck.setEnabled(false); bilanCheck.setChecked(false);
            // The hour row is disabled as well, but the stored hour is left unchanged.
            heureLayout.setEnabled(false);
        }
    }

    /**
     * Affiche un message
     * @param type Erreur, Validation, ou Information
     * @param message Message à afficher
     */
    public void showToast(String type, String message) {
        LayoutInflater inflater = getLayoutInflater();
        Toast toast = new Toast(getApplicationContext());
        View layout = null;
        TextView text = null;

        toast.setDuration(Toast.LENGTH_SHORT);

        // type must be exactly one of the three labels below, since layout and text are assigned
        // only in those cases.
        switch (type) {
            case "Erreur":
                layout = inflater.inflate(R.layout.toast_erreur,  (ViewGroup) findViewById(R.id.id_toast_erreur));
                text = (TextView) layout.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                layout = inflater.inflate(R.layout.toast_ajouter,  (ViewGroup) findViewById(R.id.id_toast_ajouter));
                text = (TextView) layout.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Information":
                layout = inflater.inflate(R.layout.toast_information,  (ViewGroup) findViewById(R.id.id_toast_info));
                text = (TextView) layout.findViewById(R.id.id_message_toast_info);
                break;
        }

        text.setText(message);
        toast.setView(layout);
        toast.show();
    }

    // cette méthode sera appelé après la sélection d'une heure
    @Override
    public void onTimeSelected(Time time) {
        // The picked time is saved as HeureRapportGeneralQuoti and shown, and SMSRapportEnvoye is
        // set to NON on every change of hour.
        heure = time;
        TimeParameterTable.updateParameter(heure, "HeureRapportGeneralQuoti");
        heureText.setText(time.toString());
        StringParameterTable.updateParameter("NON", "SMSRapportEnvoye");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_sms);
        initViews();
        loadSettings();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Demander l'autorisation d'envoyer des SMS
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.SEND_SMS},
                140);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 140) {
            // An empty result array counts as a refusal, just like a denied first entry: the error
            // toast is shown and the screen closes.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("Erreur", "Veuillez accepter les autorisations");
                finish();
            }
        }
    }
}
