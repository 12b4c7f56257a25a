/*
 * Shows the user's suppliers and clients in two tabs and lets the user add, edit, delete, call or
 * text them. onStart reads the licence code and calls loadPartners, which fetches both lists and
 * the access flags on a background thread, then rebuilds the pager on the UI thread. The fragments
 * call back through their listener interfaces to bind lists and to ask for a call, an SMS,
 * details, an edit or a delete. Edit and delete first record the chosen partner and its type, then
 * request storage permission, and open their dialog only from onRequestPermissionsResult. Add,
 * edit and delete check the licence and access flags through checkAccess, write through the DAO
 * matching partnerType, and reload.
 */
package com.meldelor.stockgestionmagic.PartenaireActivitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.FragmentTabsAdapter;
import com.meldelor.stockgestionmagic.adapter.ClientsAdapter;
import com.meldelor.stockgestionmagic.adapter.FournisseursAdapter;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class PartenairesActivity extends AppCompatActivity implements ClientListFragment.ClientListener, SupplierListFragment.SupplierListener {

    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;
    /**
     * Filled by loadPermissions inside loadPartners, so the add, edit and delete dialogs can only
     * read them after a load started from onStart has reached that point.
     */
    VendeurAccess consultationAccess, addAccess, editAccess, deleteAccess;
    /**
     * Read from the launching intent's "isAdministrateur" extra, which defaults to false; when
     * true it bypasses the per-action access flags but not the licence check.
     */
    public boolean isAdmin;
    /**
     * Set in onStart from shared preferences before each load; checkAccess passes it to
     * LicenceDatabase on every protected action.
     */
    String licenceCode;
    /**
     * Created lazily by onCreateDialog and kept, so every loadPartners call reuses the same
     * spinner.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Replaced by each loadPartners run; sendGroupSms reads them directly, and the fragments
     * receive them when they are created.
     */
    public ArrayList<Partenaire> suppliers, clients;
    SupplierListFragment supplierFragment;
    ClientListFragment clientFragment;
    private TabLayout tabLayout;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult maps each one back to
     * its dialog.
     */
    private final int ADD_PERMISSION_CODE=126, EDIT_PERMISSION_CODE=127, DELETE_PERMISSION_CODE=128;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;
    /**
     * Written by onPartnerEdit and onPartnerDelete just before the permission request, and read
     * later by the dialog opened from the permission result.
     */
    private Partenaire selectedPartner;
    /**
     * Shared by the tab listener, the add, edit and delete dialogs and sendGroupSms. Tab 0 sets
     * "Fournisseur" and the other tab sets "Client". onPartnerEdit and onPartnerDelete overwrite
     * it with the type the fragment passes, so it can differ from the visible tab until the next
     * tab selection.
     */
    private String partnerType="Fournisseur";

    /**
     * Grants only when the licence is valid and either the user is an admin or the given flag is
     * true. For a valid licence, a non-admin and a false flag it returns false silently, and the
     * caller shows its refusal toast. For an invalid licence it shows the purchase toast here and
     * returns false, so the user sees two toasts.
     */
    private boolean checkAccess(boolean checkAccess) {
        boolean isValid = LicenceDatabase.isLicenceValid(licenceCode);
        if (isValid) {
            if (isAdmin || checkAccess) return true;
        } else {
            showToast("Erreur","Veuillez acheter l'application");
        }
        return false;
    }

    /**
     * Binds the toolbar, tabs, pager and bottom bar, and installs the navigation and tab
     * listeners; the pager adapter itself is set later by loadPartners.
     */
    private void initViews(){
        toolbar = findViewById(R.id.toolbar_partenaire);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Mes Partenaires");
        tabLayout = findViewById(R.id.id_tablayout_partenaire);
        viewPager = findViewById(R.id.id_viewpager_partenaire);
        bottomNavigation = findViewById(R.id.id_bnav_partenaire);
        isAdmin = getIntent().getExtras().getBoolean("isAdministrateur", false);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.id_envoyer_sms_groupe:
                        sendGroupSms();
                        break;
                    case R.id.id_ajouter_partenaire:
                        showAddPartnerDialog();
                        break;
                }
                // Returning false keeps the tapped item from being shown as selected, so the bar
                // acts as two action buttons rather than a navigation state.
                return false;
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the supplier tab because loadPartners adds the supplier fragment
                // before the client fragment; changing that order would make partnerType point at
                // the wrong list.
                if(tabLayout.getSelectedTabPosition()==0){
                    partnerType="Fournisseur";
                }else{
                    partnerType="Client";
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs the reads off the UI thread behind a spinner. showDialog(1) goes through
     * onCreateDialog, which always returns the single progressDialog. The lists and the access
     * flags are loaded in that thread, then a new adapter and two new fragments are built on the
     * UI thread, replacing whatever the pager showed before.
     */
    private void loadPartners() {
        showDialog(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                suppliers = FournisseurDao.findAll();
                clients = ClientDao.findAll();
                // Loads the access flags in the same worker, so any reload also refreshes the add,
                // edit and delete permissions.
                loadPermissions();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter with new fragment instances is built on every reload, so
                        // fragments always get the freshly loaded lists rather than being updated
                        // in place.
                        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
                        supplierFragment = new SupplierListFragment(suppliers);
                        pagerAdapter.addFragment(supplierFragment, "Fournisseurs");
                        clientFragment=new ClientListFragment(clients);
                        pagerAdapter.addFragment(clientFragment, "Clients");
                        viewPager.setAdapter(pagerAdapter);
                        // setupWithViewPager takes its tab titles from the adapter, here
                        // "Fournisseurs" and "Clients", so the tab order follows the addFragment
                        // order.
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Opens the shared add/edit layout with empty fields. The title and the target DAO both come
     * from partnerType at the moment of the tap, for example "Ajouter un Client" writes through
     * ClientDao.insert.
     */
    private void showAddPartnerDialog(){
        if(checkAccess(addAccess.isAccessGranted())){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_ajouter__modifier_partenaire);
            final Button valider = dialog.findViewById(R.id.id_valider_ajouter_fournisseur);
            Button annuler = dialog.findViewById(R.id.id_annuler_ajouter_fournisseur);
            final EditText nomFournisseur = dialog.findViewById(R.id.id_nom_ajoute_fournisseur);
            final TextView titreDialogue = dialog.findViewById(R.id.id_titre_fournisseur_client);
            final EditText contact1 = dialog.findViewById(R.id.id_contact1_ajouter_fournisseur);
            final EditText contact2 = dialog.findViewById(R.id.id_contact2_ajouter_fournisseur);
            titreDialogue.setText("Ajouter un "+partnerType);
            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the name is required; the two contact fields are stored trimmed and may
                    // be empty.
                    if(FieldValidator.validateNotEmptyField(nomFournisseur)){
                        Partenaire partner = new Partenaire();
                        partner.setName(FormatUtils.getTrimmedEditText(nomFournisseur));
                        partner.setContact1(FormatUtils.getTrimmedEditText(contact1));
                        partner.setContact2(FormatUtils.getTrimmedEditText(contact2));
                        // The dialog is closed before the write. The insert then runs on the UI
                        // thread, and loadPartners reloads both lists so the new entry appears.
                        dialog.dismiss();
                        if(partnerType.equals("Fournisseur")){
                            FournisseurDao.insert(partner);
                        }else{
                            ClientDao.insert(partner);
                        }
                        loadPartners();
                        showToast("Information", partnerType+ " Ajouté");
                    }
                }
            });
            dialog.show();
        }else{
            showToast("Erreur","Accès réfusé");
        }
    }

    /**
     * Each key selects one stored flag; the four results back consultation, add, edit and delete.
     * Of these, the add, edit and delete flags are the ones passed to checkAccess.
     */
    private void loadPermissions(){
        consultationAccess= ParametreBooleanDao.loadAccess("ConsultationMesPartenaires");
        addAccess=ParametreBooleanDao.loadAccess("AjouterMesPartenaires");
        editAccess=ParametreBooleanDao.loadAccess("ModifierMesPartenaires");
        deleteAccess=ParametreBooleanDao.loadAccess("SuppressionMesPartenaires");
    }

    /**
     * Fragment callback for the client list. Unlike the FournisseursAdapter overload, partners
     * must not be null here, because its size is read without a check.
     */
    @Override
    public void bindList(final RecyclerView recyclerView, final ClientsAdapter adapter, final ArrayList<Partenaire> partners, final TextView textCount){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCount.setText(partners.size()+"");
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Posted through runOnUiThread, so the fragment may call it from any thread. When partners is
     * null the count keeps its old text, but the adapter is still attached.
     */
    @Override
    public void bindList(final RecyclerView recyclerView, final FournisseursAdapter adapter, final ArrayList<Partenaire> partners, final TextView textCount){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(partners!=null) textCount.setText(partners.size()+"");
                recyclerView.setAdapter(adapter);
            }
        });
    }


    /**
     * Opens an SMS to the partner. A null contact counts as empty; with neither filled there is
     * "no number". With both filled the user chooses in a dialog; with one filled the SMS opens
     * directly.
     */
    @Override
    public void onPartnerSms(Partenaire partner) {
        if(FormatUtils.nullToEmpty(partner.getContact1()).isEmpty() && FormatUtils.nullToEmpty(partner.getContact2()).isEmpty()){
            showToast("Erreur", "Ce partenaire n'a pas de numéro de téléphone");
        }else if(!FormatUtils.nullToEmpty(partner.getContact1()).isEmpty() && !FormatUtils.nullToEmpty(partner.getContact2()).isEmpty()){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_choix_numero);
            final TextView contact1View=dialog.findViewById(R.id.id_contact1_choix_numero);
            final TextView contact2View=dialog.findViewById(R.id.id_contact2_choix_numero);
            contact1View.setText(FormatUtils.nullToEmpty(partner.getContact1()));
            contact2View.setText(FormatUtils.nullToEmpty(partner.getContact2()));
            contact1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Uses the number shown in the tapped view, trimmed, which is contact1 after
                    // null became empty.
                    Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ FormatUtils.getTrimmedTextView(contact1View)));
                    startActivity(intent);
                }
            });
            contact2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ FormatUtils.getTrimmedTextView(contact2View)));
                    startActivity(intent);
                }
            });
            dialog.show();
        }else if(!FormatUtils.nullToEmpty(partner.getContact1()).isEmpty()){
            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ FormatUtils.nullToEmpty(partner.getContact1())));
            startActivity(intent);
        }else if(!partner.getContact2().isEmpty()){
            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ FormatUtils.nullToEmpty(partner.getContact2())));
            startActivity(intent);
        }
    }

    /**
     * Delete flow: the chosen partner and its type are remembered first, and the delete dialog
     * only opens from onRequestPermissionsResult once READ_EXTERNAL_STORAGE is granted; if it is
     * denied, a refusal message is shown instead.
     */
    @Override
    public void onPartnerDelete(Partenaire partner, String partnerType) {
        selectedPartner=partner;
        this.partnerType=partnerType;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},DELETE_PERMISSION_CODE);
    }

    /**
     * type must be "Erreur", "Validation" or "Information"; each picks its own layout and message
     * view. Any other value leaves toastMessage null, and setText then throws.
     */
    public void showToast(String type, String message) {
        View toastView = null;
        TextView toastMessage = null;
        LayoutInflater layoutInflater=getLayoutInflater();
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        switch (type){
            case "Erreur":
                // The root found in the activity only supplies layout parameters for the inflated
                // view; the toast gets the inflated view through setView.
                toastView = layoutInflater.inflate(R.layout.toast_erreur, findViewById(R.id.id_toast_erreur));
                toastMessage= toastView.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                toastView=layoutInflater.inflate(R.layout.toast_ajouter, findViewById(R.id.id_toast_ajouter));
                toastMessage= toastView.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Information":
                toastView=layoutInflater.inflate(R.layout.toast_information, findViewById(R.id.id_toast_info));
                toastMessage= toastView.findViewById(R.id.id_message_toast_info);
                break;
        }
        toastMessage.setText(message);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Places a phone call to the partner; the choice of number follows the
     * same rules as onPartnerSms.
     */
    @Override
    public void onPartnerCall(final Partenaire partner) {
        // Calls go through FormatUtils.callPhone with the activity as context, and use the stored
        // contact rather than the text shown in the dialog.
        if(FormatUtils.nullToEmpty(partner.getContact1()).isEmpty() && FormatUtils.nullToEmpty(partner.getContact2()).isEmpty()){
            showToast("Erreur", "Ce partenaire n'a pas de numéro de téléphone");
        }else if(!FormatUtils.nullToEmpty(partner.getContact1()).isEmpty() && !FormatUtils.nullToEmpty(partner.getContact2()).isEmpty()){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_choix_numero);
            final TextView contact1View=dialog.findViewById(R.id.id_contact1_choix_numero);
            final TextView contact2View=dialog.findViewById(R.id.id_contact2_choix_numero);
            contact1View.setText(FormatUtils.nullToEmpty(partner.getContact1()));
            contact2View.setText(FormatUtils.nullToEmpty(partner.getContact2()));
            contact1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    FormatUtils.callPhone(PartenairesActivity.this,FormatUtils.nullToEmpty(partner.getContact1()));
                }
            });
            contact2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    FormatUtils.callPhone(PartenairesActivity.this,FormatUtils.nullToEmpty(partner.getContact2()));
                }
            });
            dialog.show();
        }else if(!FormatUtils.nullToEmpty(partner.getContact1()).isEmpty()){
            FormatUtils.callPhone(this,FormatUtils.nullToEmpty(partner.getContact1()));
        }else if(!partner.getContact2().isEmpty()){
            FormatUtils.callPhone(this,FormatUtils.nullToEmpty(partner.getContact2()));
        }
    }

    /**
     * Edit flow: works like onPartnerDelete but uses EDIT_PERMISSION_CODE, so a grant leads to
     * showEditDialog.
     */
    @Override
    public void onPartnerEdit(Partenaire partner, String partnerType) {
        selectedPartner=partner;
        this.partnerType=partnerType;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},EDIT_PERMISSION_CODE);
    }

    /**
     * Read-only view of one partner. Null text fields show as empty, and the creation time is
     * formatted by DateUtils.formatTimestamp; the partnerType argument does not change what is
     * shown.
     */
    @Override
    public void onPartnerDetails(Partenaire partner, String partnerType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_details_partenaires);
        Button retoutPartenaire=dialog.findViewById(R.id.id_fermer_partenaire_details);
        TextView nomPartenaire=dialog.findViewById(R.id.id_nom_partenaire_details);
        TextView contact1Partenaire=dialog.findViewById(R.id.id_contact1_partenaire_details);
        TextView contact2Partenaire=dialog.findViewById(R.id.id_contact2_partenaire_details);
        TextView dateAjoutparteinaire=dialog.findViewById(R.id.id_date_ajout_partenaire_details);
        nomPartenaire.setText(FormatUtils.nullToEmpty(partner.getName()));
        contact1Partenaire.setText(FormatUtils.nullToEmpty(partner.getContact1()));
        contact2Partenaire.setText(FormatUtils.nullToEmpty(partner.getContact2()));
        dateAjoutparteinaire.setText(DateUtils.formatTimestamp(partner.getCreatedAt()));
        retoutPartenaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * partnerType picks the list. Only an empty or null list is caught here; partners whose
     * numbers are all blank still reach the SMS app with whatever joinPartnerNumbers returns.
     */
    public void sendGroupSms(){
        if(partnerType.equals("Fournisseur")) {
            if(suppliers!=null && suppliers.size()>0){
                // All supplier numbers go into one smsto address via joinPartnerNumbers, so the
                // SMS app receives them as a single recipient string.
                Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + FormatUtils.joinPartnerNumbers(suppliers)));
                startActivity(intent);
            }else{
                showToast("Information", "Aucun fournisseur n'a de numéro");
            }
        }else {
            if(clients!=null && clients.size()>0){
                Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + FormatUtils.joinPartnerNumbers(clients)));
                startActivity(intent);
            }else{
                showToast("Information", "Aucun client n'a de numéro");
            }
        }

    }

    /**
     * Needs selectedPartner set by onPartnerEdit. The selected object is changed in place before
     * it is written, so the list shows the new values even if the update does not take effect.
     */
    public void showEditDialog(){
        // Pre-fills the shared add/edit layout from selectedPartner, with null fields shown as
        // empty, and checks the edit flag rather than the add flag.
        if(checkAccess(editAccess.isAccessGranted())){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_ajouter__modifier_partenaire);
            final Button valider = dialog.findViewById(R.id.id_valider_ajouter_fournisseur);
            Button annuler = dialog.findViewById(R.id.id_annuler_ajouter_fournisseur);
            final EditText nomFournisseur = dialog.findViewById(R.id.id_nom_ajoute_fournisseur);
            final TextView titreDialogue = dialog.findViewById(R.id.id_titre_fournisseur_client);
            final EditText contact1 = dialog.findViewById(R.id.id_contact1_ajouter_fournisseur);
            final EditText contact2 = dialog.findViewById(R.id.id_contact2_ajouter_fournisseur);
            titreDialogue.setText("Modifier info "+partnerType);
            nomFournisseur.setText(FormatUtils.nullToEmpty(selectedPartner.getName()));
            contact1.setText(FormatUtils.nullToEmpty(selectedPartner.getContact1()));
            contact2.setText(FormatUtils.nullToEmpty(selectedPartner.getContact2()));
            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(FieldValidator.validateNotEmptyField(nomFournisseur)){
                        selectedPartner.setName(FormatUtils.getTrimmedEditText(nomFournisseur));
                        selectedPartner.setContact1(FormatUtils.getTrimmedEditText(contact1));
                        selectedPartner.setContact2(FormatUtils.getTrimmedEditText(contact2));
                        // The DAO is chosen from partnerType, which onPartnerEdit set from the
                        // fragment's argument, not from the visible tab.
                        if(partnerType.equals("Fournisseur")){
                            FournisseurDao.update(selectedPartner);
                        }else {
                            ClientDao.update(selectedPartner);
                        }
                        // Unlike adding, the dialog closes after the update call; a reload then
                        // replaces the lists and fragments.
                        dialog.dismiss();
                        loadPartners();
                        showToast("Information",partnerType + " modifié");
                    }
                }
            });
            dialog.show();
        }else{
            showToast("Erreur","Accès réfusé");
        }
    }

    /**
     * Needs selectedPartner and partnerType set by onPartnerDelete. Deletion happens only after
     * the user confirms in the dialog.
     */
    public void showDeleteDialog(){
        if(checkAccess(deleteAccess.isAccessGranted())){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialogue_confimation);
            Button valider = dialog.findViewById(R.id.id_valider_dialogue_confirmation);
            Button annuler = dialog.findViewById(R.id.id_annuler_dialogue_confirmation);
            TextView titreDialogue = dialog.findViewById(R.id.id_titre_dialogue_confirmation);
            TextView message = dialog.findViewById(R.id.id_message_dialogue_confirmation);
            // Both title and message are built from partnerType and the partner's name, for
            // example "Voulez-vous supprimer le Client Dupont ?".
            titreDialogue.setText("supprimer un "+partnerType);
            message.setText("Voulez-vous supprimer le "+partnerType+" "+selectedPartner.getName() +" ?");
            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(partnerType.equals("Fournisseur")){
                        FournisseurDao.delete(selectedPartner);
                    }else {
                        ClientDao.delete(selectedPartner);
                    }
                    dialog.dismiss();
                    // The toast appears before the reload finishes; the deleted row disappears
                    // once loadPartners rebuilds the pager.
                    showToast("Information",partnerType+" supprimé");
                    loadPartners();
                }
            });
            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else{
            showToast("Erreur","Accès réfusé");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views by id.
        setContentView(R.layout.activity_partenaires);
        initViews();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Ignores the id: it creates one non-cancelable spinner the first time and returns that same
     * instance on every later call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the permission is granted, open the dialog matching the request code
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked because each request asks for the single
            // READ_EXTERNAL_STORAGE permission. An unknown code with a grant does nothing.
            switch (requestCode) {
                case ADD_PERMISSION_CODE:
                    showAddPartnerDialog();
                    break;
                case EDIT_PERMISSION_CODE:
                    showEditDialog();
                    break;
                case DELETE_PERMISSION_CODE:
                    showDeleteDialog();
                    break;
            }
        } else {
            showToast("Erreur"," Accès à la mémoire réfusé");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so the licence code used by checkAccess picks up changes made
        // elsewhere before the screen is shown again. A missing entry falls back to the default
        // string given here.
        SharedPreferences sharedPreferences=getSharedPreferences("CodeLicenceAleatoire",0);
        licenceCode=sharedPreferences.getString("CodeAleatoire", "utilisateur@stockgestionmagic");
        // Reloading in onStart rather than onCreate refreshes both lists and the access flags each
        // time the user returns to this screen.
        loadPartners();
    }
}
