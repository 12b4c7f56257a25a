/*
 * Draws a line chart of sales for one day, month or year, chosen by the "Graph" intent extra.
 * loadGraphData shows a spinner, loads the sales for the chosen period on a worker thread, then
 * builds the chart on the UI thread. Each sale becomes one point, numbered from 1 in list order.
 */
package com.meldelor.stockgestionmagic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;
import com.meldelor.stockgestionmagic.model.Ventes;

import java.sql.Date;
import java.util.ArrayList;

public class Graph_Activity extends AppCompatActivity implements OnChartValueSelectedListener {

    private LineChart chart;
    private Date date;
    private String titreGraph;
    private Date startDate;
    private Date endDate;
    private String selectedYear;
    String graphType;
    private ProgressDialog progressDialog = null;
    private ArrayList<Ventes> ventes;
    /**
     * Palette from MPAndroidChart; updateChart picks one colour from it based on the number of
     * points.
     */
    int[] colors =  ColorTemplate.VORDIPLOM_COLORS;
    private boolean isAdministrateur;
    Float valeurInitiale = 0f;

    /**
     * Starts both strings empty; onCreate replaces them with the intent extras before any loading
     * starts.
     */
    public Graph_Activity() {
        titreGraph = new String();
        graphType = new String();
    }

    /**
     * The three extras go straight to the Date constructor, which reads the year as an offset from
     * 1900 and the month as zero-based. The end date uses day + 1, which the lenient constructor
     * rolls into the next month or year at the end of a month.
     */
    private void loadDailyVentes() {
        int y = getIntent().getExtras().getInt("Annee",0);
        int m = getIntent().getExtras().getInt("Mois",0);
        int d = getIntent().getExtras().getInt("Jour",0);
        date = new Date(y, m, d);
        ventes = VentesDao.findBetween(date, new Date(date.getYear(), date.getMonth(), date.getDate() + 1));
    }

    /**
     * Index 0 of the extra holds the month number and index 2 the full year; the year is reduced
     * by 1900 for the Date constructor. The period runs from the 1st of that month to the 1st of
     * the next, so month 4 gives the range month 4 day 1 to month 5 day 1 of the same year.
     */
    private void loadMonthlyVentes() {
        ArrayList<String> dateSelect = getIntent().getExtras().getStringArrayList("MoisAnneeSelect");
        startDate = new Date(Integer.valueOf(dateSelect.get(2)) - 1900, Integer.valueOf(dateSelect.get(0)), 1);
        // Months 0 to 10 can simply add one; only month 11 needs the year roll-over.
        if(Integer.valueOf(dateSelect.get(0)) < 11){
            endDate = new Date(Integer.valueOf(dateSelect.get(2)) - 1900, Integer.valueOf(dateSelect.get(0)) + 1, 1);
        }else{
            // décembre : la période se termine le 1er janvier de l'année suivante
            endDate = new Date(Integer.valueOf(dateSelect.get(2)) - 1899, 0, 1);
        }
        ventes = VentesDao.findDailyStats(startDate, endDate);
    }

    /**
     * Subtracting 1899 instead of 1900 gives the next year, so the range covers one full year from
     * its 1st of January.
     */
    private void loadYearlyVentes(){
        selectedYear = getIntent().getExtras().getString("AnneeSelect");
        startDate = new Date(Integer.valueOf(selectedYear) - 1900, 0, 1);
        endDate = new Date(Integer.valueOf(selectedYear) - 1899, 0, 1);
        ventes = VentesDao.findMonthlyStats(startDate, endDate);
    }

    /**
     * Daily charts plot each sale's amount; monthly and yearly charts plot the totals returned by
     * the stats queries.
     */
    private void updateChart() {
        LineData data = new LineData();
        int x = 1;
        ArrayList<Entry> yValues = new ArrayList<>();

        for (Ventes vente : ventes) {
            Entry entry;
            if(graphType.contains("Journalier")){
                entry = new Entry(x, vente.getSaleAmount().floatValue());
            }else{
                entry = new Entry(x, vente.getSalesTotal().floatValue());
            }
            yValues.add(entry);
            x += 1;
        }


        LineDataSet set = new LineDataSet(yValues, titreGraph);
        set.setLineWidth(2.5f);
        set.setCircleRadius(4.5f);
        set.setColor(Color.rgb(240, 99, 99));
        set.setCircleColor(Color.rgb(240, 99, 99));
        set.setValueTextColor(Color.rgb(190, 190, 190));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.setLineWidth(2.5f);
        set.setCircleRadius(4.5f);
        // After the loop x is n+1, so the colour depends on the point count. For example,
        // 3 sales pick colors[4 % colors.length].
        set.setColor(colors[x % colors.length]);
        set.setCircleColor(colors[x % colors.length]);


        set.setValueTextColor(colors[x % colors.length]);
        set.setValueTextSize(10f);

        set.setFillColor(colors[x % colors.length]);

        data.addDataSet(set);

        chart.setData(data);
        chart.notifyDataSetChanged();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }


    /**
     * graphType must match "Journalier", "Mensuel" or "Annuel" exactly to load data; any other
     * value loads nothing and leaves ventes as it was.
     */
    public void loadGraphData() {
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {

                switch (graphType) {
                    case "Journalier":
                        loadDailyVentes();
                        break;
                    case "Mensuel":
                        loadMonthlyVentes();
                        break;
                    case "Annuel":
                        loadYearlyVentes();
                        break;

                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The chart is a view, so updateChart is posted to the UI thread. The spinner is
                // dismissed from the worker thread right after the post, possibly before the chart
                // redraws.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateChart();
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graphy);
        chart = (LineChart) findViewById(R.id.id_graph);


        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setData(new LineData());
         // Read before loadGraphData, because the worker thread switches on graphType and
         // updateChart labels the data set with titreGraph.
         titreGraph = getIntent().getExtras().getString("TitreGraph", "Graphique");
         graphType = getIntent().getExtras().getString("Graph", "graph");
         isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);
        loadGraphData();
    }

    /**
     * Built once and reused for every showDialog call whatever the id; it cannot be cancelled, so
     * it stays up until loadGraphData dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Chargement des données.");
            progressDialog.setMessage("Veuillez patienter...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }
}
