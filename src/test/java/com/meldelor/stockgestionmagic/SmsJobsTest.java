package com.meldelor.stockgestionmagic;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TimePicker;

import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreActivity;
import com.meldelor.stockgestionmagic.ParametreActivitys.ParametreSMSActivity;
import com.meldelor.stockgestionmagic.Services.ServiceCaisse;
import com.meldelor.stockgestionmagic.Services.ServiceSMS;
import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.UniteDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.model.Unite;
import com.meldelor.stockgestionmagic.model.Ventes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.meldelor.stockgestionmagic.DepensesJobsTest.droit;
import static com.meldelor.stockgestionmagic.DepensesJobsTest.text;
import static com.meldelor.stockgestionmagic.DepensesJobsTest.type;
import static com.meldelor.stockgestionmagic.DepensesJobsTest.until;
import static com.meldelor.stockgestionmagic.StartJobsTest.answer;
import static com.meldelor.stockgestionmagic.StartJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue 6: every SMS goes through Services.ServiceSMS; sent texts are read from the shadow SmsManager. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SmsJobsTest {

    /**
     * The report number the tests store as NumeroRapportSMS and expect as the destination.
     */
    static final String RAPPORT = "0700000009";

    @Before
    public void setUp() throws Exception {
        TestDb.wipe();
        // Registration has to run before the binder is installed and the queue drained, since it
        // may itself start services.
        StartJobsTest.register(); // company phone 0700000001, administrator Awa / pw
        // the host has no SMS service behind SmsManager: give it one whose subscription is 1 (the shadow does the sending)
        Class<IInterface> iSms = (Class<IInterface>) Class.forName("com.android.internal.telephony.ISms");
        // The proxy answers every int-returning call with 1, every boolean one with false,
        // asBinder with a fresh Binder, and everything else with null.
        ShadowServiceManager.addBinderService("isms", iSms, (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(),
                new Class<?>[]{iSms}, (o, m, a) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
                        : m.getName().equals("asBinder") ? new Binder() : null));
        // Discards service starts left over from registration so they are not counted later.
        envoyes();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.wipe();
    }

    /** Runs each ServiceSMS the app started, as the system would, and returns "number|text" per SMS sent. */
    static List<String> envoyes() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> sms = new ArrayList<>();
        // Each pass pops one started-service intent; other services, such as ServiceCaisse, are
        // consumed and skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(ServiceSMS.class.getName())) continue;
            // startCommand runs the service's work synchronously, so the sent message can be read
            // right after.
            ServiceSMS s = Robolectric.buildService(ServiceSMS.class, i).create().startCommand(0, 1).get();
            // Only the last message sent is read, so each ServiceSMS run is counted as exactly one
            // SMS.
            ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
            sms.add(p.getDestinationAddress() + "|" + String.join("", p.getParts()));
            // The service must stop itself once its SMS is sent.
            assertTrue(shadowOf(s).isStoppedBySelf());
        }
        return sms;
    }

    static Dialog recuperation(String numero) {
        // The number is entered in the forgot-password dialog of the login screen, and the dialog
        // is returned for checks.
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        l.findViewById(R.id.id_mot_passe_oublie_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.id_numero_login, numero);
        d.findViewById(R.id.id_envoyer_sms_login).performClick();
        return d;
    }

    /** A stocked product, with the DAO calls of the product form and of the restock. */
    static void produit(String nom, String achat, String vente, String stock, String seuil) {
        Partenaire f = new Partenaire();
        f.setName("Grossiste");
        // Each call inserts a supplier and a unit under fixed names, then looks their ids up by
        // name.
        FournisseurDao.insert(f);
        Unite u = new Unite();
        u.setName("Sachet");
        UniteDao.insert(u);
        Produits p = new Produits();
        p.setDesignation(nom);
        p.setCodeBarre("111");
        p.setPrixAchat(new BigDecimal(achat));
        p.setPrixVente(new BigDecimal(vente));
        p.setIdFournisseur(FournisseurDao.findByName("Grossiste").getPartnerId());
        p.setIdUnite(UniteDao.findByName("Sachet").getUnitId());
        ProduitDao.insertProduit(p);
        // The product is reloaded by its designation to get its id, and stock and threshold are
        // then set in a separate update, as a restock does.
        p = ProduitDao.findProduitByDesignation(nom);
        p.setStockQuantity(new BigDecimal(stock));
        p.setSeuilStock(new BigDecimal(seuil));
        ProduitDao.updateStockAndThreshold(p);
    }

    /** A cash sale of qt Riz through the basket screen. */
    static void vendreRiz(String qt, String total) throws InterruptedException {
        // Buy price 1000, sell price 1500, stock 5, threshold 2: selling 3 leaves 2, exactly the
        // threshold, and makes a profit of 3 × 500 = 1500.
        produit("Riz", "1000", "1500", "5", "2");
        PanierClientActivity p = Robolectric.buildActivity(PanierClientActivity.class,
                new Intent().putExtra("isAdministrateur", true)).setup().get();
        p.findViewById(R.id.id_ajouter_produit_panier_client).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.id_filtre_designation_ajouter_produit_panier_client, "Riz");
        StartJobsTest.idle(); // the spinner selects the product left by the filter
        type(d, R.id.id_qt_vendues_ajouter_produit_panier_client, qt);
        type(d, R.id.id_prix_vente_ajouter_produit_panier_client, "1500");
        d.findViewById(R.id.id_valider_ajouter_produit_panier_client).performClick();
        // Waits for the basket total text, for example "4500 fcfa" for 3 × 1500, before paying and
        // validating.
        until(() -> text(p, R.id.id_montant_vente_panier).equals(total));
        p.findViewById(R.id.id_text_montant_vente_panier).performClick();
        p.findViewById(R.id.id_valider_vente_panier_client).performClick();
        // Done once today's sales hold exactly one sale.
        until(() -> VentesDao.findToday().size() == 1);
    }

    @Test
    public void j5_numeroConnu_motDePasseEnvoye() {
        // Spaces around a known number are accepted.
        recuperation(" 0700000001 ");
        assertEquals("Mot de passe envoyé au numéro indiqué", toast());
        List<String> sms = envoyes();
        assertEquals(1, sms.size());
        // The recovery SMS goes to the company number and carries the user name and password.
        assertTrue(sms.get(0), sms.get(0).startsWith("0700000001|Stock Gestion Magic 1.0\nRécupération de Mot de passe \n"
                + "Nom d'utilisateur: Awa\nMot de passe: pw\n"));
    }

    @Test
    public void j5_numeroInconnuOuVide() {
        recuperation("0709999999");
        assertEquals("Numéro inconnu", toast());
        // An empty field shows an error on the input and leaves the dialog open.
        Dialog d = recuperation("");
        assertTrue(d.isShowing());
        assertEquals("Erreur : champ vide ", ((EditText) d.findViewById(R.id.id_numero_login)).getError().toString());
        // Neither the unknown number nor the empty field sends an SMS.
        assertEquals(0, envoyes().size());
    }

    static ParametreSMSActivity parametres() {
        // Reaches the settings the way an administrator does: the menu tap on the main screen
        // starts the activity, which is built from that intent, and its permission prompt is
        // granted.
        MainActivity m = StartJobsTest.main(true);
        m.findViewById(R.id.id_menu_gestion_sms).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        return answer(Robolectric.buildActivity(ParametreSMSActivity.class, i).setup().get(), true);
    }

    static void numero(ParametreSMSActivity a, String numero) {
        // The number dialog reuses the view ids of the login recovery dialog.
        a.findViewById(R.id.id_numero_sms_parametre).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.id_numero_login, numero);
        d.findViewById(R.id.id_envoyer_sms_login).performClick();
    }

    static CheckedTextView option(ParametreSMSActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void j22_reglagesEnregistresEtReaffiches() throws Exception {
        // Setting the flag to OUI beforehand shows that changing the report hour sets it back to
        // NON.
        StringParameterTable.updateParameter("OUI", "SMSRapportEnvoye"); // today's report already sent
        ParametreSMSActivity a = parametres();
        // A non-numeric entry disables the dependent options.
        numero(a, "abc"); // not a number: options switched off
        assertFalse(option(a, R.id.id_caisse_vente_parametre_sms).isEnabled());
        numero(a, RAPPORT);
        int[] options = {R.id.id_alert_seuil_stock_parametre_sms, R.id.id_caisse_vente_parametre_sms,
                R.id.id_bilan_general_sms_quotient_parametre_sms};
        for (int id : options) {
            assertTrue(option(a, id).isEnabled());
            // With a valid number, each option is enabled, and one tap turns it on.
            option(a, id).performClick();
        }
        a.findViewById(R.id.id_heure_rapport_general_quoti_parametre).performClick();
        // Waits until the latest dialog is the hour picker.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog h = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker t = h.findViewById(R.id.id_time_select);
        // 18 h and 30 min are stored as the time 18:30:00.
        t.setHour(18);
        t.setMinute(30);
        h.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> TimeParameterTable.getParameter("HeureRapportGeneralQuoti") != null);
        assertEquals(Time.valueOf("18:30:00"), TimeParameterTable.getParameter("HeureRapportGeneralQuoti"));
        assertEquals("NON", StringParameterTable.getParameter("SMSRapportEnvoye")); // re-armed for the new hour
        assertEquals(RAPPORT, StringParameterTable.getParameter("NumeroRapportSMS"));

        // A second screen instance must show the stored number, hour and options, all checked and
        // enabled.
        ParametreSMSActivity b = parametres();
        assertEquals(RAPPORT, text(b, R.id.id_afficher_numero_parametre));
        assertEquals("18:30:00", text(b, R.id.id_afficher_heure_rapport_general_quoti));
        for (int id : options) assertTrue(option(b, id).isChecked() && option(b, id).isEnabled());
        for (String cle : new String[]{"AlertStockSMS", "SMSCaisse", "RapportGeneralQuoti"})
            assertTrue(cle, ParametreBooleanDao.loadAccess(cle).isAccessGranted());
    }

    @Test
    public void numeroNonNumerique_decocheLesOptions() throws Exception {
        ParametreSMSActivity a = parametres();
        numero(a, RAPPORT);
        option(a, R.id.id_caisse_vente_parametre_sms).performClick();
        assertTrue(option(a, R.id.id_caisse_vente_parametre_sms).isChecked());
        // A number typed with spaces is not accepted, and the option is stored off.
        numero(a, "07 00 00"); // typed with spaces: the option is stored off
        assertFalse(ParametreBooleanDao.loadAccess("SMSCaisse").isAccessGranted());
        numero(a, RAPPORT);
        // Entering a valid number again does not switch the option back on.
        assertFalse(option(a, R.id.id_caisse_vente_parametre_sms).isChecked());
    }

    @Test
    public void smsParVente_sansAlerteStockSiOptionCoupee() throws Exception {
        StringParameterTable.updateParameter(RAPPORT, "NumeroRapportSMS");
        // droit stores only the per-sale SMS right, so exactly one message is expected.
        droit("SMSCaisse", true); // stock-alert SMS left off; the in-app stock alert stays on
        vendreRiz("3", "4500 fcfa"); // down to its threshold of 2
        List<String> sms = envoyes();
        assertEquals(sms.toString(), 1, sms.size());
        String s = sms.get(0);
        assertTrue(s, s.startsWith(RAPPORT + "|Rapport vente caisse "));
        // Cash sale: received equals the total of 4500, so credit is 0, and profit is 3 × (1500 −
        // 1000) = 1500.
        assertTrue(s, s.contains("Client Client inconnu\nRecette 4500 fcfa\nBénéfice 1500 fcfa\nCredit 0 fcfa\nSomme reçue 4500 fcfa\n"));
        assertTrue(s, s.contains("Désignation: Riz\nPrix de vente: 1500 fcfa\nQt vendues: 3\n"));
    }

    @Test
    public void smsAlerteSeuilStock() throws Exception {
        StringParameterTable.updateParameter(RAPPORT, "NumeroRapportSMS");
        droit("AlertStockSMS", true);
        vendreRiz("3", "4500 fcfa");
        List<String> sms = envoyes();
        assertEquals(sms.toString(), 1, sms.size());
        // The alert reports the stock left after the sale, 5 − 3 = 2.
        assertTrue(sms.get(0), sms.get(0).startsWith(RAPPORT + "|Stock Gestion Magic 1.0 \n Alert seuil stock\nRiz Stock restant 2"));
    }

    @Test
    public void pasDAlerteSMSSiOptionGeneraleCoupee() throws Exception {
        StringParameterTable.updateParameter(RAPPORT, "NumeroRapportSMS");
        droit("AlertStockSMS", true);
        Robolectric.buildActivity(ParametreActivity.class).setup().get()
                .findViewById(R.id.id_alert_stock_parametre).performClick(); // general stock alert off
        vendreRiz("3", "4500 fcfa"); // down to its threshold of 2
        assertEquals(0, envoyes().size());
    }

    @Test
    public void serviceDesRapports_minuterieArreteeALaDestruction() throws Exception {
        droit("RapportGeneralQuoti", true);
        // A report hour of midnight means the current time is always past it, so the first timer
        // check sends the report.
        TimeParameterTable.updateParameter(Time.valueOf("00:00:00"), "HeureRapportGeneralQuoti");
        ServiceController<ServiceCaisse> s = Robolectric.buildService(ServiceCaisse.class).create().startCommand(0, 1);
        until(() -> "OUI".equals(StringParameterTable.getParameter("SMSRapportEnvoye"))); // checked past the report time
        // A second start command on the running service, as the main screen would issue.
        s.startCommand(0, 2); // the main screen starts it again
        s.destroy();
        // The private timer field is read by reflection.
        Field timer = ServiceCaisse.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(s.get())).schedule(new TimerTask() { public void run() { } }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    /** The DAO calls PanierClientActivity.saveSale makes for a one-line sale today at the given hour. */
    static void vente(int heure, String client, int montant, int benefice, int recu, String produit, int qt) {
        // Both sales are dated today at the given hour, so they fall in the daily and monthly
        // reports alike.
        LocalDate j = LocalDate.now();
        Ventes v = new Ventes();
        v.setSaleAmount(new BigDecimal(montant));
        v.setProfit(new BigDecimal(benefice));
        v.setClientName(client);
        v.setAmountReceived(new BigDecimal(recu));
        // Balance due is the amount minus what was received, for example 3000 − 1000 = 2000 on
        // credit.
        v.setBalanceDue(new BigDecimal(montant - recu));
        v.setCreatedAt(Timestamp.valueOf(j.atTime(heure, 0)));
        VentesDao.insert(v);
        DetailsVentes d = new DetailsVentes();
        // The detail line finds its sale by creation time, so two sales in one test need different
        // hours.
        d.setSaleId(VentesDao.findIdByDate(v.getCreatedAt()));
        d.setSaleDate(v.getCreatedAt());
        d.setDesignation(produit);
        d.setLineTotal(new BigDecimal(montant));
        // Integer division gives the unit price: 5000 / 2 = 2500 and 3000 / 10 = 300.
        d.setUnitPrice(new BigDecimal(montant / qt));
        d.setQuantity(new BigDecimal(qt));
        d.setBenefice(new BigDecimal(benefice));
        DetailsVentesDao.insert(d);
    }

    @Test
    public void j23_rapportsDuJourEtDuMois() throws Exception {
        vente(8, "Awa", 5000, 1000, 5000, "Riz", 2);
        vente(9, "Kofi", 3000, 600, 1000, "Savon", 10); // 2000 on credit
        DepensesJobsTest.depense("Carburant", "1500", CategorieDepenseDao.findAllNoms().get(0));
        StringParameterTable.updateParameter(RAPPORT, "NumeroRapportSMS"); // as the SMS settings screen stores them
        droit("RapportGeneralQuoti", true);
        TimeParameterTable.updateParameter(Time.valueOf("00:00:00"), "HeureRapportGeneralQuoti");

        MainActivity m = StartJobsTest.main(true);
        // The main screen starts ServiceCaisse, and the test runs it from that intent.
        Intent i = shadowOf(m).getNextStartedService();
        assertEquals(ServiceCaisse.class.getName(), i.getComponent().getClassName());
        ServiceCaisse c = Robolectric.buildService(ServiceCaisse.class, i).create().startCommand(0, 1).get();
        List<String> sms = new ArrayList<>();
        // The non-short-circuit | makes addAll collect new messages on every poll before the count
        // is checked; polling stops at two messages.
        until(() -> sms.addAll(envoyes()) | sms.size() == 2);
        Field timer = ServiceCaisse.class.getDeclaredField("timer"); // stops the minute checks
        timer.setAccessible(true);
        ((Timer) timer.get(c)).cancel();
        assertEquals("OUI", StringParameterTable.getParameter("SMSRapportEnvoye"));

        // The daily report comes first and the monthly report second.
        String jour = sms.get(0);
        assertTrue(jour, jour.startsWith(RAPPORT + "|Rapport des ventes du jour "));
        // Revenue 5000 + 3000 = 8000, profit 1000 + 600 = 1600, credit 2000, received 5000 + 1000
        // = 6000.
        assertTrue(jour, jour.contains("\nRecette 8000 fcfa\nBénéfice 1600 fcfa\nCrédit 2000 fcfa\nSomme reçue 6000 fcfa\n"));
        assertTrue(jour, jour.contains("Meilleur(s) client(s) : \nAwa 5000 fcfa\n"));
        assertTrue(jour, jour.contains("en terme de recette : \nRiz 5000 fcfa\n"));
        // The second product leads on quantity, 10 against 2, while the first leads on revenue and
        // profit.
        assertTrue(jour, jour.contains("en terme de quantités vendues: \nSavon 10\n"));
        assertTrue(jour, jour.contains("en terme de bénéfice : \nRiz 1000 fcfa\n"));
        // The single expense of 1500 is added in the test.
        assertTrue(jour, jour.contains("Montant des dépenses du jour: 1500"));
        String mois = sms.get(1);
        assertTrue(mois, mois.startsWith(RAPPORT + "|Rapport mensuel "));
        // With every sale and expense in the current month, the monthly totals equal the daily
        // ones.
        assertTrue(mois, mois.contains("Recette 8000 fcfa\nBénéfice 1600 fcfa\nCrédit 2000 fcfa\nSomme reçue 6000 fcfa\n"));
        assertTrue(mois, mois.contains("Montant des dépenses du mois : 1500"));
    }
}
