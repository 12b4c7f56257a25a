/*
 * Lets a settings screen grant or revoke four stored partner permissions: a consultation flag plus
 * ajouter, modifier and supprimer. After the layout is inflated, the rows are bound, loaded from
 * ParametreBooleanDao.loadAccess and given click listeners, in that order. Every click toggles its
 * row and saves the matching VendeurAccess through ParametreBooleanDao.updateAccess. Unchecking
 * consultation clears and disables the three action rows. Checking it enables them again without
 * touching their stored flags.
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

public class ParametreMesPartenairesActivity extends AppCompatActivity {

    /**
     * Filled by bindViews; the load and listener methods assume these are already bound.
     */
    CheckedTextView consultationCheck;
    CheckedTextView ajouterCheck;
    CheckedTextView modifierCheck;
    CheckedTextView supprimerCheck;
    Toolbar toolbar;

    /**
     * Reassigned by each loadPermissions call. The click handlers look the fields up at click
     * time, so they update whichever records were loaded last.
     */
    VendeurAccess consultationAccess;
    VendeurAccess ajouterAccess;
    VendeurAccess modifierAccess;
    VendeurAccess supprimerAccess;

    /**
     * findViewById only finds these rows once setContentView has inflated the layout.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_parametre_mes_partenaires);
        setSupportActionBar(toolbar);

        consultationCheck = (CheckedTextView) findViewById(R.id.id_consultation_mes_parteanires_parametre);
        ajouterCheck = (CheckedTextView) findViewById(R.id.id_ajouter_mes_parteanires_parametre);
        modifierCheck = (CheckedTextView) findViewById(R.id.id_modifier_mes_parteanires_parametre);
        supprimerCheck = (CheckedTextView) findViewById(R.id.id_supprimer_mes_parteanires_parametre);
    }

    private void setListeners() {
        consultationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView keeps its check mark on a plain click, so it is flipped here
                // before isChecked is read.
                consultationCheck.toggle();

                // Re-enabling the dependent boxes leaves their stored grants unchanged; revoking
                // them reloads the boxes from what is stored.
                if (consultationCheck.isChecked()) {
                    consultationAccess.setAccessGranted(consultationCheck.isChecked());
                    ParametreBooleanDao.updateAccess(consultationAccess);

                    ajouterCheck.setEnabled(true);
                    modifierCheck.setEnabled(true);
                    supprimerCheck.setEnabled(true);
                }else {

                    // Example: if ajouter and supprimer were granted, unchecking consultation
                    // saves false for all four records and disables the three rows. The reload
                    // then sets every check mark from the newly loaded records.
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
                    // loadPermissions swaps in fresh records and resets the check marks. Since it
                    // only calls setEnabled(true), the rows disabled just above remain disabled.
                    loadPermissions();
                }
            }
        });

        // Saves only ajouterAccess; the consultation flag is not checked here.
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
     * Loads each flag by its fixed key and copies it to its row's check mark. Rows are only ever
     * enabled here, never disabled, so a revoked flag leaves the row's enabled state as it was.
     */
    private void  loadPermissions() {
        consultationAccess = ParametreBooleanDao.loadAccess("ConsultationMesPartenaires");
        if (consultationAccess.isAccessGranted()) {
            consultationCheck.setChecked(true);

            ajouterCheck.setEnabled(true);
            modifierCheck.setEnabled(true);
            supprimerCheck.setEnabled(true);
        }else {
            consultationCheck.setChecked(false);
        }

        // A granted action flag enables its row regardless of the consultation record.
        ajouterAccess = ParametreBooleanDao.loadAccess("AjouterMesPartenaires");
        if (ajouterAccess.isAccessGranted()) {
            ajouterCheck.setChecked(true);

            ajouterCheck.setEnabled(true);

        }else {
            ajouterCheck.setChecked(false);
        }

        modifierAccess = ParametreBooleanDao.loadAccess("ModifierMesPartenaires");
        if (modifierAccess.isAccessGranted()) {
            modifierCheck.setChecked(true);

            modifierCheck.setEnabled(true);

        }else {
            modifierCheck.setChecked(false);
        }

        supprimerAccess = ParametreBooleanDao.loadAccess("SuppressionMesPartenaires");
        if (supprimerAccess.isAccessGranted()) {
            supprimerCheck.setChecked(true);

            supprimerCheck.setEnabled(true);

        }else {
            supprimerCheck.setChecked(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes first so bindViews can find the rows, which loadPermissions and
        // setListeners then use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametre_mes_partenaires);
        bindViews();
        loadPermissions();
        setListeners();
    }
}
