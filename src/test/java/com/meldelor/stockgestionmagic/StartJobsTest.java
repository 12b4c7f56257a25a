/*
 * Robolectric tests that drive the app's startup path end to end: the storage permission on the
 * splash screen, the presentation slides, company registration, login, the main menu cards and the
 * sales history pickers. Each test builds real activities, types into their fields, clicks their
 * buttons and then checks toasts, field errors, database rows and the class named by the newest
 * started intent. The database is the shared state: it is wiped before and after every test, and
 * register() must run before any test that needs a company, an admin account and the default
 * parameters. The started-activity queue is also shared, so the helpers drain it before acting and
 * each check sees only the screens that one action started.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Entreprise;
import com.meldelor.stockgestionmagic.model.Utilisateurs;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J4, J6, J7 of issue 3: start, presentation, registration, login, main menu, sales history picker. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs both before and after each test. Every test therefore starts without a database file
     * and leaves none behind for the next one.
     */
    @Before
    @After
    public void wipe() throws Exception {
        TestDb.wipe();
    }

    static void idle() {
        // Runs every task already queued on the main looper, so dialogs and toasts posted by a
        // click exist before they are looked up.
        shadowOf(getMainLooper()).idle();
    }

    /** The last screen started since the previous call (null if none); permission prompts are skipped. */
    static Intent last() {
        // The loop always drains the whole queue, even after a match. A later call therefore sees
        // only screens started after this one, and calling last() alone clears old entries.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (last == null && i.getComponent() != null) last = i; // popped newest first
        return last;
    }

    static String next() {
        Intent i = last();
        // Null means nothing was started, which the tests check with assertNull to prove that a
        // refused action opened no screen.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Answers the activity's last permission prompt the way the system does. */
    static <T extends Activity> T answer(T a, boolean grant) {
        // Precondition: the activity must already have requested a permission. With no request, r
        // is null and the call fails.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return a;
    }

    static Splash splash(boolean grant) {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper's clock by three seconds. Tasks the splash posted with a delay
        // up to that long run before the prompt is answered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return answer(s, grant);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static RegistreActivity form(String company, String pw2) {
        // Clears screens started earlier, so a later next() or last() reflects only this
        // submission.
        last();
        RegistreActivity r = Robolectric.buildActivity(RegistreActivity.class).setup().get();
        type(r, R.id.id_registre_nom_entreprise, company);
        type(r, R.id.id_registre_contacts_entrprise, "0700000001");
        type(r, R.id.id_registre_nom_prenoms_administrateur, "Awa");
        type(r, R.id.id_ville_administrateur, "Abidjan");
        type(r, R.id.id_registre_mot_passe1, "pw");
        type(r, R.id.id_registre_mot_passe2, pw2);
        r.findViewById(R.id.id_registre_valider).performClick();
        // The prompt is answered only after the click, granting it, so the validation and any rows
        // it writes run before the caller inspects them.
        return answer(r, true);
    }

    /**
     * Leaves one company, one admin account with login "Awa" and password "pw", and the default
     * parameters. j4, j6 and j7 build on this state.
     */
    static void register() {
        splash(true);
        form("Boutique", "pw");
    }

    static String toast() {
        // Assumes the latest toast's view is a ViewGroup whose first child is the TextView holding
        // the message.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    static MainActivity main(boolean admin) {
        // The "isAdministrateur" extra selects between the admin menu and the seller menu. last()
        // then drops anything the menu started on creation, so the next click's result stands
        // alone.
        Intent i = new Intent().putExtra("isAdministrateur", admin);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        last();
        return m;
    }

    static Login login(String user, String pw) throws InterruptedException {
        last();
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        type(l, R.id.id_nom_utilateur_login, user);
        type(l, R.id.id_mot_passe_login, pw);
        Thread.sleep(5); // the phone-date check wants the clock to have moved since its last pass
        l.findViewById(R.id.id_valider_login).performClick();
        return l;
    }

    @Test
    public void j1_splashRefusedClosesGrantedCreatesDefaultsAndRoutes() {
        // Refusing storage shows a toast, finishes the splash and opens nothing.
        Splash refused = splash(false);
        assertEquals(" Accès à la mémoire réfusé", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertNull(next());

        Splash first = splash(true);
        assertEquals(SplashPresentation.class.getName(), next());
        assertTrue(first.isFinishing());
        // The first granted start opens the presentation and creates the defaults: 52 boolean
        // parameter rows and the currency "fcfa".
        assertEquals(52, (int) ParametreBooleanDao.countRows());
        assertEquals("fcfa", StringParameterTable.getParameter("Devise"));

        form("Boutique", "pw");
        splash(true);
        assertEquals(Login.class.getName(), next());
        // Still 52 after a second granted start, so registered installs go to Login without
        // inserting the defaults again.
        assertEquals(52, (int) ParametreBooleanDao.countRows());
    }

    @Test
    public void j2_presentationButtonsAndStart() {
        SplashPresentation p = Robolectric.buildActivity(SplashPresentation.class).setup().get();
        Button prev = p.findViewById(R.id.id_bprecedent), go = p.findViewById(R.id.id_suivant);
        // On the first slide the previous button is hidden. One forward click shows it, and one
        // back click hides it again.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        go.performClick();
        assertEquals("Précédent", prev.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        assertEquals(View.INVISIBLE, prev.getVisibility());
        ((ViewPager) p.findViewById(R.id.id_viewpager_slaph)).setCurrentItem(4); // swiped to the last slide
        // On the last slide the forward button reads "Démarrer", and clicking it opens
        // registration and finishes the presentation.
        assertEquals("Démarrer", go.getText().toString());
        assertTrue(go.isEnabled());
        go.performClick();
        assertEquals(RegistreActivity.class.getName(), next());
        assertTrue(p.isFinishing());

        SplashPresentation q = Robolectric.buildActivity(SplashPresentation.class).setup().get();
        Button suivant = q.findViewById(R.id.id_suivant);
        // Using the button alone, three clicks start nothing and the fourth opens registration.
        for (int i = 0; i < 3; i++) suivant.performClick();
        assertNull(next());
        suivant.performClick();
        assertEquals(RegistreActivity.class.getName(), next());
    }

    @Test
    public void j3_registerChecksFieldsThenWritesRowsAndOpensMenu() {
        splash(true);
        // An empty company name puts an error on that field. Mismatched passwords put an error on
        // the second password field. Neither case opens a screen or writes a user row.
        RegistreActivity r = form("", "pw");
        assertEquals("Erreur : champ vide ", ((EditText) r.findViewById(R.id.id_registre_nom_entreprise)).getError().toString());
        assertNull(next());
        r = form("Boutique", "px");
        assertEquals("Erreur : mot de passe 1 et 2 non identique",
                ((EditText) r.findViewById(R.id.id_registre_mot_passe2)).getError().toString());
        assertNull(next());
        assertFalse(UtilisateurDao.hasAny());

        // A valid form opens the menu as admin. It stores the company fields and an admin account.
        // The licence row gets the admin name as owner, the company name as key and the phone as
        // type.
        r = form("Boutique", "pw");
        Intent i = last();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isAdministrateur", false));
        Entreprise e = EntrepriseDao.select();
        assertEquals("Boutique", e.getName());
        assertEquals("Awa", e.getBossName());
        assertEquals("Abidjan", e.getCity());
        assertEquals("0700000001", e.getPhone());
        Utilisateurs admin = new Utilisateurs();
        admin.setLogin("Awa");
        admin.setPassword("pw");
        assertTrue(UtilisateurDao.isAdministrator(admin));
        assertEquals("Awa", LicenceDatabase.loadLicence().getLicenseOwner());
        assertEquals("Boutique", LicenceDatabase.loadLicence().getLicenseKey());
        assertEquals("0700000001", LicenceDatabase.loadLicence().getLicenseType());
        assertTrue(com.meldelor.stockgestionmagic.basedonnee.DateValueDao.isDateExpired());
    }

    @Test
    public void j4_loginBannerWrongPasswordAdminAndSeller() throws Exception {
        register();
        Utilisateurs seller = new Utilisateurs();
        seller.setLogin("Kofi");
        seller.setPhone("0700000002");
        seller.setPassword("vpw");
        // The seller is written straight to the database, so only the admin made by register() has
        // admin rights.
        UtilisateurDao.insert(seller);

        Login l = login("Awa", "bad");
        // Even a failed login shows the banner: the trial limit date, formatted by DateUtils,
        // followed by a newline.
        assertTrue(((TextView) l.findViewById(R.id.id_date_evaluation_login)).getText().toString()
                .startsWith("Date limite d'essai " + DateUtils.formatTimestamp(LicenceDatabase.getLicenceDate()) + "\n"));
        assertEquals("Mot de passe incorrecte", toast());
        assertNull(next());

        l = login("Awa", "pw");
        Intent i = last();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isAdministrateur", false));
        l = login("Kofi", "vpw");
        i = last();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing, so it proves the
        // seller is sent with an explicit false.
        assertFalse(i.getBooleanExtra("isAdministrateur", true));
    }

    @Test
    public void j6_menuCardsOpenScreensAndRefuseSeller() {
        register();
        MainActivity admin = main(true);
        // Cards and screens pair by index. Screen names are relative to the app package, with
        // sub-packages before the dot.
        int[] cards = {R.id.id_menu_mes_produits, R.id.id_menu_ajouter_vente, R.id.id_menu_partenares,
                R.id.id_menu_depenses_jour, R.id.id_menu_credits_clients, R.id.id_menu_gestion_sms, R.id.id_menu_licence,
                R.id.id_menu_parametre, R.id.id_menu_info_entreprise};
        String[] screens = {"MesProduitsActivitys.MesProduits", "CaisseActivity", "PartenaireActivitys.PartenairesActivity",
                "MesDepensesJour", "CreditsClientsActivity", "ParametreActivitys.ParametreSMSActivity", "LicenceActivity",
                "ParametreActivitys.ParametreActivity", "EntrepriseUtilisateursActivity"};
        for (int k = 0; k < cards.length; k++) {
            admin.findViewById(cards[k]).performClick();
            assertEquals("com.meldelor.stockgestionmagic." + screens[k], next());
        }
        // The history card opens a picker dialog instead of starting a screen.
        admin.findViewById(R.id.id_menu_historique_vente).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity seller = main(false);
        // For a seller, the settings card and the customer credits card give an "Accès réfusé"
        // toast and start nothing.
        seller.findViewById(R.id.id_menu_parametre).performClick();
        assertEquals("Accès réfusé", toast());
        seller.findViewById(R.id.id_menu_credits_clients).performClick();
        assertEquals("Accès réfusé", toast());
        assertNull(next());
        VendeurAccess credits = new VendeurAccess(); // as ParametreMesCreditsClientsActivity grants it
        credits.setName("ConsultationMesCreditsClients");
        credits.setAccessGranted(true);
        ParametreBooleanDao.updateAccess(credits);
        // Once the "ConsultationMesCreditsClients" access flag is set to true, the same seller's
        // credits click opens CreditsClientsActivity.
        seller.findViewById(R.id.id_menu_credits_clients).performClick();
        assertEquals(CreditsClientsActivity.class.getName(), next());
    }

    /** Opens the history picker of the menu, taps one of its three options and returns the dialog that follows. */
    static Dialog pick(MainActivity m, int option) {
        m.findViewById(R.id.id_menu_historique_vente).performClick();
        // Each click is followed by idle() so that the dialog it posts is showing before its views
        // are searched.
        idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void j7_historyOpensPeriodWithSalesElseSaysNoSale() {
        register();
        Ventes v = new Ventes(); // as PanierClientActivity records a sale
        v.setClientName("Client inconnu");
        v.setCreatedAt(Timestamp.valueOf("2019-03-15 10:00:00"));
        VentesDao.insert(v);
        MainActivity m = main(true);

        // The 16th has no sale and gives the toast. The 15th has the sale and opens the daily
        // screen, so the asserted toast is the one left from the 16th.
        for (int day : new int[]{16, 15}) {
            Dialog d = pick(m, R.id.id_vente_journaliere_historique_ventes);
            ((DatePicker) d.findViewById(R.id.id_date_select)).updateDate(2019, 2, day);
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Pas de vente enrégitrée à cette date", toast());
        Intent i = last();
        assertEquals("com.meldelor.stockgestionmagic.HistoriqueJournaliere.HistoriqueJournalierActivity", i.getComponent().getClassName());
        // Worked example: updateDate(2019, 2, 15) is 15 March 2019, because DatePicker months
        // count from 0. The screen receives year 2019 − 1900 = 119, month 2 and day 15.
        assertEquals(119, i.getIntExtra("Annee", 0));
        assertEquals(2, i.getIntExtra("Mois", 0));
        assertEquals(15, i.getIntExtra("Jour", 0));

        for (int month : new int[]{3, 2}) { // avril, mars 2019 (years start at 2018)
            Dialog d = pick(m, R.id.id_vente_mensuelle_historique_vente);
            ((Spinner) d.findViewById(R.id.id_mois_select_historique_mensuelle)).setSelection(month);
            ((Spinner) d.findViewById(R.id.id_annee_select_historique_mensuelle)).setSelection(1);
            d.findViewById(R.id.id_valider_select_date_historique_mensuelle).performClick();
            idle();
        }
        assertEquals("Pas de vente enrégitrée à ce mois", toast());
        i = last();
        assertEquals("com.meldelor.stockgestionmagic.HistoriqueMensuelle.HistoriqueMensuelleActivity", i.getComponent().getClassName());
        // Month index 2 with year index 1 is March 2019. The extra prints as month number, French
        // month name and year.
        assertEquals("[2, Mars, 2019]", i.getSerializableExtra("MoisAnneeSelect").toString());

        for (int year : new int[]{5, 4}) { // 2020, 2019 (years start at 2015)
            Dialog d = pick(m, R.id.id_vente_annuelle_historique_vente);
            ((Spinner) d.findViewById(R.id.id_annee_select_historique_annuelle)).setSelection(year);
            d.findViewById(R.id.id_valider_select_date_historique_annuelle).performClick();
            idle();
        }
        assertEquals("Pas de vente enrégitrée à cette année", toast());
        i = last();
        assertEquals("com.meldelor.stockgestionmagic.HistoriqueAnnuel.HistoriqueAnnuelActivity", i.getComponent().getClassName());
        assertEquals("2019", i.getStringExtra("AnneeSelect"));
        // The yearly screen gets the year as a string and passes on the admin flag from the menu.
        assertTrue(i.getBooleanExtra("isAdministrateur", false));
    }
}
