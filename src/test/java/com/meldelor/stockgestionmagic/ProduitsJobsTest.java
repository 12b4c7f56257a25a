/*
 * Robolectric tests run product-catalogue jobs on screens reached the way a user reaches them.
 * setUp goes through Splash's first-launch permission step and the RegistreActivity registration,
 * then builds MainActivity from the intent that registration started. ouvrir taps the main menu
 * card and builds MesProduits from the intent it produces, and the add, edit and promotion screens
 * are built in turn from intents MesProduits starts. The product-count TextView is the load
 * marker: tests blank it before an action that reloads, and attendre pumps the looper until it is
 * filled again. retour drives the saved controller through a restart so the catalogue reloads in
 * onStart.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.MesProduitsActivitys.Ajouter_Modifier_Produit;
import com.meldelor.stockgestionmagic.MesProduitsActivitys.MesProduits;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreMesProduitsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Product catalogue jobs, each through MesProduits as the main menu card opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProduitsJobsTest {

    /**
     * The menu activity that ouvrir clicks; vendeurSansDroitRefuse replaces it with one built for
     * a seller.
     */
    private MainActivity main;
    /**
     * Kept so retour can drive the same catalogue activity through pause, stop, restart and
     * resume.
     */
    private ActivityController<MesProduits> ctl;
    private MesProduits ecran;

    @Before
    public void setUp() throws Exception {
        TestDb.wipe();
        // First launch: Splash creates the tables and defaults once storage is granted.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The permission is granted for the application and also delivered to Splash as a result,
        // so the grant is seen both ways.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Advances the looper by three seconds, which runs any task Splash posted due within that
        // time before the result arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 113 is passed as Splash's request code; GRANTED holds one result for the one permission.
        splash.onRequestPermissionsResult(113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);
        // On a first launch, the granted permission leads on to SplashPresentation.
        assertEquals(SplashPresentation.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Registration of the company and its administrator starts the trial and opens the main menu.
        RegistreActivity registre = Robolectric.buildActivity(RegistreActivity.class).setup().get();
        type(registre, R.id.id_registre_nom_entreprise, "Boutique");
        type(registre, R.id.id_registre_contacts_entrprise, "0102030405");
        type(registre, R.id.id_registre_nom_prenoms_administrateur, "Kouassi");
        type(registre, R.id.id_ville_administrateur, "Abidjan");
        type(registre, R.id.id_registre_mot_passe1, "secret");
        type(registre, R.id.id_registre_mot_passe2, "secret");
        // The permission result is delivered only after every field is filled, and it is what
        // triggers the registration and the next screen.
        registre.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);
        Intent menu = shadowOf(registre).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // main is built from the intent RegistreActivity started, so it gets whatever extras
        // registration put in it.
        main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.wipe();
    }

    /**
     * A single result, matching the single permission in each replayed request.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the window's decor view, so it finds any view in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Expects the toast view to be a ViewGroup whose first child is its TextView; any other shape
     * throws.
     */
    private static String toast() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    /** Opens the catalogue from the main menu card and waits for the worker thread's list. */
    private void ouvrir() throws Exception {
        main.findViewById(R.id.id_menu_mes_produits).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the card leads to MesProduits before building it from that intent, so its
        // extras reach the screen.
        assertEquals(MesProduits.class.getName(), intent.getComponent().getClassName());
        ctl = Robolectric.buildActivity(MesProduits.class, intent);
        ecran = ctl.setup().get();
        attendre();
    }

    /** Back on the catalogue from a screen it started: onStart reloads. */
    private void retour() throws Exception {
        ((TextView) ecran.findViewById(R.id.id_nombre_produits_mes_produits)).setText("");
        // The count was blanked first, so attendre waits for the reload that onStart triggers and
        // not for the old value.
        ctl.pause().stop().restart().resume();
        attendre();
    }

    private void attendre() throws Exception {
        TextView nombre = ecran.findViewById(R.id.id_nombre_produits_mes_produits);
        // At most 500 rounds of a 10 ms sleep, which lets the worker thread post, followed by
        // running due looper tasks: about 5 s before the "list not loaded" failure.
        for (int i = 0; i < 500 && nombre.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNotEquals("list not loaded", "", nombre.getText().toString());
    }

    private RecyclerView liste() {
        // Measuring and laying out at an exact 1000 by 4000 binds the rows, so view holders exist
        // for the positions read.
        RecyclerView rv = ecran.findViewById(R.id.id_reclycle_mes_produits);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private View ligne(int i) {
        // findViewHolderForAdapterPosition returns null for a position with no bound row, which
        // makes this throw; liste() lays the list out first to avoid that.
        return liste().findViewHolderForAdapterPosition(i).itemView;
    }

    private void fab(int bouton) {
        // The floating button opens a dialog of actions; the looper runs so it shows before the
        // chosen button is clicked.
        ecran.findViewById(R.id.fab_mes_produits).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(bouton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Ajouter_Modifier_Produit formulaire() {
        Intent intent = shadowOf(ecran).getNextStartedActivity();
        // The form is built from the intent the catalogue started, so edits receive the product
        // chosen in the list.
        assertEquals(Ajouter_Modifier_Produit.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Ajouter_Modifier_Produit.class, intent).setup().get();
    }

    /**
     * The purchase price is fixed at 700 and the supplier at "Grossiste"; the unit spinner is set
     * by finding "kg" in its adapter, where getPosition gives -1 if it is absent.
     */
    @SuppressWarnings("unchecked")
    private Ajouter_Modifier_Produit remplir(String code, String designation, String vente) {
        fab(R.id.id_fab_ajouter_produit);
        Ajouter_Modifier_Produit f = formulaire();
        type(f, R.id.id_codebarre_ajoute_produit, code);
        type(f, R.id.id_designation_ajoute_produit, designation);
        type(f, R.id.id_prix_achat_ajouter_produit, "700");
        type(f, R.id.id_prix_vente_ajouter_produit, vente);
        type(f, R.id.id_fournisseur_ajouter_produit, "Grossiste");
        Spinner unite = f.findViewById(R.id.id_unite_produit_ajouter_modifier);
        unite.setSelection(((ArrayAdapter<String>) unite.getAdapter()).getPosition("kg"));
        // The form is returned without waiting, so callers can tell a save (isFinishing) from a
        // refusal.
        f.findViewById(R.id.id_valider_ajouter_produit).performClick();
        return f;
    }

    private void ajouter(String code, String designation, String vente) throws Exception {
        // A finishing form means the product was saved; retour then reloads the catalogue.
        assertTrue(remplir(code, designation, vente).isFinishing());
        retour();
    }

    @Test
    public void ajouterProduit_sansCodeBarreDeuxFois() throws Exception {
        ouvrir();
        ajouter("", "Riz", "1000");
        // A second product with an empty barcode is accepted too, so an empty code does not count
        // as a duplicate.
        ajouter("", "Sucre", "500");
        assertEquals("2", text(ecran, R.id.id_nombre_produits_mes_produits));
        View riz = ligne(0);
        assertEquals("Riz", text(riz, R.id.id_designation_item));
        // Without a promotion the label is the plain sale-price label.
        assertEquals("Prix U. vente", text(riz, R.id.id_affiche_text_prix_vente));
        assertTrue(text(riz, R.id.id_prix_vente_item).startsWith("1000"));
        // No stock has been added yet, and the unit is the "kg" chosen in the form.
        assertEquals("Stock 0 kg", text(riz, R.id.id_quantite_item));
    }

    @Test
    public void listeEtRecherche() throws Exception {
        ouvrir();
        ajouter("111", "Riz", "1000");
        ajouter("222", "Sucre", "500");
        // Lowercase "suc" finds "Sucre", so the search ignores case.
        type(ecran, R.id.id_recherche_mes_produits, "suc");
        assertEquals(1, liste().getAdapter().getItemCount());
        assertEquals("Sucre", text(ligne(0), R.id.id_designation_item));
        // The search also matches barcodes: "111" finds Riz.
        type(ecran, R.id.id_recherche_mes_produits, "111");
        assertEquals("Riz", text(ligne(0), R.id.id_designation_item));
        // An empty search gives back the full list of 2.
        type(ecran, R.id.id_recherche_mes_produits, "");
        assertEquals(2, liste().getAdapter().getItemCount());
        // the administrator sees the potential profit
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.id_benefice_mes_produits).getVisibility());
    }

    @Test
    public void ajouterSansDesignationRefuse() throws Exception {
        ouvrir();
        Ajouter_Modifier_Produit f = remplir("111", "", "1000");
        // Without a designation the form does not finish and marks the field with an error.
        assertFalse(f.isFinishing());
        assertEquals("Erreur : champ vide ", ((EditText) f.findViewById(R.id.id_designation_ajoute_produit)).getError().toString());
        retour();
        assertEquals("0", text(ecran, R.id.id_nombre_produits_mes_produits));
    }

    @Test
    public void produitNonEnregistreResteOuvert() throws Exception {
        ouvrir();
        // The designation is 280 characters ("Riz " repeated 70 times).
        Ajouter_Modifier_Produit f = remplir("111", "Riz ".repeat(70), "1000"); // longer than the column holds
        assertFalse(f.isFinishing());
        // A save that fails shows this toast and keeps the form open; the count below confirms
        // nothing was stored.
        assertEquals("Produit non enregistré", ShadowToast.getTextOfLatestToast());
        retour();
        assertEquals("0", text(ecran, R.id.id_nombre_produits_mes_produits));
    }

    @Test
    public void modifierProduit() throws Exception {
        ouvrir();
        ajouter("111", "Riz", "1000");
        ligne(0).findViewById(R.id.id_modifier_produit_item).performClick();
        Ajouter_Modifier_Produit f = formulaire();
        // The edit form opens filled with the product's saved values.
        assertEquals("Riz", text(f, R.id.id_designation_ajoute_produit));
        assertEquals("1000", text(f, R.id.id_prix_vente_ajouter_produit));
        type(f, R.id.id_prix_vente_ajouter_produit, "1200");
        f.findViewById(R.id.id_valider_ajouter_produit).performClick();
        assertTrue(f.isFinishing());
        retour();
        assertEquals("1", text(ecran, R.id.id_nombre_produits_mes_produits));
        assertTrue(text(ligne(0), R.id.id_prix_vente_item).startsWith("1200"));
        // the form started on the product's unit, so saving kept it
        assertEquals("Stock 0 kg", text(ligne(0), R.id.id_quantite_item));
    }

    @Test
    public void supprimerProduit() throws Exception {
        ouvrir();
        ajouter("111", "Riz", "1000");
        ligne(0).findViewById(R.id.id_supprimer_produit_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous supprimer le produit : Riz ?", text(d.getWindow().getDecorView(), R.id.id_message_dialogue_confirmation));
        ((TextView) ecran.findViewById(R.id.id_nombre_produits_mes_produits)).setText("");
        // Confirming the delete reloads the list; the count was blanked just before, so attendre
        // waits for that reload.
        d.findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        attendre();
        assertEquals("Produit supprimé", toast());
        assertEquals("0", text(ecran, R.id.id_nombre_produits_mes_produits));
    }

    @Test
    public void approvisionnerProduit() throws Exception {
        ouvrir();
        ajouter("111", "Riz", "1000");
        ligne(0).findViewById(R.id.id_approvisionnement_produit_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.id_quantite_approvisionnement_produit)).setText("5");
        ((EditText) d.findViewById(R.id.id_seuil_approvisionnement_produit)).setText("2");
        ((TextView) ecran.findViewById(R.id.id_nombre_produits_mes_produits)).setText("");
        d.findViewById(R.id.id_valider_approvisionnement_produit).performClick();
        attendre();
        assertEquals("Stock 5 kg", text(ligne(0), R.id.id_quantite_item));
        // The stock value matches 5 × the sale price of 1000 = 5000, where the purchase price of
        // 700 would give 3500.
        assertTrue(text(ecran, R.id.id_montant_mes_produits).startsWith("5000"));
        // 5 in stock is above the threshold 2: no longer low stock
        fab(R.id.id_fab_produits_stock_faible);
        assertEquals(0, liste().getAdapter().getItemCount());
    }

    /**
     * Opens the date dialog fragment found by its tag and sets the DatePicker, whose month counts
     * from 0, hence the minus 1; then confirms it with the positive button.
     */
    private void choisirDate(Activity promo, int vue, LocalDate date) {
        promo.findViewById(vue).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment f = (DialogFragment) ((PromotionActivity) promo).getSupportFragmentManager()
                .findFragmentByTag("PromotionActivity.DateDialog");
        AlertDialog a = (AlertDialog) f.getDialog();
        ((DatePicker) a.findViewById(R.id.id_date_select)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs so the chosen date reaches the promotion screen before the next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mettreEnPromotion() throws Exception {
        ouvrir();
        ajouter("111", "Riz", "1000");
        // A long click on a row opens the promotion screen for that product.
        ligne(0).performLongClick();
        Intent i = shadowOf(ecran).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), i.getComponent().getClassName());
        PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class, i).setup().get();
        assertEquals("Riz", text(promo, R.id.id_designation_produit_promotion));
        // A start two days back and an end two days ahead make the promotion active today.
        choisirDate(promo, R.id.id_date_debut_promotion, LocalDate.now().minusDays(2));
        choisirDate(promo, R.id.id_date_fin_promotion, LocalDate.now().plusDays(2));
        type(promo, R.id.id_prix_vente_promotion, "800");
        promo.findViewById(R.id.id_valider_promotion).performClick();
        assertEquals("Promotion ajoutée", toast());
        assertTrue(promo.isFinishing());
        retour();
        View riz = ligne(0);
        // With the promotion active, the row switches to the promo label and price and shows the
        // promo marker.
        assertEquals("Prix U. vente promo", text(riz, R.id.id_affiche_text_prix_vente));
        assertTrue(text(riz, R.id.id_prix_vente_item).startsWith("800"));
        assertEquals(View.VISIBLE, riz.findViewById(R.id.id_promo_item).getVisibility());
        // The promotions filter lists the one promoted product.
        fab(R.id.id_fab_produits_promotion);
        assertEquals(1, liste().getAdapter().getItemCount());
    }

    @Test
    public void vendeurSansDroitRefuse() throws Exception {
        // rights screen: consultation and add ticked, consultation unticked, then ticked again
        ParametreMesProduitsActivity droits = Robolectric.buildActivity(ParametreMesProduitsActivity.class).setup().get();
        CheckedTextView consultation = droits.findViewById(R.id.id_consultation_mes_produits_parametre);
        CheckedTextView ajouter = droits.findViewById(R.id.id_ajouter_mes_produits_parametre);
        // The clicks tick consultation, tick add, untick consultation, then tick consultation
        // again.
        consultation.performClick();
        ajouter.performClick();
        consultation.performClick();
        consultation.performClick();
        assertTrue(ajouter.isEnabled());
        assertFalse(ajouter.isChecked()); // as stored: the add right went with the consultation
        // A new menu built with isAdministrateur false takes over, so the catalogue opens as a
        // seller.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("isAdministrateur", false)).setup().get();
        ouvrir();
        while (shadowOf(ecran).getNextStartedActivity() != null) ; // drop the earlier screens' permission requests
        // Without the add right the floating add action shows a refusal toast, and the assertion
        // below shows that no form is started.
        fab(R.id.id_fab_ajouter_produit);
        assertEquals("Accès réfusé", toast());
        assertNull(shadowOf(ecran).getNextStartedActivity());
        // MasquerBenefice is on by default: the seller does not see the profit
        assertEquals(View.GONE, ecran.findViewById(R.id.id_benefice_mes_produits).getVisibility());
    }
}
