/*
 * Shows products ranked three ways, by quantity sold, by profit and by revenue, for one day, month
 * or year chosen by the launching intent, each in its own tab. onCreate binds the toolbar, tabs
 * and pager and reads the subtitle, admin flag and period type. onStart reads the license code
 * from shared preferences and then calls loadData. loadData computes the date range and runs three
 * DetailsVentesDao queries on a worker thread, then on the UI thread builds a new pager adapter
 * holding one fragment per list. The fragments report back through showAdapter and showLoading,
 * which this activity implements as their host.
 */
package com.meldelor.stockgestionmagic.ProduitsClientFavoris;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.FavorisAdapter;
import com.meldelor.stockgestionmagic.adapter.FragmentTabsAdapter;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.model.DetailsVentes;

import java.sql.Date;
import java.util.ArrayList;

public class ProduitsFavorisActivity extends android.support.v7.app.AppCompatActivity implements ProfitFavorisFragment.ProfitFavorisListener, RevenueFavorisFragment.RevenueFavorisListener, QuantityFavorisFragment.QuantityFavorisListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentTabsAdapter pagerAdapter;
    private ProgressDialog progressDialog = null;

    /**
     * Read from the intent and passed unchanged to each tab fragment.
     */
    public boolean isAdmin;
    ProfitFavorisFragment profitFragment;
    RevenueFavorisFragment revenueFragment;
    QuantityFavorisFragment quantityFragment;

    /**
     * The three lists are filled by the worker thread in loadData and handed to the fragments in
     * the UI-thread runnable that the same worker posts.
     */
    ArrayList<DetailsVentes> revenueDetails;
    ArrayList<DetailsVentes> profitDetails;
    ArrayList<DetailsVentes> quantityDetails;
    /**
     * Read in onStart before loadData, so every newly built fragment receives the current value.
     */
    String licenseCode;

    private Date startDate;
    private Date endDate;
    private String historyType;

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_historique_mensuelle);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.id_tablayout_historique_mensuelle);
        viewPager = findViewById(R.id.id_viewpager_historique_mensuelle);
    }

    private void readParams() {
        String subtitle = getIntent().getExtras().getString("SousTitre");
        toolbar.setSubtitle(subtitle);

        isAdmin = getIntent().getExtras().getBoolean("isAdministrateur", false);
        // The default "graph" matches no period in loadData, so no range is computed for it.
        historyType = getIntent().getExtras().getString("TypeHistorique", "graph");
    }

    private void loadDaily() {
        final int year = getIntent().getExtras().getInt("Annee");
        final int month = getIntent().getExtras().getInt("Mois");
        final int day = getIntent().getExtras().getInt("Jour");
        startDate = new Date(year, month, day);
        // The end is the start plus one day; the Date constructor rolls a day past the end of the
        // month into the next month.
        endDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate() + 1);
    }

    private void loadMonthly() {
        // the selection holds the month at index 0 and the year at index 2
        ArrayList<String> monthYearSelection = getIntent().getExtras().getStringArrayList("MoisAnneeSelect");

        // Date takes the year minus 1900 and a zero-based month, and the selection's month number
        // is used directly.
        startDate = new Date(Integer.valueOf(monthYearSelection.get(2)) - 1900, Integer.valueOf(monthYearSelection.get(0)), 1);
        // Month 11 wraps to month 0 of the next year (year minus 1899); any lower month just adds
        // one within the same year.
        endDate = (Integer.valueOf(monthYearSelection.get(0)) < 11) ? new Date(Integer.valueOf(monthYearSelection.get(2)) - 1900, Integer.valueOf(monthYearSelection.get(0)) + 1, 1) : new Date(Integer.valueOf(monthYearSelection.get(2)) - 1899, 0, 1);
    }

    private void loadYearly() {
        String yearSelection = getIntent().getExtras().getString("AnneeSelect");
        startDate = new Date(Integer.valueOf(yearSelection) - 1900, 0, 1);
        endDate = new Date(Integer.valueOf(yearSelection) - 1899, 0, 1);
    }

    @Override
    public void showAdapter(final RecyclerView recyclerView, final FavorisAdapter adapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void showLoading(boolean canShow) {
        // Both branches use the single dialog from onCreateDialog, so a fragment hiding the
        // spinner also hides the one loadData showed.
        if (canShow) {
            showDialog(111);
        } else {
            progressDialog.dismiss();
        }
    }

    public void loadData() {
        showDialog(111);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // An unmatched type leaves startDate and endDate as they were (null on the first
                // load), and the queries below still run with them.
                switch (historyType) {
                    case "Journalier":
                        loadDaily();
                        break;

                    case "Mensuel":
                        loadMonthly();
                        break;

                    case "Annuel":
                        loadYearly();
                        break;
                }


                // All three queries use the same range, so every tab describes the same period.
                quantityDetails = DetailsVentesDao.listTotalQuantityByProduct(startDate, endDate, false);


                revenueDetails = DetailsVentesDao.listTotalAmountByProduct(startDate, endDate, false);
                profitDetails = DetailsVentesDao.listTotalProfitByProduct(startDate, endDate, false);


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // A fresh pager adapter and fresh fragments are built on every load,
                        // replacing the previous tabs. The order of the addFragment calls sets the
                        // tab order: quantity, profit, revenue.
                        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());

                        quantityFragment = new QuantityFavorisFragment(isAdmin, licenseCode, quantityDetails);
                        pagerAdapter.addFragment(quantityFragment, "Qt vendues");

                        profitFragment = new ProfitFavorisFragment(isAdmin, licenseCode, profitDetails);
                        pagerAdapter.addFragment(profitFragment, "Bénéfice");


                        revenueFragment = new RevenueFavorisFragment(isAdmin, licenseCode, revenueDetails);
                        pagerAdapter.addFragment(revenueFragment, "Recette");


                        viewPager.setAdapter(pagerAdapter);
                        // Called after setAdapter so the tab strip is built from the populated
                        // pager.
                        tabLayout.setupWithViewPager(viewPager);

                    }
                });

                progressDialog.dismiss();

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique_mensuelle);

        bindViews();
        readParams();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The license code is read before loadData because every tab fragment is constructed with
        // it.
        String CODE_LICENCE_FILE_NAME = "CodeLicenceAleatoire";
        SharedPreferences sp = getSharedPreferences(CODE_LICENCE_FILE_NAME, MODE_PRIVATE);
        licenseCode = sp.getString("CodeAleatoire", "evangeliste@stockgestionmagic");
        loadData();
    }
}
