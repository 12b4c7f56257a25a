/*
 * Shows one list of per-product profit details with a search box, hosted by an activity that
 * implements ProfitFavorisListener. onCreate restores the admin flag, license code and details
 * from the arguments. onCreateView inflates the layout and wires the list and search field, and
 * each onResume calls loadProfits. loadProfits asks the host to show loading, builds a
 * FavorisAdapter over the full details on a worker thread, then passes it to the host to attach
 * and asks the host to hide loading. Clearing the search field runs loadProfits again to bring
 * back the unfiltered list.
 */
package com.meldelor.stockgestionmagic.ProduitsClientFavoris;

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

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.adapter.FavorisAdapter;
import com.meldelor.stockgestionmagic.model.DetailsVentes;

import java.util.ArrayList;

/**
 * Data comes in through the constructor, which also puts it into the arguments, so a recreated
 * instance gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class ProfitFavorisFragment extends Fragment {

    private RecyclerView recyclerView;
    private FavorisAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EditText searchField;

    private ProfitFavorisListener listener;
    private ArrayList<DetailsVentes> details;
    private boolean isAdmin;
    private String licenseCode;

    @SuppressLint("ValidFragment")
    public ProfitFavorisFragment(boolean isAdmin, String licenseCode, ArrayList<DetailsVentes> details) {
        // getContext() is called before the fragment is attached; bindViews replaces this layout manager.
        layoutManager = new LinearLayoutManager(getContext());
        Bundle arguments = new Bundle();
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putString("licenseCode", licenseCode);
        // Stored as a Serializable, so the elements must be serializable for the arguments to
        // survive being saved with the fragment's state.
        arguments.putSerializable("details", details);
        setArguments(arguments);
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ProfitFavorisFragment() {
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.id_reclycle_produits_favoris_benefice);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        searchField = view.findViewById(R.id.id_recherche_produits_favoris_benefice);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field calls loadProfits, which builds a new unfiltered adapter instead
                // of clearing the filter on the current one.
                if (!searchField.getText().toString().isEmpty()) {
                    // Text typed before the first load ends has no adapter to filter yet.
                    if (adapter != null) adapter.filter(s.toString());
                } else {
                    loadProfits();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produits_favoris_benefice, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfitFavorisListener) {
            listener = (ProfitFavorisListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments: an instance built with the empty constructor and never given
        // setArguments has none to read.
        isAdmin = getArguments().getBoolean("isAdmin");
        licenseCode = getArguments().getString("licenseCode");
        details = (ArrayList<DetailsVentes>) getArguments().getSerializable("details");
    }

    public void loadProfits() {
        // The worker keeps the host it starts with, as onDetach clears the field.
        final ProfitFavorisListener listener = this.listener;
        // Loading is shown before the worker starts; the host's showLoading(false) hides it after
        // the adapter has been handed over.
        listener.showLoading(true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The adapter is built on the worker thread over the whole details list, so a
                // filter from an earlier adapter does not carry over.
                adapter = new FavorisAdapter(details);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This runs on the worker thread, so the host must attach the adapter on the UI
                // thread, as the shown host does.
                listener.showAdapter(recyclerView, adapter);

                listener.showLoading(false);


            }
        }).start();
    }

    /**
     * listener becomes null here; a loadProfits thread still running keeps the host it started with.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume builds a fresh adapter over the full details list.
        loadProfits();
    }

    /**
     * Host contract. showAdapter and showLoading(false) are called from loadProfits' worker
     * thread, so implementations must touch views only on the UI thread.
     */
    public interface ProfitFavorisListener {

        void showAdapter(RecyclerView recyclerView, FavorisAdapter adapter);

        void showLoading(boolean canShow);
    }

}
