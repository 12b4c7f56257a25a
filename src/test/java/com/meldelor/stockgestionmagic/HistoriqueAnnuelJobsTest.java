/*
 * Checks the yearly and monthly history screens and the detail, best-client and best-product
 * screens they link to, against a fixed data set. setUp creates tables and defaults through the
 * DAOs and seeds two sales and two expenses in one month. sale writes the sale and its detail row,
 * and expense inserts and then backdates its row over JDBC. Tests open a history activity with its
 * extras, follow a link by replaying the intent the click recorded, and use waitFor to poll the
 * main looper until loaded. Row contents are read by binding a fresh view holder, and searches are
 * typed into each screen's filter field.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.HistoriqueAnnuel.DetailsRecetteAnnuelleActivity;
import com.meldelor.stockgestionmagic.HistoriqueAnnuel.HistoriqueAnnuelActivity;
import com.meldelor.stockgestionmagic.HistoriqueMensuelle.HistoriqueMensuelleActivity;
import com.meldelor.stockgestionmagic.ProduitsClientFavoris.ListeClientsFavorisActivity;
import com.meldelor.stockgestionmagic.ProduitsClientFavoris.ProduitsFavorisActivity;
import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Ventes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Yearly history, its per-month details, best clients and best products (month and year), on two days of March 2024. */
@RunWith(RobolectricTestRunner.class)
public class HistoriqueAnnuelJobsTest {

    @Before
    public void setUp() throws Exception {
        // Tables are created before their defaults are inserted; CategorieDepenseDao's defaults
        // supply the category that expense() takes.
        TestDb.wipe();
        VentesDao.createTable();
        DetailsVentesDao.createTable();
        DepensesDao.createTable();
        CategorieDepenseDao.createTable();
        ParametreBooleanDao.createTable();
        StringParameterTable.createTable();
        TimeParameterTable.createTable();
        ParametreBooleanDao.insertDefaults();
        StringParameterTable.insertDefaults();
        CategorieDepenseDao.insertDefaults();
        TimeParameterTable.insertDefaults();
        // The two sales give revenue 1000 + 1500 = 2500, profit 200 + 300 = 500, received 1000 +
        // 1000 = 2000, credit 0 + 500 = 500 and quantity 2 + 1 = 3. The tests check these totals.
        sale("2024-03-05 10:00:00", "Alice", "Riz", "500", "2", "200", "1000");
        sale("2024-03-20 15:00:00", "Bob", "Huile", "1500", "1", "300", "1000"); // 500 left on credit
        // The expenses total 300 + 700 = 1000, all in one month.
        expense("2024-03-05 11:00:00", "Transport", "300");
        expense("2024-03-20 16:00:00", "Loyer", "700");
    }

    @After
    public void tearDown() throws Exception {
        TestDb.wipe();
    }

    /** The rows PanierClientActivity.saveSale writes for a one-product basket. */
    private static void sale(String when, String client, String produit, String prix, String qt, String benefice, String recu) {
        Timestamp ts = Timestamp.valueOf(when);
        // The sale amount is price × quantity, for example 500 × 2 = 1000.
        BigDecimal montant = new BigDecimal(prix).multiply(new BigDecimal(qt));
        Ventes v = new Ventes();
        v.setSaleAmount(montant);
        v.setAmountReceived(new BigDecimal(recu));
        // The balance due is the amount minus what was received, for example 1500 − 1000 = 500; it
        // goes negative if more is received than owed.
        v.setBalanceDue(montant.subtract(new BigDecimal(recu)));
        v.setClientName(client);
        v.setProfit(new BigDecimal(benefice));
        v.setCreatedAt(ts);
        VentesDao.insert(v);
        DetailsVentes d = new DetailsVentes();
        // The detail row finds its sale by timestamp, so each seeded sale needs a distinct
        // timestamp.
        d.setSaleId(VentesDao.findIdByDate(ts));
        d.setSaleDate(ts);
        d.setDesignation(produit);
        d.setLineTotal(montant);
        d.setUnitPrice(new BigDecimal(prix));
        d.setQuantity(new BigDecimal(qt));
        d.setBenefice(new BigDecimal(benefice));
        DetailsVentesDao.insert(d);
    }

    /** The insert MesDepensesJour makes; the table stamps "now", so the row is then moved to its day. */
    private static void expense(String when, String libelle, String montant) throws Exception {
        Depenses d = new Depenses();
        d.setLabel(libelle);
        d.setAmount(new BigDecimal(montant));
        // Takes the first category name, so at least one category must exist.
        d.setCategory(CategorieDepenseDao.findByNom(CategorieDepenseDao.findAllNoms().get(0)));
        DepensesDao.insertDepense(d);
        try (Connection c = DriverManager.getConnection(TestDb.URL, "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER");
             PreparedStatement ps = c.prepareStatement("UPDATE DepensesBD SET DateAjout = ? WHERE Libele = ?")) {
            ps.setTimestamp(1, Timestamp.valueOf(when));
            ps.setString(2, libelle);
            ps.executeUpdate();
        }
    }

