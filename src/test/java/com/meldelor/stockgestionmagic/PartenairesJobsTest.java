/*
 * Robolectric tests drive the partner screen and the client-credit screen through their own views,
 * dialogs and started intents, then check both what is shown and what the DAOs hold afterwards.
 * setUp builds every table and default row on an emptied database, and each screen is built with
 * the isAdministrateur extra. The main looper is then pumped until a count TextView is filled,
 * which marks that the list has loaded. Partner tests add rows through the add dialog, while
 * credit tests insert sales directly through VentesDao. Rows are read as RecyclerView children
 * after a forced measure and layout, and permission prompts are answered by replaying the last
 * recorded request with a grant or a denial.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.PartenaireActivitys.PartenairesActivity;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.InfoLicence;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partners (clients, suppliers) and client credits, through PartenairesActivity and CreditsClientsActivity. */
@RunWith(RobolectricTestRunner.class)
public class PartenairesJobsTest {

    @Before
    public void setUp() throws Exception {
        // Wiping before the tables are rebuilt means the counts asserted later, such as "2"
        // clients, come only from rows the test itself adds.
        TestDb.wipe();
        // the tables and defaults Splash creates, and the trial RegistreActivity starts
        ClientDao.createTable();
        FournisseurDao.createTable();
        ProduitDao.createTable();
        VentesDao.createTable();
        DetailsVentesDao.createTable();
        LicenceDatabase.createLicenceTable();
        ParametreBooleanDao.createTable();
        StringParameterTable.createTable();
        DateValueDao.createTable();
        // Default rows go in after every table exists; grantRight later loads and updates these
        // rows by key, so it depends on them being here.
        ParametreBooleanDao.insertDefaults();
        StringParameterTable.insertDefaults();
        // A freshly built InfoLicence is stored as the licence row the screens find at startup.
        LicenceDatabase.insertLicence(new InfoLicence());
        DateValueDao.insertDateValue();
        Thread.sleep(5);
    }

    /**
     * The database is wiped again so no rows carry over into another test class that shares it.
     */
    @After
    public void tearDown() throws Exception {
        TestDb.wipe();
    }

