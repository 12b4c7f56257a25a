/*
 * Shows the chosen year's sales broken down by month in a searchable list. initData reads the year
 * from the intent extras and turns it into a range from January 1 of that year to January 1 of the
 * next. onStart calls loadVentes, which shows the progress dialog, runs the query on a worker
 * thread and hands a new adapter to the RecyclerView on the UI thread. Typing in the search field
 * filters the current adapter, and emptying the field runs the load again. initViews must run
 * before initData, because initData writes to the toolbar and attaches a listener to the search
 * field.
 */
package com.meldelor.stockgestionmagic.HistoriqueAnnuel;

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
import com.meldelor.stockgestionmagic.adapter.HistoriqueAnnuelAdapter;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.sql.Date;
import java.util.ArrayList;

public class DetailsRecetteAnnuelleActivity extends AppCompatActivity {




    private Toolbar toolbar;
    private EditText searchField;
    private RecyclerView recyclerView;
    HistoriqueAnnuelAdapter  adapter;
    private ArrayList<Ventes> ventes;
    private Date startDate,endDate;
    private String anneeSelect;
    private LinearLayoutManager layoutManager=new LinearLayoutManager(this);
    private ProgressDialog progressDialog=null;

    public boolean isAdmin;

    private void initViews() {


        toolbar=(Toolbar) findViewById(R.id.toolbar_historique_vente_mensuelle);
        searchField=(EditText) findViewById(R.id.id_recherche_vente_mensuelle);
        recyclerView=(RecyclerView) findViewById(R.id.id_reclycle_mensuelle);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {

        // getExtras() is expected to be non-null, and "AnneeSelect" must be a year string that
        // Integer.valueOf can parse, or the range lines below throw NumberFormatException.
        anneeSelect= this.getIntent().getExtras().getString("AnneeSelect");
          toolbar.setTitle("Details des ventes par mois");

          toolbar.setSubtitle(this.anneeSelect);

        // The flag defaults to false when the caller did not set the extra.
        isAdmin=getIntent().getExtras().getBoolean("isAdministrateur",false);

        // Uses the java.sql.Date (year-1900, month, day) constructor with month 0 as January. A
        // year Y gives startDate January 1 of Y, and Y-1899 equals (Y+1)-1900, so endDate is
        // January 1 of the following year.
        startDate= new Date(Integer.valueOf(anneeSelect)-1900  ,0,1);
        endDate=new Date(Integer.valueOf(anneeSelect)-(1899),0,1);


     searchField.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Clearing the field reloads from the database instead of unfiltering, since the
             // adapter is replaced on each load; text typed before the first load ends has no
             // adapter to filter yet.
             if (!searchField.getText().toString().isEmpty()){
                 if (adapter != null) adapter.filter(s.toString());

             }
             else if(searchField.getText().toString().isEmpty()){
                 loadVentes();

             }

         }

         @Override
         public void afterTextChanged(Editable s) {

         }
     });

    }

    public void loadVentes(){

        // The first showDialog call goes through onCreateDialog, which creates progressDialog; the
        // worker thread later dismisses that same instance.
        this.showDialog(111);
        new Thread(new Runnable() {
            public void run() {


                // ventes and adapter are fields written here on the worker thread and read by the
                // UI runnable below.
                ventes = VentesDao.findMonthlyStats(startDate, endDate);



         // Each load builds a fresh adapter, so a filter applied to the previous adapter does not
         // carry over.
         adapter= new HistoriqueAnnuelAdapter(ventes);

                try {

                    // The worker pauses 100 ms before posting the adapter; an interrupt is only
                    // printed, and the load carries on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                         // The adapter is attached inside runOnUiThread because views may only be
                         // changed on the UI thread.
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

         initViews();
         initData();

        // Keeps the soft keyboard hidden on entry even though the search field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The dialog is built once and returned for every showDialog call, whatever the id.
        if(progressDialog==null){
            progressDialog= new ProgressDialog(this);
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
        // Reloads each time the activity becomes visible again, which also drops any filter that
        // was applied.
        this.loadVentes();
    }
}
