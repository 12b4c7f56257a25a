/*
 * Signs a user in and handles password recovery by SMS. onCreate binds the widgets, attaches the
 * listeners, then keeps the soft keyboard hidden when the screen opens. Sign-in needs both fields
 * non-empty, a true result from DateValueDao.isDateExpired and matching credentials in
 * UtilisateurDao. It then opens MainActivity with the administrator flag and finishes this screen.
 * The forgot-password link opens a dialog that looks up a user by phone and passes a message to
 * ServiceSMS. onStart reads the licence key from the same preferences as LicenceActivity and
 * either hides the trial notice or shows its deadline blinking.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.Services.ServiceSMS;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.model.Utilisateurs;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

public class Login extends AppCompatActivity {
    /**
     * Package-private views bound in initViews; trialDateText is filled in or hidden in onStart.
     */
    TextView trialDateText;    TextView forgotPasswordText;
    private EditText passwordField;
    private EditText usernameField;
    private Button validerButton;

    private void initViews() {

        passwordField = (EditText) findViewById(R.id.id_mot_passe_login);
        usernameField = (EditText) findViewById(R.id.id_nom_utilateur_login);
        validerButton = (Button) findViewById(R.id.id_valider_login);

        forgotPasswordText = (TextView) findViewById(R.id.id_mot_passe_oublie_login);
        trialDateText = (TextView) findViewById(R.id.id_date_evaluation_login);
    }

    private void setListeners() {

        validerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With && the username is checked only when the password check passes, so an empty
                // password is handled before the username is looked at.
                if (FieldValidator.validateNotEmptyField(passwordField)
                        && FieldValidator.validateNotEmptyField(usernameField)) {

                    // Login proceeds only when isDateExpired returns true; a false result shows
                    // the invalid phone date error without checking credentials.
                    if (DateValueDao.isDateExpired()) {

                        // Both values are trimmed before lookup, so leading or trailing spaces
                        // typed in either field do not affect the match.
                        Utilisateurs utilisateurs = new Utilisateurs();
                        utilisateurs.setPassword(FormatUtils.getTrimmedEditText(passwordField));
                        utilisateurs.setLogin(FormatUtils.getTrimmedEditText(usernameField));

                        if (UtilisateurDao.existsByCredentials(utilisateurs)) {
                            Intent intentMain = new Intent(Login.this, MainActivity.class);

                            // MainActivity receives the role as the boolean extra
                            // isAdministrateur, computed by a second query on the same
                            // credentials.
                            intentMain.putExtra("isAdministrateur", UtilisateurDao.isAdministrator(utilisateurs));

                            startActivity(intentMain);
                            // The slide animation applies to this transition, and finish removes
                            // the login screen from the back stack, so Back from MainActivity does
                            // not return here.
                            overridePendingTransition(R.anim.slide_in_rigth, R.anim.slide_out_left);
                            finish();
                        } else {
                            showToast("Erreur", "Mot de passe incorrecte");
                        }


                    } else {

                        showToast("Erreur", "Date du téléphone non valide");
                    }

                }

            }


        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoveryDialog();
            }
        });

    }

    private void showRecoveryDialog() {

        // Same framing as the other custom dialogs: no title bar and a transparent window
        // background, requested before setContentView.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_numero);
        Button envoyerButton = (Button) dialog.findViewById(R.id.id_envoyer_sms_login);
        final EditText numeroField = (EditText) dialog.findViewById(R.id.id_numero_login);

        envoyerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FieldValidator.validateNotEmptyField(numeroField)) {
                    // The dialog closes before the lookup, so the toasts below appear over the
                    // login screen whatever the result.
                    dialog.dismiss();
                    // findByTelephone must return a non-null object, because getPassword is called
                    // on it directly; a null password is treated as an unknown number.
                    Utilisateurs utilisateurs = UtilisateurDao.findByTelephone(
                            FormatUtils.getTrimmedEditText(numeroField));

                    if (utilisateurs.getPassword() != null) {
                        // Envoyer le mot de passe au numero choisi
                        String messageSMS = "Stock Gestion Magic 1.0\n";
                        messageSMS += "Récupération de Mot de passe \n";
                        messageSMS += "Nom d'utilisateur: " + utilisateurs.getLogin() + "\n";
                        messageSMS += "Mot de passe: " + utilisateurs.getPassword() + "\n";
                        messageSMS += "Veuillez supprimer ce message après réception";

                        // Message and destination travel to ServiceSMS as the extras messageSMS
                        // and numberSMS; the number used is the one stored with the user, not the
                        // typed text.
                        Intent smsServiceIntent = new Intent(Login.this, ServiceSMS.class);
                        smsServiceIntent.putExtra("messageSMS", messageSMS);
                        smsServiceIntent.putExtra("numberSMS", utilisateurs.getPhone());
                        startService(smsServiceIntent);

                        // This confirmation appears as soon as the service is started, not after
                        // the SMS is known to be sent.
                        showToast("Information", "Mot de passe envoyé au numéro indiqué");
                    } else {
                        showToast("Information", "Numéro inconnu");
                    }

                }

            }
        });


        dialog.show();


    }

    /**
     * Same three-label contract as LicenceActivity.showToast: titre must be Erreur, Information or
     * Validation, otherwise messageToast is still null when setText is called.
     */
    public void showToast(String titre, String info) {

        View layout = null;
        Toast toast;
        LayoutInflater inflater = getLayoutInflater();
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView messageToast = null;
        switch (titre) {
            case "Erreur":
                layout = inflater.inflate(R.layout.toast_erreur, (ViewGroup) findViewById(R.id.id_toast_erreur));
                messageToast = (TextView) layout.findViewById(R.id.id_message_toast_erreur);

                break;
            case "Information":
                layout = inflater.inflate(R.layout.toast_information, (ViewGroup) findViewById(R.id.id_toast_info));
                messageToast = (TextView) layout.findViewById(R.id.id_message_toast_info);

                break;
            case "Validation":
                layout = inflater.inflate(R.layout.toast_ajouter, (ViewGroup) findViewById(R.id.id_toast_ajouter));
                messageToast = (TextView) layout.findViewById(R.id.id_message_toast_ajouter);

                break;

        }
        messageToast.setText(info);

        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setListeners();
        // Keeps the keyboard from opening automatically on the first focused field when the screen
        // appears.
        this.getWindow().setSoftInputMode(

                WindowManager.
                        LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reads the same preferences file, key and default as LicenceActivity, so both screens
        // judge the licence by one stored value.
        SharedPreferences shared = getSharedPreferences("CodeLicenceAleatoire", Context.MODE_PRIVATE);
        String codeAleatoire = shared.getString("CodeAleatoire", "evangeliste@stockgestionmagic");

        // With a licence the notice becomes INVISIBLE, which keeps its space in the layout.
        // Otherwise it shows the deadline from getLicenceDate, formatted by
        // DateUtils.formatTimestamp.
        if (LicenceDatabase.hasLicenceCode(codeAleatoire)) {
            trialDateText.setVisibility(View.INVISIBLE);
        } else {
            trialDateText.setText("Date limite d'essai " +
                    DateUtils.formatTimestamp(LicenceDatabase.getLicenceDate())
                    + "\n" + "Veuillez payer l'application pour bénéficier de toutes les fonctionnalités de " +
                    "l'application");
            // The blink restarts on every onStart, matching the text that is refreshed each time
            // the screen comes back into view.
            Animation clignotant = AnimationUtils.loadAnimation(this, R.anim.blink);
            trialDateText.startAnimation(clignotant);
        }

    }
}
