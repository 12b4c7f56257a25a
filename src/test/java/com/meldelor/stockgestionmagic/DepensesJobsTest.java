/*
 * Drives the daily expense screen under Robolectric from seeded data to on-screen results. Each
 * test wipes the test database, restores defaults through StartJobsTest.register, seeds expenses
 * with the same DAO calls the screen makes, and opens MesDepensesJour from MainActivity's menu
 * card through ecran. The tests then work the FAB sheet, row icons and form dialogs through fab,
 * icone, type and choisir, and check toasts, list rows, counters and DAO state. Dialogs are found
 * through ShadowDialog's latest dialog, so each helper must read it only after the step that opens
 * the next one. until and affiche poll, because the list and counters are filled some time after
 * setup returns.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.meldelor.stockgestionmagic.StartJobsTest.answer;
import static com.meldelor.stockgestionmagic.StartJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue 8: today's expenses (MesDepensesJour) opened from MainActivity's "Dépenses du jour" card. */
@RunWith(RobolectricTestRunner.class)
public class DepensesJobsTest {

    /**
     * The tests rely on the categories "Loyer du local" and "Facture d'eau" existing after this
     * runs, since depense looks them up by name.
     */
    @Before
    public void setUp() throws Exception {
        TestDb.wipe();
        StartJobsTest.register();
    }

    @After
    public void tearDown() throws Exception {
        // Wiping after each test as well keeps its rows out of any other test class that shares
        // TestDb.
        TestDb.wipe();
    }

    /** Taps the menu card and opens the screen with MainActivity's intent; waits for the first load. */
    static MesDepensesJour ecran(boolean admin) throws Exception {
        // The admin flag picks an administrator or a seller MainActivity. Under Robolectric the
        // card click only records the intent, so the screen is built by hand from that intent and
        // gets whatever extras MainActivity put on it.
        MainActivity m = StartJobsTest.main(admin);
        m.findViewById(R.id.id_menu_depenses_jour).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        MesDepensesJour e = Robolectric.buildActivity(MesDepensesJour.class, i).setup().get();
        // A non-null adapter marks the end of the first load; rows may still be pending, which is
        // why affiche polls again.
        until(() -> liste(e).getAdapter() != null);
        return e;
    }

