/*
 * Handles first-run registration. Tapping validate only asks for READ_EXTERNAL_STORAGE; the result
 * callback saves only on a grant under code 112 and closes the screen on denial. Saving checks the
 * form, then inserts the company, a licence record, the admin user and a date value, and opens
 * MainActivity flagged as administrator. onStart stores a random code in shared preferences once,
 * and the licence payment screen sends that code as its Code Id.
 */
package com.meldelor.stockgestionmagic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.model.Entreprise;
import com.meldelor.stockgestionmagic.model.InfoLicence;
import com.meldelor.stockgestionmagic.model.Utilisateurs;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.security.SecureRandom;

public class RegistreActivity extends AppCompatActivity {
    private EditText nomEntreprise, contactsEntreprise, nomPrenomsAdmin, villeAdmin,
    motDePasse1, motDePasse2;
    private Button btnValider;

    private void initViews(){
        this.nomEntreprise = findViewById(R.id.id_registre_nom_entreprise);
        this.contactsEntreprise = findViewById(R.id.id_registre_contacts_entrprise);
        this.nomPrenomsAdmin = findViewById(R.id.id_registre_nom_prenoms_administrateur);
        this.villeAdmin = findViewById(R.id.id_ville_administrateur);
        this.motDePasse1 = findViewById(R.id.id_registre_mot_passe1);
        this.motDePasse2 = findViewById(R.id.id_registre_mot_passe2);

        this.btnValider = findViewById(R.id.id_registre_valider);
    }

    private void setListeners(){
        this.btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here; saveRegistration runs from onRequestPermissionsResult
                // once request 112 is granted.
                ActivityCompat.requestPermissions(RegistreActivity.this,new
                        String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},112);
            }
        });
    }

    private void saveRegistration(){

        // Saving goes ahead only when the four text fields are non-empty and validatePasswords
        // accepts the two password fields; otherwise the method returns without writing anything.
        if((FieldValidator.validateNotEmptyField(nomEntreprise))&&
                (FieldValidator.validateNotEmptyField(contactsEntreprise))&&
                (FieldValidator.validateNotEmptyField(nomPrenomsAdmin))&&
                (FieldValidator.validateNotEmptyField(villeAdmin))&&
                        (FieldValidator.validatePasswords(motDePasse1, motDePasse2))){

            Entreprise entreprise = new Entreprise();
            entreprise.setName(FormatUtils.getTrimmedEditText(nomEntreprise));
            entreprise.setPhone(FormatUtils.getTrimmedEditText(contactsEntreprise));
            entreprise.setCity(FormatUtils.getTrimmedEditText(villeAdmin));
            entreprise.setBossName(FormatUtils.getTrimmedEditText(nomPrenomsAdmin));

            EntrepriseDao.insert(entreprise);

            InfoLicence licence = new InfoLicence();

            // These properties follow the mapping the licence payment screen reads: city goes to
            // activationCode, contacts to licenseType, admin name to licenseOwner, company to
            // licenseKey. That is what prefills its form.
            licence.setActivationCode(FormatUtils.getTrimmedEditText(villeAdmin));
            licence.setLicenseType(FormatUtils.getTrimmedEditText(contactsEntreprise));
            licence.setLicenseOwner(FormatUtils.getTrimmedEditText(nomPrenomsAdmin));
            licence.setLicenseKey(FormatUtils.getTrimmedEditText(nomEntreprise));

            LicenceDatabase.insertLicence(licence);

            Utilisateurs utilisateurs = new Utilisateurs();
            // The admin's login is the full name typed in the form, and the password comes from
            // the first password field after validation.
            utilisateurs.setLogin(FormatUtils.getTrimmedEditText
                    (nomPrenomsAdmin));
            utilisateurs.setPhone(FormatUtils.getTrimmedEditText
                    (contactsEntreprise));
            utilisateurs.setPassword(FormatUtils.getTrimmedEditText(motDePasse1));

            UtilisateurDao.insert(utilisateurs);
            DateValueDao.insertDateValue();

            Intent intent = new Intent(this,MainActivity.class);
            // Tells MainActivity that the user just created is the administrator.
            intent.putExtra("isAdministrateur", true);
            startActivity(intent);
            // Finishing removes the registration screen, so Back from MainActivity does not return
            // to it.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registre);
        initViews();
        setListeners();

        //Desable auto keyboard on layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch (requestCode){
                case 112:
                    saveRegistration();
                    break;
            }
        }else{

            // A denied or interrupted request closes the screen without saving.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences preferences = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE);
        String codeAleatoire = preferences.getString("CodeAleatoire", null);

        // The code is generated only once; later starts find the stored value and keep it.
        if(codeAleatoire == null){
            // Generate a random number
            Double aleatoireValue = 100000*(new SecureRandom().nextDouble());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("CodeAleatoire", aleatoireValue.toString());
            // commit writes synchronously before onStart returns; its boolean result is not
            // checked.
            editor.commit();
        }
    }
}
