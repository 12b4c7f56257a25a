/*
 * Robolectric tests that seed an H2 database with three sales, one expense category and two
 * expenses in the current month, then drive the daily and monthly history screens, their sale
 * lists and the revenue chart, checking each shown figure against sums of the seeded values.
 * Seeding goes through the same DAO calls the app makes, with timestamps built from Y (year minus
 * 1900) and M (zero-based month), as the deprecated Timestamp and Date constructors expect.
 * Screens fill in asynchronously, so checks on loaded content go through waitFor, which alternates
 * idling the main looper with real sleeps until a condition holds. The helpers rows, row and
 * clients force a RecyclerView layout to read its item views, while day and month build launch
 * intents carrying the extras the activities read.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.meldelor.stockgestionmagic.HistoriqueJournaliere.DetailsRecetteJournalierActivity;
import com.meldelor.stockgestionmagic.HistoriqueJournaliere.HistoriqueJournalierActivity;
import com.meldelor.stockgestionmagic.HistoriqueMensuelle.DetailsRecetteMensuelleActivity;
import com.meldelor.stockgestionmagic.HistoriqueMensuelle.HistoriqueMensuelleActivity;
import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.H2Connexion;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.CategorieDepense;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Ventes;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, daily and monthly history, sale list of a day, per-day stats of a month, revenue chart. */
@RunWith(RobolectricTestRunner.class)
public class HistoriqueJobsTest {

    // Expenses take the insertion time, so the month is the current one: day A is today, day B another day of it.
    static final LocalDate TODAY = LocalDate.now();
    /**
     * B is 1, or 2 when today is the 1st, so it always differs from A while staying in the same
     * month.
     */
    static final int Y = TODAY.getYear() - 1900, M = TODAY.getMonthValue() - 1, A = TODAY.getDayOfMonth(), B = A == 1 ? 2 : 1;

    /**
     * Wiping both before and after keeps rows from one test out of the next and leaves the shared
     * database empty at the end.
     */
    @Before
    @After
    public void wipe() throws Exception {
        TestDb.wipe();
    }

    @Before
    public void data() throws Exception {
        // Seeded data: day A has Awa 5000 fully paid (2 Riz) at 10h and Koffi 3000 with 1000
        // received (1 Huile) at 11h; day B has Awa 4000 fully paid (4 Sucre) at 9h.
        StartJobsTest.register();
        sale(A, 10, "Awa", 5000, 1000, 5000, "Riz", 2);
        sale(A, 11, "Koffi", 3000, 600, 1000, "Huile", 1);
        sale(B, 9, "Awa", 4000, 800, 4000, "Sucre", 4);
        // The category must exist before expense() runs, since expense() looks it up by name and
        // reads its id.
        CategorieDepense c = new CategorieDepense();
        c.setLabel("Transport");
        CategorieDepenseDao.insert(c);
        expense("Taxi", 1500);
        expense("Carburant", 2500);
        // Moving Carburant to day B leaves day A with only Taxi 1500, while the month still totals
        // 1500 + 2500 = 4000.
        try (PreparedStatement s = new H2Connexion().getH2Connexion().prepareStatement(
                "UPDATE DepensesBD SET DateAjout = ? WHERE Libele = 'Carburant'")) {
            s.setTimestamp(1, new Timestamp(Y, M, B, 8, 0, 0, 0));
            s.executeUpdate();
        }
    }

    /** The DAO calls PanierClientActivity makes for a one-line sale, at an explicit hour of day. */
    static void sale(int day, int hour, String client, int amount, int profit, int received, String product, int qty) {
        Ventes v = new Ventes();
        v.setSaleAmount(new BigDecimal(amount));
        v.setProfit(new BigDecimal(profit));
        v.setClientName(client);
        v.setAmountReceived(new BigDecimal(received));
        // Any unpaid part becomes the balance, e.g. Koffi's 3000 - 1000 = 2000 credit.
        v.setBalanceDue(new BigDecimal(amount - received));
        // Each sale in a test uses a distinct hour, because the detail line finds its sale id
        // again by this exact timestamp.
        v.setCreatedAt(new Timestamp(Y, M, day, hour, 0, 0, 0));
        VentesDao.insert(v);
        DetailsVentes d = new DetailsVentes();
        d.setSaleId(VentesDao.findIdByDate(v.getCreatedAt()));
        d.setSaleDate(v.getCreatedAt());
        d.setDesignation(product);
        d.setLineTotal(new BigDecimal(amount));
        // Integer division: 5000 / 2 gives 2500 and 4000 / 4 gives 1000, so seeded amounts divide
        // evenly by their quantities.
        d.setUnitPrice(new BigDecimal(amount / qty));
        d.setQuantity(new BigDecimal(qty));
        d.setBenefice(new BigDecimal(profit));
        DetailsVentesDao.insert(d);
    }

