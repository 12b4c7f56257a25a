/*
 * Shows a list of DetailsVentes products in a RecyclerView with a search box on the amount layout,
 * and hands the built list to the host activity. The three-argument constructor stores its values
 * as arguments, and onCreate restores them. onCreateView wires the list and search field, and
 * onResume starts reloadByAmount. That method builds a FavorisAdapter on a worker thread and gives
 * it, with the RecyclerView, to the host through RevenueFavorisListener. Typing filters the
 * adapter and an emptied box rebuilds it; the listener is held only from onAttach to onDetach.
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
 * Activities that contain this fragment must implement the
 * {@link RevenueFavorisFragment.RevenueFavorisListener} interface
 * to handle interaction events.
 */
@SuppressLint("ValidFragment")
public class RevenueFavorisFragment extends Fragment {

   private RevenueFavorisListener listener;

    /**
     * Built before the fragment has a context; initViews swaps in a new manager before the
     * RecyclerView is given one.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    private EditText searchField;
    private  boolean isAdmin;
    private  String licenseCode;
    /**
     * Filled from the arguments in onCreate; each reload wraps this same list in a fresh adapter.
     */
    private ArrayList<DetailsVentes> products;

    /**
     * Set on the reload's worker thread and read by the search watcher on the main thread; null
     * until a reload has run.
     */
    private FavorisAdapter adapter;

    private RecyclerView recyclerView;

    @SuppressLint("ValidFragment")
    public RevenueFavorisFragment(boolean isAdmin, String licenseCode, ArrayList<DetailsVentes> products) {
        // The values go into the arguments, so a fragment the system recreates through the
        // no-argument constructor gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putString("licenseCode", licenseCode);
        arguments.putSerializable("products", products);
        setArguments(arguments);
    }

    public RevenueFavorisFragment() {
    }

    private void initViews(View myview) {
        recyclerView = (RecyclerView) myview.findViewById(R.id.id_reclycle_produits_favoris_montant);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        searchField = (EditText) myview.findViewById(R.id.id_recherche_produits_favoris_montant);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The adapter is created only in reloadByAmount, so text typed before the first
                // reload has run has no adapter to filter yet.
                if(!searchField.getText().toString().isEmpty()){
                    if (adapter != null) adapter.filter((charSequence.toString()));
                }else {
                    // Clearing the box rebuilds the adapter from the product list instead of
                    // undoing the filter on the current one.
                    reloadByAmount();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_produits_favoris_montant, container, false);
        initViews(view);
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener is accepted; any other host gets a
        // RuntimeException.
        if (context instanceof RevenueFavorisListener) {
            listener = (RevenueFavorisListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments from the three-argument constructor; a fragment created through
        // the empty constructor without arguments has nothing to read here.
        isAdmin = getArguments().getBoolean("isAdmin");
        licenseCode = getArguments().getString("licenseCode");
        products = (ArrayList<DetailsVentes>) getArguments().getSerializable("products");
    }

   /**
    * Must be called while attached, because the listener is used at once on the calling thread.
    * The later showAdapter and showLoading(false) calls run on the new thread about 100 ms
    * afterwards, so view work in the host must be moved to the main thread.
    */
   public void reloadByAmount(){
       // The worker keeps the host it starts with, as onDetach clears the field.
       final RevenueFavorisListener listener = this.listener;
       listener.showLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter = new FavorisAdapter(products);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Called back on the host the reload started with, even if the fragment has
                // detached during the sleep.
                listener.showAdapter(recyclerView, adapter);
                listener.showLoading(false);
            }
        }).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface RevenueFavorisListener {
        void showAdapter(RecyclerView recyclerView, FavorisAdapter favorisAdapter);
        void showLoading(boolean show);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including when it is first shown.
        reloadByAmount();
    }
}