    /**
     * Runs up to 300 rounds. Each round sleeps 10 ms of real time so other threads can progress,
     * then advances the main looper 20 ms so their posted results run. That caps the wait at
     * roughly 3 s, and the closing assert fails the test if the condition still does not hold.
     */
    static void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(ok.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Accepts only a Dialog or an Activity; any other argument fails the cast.
     */
    static void type(Object w, int id, String s) {
        ((EditText) (w instanceof Dialog ? ((Dialog) w).findViewById(id) : ((Activity) w).findViewById(id))).setText(s);
    }

    /**
     * Stores the right under the key cle, so cle must match the key the screen checks, for example
     * "ConsultationMesDépenses" in vendeurSansDroitAjouterRefuse.
     */
    static void droit(String cle, boolean accorde) { // as the settings screens store a seller's right
        VendeurAccess a = new VendeurAccess();
        a.setName(cle);
        a.setAccessGranted(accorde);
        ParametreBooleanDao.updateAccess(a);
    }

    static RecyclerView liste(MesDepensesJour e) {
        return e.findViewById(R.id.id_reclycle_mes_depense_jour);
    }

    /** A button of the FAB sheet; the storage prompt that follows is granted; returns the dialog it opens. */
    static Dialog fab(MesDepensesJour e, int bouton) {
        // The order matters: the FAB opens a sheet dialog, its button is clicked, and the storage
        // prompt must be answered before the form dialog exists. Only then is the latest dialog
        // the form.
        e.findViewById(R.id.fab_mes_depenses_jour).performClick();
        ShadowDialog.getLatestDialog().findViewById(bouton).performClick();
        answer(e, true);
        return ShadowDialog.getLatestDialog();
    }

    /** Row i's edit or delete icon, then the granted storage prompt; returns the dialog it opens. */
    static Dialog icone(MesDepensesJour e, int i, int icone) throws InterruptedException {
        // getChildAt indexes laid-out children, so this waits until at least i + 1 rows are laid
        // out before clicking.
        until(() -> liste(e).getChildCount() > i);
        liste(e).getChildAt(i).findViewById(icone).performClick();
        answer(e, true);
        return ShadowDialog.getLatestDialog();
    }

    static void choisir(Dialog d, int spinner, String nom) {
        Spinner s = d.findViewById(spinner);
        // When several items match, the last one wins. The assert fails if no spinner item equals
        // nom, which also requires the items to be plain strings.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(nom)) s.setSelection(i);
        assertEquals(nom, s.getSelectedItem());
    }

    /** The DAO calls MesDepensesJour makes when an expense is added in an existing category. */
    static void depense(String libelle, String montant, String categorie) throws InterruptedException {
        // The 2 ms gap gives back-to-back inserts distinct timestamps, so the newest-first order
        // is fixed. In depensesDuJour_nombreTotalEtRecherche this makes "Ticket", inserted second,
        // row 0.
        Thread.sleep(2); // listed newest first
        Depenses d = new Depenses();
        d.setLabel(libelle);
        d.setAmount(new java.math.BigDecimal(montant));
        // The category must already exist; otherwise getCategory() is null and the next line
        // throws.
        d.setCategory(CategorieDepenseDao.findByNom(categorie));
        d.setCategoryId(d.getCategory().getCategoryId());
        DepensesDao.insertDepense(d);
    }

    static void affiche(MesDepensesJour e, String nombre, String total) throws InterruptedException {
        // All three conditions must hold at once. For example, "2" with "4000 fcfa" also needs
        // exactly two rows laid out.
        until(() -> text(e, R.id.id_nombre_depenses_mes_depenses_jour).equals(nombre)
                && text(e, R.id.id_montant_mes_depenses_jour).equals(total) && liste(e).getChildCount() == Integer.parseInt(nombre));
    }

    @Test
    public void depensesDuJour_nombreTotalEtRecherche() throws Exception {
        depense("Carburant", "1500", "Loyer du local");
        depense("Ticket", "2500", "Facture d'eau");
        MesDepensesJour e = ecran(true);
        // The total is 1500 + 2500 = 4000.
        affiche(e, "2", "4000 fcfa");
        assertEquals("Ticket", ((TextView) liste(e).getChildAt(0).findViewById(R.id.id_libele_item)).getText().toString());
        // "carb" matches "Carburant", so the search ignores case. "d'EAU" below finds the row only
        // through its category "Facture d'eau". Clearing the field brings back both rows.
        type(e, R.id.id_recherche_depense_jour, "carb");
        assertEquals(1, liste(e).getAdapter().getItemCount());
        type(e, R.id.id_recherche_depense_jour, "d'EAU"); // by category
        assertEquals(1, liste(e).getAdapter().getItemCount());
        type(e, R.id.id_recherche_depense_jour, "");
        assertEquals(2, liste(e).getAdapter().getItemCount());
    }

    @Test
    public void ajouterUneDepenseDansUneNouvelleCategorie() throws Exception {
        MesDepensesJour e = ecran(true);
        Dialog c = fab(e, R.id.id_fab_ajouter_categorie_depense_jour);
        // The surrounding spaces test trimming: the spinner later offers the name as "Transport".
        type(c, R.id.id_nom_categorie, " Transport ");
        c.findViewById(R.id.id_ajouter_categorie).performClick();
        assertEquals("Catégorie ajoutée", toast());
        Dialog d = fab(e, R.id.id_fab_ajouter_depense);
        assertEquals("Ajouter une dépense", ((TextView) d.findViewById(R.id.titre_ajouter_modifier_depense)).getText().toString());
        type(d, R.id.id_libele_ajouter_modifier_depense, "Taxi");
        type(d, R.id.id_montant_ajouter_modifier_depense, "1500");
        choisir(d, R.id.id_categorie_ajouter_modifier_depense, "Transport");
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        assertEquals("Dépense ajoutée", toast());
        affiche(e, "1", "1500 fcfa");
        assertEquals("Transport", ((TextView) liste(e).getChildAt(0).findViewById(R.id.id_categorie_item)).getText().toString());
        Date jour = DateValueDao.getCurrentDate(); // what the daily history's expense tab reads
        // The history window is one day, 86400000 ms = 24 × 3600 × 1000, starting from
        // DateValueDao's current date.
        ArrayList<Depenses> historique = DepensesDao.getDepensesByDate(jour, new Date(jour.getTime() + 86400000L));
        assertEquals("Taxi", historique.get(0).getLabel());
    }

    @Test
    public void depenseNonEnregistreeSignalee() throws Exception {
        // 50 repeats of a 5-character string give 250 characters.
        String tropLong = "Taxi ".repeat(50); // longer than the column holds
        depense("Carburant", "1500", "Loyer du local");
        MesDepensesJour e = ecran(true);
        Dialog d = icone(e, 0, R.id.id_modifier_depense_item);
        type(d, R.id.id_libele_ajouter_modifier_depense, tropLong);
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        assertEquals("Dépense non modifiée", toast());

        d = fab(e, R.id.id_fab_ajouter_depense);
        type(d, R.id.id_libele_ajouter_modifier_depense, tropLong);
        type(d, R.id.id_montant_ajouter_modifier_depense, "1500");
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        assertEquals("Dépense non ajoutée", toast());
        assertEquals("Carburant", DepensesDao.getTodayDepenses().get(0).getLabel());
        assertEquals(1, DepensesDao.getTodayDepenses().size());
    }

    @Test
    public void montantVideRefuse() throws Exception {
        MesDepensesJour e = ecran(true);
        Dialog d = fab(e, R.id.id_fab_ajouter_depense);
        type(d, R.id.id_libele_ajouter_modifier_depense, "Taxi");
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        // With the amount empty, the dialog stays open and the error is set on the amount field;
        // nothing is written.
        assertTrue(d.isShowing());
        assertEquals("Erreur : champ vide ", ((EditText) d.findViewById(R.id.id_montant_ajouter_modifier_depense)).getError().toString());
        assertEquals(0, DepensesDao.getTodayDepenses().size());
    }

    @Test
    public void vendeurSansDroitAjouterRefuse() throws Exception {
        // The seller may view expenses but holds no right to add them.
        droit("ConsultationMesDépenses", true);
        MesDepensesJour e = ecran(false);
        e.findViewById(R.id.fab_mes_depenses_jour).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_fab_ajouter_depense).performClick();
        assertEquals("Accès réfusé", toast());
        // The refusal comes before any storage prompt, so no permission was requested.
        assertNull(shadowOf(e).getLastRequestedPermission());
    }