    /** The DAO calls MesDepensesJour makes to add an expense. */
    static void expense(String label, int amount) {
        Depenses d = new Depenses();
        d.setAmount(new BigDecimal(amount));
        d.setLabel(label);
        // The lookup returns the category inserted in data(), so this helper needs that row to
        // exist first.
        CategorieDepense c = CategorieDepenseDao.findByNom("Transport");
        d.setCategory(c);
        d.setCategoryId(c.getCategoryId());
        DepensesDao.insertDepense(d);
    }

    static String price(int v) {
        return FormatUtils.formatPrice(new BigDecimal(v));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round runs main-looper tasks due within 20 ms, then sleeps 20 ms of real time so
        // background work can progress, for at most 250 rounds (about 5 s of sleep).
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more idle after the condition holds flushes UI posts still pending, then the
        // assertion fails with "timed out" if the condition was never met.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("timed out", done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id, String value) {
        // The null check lets a wait poll views that a tab has not inflated yet without throwing
        // from text().
        return a.findViewById(id) != null && text(a, id).equals(value);
    }

    /** The item views of a list, laid out at a fixed size. */
    static List<View> rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A forced 1000 x 4000 px measure and layout makes the RecyclerView attach item views
        // under Robolectric; only the items fitting in that height become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    static View row(Activity a, int list, int cell, String value) {
        // Returns the first laid-out row whose cell shows exactly value; a missing match fails the
        // test with an AssertionError.
        for (View r : rows(a, list))
            if (((TextView) r.findViewById(cell)).getText().toString().equals(value)) return r;
        throw new AssertionError("no row " + value);
    }

    static String clients(Activity a) {
        StringBuilder b = new StringBuilder();
        // Joins client names in display order with commas, e.g. "Koffi" after the unpaid filter or
        // "Awa,Koffi" for the whole day.
        for (View r : rows(a, R.id.id_reclycle_journaliere))
            b.append(b.length() > 0 ? "," : "").append(((TextView) r.findViewById(R.id.id_client_caisse_item)).getText());
        return b.toString();
    }

    static Intent day(Class<?> c, int day) {
        // Annee stays offset by 1900 and Mois stays zero-based, as in the Timestamp values used to
        // seed the sales.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("Annee", Y).putExtra("Mois", M)
                .putExtra("Jour", day).putExtra("isAdministrateur", true);
    }

    static Intent month(Class<?> c) {
        // Unlike day(), the list holds the month as a zero-based string but the year in full, e.g.
        // Y + 1900.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("isAdministrateur", true)
                .putExtra("MoisAnneeSelect", new ArrayList<>(Arrays.asList("" + M, "Mois", "" + (Y + 1900))));
    }

    static void clickDialog(int id) {
        // Acts on the most recently shown dialog, so it must follow the click that opened that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void dailyRevenueTabShowsTotalsBestClientAndProduct() throws Exception {
        HistoriqueJournalierActivity h = Robolectric.buildActivity(HistoriqueJournalierActivity.class, day(HistoriqueJournalierActivity.class, A)).setup().get();
        waitFor(() -> !text(h, R.id.id_recette_journalier).isEmpty());
        // Day A sums: revenue 5000 + 3000 = 8000, profit 1000 + 600 = 1600, credit 3000 - 1000 =
        // 2000, received 5000 + 1000 = 6000.
        assertEquals(price(8000), text(h, R.id.id_recette_journalier));
        assertEquals(price(1600), text(h, R.id.id_benefices_journalier));
        assertEquals(price(2000), text(h, R.id.id_credit_detaits_vente));
        assertEquals(price(6000), text(h, R.id.id_somme_recu_journalier));
        assertEquals("2", text(h, R.id.id_nombre_ventes_journalier));
        // Counts quantities rather than lines, 2 Riz + 1 Huile = 3; Riz leads both by amount
        // (5000) and by quantity (2).
        assertEquals("3", text(h, R.id.id_nombre_produits_vendus_journalier));
        assertEquals("Awa\n", text(h, R.id.id_meilleur_client_journalier));
        assertEquals(price(5000), text(h, R.id.id_meilleur_vente_journalier));
        assertEquals("Riz\n", text(h, R.id.id_meilleur_produit_montant_designation_journalier));
        assertEquals(price(5000), text(h, R.id.id_meilleur_produit_montant_montant_journalier));
        assertEquals("Riz\n", text(h, R.id.id_meilleur_produit_qtvendue_designation_journalier));
        assertEquals("2", text(h, R.id.id_meilleur_produit_qtvendue_nombre_journalier));
    }

    @Test
    public void dailyExpensesTabListsEditsAndDeletes() throws Exception {
        HistoriqueJournalierActivity h = Robolectric.buildActivity(HistoriqueJournalierActivity.class, day(HistoriqueJournalierActivity.class, A)).setup().get();
        ((ViewPager) h.findViewById(R.id.id_viewpager_historique_journalier)).setCurrentItem(1);
        waitFor(() -> !text(h, R.id.id_montant_depense_journaliere).isEmpty());
        assertEquals("1", text(h, R.id.id_nombre_depenses_depense_journaliere));
        assertEquals(price(1500), text(h, R.id.id_montant_depense_journaliere));

        // Editing Taxi from 1500 to 1800 must update the day's total once the list reloads.
        row(h, R.id.id_reclycle_depense_journaliere, R.id.id_libele_item, "Taxi").findViewById(R.id.id_modifier_depense_item).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_montant_ajouter_modifier_depense)).setText("1800");
        clickDialog(R.id.id_valider_ajouter_modifier_depense);
        assertEquals("Dépense modifiée", StartJobsTest.toast());
        waitFor(() -> text(h, R.id.id_montant_depense_journaliere).equals(price(1800)));

        row(h, R.id.id_reclycle_depense_journaliere, R.id.id_libele_item, "Taxi").findViewById(R.id.id_supprimer_depense_item).performClick();
        clickDialog(R.id.id_valider_dialogue_confirmation);
        assertEquals("Dépense supprimée", StartJobsTest.toast());
        waitFor(() -> text(h, R.id.id_nombre_depenses_depense_journaliere).equals("0"));
    }

    /** The screens are left while their tabs load, then the system rebuilds them from the saved state. */
    @Test
    public void dailyAndMonthlyHistorySurviveRecreationWhileLoading() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread during recreation are collected here, and the previous
        // handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<HistoriqueJournalierActivity> d = Robolectric.buildActivity(HistoriqueJournalierActivity.class, day(HistoriqueJournalierActivity.class, A)).setup();
            waitFor(() -> d.get().findViewById(R.id.id_recette_journalier) != null);
            d.pause().resume().recreate(); // the tabs reload on resume and are detached at once
            ActivityController<HistoriqueMensuelleActivity> m = Robolectric.buildActivity(HistoriqueMensuelleActivity.class, month(HistoriqueMensuelleActivity.class)).setup();
            waitFor(() -> m.get().findViewById(R.id.id_recherche_depense_mensuelle) != null);
            ((EditText) m.get().findViewById(R.id.id_recherche_depense_mensuelle)).setText("20");
            m.pause().resume().recreate(); // the tabs reload on resume and are detached at once
            // Expected figures after both recreations: day A revenue 8000 and expense 1500, month
            // revenue 8000 + 4000 = 12000 and expenses 4000.
            waitFor(() -> shown(d.get(), R.id.id_recette_journalier, price(8000)) && shown(d.get(), R.id.id_montant_depense_journaliere, price(1500))
                    && shown(m.get(), R.id.id_recette_mensuelle, price(12000)) && shown(m.get(), R.id.id_montant_depense_mensuelle, price(4000)));
            TestDb.wipe();
            // An empty list means no thread threw while the detached tabs finished loading.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void sellerSeesNoProfitInDailyAndMonthlyHistory() throws Exception {
        // The later putExtra replaces the true set by day(), so each screen opens as a seller.
        Activity d = Robolectric.buildActivity(HistoriqueJournalierActivity.class, day(HistoriqueJournalierActivity.class, A).putExtra("isAdministrateur", false)).setup().get();
        Activity m = Robolectric.buildActivity(HistoriqueMensuelleActivity.class, month(HistoriqueMensuelleActivity.class).putExtra("isAdministrateur", false)).setup().get();
        waitFor(() -> shown(d, R.id.id_recette_journalier, price(8000)) && shown(m, R.id.id_recette_mensuelle, price(12000)));
        // Concatenating the four profit fields and comparing to "" checks that every one of them
        // stays blank.
        assertEquals("", text(d, R.id.id_benefices_journalier) + text(d, R.id.id_meilleur_produit_benefice_benefice_journalier)
                + text(m, R.id.id_benefices_mensuelle) + text(m, R.id.id_meilleur_produit_benefice_benefice_mensuelle));
    }

    @Test
    public void daySalesSearchFilterAndRefresh() throws Exception {
        DetailsRecetteJournalierActivity d = Robolectric.buildActivity(DetailsRecetteJournalierActivity.class, day(DetailsRecetteJournalierActivity.class, A)).setup().get();
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 2);
        ((EditText) d.findViewById(R.id.id_recherche_vente_journaliere)).setText("kof");
        assertEquals("Koffi", clients(d));
        ((EditText) d.findViewById(R.id.id_recherche_vente_journaliere)).setText("");
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 2);

        d.findViewById(R.id.fab_recette_journaliere).performClick();
        // The unpaid filter keeps only Koffi (balance 2000); the settled filter then keeps only
        // Awa's fully paid sale.
        clickDialog(R.id.id_fab_filtre_non_solde_caisse);
        waitFor(() -> clients(d).equals("Koffi"));
        d.findViewById(R.id.fab_recette_journaliere).performClick();
        clickDialog(R.id.id_fab_filtre_solde_caisse);
        waitFor(() -> clients(d).equals("Awa"));

        // Three rows after the refresh means the reload lists every sale of the day, including
        // Koffi's unpaid one, not only the settled rows kept by the last filter.
        sale(A, 12, "Fanta", 1000, 200, 1000, "Riz", 1);
        shadowOf(d).clickMenuItem(R.id.id_menu_actualister_caisse);
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 3);
    }

    @Test
    public void daySalesSearchWidensBesideASaleWithNoClientAndReusedRowsKeepTheLink() throws Exception {
        // A sale with a null client at 12h stands in the list while the search text is matched
        // against it.
        sale(A, 12, null, 1000, 200, 1000, "Riz", 1);
        DetailsRecetteJournalierActivity d = Robolectric.buildActivity(DetailsRecetteJournalierActivity.class, day(DetailsRecetteJournalierActivity.class, A)).setup().get();
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 3);
        ((EditText) d.findViewById(R.id.id_recherche_vente_journaliere)).setText("10:00");
        assertEquals("Awa", clients(d));
        ((EditText) d.findViewById(R.id.id_recherche_vente_journaliere)).setText("0:00");
        assertEquals(3, rows(d, R.id.id_reclycle_journaliere).size());

        // one holder bound to each row in turn: only Koffi's unpaid sale offers the settle link
        RecyclerView rv = d.findViewById(R.id.id_reclycle_journaliere);
        // Rebinding a single holder to positions 0, 1, 2 twice checks that each bind resets the
        // settle link's visibility rather than keeping the last row's state.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        for (int i = 0; i < 6; i++) {
            rv.getAdapter().bindViewHolder(h, i % 3);
            boolean koffi = ((TextView) h.itemView.findViewById(R.id.id_client_caisse_item)).getText().toString().equals("Koffi");
            assertEquals(koffi ? View.VISIBLE : View.INVISIBLE, h.itemView.findViewById(R.id.id_solde_caisse_item).getVisibility());
        }
    }

    @Test
    public void daySalesCreditPaymentDeleteAndDetails() throws Exception {
        DetailsRecetteJournalierActivity d = Robolectric.buildActivity(DetailsRecetteJournalierActivity.class, day(DetailsRecetteJournalierActivity.class, A)).setup().get();
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 2);
        row(d, R.id.id_reclycle_journaliere, R.id.id_client_caisse_item, "Koffi").findViewById(R.id.id_solde_caisse_item).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_paiement_credit)).setText("2000");
        clickDialog(R.id.id_valider_paiement_credit);
        assertEquals(" Paiement crédit validé", StartJobsTest.toast());
        waitFor(() -> row(d, R.id.id_reclycle_journaliere, R.id.id_client_caisse_item, "Koffi")
                .findViewById(R.id.id_solde_caisse_item).getVisibility() == View.INVISIBLE);
        // Koffi's sale is found again through its 11h creation time.
        Ventes paid = VentesDao.findById(VentesDao.findIdByDate(new Timestamp(Y, M, A, 11, 0, 0, 0)));
        assertEquals(0, paid.getBalanceDue().signum());
        assertEquals(0, paid.getAmountReceived().compareTo(new BigDecimal(3000)));

        View awa = row(d, R.id.id_reclycle_journaliere, R.id.id_client_caisse_item, "Awa");
        // A long click opens the sale's details and passes on the administrator flag; the IdVente
        // extra is reused below.
        awa.performLongClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(DetailsVenteActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isAdministrateur", false));

        awa.findViewById(R.id.id_supprimer_caisse_item).performClick();
        // The confirmation message ends with the amount of the sale being deleted, Awa's 5000.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_message_dialogue_confirmation)).getText().toString()
                .endsWith(" montant " + price(5000) + " ?"));
        clickDialog(R.id.id_valider_dialogue_confirmation);
        assertEquals("Vente supprimée", StartJobsTest.toast());
        waitFor(() -> rows(d, R.id.id_reclycle_journaliere).size() == 1);
        // Deleting the sale must also remove its detail lines.
        assertEquals(0, DetailsVentesDao.findByVente(i.getIntExtra("IdVente", -1)).size());
    }

    @Test
    public void monthlyTotalsAndPerDayExpenses() throws Exception {
        HistoriqueMensuelleActivity h = Robolectric.buildActivity(HistoriqueMensuelleActivity.class, month(HistoriqueMensuelleActivity.class)).setup().get();
        waitFor(() -> !text(h, R.id.id_recette_mensuelle).isEmpty() && !text(h, R.id.id_montant_depense_mensuelle).isEmpty());
        // Month sums: revenue 8000 + 4000 = 12000, profit 1000 + 600 + 800 = 2400, quantities 2 +
        // 1 + 4 = 7.
        assertEquals(price(12000), text(h, R.id.id_recette_mensuelle));
        assertEquals(price(2400), text(h, R.id.id_benefices_mensuelle));
        assertEquals("3", text(h, R.id.id_nombre_ventes_mensuelle));
        assertEquals("7", text(h, R.id.id_nombre_produits_vendus_mensuelle));
        assertEquals("Awa\n", text(h, R.id.id_meilleur_client_mensuelle));
        // Awa is best client with 5000 + 4000 = 9000; this amount is shown followed by a newline.
        assertEquals(price(9000) + "\n", text(h, R.id.id_meilleur_client_montant_mensuelle));

        assertEquals("2", text(h, R.id.id_nombre_depenses_depense_mensuelle));
        assertEquals(price(4000), text(h, R.id.id_montant_depense_mensuelle));
        List<View> r = rows(h, R.id.id_reclycle_depense_mensuelle);
        assertEquals(2, r.size());
        // The same locale text as Carburant's moved timestamp, so searching it should leave that
        // one expense.
        String dayB = new Timestamp(Y, M, B, 8, 0, 0, 0).toLocaleString();
        row(h, R.id.id_reclycle_depense_mensuelle, R.id.id_montant_depense_item, price(2500));
        ((EditText) h.findViewById(R.id.id_recherche_depense_mensuelle)).setText(dayB);
        assertEquals(price(2500), ((TextView) rows(h, R.id.id_reclycle_depense_mensuelle).get(0).findViewById(R.id.id_montant_depense_item)).getText().toString());
        assertEquals(1, rows(h, R.id.id_reclycle_depense_mensuelle).size());
    }

    @Test
    public void monthDetailsSearchTypedBeforeTheLoadEnds() throws Exception {
        DetailsRecetteMensuelleActivity d = Robolectric.buildActivity(DetailsRecetteMensuelleActivity.class, month(DetailsRecetteMensuelleActivity.class)).setup().get();
        ((EditText) d.findViewById(R.id.id_recherche_vente_mensuelle)).setText("20");
        waitFor(() -> rows(d, R.id.id_reclycle_mensuelle).size() == 2);
    }

    @Test
    public void monthDetailsShowPerDayStatsAndSearch() throws Exception {
        DetailsRecetteMensuelleActivity d = Robolectric.buildActivity(DetailsRecetteMensuelleActivity.class, month(DetailsRecetteMensuelleActivity.class)).setup().get();
        waitFor(() -> rows(d, R.id.id_reclycle_mensuelle).size() == 2);
        // Day A's row: two sales, 2 + 1 = 3 items sold, Koffi's 2000 still unpaid; day B's row has
        // its 4 Sucre.
        View a = row(d, R.id.id_reclycle_mensuelle, R.id.id_montant_vente_mensuelle_item, price(8000));
        assertEquals("2", ((TextView) a.findViewById(R.id.id_nombre_vente_mensuelle_item)).getText().toString());
        assertEquals("3", ((TextView) a.findViewById(R.id.id_qt_vendues_mensuelle_item)).getText().toString());
        assertEquals(price(2000), ((TextView) a.findViewById(R.id.id_non_solde_mensuelle_item)).getText().toString());
        View b = row(d, R.id.id_reclycle_mensuelle, R.id.id_montant_vente_mensuelle_item, price(4000));
        assertEquals("4", ((TextView) b.findViewById(R.id.id_qt_vendues_mensuelle_item)).getText().toString());

        ((EditText) d.findViewById(R.id.id_recherche_vente_mensuelle)).setText(new Timestamp(Y, M, B, 9, 0, 0, 0).toLocaleString());
        assertEquals(1, rows(d, R.id.id_reclycle_mensuelle).size());
        row(d, R.id.id_reclycle_mensuelle, R.id.id_montant_vente_mensuelle_item, price(4000));
        ((EditText) d.findViewById(R.id.id_recherche_vente_mensuelle)).setText("" + (Y + 1900)); // wider again
        assertEquals(2, rows(d, R.id.id_reclycle_mensuelle).size());
    }

    @Test
    public void chartHasOnePointPerDaoRow() throws Exception {
        Intent daily = day(Graph_Activity.class, A).putExtra("Graph", "Journalier");
        Graph_Activity g = Robolectric.buildActivity(Graph_Activity.class, daily).setup().get();
        LineChart c = g.findViewById(R.id.id_graph);
        waitFor(() -> !c.getData().getDataSets().isEmpty());
        List<Entry> e = c.getData().getDataSets().get(0).getValues();
        assertEquals(2, e.size());
        // Each daily point carries one sale amount, 5000 and 3000.
        assertEquals(5000f + 3000f, e.get(0).getY() + e.get(1).getY(), 0.01f);

        Graph_Activity m = Robolectric.buildActivity(Graph_Activity.class, month(Graph_Activity.class).putExtra("Graph", "Mensuel")).setup().get();
        LineChart cm = m.findViewById(R.id.id_graph);
        waitFor(() -> !cm.getData().getDataSets().isEmpty());
        LineData data = cm.getData();
        e = data.getDataSets().get(0).getValues();
        // Date(Y, M + 1, 1) is the first day of the next month; the lenient constructor rolls a
        // December M into January of the next year.
        assertEquals(VentesDao.findDailyStats(new Date(Y, M, 1), new Date(Y, M + 1, 1)).size(), e.size());
        assertEquals(2, e.size());
        // The first point is the earlier day: day A (8000) only when today is the 1st and B is 2,
        // otherwise day B (4000).
        assertEquals(A < B ? 8000f : 4000f, e.get(0).getY(), 0.01f);
        // The second point sits at x 2 even when its day is not the 2nd, so x follows the point's
        // rank among the month's days.
        assertEquals(2f, e.get(1).getX(), 0.01f);
    }
}
