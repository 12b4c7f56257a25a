/*
 * Shows one day's sales summary for the day given at construction. Each time the fragment resumes,
 * loadRecettes starts a worker thread. That thread reads the access flags and queries totals, best
 * clients and best products from that day up to the next. It hands every result, paired with the
 * TextView it belongs in, to the host through RecetteJournaliereListener. The host is bound in
 * onAttach and cleared in onDetach, and it also receives the two button clicks and the loading
 * state. Profit figures are left out for a non-administrator whose MasquerBenefice access is
 * granted.
 */
package com.meldelor.stockgestionmagic.HistoriqueJournaliere;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;
import com.meldelor.stockgestionmagic.model.VendeurAccess;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RecetteJournaliereFragment extends Fragment {

    /**
     * Both access flags are read again by loadAccess on the worker thread at every load, so a
     * changed setting shows up on the next resume.
     */
    VendeurAccess supprimerVentesAccess;
    VendeurAccess masquerBeneficeAccess;

    private TextView
            meilleurClientView,
            meilleurVenteView,


            recetteView,
            beneficesView,
            sommeRecueView,
            creditDetailsView,
            graphRecetteButton,
            nombreVentesView,
            nombreProduitsVendusView,
            nombreVentesCreditView,
            hpvView,
            hdvView,
            detailsButton,
            meilleurProduitMontantView,
            meilleurProduitMontantDesignationView,
            meilleurProduitQuantiteDesignationView,
            meilleurProduitQuantiteView,
            meilleurProduitBeneficeDesignationView,
            meilleurProduitBeneficeView;

    /**
     * The day shown, restored from the arguments in onCreate and used as the start of every query
     * range in loadRecettes.
     */
    Date date;
    private String codeLicence;
    /**
     * When true, profit figures are sent whatever the MasquerBenefice access says.
     */
    private boolean isAdministrateur;

    /**
     * The day and flags go into the arguments, so a fragment the system recreates through the
     * no-argument constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")

    public RecetteJournaliereFragment(Date date, boolean isAdministrateur, String codeLicence) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("date", date);
        arguments.putBoolean("isAdministrateur", isAdministrateur);
        arguments.putString("codeLicence", codeLicence);
        setArguments(arguments);
    }

    /**
     * The framework recreates fragments through this constructor and gives back the arguments
     * saved by the other one. A fragment made here with no arguments set would fail in onCreate,
     * because getArguments would return null.
     */
    public RecetteJournaliereFragment() {
    }

    /**
     * Called from onCreateView, so the view fields stay null until the layout is inflated.
     * loadRecettes runs later, from onResume, and passes these fields on to the host.
     */
    private void bindViews(View view) {
        meilleurClientView = view.findViewById(R.id.id_meilleur_client_journalier);
        meilleurVenteView = view.findViewById(R.id.id_meilleur_vente_journalier);


        recetteView = view.findViewById(R.id.id_recette_journalier);
        beneficesView = view.findViewById(R.id.id_benefices_journalier);
        sommeRecueView = view.findViewById(R.id.id_somme_recu_journalier);
        creditDetailsView = view.findViewById(R.id.id_credit_detaits_vente);
        graphRecetteButton = view.findViewById(R.id.id_graph_recette_journalier);
        nombreVentesView = view.findViewById(R.id.id_nombre_ventes_journalier);
        nombreProduitsVendusView = view.findViewById(R.id.id_nombre_produits_vendus_journalier);
        nombreVentesCreditView = view.findViewById(R.id.id_nombre_vente_credit_journalier);
        hpvView = view.findViewById(R.id.id_hpv_journalier);
        hdvView = view.findViewById(R.id.id_hdv_journalier);
        detailsButton = view.findViewById(R.id.id_details_journalier);

        meilleurProduitMontantDesignationView = view.findViewById(R.id.id_meilleur_produit_montant_designation_journalier);
        meilleurProduitMontantView = view.findViewById(R.id.id_meilleur_produit_montant_montant_journalier);
        meilleurProduitQuantiteDesignationView = view.findViewById(R.id.id_meilleur_produit_qtvendue_designation_journalier);
        meilleurProduitQuantiteView = view.findViewById(R.id.id_meilleur_produit_qtvendue_nombre_journalier);
        meilleurProduitBeneficeDesignationView = view.findViewById(R.id.id_meilleur_produit_benefice_designation_journalier);
        meilleurProduitBeneficeView = view.findViewById(R.id.id_meilleur_produit_benefice_benefice_journalier);

        // Both buttons call the listener at click time, so a click after the listener is cleared
        // by onDetach would hit a null listener.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetailsClick();
            }
        });

        graphRecetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGraphClick();
            }
        });
    }

    /**
     * Runs on the loadRecettes worker thread, so both database lookups stay off the UI thread.
     */
    private void loadAccess() {
        supprimerVentesAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        masquerBeneficeAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_historique_recette_journaliere, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement the listener; any other context makes attaching fail
        // at once with a RuntimeException.
        if (context instanceof RecetteJournaliereListener) {
            listener = (RecetteJournaliereListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the arguments were set by the three-argument
        // constructor or restored by the framework.
        date = (Date) getArguments().getSerializable("date");
        isAdministrateur = getArguments().getBoolean("isAdministrateur");
        codeLicence = getArguments().getString("codeLicence");
    }

    /**
     * Set in onAttach and set back to null in onDetach. The click handlers from bindViews and
     * loadRecettes both read it.
     */
    private RecetteJournaliereListener listener;

    /**
     * Called from onResume on the UI thread. It must run while the fragment is attached, since
     * setLoading is called on the listener before the thread starts.
     */
    public void loadRecettes() {
        // The worker keeps the host it starts with, as onDetach clears the field.
        final RecetteJournaliereListener listener = this.listener;
        listener.setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {

                loadAccess();
                // A seller whose MasquerBenefice access is on is sent no profit figures.
                boolean masquerBenefice = !isAdministrateur && masquerBeneficeAccess.isAccessGranted();
                //Charger les donnees
                final Date start = date;
                // The end of the range is midnight of the following day. The year, month, day
                // constructor rolls an out-of-range day over, so day 31 of a 31-day month plus one
                // gives day 1 of the next month, and the last day of the year moves into the next
                // year.
                final Date end = new Date(date.getYear(), date.getMonth(), date.getDate() + 1);

                // All seven queries use the same start and end and finish before any result is
                // shown. sales holds the day totals, while the client list and the three product
                // lists feed the best-of fields below.
                final Ventes sales = VentesDao.findTotalsBetween(start, end);
                final ArrayList<Ventes> bestClients = VentesDao.findClientTotals(start, end, true);
                final BigDecimal productsCount = DetailsVentesDao.sumQtVendues(start, end);
                final BigDecimal creditsCount = VentesDao.countCreditBetween(start, end);
                final ArrayList<DetailsVentes> bestList = DetailsVentesDao.listTotalAmountByProduct(start, end, true);
                final ArrayList<DetailsVentes> bestProfitList = DetailsVentesDao.listTotalProfitByProduct(start, end, true);
                final ArrayList<DetailsVentes> bestQuantityList = DetailsVentesDao.listTotalQuantityByProduct(start, end, true);

                try {
                    // Pauses 100 ms before any result is handed to the host. An interrupt only
                    // prints the trace, and the results are still shown.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //Montrer les details des donnees
                String noms;

                // With no entries the host is not called, so the two views keep whatever text they
                // held before.
                if (bestClients.size() > 0) {

                    noms = "";

                    // Every client name is added with a trailing newline, so entries A and B give
                    // "A\nB\n". Only the first entry's sales total is shown.
                    for (Ventes bestClient : bestClients) {
                        noms += bestClient.getClientName() + "\n";
                    }

                    listener.showBestClient(
                            meilleurVenteView,
                            bestClients.get(0).getSalesTotal(),
                            meilleurClientView,
                            noms);
                }

                // Same pattern for products by amount: the first entry's line total, then all
                // designations one per line.
                if (bestList.size() > 0) {

                    noms = "";

                    for (DetailsVentes bestProduct : bestList) {
                        noms += bestProduct.getDesignation() + "\n";
                    }

                    listener.showBestProductAmount(
                            meilleurProduitMontantView,
                            bestList.get(0).getLineTotal(),
                            meilleurProduitMontantDesignationView,
                            noms);
                }

                // By quantity, the figure shown is the first entry's quantity.
                if (bestQuantityList.size() > 0) {

                    noms = "";

                    for (DetailsVentes bestProduct : bestQuantityList) {
                        noms += bestProduct.getDesignation() + "\n";
                    }

                    listener.showBestProductQuantity(
                            meilleurProduitQuantiteView,
                            bestQuantityList.get(0).getQuantity(),
                            meilleurProduitQuantiteDesignationView,
                            noms);
                }

                // When profit is hidden the host is not called at all, so those two views are left
                // as they were.
                if (bestProfitList.size() > 0 && !masquerBenefice) {

                    noms = "";

                    for (DetailsVentes bestProduct : bestProfitList) {
                        noms += bestProduct.getDesignation() + "\n";
                    }

                    listener.showBestProductProfit(
                            meilleurProduitBeneficeView,
                            bestProfitList.get(0).getBenefice(),
                            meilleurProduitBeneficeDesignationView,
                            noms);
                }

                // Called on every load, even when the day has no sales. The profit argument is
                // null when profit is hidden, and showing null values is left to the host.
                listener.showDailyTotals(
                        hpvView,
                        sales.getFirstSaleAt(),
                        hdvView,
                        sales.getLastSaleAt(),
                        recetteView,
                        sales.getSalesTotal(),
                        beneficesView,
                        masquerBenefice ? null : sales.getProfitTotal(),
                        creditDetailsView,
                        sales.getCreditTotal(),
                        sommeRecueView,
                        sales.getAmountReceivedTotal(),
                        nombreVentesView,
                        sales.getSaleCount(),
                        nombreProduitsVendusView,
                        productsCount,
                        nombreVentesCreditView,
                        creditsCount);

                // Turns the loading state off only after the last result has been handed over.
                listener.setLoading(false);
            }
        }).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a new loadRecettes call or a button click would dereference null. A worker
        // that is already running keeps the host it copied.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground, so the figures include sales
        // made in between.
        loadRecettes();
    }

    /**
     * Implemented by the host activity. Each show method gets a view together with the value for
     * it. They are called from the loadRecettes worker thread, not the UI thread, so the host has
     * to post view updates to the UI thread itself.
     */
    public interface RecetteJournaliereListener {
        /**
         * Receives the first and last sale times, the day totals for revenue, profit, credit and
         * amount received, and the counts of sales, products sold and credit sales. benefice may
         * be null.
         */
        public void showDailyTotals(
                TextView hpvView,
                Timestamp hpv,
                TextView hdvView,
                Timestamp hdv,
                TextView recetteView,
                BigDecimal recette,
                TextView beneficeView,
                BigDecimal benefice,
                TextView creditDetailsView,
                BigDecimal creditDetails,
                TextView recuView,
                BigDecimal recu,
                TextView nombreVentesView,
                BigDecimal nombreVentes,
                TextView nombreProduitsView,
                BigDecimal nombreProduits,
                TextView nombreCreditView,
                BigDecimal nombreCredit
        );

        public void showBestClient(TextView amountView, BigDecimal amount, TextView clientNameView, String clientNames);

        public void showBestProductAmount(TextView amountView, BigDecimal amount, TextView namesView, String names);

        public void showBestProductQuantity(TextView quantityView, BigDecimal quantity, TextView namesView, String names);

        public void showBestProductProfit(TextView profitView, BigDecimal profit, TextView namesView, String names);

        public void onDetailsClick();

        public void onGraphClick();

        /**
         * Called with true on the UI thread when a load starts, and with false on the worker
         * thread when it ends.
         */
        public void setLoading(boolean loading);
    }
}
