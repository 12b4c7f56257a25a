/*
 * Maintains seven stored permission flags for products through a settings screen with one
 * checkable row per flag: consultation, plus ajouter, modifier, supprimer, exporter, reajustement
 * and approvisionnement. onCreate inflates the layout, binds the rows, copies each record from
 * ParametreBooleanDao.loadAccess onto its row, and then wires the click listeners. A click toggles
 * the row, stores its state in the matching VendeurAccess and persists it with
 * ParametreBooleanDao.updateAccess. Consultation gates the six action rows: revoking it clears and
 * disables all six, and granting it enables them while leaving their stored flags as they were.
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

public class ParametreMesProduitsActivity extends AppCompatActivity {

    /**
     * Rows bound by bindViews; loadPermissions and every listener dereference them, so binding
     * must happen first.
     */
    CheckedTextView consultationCheck;
    CheckedTextView ajouterCheck;
    CheckedTextView modifierCheck;
    CheckedTextView supprimerCheck;
    CheckedTextView exporterCheck;
    CheckedTextView reajustementCheck;
    CheckedTextView approvisionnementCheck;
    Toolbar toolbar;

    /**
     * One record per row, reassigned on each loadPermissions call. The listeners read these fields
     * at click time, so they always update the currently loaded record.
     */
    VendeurAccess consultationAccess;
    VendeurAccess ajouterAccess;
    VendeurAccess modifierAccess;
    VendeurAccess supprimerAccess;
    VendeurAccess exporterAccess;
    VendeurAccess reajustementAccess;
    VendeurAccess approvisionnementAccess;

    /**
     * Needs the layout from setContentView. The order of the findViewById calls does not matter
     * because each one fills a separate field.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre);
        setSupportActionBar(toolbar);

        consultationCheck = (CheckedTextView) findViewById(R.id.id_consultation_mes_produits_parametre);
        ajouterCheck = (CheckedTextView) findViewById(R.id.id_ajouter_mes_produits_parametre);
        modifierCheck = (CheckedTextView) findViewById(R.id.id_modifier_mes_produits_parametre);
        supprimerCheck = (CheckedTextView) findViewById(R.id.id_supprimer_mes_produits_parametre);
        exporterCheck = (CheckedTextView) findViewById(R.id.id_exporter_mes_produits_parametre);
        approvisionnementCheck = (CheckedTextView) findViewById(R.id.id_approvisionnement_mes_produits_parametre);
        reajustementCheck = (CheckedTextView) findViewById(R.id.id_reajustement_mes_produits_parametre);
    }

    private void setListeners() {
        consultationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself when clicked, so the handler flips it
                // here before reading the new state.
                consultationCheck.toggle();

                // Checking consultation re-enables all six dependent boxes; unchecking it revokes
                // them, and the boxes are reloaded from what is stored.
                if (consultationCheck.isChecked()) {
                    consultationAccess.setAccessGranted(consultationCheck.isChecked());
                    ParametreBooleanDao.updateAccess(consultationAccess);

                    ajouterCheck.setEnabled(true);
                    modifierCheck.setEnabled(true);
                    supprimerCheck.setEnabled(true);
                    exporterCheck.setEnabled(true);
                    reajustementCheck.setEnabled(true);
                    approvisionnementCheck.setEnabled(true);
                }else {

                    // Each of the six action flags is set to false and saved, and its row is
                    // disabled. Example: with exporterAccess and reajustementAccess granted,
                    // unchecking consultation saves false for all seven records and leaves every
                    // action row disabled.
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

                    exporterAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(exporterAccess);
                    exporterCheck.setEnabled(false);

                    reajustementAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(reajustementAccess);
                    reajustementCheck.setEnabled(false);

                    approvisionnementAccess.setAccessGranted(false);
                    ParametreBooleanDao.updateAccess(approvisionnementAccess);
                    approvisionnementCheck.setEnabled(false);
                    // Reloads all seven records and resets their check marks. loadPermissions
                    // never disables rows, so the six rows disabled above stay disabled.
                    loadPermissions();
                }
            }
        });

        // Each action listener saves only its own flag. It does not check whether consultation is
        // granted, which is why disabling the row is what blocks changes while consultation is
        // off.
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

        // Same toggle-then-save pattern as the other action rows, applied to exporterAccess.
        exporterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exporterCheck.toggle();
                exporterAccess.setAccessGranted(exporterCheck.isChecked());
                ParametreBooleanDao.updateAccess(exporterAccess);
            }
        });

        reajustementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reajustementCheck.toggle();
                reajustementAccess.setAccessGranted(reajustementCheck.isChecked());
                ParametreBooleanDao.updateAccess(reajustementAccess);
            }
        });

        approvisionnementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvisionnementCheck.toggle();
                approvisionnementAccess.setAccessGranted(approvisionnementCheck.isChecked());
                ParametreBooleanDao.updateAccess(approvisionnementAccess);
            }
        });


    }

    /**
     * Reads each flag under its fixed key, replaces the matching field and sets the row's check
     * mark to the stored value. It only ever calls setEnabled(true), so a row's disabled state
     * comes either from the consultation listener or from the row's initial state.
     */
    private void  loadPermissions() {
      consultationAccess = ParametreBooleanDao.loadAccess("ConsultationMesProduits");
      if (consultationAccess.isAccessGranted()) {
          consultationCheck.setChecked(true);

          ajouterCheck.setEnabled(true);
          modifierCheck.setEnabled(true);
          supprimerCheck.setEnabled(true);
          // A granted consultation record enables all six action rows, whatever their own flags
          // are.
          exporterCheck.setEnabled(true);
          reajustementCheck.setEnabled(true);
          approvisionnementCheck.setEnabled(true);
      }else {
          consultationCheck.setChecked(false);
      }

      // A granted action flag enables its own row here, even when consultation is not granted.
      ajouterAccess = ParametreBooleanDao.loadAccess("AjouterMesProduits");
      if (ajouterAccess.isAccessGranted()) {
          ajouterCheck.setChecked(true);

          ajouterCheck.setEnabled(true);

      }else {
          ajouterCheck.setChecked(false);
      }

      modifierAccess = ParametreBooleanDao.loadAccess("ModifierMesProduits");
        if (modifierAccess.isAccessGranted()) {
            modifierCheck.setChecked(true);

            modifierCheck.setEnabled(true);

        }else {
            modifierCheck.setChecked(false);
        }

        supprimerAccess = ParametreBooleanDao.loadAccess("SuppressionMesProduits");
        if (supprimerAccess.isAccessGranted()) {
            supprimerCheck.setChecked(true);

            supprimerCheck.setEnabled(true);

        }else {
            supprimerCheck.setChecked(false);
        }

        // Loaded and applied exactly like the preceding action flags, under its own key.
        exporterAccess = ParametreBooleanDao.loadAccess("ExporterMesProduits");
        if (exporterAccess.isAccessGranted()) {
            exporterCheck.setChecked(true);

            exporterCheck.setEnabled(true);

        }else {
            exporterCheck.setChecked(false);
        }

        reajustementAccess = ParametreBooleanDao.loadAccess("ReajustementMesProduits");
        if (reajustementAccess.isAccessGranted()) {
            reajustementCheck.setChecked(true);

            reajustementCheck.setEnabled(true);

        }else {
            reajustementCheck.setChecked(false);
        }

        // The last record loaded; after this every access field has been replaced.
        approvisionnementAccess = ParametreBooleanDao.loadAccess("ApprovisionnementMesProduits");
        if (approvisionnementAccess.isAccessGranted()) {
            approvisionnementCheck.setChecked(true);

            approvisionnementCheck.setEnabled(true);

        }else {
            approvisionnementCheck.setChecked(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, and bindViews before loadPermissions and
        // setListeners, since both use the bound rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_mes_produits);
        bindViews();
        loadPermissions();
        setListeners();
    }
}
