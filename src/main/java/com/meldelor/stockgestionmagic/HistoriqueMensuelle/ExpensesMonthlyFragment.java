/*
 * Shows one period's expenses as a list of daily totals with their sum, and filters that list by
 * the date text typed in the search field. The constructor stores the period and flags in the
 * arguments, and onCreate reads them back. onCreateView binds the views and wires the search, then
 * onResume starts loadExpenses. loadExpenses fetches the daily totals on a new thread, loads the
 * access flags, sums the amounts into total, and hands the list, views, adapter and sum to the
 * host, which must implement ExpensesListener or onAttach throws. The search filters the depenses
 * field that the latest load filled.
 */
package com.meldelor.stockgestionmagic.HistoriqueMensuelle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.DepensesMensuellesAdapter;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.Depenses;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ExpensesMonthlyFragment extends Fragment {


    /**
     * Permission flags filled by initAccesses, one key each; they stay null until the first load
     * runs.
     */
    VendeurAccess consultationAccess;
    VendeurAccess ajoutAccess;
    VendeurAccess modificationAccess;
    VendeurAccess suppressionAccess;
    // Les dépenses de la période
    ArrayList<Depenses> depenses = new ArrayList<>();
    //variables de la vue
    private TextView totalView;
    private TextView countView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DepensesMensuellesAdapter adapter;
    private EditText searchField;
    /**
     * Sum of getTotalMontant over depenses. Each load resets it to zero and rebuilds it, so a
     * reload never adds onto the previous sum.
     */
    BigDecimal total = BigDecimal.ZERO;

    /**
     * Period bounds passed to DepensesDao.getDailyTotals; they are set only in onCreate, from the
     * arguments.
     */
    private Date startDate;
    private Date endDate;

    public boolean isAdministrateur;
    String codeLicence;
    /**
     * Reçoit les dépenses chargées et l'état du chargement
     */
    private ExpensesListener listener;


    /**
     * Runs on the load thread during every loadExpenses, so permission changes apply at the next
     * resume.
     */
    public void initAccesses() {
        consultationAccess = ParametreBooleanDao.loadAccess("ConsultationMesD\u00e9penses");
        ajoutAccess = ParametreBooleanDao.loadAccess("AjouterMesD\u00e9penses");
        modificationAccess = ParametreBooleanDao.loadAccess("ModifierMesD\u00e9penses");
        suppressionAccess = ParametreBooleanDao.loadAccess("SuppressionMesD\u00e9penses");
    }

    /**
     * The period and flags go into the arguments, so a fragment the system recreates through the
     * no-argument constructor gets them back in onCreate.
     */
    public ExpensesMonthlyFragment(Date startDate, Date endDate, boolean isAdministrateur, String codeLicence) {
        layoutManager = new LinearLayoutManager(getContext());
        Bundle arguments = new Bundle();
        arguments.putSerializable("startDate", startDate);
        arguments.putSerializable("endDate", endDate);
        arguments.putBoolean("isAdministrateur", isAdministrateur);
        arguments.putString("codeLicence", codeLicence);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; the period then comes from the saved arguments.
     */
    public ExpensesMonthlyFragment() {
    }

    /**
     * Afficher les dépenses
     *
     * @param depenses
     */
    private void showExpenses(ArrayList<Depenses> depenses) {

        // A fresh adapter over the given list replaces the shown one, so the RecyclerView shows
        // exactly that list.
        adapter = new DepensesMensuellesAdapter(depenses, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Recherche : filtrage automatique des dépenses pendant la saisie
     */
    @SuppressLint("ResourceAsColor")
    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Depenses> depensesTrouvees = new ArrayList<>();
                // An empty field restores the full list; any other text shows only the matching
                // rows, possibly none.
                if (!searchField.getText().toString().isEmpty()) {
                    for (Depenses depense : depenses) {
                        // Each row is one day's total, so the day's date (as the row shows it) is
                        // compared with both sides upper-cased; the match ignores case.
                        if (depense.getDate().toLocaleString().toUpperCase().contains(s.toString().toUpperCase())) {
                            depensesTrouvees.add(depense);
                        }
                    }
                    showExpenses(depensesTrouvees);
                } else {
                    showExpenses(depenses);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void bindViews(View view) {
        totalView = view.findViewById(R.id.id_montant_depense_mensuelle);
        countView = view.findViewById(R.id.id_nombre_depenses_depense_mensuelle);
        searchField = view.findViewById(R.id.id_recherche_depense_mensuelle);
        recyclerView = view.findViewById(R.id.id_reclycle_depense_mensuelle);
        // Built again here, where the fragment has a context; rows can't be laid out until a
        // layout manager is set.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historique_depenses_mensuelles, container, false);
        bindViews(view);
        // The watcher reads the depenses field on each change, so it filters whatever the latest
        // load stored.
        setupSearch();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ExpensesListener; any other host fails at attach time.
        if (context instanceof ExpensesListener) {
            listener = (ExpensesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        startDate = (Date) getArguments().getSerializable("startDate");
        endDate = (Date) getArguments().getSerializable("endDate");
        isAdministrateur = getArguments().getBoolean("isAdministrateur");
        codeLicence = getArguments().getString("codeLicence");
    }

    public void loadExpenses() {
        // The worker keeps the host it starts with, as onDetach clears the field.
        final ExpensesListener listener = this.listener;
        // The host gets loading true before the thread starts, and false only after the results
        // are handed over.
        listener.setExpensesLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                depenses = DepensesDao.getDailyTotals(startDate, endDate);
                total = BigDecimal.ZERO;
                // Built on the worker thread and passed to the host along with the list it wraps.
                adapter = new DepensesMensuellesAdapter(depenses, ExpensesMonthlyFragment.this);
                initAccesses();
                // Example: daily amounts 1500, 2000 and 500 give a total of 4000; an empty period
                // leaves the total at zero.
                for (Depenses depense : depenses) {
                    total = total.add(depense.getTotalMontant());
                }
                try {
                    // An interrupt during the 100 ms pause is only printed; the hand-over still
                    // happens.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The host gets the list, its adapter, the count and total views and the sum, and
                // does the display itself.
                listener.showExpenses(depenses, recyclerView, adapter, countView, totalView, total);
                listener.setExpensesLoading(false);
            }
        }).start();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later calls can no longer reach a host that is gone; a load already running keeps its
        // own reference.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queries the period again, so the list and sum are rebuilt from the database.
        loadExpenses();
    }

    /**
     * Implemented by the host activity: it receives the loaded data with the views to fill, plus
     * the loading state.
     */
    public interface ExpensesListener {

        void showExpenses(ArrayList<Depenses> depenses, RecyclerView recyclerView, DepensesMensuellesAdapter adapter, TextView countView, TextView totalView, BigDecimal total);

        void setExpensesLoading(boolean loading);

    }
}
