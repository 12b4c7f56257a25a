/*
 * Collects the licence purchase details in a form and sends them as one text by SMS, email or
 * WhatsApp. setListeners prefills the form from the stored licence, and onStart then copies the
 * random code saved in shared preferences onto that same object. Every send goes through
 * buildMessage, which first calls saveLicence to copy the form back into the licence and persist
 * it. The SMS path is two-step: the button only asks for SEND_SMS, and onRequestPermissionsResult
 * validates the form and sends. Receivers registered in onResume and unregistered in onPause turn
 * the sent and delivered broadcasts into toasts.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.model.InfoLicence;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class PaiementLicenceActivity extends AppCompatActivity {
    /**
     * Each EditText maps to an InfoLicence property by position, not by name; the mapping is set
     * out where the form is prefilled.
     */
    private EditText nomEntreprise, nomClient, contactClient, emailClient, ville, refPaiement, codeProspect;
    private Spinner modePaiementSpinner, paysSpinner;
    private Button btnSms, btnEmail, btnWhatsapp;
    /**
     * Replaced by the loaded licence in setListeners; onStart and saveLicence then write into that
     * instance, and buildMessage reads from it.
     */
    private InfoLicence licence = new InfoLicence();
    /**
     * Created anew in every onResume and unregistered in every onPause, so they are only
     * registered while the screen is in the foreground.
     */
    BroadcastReceiver sentReceiver, deliveredReceiver;

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar_licence);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Information Achat de licence");

        //Initialize all views
        this.btnSms = findViewById(R.id.id_envoyer_info_sms_licence);
        this.btnEmail = findViewById(R.id.id_envoyer_info_email_licence);
        this.btnWhatsapp = findViewById(R.id.id_envoyer_info_whatapp_licence);

        this.nomEntreprise = findViewById(R.id.id_nom_entreprise_licence);
        this.nomClient = findViewById(R.id.id_nom_client_licence);
        this.contactClient = findViewById(R.id.id_contact_client_licence);
        this.emailClient = findViewById(R.id.id_email_licence);
        this.ville = findViewById(R.id.id_ville_licence);
        this.refPaiement = findViewById(R.id.id_code_paiement_licence);
        this.codeProspect = findViewById(R.id.id_code_prospect_licence);

        this.paysSpinner = findViewById(R.id.id_pays_licence);
        this.modePaiementSpinner = findViewById(R.id.id_mode_paiement_licence);
    }

    private void setListeners(){
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No SMS is sent here; the grant or denial arrives in onRequestPermissionsResult
                // under request code 123, which does the validation and the sending.
                ActivityCompat.requestPermissions(PaiementLicenceActivity.this,new
                        String[]{Manifest.permission.SEND_SMS}, 123);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhatsapp();
            }
        });

        // This swaps the field for the stored object. onCreate runs before onStart, so the random
        // code set in onStart lands on this loaded instance and still shows up in the message.
        licence = LicenceDatabase.loadLicence();

        // Prefill mapping: company goes to licenseKey, client name to licenseOwner, contact to
        // licenseType, email to expiryDate, city to activationCode, payment ref to email, prospect
        // code to phone. saveLicence and the registration screen use the same mapping, so a change
        // here must be made in all three places.
        nomEntreprise.setText(FormatUtils.nullToEmpty(licence.getLicenseKey()));
        nomClient.setText(FormatUtils.nullToEmpty(licence.getLicenseOwner()));
        contactClient.setText(FormatUtils.nullToEmpty(licence.getLicenseType()));
        emailClient.setText(FormatUtils.nullToEmpty(licence.getExpiryDate()));
        ville.setText(FormatUtils.nullToEmpty(licence.getActivationCode()));
        refPaiement.setText(FormatUtils.nullToEmpty(licence.getEmail()));
        codeProspect.setText(FormatUtils.nullToEmpty(licence.getPhone()));
    }

    /**
     * Copies the form back into the same properties used for the prefill. The country spinner's
     * choice goes into deviceId and the payment mode into address, and the result is persisted, so
     * each send also stores the current form.
     */
    private void saveLicence(){

        licence.setLicenseKey(FormatUtils.getTrimmedEditText(nomEntreprise));
        licence.setLicenseOwner(FormatUtils.getTrimmedEditText(nomClient));
        licence.setLicenseType(FormatUtils.getTrimmedEditText(contactClient));
        licence.setExpiryDate(FormatUtils.getTrimmedEditText(emailClient));
        licence.setActivationCode(FormatUtils.getTrimmedEditText(ville));
        // getSelectedItem returns null on a spinner with no items, and toString would then throw,
        // so both spinners must be populated before any send.
        licence.setDeviceId(FormatUtils.nullToEmpty(paysSpinner.getSelectedItem().toString()));
        licence.setEmail(FormatUtils.getTrimmedEditText(refPaiement));
        licence.setPhone(FormatUtils.getTrimmedEditText(codeProspect));
        licence.setAddress(FormatUtils.nullToEmpty(modePaiementSpinner.getSelectedItem().toString()));

        LicenceDatabase.updateLicence(licence);
    }

    private void sendWhatsapp(){
        // The intent is built only when every listed field passes; the email field is not among
        // them, so it may be left blank.
        if((FieldValidator.validateNotEmptyField(nomEntreprise))&&
                (FieldValidator.validateNotEmptyField(nomClient))&&
                (FieldValidator.validateNotEmptyField(contactClient))&&
                (FieldValidator.validateNotEmptyField(ville))&&
                (FieldValidator.validateNotEmptyField(refPaiement))&&
                (FieldValidator.validateNotEmptyField(ville))){

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, buildMessage());
            // Restricting the intent to the WhatsApp package means startActivity throws
            // ActivityNotFoundException when that app is not installed.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        }
    }

    private void sendSms(){
        // The outcome is shown later by sentReceiver and deliveredReceiver; this toast only marks
        // the start.
        showToast("Information", "Traitement...");

        //Instantiate the pending intents for sending
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent
                ("SMS_SENT"), 0);
        // Each part of a multipart SMS takes one entry of this list. Both entries are the same
        // PendingIntent, so every part raises the same SMS_SENT broadcast.
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
        sentPendingIntents.add(pendingIntent);
        sentPendingIntents.add(pendingIntent);
        //Intantiate the delivered broad cast Pending Intent
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent
                ("SMS_DELIVERED"),0);
        ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<>();
        deliveredPendingIntents.add(deliveredPendingIntent);
        deliveredPendingIntents.add(deliveredPendingIntent);

        //Send through the default SmsManager
        SmsManager smsManager = SmsManager.getDefault();
        // Splits the text into pieces that each fit one SMS; a long message can give several
        // parts.
        ArrayList<String> parts = smsManager.divideMessage(buildMessage());
        // The same parts go to two fixed numbers. Each send raises its own broadcasts, so the user
        // can see several sent and delivered toasts for one tap.
        smsManager.sendMultipartTextMessage("+15550100001",null,parts,sentPendingIntents,
                deliveredPendingIntents);
        smsManager.sendMultipartTextMessage("+15550100002",null,parts,sentPendingIntents,
                deliveredPendingIntents);
    }

    private void sendEmail(){
        if((FieldValidator.validateNotEmptyField(nomEntreprise))&&
                (FieldValidator.validateNotEmptyField(nomClient))&&
                (FieldValidator.validateNotEmptyField(contactClient))&&
                (FieldValidator.validateNotEmptyField(ville))&&
                (FieldValidator.validateNotEmptyField(refPaiement))&&
                (FieldValidator.validateNotEmptyField(ville))){
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The EXTRA_EMAIL recipients given to the mail app.
            String[] adresses = {"ventes@boutique.example","ventes@boutique.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, adresses);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Achat de la licence stock magic 1.0");
            intent.putExtra(Intent.EXTRA_TEXT, buildMessage());
            // The message/rfc822 type limits the chooser to apps that handle email.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choisir ton gestionnaire de Email."));
        }
    }

    /**
     * Saves first so the text always matches the current form, then appends one labelled line per
     * property. The Email line is left out only when expiryDate is null. Code Id is the country
     * property taken from shared preferences in onStart; if no code was ever stored, concatenation
     * writes the text "null".
     */
    private String buildMessage(){
        //Update the object
        saveLicence();
        String message = "";

        //Build the message
        message +="Achat Licence Stock Gestion Magic 1.0 \n";
        message +="Entreprise: "+licence.getLicenseKey()+"\n";
        message +="Nom prénoms: "+licence.getLicenseOwner()+"\n";
        message +="Contact: "+licence.getLicenseType()+"\n";
        if(licence.getExpiryDate() != null){
            message +="Email: "+licence.getExpiryDate()+"\n";
        }

        message +="Ville: "+licence.getActivationCode()+"\n";
        message +="Pays: "+licence.getDeviceId()+"\n";
        message +="Ref Paiement: "+licence.getEmail()+"\n";
        message +="Mode Paiment: "+licence.getAddress()+"\n";
        message +="Code Prospect: "+licence.getPhone()+"\n";
        message +="Code Id: "+licence.getCountry()+"\n";
        return message;
    }

    /**
     * Only the labels Information, Validation and Erreur pick a layout; callers must pass one of
     * them, since any other leaves textView null before setText.
     */
    public void showToast(String type, String message){

            LayoutInflater layoutInflater = getLayoutInflater();
            View toastView = null;
            TextView textView = null;
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);

            switch (type){
                case "Information":
                    toastView = layoutInflater.inflate(R.layout.toast_information,
                            (ViewGroup) findViewById(R.id.id_toast_info));
                    textView = toastView.findViewById(R.id.id_message_toast_info);
                    break;
                case "Validation":
                    toastView = layoutInflater.inflate(R.layout.toast_ajouter,
                            (ViewGroup) findViewById(R.id.id_toast_ajouter));
                    textView = toastView.findViewById(R.id.id_message_toast_ajouter);
                    break;
                case "Erreur":
                    toastView = layoutInflater.inflate(R.layout.toast_erreur,
                            (ViewGroup) findViewById(R.id.id_toast_erreur));
                    textView = toastView.findViewById(R.id.id_message_toast_erreur);
                    break;
            }

            textView.setText(message);
            toast.setView(toastView);
            toast.show();
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paiement_licence);
        initViews();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so both calls must stay paired in these two callbacks.
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliveredReceiver);
    }

    @Override
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, is handled the same way as a
        // denial.
        if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch (requestCode){
                // Matches the code passed when the SMS button asks for the permission.
                case 123:
                    if((FieldValidator.validateNotEmptyField(nomEntreprise))&&
                            (FieldValidator.validateNotEmptyField(nomClient))&&
                            (FieldValidator.validateNotEmptyField(contactClient))&&
                            (FieldValidator.validateNotEmptyField(ville))&&
                            (FieldValidator.validateNotEmptyField(refPaiement))&&
                            (FieldValidator.validateNotEmptyField(ville))){

                        // The same field check as the email and WhatsApp paths runs here, so an
                        // incomplete form with the permission granted sends nothing and shows no
                        // message.
                        sendSms();
                    }
            }
        }else{
            // On denial the error toast is shown and the screen closes.
            showToast("Erreur","Sms non envoyé");
        finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the code that the registration screen stores in onStart; getString gives null when
        // the key is absent.
        SharedPreferences preferences = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE);
        String code = preferences.getString("CodeAleatoire", null);
        licence.setCountry(code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message;
                // Any result code other than RESULT_OK counts as a failed send.
                switch (getResultCode()){
                    case Activity.RESULT_OK:
                        message = "Sms envoyé";
                        showToast("Information", message);
                        break;
                        default:
                            message = "Sms non envoyé";
                            showToast("Erreur", message);
                }

            }
        };

        deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = "";
                // Only RESULT_OK and RESULT_CANCELED produce a toast; any other delivery result is
                // silent, and both toasts use the Information style.
                switch (getResultCode()){
                    case Activity.RESULT_OK:
                        message = "Sms délivré";
                        showToast("Information", message);
                        break;
                    case Activity.RESULT_CANCELED:
                        message = "Sms non  délivré";
                        showToast("Information", message);
                        break;
                }
            }
        };

        //Register receivers
        registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        // The action strings must match those of the PendingIntents built in sendSms, or the
        // broadcasts reach no receiver.
        registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));
    }
}
