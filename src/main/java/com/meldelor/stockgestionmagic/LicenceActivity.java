/*
 * Shows the licence screen, where four buttons lead to the payment screen, a bottom sheet for
 * entering a licence code, a contact dialog and the app's store page. onCreate sets the layout,
 * then initViews binds the widgets and setListeners attaches the click handlers. That order
 * matters because the listeners dereference the buttons that initViews assigns. onStart reloads
 * codeAleatoire from shared preferences each time the screen becomes visible, and the code-entry
 * handler checks the licence against that value. showToast renders the feedback messages with
 * custom layouts.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.model.InfoLicence;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

public class LicenceActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private Button acheterButton;
    private Button contacterButton;
    private Button codeLicenceButton;
    private Button noterButton;
    /**
     * Licence key read in onStart from the CodeLicenceAleatoire preferences; onStart runs before
     * the user can click anything, so it is set by the time the code dialog's handler reads it.
     */
    private String codeAleatoire;

    /**
     * Must run after setContentView, since findViewById searches the current layout; the toolbar
     * is also installed as the action bar here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_licence);
        setSupportActionBar(toolbar);
        acheterButton = (Button) findViewById(R.id.id_acheter_licence_info);
        codeLicenceButton = (Button) findViewById(R.id.id_code_licence_licence_info);
        contacterButton = (Button) findViewById(R.id.id_contacter_licence);
        noterButton = (Button) findViewById(R.id.id_noter_appp);
    }

    private void setListeners() {
        acheterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LicenceActivity.this, PaiementLicenceActivity.class);
                startActivity(intent);
            }
        });

        codeLicenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh bottom sheet and layout are inflated on every click, so each opening
                // starts with an empty field; nothing here dismisses the sheet after validation.
                final BottomSheetDialog dialog = new BottomSheetDialog(LicenceActivity.this);
                LayoutInflater layoutInflater = getLayoutInflater();
                View view1 = layoutInflater.inflate(R.layout.dialogue_code_licence, null);
                final EditText codeField = (EditText) view1.findViewById(R.id.id_code_licence);
                Button validerButton = (Button) view1.findViewById(R.id.id_valider_licence);
                validerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input does nothing further; only a non-empty code is stored and
                        // checked.
                        if (FieldValidator.validateNotEmptyField(codeField)) {
                            InfoLicence infoLicence = new InfoLicence();
                            // The trimmed entry is carried in the notes field of InfoLicence and
                            // handed to updateLicenceCode.
                            infoLicence.setNotes(FormatUtils.getTrimmedEditText(codeField));
                            LicenceDatabase.updateLicenceCode(infoLicence);

                            // The check uses codeAleatoire from preferences, not the text just
                            // typed, so the outcome depends on whether the stored licence now
                            // matches that key; without a match the user is sent to the payment
                            // screen.
                            if (LicenceDatabase.hasLicenceCode(codeAleatoire)) {
                                showToast("Information", "Licence Validée");

                            } else {
                                Intent intent = new Intent(LicenceActivity.this, PaiementLicenceActivity.class);
                                startActivity(intent);
                            }


                        }
                    }
                });
                dialog.setContentView(view1);
                dialog.show();

            }
        });

        contacterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactsDialog();
            }
        });


        noterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.stockgestionmagic"));
                startActivity(intent);
            }
        });
    }

    private void showContactsDialog() {
        // The title bar is removed and the window background made transparent so the
        // dialogue_information layout supplies its own framing; requestWindowFeature has to come
        // before setContentView.
        final Dialog dialog = new Dialog(LicenceActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_information);
        TextView titreDialogue = (TextView) dialog.findViewById(R.id.id_titre_dialogue_information);
        TextView messageFenetre = (TextView) dialog.findViewById(R.id.id_message_dialogue_information);

        Button validerInfo = (Button) dialog.findViewById(R.id.id_ok_information);

        titreDialogue.setText("Nos contacts");
        messageFenetre.setText("Societe Exemple\n" +
                "whatapp : +10000000001\nwhatapp : +10000000002\n Email: contact@societe.example");
        validerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Picks one of three toast layouts by titre. titre must be exactly Erreur, Information or
     * Validation: any other value leaves messageToast null when setText is called, and a null
     * titre makes the switch itself throw.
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
        setContentView(R.layout.activity_licence);
        initViews();
        setListeners();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so a key changed elsewhere is picked up on
        // return; when the key is absent the literal default is used instead.
        SharedPreferences shared = getSharedPreferences("CodeLicenceAleatoire", Context.MODE_PRIVATE);
        codeAleatoire = shared.getString("CodeAleatoire", "evangeliste@stockgestionmagic");
    }
}
