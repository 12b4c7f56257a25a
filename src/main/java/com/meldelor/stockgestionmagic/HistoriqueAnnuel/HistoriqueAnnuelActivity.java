/*
 * Shows a year's history as two tabs, revenue and expenses, and serves as the callback target for
 * both tab fragments. onCreate reads the year and admin flag and derives a range from January 1 of
 * that year to January 1 of the next. onStart reads the licence code from shared preferences and
 * calls loadTabs, which builds both fragments with the range, flag and code and attaches them to
 * the ViewPager. The listener methods post text and adapter updates to the UI thread and show or
 * dismiss a single shared progress dialog. The click callbacks open the detail, graph,
 * favourite-client and favourite-product screens, passing the year and admin flag as extras.
 */
package com.meldelor.stockgestionmagic.HistoriqueAnnuel;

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

/**
 * Implementing both fragments' listener interfaces lets the two tabs share this activity's
 * progress dialog and its UI-thread posting.
 */
public class HistoriqueAnnuelActivity extends AppCompatActivity implements DepensesMensuellesFragment.OnDepensesListener ,
RecetteAnnuelleFragment.OnRecetteListener


{

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;
    private Date startDate,endDate;
    private  String anneeSelect;
public boolean isAdmin;

    /**
     * One dialog serves loadTabs, setLoading and setDepensesLoading. onCreateDialog creates it on
     * the first showDialog call, so a dismiss relies on a showDialog having run first.
     */
    private ProgressDialog progressDialog=null;

    RecetteAnnuelleFragment recettesFragment;
    DepensesMensuellesFragment depensesFragment;
    /**
     * Set in onStart and passed to both fragments when loadTabs builds them.
     */
    String licenceCode;



    private void initViews() {

        toolbar=(Toolbar)findViewById(R.id.toolbar_historique_annuel);
        setSupportActionBar(toolbar);

        tabLayout=(TabLayout) findViewById(R.id.id_tablayout_historique_annuel);
        viewPager=(ViewPager) findViewById(R.id.id_viewpager_historique_annuel);



    }

    private void initData() {

        // The extras must be present, and the year string must parse as an integer for the two
        // range lines below.
        anneeSelect=this.getIntent().getExtras().getString("AnneeSelect");
        toolbar.setTitle("Historique annuel");
       toolbar.setSubtitle(anneeSelect);
 isAdmin=getIntent().getExtras().getBoolean("isAdministrateur",false);

  // A year Y becomes January 1 of Y; Y-1899 equals (Y+1)-1900, so endDate is January 1 of Y+1, and
  // month 0 is January.
  startDate= new Date(Integer.valueOf(anneeSelect)-1900  ,0,1);
 endDate=new Date(Integer.valueOf(anneeSelect)-(1899),0,1);
    }

    @Override
    public void showBestClient(final TextView bestClientAmount, final String clientAmounts, final TextView bestClientName, final String clientNames) {
        runOnUiThread(new Runnable() {
            public void run() {
                bestClientAmount.setText(FormatUtils.nullToEmpty(clientAmounts));
                bestClientName.setText(FormatUtils.nullToEmpty(clientNames));
            }
        });
    }

    @Override
    public void showSummary(final TextView revenueText, final BigDecimal revenue, final TextView profitText, final BigDecimal profit, final TextView creditDetailsText, final BigDecimal credit, final TextView receivedText, final BigDecimal received, final TextView salesCountText, final BigDecimal salesCount, final TextView productsSoldText, final BigDecimal productsSoldCount, final TextView creditSalesCountText, final BigDecimal creditSalesCount) {
        runOnUiThread(new Runnable() {
            public void run() {
                revenueText.setText(FormatUtils.formatPrice(revenue));
                profitText.setText(FormatUtils.formatPrice(profit));
                creditDetailsText.setText(FormatUtils.formatPrice(credit));
                receivedText.setText(FormatUtils.formatPrice(received));
                salesCountText.setText(FormatUtils.formatDecimal(salesCount));
                productsSoldText.setText(FormatUtils.formatDecimal(productsSoldCount));
                creditSalesCountText.setText(FormatUtils.formatDecimal(creditSalesCount));
            }
        });
    }

    @Override
    public void showDepenses(final ArrayList<Depenses> depenses, final RecyclerView mRecycler, final DepensesMensuellesAdapter mMonthlyDetailsAdapter, final TextView tvNbre, final TextView tvTotalExpenses, final BigDecimal totalExpenses) {
        runOnUiThread(new Runnable() {
            public void run() {
                mRecycler.setAdapter(mMonthlyDetailsAdapter);
                // The count shown is the size of the list passed in, not a count read from the
                // adapter.
                tvNbre.setText(FormatUtils.nullToEmpty(depenses.size() + ""));
                tvTotalExpenses.setText(FormatUtils.formatPrice(totalExpenses));
            }
        });
    }

    @Override
    public void setDepensesLoading(final boolean displayed) {
        // This works on the same dialog as setLoading, so whichever tab reports false first
        // dismisses the dialog for both tabs.
        if(displayed){
            this.showDialog(111);

        }else {

            progressDialog.dismiss();
        }
    }

    @Override
    public void showSales(final TextView bestProductAmount,final String productAmounts, final TextView bestProductName, final String productNames) {
        runOnUiThread(new Runnable() {
            public void run() {
                bestProductAmount.setText(FormatUtils.nullToEmpty(productAmounts));
                bestProductName.setText(FormatUtils.nullToEmpty(productNames));

            }
        });
    }

    @Override
    public void setLoading(final boolean displayed) {
        if(displayed){
            this.showDialog(111);

        }else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProducts(final TextView bestProductQty, final String productQuantities, final TextView bestProductQtyName, final String productQtyNames) {
        runOnUiThread(new Runnable() {
            public void run() {
                bestProductQty.setText(FormatUtils.nullToEmpty(productQuantities));
                bestProductQtyName.setText(FormatUtils.nullToEmpty(productQtyNames));
            }
        });
    }

    @Override
    public void showFavorites(final TextView bestProfitAmount, final String profitAmounts, final TextView bestProfitName, final String profitNames) {
        runOnUiThread(new Runnable() {
            public void run() {
                bestProfitAmount.setText(FormatUtils.nullToEmpty(profitAmounts));
                bestProfitName.setText(FormatUtils.nullToEmpty(profitNames));
            }
        });
    }

    /**
     * The worker thread only posts the tab setup to the UI thread, sleeps 100 ms and then
     * dismisses the dialog; the fragments are built on the UI thread.
     */
    public void loadTabs(){


        this.showDialog(111);
        new Thread(new Runnable() {
            public void run() {




                runOnUiThread(new Runnable() {
                    public void run() {

                        // A new pager adapter and new fragments are created each time onStart
                        // runs.
                        pagerAdapter= new FragmentTabsAdapter(HistoriqueAnnuelActivity.this.getSupportFragmentManager());

                        // licenceCode is read in onStart before loadTabs, so the load sees the
                        // stored value.
                        recettesFragment= new RecetteAnnuelleFragment(startDate,endDate,isAdmin,licenceCode);
                        // Tab order is Recettes then Dépenses; the second argument becomes the tab
                        // title.
                        pagerAdapter.addFragment(recettesFragment, "Recettes");


                        depensesFragment= new DepensesMensuellesFragment(startDate,endDate,isAdmin,licenceCode);
                        pagerAdapter.addFragment(depensesFragment, "Dépenses");

                        viewPager.setAdapter(pagerAdapter);
                        // This is called after setAdapter so the tabs are built from the adapter's
                        // pages and titles.
                        tabLayout.setupWithViewPager(viewPager);

                    }
                });

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


              // The dismiss happens after the fixed sleep and does not wait for the fragments' own
              // loads; they show the dialog again through setLoading or setDepensesLoading.
              progressDialog.dismiss();

            }

        }).start();


    }

    @Override
    public void onDetailsClick() {

        Intent intent= new Intent(HistoriqueAnnuelActivity.this, DetailsRecetteAnnuelleActivity.class);
        // The keys "AnneeSelect" and "isAdministrateur" match the ones
        // DetailsRecetteAnnuelleActivity.initData reads.
        intent.putExtra("AnneeSelect",anneeSelect);
        intent.putExtra("isAdministrateur", isAdmin);

        startActivity(intent);

    }

    @Override
    public void onGraphClick() {

        Intent intent = new Intent(HistoriqueAnnuelActivity.this, Graph_Activity.class);
        intent.putExtra("Graph","Annuel");
        intent.putExtra("AnneeSelect",anneeSelect);
        intent.putExtra("isAdministrateur", isAdmin);

        // The graph title is built from the selected year.
        intent.putExtra("TitreGraph","Graphique des recettes de l'année " +anneeSelect);

        startActivity(intent);
     }
    @Override
    public void onBestClientListClick() {
        Intent intent = new Intent(HistoriqueAnnuelActivity.this, ListeClientsFavorisActivity.class);

        intent.putExtra("TypeHistorique", "Annuel");
        // The subtitle holds the year string set in initData.
        intent.putExtra("SousTitre", toolbar.getSubtitle());
        intent.putExtra("isAdministrateur", isAdmin);
        intent.putExtra("AnneeSelect",anneeSelect);
        startActivity(intent);

    }

    @Override
    public void onFavoritesClick() {
        Intent intent = new Intent(HistoriqueAnnuelActivity.this, ProduitsFavorisActivity.class);
        intent.putExtra("SousTitre", toolbar.getSubtitle());
        intent.putExtra("isAdministrateur", isAdmin);
        intent.putExtra("AnneeSelect",anneeSelect);
        intent.putExtra("TypeHistorique", "Annuel");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_historique_annuel);

         initViews();
         initData();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if(progressDialog==null){
            progressDialog= new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }
        return progressDialog;

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mode 0 is MODE_PRIVATE; the second getString argument is returned when no code has been
        // stored under "CodeAleatoire".
        licenceCode=getSharedPreferences("CodeLicenceAleatoire",0).getString("CodeAleatoire","DEFAULT_LICENCE_CODE_PLACEHOLDER");

        this.loadTabs();
    }
}
