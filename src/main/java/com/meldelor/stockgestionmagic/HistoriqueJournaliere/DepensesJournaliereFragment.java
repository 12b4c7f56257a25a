/*
 * Shows one day's expenses in a list with their count and total, and lets the user search, edit
 * and delete them. onResume calls loadDepenses, which reads the expenses between the selected day
 * and the next day from DepensesDao on a worker thread. It then sums their amounts, reloads the
 * access rights and hands the list, adapter and labels to the host through
 * DepensesFragmentListener, which the attaching context must implement. The search box filters the
 * list already held in depenses without going back to the database. Edit and delete first check
 * the licence and the matching access right, write to the database, then call loadDepenses again
 * so the list, count and total are rebuilt.
 */
package com.meldelor.stockgestionmagic.HistoriqueJournaliere;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.DepensesAdapter;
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
import java.sql.Date;
import java.util.ArrayList;

/**
 * The fragment takes its data through a non-default constructor that also puts it into the
 * arguments, so a framework-recreated instance gets the date, role and licence code back in
 * onCreate; the lint check is suppressed for that.
 */
@SuppressLint("ValidFragment")
public class DepensesJournaliereFragment extends Fragment {
    //Les variables
    private DepensesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The manager built here is replaced in Initialisation before the recycler gets one, because
     * getContext() returns null until the fragment is attached.
     */
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    private TextView depenseLabel;
    private TextView nombreDepenseLabel;
    private EditText rechercheDepenseEditText;
    /**
     * Start of the selected day and start of the following day, set in onCreate and used by
     * loadDepenses as the range for DepensesDao.
     */
    private Date dateDebut,dateFin;
    /**
     * Last list loaded by loadDepenses; the worker thread replaces the reference on each load and
     * the search watcher filters whatever it currently holds.
     */
    ArrayList<Depenses> depenses = new ArrayList<>();

    private Date dateSelectionnee;

    public boolean isAdministrateur;
    String codeLicence;

    /**
     * Vendor rights refreshed by loadAccesses on every load; editDepense and deleteDepense read
     * accesModifier and accesSupprimer, so those are set only after a load has run.
     */
    VendeurAccess accesConsulter,accesAjouter,accesModifier,accesSupprimer;

