/*
 * Lists one month's sales day by day, with a search field that filters the list. The month comes
 * from the MoisAnneeSelect extra, and initSearch turns it into a start and an end date. loadVentes
 * runs at every onStart and whenever the search field is emptied. It queries the daily figures on
 * a worker thread, builds a new adapter and attaches it on the UI thread, with a progress dialog
 * shown meanwhile.
 */
package com.meldelor.stockgestionmagic.HistoriqueMensuelle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.HistoriqueMensuelleAdapter;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.sql.Date;
import java.util.ArrayList;

public class DetailsRecetteMensuelleActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText searchField;
    private RecyclerView recyclerView;
    private ArrayList<Ventes> ventes;
    private ArrayList<String> moisAnneeSelect;
    private Date dateDebut;
    private Date dateFin;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    private ProgressDialog progressDialog = null;
    /**
     * Null until the first load has built it. It is written by the worker thread and read by the
     * search watcher on the UI thread.
     */
    HistoriqueMensuelleAdapter adapter;

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_historique_vente_mensuelle);
        searchField = (EditText) findViewById(R.id.id_recherche_vente_mensuelle);
        recyclerView = (RecyclerView) findViewById(R.id.id_reclycle_mensuelle);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initSearch() {

        // Index 0 holds the month as a zero-based number, and index 1 goes into the subtitle
        // beside index 2, the year. Missing extras or a non-numeric entry make onCreate fail.
        moisAnneeSelect = getIntent().getExtras().getStringArrayList("MoisAnneeSelect");

        toolbar.setTitle("Details des ventes du mois");
        toolbar.setSubtitle(moisAnneeSelect.get(1) + " " + moisAnneeSelect.get(2));

        // Fin : premier jour du mois suivant (janvier de l'annee suivante apres decembre)
        dateDebut = new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1900, Integer.valueOf(moisAnneeSelect.get(0)), 1);
        // Month indexes 0 to 10 step to the next index in the same year, so index 5 ends at index
        // 6. Index 11 ends at month 0 of the next year. The year string minus 1900 is the offset
        // the Date constructor expects, so minus 1899 gives the year after.
        dateFin = (Integer.valueOf(moisAnneeSelect.get(0)) < 11)? new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1900, Integer.valueOf(moisAnneeSelect.get(0)) + 1, 1):new Date(Integer.valueOf(moisAnneeSelect.get(2)) - 1899, 0, 1);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the field reloads the whole month from the database instead of undoing
                // the filter; text typed before the first load ends has no adapter to filter yet.
                if (!searchField.getText().toString().isEmpty()) {
                    if (adapter != null) adapter.filter(charSequence.toString());
                } else {
                    loadVentes();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Shows dialog 111, built by onCreateDialog, then replaces both the list and the adapter with
     * fresh ones from the database.
     */
    public void loadVentes() {

        showDialog(111);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ventes = VentesDao.findDailyStats(dateDebut, dateFin);

                //Montrer les details des donnees
                adapter = new HistoriqueMensuelleAdapter(ventes);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A RecyclerView may only be changed on the UI thread, so the adapter is
                        // attached through a post.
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
        setContentView(R.layout.activity_details_recette_mensuelle);

        bindViews();
        initSearch();

        // Keeps the soft keyboard closed when the screen opens, even though the search field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built once and reused for every load.
        if (progressDialog == null) {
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
        // Loading here fetches the list again each time the screen becomes visible, for example on
        // return from another screen.
        loadVentes();
    }
}
