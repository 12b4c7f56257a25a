/*
 * Edits the promotion of one product, whose id comes from the "IdProduit" intent extra. The screen
 * shows the name and normal price, prefills any stored start and end dates, and shows the
 * promotion price with a blinking notice only while today falls strictly between those dates.
 * Tapping either date label opens one shared date dialog, and selectingStart tells onDateSelected
 * which date to fill. Validation needs a promotion price and both labels moved off their
 * placeholder text; it then stores the dates and price through ProduitDao and closes the screen.
 */
package com.meldelor.stockgestionmagic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.filepicker.DateSelectDialog;
import com.meldelor.stockgestionmagic.model.Produits;
import com.meldelor.stockgestionmagic.util.DateUtils;
import com.meldelor.stockgestionmagic.util.FieldValidator;
import com.meldelor.stockgestionmagic.util.FormatUtils;

import java.sql.Date;

public class PromotionActivity extends AppCompatActivity implements DateSelectDialog.DateSelectListener{
    Produits produit;
    /**
     * Hold the chosen promotion dates: prefilled from the product when it has them, then
     * overwritten by onDateSelected.
     */
    Date dateDebut, dateFin;
    Integer limit = 120;
    TextView designationView, prixNormalView, infoView,dateFinView, dateDebutView, rappelPrixView;
    EditText prixPromoInput;
    RelativeLayout rappelLayout;
    Button btnValidate, btnCancel;
    /**
     * Set by the label tapped last and read by onDateSelected when the dialog returns a date, so
     * each pick goes to the label that opened the dialog.
     */
    private boolean selectingStart = true;

    private void initViews(Bundle b){
        this.btnCancel = findViewById(R.id.id_annuler_promotion);
        this.btnValidate = findViewById(R.id.id_valider_promotion);
        this.dateDebutView = findViewById(R.id.id_date_debut_promotion);
        this.infoView = findViewById(R.id.id_info_promotion);
        this.designationView = findViewById(R.id.id_designation_produit_promotion);
        this.prixNormalView = findViewById(R.id.id_prix_vente_normal_produit_promotion);
        this.rappelPrixView = findViewById(R.id.id_rappel_prix_vente_promo_produit_promotion);
        this.rappelLayout = findViewById(R.id.id_rapel);
        this.dateFinView = findViewById(R.id.id_date_fin_promotion);
        this.prixPromoInput = findViewById(R.id.id_prix_vente_promotion);

        // The launching intent must carry extras with "IdProduit"; getExtras returns null
        // otherwise and this line throws.
        int idProduit = getIntent().getExtras().getInt("IdProduit");
        produit = ProduitDao.findProduitById(idProduit);

        //Initialize
        this.designationView.setText(FormatUtils.nullToEmpty(produit.getDesignation()));
        this.prixNormalView.setText(FormatUtils.formatPrice(produit.getPrixVente()));

        if(produit.getPromotionStart() != null){
            this.dateDebutView.setText(DateUtils.formatSqlDate(produit.getPromotionStart()));
            dateDebut = produit.getPromotionStart();
        }

        if(produit.getPromotionEnd() != null){
            this.dateFinView.setText(DateUtils.formatSqlDate(produit.getPromotionEnd()));
            dateFin = produit.getPromotionEnd();
        }

        if(produit.getPromotionStart() != null && produit.getPromotionEnd() != null){
            Date today = DateValueDao.getCurrentDate();
            // Both comparisons are strict, so a promotion whose start or end equals today's value
            // counts as inactive. For example, start equal to today makes before() false and hides
            // the notice and the price reminder.
            if(produit.getPromotionStart().before(today) && produit.getPromotionEnd().after(today)){
                Animation animation = AnimationUtils.loadAnimation(this,R.anim.blink);
                infoView.startAnimation(animation);
                this.rappelPrixView.setText(FormatUtils.formatPrice(produit.getPromotionPrice()));
            }else{
                infoView.setVisibility(View.INVISIBLE);
                rappelLayout.setVisibility(View.INVISIBLE);
            }
        }else{
            // When either date is missing only the info label is hidden; the reminder layout keeps
            // its layout visibility.
            infoView.setVisibility(View.INVISIBLE);
        }

    }

    private void setListeners(){

        dateDebutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns its date later through onDateSelected, so setting the flag
                // after show still takes effect before the pick arrives.
                datePicker.show(getSupportFragmentManager(), "PromotionActivity.DateDialog");
                selectingStart = true;
            }
        });

        dateFinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show(getSupportFragmentManager(), "PromotionActivity.DateDialog");
                selectingStart = false;
            }
        });

        this.btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A date counts as chosen once its label no longer contains the placeholder
                // "Cliquer ici", compared case-insensitively. A date prefilled from the product
                // already replaced the placeholder, so it counts as chosen without a new pick.
                boolean dateDebutChoisie = !(dateDebutView.getText().toString().toUpperCase()).contains(("Cliquer ici").toUpperCase()) ;
                boolean dateFinChoisie = !(dateFinView.getText().toString().toUpperCase()).contains(("Cliquer ici").toUpperCase());

                if ((FieldValidator.validateNotEmptyField(prixPromoInput))&&(dateDebutChoisie)&&(dateFinChoisie)){
                    produit.setPromotionStart(PromotionActivity.this.dateDebut);
                    produit.setPromotionEnd(PromotionActivity.this.dateFin);
                    // The price is read from the input only after the non-empty check above has
                    // passed.
                    produit.setPromotionPrice(FormatUtils.parseDecimal(prixPromoInput));
                    // Stores the promotion dates and price for this product; the screen then
                    // closes, so the toast is shown after leaving it.
                    ProduitDao.updatePromotion(produit);
                    showToast("Information","Promotion ajoutée");
                    finish();
                }else{
                    showToast("Erreur","Veuillez selectionner les dates et ajouter le prix promo");
                }
            }
        });

        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the labels Information, Validation and Erreur pick a layout; any other label leaves
     * textView null before setText.
     */
    public void showToast(String type, String message){

        LayoutInflater layoutInflater = getLayoutInflater();
        View toastView = null;
        TextView textView = null;
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        switch (type){
            case "Information":
                toastView = layoutInflater.inflate(R.layout.toast_information,
                        (ViewGroup) findViewById(R.id.id_toast_info));
                textView = toastView.findViewById(R.id.id_message_toast_info);
                break;
            case "Validation":
                toastView = layoutInflater.inflate(R.layout.toast_ajouter,
                        (ViewGroup) findViewById(R.id.id_toast_ajouter));
                textView = toastView.findViewById(R.id.id_message_toast_ajouter);
                break;
            case "Erreur":
                toastView = layoutInflater.inflate(R.layout.toast_erreur,
                        (ViewGroup) findViewById(R.id.id_toast_erreur));
                textView = toastView.findViewById(R.id.id_message_toast_erreur);
                break;
        }

        textView.setText(message);
        toast.setView(toastView);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        initViews(savedInstanceState);
        setListeners();

        //Desable auto keyboard on layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * A single dialog instance serves both date labels; onDateSelected is its callback into this
     * activity.
     */
    DateSelectDialog datePicker = new DateSelectDialog();
    @Override
    public void onDateSelected(Date date) {
        if(this.selectingStart){
            this.dateDebut = date;
            this.dateDebutView.setText(DateUtils.formatSqlDate(date));
        }else{
            this.dateFin = date;
            this.dateFinView.setText(DateUtils.formatSqlDate(date));
        }
    }
}
