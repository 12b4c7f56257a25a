/*
 * Robolectric tests that drive the settings, seller-rights, backup, restore, reset, company, user
 * and licence screens against the app's database. TestDb is wiped before and after each test, and
 * setUp runs register(), so every test starts with one company and one administrator on file. The
 * helpers follow what a user does: open builds a resumed activity, answer replies to its last
 * permission prompt, toast reads the latest toast, next pops the next started activity, and
 * waitFor idles the main looper until background work has finished. Some helpers are static so
 * that other test classes can reuse them.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreActivity;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreMesCreditsClientsActivity;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreVentesActivity;
import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J8-J21 of issue 10: settings, seller rights, backup/restore/reset, company and users, licence screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The wipe has to come before register(), because registration writes the company, the
     * administrator and the licence row that later assertions read back.
     */
    @Before
    public void setUp() throws Exception {
        TestDb.wipe();
        register(); // the 7-day trial starts here, as RegistreActivity does it
    }

    @After
    public void tearDown() throws Exception {
        // Wiping again afterwards means the next test class does not inherit this class's rows.
        TestDb.wipe();
    }

    /**
     * Runs every task queued on the main looper, which is where posted UI updates and results sent
     * back from background threads arrive.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pops one entry from the started-activity queue, so each call consumes it; returns null when
     * nothing was started since the last pop.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Answers the activity's last permission prompt as the user would. */
    static <T extends Activity> T answer(T a, boolean grant) {
        // Precondition: the activity must already have asked for a permission, or r is null and
        // the next line throws.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Passes back the request's own code and permission names, so the activity treats the
        // reply as the answer to its own prompt.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return a;
    }

    static String toast() {
        // Assumes the latest toast's view is a group whose first child is the message TextView;
        // with no toast shown, getLatestToast returns null and this throws.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    static Splash splash() {
        Splash s = open(Splash.class);
        // Advancing the clock three seconds runs the splash screen's delayed tasks, so it reaches
        // its permission request before answer() replies to it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash is returned so callers can read which screen it opens next, as the reset test
        // does.
        return answer(s, true);
    }

    /** First launch, then the registration form, as a new user goes through them. */
    static void register() {
        splash();
        RegistreActivity r = open(RegistreActivity.class);
        // The view ids here and the values below are paired by index: the first value goes into
        // the first field, and so on.
        int[] ids = {R.id.id_registre_nom_entreprise, R.id.id_registre_contacts_entrprise, R.id.id_registre_nom_prenoms_administrateur,
                R.id.id_ville_administrateur, R.id.id_registre_mot_passe1, R.id.id_registre_mot_passe2};
        String[] values = {"Boutique", "0700000001", "Awa", "Abidjan", "pw", "pw"};
        for (int k = 0; k < ids.length; k++) ((EditText) r.findViewById(ids[k])).setText(values[k]);
        // Submitting the form asks for a permission, which is granted on the next line.
        r.findViewById(R.id.id_registre_valider).performClick();
        answer(r, true);
        while (shadowOf(r).getNextStartedActivity() != null) ; // the started-activity queue is app-wide: empty it
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds in all, and idles the
        // looper on each pass so results posted from worker threads are delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never became true within the bound.
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> c) {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(c).setup().get();
    }

    static boolean checked(Activity a, int id) {
        // The view must be a CheckedTextView or the cast throws.
        return ((CheckedTextView) a.findViewById(id)).isChecked();
    }

    static boolean granted(String key) {
        // Reads the stored boolean row for the key, not the on-screen state, so it shows what was
        // actually saved.
        return ParametreBooleanDao.loadAccess(key).isAccessGranted();
    }

    @Test
    public void j17_currencyShownOnPricesAndKeptWhenDialogReopens() {
        ParametreActivity p = open(ParametreActivity.class);
        // Opens the single-choice currency dialog.
        p.findViewById(R.id.id_devise_parametre).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // On a fresh registration the first currency in the list is the checked one.
        assertEquals(0, d.getListView().getCheckedItemPosition());
        // Selecting row 1 and confirming stores that currency.
        d.getListView().performItemClick(null, 1, 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("$", ((TextView) p.findViewById(R.id.id_afficher_devise_parametre)).getText().toString());
        // formatPrice appends the stored currency: 1500 becomes "1500 $".
        assertEquals("1500 $", FormatUtils.formatPrice(new BigDecimal("1500")));

        // A new activity instance has to read the choice back from storage, so row 1 must come up
        // pre-checked.
        p = open(ParametreActivity.class);
        p.findViewById(R.id.id_devise_parametre).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, d.getListView().getCheckedItemPosition());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming without a change keeps the stored value.
        assertEquals("$", StringParameterTable.getParameter("Devise"));
    }

    @Test
    public void j17_threeOptionsStoredAtOnce() {
        ParametreActivity p = open(ParametreActivity.class);
        int[] ids = {R.id.id_alert_stock_parametre, R.id.id_masquer_benefice_parametre, R.id.id_masquer_prix_achat_parametre};
        String[] keys = {"AlertSeuilStock", "MasquerBenefice", "MasquerPrixAchat"};
        // Each option starts checked, and a single tap stores it off at once; this is checked
        // before the next option is touched.
        for (int k = 0; k < 3; k++) {
            assertTrue(checked(p, ids[k]));
            p.findViewById(ids[k]).performClick();
            assertFalse(granted(keys[k]));
        }
        // A reopened screen shows all three unchecked, read back from storage.
        p = open(ParametreActivity.class);
        for (int id : ids) assertFalse(checked(p, id));
    }

    @Test
    public void j18_sellerRightsStoredEnableDependentsAndAreObeyed() {
        ParametreMesCreditsClientsActivity c = open(ParametreMesCreditsClientsActivity.class);
        View modifier = c.findViewById(R.id.id_modifier_mes_credits_clients_parametre);
        // The edit right stays disabled until the consultation right is granted.
        assertFalse(modifier.isEnabled());
        c.findViewById(R.id.id_consultation_mes_credits_clients_parametre).performClick();
        assertTrue(granted("ConsultationMesCreditsClients"));
        assertTrue(modifier.isEnabled());
        modifier.performClick();
        assertTrue(granted("ModifierMesCreditsClients"));

        // With isAdministrateur set to false, the menu is governed by the stored seller rights.
        MainActivity seller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAdministrateur", false)).setup().get();
        seller.findViewById(R.id.id_menu_credits_clients).performClick();
        assertEquals(CreditsClientsActivity.class.getName(), next(seller));

        // Revoking consultation also revokes the edit right and disables it again.
        c.findViewById(R.id.id_consultation_mes_credits_clients_parametre).performClick();
        assertFalse(granted("ConsultationMesCreditsClients") || granted("ModifierMesCreditsClients"));
        assertFalse(modifier.isEnabled());
        seller.findViewById(R.id.id_menu_credits_clients).performClick();
        // A seller without the right gets a refusal toast and no screen is started.
        assertEquals("Accès réfusé", toast());
        assertNull(next(seller));

        ParametreVentesActivity v = open(ParametreVentesActivity.class);
        // The delete-sales option can be granted from this screen even when it starts unchecked,
        // and the grant survives a reopen.
        v.findViewById(R.id.id_supprimer_ventes_parametre).performClick(); // grantable although not granted yet
        assertTrue(granted("SupprimerVentes"));
        assertTrue(checked(open(ParametreVentesActivity.class), R.id.id_supprimer_ventes_parametre));
    }

    static void backup(ParametreActivity p) {
        p.findViewById(R.id.id_sauvegarde_parametre).performClick();
        // The success toast names the backup path under the Documents folder.
        assertEquals("votre sauvegarde est disponible  à /Documents/sauvegardeStock.sql", toast());
    }

    @Test
    public void j19_backupCreatesItsFolderAndFile() {
        File sql = new File("/sdcard/Documents/sauvegardeStock.sql");
        // The file is deleted first, then the folder, which File.delete removes only when it is
        // empty, so the backup has to create both itself.
        sql.delete();
        new File("/sdcard/Documents").delete();
        backup(open(ParametreActivity.class));
        // A non-empty file shows the dump was written, not just created.
        assertTrue(sql.length() > 0);
    }

    @Test
    public void j20_restoreBringsBackProductDeletedAfterBackup() throws Exception {
        Produits riz = new Produits(); // as Ajouter_Modifier_Produit saves one
        riz.setDesignation("Riz");
        riz.setPrixAchat(new BigDecimal("400"));
        riz.setPrixVente(new BigDecimal("500"));
        riz.setIdFournisseur(1);
        riz.setIdUnite(1);
        ProduitDao.insertProduit(riz);
        ParametreActivity p = open(ParametreActivity.class);
        backup(p);
        // The delete is keyed on id; it is given 1, the id expected for the only product inserted
        // into the wiped database.
        riz.setId(1);
        ProduitDao.deleteProduit(riz);
        assertFalse(ProduitDao.designationExists("Riz"));

        // External storage points at /sdcard so that the restore file picker lists that folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        p.findViewById(R.id.id_restaurer_parametre).performClick();
        // The picker's ListView is the first child of the dialog's content view.
        ListView files = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The same ListView is used for both clicks: tapping the folder refills it in place, and
        // the second pass then picks the file.
        for (String name : new String[]{"Documents", "sauvegardeStock.sql"}) {
            int k = 0;
            while (!name.equals(files.getItemAtPosition(k))) k++;
            files.performItemClick(null, k, k);
        }
        // The latest dialog is now the progress dialog, which stays up while the restore runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(ProduitDao.designationExists("Riz"));
        // The administrator account is still present after the restore.
        assertTrue(UtilisateurDao.hasAny());
    }

    @Test
    public void j20_failedRestoreKeepsTheDataAndSaysSo() throws Exception {
        Produits riz = new Produits();
        riz.setDesignation("Riz");
        riz.setIdFournisseur(1);
        riz.setIdUnite(1);
        ProduitDao.insertProduit(riz);
        new File("/sdcard/Documents").mkdirs();
        // The file holds text that is not valid SQL, so running it has to fail.
        java.nio.file.Files.write(Paths.get("/sdcard/Documents/abime.sql"), "pas du SQL;".getBytes());
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ParametreActivity p = open(ParametreActivity.class);
        p.findViewById(R.id.id_restaurer_parametre).performClick();
        ListView files = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (String name : new String[]{"Documents", "abime.sql"}) {
            int k = 0;
            while (!name.equals(files.getItemAtPosition(k))) k++;
            files.performItemClick(null, k, k);
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // An extra idle delivers the failure toast that is posted after the progress dialog
        // closes.
        idle();
        assertEquals("La restauration a échoué, vos données sont conservées", toast());
        // After the failed restore, the product inserted before it is still there.
        assertTrue(ProduitDao.designationExists("Riz"));
        assertTrue(UtilisateurDao.hasAny());
    }

    @Test
    public void j21_resetDropsBusinessDataKeepsUsersLicenceDate() {
        Produits riz = new Produits();
        riz.setDesignation("Riz");
        riz.setIdFournisseur(1);
        riz.setIdUnite(1);
        ProduitDao.insertProduit(riz);
        ParametreActivity p = open(ParametreActivity.class);
        p.findViewById(R.id.id_renitialiser_parametre).performClick();
        // The reset runs on the tap itself, with no confirmation dialog.
        assertEquals("Vos données ont été supprimées", toast());
        assertFalse(ProduitDao.designationExists("Riz"));
        // Company details are cleared: the name reads back as null.
        assertNull(EntrepriseDao.select().getName());
        assertTrue(UtilisateurDao.hasAny());
        // The licence row survives, and its key still equals the company name typed at
        // registration.
        assertEquals("Boutique", LicenceDatabase.loadLicence().getLicenseKey());
        assertTrue(com.meldelor.stockgestionmagic.basedonnee.DateValueDao.isDateExpired());

        // The next launch goes to Login rather than registration, and on the way it rebuilds the
        // parameter tables with their defaults.
        assertEquals(Login.class.getName(), next(splash())); // tables come back at the next launch
        assertEquals("fcfa", StringParameterTable.getParameter("Devise"));
        // The boolean parameter table is refilled with its full set of rows.
        assertEquals(52, (int) ParametreBooleanDao.countRows());
    }

    /** Lays the user list out and taps an icon of row k. */
    static void tapRow(EntrepriseUtilisateursActivity e, int k, int icon) {
        RecyclerView rv = e.findViewById(R.id.id_reclycle_liste_utilisateurs);
        // The RecyclerView creates row views only after measure and layout, which Robolectric does
        // not run by itself; exact 1080×1920 specs force both.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // getChildAt(k) is the k-th laid-out row, so k must fall within the rows that fit in that
        // height.
        rv.getChildAt(k).findViewById(icon).performClick();
    }

    static void reloaded(EntrepriseUtilisateursActivity e, RecyclerView.Adapter old) throws InterruptedException {
        RecyclerView rv = e.findViewById(R.id.id_reclycle_liste_utilisateurs);
        // The screen installs a new adapter each time it reloads, so callers capture the old
        // adapter before the action and wait for a different one.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter() != old);
    }

    static void fillUser(Dialog d, String name, String pw1, String pw2) {
        ((TextView) d.findViewById(R.id.id_nom_prenoms_utilisateur)).setText(name);
        ((TextView) d.findViewById(R.id.id_contact_utilisateur)).setText("0700000009");
        ((TextView) d.findViewById(R.id.id_mot_passe1_utilisateur)).setText(pw1);
        ((TextView) d.findViewById(R.id.id_mot_passe2_utilisateur)).setText(pw2);
        // The contact number is always the same; only the name and the two passwords vary.
        d.findViewById(R.id.id_valider_utilisateur).performClick();
    }

    @Test
    public void j11to14_usersListAddEditDelete() throws Exception {
        EntrepriseUtilisateursActivity e = open(EntrepriseUtilisateursActivity.class);
        // The first load has no previous adapter, so any non-null adapter counts as loaded.
        reloaded(e, null);
        RecyclerView rv = e.findViewById(R.id.id_reclycle_liste_utilisateurs);
        assertEquals("Boutique", ((TextView) e.findViewById(R.id.id_nom_entreprise)).getText().toString());
        // Right after registration the list holds only the administrator.
        assertEquals(1, rv.getAdapter().getItemCount());

        e.findViewById(R.id.fab_entreprise_utilisateur).performClick();
        answer(e, true);
        Dialog add = ShadowDialog.getLatestDialog();
        // Mismatched passwords save nothing, and the dialog stays open for a second attempt with
        // the same views.
        fillUser(add, "Kofi", "a", "b");
        assertEquals(1, UtilisateurDao.findAll().size());
        // The adapter is captured before the valid submit so reloaded() can detect the refresh.
        RecyclerView.Adapter old = rv.getAdapter();
        fillUser(add, "Kofi", "a", "a");
        assertEquals("Utilisateur ajouté", toast());
        reloaded(e, old);
        assertEquals(2, rv.getAdapter().getItemCount());

        tapRow(e, 1, R.id.id_modifier_utilisateur_item);
        answer(e, true);
        old = rv.getAdapter();
        fillUser(ShadowDialog.getLatestDialog(), "Kofi B", "c", "c");
        assertEquals("Infos utilisateurs modifiées", toast());
        reloaded(e, old);
        // Index 1 is the user added above, since the administrator comes first.
        assertEquals("Kofi B", UtilisateurDao.findAll().get(1).getLogin());

        // Row 0 is the administrator, and deleting it is refused with a toast.
        tapRow(e, 0, R.id.id_supprimer_utilisateur_item);
        assertEquals("Impossible de supprimer le compte de l'administrateur", toast());
        tapRow(e, 1, R.id.id_supprimer_utilisateur_item);
        answer(e, true);
        old = rv.getAdapter();
        // Deleting another user needs a second confirmation in its own dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        assertEquals("Utilisateur supprimé", toast());
        reloaded(e, old);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void j15_editCompanyAndRefusal() throws Exception {
        EntrepriseUtilisateursActivity e = open(EntrepriseUtilisateursActivity.class);
        reloaded(e, null);
        RecyclerView.Adapter old = ((RecyclerView) e.findViewById(R.id.id_reclycle_liste_utilisateurs)).getAdapter();
        e.findViewById(R.id.id_modifier_info_entreprise).performClick();
        answer(e, true);
        Dialog d = ShadowDialog.getLatestDialog();
        // The edit dialog is pre-filled with the stored company data, such as the city entered at
        // registration.
        assertEquals("Abidjan", ((TextView) d.findViewById(R.id.id_ville_administrateur)).getText().toString());
        ((TextView) d.findViewById(R.id.id_registre_nom_entreprise)).setText("Boutique Deux");
        d.findViewById(R.id.id_modifier_entreprise).performClick();
        assertEquals("Information entréprise modifier", toast());
        reloaded(e, old);
        // After the list reloads, the header shows the new company name.
        assertEquals("Boutique Deux", ((TextView) e.findViewById(R.id.id_nom_entreprise)).getText().toString());

        e.findViewById(R.id.fab_entreprise_utilisateur).performClick();
        // The activity finishes itself after the refusal, as isFinishing confirms.
        answer(e, false); // storage refused: the screen says so (F2) and closes
        assertEquals(" Accès à la mémoire réfusé", toast());
        assertTrue(e.isFinishing());
    }

    @Test
    public void j15_companyNotSavedIsSaid() throws Exception {
        EntrepriseUtilisateursActivity e = open(EntrepriseUtilisateursActivity.class);
        reloaded(e, null);
        e.findViewById(R.id.id_modifier_info_entreprise).performClick();
        answer(e, true);
        Dialog d = ShadowDialog.getLatestDialog();
        // four phone numbers: more than the 45 characters the column holds
        ((TextView) d.findViewById(R.id.id_registre_contacts_entrprise)).setText("0701020304 / 0506070809 / 0102030405 / 0708091011");
        d.findViewById(R.id.id_modifier_entreprise).performClick();
        assertEquals("Information entréprise non modifiée", toast());
        // On a failed save the dialog stays open so the values can be corrected.
        assertTrue(d.isShowing());
    }

    static String code() {
        // Reads the code the app stores in shared preferences; returns null if none has been
        // stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CodeLicenceAleatoire", 0).getString("CodeAleatoire", null);
    }

    @Test
    public void j8_trialInForceAndTypedCodeRefusedOpensPurchase() {
        // Right after registration the trial makes the licence valid, although no purchased code
        // is stored.
        assertTrue(LicenceDatabase.isLicenceValid(code()));
        assertFalse(LicenceDatabase.hasLicenceCode(code()));
        LicenceActivity l = open(LicenceActivity.class);
        l.findViewById(R.id.id_code_licence_licence_info).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.id_code_licence)).setText("0123456789abcdef");
        // A typed code that is not accepted sends the user to the purchase screen and stores
        // nothing.
        sheet.findViewById(R.id.id_valider_licence).performClick();
        assertEquals(PaiementLicenceActivity.class.getName(), next(l));
        assertFalse(LicenceDatabase.hasLicenceCode(code()));
    }

    static PaiementLicenceActivity purchase() {
        PaiementLicenceActivity p = open(PaiementLicenceActivity.class);
        // The purchase screen shows the registered company name; a payment reference is then typed
        // for the send buttons to include.
        assertEquals("Boutique", ((TextView) p.findViewById(R.id.id_nom_entreprise_licence)).getText().toString());
        ((TextView) p.findViewById(R.id.id_code_paiement_licence)).setText("REF1");
        return p;
    }

    @Test
    public void j9_purchaseDetailsBySms() throws Exception {
        // the host has no SMS service behind SmsManager: give it one whose subscription is 1 (the shadow does the sending)
        Class<IInterface> iSms = (Class<IInterface>) Class.forName("com.android.internal.telephony.ISms");
        // The proxy answers every int-returning call with 1, every boolean one with false,
        // asBinder with a fresh Binder, and everything else with null.
        ShadowServiceManager.addBinderService("isms", iSms, (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(),
                new Class<?>[]{iSms}, (o, m, a) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
                        : m.getName().equals("asBinder") ? new Binder() : null));
        PaiementLicenceActivity p = purchase();
        p.findViewById(R.id.id_envoyer_info_sms_licence).performClick();
        // Sending needs the SMS permission, granted here after the tap.
        answer(p, true);
        assertEquals("Traitement...", toast());
        // A long text goes out as a multipart message, so the parts are read from the shadow and
        // joined back together.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550100002", sms.getDestinationAddress());
        String text = String.join("", sms.getParts());
        assertTrue(text.contains("Entreprise: Boutique\nNom prénoms: Awa\nContact: 0700000001\n"));
        assertTrue(text.contains("Ref Paiement: REF1\n") && text.contains("Code Id: " + code() + "\n"));
        // The payment reference is also stored, in the licence row's email field.
        assertEquals("REF1", LicenceDatabase.loadLicence().getEmail());
    }

    @Test
    public void j9_purchaseDetailsByEmailAndWhatsapp() {
        PaiementLicenceActivity p = purchase();
        p.findViewById(R.id.id_envoyer_info_email_licence).performClick();
        // The email button starts a chooser; the actual mail intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ventes@boutique.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Achat de la licence stock magic 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        p.findViewById(R.id.id_envoyer_info_whatapp_licence).performClick();
        // The WhatsApp button sends a plain ACTION_SEND aimed at that package, carrying the same
        // details text.
        Intent wa = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, wa.getAction());
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("Ref Paiement: REF1\n"));
    }

    @Test
    public void j10_contactsDialogAndRatingLink() {
        LicenceActivity l = open(LicenceActivity.class);
        l.findViewById(R.id.id_contacter_licence).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Nos contacts", ((TextView) d.findViewById(R.id.id_titre_dialogue_information)).getText().toString());
        // The OK button closes the contacts dialog.
        d.findViewById(R.id.id_ok_information).performClick();
        assertFalse(d.isShowing());
        l.findViewById(R.id.id_noter_appp).performClick();
        // The rating button opens a market details link for the app with ACTION_VIEW.
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.example.stockgestionmagic", i.getDataString());
    }
}
