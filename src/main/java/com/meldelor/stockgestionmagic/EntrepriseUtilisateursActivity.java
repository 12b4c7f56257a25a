/*
 * Shows the company's details and its list of users, and lets the user add, edit or delete users
 * and edit the company. Each action first requests READ_EXTERNAL_STORAGE with its own request code
 * from 112 to 115, and onRequestPermissionsResult maps that code to the matching dialog. Adapter
 * callbacks store the chosen user in selectedUtilisateur before asking, so the dialog opened later
 * in the callback works on that user. Every successful save goes through a DAO and then calls
 * loadData, which reloads users and company on a worker thread behind a progress dialog and
 * refreshes the header and list on the UI thread.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.adapter.UtilisateursAdapter;
import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.model.Entreprise;
import com.meldelor.stockgestionmagic.model.Utilisateurs;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.util.ArrayList;

public class EntrepriseUtilisateursActivity extends AppCompatActivity {

    /**
     * Holds the bottom sheet opened most recently; the add-user, edit-user and edit-company
     * methods each replace it, and their button handlers dismiss whatever this field holds at
     * click time.
     */
    BottomSheetDialog dialog;
    private Toolbar toolbar;
    private TextView nomEntreprise;
    private TextView villeEntreprise;
    private TextView nomAdministrateur;
    private TextView contactEntreprise;
    private ImageView editEntrepriseButton;
    private FloatingActionButton addUserButton;
    private RecyclerView recyclerView;
    /**
     * Built during field initialisation with the activity as context; initViews attaches it to the
     * RecyclerView, which needs a layout manager before an adapter is set.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    private UtilisateursAdapter adapter;
    /**
     * Both fields are written by loadData's worker thread; entreprise is read afterwards by the
     * header update and by showEditEntrepriseDialog to prefill its form.
     */
    ArrayList<Utilisateurs> utilisateurs;
    Entreprise entreprise;

    /**
     * Set by confirmDeleteUtilisateur and requestEditUtilisateur before the permission request,
     * then read by the edit and delete dialogs once the permission callback arrives.
     */
    private Utilisateurs selectedUtilisateur;

    /**
     * Created lazily by onCreateDialog on the first showDialog(111) and reused after that;
     * loadData dismisses it once loading finishes.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Must run after setContentView, since every lookup here searches the inflated activity
     * layout.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_entreprise_utilisateur);
        setSupportActionBar(toolbar);
        addUserButton = (FloatingActionButton) findViewById(R.id.fab_entreprise_utilisateur);
        nomEntreprise = (TextView) findViewById(R.id.id_nom_entreprise);
        villeEntreprise = (TextView) findViewById(R.id.id_ville_entreprise);
        nomAdministrateur = (TextView) findViewById(R.id.id_bosse_entreprise);
        contactEntreprise = (TextView) findViewById(R.id.id_contact_entreprise);
        editEntrepriseButton = (ImageView) findViewById(R.id.id_modifier_info_entreprise);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_liste_utilisateurs);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Neither button opens a dialog directly: each only requests the storage permission, and
     * onRequestPermissionsResult opens the add-user dialog for code 112 or the company dialog for
     * code 115.
     */
    private void setListeners() {
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(EntrepriseUtilisateursActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
            }
        });

        editEntrepriseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(EntrepriseUtilisateursActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 115);
            }
        });
    }


    /**
     * Opens an empty user form in a bottom sheet and creates a new user from it when the entries
     * pass validation.
     */
    private void showAddUserDialog() {
        View viewSheet = getLayoutInflater().inflate(R.layout.dialogue_ajouter__modifier_utilisateur, null);
        Button validerBouton = (Button) viewSheet.findViewById(R.id.id_valider_utilisateur);
        Button annulerBouton = (Button) viewSheet.findViewById(R.id.id_annuler_utilisateur);
        EditText nomPrenomsUtilisateur = (EditText) viewSheet.findViewById(R.id.id_nom_prenoms_utilisateur);
        TextView titreDialogue = (TextView) viewSheet.findViewById(R.id.id_titre_entreprise_utilisateur);
        EditText contact = (EditText) viewSheet.findViewById(R.id.id_contact_utilisateur);
        EditText password1 = (EditText) viewSheet.findViewById(R.id.id_mot_passe1_utilisateur);
        EditText password2 = (EditText) viewSheet.findViewById(R.id.id_mot_passe2_utilisateur);
        titreDialogue.setText("Ajouter un utilisateur");


        validerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks short-circuit in order (name, contact, then the two passwords); if
                // any fails, nothing is saved and the sheet stays open for correction.
                if (FieldValidator.validateNotEmptyField(nomPrenomsUtilisateur) && FieldValidator.validateNotEmptyField(contact) && FieldValidator.validatePasswords(password1, password2)) {
                    Utilisateurs utilisateur = new Utilisateurs();
                    // The name field becomes the login, and all three values are trimmed before
                    // being stored.
                    utilisateur.setLogin(FormatUtils.getTrimmedEditText(nomPrenomsUtilisateur));
                    utilisateur.setPhone(FormatUtils.getTrimmedEditText(contact));
                    utilisateur.setPassword(FormatUtils.getTrimmedEditText(password1));
                    UtilisateurDao.insert(utilisateur);
                    dialog.dismiss();
                    // Reloading rebuilds the adapter from the database, so the new user appears
                    // without the list being edited in place.
                    loadData();
                    showToast("Information","Utilisateur ajouté");
                }
            }
        });
        annulerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The field is assigned before show(), so the click handlers above, which read it only
        // when clicked, dismiss this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(viewSheet);
        dialog.show();

    }

    /**
     * Entry point for a delete request from the list. A user whose id is 1 is refused with a toast
     * and no permission request; any other id triggers request code 114.
     */
    public void confirmDeleteUtilisateur(Utilisateurs utilisateur) {
        selectedUtilisateur = utilisateur;
        if (utilisateur.getUserId() == 1){
            showToast("Information","Impossible de supprimer le compte de l'administrateur");
        }else{
            ActivityCompat.requestPermissions(EntrepriseUtilisateursActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 114);
        }

    }
    /**
     * Shows a custom toast whose layout depends on titre: "Information", "Erreur" or "Validation".
     * With any other title, text stays null and setText throws a NullPointerException, so callers
     * must pass one of these three.
     */
    public void showToast(String titre, String message){

        LayoutInflater inflater = getLayoutInflater();
        View layout = null;
        Toast toast = new Toast(getApplicationContext());
        TextView text = null;
        toast.setDuration(Toast.LENGTH_SHORT);
        switch (titre){
            case "Information":
                layout = inflater.inflate(R.layout.toast_information, (ViewGroup) findViewById(R.id.id_toast_info));
                text = (TextView) layout.findViewById(R.id.id_message_toast_info);
                break;
            case "Erreur":
                layout = inflater.inflate(R.layout.toast_erreur, (ViewGroup) findViewById(R.id.id_toast_erreur));
                text = (TextView) layout.findViewById(R.id.id_message_toast_erreur);
                break;
            case "Validation":
                layout = inflater.inflate(R.layout.toast_ajouter, (ViewGroup) findViewById(R.id.id_toast_ajouter));
                text = (TextView) layout.findViewById(R.id.id_message_toast_ajouter);
                break;
        }
        text.setText(message);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Records the user to edit and requests the permission with code 113; the edit dialog opens
     * from the permission callback.
     */
    public void requestEditUtilisateur(Utilisateurs utilisateur) {
        selectedUtilisateur = utilisateur;
        ActivityCompat.requestPermissions(EntrepriseUtilisateursActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
    }

    /**
     * Called from onCreate and after every save or delete, so each change is followed by a full
     * reload of users and company.
     */
    public void loadData(){
            // Triggers onCreateDialog the first time, which creates progressDialog before the
            // worker thread can dismiss it.
            showDialog(111);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    utilisateurs = UtilisateurDao.findAll();
                    entreprise = EntrepriseDao.select();
                    // The adapter is built on the worker thread but attached to the RecyclerView
                    // only inside the UI-thread runnable below, because views may be touched only
                    // on the UI thread.
                    adapter = new UtilisateursAdapter(utilisateurs, EntrepriseUtilisateursActivity.this);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // runOnUiThread called from a worker only queues the runnable, so the header
                    // and list update after this thread continues.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The header keeps a fixed field mapping: name, then city in the city
                            // view, boss name in the admin view and phone in the contact view.
                            // showEditEntrepriseDialog uses the same mapping, so values do not
                            // move between fields when edited.
                            nomEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getName()));
                            villeEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getCity()));
                            nomAdministrateur.setText(FormatUtils.nullToEmpty(entreprise.getBossName()));
                            contactEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getPhone()));
                            recyclerView.setAdapter(adapter);

                        }
                    });
                    // Runs on the worker thread right after queuing the UI update, so the spinner
                    // can close slightly before the new data is drawn.
                    progressDialog.dismiss();
                }
            }).start();
    }
    /**
     * Opens the shared user form prefilled with the selected user's login and phone; the password
     * fields start empty and must be filled and pass the password check before the update is
     * saved.
     */
    public void showEditUtilisateurDialog() {

        // Copied into a local so the click handler keeps working on this user even if
        // selectedUtilisateur changes while the sheet is open.
        Utilisateurs utilisateur = selectedUtilisateur;
        View viewSheet = getLayoutInflater().inflate(R.layout.dialogue_ajouter__modifier_utilisateur, null);
        Button validerBouton = (Button) viewSheet.findViewById(R.id.id_valider_utilisateur);
        Button annulerBouton = (Button) viewSheet.findViewById(R.id.id_annuler_utilisateur);
        EditText nomPrenomsUtilisateur = (EditText) viewSheet.findViewById(R.id.id_nom_prenoms_utilisateur);
        TextView titreDialogue = (TextView) viewSheet.findViewById(R.id.id_titre_entreprise_utilisateur);
        EditText contact = (EditText) viewSheet.findViewById(R.id.id_contact_utilisateur);
        EditText password1 = (EditText) viewSheet.findViewById(R.id.id_mot_passe1_utilisateur);
        EditText password2 = (EditText) viewSheet.findViewById(R.id.id_mot_passe2_utilisateur);
        titreDialogue.setText("Modifier un utilisateur");
        nomPrenomsUtilisateur.setText(utilisateur.getLogin());
        contact.setText(utilisateur.getPhone());


        validerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FieldValidator.validateNotEmptyField(nomPrenomsUtilisateur) && FieldValidator.validateNotEmptyField(contact) && FieldValidator.validatePasswords(password1, password2)) {
                    // Changes the same object taken from the list in place and passes it to
                    // UtilisateurDao.update, which keeps its existing user id.
                    utilisateur.setLogin(FormatUtils.getTrimmedEditText(nomPrenomsUtilisateur));
                    utilisateur.setPhone(FormatUtils.getTrimmedEditText(contact));
                    utilisateur.setPassword(FormatUtils.getTrimmedEditText(password1));
                    UtilisateurDao.update(utilisateur);
                    dialog.dismiss();
                    loadData();
                    showToast("Information","Infos utilisateurs modifiées");
                }
            }
        });
        annulerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(viewSheet);
        dialog.show();
    }

    /**
     * Asks for confirmation in a plain Dialog rather than a bottom sheet, showing the selected
     * user's login in the message.
     */
    public void showDeleteUtilisateurDialog() {

        final Utilisateurs utilisateur = selectedUtilisateur;

        final Dialog confirmationDialog = new Dialog(this);
        // Removing the title bar and making the window background transparent leaves only the
        // drawn content of the custom confirmation layout visible.
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmationDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.setContentView(R.layout.dialogue_confimation);


        Button validerBouton = (Button) confirmationDialog.findViewById(R.id.id_valider_dialogue_confirmation);
        Button annulerBouton = (Button) confirmationDialog.findViewById(R.id.id_annuler_dialogue_confirmation);
        TextView titreDialogue = (TextView) confirmationDialog.findViewById(R.id.id_titre_dialogue_confirmation);
        TextView messageDialogue = (TextView) confirmationDialog.findViewById(R.id.id_message_dialogue_confirmation);
        titreDialogue.setText("supprimer un utilisateur");
        messageDialogue.setText("Voulez-vous supprimer le vendeur(se) : " + utilisateur.getLogin() + " ?");

        validerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only on confirm; cancelling just closes the dialog and leaves
                // the list untouched.
                UtilisateurDao.delete(utilisateur);
                confirmationDialog.dismiss();
                showToast("Information","Utilisateur supprimé");
                loadData();
            }
        });
        annulerBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog.dismiss();
            }
        });
        confirmationDialog.show();
    }
    /**
     * Opens the company form prefilled from the entreprise loaded by loadData; nullToEmpty turns
     * missing values into empty fields rather than passing null to setText.
     */
    public void showEditEntrepriseDialog(){
        View viewSheet = getLayoutInflater().inflate(R.layout.dialogue_modifier_info_entreprise, null);
        final EditText nomEntreprise = (EditText) viewSheet.findViewById(R.id.id_registre_nom_entreprise);
        final EditText contactEntreprise = (EditText) viewSheet.findViewById(R.id.id_registre_contacts_entrprise);
        final EditText nomPrenomsAdministrateur = (EditText) viewSheet.findViewById(R.id.id_registre_nom_prenoms_administrateur);
        final EditText villeEntreprise = (EditText) viewSheet.findViewById(R.id.id_ville_administrateur);
        Button modifierEntrepriseBouton = (Button) viewSheet.findViewById(R.id.id_modifier_entreprise);
        nomEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getName()));
        nomPrenomsAdministrateur.setText(FormatUtils.nullToEmpty(entreprise.getBossName()));
        contactEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getPhone()));
        villeEntreprise.setText(FormatUtils.nullToEmpty(entreprise.getCity()));
        modifierEntrepriseBouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty. A new Entreprise built from the form is
                // passed to EntrepriseDao.insert, then, once it is stored, the screen reloads.
                if (FieldValidator.validateNotEmptyField(nomEntreprise) && FieldValidator.validateNotEmptyField(contactEntreprise) && FieldValidator.validateNotEmptyField(nomPrenomsAdministrateur) && FieldValidator.validateNotEmptyField(villeEntreprise)) {
                    Entreprise entreprise = new Entreprise();
                    entreprise.setName(FormatUtils.getTrimmedEditText(nomEntreprise));
                    entreprise.setPhone(FormatUtils.getTrimmedEditText(contactEntreprise));
                    entreprise.setCity(FormatUtils.getTrimmedEditText(villeEntreprise));
                    entreprise.setBossName(FormatUtils.getTrimmedEditText(nomPrenomsAdministrateur));
                    // If the insert reports failure, an error toast is shown and the sheet stays
                    // open with the entered values so the user can try again.
                    if (!EntrepriseDao.insert(entreprise)) {
                        showToast("Erreur","Information entréprise non modifiée");
                        return;
                    }
                    dialog.dismiss();
                    showToast("Information","Information entréprise modifier");
                    // The local entreprise shadows the field; the field is refreshed only when
                    // loadData reads the company back from the database.
                    loadData();
                }
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(viewSheet);
        dialog.show();
    }
    /**
     * Order matters: the layout must exist before initViews, the views before setListeners, and
     * the views before loadData writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entreprise_utilisateur);
        initViews();
        setListeners();
        loadData();

        // garde le clavier masqué à l'ouverture de l'écran
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * The id is not checked, so every showDialog call gets this one spinner instance.
     * setCancelable(false) blocks the back button, so the cancel listener runs only on a cancel()
     * from code, where removeDialog(111) drops the managed dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EntrepriseUtilisateursActivity.this.removeDialog(111);
                }
            });

            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }
    /**
     * Only the first grant result is checked, which matches the single permission requested. A
     * denial, or an empty result array, shows an error toast and closes the activity, whichever
     * action asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 112:
                    showAddUserDialog();
                    break;
                case 113:
                    showEditUtilisateurDialog();
                    break;
                case 114:
                    showDeleteUtilisateurDialog();
                    break;
                case 115:
                    showEditEntrepriseDialog();
                    break;



            }
        } else {
                showToast("Erreur"," Accès à la mémoire réfusé");
                finish();
        }
    }
}
