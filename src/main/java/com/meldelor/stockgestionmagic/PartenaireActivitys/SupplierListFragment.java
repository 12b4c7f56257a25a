/*
 * Shows a searchable list of supplier partners and routes every action on a partner to the hosting
 * activity through SupplierListener. onAttach checks the host, and onCreateView binds the views
 * and installs the search watcher. Each onResume calls refresh, which builds a new
 * FournisseursAdapter over the full list and passes it with the views to the host's bindList.
 * Search text filters that adapter in place, and an empty field calls refresh again. The listener
 * field is public and becomes null once the fragment is detached.
 */
package com.meldelor.stockgestionmagic.PartenaireActivitys;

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
import com.meldelor.stockgestionmagic.adapter.FournisseursAdapter;
import com.meldelor.stockgestionmagic.model.Partenaire;

import java.util.ArrayList;

/**
 * Same structure as the client list, but the labels sent to the host are "Fournisseur" and the
 * adapter is FournisseursAdapter.
 */
@SuppressLint("ValidFragment")
public class SupplierListFragment extends Fragment {

    /**
     * Stored by reference from the constructor, so refresh always works from the caller's current
     * list contents.
     */
    ArrayList<Partenaire> suppliers;
    private FournisseursAdapter adapter;
    /**
     * Public, so code outside the fragment can read or replace the host it calls; onAttach and
     * onDetach overwrite it.
     */
    public SupplierListener listener;
    private EditText searchField;
    private RecyclerView recyclerView;
    private TextView countView;

    public SupplierListFragment(ArrayList<Partenaire> suppliers) {
        this.suppliers = suppliers;
    }

    private void bindViews(View view) {
        countView = view.findViewById(R.id.id_nombre_fournisseurs);
        searchField = view.findViewById(R.id.id_recherche_fournisseur);
        recyclerView = view.findViewById(R.id.id_reclycle_fournisseurs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @SuppressLint("ResourceAsColor")
    private void addSearchListener() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check reads the field while the filter uses the callback's text; here both
                // hold the same content. An empty field rebuilds the full list through refresh
                // instead of filtering with an empty query.
                if (!searchField.getText().toString().isEmpty()) {
                    adapter.filter(s.toString());
                }
                else{
                    refresh();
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
        View view = inflater.inflate(R.layout.fragment_fournisseurs, container, false);
       bindViews(view);
        addSearchListener();

        return view;
    }

    public void editSupplier(Partenaire partner){
        listener.onPartnerEdit(partner, "Fournisseur");
    }

    public void deleteSupplier(Partenaire partner){
        listener.onPartnerDelete(partner, "Fournisseur");
    }

    public void refresh(){
        // Replaces the adapter on each call, which drops any filter applied to the previous one,
        // then hands it to the host together with the views.
        adapter  = new FournisseursAdapter(suppliers, this);
         listener.bindList(recyclerView, adapter, suppliers, countView);
    }

    public void showSupplierDetails(Partenaire partner){
        listener.onPartnerDetails(partner, "Fournisseur");
    }

    public void smsSupplier(Partenaire partner) {
        listener.onPartnerSms(partner);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SupplierListener fails here with a RuntimeException whose
        // message begins with the host's own description.
        if (context instanceof SupplierListener) {
            listener = (SupplierListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    /**
     * Matches ClientListener except that bindList takes a FournisseursAdapter; again only edit,
     * delete and details carry a label.
     */
    public interface SupplierListener {
        void onPartnerEdit(Partenaire partner, String label);

        void onPartnerDelete(Partenaire partner, String label);

        void onPartnerDetails(Partenaire partner, String label);

        void onPartnerSms(Partenaire partner);

        void onPartnerCall(Partenaire partner);

        void bindList(RecyclerView view, FournisseursAdapter adapter, ArrayList<Partenaire> suppliers, TextView countView);

    }

    public void callSupplier(Partenaire partner) {
        listener.onPartnerCall(partner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground rebuilds from suppliers, so changes made elsewhere to that
        // list appear.
        refresh();
    }

}
