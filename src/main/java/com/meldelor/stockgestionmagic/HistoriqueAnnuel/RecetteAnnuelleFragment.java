/*
 * Shows a revenue summary for a period: the overall totals plus rankings of clients, and of
 * products by amount, quantity sold and profit. The constructor stores the period and flags in the
 * argument bundle, and onCreate reads them back. onAttach makes the host an OnRecetteListener,
 * which both fills the views and handles the four clickable labels. Each onResume calls
 * loadRevenue, which runs every query on a background thread, joins each ranking into two
 * newline-separated strings (names and values) and passes them to the host together with the
 * TextViews they belong in. Profit figures are withheld for sellers whose profit-hiding access is
 * on.
 */
package com.meldelor.stockgestionmagic.HistoriqueAnnuel;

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

/**
 * Lint is silenced because the class also has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class RecetteAnnuelleFragment extends Fragment {


    /**
     * The TextView fields are only assigned by bindViews; loadRevenue hands them to the host,
     * which writes the text.
     */
    private TextView bestClientName;
    private TextView bestClientAmount;
    private TextView revenueText;
    private TextView profitText;
    private TextView receivedText;

    private TextView creditDetailsText;

    private TextView revenueGraph;
    private TextView detailsButton;
    private TextView salesCountText;
    private TextView productsSoldText;
    private TextView creditSalesCountText;

    private TextView bestClientListButton;

    private TextView bestProductName;
    private TextView bestProductAmount;
    private TextView bestProductQtyName;
    private TextView bestProductQty;
    private TextView bestProfitName;
    private TextView bestProfitAmount;
    private TextView favoritesDetailsButton;

    /**
     * Filled by loadAccess on the worker thread at the start of each load.
     */
    VendeurAccess deleteAccess;
    VendeurAccess hideProfitAccess;

    /**
     * Read by loadRevenue to decide whether profit is hidden; admins always receive profit
     * figures.
     */
    private boolean isAdmin;
    private String licenceCode;
    private Date startDate;
    private Date endDate;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnRecetteListener listener;

    /**
     * The period and flags go into the arguments, so a fragment the system recreates through the
     * no-argument constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public RecetteAnnuelleFragment(Date startDate, Date endDate,boolean isAdmin, String licenceCode) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("startDate", startDate);
        arguments.putSerializable("endDate", endDate);
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putString("licenceCode", licenceCode);
        setArguments(arguments);

    }

    public RecetteAnnuelleFragment() {
    }





    /**
     * Must run before loadRevenue, which passes these fields on; onCreateView comes before
     * onResume, so that order holds.
     */
    private void bindViews(View view) {


        bestClientName = (TextView) view.findViewById(R.id.id_meilleur_client_mensuelle);
        bestClientAmount  = (TextView) view.findViewById(R.id.id_meilleur_client_montant_mensuelle);
        revenueText = (TextView) view.findViewById(R.id.id_recette_mensuelle);
        profitText = (TextView) view.findViewById(R.id.id_benefices_mensuelle);
        receivedText = (TextView) view.findViewById(R.id.id_somme_recu_mensuelle);

        creditDetailsText = (TextView) view.findViewById(R.id.id_credit_detaits_vente);

        revenueGraph  = (TextView) view.findViewById(R.id.id_graph_recette_mensuelle);
        salesCountText = (TextView) view.findViewById(R.id.id_nombre_ventes_mensuelle);
        productsSoldText = (TextView) view.findViewById(R.id.id_nombre_produits_vendus_mensuelle);
        creditSalesCountText = (TextView) view.findViewById(R.id.id_nombre_vente_credit_mensuelle);
        detailsButton = (TextView) view.findViewById(R.id.id_details_mensuelle);

        bestClientListButton = (TextView) view.findViewById(R.id.id_afficher_liste_meilleur_client_mensuelle);

        bestProductName = (TextView) view.findViewById(R.id.id_meilleur_produit_montant_designation_mensuelle);
        bestProductAmount = (TextView) view.findViewById(R.id.id_meilleur_produit_montant_montant_mensuelle);
        bestProductQtyName = (TextView) view.findViewById(R.id.id_meilleur_produit_qtvendue_designation_mensuelle);
        bestProductQty = (TextView) view.findViewById(R.id.id_meilleur_produit_qtvendue_nombre_mensuelle);
        bestProfitName = (TextView) view.findViewById(R.id.id_meilleur_produit_benefice_designation_mensuelle);
        bestProfitAmount = (TextView) view.findViewById(R.id.id_meilleur_produit_benefice_benefice_mensuelle);
        favoritesDetailsButton = (TextView) view.findViewById(R.id.id_details_produits_favoris_mensuelle);


        //Click listeners
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each of the four clicks is only forwarded to the host, which decides what to
                // open.
                listener.onDetailsClick();
            }
        });

        revenueGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onGraphClick();
            }
        });

        bestClientListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onBestClientListClick();
            }
        });

        favoritesDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onFavoritesClick();
            }
        });

    }

    /**
     * Re-read on every load, so a change to either permission takes effect on the next resume.
     */
    private void loadAccess(){
        deleteAccess = ParametreBooleanDao.loadAccess("SupprimerVentes");
        hideProfitAccess = ParametreBooleanDao.loadAccess("MasquerBenefice");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_historique_recette_mensuelle, container, false);

        // Animate views of the frame when they appear
        LayoutTransition lt = new LayoutTransition();
        // Only the appearing transition is turned on, so views that become visible animate, while
        // views that are removed or change size do not.
        lt.enableTransitionType(LayoutTransition.APPEARING);
        // The layout must contain this id as a ViewGroup, or the cast or the next call fails.
        ViewGroup mView = (ViewGroup) rootView.findViewById(R.id.id_frame_recette_mensuelle);
        mView.setLayoutTransition( lt );

        bindViews(rootView);




        return rootView;
    }


    /**
     * Each show method receives its target views plus ready-made text; showSummary instead
     * receives raw BigDecimal values to format itself.
     */
    public interface OnRecetteListener {

        void showBestClient(TextView bestClientAmount, String clientAmounts, TextView bestClientName, String clientNames);

        void showSales(TextView bestProductAmount, String productAmounts, TextView bestProductName, String productNames);


        void setLoading(boolean isLoading);

        void showProducts(TextView bestProductQty,String productQuantities, TextView bestProductQtyName, String productQtyNames);

        void showFavorites(TextView bestProfitAmount, String profitAmounts,TextView bestProfitName, String profitNames);


        void onDetailsClick();

        void onGraphClick();

        void onBestClientListClick();

        void onFavoritesClick();

        /**
         * The profit argument is null when profit is hidden, so implementations must accept a null
         * value there.
         */
        void showSummary(TextView revenueText, BigDecimal revenue,TextView profitText, BigDecimal profit,TextView creditDetailsText, BigDecimal credit,
                         TextView receivedText, BigDecimal received, TextView salesCountText, BigDecimal salesCount,TextView productsSoldText,
                         BigDecimal productsSoldCount, TextView creditSalesCountText,BigDecimal creditSalesCount);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that is not an OnRecetteListener stops the attach with a RuntimeException.
        if (context instanceof OnRecetteListener) {
            listener = (OnRecetteListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from the four-value constructor; with the empty constructor and no
        // bundle there is nothing to read.
        startDate = (Date) getArguments().getSerializable("startDate");
        endDate = (Date) getArguments().getSerializable("endDate");
        isAdmin = getArguments().getBoolean("isAdmin");
        licenceCode = getArguments().getString("licenceCode");

    }

    public void loadRevenue() {

        // The worker keeps the host it starts with, as onDetach clears the field.
        final OnRecetteListener listener = this.listener;
        // Needs an attached host; the loading state is raised before the worker thread starts.
        listener.setLoading(true);

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {

                // Access is loaded first because the profit-hiding decision below depends on it.
                loadAccess();
                // A seller whose MasquerBenefice access is on is sent no profit figures.
                boolean hideProfit = !isAdmin && hideProfitAccess.isAccessGranted();

                // All queries run one after another on this thread, before any result reaches the
                // host.
                Ventes totalVentes;
                // get total ventes
                totalVentes = VentesDao.findTotalsBetween(startDate, endDate);

                //get meilleur client
                ArrayList<Ventes> bestClientArray = VentesDao.findClientTotals(startDate, endDate, true);

                //get nombre produits vendus
                BigDecimal productsSold = DetailsVentesDao.sumQtVendues(startDate, endDate);

                //get nombre ventes credit
                BigDecimal creditSalesCount = VentesDao.countCreditBetween(startDate, endDate);

                //get meilleurs produits
                ArrayList<DetailsVentes> bestProductAmountArray = DetailsVentesDao.listTotalAmountByProduct(startDate, endDate, true);

                ArrayList<DetailsVentes> bestProfitArray = DetailsVentesDao.listTotalProfitByProduct(startDate, endDate, true);

                ArrayList<DetailsVentes> bestProductQuantityArray = DetailsVentesDao.listTotalQuantityByProduct(startDate, endDate, true);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An empty ranking skips its callback, so those views keep whatever text they
                // already had.
                if (bestClientArray.size() > 0) {
                    String clientAmounts = new String();
                    String clientNames = new String();

                    for (Ventes v : bestClientArray) {

                        // Names and values are built in step, so clients X at 1000 and Y at 500
                        // give "X\nY\n" and two formatted price lines in the same order, and each
                        // line lines up with its value.
                        clientNames = clientNames + v.getClientName() + "\n";
                        clientAmounts = clientAmounts + FormatUtils.formatPrice(v.getSalesTotal()) + "\n";

                    }

                    listener.showBestClient(bestClientAmount, clientAmounts, bestClientName, clientNames);

                }

                // Same pattern as the client ranking, with products ranked by sales amount.
                if (bestProductAmountArray.size() > 0) {
                    String amounts = new String();
                    String names = new String();

                    for (DetailsVentes v : bestProductAmountArray) {

                        names = names + v.getDesignation() + "\n";
                        amounts = amounts + FormatUtils.formatPrice(v.getLineTotal()) + "\n";

                    }
                    listener.showSales(bestProductAmount, amounts, bestProductName, names);

                }

                if (bestProductQuantityArray.size() > 0) {
                    String amounts = new String();
                    String names = new String();

                    for (DetailsVentes v : bestProductQuantityArray) {

                        names = names + v.getDesignation() + "\n";
                        // Quantities use formatDecimal, not the price format used by the other
                        // rankings.
                        amounts = amounts + FormatUtils.formatDecimal(v.getQuantity()) + "\n";

                    }
                    listener.showProducts(bestProductQty, amounts, bestProductQtyName, names);

                }

                // When profit is hidden, this ranking is skipped and the summary below gets null
                // in place of the profit total.
                if (bestProfitArray.size() > 0 && !hideProfit) {
                    String amounts = new String();
                    String names = new String();

                    for (DetailsVentes v : bestProfitArray) {

                        names = names + v.getDesignation() + "\n";
                        amounts = amounts + FormatUtils.formatPrice(v.getBenefice()) + "\n";

                    }
                    listener.showFavorites(bestProfitAmount, amounts, bestProfitName, names);

                }


                //ShowSummary
                listener.showSummary(revenueText,totalVentes.getSalesTotal(),profitText,hideProfit ? null : totalVentes.getProfitTotal(),creditDetailsText,totalVentes.getCreditTotal(),
                        receivedText,totalVentes.getAmountReceivedTotal(),salesCountText,totalVentes.getSaleCount(),productsSoldText,productsSold,
                creditSalesCountText,creditSalesCount);
                // As with the other callbacks, this runs on the worker thread.
                listener.setLoading(false);


            }
        });
        // Each call starts its own thread; nothing joins or tracks earlier ones.
        th.start();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference on detach; a loading thread still running keeps its own.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the full summary, so returning to the fragment refreshes all the
        // figures.
        loadRevenue();

    }

}
