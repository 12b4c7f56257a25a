/*
 * Robolectric tests that drive the till end to end: MainActivity's sale card, CaisseActivity's
 * list, the basket PanierClientActivity and DetailsVenteActivity. Each check is made on both the
 * screens and the DAO rows. Every test starts from a wiped database, registers through
 * StartJobsTest and seeds two products, then chains helpers in a fixed order: caisse opens the
 * till, panier opens the basket from the till's FAB sheet, and ajouter fills the basket's product
 * dialog. Loads and saves finish off the main thread, so until polls a condition while idling the
 * main looper. Sales are found back by timestamp, so helpers sleep a few milliseconds to keep
 * those stamps distinct.
 */
package com.meldelor.stockgestionmagic;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.MesProduitsActivitys.MesProduits;
import com.meldelor.stockgestionmagic.Services.ServicePlayer;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.UniteDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.model.Unite;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.meldelor.stockgestionmagic.StartJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue 5: the till opened from MainActivity's "Ajouter vente" card, its basket and the sale details. */
@RunWith(RobolectricTestRunner.class)
public class CaisseJobsTest {

    @Before
    public void setUp() throws Exception {
        // Wiping first keeps tests independent, since all of them share the same database file.
        TestDb.wipe();
        StartJobsTest.register();
        // Riz buys at 1000, sells at 1500, has 5 in stock and a threshold of 2. Savon is 200/300
        // with 10 in stock and a threshold of 2. Tests rely on these numbers: selling 3 Riz leaves
        // exactly 2, which is the threshold.
        produit("Riz", "111", "1000", "1500", "5", "2");
        produit("Savon", "222", "200", "300", "10", "2");
    }

    @After
    public void tearDown() throws Exception {
        // Wiping again leaves an empty database for whatever runs next.
        TestDb.wipe();
    }

    /** Creates a product with the DAO calls of Ajouter_Modifier_Produit, then stocks it as MesProduits' restock does. */
    static void produit(String nom, String code, String achat, String vente, String stock, String seuil) {
        Partenaire f = new Partenaire();
        f.setName("Grossiste");
        // Both products share one supplier and one unit, so each is inserted only on the first
        // call. findByName then supplies its id either way.
        if (!FournisseurDao.existsByName("Grossiste")) FournisseurDao.insert(f);
        Unite u = new Unite();
        u.setName("Sachet");
        if (!UniteDao.existsByName("Sachet")) UniteDao.insert(u);
        Produits p = new Produits();
        p.setDesignation(nom);
        p.setCodeBarre(code);
        p.setPrixAchat(new BigDecimal(achat));
        p.setPrixVente(new BigDecimal(vente));
        p.setIdFournisseur(FournisseurDao.findByName("Grossiste").getPartnerId());
        p.setIdUnite(UniteDao.findByName("Sachet").getUnitId());
        ProduitDao.insertProduit(p);
        // The insert does not hand back an id here, so the row is read again by designation before
        // stock and threshold are set on it.
        p = ProduitDao.findProduitByDesignation(nom);
        p.setStockQuantity(new BigDecimal(stock));
        p.setSeuilStock(new BigDecimal(seuil));
        // Stock and threshold reach the row only through this second update, in the same way as a
        // restock.
        ProduitDao.updateStockAndThreshold(p);
    }

    /** A sale with the fields PanierClientActivity.saveSale writes; date null = now on the database clock. */
    static Ventes vente(String client, String date, String montant, String recu) throws InterruptedException {
        Thread.sleep(2); // sales are found back by their time stamp
        Ventes v = new Ventes();
        v.setClientName(client);
        v.setSaleAmount(new BigDecimal(montant));
        v.setAmountReceived(new BigDecimal(recu));
        // The balance is the amount minus the sum received. For example, 3000 with 1000 received
        // leaves 2000 on credit, and a positive balance makes the sale an unpaid one.
        v.setBalanceDue(new BigDecimal(montant).subtract(new BigDecimal(recu)));
        // Every seeded sale carries a profit of 700, which details_beneficeCacheAuVendeur expects
        // to see for the admin.
        v.setProfit(new BigDecimal("700"));
        // A null date takes the database's own clock, so the sale falls in the same "today" the
        // till queries use. A fixed past stamp keeps the sale out of the day's list.
        v.setCreatedAt(date == null ? DateValueDao.getCurrentTimestamp() : Timestamp.valueOf(date));
        VentesDao.insert(v);
        // The id is looked up by the creation stamp, which is why each sale needs a distinct
        // stamp.
        v.setSaleId(VentesDao.findIdByDate(v.getCreatedAt()));
        return v;
    }