    @Test
    public void modifierUneDepense() throws Exception {
        depense("Carburant", "1500", "Loyer du local");
        MesDepensesJour e = ecran(true);
        Dialog d = icone(e, 0, R.id.id_modifier_depense_item);
        assertEquals("Carburant", ((EditText) d.findViewById(R.id.id_libele_ajouter_modifier_depense)).getText().toString());
        assertEquals("Loyer du local", ((Spinner) d.findViewById(R.id.id_categorie_ajouter_modifier_depense)).getSelectedItem());
        type(d, R.id.id_montant_ajouter_modifier_depense, "2000");
        choisir(d, R.id.id_categorie_ajouter_modifier_depense, "Facture d'eau");
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        assertEquals("Dépense modifiée", toast());
        affiche(e, "1", "2000 fcfa");
        assertEquals("Facture d'eau", DepensesDao.getTodayDepenses().get(0).getCategory().getLabel());
    }

    @Test
    public void supprimerUneDepense() throws Exception {
        depense("Carburant", "1500", "Loyer du local");
        depense("Ticket", "2500", "Facture d'eau");
        MesDepensesJour e = ecran(true);
        affiche(e, "2", "4000 fcfa");
        // Row 1 is "Carburant" because it was inserted first and the list is newest first.
        Dialog d = icone(e, 1, R.id.id_supprimer_depense_item);
        assertEquals("Voulez-vous supprimer la dépense : Carburant ?",
                ((TextView) d.findViewById(R.id.id_message_dialogue_confirmation)).getText().toString());
        d.findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        assertEquals("Dépense supprimée", toast());
        affiche(e, "1", "2500 fcfa");
    }

    @Test
    public void renommerPuisSupprimerUneCategorie() throws Exception {
        MesDepensesJour e = ecran(true);
        Dialog d = fab(e, R.id.id_fab_modifier_categorie_depense_jour);
        choisir(d, R.id.id_categorie_a_modifier, "Loyer du local");
        type(d, R.id.id_categorie_new, "Loyer");
        d.findViewById(R.id.id_valider_categorie).performClick();
        assertEquals("Catégorie modifiée", toast());
        assertTrue(CategorieDepenseDao.existsByNom("Loyer"));
        assertFalse(CategorieDepenseDao.existsByNom("Loyer du local"));
        d = fab(e, R.id.id_fab_supprimer_categorie_depense_jour);
        choisir(d, R.id.id_categorie_a_supprimer, "Loyer");
        d.findViewById(R.id.id_valider_categorie).performClick();
        assertEquals("Catégorie supprimée", toast());
        assertFalse(CategorieDepenseDao.findAllNoms().contains("Loyer"));
    }

    @Test
    public void sansCategorie_renommageRefuseEtDepenseEnregistree() throws Exception {
        // Deletes every category. Renaming is then refused with the empty-list toast, but an
        // expense can still be saved with no category chosen.
        for (String nom : CategorieDepenseDao.findAllNoms()) CategorieDepenseDao.delete(CategorieDepenseDao.findByNom(nom));
        MesDepensesJour e = ecran(true);
        Dialog d = fab(e, R.id.id_fab_modifier_categorie_depense_jour);
        type(d, R.id.id_categorie_new, "Loyer");
        d.findViewById(R.id.id_valider_categorie).performClick();
        assertEquals("La liste des catégorie est vide", toast());
        d = fab(e, R.id.id_fab_ajouter_depense);
        type(d, R.id.id_libele_ajouter_modifier_depense, "Taxi");
        type(d, R.id.id_montant_ajouter_modifier_depense, "1500");
        d.findViewById(R.id.id_valider_ajouter_modifier_depense).performClick();
        assertEquals("Dépense ajoutée", toast());
        affiche(e, "1", "1500 fcfa");
    }

    @Test
    public void stockageRefuse_messageAffiche() throws Exception {
        MesDepensesJour e = ecran(true);
        e.findViewById(R.id.fab_mes_depenses_jour).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_fab_ajouter_depense).performClick();
        // Denies the storage prompt instead of granting it.
        answer(e, false);
        assertEquals(" Accès à la mémoire réfusé", toast());
    }
}
