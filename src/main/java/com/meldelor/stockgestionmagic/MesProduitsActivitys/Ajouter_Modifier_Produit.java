/*
 * Shows a form that creates a product or edits an existing one, depending on the "Amodifier"
 * boolean in the launching intent's extras. onCreate inflates the layout, then initViews fills the
 * supplier suggestions and the unit spinner from the DAOs and, in edit mode, loads the product for
 * "IdProduit" into the fields; setListeners then wires the two buttons. On validation the form's
 * values are copied onto either a new Produits or the loaded one. The supplier and unit are then
 * resolved by name, inserted first when absent, and the product is inserted or updated. The screen
 * closes only when the DAO reports success.
 */
package com.meldelor.stockgestionmagic.MesProduitsActivitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.UniteDao;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.model.Unite;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class Ajouter_Modifier_Produit extends AppCompatActivity {

    private Button btnValider, btnAnnuler;
    private EditText codeBarreField, designationField, prixAchatField, prixVenteField;
    private Spinner uniteSpinner;
    private AutoCompleteTextView fournisseurField;
    /**
     * Request code that onRequestPermissionsResult matches against; the same value is passed on to
     * startActivityForResult when the image picker is launched.
     */
    Integer requestCode = 120;
    private boolean modifier = false;
    /**
     * Holds the product being edited. In add mode it stays a blank Produits, and checkDesignation
     * only compares against it when modifier is true.
     */
    Produits produit = new Produits();


    private void initViews(Bundle savedInstanceState){

        btnValider = (Button) findViewById(R.id.id_valider_ajouter_produit);
        btnAnnuler = (Button) findViewById(R.id.id_annuler_ajouter_produit);
        codeBarreField = (EditText) findViewById(R.id.id_codebarre_ajoute_produit);
        designationField = (EditText) findViewById(R.id.id_designation_ajoute_produit);
        prixAchatField = (EditText) findViewById(R.id.id_prix_achat_ajouter_produit);
        prixVenteField = (EditText) findViewById(R.id.id_prix_vente_ajouter_produit);
        uniteSpinner = (Spinner) findViewById(R.id.id_unite_produit_ajouter_modifier);
        fournisseurField = (AutoCompleteTextView) findViewById(R.id.id_fournisseur_ajouter_produit);

        ArrayList<String> fournisseurList = FournisseurDao.findAllNames();
        ArrayAdapter<String> fournisseurAdapter = new ArrayAdapter<>(Ajouter_Modifier_Produit.this, R.layout.spinneritem, fournisseurList);
        fournisseurField.setAdapter(fournisseurAdapter);

        ArrayList<String> uniteList = UniteDao.getAllNames();
        ArrayAdapter<String> uniteAdapter = new ArrayAdapter<>(Ajouter_Modifier_Produit.this, R.layout.spinneritem, uniteList);
        uniteSpinner.setAdapter(uniteAdapter);

        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle even in add mode; a bundle without "Amodifier" means add mode.
        modifier = getIntent().getExtras().getBoolean("Amodifier", false);
        if(modifier){
            btnValider.setText("Modifier");
            // getInt falls back to 0 when "IdProduit" is absent, so edit mode relies on the caller
            // passing the product's id.
            produit = ProduitDao.findProduitById(getIntent().getExtras().getInt("IdProduit"));

            designationField.setText(FormatUtils.nullToEmpty(produit.getDesignation()));
            codeBarreField.setText(FormatUtils.nullToEmpty(produit.getCodeBarre()));
            prixAchatField.setText(FormatUtils.formatDecimal(produit.getPrixAchat()));
            prixVenteField.setText(FormatUtils.formatDecimal(produit.getPrixVente()));
            fournisseurField.setText(FormatUtils.nullToEmpty(produit.getSupplier().getName()));
            // the spinner starts on the product's own unit, else saving would switch it to the first one
            uniteSpinner.setSelection(uniteList.indexOf(produit.getUnit().getName()));
        }

    }

    private void setListeners(){

        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks short-circuit left to right, so the duplicate lookups in
                // checkDesignation and checkCodeBarre run only once the four required fields are
                // filled; the barcode field itself is optional.
                if ( FieldValidator.validateNotEmptyField(designationField) && FieldValidator.validateNotEmptyField(prixAchatField)
                        && FieldValidator.validateNotEmptyField(prixVenteField)&& FieldValidator.validateNotEmpty(fournisseurField)
                        && checkDesignation() && checkCodeBarre()) {

                    Produits produitsTemp = new Produits();
                    if(modifier){
                        // In edit mode the loaded object itself is modified and handed to
                        // updateProduit, so it keeps its id; in add mode the new object goes to
                        // insertProduit.
                        produitsTemp = produit;
                    }
                    produitsTemp.setDesignation(FormatUtils.getTrimmedEditText(designationField));
                    produitsTemp.setPrixAchat(FormatUtils.parseDecimal(prixAchatField));
                    produitsTemp.setPrixVente(FormatUtils.parseDecimal(prixVenteField));
                    produitsTemp.setCodeBarre(FormatUtils.getTrimmedEditText(codeBarreField));

                    Partenaire fournisseur = new Partenaire();
                    fournisseur.setName(FormatUtils.getTrimmedText(fournisseurField));
                    // A new supplier name is inserted first, then the row is reread by name so the
                    // id stored on the product comes from the database rather than from the
                    // unsaved local object.
                    if (!FournisseurDao.existsByName(FormatUtils.getTrimmedText(fournisseurField))) FournisseurDao.insert(fournisseur);
                    fournisseur = FournisseurDao.findByName(FormatUtils.getTrimmedText(fournisseurField));
                    produitsTemp.setSupplier(fournisseur);
                    produitsTemp.setIdFournisseur(fournisseur.getPartnerId());

                    Unite unite = new Unite();
                    // The unit comes from the spinner's selected item, so the unit list must not
                    // be empty here or getSelectedItem() returns null.
                    unite.setName(FormatUtils.nullToEmpty(uniteSpinner.getSelectedItem().toString()));
                    if (!UniteDao.existsByName(FormatUtils.nullToEmpty(uniteSpinner.getSelectedItem().toString()))) UniteDao.insert(unite);
                    // Same insert-if-absent, then reread pattern as the supplier, so setIdUnite
                    // gets the stored row's id.
                    unite = UniteDao.findByName(uniteSpinner.getSelectedItem().toString());
                    produitsTemp.setUnit(unite);
                    produitsTemp.setIdUnite(unite.getUnitId());
                    boolean enregistre;
                    if(modifier) enregistre = ProduitDao.updateProduit(produitsTemp);
                    else enregistre = ProduitDao.insertProduit(produitsTemp);
                    if (enregistre) finish();
                    else Toast.makeText(getApplicationContext(), "Produit non enregistré", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private boolean checkDesignation(){
        boolean valid = true;

        // A taken designation is rejected unless this is an edit and the trimmed text still equals
        // the product's current one. For example, editing "Riz" and keeping "Riz" passes, but
        // renaming it to an existing "Sucre" fails.
        if(ProduitDao.designationExists(FormatUtils.getTrimmedEditText(designationField)) && (!modifier || !FormatUtils.getTrimmedEditText(designationField).equals(produit.getDesignation()))){
            designationField.setError("Cette désignation existe dans " + "\n votre base de données");
            valid = false;
        }

        return valid;
    }


    private boolean checkCodeBarre(){
        boolean valid = true;

        // An empty barcode is never checked. A barcode already in the database is refused only
        // when adding; in edit mode any barcode is accepted.
        if(!FormatUtils.getTrimmedEditText(codeBarreField).isEmpty() && ProduitDao.codeBarreExists(FormatUtils.getTrimmedEditText(codeBarreField)) && !modifier){
            codeBarreField.setError("Ce code barre existe dans " + "\n votre base de données");
            valid = false;
        }

        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajouter__modifier__produits);

        initViews(savedInstanceState);
        setListeners();
        // Keeps the soft keyboard hidden when the form opens, even though it contains text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        // Only results for code 120 are handled here. When the first permission is granted it
        // opens the system picker for any image type; an empty or denied result shows a toast, and
        // other codes go to the superclass.
        if(requestCode == this.requestCode){
            if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
            else {
                Toast.makeText(getApplicationContext(), " Accès à la mémoire réfusé", Toast.LENGTH_LONG).show();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }


}
