/*
 * Shows a sales summary for one period: totals and counts, and ranked lists of clients and
 * products by amount, quantity and profit. The constructor stores the period and flags in the
 * arguments, and onCreate reads them back. onCreateView binds the text views and forwards four of
 * their clicks to the host, then onResume starts loadRevenue. loadRevenue runs every query on a
 * new thread, joins each non-empty ranking into two newline-separated columns, and passes the
 * views and values to the host, which must implement RevenueListener or onAttach throws. Profit
 * figures are held back from a non-administrator whose MasquerBenefice access is granted.
 */
package com.meldelor.stockgestionmagic.HistoriqueMensuelle;

import android.animation.LayoutTransition;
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
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RevenueMonthlyFragment extends Fragment {


    /**
     * Refreshed by initAccesses at the start of every load; masquerAccess decides whether profits
     * are sent.
     */
    VendeurAccess masquerAccess;
    VendeurAccess supprimerAccess;
    /**
     * Views for the period totals and counts, filled by the host through showTotals.
     */
    private TextView recetteView;
    private TextView sommeRecuView;
    private TextView creditDetailsView;
    private TextView graphRecetteView;
    private TextView beneficesView;
    private TextView nombreVentesView;
    private TextView nombreProduitsView;
    private TextView nombreCreditView;
    /**
     * Amount and name columns for the three product rankings, filled through showSales,
     * showBestProduct and showFavoriteProducts.
     */
    private TextView meilleurProduitMontantView;
    private TextView meilleurProduitDesignationView;
    private TextView qtVendueDesignationView;
    private TextView qtVendueNombreView;
    private TextView beneficeDesignationView;
    private TextView beneficeView;
    private TextView detailsFavorisView;
    /**
     * Name and amount columns for the client ranking, filled through showBestClient.
     */
    private TextView meilleurClientView;
    private TextView meilleurClientMontantView;
    /**
     * Reçoit les résultats chargés, l'état du chargement et les clics
     */
    private RevenueListener listener;
    /**
     * An administrator always gets profit figures, whatever masquerAccess says.
     */
    private boolean isAdministrateur;


    /**
     * Clickable labels whose clicks go to the host.
     */
    private TextView detailsView;
    private TextView afficherListeMeilleurClientView;
    private String codeLicence;
    /**
     * Period bounds passed to every query in loadRevenue.
     */
    private Date startDate;
    private Date endDate;

    /**
     * The period and flags go into the arguments, so a fragment the system recreates through the
     * no-argument constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public RevenueMonthlyFragment(Date startDate, Date endDate, boolean isAdministrateur, String codeLicence) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("startDate", startDate);
        arguments.putSerializable("endDate", endDate);
        arguments.putBoolean("isAdministrateur", isAdministrateur);
        arguments.putString("codeLicence", codeLicence);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; onCreate restores the period from the saved
     * arguments.
     */
    public RevenueMonthlyFragment() {
    }


    /**
     * Associer les éléments graphiques aux variables de la classe
     *
     * @param view
     */
    private void bindViews(View view) {
        this.meilleurClientView = (TextView) view.findViewById(R.id.id_meilleur_client_mensuelle);
        this.meilleurClientMontantView = (TextView) view.findViewById(R.id.id_meilleur_client_montant_mensuelle);
        this.recetteView = (TextView) view.findViewById(R.id.id_recette_mensuelle);
        this.beneficesView = (TextView) view.findViewById(R.id.id_benefices_mensuelle);
        this.sommeRecuView = (TextView) view.findViewById(R.id.id_somme_recu_mensuelle);
        this.creditDetailsView = (TextView) view.findViewById(R.id.id_credit_detaits_vente);
        this.graphRecetteView = (TextView) view.findViewById(R.id.id_graph_recette_mensuelle);
        this.nombreVentesView = (TextView) view.findViewById(R.id.id_nombre_ventes_mensuelle);
        this.nombreProduitsView = (TextView) view.findViewById(R.id.id_nombre_produits_vendus_mensuelle);
        this.nombreCreditView = (TextView) view.findViewById(R.id.id_nombre_vente_credit_mensuelle);
        this.detailsView = (TextView) view.findViewById(R.id.id_details_mensuelle);
        this.afficherListeMeilleurClientView = (TextView) view.findViewById(R.id.id_afficher_liste_meilleur_client_mensuelle);
        this.meilleurProduitDesignationView = (TextView) view.findViewById(R.id.id_meilleur_produit_montant_designation_mensuelle);
        this.meilleurProduitMontantView = (TextView) view.findViewById(R.id.id_meilleur_produit_montant_montant_mensuelle);
        this.qtVendueDesignationView = (TextView) view.findViewById(R.id.id_meilleur_produit_qtvendue_designation_mensuelle);
        this.qtVendueNombreView = (TextView) view.findViewById(R.id.id_meilleur_produit_qtvendue_nombre_mensuelle);
        this.beneficeDesignationView = (TextView) view.findViewById(R.id.id_meilleur_produit_benefice_designation_mensuelle);
        this.beneficeView = (TextView) view.findViewById(R.id.id_meilleur_produit_benefice_benefice_mensuelle);
        this.detailsFavorisView = (TextView) view.findViewById(R.id.id_details_produits_favoris_mensuelle);


        // The fragment only forwards these clicks; the host decides what each one opens.
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDetailsClicked();
            }
        });

        graphRecetteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGraphClicked();
            }
        });

        afficherListeMeilleurClientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBestClientListClicked();
            }
        });

        detailsFavorisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFavoriteDetailsClicked();
            }
        });
    }

    /**
     * Read fresh on each load, so a changed setting applies at the next resume.
     */
    private void initAccesses() {
        supprimerAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        masquerAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historique_recette_mensuelle, container, false);

        // Child views appearing inside the frame are animated in.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
        ((ViewGroup) view.findViewById(R.id.id_frame_recette_mensuelle)).setLayoutTransition(layoutTransition);

        bindViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RevenueListener; any other host fails at attach time.
        if (context instanceof RevenueListener) {
            listener = (RevenueListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDate = (Date) getArguments().getSerializable("startDate");
        endDate = (Date) getArguments().getSerializable("endDate");
        isAdministrateur = getArguments().getBoolean("isAdministrateur");
        codeLicence = getArguments().getString("codeLicence");
    }


    public void loadRevenue() {
        // The worker keeps the host it starts with, as onDetach clears the field.
        final RevenueListener listener = this.listener;
        // The host gets loading true before the thread starts, and false after every section has
        // been sent.
        listener.setLoading(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flags must load first, because the next line reads masquerAccess.
                initAccesses();
                // A seller whose MasquerBenefice access is on is sent no profit figures.
                boolean masquerBenefice = !isAdministrateur && masquerAccess.isAccessGranted();
                // A single Ventes carries the period's sales, profit, credit, received and count
                // totals.
                Ventes ventes = VentesDao.findTotalsBetween(startDate, endDate);
                ArrayList<Ventes> bestClients = VentesDao.findClientTotals(startDate, endDate, true);
                // The quantity of products sold over the period, shown in nombreProduitsView.
                BigDecimal sumQt = DetailsVentesDao.sumQtVendues(startDate, endDate);
                BigDecimal sumCredits = VentesDao.countCreditBetween(startDate, endDate);
                // Three product rankings over the same period: by amount, by profit and by
                // quantity.
                ArrayList<DetailsVentes> bestSales = DetailsVentesDao.listTotalAmountByProduct(startDate, endDate, true);
                ArrayList<DetailsVentes> bestFavorites = DetailsVentesDao.listTotalProfitByProduct(startDate, endDate, true);
                ArrayList<DetailsVentes> bestProducts = DetailsVentesDao.listTotalQuantityByProduct(startDate, endDate, true);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An empty ranking skips its host call, so this load does not change that
                // section's views.
                if (bestClients.size() > 0) {
                    String names = new String();
                    String amounts = new String();
                    // Example: clients A and B give names "A\nB\n" and two formatted prices, one
                    // per line, so line i of each column belongs to the same client.
                    for (Ventes vente : bestClients) {
                        names += vente.getClientName() + "\n";
                        amounts += FormatUtils.formatPrice(vente.getSalesTotal()) + "\n";
                    }
                    listener.showBestClient(meilleurClientMontantView, amounts, meilleurClientView, names);
                }

                if (bestSales.size() > 0) {
                    String names = new String();
                    String amounts = new String();
                    for (DetailsVentes vente : bestSales) {
                        names += vente.getDesignation() + "\n";
                        amounts += FormatUtils.formatPrice(vente.getLineTotal()) + "\n";
                    }

                    listener.showSales(meilleurProduitMontantView, amounts, meilleurProduitDesignationView, names);
                }

                if (bestProducts.size() > 0) {

                    String names = new String();
                    String amounts = new String();
                    for (DetailsVentes vente : bestProducts) {
                        names += vente.getDesignation() + "\n";
                        // Quantities use formatDecimal, not formatPrice, since they are not money.
                        amounts += FormatUtils.formatDecimal(vente.getQuantity()) + "\n";
                    }
                    listener.showBestProduct(qtVendueNombreView, amounts, qtVendueDesignationView, names);
                }


                // The profit ranking is not sent at all while profits are hidden.
                if (bestFavorites.size() > 0 && !masquerBenefice) {
                    String names = new String();
                    String amounts = new String();
                    for (DetailsVentes vente : bestFavorites) {
                        names += vente.getDesignation() + "\n";
                        amounts += FormatUtils.formatPrice(vente.getBenefice()) + "\n";
                    }
                    listener.showFavoriteProducts(beneficeView, amounts, beneficeDesignationView, names);
                }


                // While profits are hidden, null replaces the profit total. For an administrator
                // masquerBenefice is false, so the real total is sent.
                listener.showTotals(recetteView, ventes.getSalesTotal(), beneficesView, masquerBenefice ? null : ventes.getProfitTotal(),
                        creditDetailsView, ventes.getCreditTotal(), sommeRecuView, ventes.getAmountReceivedTotal(),
                        nombreVentesView, ventes.getSaleCount(), nombreProduitsView, sumQt,
                        nombreCreditView, sumCredits);


                // Sent last, after the totals, so loading stays on until every section has been
                // handed over.
                listener.setLoading(false);
            }
        }).start();

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clicks and loads that start later can no longer reach a host that is gone.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns every query for the period.
        loadRevenue();
    }

    /**
     * Implemented by the host activity: it fills the given views, tracks the loading state and
     * handles the forwarded clicks.
     */
    public interface RevenueListener {


        /**
         * Each value comes right after the view it belongs in; the profit value is null while
         * profits are hidden.
         */
        void showTotals(TextView recetteView, BigDecimal recette, TextView beneficeView, BigDecimal benefice,
                        TextView creditDetailView, BigDecimal credit, TextView sommeRecuView, BigDecimal sommeRecu,
                        TextView nombreVenteView, BigDecimal nombreVente, TextView nombreProduitView, BigDecimal nombreProduit,
                        TextView nombreCreditView, BigDecimal nombreCredit);


        /**
         * True before the queries start, false once every result has been sent.
         */
        void setLoading(boolean state);

        /**
         * The amounts column comes before the names column, both with one line per entry in the
         * same order.
         */
        void showBestClient(TextView amountView, String amounts, TextView namesView, String names);

        /**
         * Same column layout as showBestClient: product names, with their amounts from
         * getLineTotal.
         */
        void showSales(TextView amountView, String amounts, TextView namesView, String names);

        /**
         * Same column layout: product names, with the quantities sold.
         */
        void showBestProduct(TextView amountView, String amounts, TextView namesView, String names);

        /**
         * Same column layout: product names, with their profits; never called while profits are
         * hidden.
         */
        void showFavoriteProducts(TextView amountView, String amounts, TextView namesView, String names);

        void onDetailsClicked();

        void onGraphClicked();

        void onBestClientListClicked();

        void onFavoriteDetailsClicked();

    }
}
