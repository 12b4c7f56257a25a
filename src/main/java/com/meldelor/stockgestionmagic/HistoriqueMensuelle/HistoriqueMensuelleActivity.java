/*
 * Shows a month's history in two tabs, revenue and expenses. Each tab is a fragment given the
 * month's start and end, the administrator flag and the licence code. onCreate reads the month
 * from the extras; onStart reads the licence code, then loadFragments builds new fragments and a
 * new pager adapter. As listener for both fragments, the activity writes each value into the view
 * it is sent with, every show method doing so through runOnUiThread. It also shows and hides the
 * shared progress dialog and opens the details, graph, favorite client and favorite product
 * screens with the same month extras.
 */
package com.meldelor.stockgestionmagic.HistoriqueMensuelle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.Graph_Activity;
import com.meldelor.stockgestionmagic.ProduitsClientFavoris.ListeClientsFavorisActivity;
import com.meldelor.stockgestionmagic.ProduitsClientFavoris.ProduitsFavorisActivity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.DepensesMensuellesAdapter;
import com.meldelor.stockgestionmagic.adapter.FragmentTabsAdapter;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

public class HistoriqueMensuelleActivity extends AppCompatActivity implements ExpensesMonthlyFragment.ExpensesListener, RevenueMonthlyFragment.RevenueListener {
    
    /**
     * Read from the extras with false as the default, then forwarded to both fragments and to
     * every screen opened from here.
     */
    public boolean isAdministrateur;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;
    private ArrayList<String> moisAnneeSelect;
    /**
     * Bounds of the month, worked out in readIntentExtras exactly as in
     * DetailsRecetteMensuelleActivity.
     */
    private Date dateDebut, dateFin;
    private ProgressDialog progressDialog = null;

    RevenueMonthlyFragment recettesFragment;
    ExpensesMonthlyFragment depensesFragment;

