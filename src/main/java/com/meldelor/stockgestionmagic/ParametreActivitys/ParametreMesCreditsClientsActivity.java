/*
 * Edits two stored permission flags for client credits, consultation and modification, through two
 * checkable rows. onCreate binds the rows, fills them from ParametreBooleanDao.loadAccess, and
 * then attaches listeners. Each listener toggles its row and persists the new state with
 * ParametreBooleanDao.updateAccess. Revoking consultation also revokes and disables the
 * modification row.
 */
package com.meldelor.stockgestionmagic.ParametreActivitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;

import com.meldelor.stockgestionmagic.R;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.model.VendeurAccess;

public class ParametreMesCreditsClientsActivity extends AppCompatActivity {

    CheckedTextView consultationCheck;
    CheckedTextView modifierCheck;
    Toolbar toolbar;

    /**
     * Replaced on every loadPermissions call. The listeners read these fields when clicked, so
     * they use the latest records.
     */
    VendeurAccess consultationAccess;
    VendeurAccess modifierAccess;

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre_mes_credits_clients);
        setSupportActionBar(toolbar);

        consultationCheck = (CheckedTextView) findViewById(R.id.id_consultation_mes_credits_clients_parametre);
        modifierCheck = (CheckedTextView) findViewById(R.id.id_modifier_mes_credits_clients_parametre);
    }

    private void setListeners() {
        consultationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() is needed because a CheckedTextView does not flip its own check mark
                // when clicked.
                consultationCheck.toggle();

                // Checking consultation only re-enables the edit box; unchecking it revokes the
                // edit flag, and the box is reloaded from what is stored.
                if (consultationCheck.isChecked()) {
                    consultationAccess.setAccessGranted(consultationCheck.isChecked());
                    ParametreBooleanDao.updateAccess(consultationAccess);
                    modifierCheck.setEnabled(true);
                }else {

                    // Example: with both flags granted, unchecking consultation stores false for
                    // both and disables the modifier row. The reload below then resets both check
                    // marks from the reloaded records, and the row stays disabled.
                    consultationAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(consultationAccess);

                    modifierAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(modifierAccess);
                    modifierCheck.setEnabled(false);
                    loadPermissions();
                }
            }
        });

        modifierCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only modifierAccess; the consultation record is neither read nor changed.
                modifierCheck.toggle();
                modifierAccess.setAccessGranted(modifierCheck.isChecked());
                ParametreBooleanDao.updateAccess(modifierAccess);
            }
        });
    }

    /**
     * Only enables the modifier row and never disables it. A granted modifier flag enables its row
     * even when consultation is not granted.
     */
    private void  loadPermissions() {
        consultationAccess = ParametreBooleanDao.loadAccess("ConsultationMesCreditsClients");
        if (consultationAccess.isAccessGranted()) {
            consultationCheck.setChecked(true);
            modifierCheck.setEnabled(true);
        }else {
            consultationCheck.setChecked(false);
        }

        modifierAccess = ParametreBooleanDao.loadAccess("ModifierMesCreditsClients");
        if (modifierAccess.isAccessGranted()) {
            modifierCheck.setChecked(true);
            modifierCheck.setEnabled(true);
        }else {
            modifierCheck.setChecked(false);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before bindViews can find the rows, and loadPermissions and
        // setListeners both use the bound rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_mes_credist_clients);
        bindViews();
        loadPermissions();
        setListeners();
    }
}
