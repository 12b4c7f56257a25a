/*
 * Round-trip tests of the DAO classes on the H2 database behind TestDb.URL, under Robolectric.
 * Each test wipes the database and runs startUp, which creates the tables and fills parameter
 * defaults only while the boolean parameter table is empty. Each test then inserts, reads, updates
 * and deletes through one family of DAOs. Amounts are compared with compareTo, so the scale stored
 * by the database does not matter. Sales go through sell, which inserts the sale, reads its id
 * back by timestamp and then writes one detail line, so fixed dates and timestamps give known
 * counts and totals for range queries.
 */
package com.meldelor.stockgestionmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meldelor.stockgestionmagic.basedonnee.*;
import com.meldelor.stockgestionmagic.model.*;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/** The data layer on the app's own H2 file: start-up schema and one round trip per DAO family. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * T1 falls on D10 and T2 on D11. A range ending at D12 covers both, while one ending at D11
     * excludes T2, which comes later that day.
     */
    private static final Date D10 = Date.valueOf("2024-03-10");
    private static final Date D11 = Date.valueOf("2024-03-11");
    private static final Date D12 = Date.valueOf("2024-03-12");
    private static final Timestamp T1 = Timestamp.valueOf("2024-03-10 10:00:00");
    private static final Timestamp T2 = Timestamp.valueOf("2024-03-11 15:30:00");

    @Before
    public void setUp() throws Exception {
        TestDb.wipe();
        startUp();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.wipe();
    }

    /** The same calls, in the same order, as Splash.onRequestPermissionsResult once storage is granted. */
    private static void startUp() {
        EntrepriseDao.createTable();
        UtilisateurDao.createTable();
        ClientDao.createTable();
        FournisseurDao.createTable();
        ProduitDao.createTable();
        VentesDao.createTable();
        DetailsVentesDao.createTable();
        LicenceDatabase.createLicenceTable();
        ParametreBooleanDao.createTable();
        StringParameterTable.createTable();
        DateValueDao.createTable();
        DepensesDao.createTable();
        CategorieDepenseDao.createTable();
        TimeParameterTable.createTable();
        UniteDao.createTable();
        // This guard makes defaults a first-run action, so a second startUp adds no duplicate
        // rows.
        if (ParametreBooleanDao.countRows() <= 0) {
            ParametreBooleanDao.insertDefaults();
            StringParameterTable.insertDefaults();
            CategorieDepenseDao.insertDefaults();
            TimeParameterTable.insertDefaults();
            UniteDao.insertDefaultUnits();
        }
    }

    private static void sql(String statement) throws Exception {
        // Opens a separate JDBC connection for raw SQL that the DAOs do not offer, such as moving
        // stored dates. Try-with-resources closes the connection.
        try (Connection c = DriverManager.getConnection(TestDb.URL, "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER")) {
            c.createStatement().execute(statement);
        }
    }

    private static BigDecimal bd(String v) {
        return new BigDecimal(v);
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // Fails clearly on a null amount before compareTo could throw.
        assertNotNull(actual);
        assertEquals(0, bd(expected).compareTo(actual));
    }

    /** A sale and its one line, as the cart stores them (sale first, then its id looked up by its date-time). */
    private static int sell(String client, Timestamp at, String amount, String profit, String paid, String credit,
                            String product, String qty) {
        Ventes vente = new Ventes();
        vente.setSaleAmount(bd(amount));
        vente.setProfit(bd(profit));
        vente.setClientName(client);
        vente.setAmountReceived(bd(paid));
        vente.setBalanceDue(bd(credit));
        vente.setCreatedAt(at);
        VentesDao.insert(vente);
        // The id is found by the creation stamp, so each sale in a test needs its own timestamp.
        int id = VentesDao.findIdByDate(at);
        DetailsVentes line = new DetailsVentes();
        line.setSaleId(id);
        line.setSaleDate(at);
        line.setDesignation(product);
        line.setLineTotal(bd(amount));
        // BigDecimal.divide without a scale throws on a non-terminating quotient such as 1000/3.
        // The values used here divide exactly: 1000/2 = 500 and 500/5 = 100.
        line.setUnitPrice(bd(amount).divide(bd(qty)));
        line.setQuantity(bd(qty));
        // With a single line, the line's profit is the whole sale's profit.
        line.setBenefice(bd(profit));
        DetailsVentesDao.insert(line);
        return id;
    }

    @Test
    public void startUpCreatesAllTablesWithDefaultsOnce() throws Exception {
        // The second call checks that startUp can run again: the table and default counts below
        // stay as after one run.
        startUp();
        try (Connection c = DriverManager.getConnection(TestDb.URL, "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER");
             ResultSet rs = c.createStatement().executeQuery(
                     "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            rs.next();
            assertEquals(15, rs.getInt(1));
        }
        assertEquals(Integer.valueOf(52), ParametreBooleanDao.countRows());
        assertTrue(ParametreBooleanDao.loadAccess("AlertSeuilStock").isAccessGranted());
        assertFalse(ParametreBooleanDao.loadAccess("ConsultationMesProduits").isAccessGranted());
        assertEquals("fcfa", StringParameterTable.getParameter("Devise"));
        // Some defaults are stored as null, namely the report number and the report hour.
        assertNull(StringParameterTable.getParameter("NumeroRapportSMS"));
        assertEquals("NON", StringParameterTable.getParameter("SMSRapportEnvoye"));
        assertNull(TimeParameterTable.getParameter("HeureRapportGeneralQuoti"));
        assertEquals(7, CategorieDepenseDao.findAllNoms().size());
        assertEquals(9, UniteDao.getAllNames().size());
        assertFalse(UtilisateurDao.hasAny());
    }

    @Test
    public void usersAndLoginCheck() {
        Utilisateurs admin = new Utilisateurs();
        admin.setLogin("Awa Kone");
        admin.setPhone("0701020304");
        admin.setPassword("secret");
        UtilisateurDao.insert(admin);
        Utilisateurs seller = new Utilisateurs();
        seller.setLogin("Yao");
        seller.setPhone("0505050505");
        seller.setPassword("pass2");
        UtilisateurDao.insert(seller);

        assertTrue(UtilisateurDao.hasAny());
        assertTrue(UtilisateurDao.existsByCredentials(admin));
        // Here the first user inserted is reported as administrator and the second is not.
        assertTrue(UtilisateurDao.isAdministrator(admin));
        assertTrue(UtilisateurDao.existsByCredentials(seller));
        assertFalse(UtilisateurDao.isAdministrator(seller));
        Utilisateurs wrong = new Utilisateurs();
        wrong.setLogin("Yao");
        wrong.setPassword("secret");
        // A known login with another user's password fails.
        assertFalse(UtilisateurDao.existsByCredentials(wrong));
        assertEquals("secret", UtilisateurDao.findByTelephone("0701020304").getPassword());

        // Index 1 is the seller, as the password check after the update shows.
        Utilisateurs found = UtilisateurDao.findAll().get(1);
        found.setPassword("pass3");
        UtilisateurDao.update(found);
        seller.setPassword("pass3");
        assertTrue(UtilisateurDao.existsByCredentials(seller));
        UtilisateurDao.delete(found);
        assertEquals(1, UtilisateurDao.findAll().size());
    }

    @Test
    public void company() {
        Entreprise e = new Entreprise();
        e.setName("Boutique Awa");
        e.setPhone("0701020304");
        e.setCity("Abidjan");
        e.setBossName("Awa Kone");
        EntrepriseDao.insert(e);
        // select takes no key and reads back the single company row.
        Entreprise read = EntrepriseDao.select();
        assertEquals("Boutique Awa", read.getName());
        assertEquals("0701020304", read.getPhone());
        assertEquals("Abidjan", read.getCity());
        assertEquals("Awa Kone", read.getBossName());
    }

    @Test
    public void productsWithStockAndPromotion() {
        Partenaire supplier = new Partenaire();
        supplier.setName("Sodeci");
        FournisseurDao.insert(supplier);
        supplier = FournisseurDao.findByName("Sodeci");
        Unite kg = UniteDao.findByName("kg");
        Produits p = new Produits();
        p.setDesignation("Riz");
        p.setPrixAchat(bd("800"));
        p.setPrixVente(bd("1200"));
        p.setCodeBarre("123456");
        p.setIdFournisseur(supplier.getPartnerId());
        p.setIdUnite(kg.getUnitId());
        ProduitDao.insertProduit(p);
        assertTrue(ProduitDao.designationExists("Riz"));
        assertTrue(ProduitDao.codeBarreExists("123456"));
        // A new product starts with no stock, so it is absent from the in-stock lists until its
        // stock is set.
        assertTrue(ProduitDao.listDesignationsEnStock().isEmpty());

        Produits read = ProduitDao.findProduitByDesignation("Riz");
        assertAmount("800", read.getPrixAchat());
        assertAmount("1200", read.getPrixVente());
        // The threshold reads back as 0 when none was given.
        assertAmount("0", read.getSeuilStock());
        assertEquals("Sodeci", read.getSupplier().getName());
        assertEquals("kg", read.getUnit().getName());

        read.setStockQuantity(bd("10"));
        ProduitDao.updateQtStock(read);
        assertEquals("Riz", ProduitDao.listDesignationsEnStock().get(0));
        assertEquals("Riz", ProduitDao.listDesignationsEnStockByCodeBarre("123456").get(0));

        read.setPromotionPrice(bd("1000"));
        read.setPromotionStart(D10);
        read.setPromotionEnd(D12);
        ProduitDao.updatePromotion(read);
        read.setPrixVente(bd("1300"));
        // A general update after the promotion update must keep stock and promotion, which the
        // re-read by id checks.
        ProduitDao.updateProduit(read);

        Produits again = ProduitDao.findProduitById(read.getId());
        assertAmount("10", again.getStockQuantity());
        assertAmount("1000", again.getPromotionPrice());
        assertAmount("1300", again.getPrixVente());
        assertEquals(D10, again.getPromotionStart());
        assertEquals(D12, again.getPromotionEnd());
    }

    @Test
    public void quantityShownAndReadBack() {
        Produits p = new Produits();
        p.setUnit(UniteDao.findByName("kg"));
        // Without a stock quantity the formatted text is empty.
        assertEquals("", FormatUtils.formatQuantity(p)); // no stock yet
        TextView field = new TextView(RuntimeEnvironment.getApplication());
        field.setText("12,5");
        // A comma is accepted as the decimal mark: "12,5" reads as 12.5 for a product with no
        // unit.
        assertAmount("12.5", FormatUtils.parseQuantity(new Produits(), field)); // no unit
    }

    @Test
    public void salesAndTotalsBetweenDates() {
        int first = sell("Awa", T1, "1000", "300", "1000", "0", "Riz", "2");
        sell("Koffi", T2, "500", "100", "200", "300", "Sucre", "5");

        Ventes one = VentesDao.findById(first);
        assertEquals("Awa", one.getClientName());
        assertAmount("1000", one.getSaleAmount());
        assertAmount("300", one.getProfit());
        assertEquals(T1, one.getCreatedAt());

        // Both sales fall in the range. Only the second one, 500 with 200 received, is on credit.
        assertEquals(Integer.valueOf(2), VentesDao.countBetween(D10, D12));
        assertAmount("1", VentesDao.countCreditBetween(D10, D12));
        Ventes totals = VentesDao.findTotalsBetween(D10, D12);
        assertAmount("2", totals.getSaleCount());
        // Totals over the range: sales 1000 + 500 = 1500, profit 300 + 100 = 400, credit 0 + 300 =
        // 300, received 1000 + 200 = 1200.
        assertAmount("1500", totals.getSalesTotal());
        assertAmount("400", totals.getProfitTotal());
        assertAmount("300", totals.getCreditTotal());
        assertAmount("1200", totals.getAmountReceivedTotal());
        assertEquals(T1, totals.getFirstSaleAt());
        assertEquals(T2, totals.getLastSaleAt());
        // With the flag true, the first row belongs to the client of the 1000 sale.
        assertEquals("Awa", VentesDao.findClientTotals(D10, D12, true).get(0).getClientName());

        // per-day rows carry the quantity sold on that day, not over the whole range
        ArrayList<Ventes> days = VentesDao.findDailyStats(D10, D12);
        assertEquals(2, days.size());
        assertAmount("2", days.get(0).getQuantitySold());
        assertAmount("5", days.get(1).getQuantitySold());
        ArrayList<Ventes> months = VentesDao.findMonthlyStats(Date.valueOf("2024-02-01"), Date.valueOf("2024-04-01"));
        assertEquals(1, months.size());
        // Both days fall in one month, so the month row carries 2 + 5 = 7.
        assertAmount("7", months.get(0).getQuantitySold());

        Ventes credit = VentesDao.findOnCredit().get(0);
        assertEquals("Koffi", credit.getClientName());
        credit.setAmountReceived(bd("500"));
        credit.setBalanceDue(BigDecimal.ZERO);
        VentesDao.update(credit);
        // Paying the balance in full removes the sale from the credit list.
        assertTrue(VentesDao.findOnCredit().isEmpty());
        VentesDao.deleteById(first);
        assertEquals(Integer.valueOf(1), VentesDao.countBetween(D10, D12));
    }

    @Test
    public void saleLines() {
        int first = sell("Awa", T1, "1000", "300", "1000", "0", "Riz", "2");
        sell("Koffi", T2, "500", "100", "500", "0", "Sucre", "5");

        DetailsVentes line = DetailsVentesDao.findByVente(first).get(0);
        assertEquals("Riz", line.getDesignation());
        // The unit price written by sell reads back as 1000/2 = 500.
        assertAmount("500", line.getUnitPrice());
        assertAmount("2", line.getQuantity());
        assertAmount("1000", line.getLineTotal());
        assertAmount("300", line.getBenefice());
        assertEquals(T1, line.getSaleDate());

        assertEquals("Riz", DetailsVentesDao.listTotalAmountByProduct(D10, D12, true).get(0).getDesignation());
        // Index 1 here is the Sucre line with its profit of 100.
        DetailsVentes profit = DetailsVentesDao.listTotalProfitByProduct(D10, D12, false).get(1);
        assertEquals("Sucre", profit.getDesignation());
        assertAmount("100", profit.getBenefice());
        DetailsVentes qty = DetailsVentesDao.listTotalQuantityByProduct(D10, D12, true).get(0);
        assertEquals("Sucre", qty.getDesignation());
        assertEquals(Integer.valueOf(1), qty.getIdDetailsVentes());
        // Quantities over both days give 2 + 5 = 7. The range ending at D11 counts only the 2 sold
        // at T1.
        assertAmount("7", DetailsVentesDao.sumQtVendues(D10, D12));
        assertAmount("2", DetailsVentesDao.sumQtVendues(D10, D11));

        DetailsVentesDao.deleteByVente(first);
        assertTrue(DetailsVentesDao.findByVente(first).isEmpty());
    }

    @Test
    public void expensesAndCategories() {
        CategorieDepense cat = new CategorieDepense();
        cat.setLabel("Gardiennage");
        CategorieDepenseDao.insert(cat);
        assertTrue(CategorieDepenseDao.existsByNom("Gardiennage"));
        cat = CategorieDepenseDao.findByNom("Gardiennage");
        cat.setLabel("Gardien");
        CategorieDepenseDao.update(cat);
        // Renaming a category keeps its id, so the lookup by id shows the new label.
        assertEquals("Gardien", CategorieDepenseDao.findById(cat.getCategoryId()).getLabel());

        Depenses d = new Depenses();
        d.setLabel("Salaire mars");
        d.setAmount(bd("5000"));
        d.setCategory(cat);
        d.setCategoryId(cat.getCategoryId());
        DepensesDao.insertDepense(d);

        Date today = DateValueDao.getCurrentDate();
        // The range for today's expenses runs from the database's date to the next day.
        Date tomorrow = new Date(today.getYear(), today.getMonth(), today.getDate() + 1);
        Depenses read = DepensesDao.getTodayDepenses().get(0);
        assertEquals("Salaire mars", read.getLabel());
        assertAmount("5000", read.getAmount());
        // The expense is read back with its category joined, carrying the renamed label.
        assertEquals("Gardien", read.getCategory().getLabel());
        assertAmount("5000", DepensesDao.getTotalMontant(today, tomorrow).getTotalMontant());
        assertAmount("5000", DepensesDao.getDailyTotals(today, tomorrow).get(0).getTotalMontant());
        assertEquals(Integer.valueOf(1), DepensesDao.countDepensesByDate(today, tomorrow));

        read.setAmount(bd("6000"));
        DepensesDao.updateDepense(read);
        assertAmount("6000", DepensesDao.getDepensesByDate(today, tomorrow).get(0).getAmount());
        DepensesDao.deleteDepense(read);
        assertTrue(DepensesDao.getTodayDepenses().isEmpty());
        // With no expense left, the SQL sum over no rows is null rather than zero.
        assertNull(DepensesDao.getTotalMontant(today, tomorrow).getTotalMontant());
        CategorieDepenseDao.delete(cat);
        assertFalse(CategorieDepenseDao.existsByNom("Gardien"));
    }

    @Test
    public void clientsAndSuppliers() {
        Partenaire client = new Partenaire();
        client.setName("Awa");
        client.setContact1("0701");
        client.setContact2("0502");
        ClientDao.insert(client);
        assertTrue(ClientDao.existsByName("Awa"));
        assertEquals("Awa", ClientDao.findAllNames().get(0));
        // A client can be found by its second contact number.
        Partenaire found = ClientDao.findByContact("0502");
        assertEquals("Awa", found.getName());
        found.setContact1("0709");
        ClientDao.update(found);
        Partenaire byId = ClientDao.findById(found.getPartnerId());
        assertEquals("0709", byId.getContact1());
        // The creation date is filled in on insert, since the test never sets it.
        assertNotNull(byId.getCreatedAt());
        assertEquals(1, ClientDao.findAll().size());
        ClientDao.delete(byId);
        assertTrue(ClientDao.findAll().isEmpty());

        Partenaire supplier = new Partenaire();
        supplier.setName("Sodeci");
        supplier.setContact1("2720");
        supplier.setContact2("");
        // A supplier with an empty second contact still inserts and is listed.
        FournisseurDao.insert(supplier);
        assertTrue(FournisseurDao.existsByName("Sodeci"));
        Partenaire s = FournisseurDao.findAll().get(0);
        assertEquals("2720", s.getContact1());
        s.setName("Sodeci SA");
        FournisseurDao.update(s);
        assertEquals("Sodeci SA", FournisseurDao.findById(s.getPartnerId()).getName());
        assertEquals("Sodeci SA", FournisseurDao.findAllNames().get(0));
        FournisseurDao.delete(s);
        assertFalse(FournisseurDao.existsByName("Sodeci SA"));
    }

    @Test
    public void parameterTables() {
        VendeurAccess access = ParametreBooleanDao.loadAccess("AjouterMesProduits");
        // This right is granted only after the update; its default is false.
        assertFalse(access.isAccessGranted());
        access.setAccessGranted(true);
        ParametreBooleanDao.updateAccess(access);
        assertTrue(ParametreBooleanDao.loadAccess("AjouterMesProduits").isAccessGranted());

        StringParameterTable.updateParameter("0701020304", "NumeroRapportSMS");
        assertEquals("0701020304", StringParameterTable.getParameter("NumeroRapportSMS"));
        StringParameterTable.updateParameter("OUI", "SMSRapportEnvoye");
        assertEquals("OUI", StringParameterTable.getParameter("SMSRapportEnvoye"));

        // Time parameters round-trip as java.sql.Time values.
        TimeParameterTable.updateParameter(Time.valueOf("18:30:00"), "HeureRapportGeneralQuoti");
        assertEquals(Time.valueOf("18:30:00"), TimeParameterTable.getParameter("HeureRapportGeneralQuoti"));
        // the daily report compares this with the hour above
        assertNotNull(DateValueDao.getCurrentTime());
    }

    @Test
    public void licenceTrialAndDateCheck() throws Exception {
        // registration, as RegistreActivity stores it
        InfoLicence licence = new InfoLicence();
        licence.setActivationCode("Abidjan");
        licence.setLicenseType("Abidjan");
        licence.setLicenseOwner("Awa Kone");
        licence.setLicenseKey("Awa Kone");
        LicenceDatabase.insertLicence(licence);
        // Records the current check date, which the date checks below compare with the device
        // clock.
        DateValueDao.insertDateValue();

        Timestamp now = DateValueDao.getCurrentTimestamp();
        Timestamp end = LicenceDatabase.getLicenceDate();
        long days = (end.getTime() - now.getTime()) / 86400000L;
        // The end of the trial lies about seven days ahead. Whole days are counted by integer
        // division, so elapsed time can give 6.
        assertTrue("trial end " + end, days >= 6 && days <= 7);
        assertFalse(LicenceDatabase.hasLicenceCode("DEVICE-1"));
        // With no licence code stored for the device, the trial alone makes the licence valid.
        assertTrue(LicenceDatabase.isLicenceValid("DEVICE-1"));

        InfoLicence read = LicenceDatabase.loadLicence();
        assertEquals("Awa Kone", read.getLicenseKey());
        read.setExpiryDate("awa@example.com");
        read.setEmail("REF-42");
        read.setAddress("Mobile money");
        LicenceDatabase.updateLicence(read);
        InfoLicence again = LicenceDatabase.loadLicence();
        assertEquals("awa@example.com", again.getExpiryDate());
        assertEquals("REF-42", again.getEmail());
        assertEquals("Mobile money", again.getAddress());
        // The update leaves the activation code as it was inserted.
        assertEquals("Abidjan", again.getActivationCode());

        // the device clock set back before the last passing check fails the date check
        sql("UPDATE DateValueBD SET Date = DATEADD('DAY', 1, CURRENT_TIMESTAMP()) WHERE id = 1");
        // A stored check date one day ahead of the clock is not reported as expired, and the
        // licence check fails.
        assertFalse(DateValueDao.isDateExpired());
        assertFalse(LicenceDatabase.isLicenceValid("DEVICE-1"));

        // after the 7-day trial, without a licence code, the licence is no longer valid
        sql("UPDATE DateValueBD SET Date = DATEADD('DAY', -1, CURRENT_TIMESTAMP()) WHERE id = 1");
        assertTrue(DateValueDao.isDateExpired());
        // Moving the licence date 8 days back puts it past the 7-day trial.
        sql("UPDATE LicenceBD SET Date = DATEADD('DAY', -8, CURRENT_TIMESTAMP())");
        assertFalse(LicenceDatabase.isLicenceValid("DEVICE-1"));
    }
}