    static void idle() {
        // Runs main-looper tasks due within the next 20 ms, such as adapter updates and dialogs
        // posted from worker threads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets worker threads and the UI run until ok holds. */
    static void until(BooleanSupplier ok) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep plus an idle, roughly three seconds of wall time. If
        // the condition still fails, the assert below fails the test without a message.
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Object window, int id, String s) {
        // Accepts either a Dialog or an Activity. The view must be an EditText or the cast throws.
        // setText fires text watchers synchronously, so a search filter applies without waiting.
        View v = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
        ((EditText) v).setText(s);
    }

    static RecyclerView list(CaisseActivity c) {
        return c.findViewById(R.id.id_reclycle_caisse);
    }

    /** Waits until the till shows n rows, then returns row i. */
    static View row(CaisseActivity c, int n, int i) throws InterruptedException {
        // Both the adapter count and the laid-out child count must equal n, because getChildAt
        // only sees laid-out rows. With n = 0 this just waits for an empty list and returns null.
        until(() -> list(c).getAdapter() != null && list(c).getAdapter().getItemCount() == n && list(c).getChildCount() == n);
        return list(c).getChildAt(i);
    }

    /** Taps the "Ajouter vente" card and opens the till with the intent MainActivity starts. */
    static ActivityController<CaisseActivity> caisse(boolean admin) throws Exception {
        // The admin flag chooses the logged-in user, and MainActivity passes that flag on to the
        // till and basket intents.
        MainActivity m = StartJobsTest.main(admin);
        Thread.sleep(5); // the phone-date check wants the clock to have moved since its last pass
        m.findViewById(R.id.id_menu_ajouter_vente).performClick();
        // Robolectric records the started intent instead of launching the activity. Building the
        // till from that intent keeps the extras MainActivity put on it, and setup runs create,
        // start and resume.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(CaisseActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CaisseActivity.class, i).setup();
    }

    /** FAB sheet of the till, then one of its buttons. */
    static void fab(CaisseActivity c, int button) {
        c.findViewById(R.id.fab_caisse).performClick();
        // The FAB opens a dialog sheet, so the latest dialog is that sheet, and the id picks one
        // of its actions.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static PanierClientActivity panier(CaisseActivity c) {
        fab(c, R.id.id_fab_ajouter_vente_caisse);
        // Same pattern as caisse: the intent the till started is the one used to build the basket.
        return Robolectric.buildActivity(PanierClientActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
    }

    /** Product dialog of the basket: filter (name or barcode), quantity, price; returns the dialog after "valider". */
    static Dialog ajouter(PanierClientActivity p, String filtre, String qt, String prix) {
        p.findViewById(R.id.id_ajouter_produit_panier_client).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.id_filtre_designation_ajouter_produit_panier_client, filtre);
        idle(); // the spinner selects the first product left by the filter
        type(d, R.id.id_qt_vendues_ajouter_produit_panier_client, qt);
        // A null price leaves the field as the dialog filled it, which the promotion test needs
        // because the field is then disabled.
        if (prix != null) type(d, R.id.id_prix_vente_ajouter_produit_panier_client, prix);
        d.findViewById(R.id.id_valider_ajouter_produit_panier_client).performClick();
        return d;
    }

    static void total(PanierClientActivity p, String montant) throws InterruptedException {
        // Totals are rendered as "<amount> fcfa" and are refreshed after the adapter changes,
        // hence the polling.
        until(() -> text(p, R.id.id_montant_vente_panier).equals(montant));
    }

    static BigDecimal stock(String nom) {
        return ProduitDao.findProduitByDesignation(nom).getStockQuantity();
    }

    static void droit(String cle, boolean accorde) { // as the settings screens store a seller's right
        VendeurAccess a = new VendeurAccess();
        a.setName(cle);
        a.setAccessGranted(accorde);
        ParametreBooleanDao.updateAccess(a);
    }