    /**
     * Filled in onStart before loadFragments, which passes it to both fragments.
     */
    String codeLicence;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_historique_mensuelle);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.id_tablayout_historique_mensuelle);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager_historique_mensuelle);
    }

    private void readIntentExtras() {

        // Same layout as the details screen reads: index 0 is the zero-based month, and index 1 is
        // shown before index 2, the year.
        moisAnneeSelect = getIntent().getExtras().getStringArrayList("MoisAnneeSelect");

        toolbar.setTitle("Historique mensuel");
        toolbar.setSubtitle(moisAnneeSelect.get(1) + " " + moisAnneeSelect.get(2));

        isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);

        // Fin : premier jour du mois suivant (janvier de l'annee suivante apres decembre)
        dateDebut = new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1900, Integer.valueOf(moisAnneeSelect.get(0)), 1);
        // For example, index 5 gives an end at month index 6 of the same year, and index 11 gives
        // an end at month 0 of the year after.
        dateFin = (Integer.valueOf(moisAnneeSelect.get(0)) < 11)? new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1900, Integer.valueOf(moisAnneeSelect.get(0)) + 1, 1):new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1899, 0, 1);

    }

    @Override
    public void showBestClient(final TextView amountView, final String amounts, final TextView namesView, final String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.nullToEmpty(amounts));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    @Override
    public void showTotals(final TextView recetteView, final BigDecimal recette, final TextView beneficesView, final BigDecimal benefices, final TextView creditView, final BigDecimal credit, final TextView sommeRecueView, final BigDecimal sommeRecue, final TextView nombreVentesView, final BigDecimal nombreVentes, final TextView nombreProduitsView, final BigDecimal nombreProduits, final TextView nombreCreditView, final BigDecimal nombreCredit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recetteView.setText(FormatUtils.formatPrice(recette));
                beneficesView.setText(FormatUtils.formatPrice(benefices));
                creditView.setText(FormatUtils.formatPrice(credit));
                sommeRecueView.setText(FormatUtils.formatPrice(sommeRecue));
                nombreVentesView.setText(FormatUtils.formatDecimal(nombreVentes));
                nombreProduitsView.setText(FormatUtils.formatDecimal(nombreProduits));
                nombreCreditView.setText(FormatUtils.formatDecimal(nombreCredit));
            }
        });
    }

    @Override
    public void showExpenses(final ArrayList<Depenses> depenses, final RecyclerView recyclerView, final DepensesMensuellesAdapter adapter, final TextView countView, final TextView totalView, final BigDecimal total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                countView.setText(FormatUtils.nullToEmpty(String.valueOf(depenses.size())));
                totalView.setText(FormatUtils.formatPrice(total));
            }
        });
    }

    @Override
    public void setExpensesLoading(boolean loading) {
        if (loading) {
            showDialog(111);
        }else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSales(final TextView amountView, final String amounts, final TextView namesView, final String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.nullToEmpty(amounts));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showDialog(111);
        }else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showBestProduct(final TextView amountView, final String amounts, final TextView namesView, final String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.nullToEmpty(amounts));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    @Override
    public void showFavoriteProducts(final TextView amountView, final String amounts, final TextView namesView, final String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.nullToEmpty(amounts));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    /**
     * Called from every onStart, so each return to this screen builds new fragments and a new
     * adapter. The worker only posts the setup to the UI thread, waits 100 ms and then dismisses
     * the dialog.
     */
    public void loadFragments() {
        showDialog(111);

        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());

                        // Both fragments get the same month bounds, administrator flag and licence
                        // code read in onStart.
                        recettesFragment = new RevenueMonthlyFragment(dateDebut, dateFin, isAdministrateur, codeLicence);
                        pagerAdapter.addFragment(recettesFragment, "Recettes");

                        depensesFragment = new ExpensesMonthlyFragment(dateDebut, dateFin, isAdministrateur, codeLicence);
                        pagerAdapter.addFragment(depensesFragment, "Dépenses");

                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onDetailsClicked() {
        // DetailsRecetteMensuelleActivity rebuilds its own dates from the MoisAnneeSelect list
        // passed here.
        Intent detailIntent = new Intent(this, DetailsRecetteMensuelleActivity.class);
        detailIntent.putExtra("MoisAnneeSelect", moisAnneeSelect);
        detailIntent.putExtra("isAdministrateur", isAdministrateur);
        startActivity(detailIntent);
    }

    @Override
    public void onGraphClicked() {
        Intent graphIntent = new Intent(this, Graph_Activity.class);
        graphIntent.putExtra("Graph", "Mensuel");
        graphIntent.putExtra("MoisAnneeSelect", moisAnneeSelect);
        graphIntent.putExtra("isAdministrateur", isAdministrateur);
        // The graph title is built from list entries 1 and 2, the same text the toolbar subtitle
        // shows.
        graphIntent.putExtra("TitreGraph", "Graphique des recettes du " + moisAnneeSelect.get(1) + " " + moisAnneeSelect.get(2));
        startActivity(graphIntent);
    }

    @Override
    public void onBestClientListClicked() {
        Intent i = new Intent(this, ListeClientsFavorisActivity.class);
        i.putExtra("TypeHistorique", "Mensuel");
        // The subtitle is copied from the toolbar, so it carries the month text and year set in
        // readIntentExtras.
        i.putExtra("SousTitre", toolbar.getSubtitle());
        i.putExtra("isAdministrateur", isAdministrateur);
        i.putExtra("MoisAnneeSelect", moisAnneeSelect);
        startActivity(i);
    }

    @Override
    public void onFavoriteDetailsClicked() {
        Intent i = new Intent(this, ProduitsFavorisActivity.class);
        i.putExtra("SousTitre", toolbar.getSubtitle());
        i.putExtra("isAdministrateur", isAdministrateur);
        i.putExtra("MoisAnneeSelect", moisAnneeSelect);
        i.putExtra("TypeHistorique", "Mensuel");
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique_mensuelle);

        initViews();
        readIntentExtras();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built once and reused; unlike the details screen, it has no title.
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
        // Read before loadFragments because the fragments take the code when they are constructed.
        // Mode 0 is the private mode, and the fallback string is used when no code was stored.
        codeLicence = getSharedPreferences("CodeLicenceAleatoire", 0).getString("CodeAleatoire", "CODE_LICENCE_PAR_DEFAUT");
        loadFragments();
    }
}
