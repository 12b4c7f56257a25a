/*
 * Shows the history of one day in two tabs, receipts and expenses, and hosts both fragments by
 * implementing their listener interfaces. onCreate reads the day and role from the launching
 * intent. onStart reads the licence code from shared preferences, then rebuilds the tabs through
 * loadFragments. The fragments report results through the show callbacks, which post their view
 * updates to the main thread. loadFragments and both loading callbacks share the single progress
 * dialog made in onCreateDialog, and messages from either fragment become styled toasts through
 * showToast.
 */
package com.meldelor.stockgestionmagic.HistoriqueJournaliere;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.Graph_Activity;
import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.DepensesAdapter;
import com.meldelor.stockgestionmagic.adapter.FragmentTabsAdapter;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class HistoriqueJournalierActivity extends AppCompatActivity implements DepensesJournaliereFragment.DepensesFragmentListener, RecetteJournaliereFragment.RecetteJournaliereListener {

    //Les variables
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabsAdapter fragment_adapter;
    /**
     * Day shown by both tabs, built from the intent extras and passed to each fragment and to the
     * activities started from here.
     */
    private Date dateSelectionnee;
    public boolean isAdministrateur;
    String codeLicence;
    RecetteJournaliereFragment recette_fragment;
    DepensesJournaliereFragment depense_fragment;
    /**
     * Single progress dialog, created lazily by onCreateDialog and reused for every showDialog
     * call; the dismiss calls rely on an earlier show having created it.
     */
    private ProgressDialog dialog = null;


    /**
     * Sets the toolbar as the action bar; this must run before RecupererIntentDate, which writes
     * the title and subtitle on that toolbar.
     */
    private void Initialisation() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_historique_ventes_depenses);
        setSupportActionBar(toolbar);

        //Recuperer le Tablayout
        tabLayout = (TabLayout) findViewById(R.id.id_tablayout_historique_journalier);

        viewPager = (ViewPager) findViewById(R.id.id_viewpager_historique_journalier);

    }

    private void RecupererIntentDate() {
        int annee = getIntent().getExtras().getInt("Annee");
        int mois = getIntent().getExtras().getInt("Mois");
        int jour = getIntent().getExtras().getInt("Jour");
        // The Date constructor takes the year as an offset from 1900 and a zero-based month, the
        // same values onDetailsClick and onGraphClick put under these keys.
        dateSelectionnee = new Date(annee, mois, jour);
        // Without the extra, the user is treated as a non-administrator.
        isAdministrateur = getIntent().getExtras().getBoolean("isAdministrateur", false);

        toolbar.setTitle("Historique Journalier du");
        toolbar.setSubtitle(DateUtils.formatSqlDate(dateSelectionnee));
    }

    /**
     * Shows the progress dialog, then builds both fragments inside runOnUiThread, because the
     * fragment manager, view pager and tab layout must be changed on the main thread. Each call
     * creates fresh fragments with the current date, role and licence code. The worker itself only
     * waits 100 ms and then dismisses the dialog.
     */
    public void loadFragments() {
        showDialog(111);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Charger les fragments
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Creation de l'adapter
                        fragment_adapter = new FragmentTabsAdapter(getSupportFragmentManager());

                        //Recette Journaliere
                        recette_fragment = new RecetteJournaliereFragment(dateSelectionnee, isAdministrateur, codeLicence);
                        fragment_adapter.addFragment(recette_fragment, "Recettes");

                        //Depens journaliere
                        depense_fragment = new DepensesJournaliereFragment(dateSelectionnee, isAdministrateur, codeLicence);
                        fragment_adapter.addFragment(depense_fragment, "Dépenses");

                        //Ajout aux View Pager
                        viewPager.setAdapter(fragment_adapter);
                        //Mettre a jour le tablayout
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //fin du dialogue
                dialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onDetailsClick() {
        //Details de la recette journaliere
        Intent intent = new Intent(this, DetailsRecetteJournalierActivity.class);
        // Sends the date parts under the same keys and in the same form that RecupererIntentDate
        // reads.
        intent.putExtra("Annee", dateSelectionnee.getYear());
        intent.putExtra("Mois", dateSelectionnee.getMonth());
        intent.putExtra("Jour", dateSelectionnee.getDate());
        intent.putExtra("isAdministrateur", isAdministrateur);
        startActivity(intent);
    }

    @Override
    public void onGraphClick() {
        Intent intent = new Intent(this, Graph_Activity.class);
        intent.putExtra("Annee", dateSelectionnee.getYear());
        intent.putExtra("Mois", dateSelectionnee.getMonth());
        intent.putExtra("Jour", dateSelectionnee.getDate());
        // Marks the graph as daily and builds its title from the formatted date.
        intent.putExtra("Graph", "Journalier");
        intent.putExtra("TitreGraph", "Graphique des recettes du " + DateUtils.formatSqlDate(dateSelectionnee));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique_journaliere);
        Initialisation();
        // Runs after Initialisation because it writes on the toolbar bound there.
        RecupererIntentDate();
        // Keeps the soft keyboard hidden when the screen opens, even though the expense tab has a
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Recuperer le code de la licence
        codeLicence = getSharedPreferences("CodeLicenceAleatoire", MODE_PRIVATE).getString("CodeAleatoire", "evangeliste@stockgestionmagic");
        // Runs on every start, so returning to the activity rebuilds both tabs.
        loadFragments();
    }

    //----------Dialogue Progressbar----------------//

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialog only once, whatever the id, and makes it non-cancellable so the user
        // waits for the load.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("Veuillez patienter...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return dialog;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Used by the receipts tab; it shares id 111 and the same dialog with setDepensesLoading,
        // so either callback can close what the other opened.
        if(isLoading) {
            showDialog(111);
        }else{
            dialog.dismiss();
        }
    }

    //----------------------------------------------------------------RecetteJournaliere----------------------------//

    @Override
    public void showBestClient(TextView amountView, BigDecimal amount, TextView clientNameView, String clientNames) {
        // Posts to the main thread because the fragments may call back from worker threads; the
        // views and values are captured by the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.formatPrice(amount));
                clientNameView.setText(FormatUtils.nullToEmpty(clientNames));
            }
        });
    }

    @Override
    public void showBestProductQuantity(TextView quantityView, BigDecimal quantity, TextView namesView, String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The quantity is formatted as a plain decimal, unlike the amounts, which use the
                // price format.
                quantityView.setText(FormatUtils.formatDecimal(quantity));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    @Override
    public void showBestProductAmount(TextView amountView, BigDecimal amount, TextView namesView, String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountView.setText(FormatUtils.formatPrice(amount));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    /**
     * Called by both fragments; type picks the toast style.
     */
    @Override
    public void showMessage(final String type, final String message) {
        //Montrer un message
        showToast(type, message);
    }

    @Override
    public void showBestProductProfit(TextView profitView, BigDecimal profit, TextView namesView, String names) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The profit is formatted as a plain decimal here, while the other money values
                // use the price format.
                profitView.setText(FormatUtils.formatDecimal(profit));
                namesView.setText(FormatUtils.nullToEmpty(names));
            }
        });
    }

    @Override
    public void showDailyTotals(TextView hpvView, Timestamp hpv, TextView hdvView, Timestamp hdv, TextView recetteView, BigDecimal recette, TextView beneficeView, BigDecimal benefice, TextView creditDetailsView, BigDecimal creditDetails, TextView recuView, BigDecimal recu, TextView nombreVentesView, BigDecimal nombreVentes, TextView nombreProduitsView, BigDecimal nombreProduits, TextView nombreCreditView, BigDecimal nombreCredit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The two timestamps are formatted by DateUtils; the remaining values use the
                // price or decimal format.
                hpvView.setText(DateUtils.formatTimestamp(hpv));
                hdvView.setText(DateUtils.formatTimestamp(hdv));
                recetteView.setText(FormatUtils.formatPrice(recette));
                beneficeView.setText(FormatUtils.formatPrice(benefice));
                creditDetailsView.setText(FormatUtils.formatPrice(creditDetails));
                recuView.setText(FormatUtils.formatPrice(recu));
                nombreVentesView.setText(FormatUtils.formatDecimal(nombreVentes));
                nombreProduitsView.setText(FormatUtils.formatDecimal(nombreProduits));
                nombreCreditView.setText(FormatUtils.formatDecimal(nombreCredit));
            }
        });
    }

    //-------------------------------------------DEPENSES-----------------------------------------------//

    @Override
    public void showDepensesList(final ArrayList<Depenses> depenses, final RecyclerView recyclerView, final DepensesAdapter adapter, final TextView countLabel, final TextView totalLabel, final BigDecimal montantGlobalDepenses) {
        // Called from the expense fragment's worker thread, so the adapter swap and label updates
        // are posted to the main thread. The count comes from the list size, so three expenses
        // show "3".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                countLabel.setText(FormatUtils.nullToEmpty(depenses.size() + ""));
                totalLabel.setText(FormatUtils.formatPrice(montantGlobalDepenses));
            }
        });
    }

    @Override
    public void setDepensesLoading(boolean isLoading) {
        // The false call arrives from the loader's worker thread and dismisses the shared dialog
        // directly.
        if(isLoading) {
            showDialog(111);
        }else{
            dialog.dismiss();
        }
    }

    /**
     *
     * @param type : Information,Validation,Erreur
     * @param message : Message a afficher
     */
    public void showToast(String type, String message){
        // type must be one of the three values the switch handles; each one picks its own layout
        // and its own message view.
        LayoutInflater layoutInflater = getLayoutInflater();
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View toastLayout = null;
        TextView toastMessage = null;

        switch (type){
            case "Information":
                toastLayout = layoutInflater.inflate(R.layout.toast_information,(ViewGroup) findViewById(R.id.id_toast_info));
                toastMessage = (TextView) toastLayout.findViewById(R.id.id_message_toast_info);
                break;
            case "Validation":
                toastLayout = layoutInflater.inflate(R.layout.toast_ajouter,(ViewGroup) findViewById(R.id.id_toast_ajouter));
                toastMessage = (TextView) toastLayout.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Erreur":
                toastLayout = layoutInflater.inflate(R.layout.toast_erreur,(ViewGroup) findViewById(R.id.id_toast_erreur));
                toastMessage = (TextView) toastLayout.findViewById(R.id.id_message_toast_erreur);
                break;
        }
        // The message goes into whichever view the chosen layout provides, and that layout becomes
        // the toast's view.
        toastMessage.setText(message);
        toast.setView(toastLayout);
        toast.show();
    }

}