    /**
     * Runs up to 400 rounds of idling the looper and sleeping 25 ms, about 10 s in all. The extra
     * idle after the loop runs anything posted during the last sleep before the final check.
     */
    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(ok.getAsBoolean());
    }

    private static Activity start(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component, so only explicit intents work
        // here.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Returns −1 when the view or its adapter is missing, so a check of ≥ 0 means "adapter
        // attached, possibly empty".
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static View row(Activity a, int id, int position) {
        RecyclerView rv = a.findViewById(id);
        RecyclerView.Adapter ad = rv.getAdapter();
        // Binding a fresh holder with view type 0 reads any position whether or not it is laid
        // out, but only for adapters whose rows use type 0.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, position);
        return h.itemView;
    }

    private static void search(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A history screen as its summary link opens it (tabs built, revenue loaded). */
    private static Activity history(Class<?> c, String extra, Object value) throws Exception {
        // A String value becomes a string extra, and a String[] becomes a string-array-list extra;
        // any other type fails the cast.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("isAdministrateur", true);
        if (value instanceof String) i.putExtra(extra, (String) value);
        else i.putStringArrayListExtra(extra, new ArrayList<>(Arrays.asList((String[]) value)));
        Activity h = start(i);
        // Waits until the revenue view exists and shows text, which marks the tabs as built and
        // the revenue as loaded.
        waitFor(() -> h.findViewById(R.id.id_recette_mensuelle) != null && text(h, R.id.id_recette_mensuelle).length() > 0);
        return h;
    }

    private static Activity follow(Activity from, int link) throws Exception {
        from.findViewById(link).performClick();
        // The click only records an intent; the target is then started from it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void yearlyHistoryShowsTotalsAndMonthlyExpenses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isAdministrateur", true)).setup().get();
        // 2023 has no sales, so the screen shows a toast instead of opening the history.
        main.onYearSelected("2023");
        assertEquals("Pas de vente enrégitrée à cette année",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_message_toast_erreur)).getText().toString());
        main.onYearSelected("2024");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoriqueAnnuelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isAdministrateur", false));

        Activity y = start(next);
        waitFor(() -> text(y, R.id.id_recette_mensuelle).length() > 0 && count(y, R.id.id_reclycle_depense_mensuelle) >= 0);
        assertEquals("2500 fcfa", text(y, R.id.id_recette_mensuelle));
        assertEquals("500 fcfa", text(y, R.id.id_benefices_mensuelle));
        assertEquals("500 fcfa", text(y, R.id.id_credit_detaits_vente));
        assertEquals("2000 fcfa", text(y, R.id.id_somme_recu_mensuelle));
        assertEquals("2", text(y, R.id.id_nombre_ventes_mensuelle));
        assertEquals("3", text(y, R.id.id_nombre_produits_vendus_mensuelle));
        assertEquals("1", text(y, R.id.id_nombre_vente_credit_mensuelle));
        // Bob is the best client with 1500. Huile leads on revenue (1500) and on profit (300), and
        // Riz on quantity (2). Each value ends with a newline.
        assertEquals("Bob\n", text(y, R.id.id_meilleur_client_mensuelle));
        assertEquals("1500 fcfa\n", text(y, R.id.id_meilleur_client_montant_mensuelle));
        assertEquals("Huile\n", text(y, R.id.id_meilleur_produit_montant_designation_mensuelle));
        assertEquals("Riz\n", text(y, R.id.id_meilleur_produit_qtvendue_designation_mensuelle));
        assertEquals("2\n", text(y, R.id.id_meilleur_produit_qtvendue_nombre_mensuelle));
        assertEquals("300 fcfa\n", text(y, R.id.id_meilleur_produit_benefice_benefice_mensuelle));

        // expenses tab: one row for March holding both days
        assertEquals("1000 fcfa", text(y, R.id.id_montant_depense_mensuelle));
        // Both expense days fold into a single March row of 300 + 700 = 1000.
        assertEquals("1", text(y, R.id.id_nombre_depenses_depense_mensuelle));
        assertEquals(1, count(y, R.id.id_reclycle_depense_mensuelle));
        assertEquals("1000 fcfa", text(row(y, R.id.id_reclycle_depense_mensuelle, 0), R.id.id_montant_depense_item));
        // "2023" empties the list while "2024-03" keeps the row, so the search matches the month's
        // date text.
        search(y, R.id.id_recherche_depense_mensuelle, "2023");
        assertEquals(0, count(y, R.id.id_reclycle_depense_mensuelle));
        search(y, R.id.id_recherche_depense_mensuelle, "2024-03");
        assertEquals(1, count(y, R.id.id_reclycle_depense_mensuelle));
    }

    /** A seller's yearly history and the best products are left while loading, then rebuilt by the system. */
    @Test
    public void yearlyAndFavouriteScreensSurviveRecreationWhileLoading() throws Exception {
        // Collects throwables from every thread so that crashes in background loads fail the test;
        // the previous handler is restored in finally.
        ArrayList<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Without "isAdministrateur" the screen opens as a seller's.
            ActivityController<HistoriqueAnnuelActivity> y = Robolectric.buildActivity(HistoriqueAnnuelActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HistoriqueAnnuelActivity.class).putExtra("AnneeSelect", "2024")).setup();
            waitFor(() -> y.get().findViewById(R.id.id_recette_mensuelle) != null);
            y.pause().resume().recreate(); // the tabs reload on resume and are detached at once
            ActivityController<ProduitsFavorisActivity> p = Robolectric.buildActivity(ProduitsFavorisActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ProduitsFavorisActivity.class).putExtra("TypeHistorique", "Annuel")
                            .putExtra("AnneeSelect", "2024").putExtra("SousTitre", "2024")).setup();
            waitFor(() -> p.get().findViewById(R.id.id_reclycle_produits_favoris_qt_vendues) != null);
            p.pause().resume().recreate(); // the tabs reload on resume and are detached at once
            waitFor(() -> y.get().findViewById(R.id.id_recette_mensuelle) != null && text(y.get(), R.id.id_recette_mensuelle).length() > 0
                    && count(y.get(), R.id.id_reclycle_depense_mensuelle) == 1 && count(p.get(), R.id.id_reclycle_produits_favoris_qt_vendues) == 2);
            assertEquals("2500 fcfa", text(y.get(), R.id.id_recette_mensuelle));
            // For a seller both profit views stay empty, so their concatenation is "".
            assertEquals("", text(y.get(), R.id.id_benefices_mensuelle) + text(y.get(), R.id.id_meilleur_produit_benefice_benefice_mensuelle));
            TestDb.wipe();
            // Asserts that no thread threw during the recreations; an empty list prints as "[]".
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void yearDetailsShowOneRowPerMonthWithSearch() throws Exception {
        // The April sale of 500 × 1 adds a second month row.
        sale("2024-04-02 09:00:00", "Alice", "Riz", "500", "1", "100", "500"); // each month row counts its own quantity
        Activity d = follow(history(HistoriqueAnnuelActivity.class, "AnneeSelect", "2024"), R.id.id_details_mensuelle);
        assertTrue(d instanceof DetailsRecetteAnnuelleActivity);
        waitFor(() -> count(d, R.id.id_reclycle_mensuelle) == 2);
        // Row 1 (April) shows quantity 1, while March's row 0 shows 2 + 1 = 3.
        assertEquals("1", text(row(d, R.id.id_reclycle_mensuelle, 1), R.id.id_qt_vendues_annuelle_item));
        View r = row(d, R.id.id_reclycle_mensuelle, 0);
        assertEquals("Mars", text(r, R.id.id_date_annuelle_item));
        assertEquals("2500 fcfa", text(r, R.id.id_montant_vente_annuelle_item));
        assertEquals("500 fcfa", text(r, R.id.id_benefice_annuelle_item));
        assertEquals("500 fcfa", text(r, R.id.id_non_solde_annuelle_item));
        assertEquals("2000 fcfa", text(r, R.id.id_solde_annuelle_item));
        assertEquals("2", text(r, R.id.id_nombre_vente_annuelle_item));
        assertEquals("3", text(r, R.id.id_qt_vendues_annuelle_item));
        // "1999" empties the list and "" restores both rows. The April timestamp's locale string
        // narrows the list to that row, and "2024" widens it to both again.
        search(d, R.id.id_recherche_vente_mensuelle, "1999");
        assertEquals(0, count(d, R.id.id_reclycle_mensuelle));
        search(d, R.id.id_recherche_vente_mensuelle, "");
        waitFor(() -> count(d, R.id.id_reclycle_mensuelle) == 2);
        search(d, R.id.id_recherche_vente_mensuelle, Timestamp.valueOf("2024-04-02 09:00:00").toLocaleString());
        assertEquals(1, count(d, R.id.id_reclycle_mensuelle));
        search(d, R.id.id_recherche_vente_mensuelle, "2024"); // wider again
        assertEquals(2, count(d, R.id.id_reclycle_mensuelle));
    }

    @Test
    public void bestClientsForYearAndMonthWithSearch() throws Exception {
        Activity y = follow(history(HistoriqueAnnuelActivity.class, "AnneeSelect", "2024"), R.id.id_afficher_liste_meilleur_client_mensuelle);
        assertTrue(y instanceof ListeClientsFavorisActivity);
        waitFor(() -> count(y, R.id.id_reclycle_client_favoris) == 2);
        View first = row(y, R.id.id_reclycle_client_favoris, 0);
        // Clients are ranked by amount: Bob with 1500 gets rank "1". "ali" matches Alice ignoring
        // case and shows her 1000.
        assertEquals("Bob", text(first, R.id.id_client_favoris));
        assertEquals("1500 fcfa", text(first, R.id.id_montant_achat_item));
        assertEquals("1", text(first, R.id.id_ordre));
        search(y, R.id.id_recherche_client_favoris, "ali");
        assertEquals(1, count(y, R.id.id_reclycle_client_favoris));
        assertEquals("1000 fcfa", text(row(y, R.id.id_reclycle_client_favoris, 0), R.id.id_montant_achat_item));

        // The monthly history takes a three-string list extra; its client list also has two rows,
        // with Alice second.
        Activity m = follow(history(HistoriqueMensuelleActivity.class, "MoisAnneeSelect", new String[]{"2", "Mars", "2024"}),
                R.id.id_afficher_liste_meilleur_client_mensuelle);
        waitFor(() -> count(m, R.id.id_reclycle_client_favoris) == 2);
        assertEquals("Alice", text(row(m, R.id.id_reclycle_client_favoris, 1), R.id.id_client_favoris));
    }

    @Test
    public void bestClientsSearchWidensBesideASaleWithNoClient() throws Exception {
        // With the null-client sale and Bobo added, the yearly list has four rows. "bobo" narrows
        // it to one, then "bob" must widen it to Bob and Bobo even with a null name in the data.
        sale("2024-03-06 10:00:00", null, "Riz", "500", "1", "100", "500");
        sale("2024-03-07 10:00:00", "Bobo", "Riz", "500", "1", "100", "500");
        Activity y = follow(history(HistoriqueAnnuelActivity.class, "AnneeSelect", "2024"), R.id.id_afficher_liste_meilleur_client_mensuelle);
        waitFor(() -> count(y, R.id.id_reclycle_client_favoris) == 4);
        search(y, R.id.id_recherche_client_favoris, "bobo");
        assertEquals(1, count(y, R.id.id_reclycle_client_favoris));
        search(y, R.id.id_recherche_client_favoris, "bob");
        assertEquals(2, count(y, R.id.id_reclycle_client_favoris));
    }

    @Test
    public void bestProductsByQuantityProfitAndRevenue() throws Exception {
        Activity p = follow(history(HistoriqueAnnuelActivity.class, "AnneeSelect", "2024"), R.id.id_details_produits_favoris_mensuelle);
        assertTrue(p instanceof ProduitsFavorisActivity);
        ViewPager pager = p.findViewById(R.id.id_viewpager_historique_mensuelle);
        // The pager has three pages. Selecting page 2 makes it build the revenue and profit lists,
        // which are then waited on together.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Qt vendues", pager.getAdapter().getPageTitle(0));
        pager.setCurrentItem(2);
        waitFor(() -> count(p, R.id.id_reclycle_produits_favoris_montant) == 2 && count(p, R.id.id_reclycle_produits_favoris_benefice) == 2);
        View q = row(p, R.id.id_reclycle_produits_favoris_qt_vendues, 0);
        assertEquals("Riz", text(q, R.id.id_produit_favoris));
        assertEquals("2", text(q, R.id.id_type_favoris));
        assertEquals("1", text(q, R.id.id_ordre));
        View b = row(p, R.id.id_reclycle_produits_favoris_benefice, 0);
        assertEquals("Huile", text(b, R.id.id_produit_favoris));
        assertEquals("300 fcfa", text(b, R.id.id_type_favoris));
        assertEquals("1500 fcfa", text(row(p, R.id.id_reclycle_produits_favoris_montant, 0), R.id.id_type_favoris));
        // "ri" matches only Riz, and the shorter "i" matches both Riz and Huile.
        search(p, R.id.id_recherche_produits_favoris_benefice, "ri");
        assertEquals(1, count(p, R.id.id_reclycle_produits_favoris_benefice));
        search(p, R.id.id_recherche_produits_favoris_benefice, "i"); // wider again
        assertEquals(2, count(p, R.id.id_reclycle_produits_favoris_benefice));

        Activity m = follow(history(HistoriqueMensuelleActivity.class, "MoisAnneeSelect", new String[]{"2", "Mars", "2024"}),
                R.id.id_details_produits_favoris_mensuelle);
        waitFor(() -> count(m, R.id.id_reclycle_produits_favoris_qt_vendues) == 2);
        // In March's quantity list Huile comes second, with quantity 1 against Riz's 2.
        assertEquals("Huile", text(row(m, R.id.id_reclycle_produits_favoris_qt_vendues, 1), R.id.id_produit_favoris));
    }
}