    // ---- helpers

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds, each advancing the main looper by 20 ms and sleeping 10 ms of
        // real time so worker threads can post results, about 2 s in all; it returns quietly if
        // the condition never holds and leaves the failure to the caller's assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A last 50 ms of looper time runs work posted just after the condition became true, such
        // as a list refresh that follows a count update.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Waits a fixed 25 rounds (500 ms of looper time, about 250 ms real) with no condition; it is
     * used after a validate click, where there is no marker to wait on.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Casts to TextView, so passing any other view throws ClassCastException.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The toast's view may be a layout that wraps its text, so the loop follows the first child of
     * each ViewGroup until it reaches a TextView.
     */
    private static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        while (!(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return text(v);
    }

    /**
     * A RecyclerView binds no children until it is measured and laid out; forcing an exact 480 by
     * 1600 size on each call makes getChildAt return rows that reflect the current filter.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /**
     * Answers only the most recent request the shadow recorded, with a single GRANTED entry, which
     * matches the one permission each of these clicks asks for.
     */
    private static void grantAsked(Activity a) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Must run before the seller activity is built in the test, so the stored right is already
     * true when that screen checks it.
     */
    private static void grantRight(String key) {
        // as the seller-rights settings screens do
        VendeurAccess access = ParametreBooleanDao.loadAccess(key);
        access.setAccessGranted(true);
        ParametreBooleanDao.updateAccess(access);
    }

    /**
     * setup() runs create, start and resume; the client count is then awaited because the list
     * loads after the activity is up.
     */
    private PartenairesActivity partners(boolean admin) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PartenairesActivity.class)
                .putExtra("isAdministrateur", admin);
        PartenairesActivity a = Robolectric.buildActivity(PartenairesActivity.class, i).setup().get();
        waitFor(() -> a.findViewById(R.id.id_nombre_clients) != null && !text(a.findViewById(R.id.id_nombre_clients)).isEmpty());
        return a;
    }

    /**
     * Position 0 is the supplier tab and 1 the client tab; the selected tab decides which kind of
     * partner the add dialog saves and where the SMS group action looks.
     */
    private static void tab(PartenairesActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.id_tablayout_partenaire)).getTabAt(position).select();
    }

    private static void bottom(PartenairesActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.id_bnav_partenaire)).setSelectedItemId(item);
    }

    /** Tab 0 = Fournisseurs, 1 = Clients; fills the add dialog and validates it. */
    private static Dialog add(PartenairesActivity a, int position, String name, String c1, String c2) throws InterruptedException {
        // The tab is chosen first because the bottom-menu add action opens its dialog for the
        // partner type of the current tab.
        tab(a, position);
        bottom(a, R.id.id_ajouter_partenaire);
        // The dialog opened by the bottom item is the newest one, so its fields are reached
        // through getLatestDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.id_nom_ajoute_fournisseur)).setText(name);
        ((EditText) d.findViewById(R.id.id_contact1_ajouter_fournisseur)).setText(c1);
        ((EditText) d.findViewById(R.id.id_contact2_ajouter_fournisseur)).setText(c2);
        d.findViewById(R.id.id_valider_ajouter_fournisseur).performClick();
        // Saving and the list refresh finish after the click returns, so settle lets them
        // complete; the dialog is returned so a refused add can be checked as still showing.
        settle();
        return d;
    }

    private static View clientRow(PartenairesActivity a, int i) throws InterruptedException {
        // Waits for row i to exist, then fetches it from a freshly laid-out list, so a list that
        // was just filtered shows its current row.
        waitFor(() -> list(a, R.id.id_reclycle_client).getChildAt(i) != null);
        return list(a, R.id.id_reclycle_client).getChildAt(i);
    }

    // ---- partners

    @Test
    public void listAndSearchPartnersWithCounts() throws Exception {
        PartenairesActivity a = partners(true);
        add(a, 1, "Ali Kone", "0701", "");
        add(a, 1, "Bintou", "0702", "");
        add(a, 0, "Grossiste Sud", "0801", "");
        add(a, 0, "Chantal", "0802", "");
        // Two clients and two suppliers were added, and each tab keeps its own count.
        assertEquals("2", text(a.findViewById(R.id.id_nombre_clients)));
        assertEquals("2", text(a.findViewById(R.id.id_nombre_fournisseurs)));
        assertEquals("Ali Kone", text(clientRow(a, 0).findViewById(R.id.id_partenaire_item)));

        ((EditText) a.findViewById(R.id.id_recherche_client)).setText("bint");
        // Lowercase "bint" still finds "Bintou", so the search ignores case.
        assertEquals(1, list(a, R.id.id_reclycle_client).getAdapter().getItemCount());
        assertEquals("Bintou", text(clientRow(a, 0).findViewById(R.id.id_partenaire_item)));
        // a found row acts on the partner it shows
        clientRow(a, 0).performLongClick();
        assertEquals("Bintou", text(ShadowDialog.getLatestDialog().findViewById(R.id.id_nom_partenaire_details)));
        ((EditText) a.findViewById(R.id.id_recherche_client)).setText("i"); // wider again
        // "i" matches both "Ali Kone" and "Bintou", so the count grows from 1 back to 2.
        assertEquals(2, list(a, R.id.id_reclycle_client).getAdapter().getItemCount());

        tab(a, 0);
        ((EditText) a.findViewById(R.id.id_recherche_fournisseur)).setText("chan");
        // In the filtered list row 0 is Chantal, not Grossiste Sud, which is row 0 of the full
        // list; the message below proves that the click acts on the shown partner.
        list(a, R.id.id_reclycle_fournisseurs).getChildAt(0).findViewById(R.id.id_supprimer_partenaire_item).performClick();
        // The delete button asks for a permission before it shows its confirmation, so the request
        // is granted here.
        grantAsked(a);
        assertEquals("Voulez-vous supprimer le Fournisseur Chantal ?",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.id_message_dialogue_confirmation)));
        ((EditText) a.findViewById(R.id.id_recherche_fournisseur)).setText("t"); // wider again
        // "t" matches both Chantal and Grossiste Sud, which gives 2.
        assertEquals(2, list(a, R.id.id_reclycle_fournisseurs).getAdapter().getItemCount());
    }

    @Test
    public void searchAfterASaleWithNoClientName() throws Exception {
        // This test replaces setUp's state: after the wipe, StartJobsTest.register builds the app
        // state and a real sale goes through the till and basket screens.
        TestDb.wipe();
        StartJobsTest.register();
        CaisseJobsTest.produit("Riz", "111", "1000", "1500", "5", "2");
        ActivityController<CaisseActivity> till = CaisseJobsTest.caisse(true);
        PanierClientActivity basket = CaisseJobsTest.panier(till.get());
        CaisseJobsTest.ajouter(basket, "riz", "1", "1500");
        CaisseJobsTest.total(basket, "1500 fcfa");
        basket.findViewById(R.id.id_text_montant_vente_panier).performClick(); // paid in full
        basket.findViewById(R.id.id_valider_vente_panier_client).performClick();
        // The sale had no client name and is stored under the client "Client inconnu"; the partner
        // screen is opened only once that row exists.
        CaisseJobsTest.until(() -> ClientDao.existsByName("Client inconnu"));

        PartenairesActivity a = partners(true);
        add(a, 1, "Ali Kone", "0701", "");
        ((EditText) a.findViewById(R.id.id_recherche_client)).setText("070");
        // The search also matches contact numbers; only Ali Kone's "0701" contains "070", so the
        // stored "Client inconnu" row is not counted.
        assertEquals(1, list(a, R.id.id_reclycle_client).getAdapter().getItemCount());
        assertEquals("Ali Kone", text(clientRow(a, 0).findViewById(R.id.id_partenaire_item)));
        add(a, 0, "Sud Import", "0801", ""); // beside Grossiste, whom the product form saved with no number
        ((EditText) a.findViewById(R.id.id_recherche_fournisseur)).setText("080");
        // Only Sud Import's "0801" matches "080"; Grossiste has no number, so it neither matches
        // nor breaks the filter.
        assertEquals(1, list(a, R.id.id_reclycle_fournisseurs).getAdapter().getItemCount());
    }

    @Test
    public void addPartnerRefusesEmptyName() throws Exception {
        PartenairesActivity a = partners(true);
        // A name made only of spaces counts as empty, so the dialog stays open and nothing is
        // saved.
        Dialog d = add(a, 1, "  ", "0701", "");
        assertTrue(d.isShowing());
        assertEquals(0, ClientDao.findAll().size());

        add(a, 1, "Ali", "0701", "");
        assertEquals("Client Ajouté", toast());
        assertEquals("Ali", ClientDao.findAll().get(0).getName());
        // An add on tab 1 writes a client only; the supplier table stays empty.
        assertEquals(0, FournisseurDao.findAll().size());
    }

    @Test
    public void editPartner() throws Exception {
        PartenairesActivity a = partners(true);
        add(a, 1, "Ali", "0701", "");
        // The edit button first asks for a storage permission, and the edit dialog appears only
        // after the grant.
        clientRow(a, 0).findViewById(R.id.id_modifier_partenaire_item).performClick();
        grantAsked(a);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.id_nom_ajoute_fournisseur);
        // The edit dialog reuses the add dialog's fields, filled in with the partner's current
        // values.
        assertEquals("Ali", name.getText().toString());
        name.setText("Ali Kone");
        d.findViewById(R.id.id_valider_ajouter_fournisseur).performClick();
        settle();
        assertEquals("Client modifié", toast());
        assertEquals("Ali Kone", ClientDao.findAll().get(0).getName());
        assertEquals("Ali Kone", text(clientRow(a, 0).findViewById(R.id.id_partenaire_item)));
    }

    @Test
    public void storageRefusedBeforeEditIsTold() throws Exception {
        PartenairesActivity a = partners(true);
        add(a, 1, "Ali", "0701", "");
        clientRow(a, 0).findViewById(R.id.id_modifier_partenaire_item).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // A denial is replayed for the recorded request, so the screen shows its refusal toast
        // instead of the edit dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(" Accès à la mémoire réfusé", toast());
    }

    @Test
    public void sellerDeletesPartnerWithTheDeleteRightOnly() throws Exception {
        // The seller gets the add and delete rights only; the modify right stays at its default,
        // so the edit below is refused.
        grantRight("AjouterMesPartenaires");
        grantRight("SuppressionMesPartenaires");
        // false for isAdministrateur makes the screen check the stored seller rights.
        PartenairesActivity a = partners(false);
        add(a, 1, "Ali", "0701", "");

        clientRow(a, 0).findViewById(R.id.id_modifier_partenaire_item).performClick();
        grantAsked(a);
        // Even after the permission is granted, editing is refused for lack of the modify right.
        assertEquals("Accès réfusé", toast());

        clientRow(a, 0).findViewById(R.id.id_supprimer_partenaire_item).performClick();
        grantAsked(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous supprimer le Client Ali ?", text(d.findViewById(R.id.id_message_dialogue_confirmation)));
        d.findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        settle();
        assertEquals(0, ClientDao.findAll().size());
        // The client count on the screen drops to "0" after the confirmed delete.
        assertEquals("0", text(a.findViewById(R.id.id_nombre_clients)));
    }

    @Test
    public void partnerDetailsDialog() throws Exception {
        PartenairesActivity a = partners(true);
        add(a, 1, "Ali", "0701", "0702");
        clientRow(a, 0).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ali", text(d.findViewById(R.id.id_nom_partenaire_details)));
        assertEquals("0701", text(d.findViewById(R.id.id_contact1_partenaire_details)));
        assertEquals("0702", text(d.findViewById(R.id.id_contact2_partenaire_details)));
        // The date is set from the moment of adding, so only its presence is checked, not its
        // value.
        assertTrue(text(d.findViewById(R.id.id_date_ajout_partenaire_details)).length() > 0);
    }

    @Test
    public void smsToOnePartnerChoosesBetweenTwoNumbers() throws Exception {
        PartenairesActivity a = partners(true);
        add(a, 0, "Grossiste", "0801", "0802");
        // The partner is a supplier, so its row is found in the supplier list, which the add on
        // tab 0 left showing.
        list(a, R.id.id_reclycle_fournisseurs).getChildAt(0).findViewById(R.id.id_sms_partenaire_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A partner with two numbers gets a choice dialog; the first option shows contact1.
        assertEquals("0801", text(d.findViewById(R.id.id_contact1_choix_numero)));
        d.findViewById(R.id.id_contact2_choix_numero).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Choosing the second option starts an SMS intent addressed to contact2, "0802".
        assertEquals("smsto:0802", sms.getDataString());
    }

    @Test
    public void callPartnerWithOneNumberAndTheOtherNull() throws Exception {
        // a client row written without its second contact
        Partenaire client = new Partenaire();
        client.setName("Ali");
        client.setContact1("0701");
        // The row is inserted directly, without contact2, to check that the call works when the
        // second number is null.
        ClientDao.insert(client);
        // CALL_PHONE is granted ahead of time, so the tap starts the call intent straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PartenairesActivity a = partners(true);
        clientRow(a, 0).findViewById(R.id.id_appel_partenaire_item).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0701", call.getDataString());
    }

    @Test
    public void groupSmsToAllClients() throws Exception {
        PartenairesActivity a = partners(true);
        tab(a, 1);
        bottom(a, R.id.id_envoyer_sms_groupe);
        // With no clients at all, the group SMS only shows this toast and starts nothing.
        assertEquals("Aucun client n'a de numéro", toast());

        add(a, 1, "Ali", "0701", "");
        // Bintou has only a second number, so the group SMS has to use contact2 for her.
        add(a, 1, "Bintou", "", "0802");
        // A supplier number is added to show that the group SMS on the client tab leaves suppliers
        // out.
        add(a, 0, "Grossiste", "0801", "");
        tab(a, 1);
        bottom(a, R.id.id_envoyer_sms_groupe);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Each client gives one number followed by ";", the last one included: Ali's contact1 then
        // Bintou's contact2; the supplier's "0801" is not present.
        assertEquals("smsto:0701;0802;", sms.getDataString());
    }

    // ---- client credits

    /** Records a sale as PanierClientActivity.saveSale does. */
    private static void sale(String client, String amount, String received) throws InterruptedException {
        // Profit is fixed at 100 because these tests check only amounts and balances.
        Ventes v = new Ventes();
        v.setClientName(client);
        v.setSaleAmount(new BigDecimal(amount));
        v.setProfit(new BigDecimal("100"));
        v.setAmountReceived(new BigDecimal(received));
        // The balance due is the sale amount minus the amount received, for example 5000 − 2000 =
        // 3000; a fully paid sale gets 0.
        v.setBalanceDue(new BigDecimal(amount).subtract(new BigDecimal(received)));
        v.setCreatedAt(DateValueDao.getCurrentTimestamp());
        VentesDao.insert(v);
        Thread.sleep(5);
    }

    /**
     * Builds the credit screen with the role extra and waits until its sale count is filled, the
     * marker that the credit list has loaded.
     */
    private CreditsClientsActivity credits(boolean admin) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreditsClientsActivity.class)
                .putExtra("isAdministrateur", admin);
        CreditsClientsActivity a = Robolectric.buildActivity(CreditsClientsActivity.class, i).setup().get();
        waitFor(() -> !text(a.findViewById(R.id.id_nbre_vente_mes_credits)).isEmpty());
        return a;
    }

    /**
     * Rows come from the laid-out list, so a missing row makes getChildAt return null.
     */
    private static View creditRow(CreditsClientsActivity a, int i) {
        return list(a, R.id.id_reclycle_mes_credits_clients).getChildAt(i);
    }

    @Test
    public void listAndSearchCreditsWithCountAndTotal() throws Exception {
        sale("Ali", "5000", "2000");
        sale("Bintou", "3000", "1000");
        // Cheick paid 1000 of 1000, so his balance is 0 and he is not among the credits.
        sale("Cheick", "1000", "1000");
        CreditsClientsActivity a = credits(true);
        // The count has a leading space: two sales still owe money.
        assertEquals(" 2", text(a.findViewById(R.id.id_nbre_vente_mes_credits)));
        // The total is the sum of balances, 3000 + 2000 = 5000.
        assertEquals(FormatUtils.formatPrice(new BigDecimal("5000")), text(a.findViewById(R.id.id_montant_mes_credits)));
        View row = creditRow(a, 0);
        assertEquals("Ali", text(row.findViewById(R.id.id_client_caisse_item)));
        // A row shows the sale amount (5000), not the balance still owed.
        assertEquals(FormatUtils.formatPrice(new BigDecimal("5000")), text(row.findViewById(R.id.id_montant_vente_caisse_item)));
        // The pay-balance button is visible on a credit row for the administrator.
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_solde_caisse_item).getVisibility());

        ((EditText) a.findViewById(R.id.id_recherche_mes_credits_clients)).setText("bin");
        assertEquals(1, list(a, R.id.id_reclycle_mes_credits_clients).getAdapter().getItemCount());
        assertEquals("Bintou", text(creditRow(a, 0).findViewById(R.id.id_client_caisse_item)));
    }

    @Test
    public void creditSearchWidensBesideASaleWithNoClient() throws Exception {
        sale("Ali", "5000", "2000");
        sale("Bintou", "3000", "1000");
        sale(null, "1000", "500");
        CreditsClientsActivity a = credits(true);
        // A sale with a null client name still counts as a credit: 3000 + 2000 + 500 owed across 3
        // sales.
        assertEquals(" 3", text(a.findViewById(R.id.id_nbre_vente_mes_credits)));
        ((EditText) a.findViewById(R.id.id_recherche_mes_credits_clients)).setText("bin");
        assertEquals(1, list(a, R.id.id_reclycle_mes_credits_clients).getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.id_recherche_mes_credits_clients)).setText("i"); // wider again
        // "i" matches Ali and Bintou; the nameless sale neither matches nor breaks the filter.
        assertEquals(2, list(a, R.id.id_reclycle_mes_credits_clients).getAdapter().getItemCount());
    }

    @Test
    public void creditPaymentAboveBalanceRefused() throws Exception {
        sale("Ali", "5000", "2000");
        CreditsClientsActivity a = credits(true);
        creditRow(a, 0).findViewById(R.id.id_solde_caisse_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.id_paiement_credit)).setText("3500");
        d.findViewById(R.id.id_valider_paiement_credit).performClick();
        assertEquals("La somme saisir est incorrecte", toast());
        // The refused payment leaves the stored balance at 3000.
        assertEquals(0, new BigDecimal("3000").compareTo(VentesDao.findOnCredit().get(0).getBalanceDue()));

        creditRow(a, 0).findViewById(R.id.id_solde_caisse_item).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.id_paiement_credit)).setText("1000");
        d.findViewById(R.id.id_valider_paiement_credit).performClick();
        settle();
        assertEquals(" Paiement crédit validé", toast());
        Ventes v = VentesDao.findOnCredit().get(0);
        // Balance 3000 − 1000 = 2000, and the amount received goes from 2000 to 3000.
        assertEquals(0, new BigDecimal("2000").compareTo(v.getBalanceDue()));
        assertEquals(0, new BigDecimal("3000").compareTo(v.getAmountReceived()));
        // The screen total is refreshed to the new sum of balances, 2000.
        assertEquals(FormatUtils.formatPrice(new BigDecimal("2000")), text(a.findViewById(R.id.id_montant_mes_credits)));
    }

    @Test
    public void deleteCreditSaleNeedsTheDeleteRight() throws Exception {
        sale("Ali", "5000", "2000");
        CreditsClientsActivity seller = credits(false);
        creditRow(seller, 0).findViewById(R.id.id_supprimer_caisse_item).performClick();
        // The newest dialog has no confirm button, so a seller without the delete right never
        // reaches a confirmation, and the sale stays.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation));
        assertEquals(1, VentesDao.findOnCredit().size());

        // A second screen is built as administrator; there the delete click opens a confirmation
        // dialog.
        CreditsClientsActivity admin = credits(true);
        creditRow(admin, 0).findViewById(R.id.id_supprimer_caisse_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        settle();
        assertEquals(0, VentesDao.findOnCredit().size());
        assertEquals(" 0", text(admin.findViewById(R.id.id_nbre_vente_mes_credits)));
    }

    @Test
    public void openCreditSaleDetails() throws Exception {
        sale("Ali", "5000", "2000");
        CreditsClientsActivity a = credits(true);
        creditRow(a, 0).performLongClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsVenteActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the sale's id under "IdVente" and the role under
        // "isAdministrateur".
        assertEquals(VentesDao.findOnCredit().get(0).getSaleId().intValue(), details.getExtras().getInt("IdVente"));
        assertTrue(details.getExtras().getBoolean("isAdministrateur"));
    }

    @Test
    public void newSaleFromFabPassesTheExtras() throws Exception {
        CreditsClientsActivity a = credits(false);
        // The floating button opens a dialog of choices; one of them starts a new sale.
        a.findViewById(R.id.fab_mes_credits_clients).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_fab_ajouter_vente_caisse).performClick();
        Intent basket = shadowOf(a).getNextStartedActivity();
        assertEquals(PanierClientActivity.class.getName(), basket.getComponent().getClassName());
        // Only the presence of the extra is checked: this seller screen passes false.
        assertTrue(basket.hasExtra("isAdministrateur"));
        // Building the basket from that intent checks that it starts with these extras without
        // throwing.
        Robolectric.buildActivity(PanierClientActivity.class, basket).setup();
    }
}
