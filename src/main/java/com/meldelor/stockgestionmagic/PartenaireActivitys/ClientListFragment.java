/*
 * Shows a searchable list of client partners and passes every action on a partner back to the
 * hosting activity. The partner list comes in through the constructor. onAttach requires the host
 * to implement ClientListener, and onCreateView binds the views and installs the search watcher.
 * Each onResume calls refresh, which builds a new ClientsAdapter over the full list and hands the
 * views, adapter and list to the host's bindList. The adapter is given this fragment. The edit,
 * delete, details, SMS and call methods forward the chosen partner to the host, and the first
 * three add the label "Client".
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
import com.meldelor.stockgestionmagic.adapter.ClientsAdapter;
import com.meldelor.stockgestionmagic.model.Partenaire;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ClientListFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The constructor stores the caller's list itself, so refresh always rebuilds from whatever
     * that list holds at the time.
     */
    ArrayList<Partenaire> partners;
    private ClientsAdapter adapter;
    private EditText searchField;
    private TextView countView;

    /**
     * Set in onAttach and cleared in onDetach; refresh and every forwarding method go through it.
     */
    private ClientListener listener;

    public ClientListFragment(ArrayList<Partenaire> partners) {
        this.partners = partners;
    }

    private void bindViews(View view) {
        countView = view.findViewById(R.id.id_nombre_clients);
        searchField = view.findViewById(R.id.id_recherche_client);
        recyclerView = view.findViewById(R.id.id_reclycle_client);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void addSearchListener() {

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text narrows the current adapter in place. Clearing the field calls
                // refresh, so the whole list comes back through a new adapter rather than by
                // undoing the filter.
                if (!searchField.getText().toString().isEmpty()) {
                    adapter.filter(searchField.getText().toString());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client, container, false);
        bindViews(view);
        addSearchListener();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast below needs a host that implements ClientListener; any other host fails with a
        // RuntimeException at attach time instead of at the first callback.
        if (context instanceof ClientListener) {
            listener = (ClientListener) context;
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

    /**
     * The label tells the host which kind of partner the action concerns; the supplier list sends
     * "Fournisseur" through callbacks of the same shape.
     */
    public void editPartner(Partenaire partner){
        listener.onPartnerEdit(partner, "Client");
    }

    public void deletePartner(Partenaire partner){
        listener.onPartnerDelete(partner, "Client");
    }

    public void refresh(){
        // Each call replaces the adapter, so a filter applied to the previous one is dropped along
        // with it.
        adapter = new ClientsAdapter(partners, this);
        listener.bindList(recyclerView, adapter, partners, countView);
    }

    public void showPartnerDetails(Partenaire partner){
        listener.onPartnerDetails(partner, "Client");
    }

    public void smsPartner(Partenaire partner) {
        listener.onPartnerSms(partner);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    /**
     * Contract the host activity must fulfil. Only edit, delete and details receive a label; SMS
     * and call get the partner alone.
     */
    public interface ClientListener {

        void onPartnerEdit(Partenaire partner, String label);

        void onPartnerDelete(Partenaire partner, String label);

        void onPartnerDetails(Partenaire partner, String label);

        void onPartnerSms(Partenaire partner);

        void onPartnerCall(Partenaire partner);

        /**
         * Receives the list view, the new adapter, the list and the count view on every refresh;
         * how they are shown is up to the host.
         */
        void bindList(RecyclerView view, ClientsAdapter adapter, ArrayList<Partenaire> partners, TextView countView);

    }


    public void callPartner(Partenaire partner) {
        listener.onPartnerCall(partner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means the list shows the current contents of the shared
        // partner list each time the fragment comes back.
        refresh();
    }

}