    /**
     * Stores the values only in the arguments bundle; onCreate copies them into the fields, so a
     * new instance and a recreated one follow the same path.
     */
    public DepensesJournaliereFragment(Date dateEnvoyee,boolean isAdministrateur,String codeLicence) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("dateEnvoyee", dateEnvoyee);
        arguments.putBoolean("isAdministrateur", isAdministrateur);
        arguments.putString("codeLicence", codeLicence);
        setArguments(arguments);
    }

    /**
     * onCreate reads the arguments bundle, so an instance made with this constructor works only
     * when arguments have been supplied, as they are when the framework restores the fragment.
     */
    public DepensesJournaliereFragment() {
    }

    //Gestion de l'activité du fragment
    private DepensesFragmentListener listener;

    /**
     * Affichage des depenses dans le recycle view
     */
    private void DisplayDepenses(ArrayList<Depenses> depenses) {
        // Swaps in a new adapter over the given list; the recycler keeps the layout manager
        // attached in Initialisation.
        adapter = new DepensesAdapter(depenses, this);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Grants access when the licence code is valid and the user is either an administrator or
     * holds the given vendor right. An invalid licence shows its own error and refuses whatever
     * the role. With a valid licence, a non-administrator whose right is false gets false with no
     * message from here, so callers show the refusal themselves.
     */
    private boolean verifierAccess(boolean accesVendeur) {
        //Verifier le code de la licence
        if (LicenceDatabase.isLicenceValid(codeLicence)) {
            if( this.isAdministrateur || accesVendeur){
                return true;
            }else{
                return false;
            }
        } else {
            listener.showMessage("Erreur","Veuillez acheter l'application");
            return false;
        }
    }

    /**
     * Construction de la logique pour la recherche
     */
    @SuppressLint("ResourceAsColor")
    private void setupSearch() {
        // Filters again on every keystroke against the current depenses list, so results always
        // follow the latest load.
        rechercheDepenseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Depenses> depensesTrier = new ArrayList<>();
                // An empty box shows the whole list instead of running the filter.
                if(!rechercheDepenseEditText.getText().toString().isEmpty()){
                    //Parcourir la liste
                    for(Depenses d : depenses){
                        // Case-insensitive substring match on the expense label or on its category
                        // label; typing "loy" keeps an expense labelled "Loyer" whatever its
                        // category.
                        if(d.getLabel().toUpperCase().contains(s.toString().toUpperCase())
                                || d.getCategory().getLabel().toUpperCase().contains(s.toString().toUpperCase()) ){
                            depensesTrier.add(d);
                        }
                    }
                }else{
                    // Passes the loaded list itself rather than a copy, so the adapter shows
                    // exactly what the last load returned.
                    depensesTrier = depenses;
                }

                //Afficher les depenses
                DisplayDepenses(depensesTrier);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds the views from the inflated layout; the recycler gets its layout manager here, before
     * the search or the host sets any adapter.
     */
    private void Initialisation(View view) {
        //Recuperer le montant des depenses
        depenseLabel = (TextView) view.findViewById(R.id.id_montant_depense_journaliere);
        //Recuperer le nombre de depenses
        nombreDepenseLabel = (TextView) view.findViewById(R.id.id_nombre_depenses_depense_journaliere);
        //Recuperer la recherche
        rechercheDepenseEditText = (EditText) view.findViewById(R.id.id_recherche_depense_journaliere);

        //Recuperer le reciclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.id_reclycle_depense_journaliere);
        //Affichage
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_historique_depenses_journaliere, container, false);

        // Views must be bound before setupSearch, which attaches its watcher to the search box
        // found here.
        Initialisation(view);

        //Recherche
        setupSearch();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement DepensesFragmentListener stops the attach with a
        // RuntimeException.
        if (context instanceof DepensesFragmentListener) {
            listener = (DepensesFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date dateEnvoyee = (Date) getArguments().getSerializable("dateEnvoyee");
        this.dateSelectionnee = dateEnvoyee;
        this.isAdministrateur = getArguments().getBoolean("isAdministrateur");
        this.codeLicence = getArguments().getString("codeLicence");
        dateDebut = dateEnvoyee;
        // The end of the range is one day later. The deprecated Date constructor rolls an
        // overflowing day into the next month, so day 31 of January becomes 1 February.
        dateFin = new Date(dateEnvoyee.getYear(),dateEnvoyee.getMonth(),dateEnvoyee.getDate()+1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach; a load thread that finishes afterwards calls back
        // the host it started with.
        listener = null;
    }

    /**
     * Callbacks the host provides. loadDepenses calls showDepensesList and
     * setDepensesLoading(false) from its worker thread, so implementations must move view work to
     * the main thread themselves.
     */
    public interface DepensesFragmentListener {
        /**
         * Permet d'afficher la liste des depenses
         * @param depenses : liste des depenses
         * @param recyclerView : list view pour afficher les depenses
         * @param adapter : adapter pour afficher les depenses
         * @param countLabel : nombre de depenses
         * @param totalLabel : total des montants des depenses
         * @param montantGlobalDepenses : montant global des depenses
         */
        void showDepensesList(ArrayList<Depenses> depenses,RecyclerView recyclerView,DepensesAdapter adapter,TextView countLabel,TextView totalLabel,BigDecimal montantGlobalDepenses);

        /**
         * Permet de lancer ou stopper le chargement des depenses
         * @param isLoading : true pour lancer, false pour stopper
         */
        void setDepensesLoading(boolean isLoading);

        /**
         * type selects the message style; this fragment passes "Information" or "Erreur".
         */
        void showMessage(String type, String message);
    }

    /**
     * Permet d'editer les depenses
     * @param depense : depense a editer
     */
    public void editDepense(final Depenses depense) {
        //Verifier l'acces
        if(verifierAccess(this.accesModifier.isAccessGranted()) ){
            //ouvrir un dialogue

            final Dialog dialog = new Dialog(getContext());
            // Reuses the add-expense dialog layout with its title changed, without a title bar and
            // over a transparent window background.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_ajouter_produit_depenses);
            TextView titreProduitDepense = (TextView) dialog.findViewById(R.id.titre_ajouter_modifier_depense);
            Button validerLibeleDepense = (Button) dialog.findViewById(R.id.id_valider_ajouter_modifier_depense);
            Button annulerLibeleDepense = (Button) dialog.findViewById(R.id.id_annuler_ajouter_modifier_depense);
            final EditText libeleDepense = (EditText) dialog.findViewById(R.id.id_libele_ajouter_modifier_depense);
            final EditText montantLibeleDepense = (EditText) dialog.findViewById(R.id.id_montant_ajouter_modifier_depense);

            final Spinner categoriesDepenses = (Spinner) dialog.findViewById(R.id.id_categorie_ajouter_modifier_depense);

            // The spinner offers every category name from the database, in the order findAllNoms
            // returns them.
            final ArrayList<String> categories = CategorieDepenseDao.findAllNoms();
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinneritem, categories);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categoriesDepenses.setAdapter(spinnerArrayAdapter);

            libeleDepense.setText(FormatUtils.nullToEmpty(depense.getLabel()));
            montantLibeleDepense.setText(FormatUtils.formatDecimal(depense.getAmount()));
            // Selects the first category whose name matches the expense's category, ignoring case.
            // When nothing matches, no selection is set and the spinner stays on its default first
            // item.
            Integer index = 0;
            for(String category : categories){
                if(category.toUpperCase().equals(depense.getCategory().getLabel().toUpperCase())){
                    categoriesDepenses.setSelection(index);
                    break;
                }
                index++;
            }

            //Changer le titre
            titreProduitDepense.setText("Modifier une dépense");

            annulerLibeleDepense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            validerLibeleDepense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the label and the amount must be non-empty; otherwise the dialog stays
                    // open and nothing is saved.
                    if(FieldValidator.validateNotEmptyField(libeleDepense) && FieldValidator.validateNotEmptyField(montantLibeleDepense)){
                        //Fermer le dialog
                        dialog.dismiss();
                        //Ajout de la depense
                        depense.setAmount(FormatUtils.parseDecimal(montantLibeleDepense));
                        depense.setLabel(FormatUtils.getTrimmedEditText(libeleDepense));
                        // The chosen name goes through the category table: it is inserted if
                        // absent, then read back so the expense gets the stored category and its
                        // id.
                        CategorieDepense newCategorie = new CategorieDepense();
                        newCategorie.setLabel(FormatUtils.nullToEmpty(categoriesDepenses.getSelectedItem().toString()));
                        //S'il n'existe pas dans la base de donnees on l'ajoute
                        if(!CategorieDepenseDao.existsByNom(newCategorie.getLabel()))
                            CategorieDepenseDao.insert(newCategorie);
                        //Recuperer dans la base de donnees
                        newCategorie = CategorieDepenseDao.findByNom(newCategorie.getLabel());
                        // Both the object and its id are set so the updated row points at the
                        // stored category.
                        depense.setCategory(newCategorie);
                        depense.setCategoryId(newCategorie.getCategoryId());
                        //Enregistrement dans la base de donnees
                        DepensesDao.updateDepense(depense);
                        // Reloads after the update so the list, count and total show the new
                        // amount and category.
                        listener.showMessage("Information","Dépense modifiée");
                        loadDepenses();
                    }
                }
            });

            dialog.show();
        }else{
            // Also reached when the licence check fails, after verifierAccess has already shown
            // its own error.
            listener.showMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Permet de supprimer une depense
     * @param depense : depense a supprimer
     */
    public void deleteDepense(final Depenses depense) {
        //Verifier l'acces
        if(verifierAccess(this.accesSupprimer.isAccessGranted())){
            //Ouvrir un dialog de confirmation
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Generic confirmation layout; its title and message are filled in below for this
            // expense.
            dialog.setContentView(R.layout.dialogue_confimation);

            Button validerButton = (Button) dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annulerButton = (Button) dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titreDialogue = (TextView) dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView messageDialogue = (TextView) dialog.findViewById(R.id.id_message_dialogue_confirmation);

            //Personnaliser le titre et le message
            titreDialogue.setText("Supprimer une dépense");
            messageDialogue.setText("Voulez-vous supprimer la dépense : " + depense.getLabel() + " ?");

            // Deletes only on confirmation, then reloads so the count and total drop the removed
            // amount.
            validerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Supprimer de la base de donnees
                    DepensesDao.deleteDepense(depense);
                    //Fermer le dialog
                    dialog.dismiss();
                    //Message de suppression
                    listener.showMessage("Information","Dépense supprimée");
                    loadDepenses();
                }
            });

            //Annuler la suppression
            annulerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }else{
            listener.showMessage("Erreur","Accès réfusé");
        }
    }

    /**
     * Sum of the loaded amounts, rebuilt from zero on each load; BigDecimal.add returns a new
     * value, so the field is reassigned for every expense.
     */
    BigDecimal total = BigDecimal.ZERO;

    /**
     * Permet de charger les depenses
     */
    public void loadDepenses(){
        // The worker keeps the host it starts with, as onDetach clears the field.
        final DepensesFragmentListener listener = this.listener;
        //Affichage loading
        listener.setDepensesLoading(true);

        //Recuperation des depenses dans un thread

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Queries the day's expenses off the main thread, using the range set in onCreate.
                depenses = DepensesDao.getDepensesByDate(dateDebut,dateFin);
                // Reset before summing so a reload does not add onto the previous total; amounts
                // 1500 and 2500 give 4000 on every load.
                total = BigDecimal.ZERO;
                // The adapter is built here but attached by the host in showDepensesList.
                adapter = new DepensesAdapter(depenses, DepensesJournaliereFragment.this);
                // Access rights are refreshed on every load, before the host is notified.
                loadAccesses();
                for (Depenses d : depenses) {
                    total = total.add(d.getAmount());
                }
                try {
                    // Waits 100 ms before handing the results to the host.
                    Thread.sleep(100);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }

                //Affichage des depenses
                listener.showDepensesList(depenses,recyclerView,adapter,nombreDepenseLabel,depenseLabel,total);
                //Traitement du loading
                listener.setDepensesLoading(false);
            }
        }).start();
    }

    /**
     * Reads the four expense rights (consult, add, modify, delete) from the stored boolean
     * parameters, one key each.
     */
    public void loadAccesses(){
        //Recuperation des acces
        accesConsulter = ParametreBooleanDao.loadAccess("ConsultationMesDépenses");
        accesAjouter = ParametreBooleanDao.loadAccess("AjouterMesDépenses");
        accesModifier = ParametreBooleanDao.loadAccess("ModifierMesDépenses");
        accesSupprimer = ParametreBooleanDao.loadAccess("SuppressionMesDépenses");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere appear when the user comes back.
        loadDepenses();
    }
}
