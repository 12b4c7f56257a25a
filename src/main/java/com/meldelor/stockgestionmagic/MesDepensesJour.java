/*
 * Shows today's expenses in a list with their count and total, lets the user filter them by text,
 * and runs add, edit and delete dialogs for expenses and their categories. chargerDepenses loads
 * the day's expenses and the access rights on a worker thread behind a progress dialog, then posts
 * the adapter, count and total to the UI thread. Every confirmed dialog calls it again to refresh.
 * Each action first asks for the storage permission with its own request code, and
 * onRequestPermissionsResult maps that code back to the dialog method. Editing or deleting an
 * expense needs selectedDepense to be set before that request. Each dialog method checks the
 * licence and the user's right through verifierAcces, and afficherMessage reports the outcome as a
 * styled toast.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.adapter.MesDepensesJourAdapter;
import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.CategorieDepense;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MesDepensesJour extends AppCompatActivity {

    /**
     * Today's expenses from the last chargerDepenses run, replaced by its worker thread. The
     * search box filters this list rather than what the adapter currently shows, so clearing the
     * query restores every loaded entry.
     */
    ArrayList<Depenses> depensesList;
    private Toolbar toolbar;
    private EditText rechercheEditText;
    private FloatingActionButton fab;
    private TextView montantView, nombreDepensesView;
    private RecyclerView recyclerView;
    private MesDepensesJourAdapter adapter;
    /**
     * Built at construction with the activity as context; initViews attaches it to the recycler.
     */
    private LinearLayoutManager layoutManager =new LinearLayoutManager(MesDepensesJour.this);
    /**
     * Built once by onCreateDialog on the first showDialog(111) and reused by every later load;
     * chargerDepenses dismisses it when its worker ends.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Read from shared preferences in onStart, which runs after onCreate, and checked by
     * verifierAcces on each action.
     */
    String codeLicence ;
    /**
     * Running sum of the loaded amounts, reset to zero at the start of each load so repeated
     * refreshes don't accumulate.
     */
    BigDecimal montantTotal = BigDecimal.ZERO;
    /**
     * The expense chosen from the list. demanderModifDepense or demanderSuppDepense stores it
     * before the permission request, and modifierDepense or supprimerDepense reads it once the
     * result comes back.
     */
    private Depenses selectedDepense;
    /**
     * Rights loaded by chargerAcces from boolean settings keys. They stay null until the first
     * load's worker has run chargerAcces, yet the menu and dialog methods call isAccessGranted on
     * them.
     */
    VendeurAccess consultationAccess;
    VendeurAccess ajoutAccess;
    VendeurAccess modificationAccess;
    VendeurAccess suppressionAccess;

    /**
     * Set from the launching intent in initEvents; when true, verifierAcces grants every action as
     * long as the licence is valid.
     */
    public boolean administrateur;

    /**
     * Swaps in a new adapter over the given list. Used by the search filter, so the adapter field
     * then holds the filtered view until the next load replaces it.
     */
    private void afficherDepenses(ArrayList<Depenses> list){
        adapter = new MesDepensesJourAdapter(list,MesDepensesJour.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true only when the stored licence is valid and the user is an administrator or holds
     * the given right. Example: valid licence, administrateur false, access true gives true. An
     * invalid licence gives false whatever the other two values, after showing the purchase
     * message.
     */
    private boolean verifierAcces(boolean access){
        if(LicenceDatabase.isLicenceValid(codeLicence )) {
            return administrateur || access;
        }else {
            afficherMessage("Erreur", "Veuillez acheter l'application");
            return false;

        }
    }
    /**
     * Looks up the views of activity_mes_depenses_jour. It must run after setContentView and
     * before initEvents, which attaches listeners to these views and starts the first load.
     */
    private void initViews(){
        toolbar=(Toolbar)findViewById(R.id.toolbar_mes_depenses_jour);
        setSupportActionBar(toolbar);
        montantView=(TextView) findViewById(R.id.id_montant_mes_depenses_jour);
        nombreDepensesView=(TextView) findViewById(R.id.id_nombre_depenses_mes_depenses_jour);
        rechercheEditText=(EditText) findViewById(R.id.id_recherche_depense_jour);
        recyclerView=(RecyclerView) findViewById(R.id.id_reclycle_mes_depense_jour);
        recyclerView.setLayoutManager(layoutManager);
        fab=(FloatingActionButton) findViewById(R.id.fab_mes_depenses_jour);

    }
    /**
     * Reads the administrator flag, wires the live search and the floating button, then starts the
     * first load.
     */
    @SuppressLint("ResourceAsColor")
    private void initEvents(){

        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; the flag itself defaults to false when absent from it.
        administrateur=getIntent()
                .getExtras().getBoolean("isAdministrateur",false);
        rechercheEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt on each text change and shown through a fresh adapter, so filtering
                // always starts from the full depensesList. Example: the query "tax" matches a
                // label "Taxi" as well as a category "Syntax".
                ArrayList<Depenses> list =new ArrayList<>();
                // An empty query shows the full list again. Otherwise the match is a
                // case-insensitive substring test on the label or on the category's label.
                if(!rechercheEditText.getText().toString().isEmpty()) {
                    for (Depenses depenses : depensesList) {
                        if (depenses.getLabel().toUpperCase().contains(s.toString().toUpperCase()) ||
                                depenses.getCategory().getLabel().toUpperCase().contains(s.toString().toUpperCase())) {
                            list.add(depenses);
                        }
                    }
                    afficherDepenses(list);
                }else {
                    afficherDepenses(depensesList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The floating button only opens the action sheet; the rights are checked later by each
        // action.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherMenuFab();
            }
        });
        // First load of the day's expenses. It also fills the four access fields that the menu and
        // the dialogs read.
        chargerDepenses();
    }

    /**
     * Builds a bottom sheet with four actions. Only the add-expense button checks access before
     * asking for the permission. The three category buttons ask straight away and leave the check
     * to the dialog method reached after the permission result.
     */
    private void afficherMenuFab() {
        View view = getLayoutInflater().inflate(R.layout.fab_mes_depenses_jour, null);

        final BottomSheetDialog bottomSheet = new BottomSheetDialog(MesDepensesJour.this);

        Button buttonAjouterDepense = (Button)view.findViewById(R.id.id_fab_ajouter_depense);
        Button buttonAjouterCategorie = (Button)view.findViewById(R.id.id_fab_ajouter_categorie_depense_jour);
        Button buttonModifierCategorie = (Button)view.findViewById(R.id.id_fab_modifier_categorie_depense_jour);
        Button buttonSupprimerCategorie = (Button)view.findViewById(R.id.id_fab_supprimer_categorie_depense_jour);
        buttonAjouterDepense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifierAcces(ajoutAccess.isAccessGranted())) {
                    bottomSheet.dismiss();
                    // Code 112 routes the permission result to ajouterDepense, which checks access
                    // again before opening its form.
                    ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);

                } else {
                    afficherMessage("Erreur", "Accès réfusé");
                }
            }
        });
        buttonAjouterCategorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheet.dismiss();
                // The answer comes back to onRequestPermissionsResult as code 115.
                demanderAjouterCategorie();

            }
        });
        buttonModifierCategorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
               // The answer comes back as code 116.
               demanderModifierCategorie();
            }
        });
        buttonSupprimerCategorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                // The answer comes back as code 117.
                demanderSupprimerCategorie();
            }
        });
        bottomSheet.setContentView(view);

        bottomSheet.show();
    }

    /**
     * Opens the expense form and fills the category spinner with the stored category names. On
     * validation it inserts the expense and reloads the list. Label and amount must both be
     * non-empty, otherwise the form stays open.
     */
    private void ajouterDepense(){

        if (verifierAcces(ajoutAccess.isAccessGranted())) {
            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_ajouter_produit_depenses);
            TextView titre=dialogue.findViewById(R.id.titre_ajouter_modifier_depense);
            Button validerButton=dialogue.findViewById(R.id.id_valider_ajouter_modifier_depense);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_ajouter_modifier_depense);
            final EditText libelleEditText=dialogue.findViewById(R.id.id_libele_ajouter_modifier_depense);
            final EditText montantEditText=dialogue.findViewById(R.id.id_montant_ajouter_modifier_depense);
            final Spinner categorieSp=dialogue.findViewById(R.id.id_categorie_ajouter_modifier_depense);

            //le addapter pour les categorie
            final ArrayList<String> categories = CategorieDepenseDao.findAllNoms();
            ArrayAdapter<String> categorieAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinneritem, categories);
            categorieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorieSp.setAdapter(categorieAdapter);
            titre.setText("Ajouter une dépense");
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

            // Dismisses the form only after both fields pass validation, then builds and saves the
            // expense.
            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FieldValidator.validateNotEmptyField(libelleEditText)&&
                            FieldValidator.validateNotEmptyField(montantEditText)) {
                        dialogue.dismiss();
                        Depenses depenses=new Depenses();

                        // The amount is parsed by FormatUtils from the field's text.
                        depenses.setAmount(FormatUtils.parseDecimal(montantEditText));

                        depenses.setLabel(FormatUtils.getTrimmedEditText(libelleEditText));

                        CategorieDepense categorieDepense=new CategorieDepense();

                        // If the category list is empty, getSelectedItem() returns null and the
                        // label is empty, so a category of that name is created below.
                        categorieDepense.setLabel(FormatUtils.nullToEmpty((String) categorieSp.getSelectedItem()));

                        // Creates the category only when no category of that name exists, then
                        // reads it back by name so the object carries its stored id. Example:
                        // choosing an existing "Transport" skips the insert and returns the stored
                        // row.
                        if(!CategorieDepenseDao.existsByNom(categorieDepense.getLabel())){
                            CategorieDepenseDao.insert(categorieDepense);
                        }
                        categorieDepense = CategorieDepenseDao.findByNom(categorieDepense.getLabel());

                        depenses.setCategory(categorieDepense);
                        // The expense's category id is set to the category's id, which ties the
                        // expense to its category.
                        depenses.setCategoryId(categorieDepense.getCategoryId());

                        if (DepensesDao.insertDepense(depenses)) {
                            afficherMessage("Information","Dépense ajoutée");
                        } else {
                            afficherMessage("Erreur","Dépense non ajoutée");
                        }
                        // Reloads whatever the insert returned, so the list, count and total match
                        // the database.
                        chargerDepenses();
                    }
                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }

    }

    /**
     * Renames the category chosen in the spinner to the trimmed text typed in nomEditText, after
     * the modify right is checked.
     */
    private void modifierCategorie(){
        if(verifierAcces(modificationAccess.isAccessGranted())) {
            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_modifier_categorie_unite);

            Button validerButton=dialogue.findViewById(R.id.id_valider_categorie);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_categorie);
            final EditText nomEditText=dialogue.findViewById(R.id.id_categorie_new);

            final Spinner categorieSp=dialogue.findViewById(R.id.id_categorie_a_modifier);

            //le addapter pour les categorie
            final ArrayList<String> categories = CategorieDepenseDao.findAllNoms();
            ArrayAdapter<String> categorieAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinneritem, categories);
            categorieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorieSp.setAdapter(categorieAdapter);

            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in supprimerCategorie, an empty list leaves no category to rename.
                    if (categorieAdapter.isEmpty()) {
                        afficherMessage("Erreur","La liste des catégorie est vide");
                    } else if (FieldValidator.validateNotEmptyField(nomEditText)) {
                        dialogue.dismiss();

                        CategorieDepense categorieDepense=new CategorieDepense();

                        // Looks up the stored row by its current name, then overwrites only its
                        // label before update. The row keeps its other fields, including the id
                        // that expenses reference.
                        categorieDepense.setLabel(FormatUtils.nullToEmpty(categorieSp.getSelectedItem().toString()));

                        categorieDepense =CategorieDepenseDao.findByNom(categorieDepense.getLabel());

                        categorieDepense.setLabel(FormatUtils.getTrimmedEditText(nomEditText));

                        CategorieDepenseDao.update(categorieDepense);
                        afficherMessage("Information", "Catégorie modifiée");
                        // Reloads so the expenses shown with this category pick up the new label.
                        chargerDepenses();
                    }
                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }

    }

    /**
     * Deletes the category selected in the spinner after looking it up by name, once the delete
     * right is checked.
     */
    private void supprimerCategorie(){
        if(verifierAcces(suppressionAccess.isAccessGranted())) {
            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_supprimer_categorie);

            Button validerButton=dialogue.findViewById(R.id.id_valider_categorie);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_categorie);
            final Spinner categorieSp=dialogue.findViewById(R.id.id_categorie_a_supprimer);

            final ArrayList<String> categories = CategorieDepenseDao.findAllNoms();
            final ArrayAdapter<String> categorieAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinneritem, categories);
            categorieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorieSp.setAdapter(categorieAdapter);

            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emptiness test guards getSelectedItem(), which has no item to return on
                    // an empty spinner.
                    if (!categorieAdapter.isEmpty()) {
                        dialogue.dismiss();

                        CategorieDepense categorieDepense=new CategorieDepense();

                        categorieDepense.setLabel(FormatUtils.nullToEmpty(categorieSp.getSelectedItem().toString()));

                        // delete receives the row returned by findByNom, which carries the stored
                        // id, not the bare label object built above.
                        CategorieDepenseDao.delete(CategorieDepenseDao.findByNom(categorieDepense.getLabel()));
                        afficherMessage("Information", "Catégorie supprimée");
                        chargerDepenses();
                    }else {
                        afficherMessage("Erreur","La liste des catégorie est vide");
                    }
                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Inserts a category with the trimmed typed name. It is governed by the add right, the same
     * right used for adding an expense.
     */
    private void ajouterCategorie(){
        if(verifierAcces(ajoutAccess.isAccessGranted())) {

            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_ajouter_categorie);

            Button validerButton=dialogue.findViewById(R.id.id_ajouter_categorie);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_ajouter_categorie);
            final EditText nomEditText=dialogue.findViewById(R.id.id_nom_categorie);

            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });
            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FieldValidator.validateNotEmptyField(nomEditText)) {
                        dialogue.dismiss();

                        CategorieDepense categorieDepense=new CategorieDepense();

                        categorieDepense.setLabel(FormatUtils.getTrimmedEditText(nomEditText));

                        CategorieDepenseDao.insert(categorieDepense);

                        afficherMessage("Information", "Catégorie ajoutée");
                        chargerDepenses();
                    }
                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Reuses the expense form for selectedDepense. The fields start from its current label, amount
     * and category. On validation the same object is changed and passed to updateDepense.
     */
    private void modifierDepense(){
        if(verifierAcces(modificationAccess.isAccessGranted())) {
            // Captured in a final local so the listener edits the expense selected when the dialog
            // opened, even if selectedDepense changes meanwhile.
            final Depenses depenseAModifier = selectedDepense;
            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_ajouter_produit_depenses);
            TextView titre=dialogue.findViewById(R.id.titre_ajouter_modifier_depense);
            Button validerButton=dialogue.findViewById(R.id.id_valider_ajouter_modifier_depense);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_ajouter_modifier_depense);
            final EditText libelleEditText=dialogue.findViewById(R.id.id_libele_ajouter_modifier_depense);
            final EditText montantEditText=dialogue.findViewById(R.id.id_montant_ajouter_modifier_depense);
            final Spinner categorieSp=dialogue.findViewById(R.id.id_categorie_ajouter_modifier_depense);

            //le addapter pour les categorie
            final ArrayList<String> categories = CategorieDepenseDao.findAllNoms();
            ArrayAdapter<String> categorieAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinneritem, categories);
            categorieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorieSp.setAdapter(categorieAdapter);

            libelleEditText.setText(FormatUtils.nullToEmpty(depenseAModifier.getLabel()));

            montantEditText.setText(FormatUtils.formatDecimal(depenseAModifier.getAmount()));

            // selectionne la categorie actuelle de la depense
            Integer i=0;
            // Walks the names, counting with i, until one equals the expense's category label
            // ignoring case, then selects that position. Example: names ["Repas","Transport"] with
            // category "transport" select position 1. With no match the spinner stays at its
            // default position.
            for(String type:categories) {

                if (type.toUpperCase().equals(depenseAModifier.getCategory().getLabel().toUpperCase())) {
                    categorieSp.setSelection(i);
                    break;
                }
                i++;
            }

            titre.setText("Modifier une dépense");
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FieldValidator.validateNotEmptyField(libelleEditText)&&
                            FieldValidator.validateNotEmptyField(montantEditText)) {
                        dialogue.dismiss();

                        // The fields are set on depenseAModifier itself, so it keeps whatever
                        // identity it was loaded with when updateDepense saves it.
                        depenseAModifier.setAmount(FormatUtils.parseDecimal(montantEditText));

                        depenseAModifier.setLabel(FormatUtils.getTrimmedEditText(libelleEditText));

                        CategorieDepense categorieDepense=new CategorieDepense();

                        categorieDepense.setLabel(FormatUtils.nullToEmpty((String) categorieSp.getSelectedItem()));

                        // The same insert-if-missing and read-back as in ajouterDepense, so the
                        // category id stored on the expense is the stored row's.
                        if(!CategorieDepenseDao.existsByNom(categorieDepense.getLabel())){
                            CategorieDepenseDao.insert(categorieDepense);
                        }
                        categorieDepense = CategorieDepenseDao.findByNom(categorieDepense.getLabel());

                        depenseAModifier.setCategory(categorieDepense);
                        depenseAModifier.setCategoryId(categorieDepense.getCategoryId());

                        if (DepensesDao.updateDepense(depenseAModifier)) {
                            afficherMessage("Information","Dépense modifiée");
                        } else {
                            afficherMessage("Erreur","Dépense non modifiée");
                        }
                        chargerDepenses();
                    }

                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Reads the four rights from boolean settings by key. It runs on the worker thread of every
     * load, so rights changed elsewhere take effect after the next reload.
     */
    private void chargerAcces(){
        consultationAccess=ParametreBooleanDao.loadAccess("ConsultationMesDépenses");
        ajoutAccess=ParametreBooleanDao.loadAccess("AjouterMesDépenses");
        modificationAccess= ParametreBooleanDao.loadAccess("ModifierMesDépenses");
        suppressionAccess=ParametreBooleanDao.loadAccess("SuppressionMesDépenses");
    }

    /**
     * Asks for confirmation, naming the label of selectedDepense, then deletes it and reloads; the
     * cancel button only closes the dialog.
     */
    private void supprimerDepense(){
        if(verifierAcces(suppressionAccess.isAccessGranted())) {
            final Depenses depenseASupprimer= selectedDepense;
            final Dialog dialogue = new Dialog(MesDepensesJour.this);
            dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialogue.setContentView(R.layout.dialogue_confimation);
            Button validerButton=dialogue.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annulerButton=dialogue.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titreTextView=dialogue.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView messageTextView=dialogue.findViewById(R.id.id_message_dialogue_confirmation);
            titreTextView.setText("Supprimer une dépense");
            messageTextView.setText("Voulez-vous supprimer la dépense : "+
                    depenseASupprimer.getLabel()+" ?");

            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes, closes the dialog, then reports and reloads so the count and total
                    // drop by this expense.
                    DepensesDao.deleteDepense(depenseASupprimer);
                    dialogue.dismiss();
                    afficherMessage("Information", "Dépense supprimée");
                    chargerDepenses();
                }
            });
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });
            dialogue.show();
        }else {
            afficherMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Public entry point for editing an expense. It stores the expense in selectedDepense, then
     * asks for the storage permission with code 113; the form opens from
     * onRequestPermissionsResult.
     */
    public void demanderModifDepense(final Depenses d) {
        selectedDepense=d;
        ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
    }
    /**
     * Shows a custom toast whose layout is picked by the title: "Erreur", "Validation" or
     * "Information". For any other title textView stays null, so callers must pass one of these
     * three.
     */
    public void afficherMessage(String titre, String message)
    {
        LayoutInflater layoutInflater =getLayoutInflater();
        View view = null;
        TextView textView =null;
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        switch (titre){
            case "Erreur":
                view = layoutInflater.inflate(R.layout.toast_erreur, (ViewGroup)
                        findViewById(R.id.id_toast_erreur));
                textView = (TextView) view.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                view = layoutInflater.inflate(R.layout.toast_ajouter, (ViewGroup)
                        findViewById(R.id.id_toast_ajouter));
                textView = (TextView) view.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Information":
                view = layoutInflater.inflate(R.layout.toast_information, (ViewGroup)
                        findViewById(R.id.id_toast_info));
                textView = (TextView) view.findViewById(R.id.id_message_toast_info);
                break;
        }

        textView.setText(message);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same flow as demanderModifDepense, but code 114 leads to the delete confirmation.
     */
    public void demanderSuppDepense(final Depenses d) {
        selectedDepense=d;
        ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 114);
    }
    /**
     * Shows the progress dialog, then on a new thread loads today's expenses, builds the adapter,
     * reloads the rights and sums the amounts. The recycler, count and total are set inside
     * runOnUiThread because views may only be changed on the UI thread. Example: amounts 1500 and
     * 250.50 give a count of 2 and a total of 1750.50.
     */
    public void chargerDepenses(){
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both depensesList and adapter are replaced here, so the search filter works on
                // the new list from now on.
                depensesList = DepensesDao.getTodayDepenses();
                montantTotal =BigDecimal.ZERO;
                adapter=new MesDepensesJourAdapter(depensesList,MesDepensesJour.this);
                // Rights are reloaded before the UI post, so they are in place by the time the new
                // list is shown.
                chargerAcces();
                for(Depenses depense:depensesList){
                    montantTotal=montantTotal.add(depense.getAmount());
                }
                try {
                    // Pauses the worker 100 ms before posting; an interruption is only printed and
                    // loading continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                        // The count is the size of the loaded list, turned into text.
                        nombreDepensesView.setText(FormatUtils.nullToEmpty(""+ depensesList.size()));
                        montantView.setText(FormatUtils.formatPrice(montantTotal));
                    }
                });
                // Dismisses the dialog shown by showDialog(111). onCreateDialog built it during
                // that first call, so it exists here.
                progressDialog.dismiss();
            }
        }).start();

    }

    /**
     * Code 116 in onRequestPermissionsResult opens modifierCategorie.
     */
    public void demanderModifierCategorie(){
        ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 116);

    }
    /**
     * Code 115 opens ajouterCategorie.
     */
    public void demanderAjouterCategorie(){
        ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 115);

    }
    /**
     * Code 117 opens supprimerCategorie.
     */
    public void demanderSupprimerCategorie(){
        ActivityCompat.requestPermissions(MesDepensesJour.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 117);

    }

    /**
     * Finishes the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MesDepensesJour.this.finish();
    }
    /**
     * Order matters: layout, then views, then events, which start the first load.
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, even
     * with the search field present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_depenses_jour);
        initViews();
        initEvents();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Ignores id and returns the same progressDialog every time, made non-cancelable with a
     * spinner so the user can't dismiss it during a load. chargerDepenses is the caller, with id
     * 111.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MesDepensesJour.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    // chaque action ouvre son dialogue une fois la permission accordee
    @Override
    public void onRequestPermissionsResult(int permsRequestCode,String[] permissions,int[] grantResults){
        // Each request code maps to one action: 112 add expense, 113 edit expense, 114 delete
        // expense, 115 add category, 116 edit category, 117 delete category. The dialog opens only
        // if the first result is granted; a denial or an empty result array opens nothing and
        // shows the refusal message.
        if(grantResults.length==0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED) afficherMessage("Erreur"," Accès à la mémoire réfusé");
        // The refusal toast above and the action below exclude each other. Each case repeats the
        // same grant test, so for codes 112 to 117 exactly one of them happens. For any other code
        // with the permission denied, only the toast appears.
        switch(permsRequestCode){
            case 112:
                boolean ajouterAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(ajouterAccepted){
                    ajouterDepense();
                }
                break;
            case 113:
                boolean modifierAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(modifierAccepted){
                    modifierDepense();
                }
                break;
            case 114:
                boolean supprimerAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(supprimerAccepted){
                    supprimerDepense();
                }
                break;
            case 115:
                boolean ajouterCatAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(ajouterCatAccepted){
                    ajouterCategorie();
                }
                break;
            case 116:
                boolean modifierCatAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(modifierCatAccepted){
                    modifierCategorie();
                }
                break;
            case 117:
                boolean supprimerCatAccepted = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(supprimerCatAccepted){
                    supprimerCategorie();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads the stored licence code each time the activity starts, falling back to a fixed default
     * string when the key is absent. verifierAcces then checks it on every action.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences codeLicenceSP=getSharedPreferences("CodeLicenceAleatoire",
                MODE_PRIVATE) ;
        codeLicence=codeLicenceSP.getString("CodeAleatoire","defaut@licence.example");
    }
}
