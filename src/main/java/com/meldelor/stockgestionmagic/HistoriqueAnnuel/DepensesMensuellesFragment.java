/*
 * Shows expense totals for a date period as a list, with a search box that narrows the rows by
 * their date text. The constructor stores its four values in the argument bundle, and onCreate
 * reads them back into fields. onAttach keeps the host as the listener. Each onResume calls
 * loadDepenses, which queries the totals and access flags on a background thread, sums the amounts
 * and passes the list, adapter, target views and total to the host to display. The search watcher
 * filters whatever depensesList holds when a key is typed, so it sees the rows from the most
 * recent load.
 */
package com.meldelor.stockgestionmagic.HistoriqueAnnuel;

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

/**
 * Fragment listing the expenses between startDate and endDate, with a search box that filters by
 * date; data loading and display are delegated to the host activity through
 * OnDepensesListener.
 */
@SuppressLint("ValidFragment")
public class DepensesMensuellesFragment extends Fragment {


    private EditText searchField;
    private RecyclerView recyclerView;
    /**
     * Starts empty, so a search typed before the first load finishes matches nothing; the worker
     * thread in loadDepenses replaces the whole list rather than adding to it.
     */
    ArrayList<Depenses> depensesList = new ArrayList<>();
    VendeurAccess consultAccess;
    VendeurAccess addAccess;
    VendeurAccess editAccess;
    VendeurAccess deleteAccess;
    public boolean isAdmin;
    String licenceCode;
    /**
     * Reset to zero at the start of every load, so repeated resumes do not add the same amounts
     * twice.
     */
    BigDecimal total = BigDecimal.ZERO;
    private TextView amountText;
    private TextView countText;

    private DepensesMensuellesAdapter adapter;
    /**
     * bindViews replaces this with a manager built once the fragment has a context.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    private Date startDate;
    private Date endDate;

    private OnDepensesListener listener;

    /**
     * The dates, flag and licence code go into the arguments, so a fragment the system recreates through
     * the no-argument constructor gets them back in onCreate.
     */
    public DepensesMensuellesFragment(Date startDate, Date endDate,boolean isAdmin, String licenceCode) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("startDate", startDate);
        arguments.putSerializable("endDate", endDate);
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putString("licenceCode", licenceCode);
        setArguments(arguments);

    }

    public DepensesMensuellesFragment() {
    }


    /**
     * Builds a fresh adapter on each keystroke; the adapter field set by loadDepenses is left as
     * it was.
     */
    private void updateList(ArrayList<Depenses> items) {
        recyclerView.setAdapter(new DepensesMensuellesAdapter(items, this));
    }



    @SuppressLint("ResourceAsColor")
    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ArrayList<Depenses> tempList = new ArrayList<>();

                // An empty box puts back the full loaded list instead of an empty result.
                if (!searchField.getText().toString().isEmpty()) {
                    for (Depenses item : depensesList) {
                        // Monthly total rows carry no label, so only their date text is matched.
                        if (item.getDate().toString().toUpperCase().contains(s.toString())) {


                            tempList.add(item);
                        }
                    }
                    updateList(tempList);

                } else updateList(depensesList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void bindViews(View view ) {

        amountText = (TextView) view.findViewById(R.id.id_montant_depense_mensuelle);
        countText = (TextView) view.findViewById(R.id.id_nombre_depenses_depense_mensuelle);
        searchField = (EditText) view.findViewById(R.id.id_recherche_depense_mensuelle);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_reclycle_depense_mensuelle);


        // Replaces the field's initial manager; the RecyclerView needs one before any adapter can
        // lay out rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_historique_depenses_mensuelles, container, false);

        bindViews(rootView);
        // Must follow bindViews, because the watcher is attached to searchField, which bindViews
        // assigns.
        setupSearch();

        return rootView;
    }


    /**
     * Host activity contract; onAttach rejects any host that does not implement it.
     */
    public interface OnDepensesListener {

        /**
         * The host receives the views and the prepared adapter and total, and decides how to fill
         * them.
         */
        void showDepenses(ArrayList<Depenses> depenses, RecyclerView recyclerView, DepensesMensuellesAdapter adapter, TextView countText, TextView amountText, BigDecimal total);

        void setDepensesLoading(boolean isLoading);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast happens once, here; every later call goes through this field until onDetach
        // clears it.
        if (context instanceof OnDepensesListener) {
            listener = (OnDepensesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from the four-value constructor; a fragment built with the empty
        // constructor and no bundle has nothing to read here.
        setHasOptionsMenu(true);
        startDate = (Date) getArguments().getSerializable("startDate");
        endDate = (Date) getArguments().getSerializable("endDate");
        isAdmin = getArguments().getBoolean("isAdmin");
        licenceCode = getArguments().getString("licenceCode");

    }

    public void loadDepenses() {

        // The worker keeps the host it starts with, as onDetach clears the field.
        final OnDepensesListener listener = this.listener;
        // Needs an attached host; the flag is raised on the calling thread before the worker
        // starts.
        listener.setDepensesLoading(true);

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {


                // Each load replaces the list, so the search and the adapter below both see the
                // new rows.
                depensesList = DepensesDao.getMonthlyTotals(startDate,endDate);
                adapter = new DepensesMensuellesAdapter(depensesList, DepensesMensuellesFragment.this);
                total = BigDecimal.ZERO;

                // Runs on the worker thread, so the four permission lookups also stay off the
                // calling thread.
                loadAccess();


                for (Depenses d : depensesList) {

                    // Amounts are added with BigDecimal, so rows of 10.50 and 4.25 give exactly
                    // 14.75, with no rounding error.
                    total = total.add(d.getTotalMontant());
                }

                try {
                    // A 100 ms pause before the results are handed over; an interrupt is printed
                    // and the load continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Called from the worker thread, with the host the load started with.
                listener.showDepenses(depensesList,recyclerView,adapter,countText,amountText,total);
                // Cleared only after showDepenses returns, so the loading state covers the display
                // call.
                listener.setDepensesLoading(false);


            }
        });
        th.start();
    }


    /**
     * Each flag is fetched from ParametreBooleanDao by its permission key, freshly on every load.
     */
    public void loadAccess() {
        consultAccess = ParametreBooleanDao.loadAccess("ConsultationMesDépenses");
        addAccess = ParametreBooleanDao.loadAccess("AjouterMesDépenses");
        editAccess = ParametreBooleanDao.loadAccess("ModifierMesDépenses");
        deleteAccess = ParametreBooleanDao.loadAccess("SuppressionMesDépenses");

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Any later loadDepenses call before a new attach has no host to call.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Every return to the fragment starts a full reload, not just the first display.
        loadDepenses();

    }

}