    static void eq(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "4800" matches 4800.00 read from the database. The message
        // shows both values when they differ.
        assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void listeDuJour_nombreTotalEtRecherche() throws Exception {
        // The first sale has a fixed past stamp, so only the two sales stamped now appear in the
        // day's list.
        vente("Awa", "2019-03-15 10:00:00", "9000", "9000");
        vente("Kofi", null, "1500", "1500");
        vente("Awa", null, "3000", "1000");
        CaisseActivity c = caisse(true).get();
        row(c, 2, 0);
        // The count label carries a leading space. The day total is 1500 + 3000 = 4500.
        assertEquals(" 2", text(c, R.id.id_nbre_vente_caisse));
        assertEquals("4500 fcfa", text(c, R.id.id_montant_caisse));
        // Lower-case "kof" still finds the 1500 sale, so the search ignores case on the client
        // name.
        type(c, R.id.id_recherche_caisse, "kof");
        assertEquals(1, list(c).getAdapter().getItemCount());
        type(c, R.id.id_recherche_caisse, "");
        row(c, 2, 0);
    }

    @Test
    public void rechercheElargieAvecUneVenteSansClient() throws Exception {
        vente("Kadi", null, "1500", "1500");
        vente("Awa", null, "3000", "3000");
        // A sale with no client name must not break the filter. The search for "a" below counts
        // only the two named clients.
        vente(null, null, "1000", "1000");
        CaisseActivity c = caisse(true).get();
        row(c, 3, 0);
        type(c, R.id.id_recherche_caisse, "kad");
        assertEquals(1, list(c).getAdapter().getItemCount());
        type(c, R.id.id_recherche_caisse, "a"); // a wider text brings Awa back
        assertEquals(2, list(c).getAdapter().getItemCount());
    }

    @Test
    public void venteComptant_stockTotauxAlerteEtListe() throws Exception {
        ActivityController<CaisseActivity> ctl = caisse(false);
        // With n = 0 this waits until the seller's till has loaded its empty list.
        row(ctl.get(), 0, 0);
        PanierClientActivity p = panier(ctl.get());
        // The seller's flag reaches the basket; the default of true would only appear if the extra
        // were missing.
        assertFalse(p.getIntent().getBooleanExtra("isAdministrateur", true));
        // The till is paused and stopped as it would be under the basket, so restarting it later
        // reloads the list.
        ctl.pause().stop();
        ajouter(p, "riz", "3", "1500"); // down to its threshold of 2
        total(p, "4500 fcfa");
        ajouter(p, "222", "1", "300"); // Savon by its barcode
        total(p, "4800 fcfa");
        p.findViewById(R.id.id_text_montant_vente_panier).performClick(); // copies the total as the sum received
        assertEquals("0 fcfa", text(p, R.id.id_monnaie_vente_panier));
        p.findViewById(R.id.id_valider_vente_panier_client).performClick();
        assertEquals("Vente enrégistrée", toast());
        // Validating closes the basket while the sale is written in the background, so the
        // database is polled below.
        assertTrue(p.isFinishing());
        until(() -> VentesDao.findToday().size() == 1);

        Ventes v = VentesDao.findToday().get(0);
        eq("4800", v.getSaleAmount());
        eq("1600", v.getProfit()); // (1500-1000)*3 + (300-200)*1
        eq("4800", v.getAmountReceived());
        eq("0", v.getBalanceDue());
        // A sale saved without a client name is stored under "Client inconnu".
        assertEquals("Client inconnu", v.getClientName());
        List<DetailsVentes> lignes = DetailsVentesDao.findByVente(v.getSaleId());
        assertEquals(2, lignes.size());
        // The first line read back has a total of 300, which is the single Savon at 300.
        eq("300", lignes.get(0).getLineTotal());
        // Stock was deducted by the quantities sold: Riz 5 − 3 = 2, Savon 10 − 1 = 9.
        eq("2", stock("Riz"));
        eq("9", stock("Savon"));
        Date jour = DateValueDao.getCurrentDate();
        // The history range runs from today to today plus 86400000 ms, one day.
        assertEquals(1, (int) VentesDao.countBetween(jour, new Date(jour.getTime() + 86400000L))); // in the history

        Context app = RuntimeEnvironment.getApplication();
        List<Notification> alertes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only Riz triggers the alert: its stock of 2 equals its threshold, while Savon at 9 stays
        // above its threshold.
        assertEquals(1, alertes.size());
        Notification n = alertes.get(0);
        assertEquals("Alert Seuil stock", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String lignesAlerte = Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(lignesAlerte, lignesAlerte.contains("Riz Stock restant 2"));
        assertFalse(lignesAlerte.contains("Savon"));
        // The alert's first action wraps an intent that opens MesProduits.
        Intent produits = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(MesProduits.class.getName(), produits.getComponent().getClassName());
        List<String> services = new ArrayList<>();
        // Drains every queued service start, because the alert may start more than one service and
        // ServicePlayer must be among them.
        for (Intent s; (s = shadowOf((android.app.Application) app).getNextStartedService()) != null; )
            services.add(s.getComponent().getClassName());
        assertTrue(services.toString(), services.contains(ServicePlayer.class.getName()));

        ctl.restart().resume(); // back on the till
        View r = row(ctl.get(), 1, 0);
        assertEquals("4800 fcfa", ((TextView) r.findViewById(R.id.id_montant_vente_caisse_item)).getText().toString());
        // The balance link is hidden because the sale was fully paid.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.id_solde_caisse_item).getVisibility());
        assertEquals("4800 fcfa", text(ctl.get(), R.id.id_montant_caisse));
    }

    @Test
    public void sonDAlerte_lecteursLiberes() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow player needs media info for the default notification sound before it can
        // prepare. Here that is a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> lecteurs = new ArrayList<>();
        // Collects every player the service creates, so each one can be checked after destroy.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lecteurs.add(shadow));
        ServiceController<ServicePlayer> son = Robolectric.buildService(ServicePlayer.class).create().startCommand(0, 1);
        son.startCommand(0, 2); // a second stock alert
        son.destroy();
        assertEquals(2, lecteurs.size());
        // Two start commands gave two players, and destroying the service must release both to the
        // END state.
        for (ShadowMediaPlayer lecteur : lecteurs) assertEquals(ShadowMediaPlayer.State.END, lecteur.getState());
    }

    @Test
    public void quantiteSuperieureAuStockRefusee() throws Exception {
        PanierClientActivity p = panier(caisse(true).get());
        // 6 is more than the 5 in stock, so the dialog stays open with a toast.
        Dialog d = ajouter(p, "Riz", "6", "1500"); // 5 in stock
        assertEquals("Quantité saisie supérieure à la quantité disponible", toast());
        assertTrue(d.isShowing());
        d.dismiss();
        ajouter(p, "Riz", "3", "1500");
        total(p, "4500 fcfa");
        d = ajouter(p, "Riz", "3", "1500"); // 3 + 3 > 5
        // The check adds what is already in the basket: 3 + 3 = 6 > 5.
        assertEquals("Vous avez 3 de ce produit dans le panier du client", toast());
        assertTrue(d.isShowing());
    }

    @Test
    public void aucunProduitEnStock_quantiteSansEffet() throws Exception {
        for (String nom : new String[]{"Riz", "Savon"}) {
            Produits vide = ProduitDao.findProduitByDesignation(nom);
            vide.setStockQuantity(BigDecimal.ZERO);
            ProduitDao.updateStockAndThreshold(vide);
        }
        PanierClientActivity p = panier(caisse(true).get());
        // With no product in stock an empty filter matches nothing, so validating leaves the
        // dialog open and adds no line.
        assertTrue(ajouter(p, "", "2", "1500").isShowing());
        idle();
        assertEquals(0, ((RecyclerView) p.findViewById(R.id.id_reclycle_panier_client)).getChildCount());
    }

    @Test
    public void prixPromotionImposeEtRappele() throws Exception {
        Produits riz = ProduitDao.findProduitByDesignation("Riz"); // as PromotionActivity stores a promotion
        Date jour = DateValueDao.getCurrentDate();
        riz.setPromotionPrice(new BigDecimal("1200"));
        // The promotion window runs from the database's yesterday to its tomorrow, so it is active
        // now.
        riz.setPromotionStart(new Date(jour.getTime() - 86400000L));
        riz.setPromotionEnd(new Date(jour.getTime() + 86400000L));
        ProduitDao.updatePromotion(riz);
        PanierClientActivity p = panier(caisse(true).get());
        Dialog d = ajouter(p, "Riz", "2", null);
        assertEquals("Rappel prix vente promo: 1200 fcfa",
                ((TextView) d.findViewById(R.id.id_rappel_prix_vente_ajouter_produit_panier_client)).getText().toString());
        assertFalse(d.findViewById(R.id.id_prix_vente_ajouter_produit_panier_client).isEnabled());
        // No price was typed, so the basket used the promotion price: 2 × 1200 = 2400.
        total(p, "2400 fcfa");
    }

    @Test
    public void venteACredit() throws Exception {
        PanierClientActivity p = panier(caisse(true).get());
        ajouter(p, "Savon", "2", "300");
        total(p, "600 fcfa");
        type(p, R.id.id_somme_recu_panier_client, "200");
        // The change is the sum received minus the total: 200 − 600 = −400.
        assertEquals("-400 fcfa", text(p, R.id.id_monnaie_vente_panier));
        p.findViewById(R.id.id_valider_vente_panier_client).performClick();
        // A shortfall asks for confirmation to sell on credit instead of saving at once.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Vendre à crédit", ((TextView) d.findViewById(R.id.id_titre_dialogue_confirmation)).getText().toString());
        d.findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        assertEquals("Vente a crédit enrégistrée", toast());
        until(() -> VentesDao.findOnCredit().size() == 1);
        Ventes v = VentesDao.findOnCredit().get(0);
        eq("600", v.getSaleAmount());
        eq("200", v.getAmountReceived());
        eq("400", v.getBalanceDue());
        // Savon goes 10 − 2 = 8, so stock is also deducted on a credit sale.
        eq("8", stock("Savon"));
    }

    @Test
    public void memeProduitSurDeuxLignes_stockMoinsLesDeux() throws Exception {
        PanierClientActivity p = panier(caisse(true).get());
        ajouter(p, "Savon", "3", "300");
        total(p, "900 fcfa");
        ajouter(p, "Savon", "2", "300");
        total(p, "1500 fcfa");
        p.findViewById(R.id.id_text_montant_vente_panier).performClick();
        p.findViewById(R.id.id_valider_vente_panier_client).performClick();
        until(() -> VentesDao.findToday().size() == 1);
        // Both lines of the same product are deducted: 10 − 3 − 2 = 5.
        eq("5", stock("Savon"));
    }

    @Test
    public void retirerUneLigneEtAnnulerLaVente() throws Exception {
        PanierClientActivity p = panier(caisse(true).get());
        ajouter(p, "Riz", "1", "1500");
        total(p, "1500 fcfa");
        ajouter(p, "Savon", "1", "300");
        total(p, "1800 fcfa");
        RecyclerView lignes = p.findViewById(R.id.id_reclycle_panier_client);
        until(() -> lignes.getChildCount() == 2);
        // Deleting the first line, Riz at 1500, asks for confirmation first and leaves a total of
        // 300.
        lignes.getChildAt(0).findViewById(R.id.id_supprimer_produit_panier_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        total(p, "300 fcfa");
        p.findViewById(R.id.id_annuler_vente_panier_client).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        assertTrue(p.isFinishing());
        assertEquals(0, VentesDao.findToday().size());
        // Cancelling saves no sale and leaves stock untouched, so the basket does not move stock
        // before a sale is saved.
        eq("10", stock("Savon"));
    }

    @Test
    public void paiementCredit_montantSuperieurAuSoldeRefuse() throws Exception {
        Ventes v = vente("Awa", null, "3000", "1000");
        CaisseActivity c = caisse(false).get();
        View lien = row(c, 1, 0).findViewById(R.id.id_solde_caisse_item);
        // The balance link only shows on a sale with money still due, here 3000 − 1000 = 2000.
        assertEquals(View.VISIBLE, lien.getVisibility());
        // Each trial is the typed payment, the expected toast and the balance after it. 2500 is
        // more than the 2000 due and is refused, while 500 brings the balance to 1500.
        String[][] essais = {{"2500", "La somme saisir est incorrecte", "2000"}, {"500", " Paiement crédit validé", "1500"}};
        for (String[] e : essais) {
            lien.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            type(d, R.id.id_paiement_credit, e[0]);
            d.findViewById(R.id.id_valider_paiement_credit).performClick();
            assertEquals(e[1], toast());
            eq(e[2], VentesDao.findById(v.getSaleId()).getBalanceDue());
        }
        // The accepted 500 is added to the sum received: 1000 + 500 = 1500.
        eq("1500", VentesDao.findById(v.getSaleId()).getAmountReceived());
        idle();
        assertEquals("1500 fcfa", ((TextView) row(c, 1, 0).findViewById(R.id.id_credit_caisse_item)).getText().toString());
    }

    @Test
    public void supprimerVente_droitDuVendeur() throws Exception {
        Ventes v = vente("Awa", null, "1500", "1500");
        DetailsVentes l = new DetailsVentes();
        l.setSaleId(v.getSaleId());
        l.setDesignation("Riz");
        l.setSaleDate(v.getCreatedAt());
        DetailsVentesDao.insert(l);
        CaisseActivity c = caisse(false).get();
        row(c, 1, 0).findViewById(R.id.id_supprimer_caisse_item).performClick();
        // The seller lacks the SupprimerVentes right at first, so the delete is refused.
        assertEquals("Accès réfusé", toast());
        droit("SupprimerVentes", true);
        RecyclerView.Adapter avant = list(c).getAdapter();
        shadowOf(c).clickMenuItem(R.id.id_menu_actualister_caisse);
        // Refreshing from the menu installs a new adapter. Waiting for a different instance
        // ensures the rows were rebuilt after the right was granted.
        until(() -> list(c).getAdapter() != avant);
        row(c, 1, 0).findViewById(R.id.id_supprimer_caisse_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_valider_dialogue_confirmation).performClick();
        assertEquals("Vente supprimée", toast());
        row(c, 0, 0);
        // Deleting the sale also removed its detail line.
        assertEquals(0, DetailsVentesDao.findByVente(v.getSaleId()).size());
    }

    @Test
    public void details_beneficeCacheAuVendeur() throws Exception {
        Ventes v = vente("Awa", null, "3000", "1000");
        for (boolean admin : new boolean[]{false, true}) {
            CaisseActivity c = caisse(admin).get();
            // A long click opens the details screen with the sale id as the IdVente extra.
            row(c, 1, 0).performLongClick();
            Intent i = shadowOf(c).getNextStartedActivity();
            assertEquals((int) v.getSaleId(), i.getIntExtra("IdVente", 0));
            DetailsVenteActivity d = Robolectric.buildActivity(DetailsVenteActivity.class, i).setup().get();
            until(() -> !text(d, R.id.id_solde_details_vente).isEmpty());
            assertEquals("Vente non Soldée", text(d, R.id.id_solde_details_vente));
            // The credit shown is 3000 − 1000 = 2000.
            assertEquals("2000 fcfa", text(d, R.id.id_credit_detaits_vente));
            // The seller pass runs first: the profit field is invisible and empty for the seller,
            // and shows 700 for the admin.
            assertEquals(admin ? View.VISIBLE : View.INVISIBLE, d.findViewById(R.id.id_benefice_detaits_vente).getVisibility());
            assertEquals(admin ? "700 fcfa" : "", text(d, R.id.id_benefice_detaits_vente));
        }
    }

    @Test
    public void filtreVentesSoldeesEtNonSoldees() throws Exception {
        vente("Kofi", null, "1500", "1500");
        vente("Awa", null, "3000", "1000");
        CaisseActivity c = caisse(true).get();
        row(c, 2, 0);
        fab(c, R.id.id_fab_filtre_non_solde_caisse);
        // The unpaid filter keeps only the 3000 sale with 1000 received.
        assertEquals("Awa", ((TextView) row(c, 1, 0).findViewById(R.id.id_client_caisse_item)).getText().toString());
        fab(c, R.id.id_fab_filtre_solde_caisse);
        assertEquals("Kofi", ((TextView) row(c, 1, 0).findViewById(R.id.id_client_caisse_item)).getText().toString());
        // Both filters act in place and start no activity.
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
