/*
 * Lists client sales totals for one day, month or year, chosen by the launching intent, with a
 * search box over the results. onCreate binds the views, reads the subtitle and period type, and
 * installs the search watcher; onStart then calls loadData. loadData shows the shared progress
 * dialog and, on a worker thread, computes startDate and endDate for the selected period. It then
 * asks VentesDao for client totals in that range and posts a new ClientFavorisAdapter to the list
 * on the UI thread. Clearing the search field runs the whole load again.
 */
package com.meldelor.stockgestionmagic.ProduitsClientFavoris;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.ClientFavorisAdapter;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.sql.Date;
import java.util.ArrayList;

public class ListeClientsFavorisActivity extends android.support.v7.app.AppCompatActivity {

    private Toolbar toolbar;
    private EditText searchField;
    private RecyclerView recyclerView;
    /**
     * Written by the worker thread and read afterwards by the UI-thread runnable that the same
     * worker posts.
     */
    private ArrayList<Ventes> sales;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Built once by onCreateDialog and reused for every showDialog(111), so loadData dismisses the
     * same instance it showed.
     */
    private ProgressDialog progressDialog = null;
    ClientFavorisAdapter adapter;
    private String subtitle;
    /**
     * Selects the loader in loadData: "Journalier", "Mensuel" or "Annuel".
     */
    private String historyType;
    private Date startDate;
    private Date endDate;
    private ArrayList<String> monthYearSelection;
    private String yearSelection;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_client_favoris);
        searchField = findViewById(R.id.id_recherche_client_favoris);
        recyclerView = findViewById(R.id.id_reclycle_client_favoris);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void readParams() {

        // The launching intent must carry extras; missing keys fall back to the defaults given
        // here.
        subtitle = getIntent().getExtras().getString("SousTitre", "");
        historyType = getIntent().getExtras().getString("TypeHistorique", "graph");

        toolbar.setTitle("Clients favoris");
        toolbar.setSubtitle(subtitle);


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!searchField.getText().toString().isEmpty()) {
                    // Text typed before the first load ends is applied when the load ends.
                    if (adapter != null) adapter.filter(s.toString());
                }
                else{
                    loadData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadDaily() {
        final int year = getIntent().getExtras().getInt("Annee", 0);
        final int month = getIntent().getExtras().getInt("Mois", 0);
        final int day = getIntent().getExtras().getInt("Jour", 0);
        startDate = new Date(year, month, day);
        // The end is one day after the start. The Date constructor rolls a day past the end of the
        // month into the next month, so the range always spans a single day.
        endDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate() + 1);
        sales = VentesDao.findClientTotals(startDate, endDate, false);
    }

    private void loadMonthly() {
        // the selection holds the month at index 0 and the year at index 2
        monthYearSelection = getIntent().getExtras().getStringArrayList("MoisAnneeSelect");
        // Date takes the year minus 1900 and a zero-based month, so the selection's month number
        // is used as is, with day 1 as the start.
        startDate = new Date(Integer.valueOf(monthYearSelection.get(2)) - 1900, Integer.valueOf(monthYearSelection.get(0)), 1);
        // The end is the first day of the following month. Month 11 wraps to month 0 of the next
        // year, written as year minus 1899. For example, month 4 ends at month 5 of the same year,
        // and month 11 ends at month 0 one year later.
        endDate = (Integer.valueOf(monthYearSelection.get(0)) < 11) ? new Date(Integer.valueOf(monthYearSelection.get(2)) - 1900, Integer.valueOf(monthYearSelection.get(0)) + 1, 1) : new Date(Integer.valueOf(monthYearSelection.get(2)) - 1899, 0, 1);
        sales = VentesDao.findClientTotals(startDate, endDate, false);
    }

    private void loadYearly() {
        yearSelection = getIntent().getExtras().getString("AnneeSelect");
        // The range runs from the first day of the selected year to the first day of the next,
        // using the same 1900-based year.
        startDate = new Date(Integer.valueOf(yearSelection) - 1900, 0, 1);
        endDate = new Date(Integer.valueOf(yearSelection) - 1899, 0, 1);

        sales = VentesDao.findClientTotals(startDate, endDate, false);
    }

    public void loadData() {
        // Id 111 makes onCreateDialog return the single cached progress dialog.
        showDialog(111);

        // The period computation and the database query run off the UI thread; only the adapter
        // swap is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The default type "graph", or any other unknown value, runs no loader, so the
                // query range and sales keep their earlier values.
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


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built over the full result each time, so filtering
                        // always starts from the unfiltered totals.
                        adapter = new ClientFavorisAdapter(sales);
                        // A search still in the field, e.g. on return to the screen, applies to
                        // the reloaded list.
                        if (!searchField.getText().toString().isEmpty()) adapter.filter(searchField.getText().toString());
                        recyclerView.setAdapter(adapter);
                    }
                });

                progressDialog.dismiss();

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_client_favoris);
        bindViews();
        readParams();
        // Keeps the soft keyboard hidden on entry even though the screen has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creating the dialog only once keeps a single instance in the field for loadData to show
        // and dismiss.
        if (progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Chargement des données.");
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the activity reloads the totals for the same
        // period.
        loadData();
    }

}
