/*
 * Adds or edits a supplier or a client with a name and two contacts. The launching intent picks
 * the mode: isFournisseur chooses between FournisseurDao and ClientDao, and Amodifier with
 * IdPartenaire loads an existing partner whose values fill the fields. On validation all three
 * fields must be non-empty; buildPartner then copies the trimmed text into the loaded partner when
 * editing, or into a new one, and the matching DAO updates or inserts it before the screen closes.
 * A permission result under request code 120 opens the gallery image picker when granted.
 */
package com.meldelor.stockgestionmagic.PartenaireActivitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

public class Ajouter_Modifier_Partenaires extends AppCompatActivity {

    private TextView titleView;
    private Button validateButton, cancelButton;
    private EditText nameField, contact1Field, contact2Field;
    Partenaire partner;
    /**
     * Read from the intent extras in initViews; they stay fixed for the life of the screen and
     * decide which DAO and which operation are used.
     */
    private boolean isFournisseur, isEditing;

    /**
     * Initialise l'activité
     */
    private void initViews(Bundle savedInstanceState) {
        partner = new Partenaire();
        isEditing = false;

        validateButton = (Button) findViewById(R.id.id_valider_ajouter_fournisseur);
        cancelButton = (Button) findViewById(R.id.id_annuler_ajouter_fournisseur);
        nameField = (EditText) findViewById(R.id.id_nom_ajoute_fournisseur);
        titleView = (TextView) findViewById(R.id.id_titre_fournisseur_client);
        contact1Field = (EditText) findViewById(R.id.id_contact1_ajouter_fournisseur);
        contact2Field = (EditText) findViewById(R.id.id_contact2_ajouter_fournisseur);

        // getExtras is dereferenced directly, so the intent must carry extras; when a key is
        // missing, the screen falls back to add mode and to a supplier.
        isEditing = getIntent().getExtras().getBoolean("Amodifier", false);
        isFournisseur = getIntent().getExtras().getBoolean("isFournisseur", true);

        // The title reflects only the partner type, while edit mode shows only through the button
        // text set below.
        if (isFournisseur) {
            titleView.setText("Ajouter un fournisseur");
        } else {
            titleView.setText("Ajouter un client");
        }

        if (isEditing) {
            // Bundle.getInt returns 0 when the key is absent.
            Integer id = getIntent().getExtras().getInt("IdPartenaire");

            if (isFournisseur) {
                partner = FournisseurDao.findById(id);
            } else {
                partner = ClientDao.findById(id);
            }

            validateButton.setText("Modifier");

            // nullToEmpty fills the EditTexts even when fields of the loaded partner are null.
            nameField.setText(FormatUtils.nullToEmpty(partner.getName()));
            contact1Field.setText(FormatUtils.nullToEmpty(partner.getContact1()));
            contact2Field.setText(FormatUtils.nullToEmpty(partner.getContact2()));
        }
    }

    /**
     * Definit le comportement des views
     */
    private void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && chain stops at the first empty field, so one click validates fields only
                // up to that one; nothing is saved and the screen stays open until all three pass.
                if (FieldValidator.validateNotEmptyField(nameField) && FieldValidator.validateNotEmptyField(contact1Field)
                        && FieldValidator.validateNotEmptyField(contact2Field)) {
                    if (isEditing) {
                        if (isFournisseur) {
                            FournisseurDao.update(buildPartner());
                        } else {
                            ClientDao.update(buildPartner());
                        }
                    } else {
                        if (isFournisseur) {
                            FournisseurDao.insert(buildPartner());
                        } else {
                            ClientDao.insert(buildPartner());
                        }
                    }
                    finish();
                }
            }
        });
    }


    /**
     * Construit un partenaire (ou reprend celui en cours de modification) avec les valeurs saisies
     * @return partenaire
     */
    private Partenaire buildPartner() {
        Partenaire p = new Partenaire();
        // In edit mode the loaded partner itself is changed, so anything else it got from findById
        // is carried over to update.
        if (isEditing) p = partner;
        p.setName(FormatUtils.getTrimmedEditText(nameField));
        p.setContact1(FormatUtils.getTrimmedEditText(contact1Field));
        p.setContact2(FormatUtils.getTrimmedEditText(contact2Field));
        return p;
    }

    /**
     * Shared by the permission callback and the gallery pick it launches, so both results are
     * recognised by the same value.
     */
    Integer requestCode = 120;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_ajouter__modifier_partenaire);
        initViews(savedInstanceState);
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty grantResults array counts as a refusal and shows the memory-access toast.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {

                // Activer le lecteur de galerie et lancer l'activity
                Intent i = new Intent(Intent.ACTION_PICK);
                // Accepts any image MIME type; the picked result comes back through
                // onActivityResult under the same request code.
                i.setType("image/*");
                startActivityForResult(i, this.requestCode);
            }
            else
            {
                Toast.makeText(getApplicationContext(), " Accès à la mémoire réfusé", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Results under any other request code go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
