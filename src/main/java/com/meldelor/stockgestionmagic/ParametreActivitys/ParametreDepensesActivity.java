/*
 * Edits four stored permission flags for expenses (one consultation flag and three action flags)
 * through checkable rows on a settings screen. onCreate inflates the layout, binds the rows, fills
 * them from the records returned by ParametreBooleanDao.loadAccess, and then attaches click
 * listeners. Each click toggles its row, copies the row's new state into the matching
 * VendeurAccess field and passes that record to ParametreBooleanDao.updateAccess. The consultation
 * row gates the other three: revoking it clears and disables them, while granting it only enables
 * them.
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

public class ParametreDepensesActivity extends AppCompatActivity {

    /**
     * Rows bound in bindViews; every other method dereferences them, so bindViews must run before
     * loadPermissions and setListeners.
     */
    CheckedTextView consultationCheck;
    CheckedTextView ajouterCheck;
    CheckedTextView modifierCheck;
    CheckedTextView supprimerCheck;
    Toolbar toolbar;

    /**
     * Current record for each flag. loadPermissions replaces all four, and the listeners read
     * these fields only when clicked, so a click acts on the most recently loaded objects.
     */
    VendeurAccess consultationAccess;
    VendeurAccess ajouterAccess;
    VendeurAccess modifierAccess;
    VendeurAccess supprimerAccess;

    /**
     * Must run after setContentView, otherwise findViewById finds none of these rows in the
     * activity.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre_mes_depenses);
        setSupportActionBar(toolbar);

        consultationCheck = (CheckedTextView) findViewById(R.id.id_consultation_mes_depenses_parametre);
        ajouterCheck = (CheckedTextView) findViewById(R.id.id_ajouter_mes_depenses_parametre);
        modifierCheck = (CheckedTextView) findViewById(R.id.id_modifier_mes_depenses_parametre);
        supprimerCheck = (CheckedTextView) findViewById(R.id.id_supprimer_mes_depenses_parametre);
    }

    private void setListeners() {
        consultationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckedTextView does not flip its own check mark on click, so the listener
                // toggles it before reading isChecked.
                consultationCheck.toggle();

                // Turning consultation on only re-enables the dependent boxes; turning it off
                // revokes them, and the boxes are reloaded from what is stored.
                if (consultationCheck.isChecked()) {
                    consultationAccess.setAccessGranted(consultationCheck.isChecked());
                    ParametreBooleanDao.updateAccess(consultationAccess);
                    ajouterCheck.setEnabled(true);
                    modifierCheck.setEnabled(true);
                    supprimerCheck.setEnabled(true);
                }else {

                    // Example: with ajouterAccess granted, unchecking consultation stores false
                    // for all four records and disables the three action rows. The reload below
                    // then sets each row's check mark from the freshly loaded records.
                    consultationAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(consultationAccess);

                    ajouterAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(ajouterAccess);
                    ajouterCheck.setEnabled(false);

                    modifierAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(modifierAccess);
                    modifierCheck.setEnabled(false);

                    supprimerAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(supprimerAccess);
                    supprimerCheck.setEnabled(false);
                    // The reload replaces all four access fields and resets every row's check
                    // mark. It never disables a row, so the three rows disabled above stay
                    // disabled.
                    loadPermissions();
                }
            }
        });

        // Each action row writes only its own flag and neither reads nor changes the consultation
        // flag.
        ajouterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajouterCheck.toggle();
                ajouterAccess.setAccessGranted(ajouterCheck.isChecked());
                ParametreBooleanDao.updateAccess(ajouterAccess);
            }
        });

        modifierCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifierCheck.toggle();
                modifierAccess.setAccessGranted(modifierCheck.isChecked());
                ParametreBooleanDao.updateAccess(modifierAccess);
            }
        });

        supprimerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supprimerCheck.toggle();
                supprimerAccess.setAccessGranted(supprimerCheck.isChecked());
                ParametreBooleanDao.updateAccess(supprimerAccess);
            }
        });
    }

    /**
     * Reads each flag under its fixed key and mirrors it onto its row's check mark. It only ever
     * enables rows and never disables them, so disabling is left to the consultation listener or
     * to the row's initial state.
     */
    private void  loadPermissions() {
      consultationAccess = ParametreBooleanDao.loadAccess("ConsultationMesDépenses");
      if (consultationAccess.isAccessGranted()) {
          consultationCheck.setChecked(true);

          ajouterCheck.setEnabled(true);
          modifierCheck.setEnabled(true);
          supprimerCheck.setEnabled(true);
      }else {
          consultationCheck.setChecked(false);
      }

      // A granted action row is enabled here on its own, independently of the consultation record.
      ajouterAccess = ParametreBooleanDao.loadAccess("AjouterMesDépenses");
      if (ajouterAccess.isAccessGranted()) {
          ajouterCheck.setChecked(true);

          ajouterCheck.setEnabled(true);

      }else {
          ajouterCheck.setChecked(false);
      }

      modifierAccess = ParametreBooleanDao.loadAccess("ModifierMesDépenses");
        if (modifierAccess.isAccessGranted()) {
            modifierCheck.setChecked(true);

            modifierCheck.setEnabled(true);

        }else {
            modifierCheck.setChecked(false);
        }

        supprimerAccess = ParametreBooleanDao.loadAccess("SuppressionMesDépenses");
        if (supprimerAccess.isAccessGranted()) {
            supprimerCheck.setChecked(true);

            supprimerCheck.setEnabled(true);

        }else {
            supprimerCheck.setChecked(false);
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews can find the rows, and both later calls use the
        // bound rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_mes_depenses);
        bindViews();
        loadPermissions();
        setListeners();
    }
}
