/*
 * Static helpers that turn model values into display text, read typed text back into BigDecimal
 * values, and start phone calls. Numbers are shown with a comma as the decimal separator, and a
 * fraction of one to four zeros is dropped. formatQuantity adds the product's unit name, and
 * formatPrice adds the value stored under the "Devise" parameter. parseQuantity and parsePrice
 * strip the same suffixes and map the comma back to a dot before building a BigDecimal. Nothing is
 * kept between calls, and StringParameterTable is the only outside state read.
 */
package com.meldelor.stockgestionmagic.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.model.Partenaire;
import com.meldelor.stockgestionmagic.model.Produits;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FormatUtils {

    // Méthode pour obtenir la valeur d'un champ de texte, sans espaces et en s'assurant qu'il n'est pas vide
    public static String getTrimmedText(AutoCompleteTextView field) {
        // A blank input trims to "" anyway, so the result always equals the trimmed text.
        if (!field.getText().toString().trim().isEmpty()) {
            return field.getText().toString().trim();
        } else {
            return "";
        }
    }    public static String getTrimmedTextView(TextView field) {
        // Same rule as getTrimmedText, for any TextView.
        if (!field.getText().toString().trim().isEmpty()) {
            return field.getText().toString().trim();
        } else {
            return "";
        }
    }

    // Méthode pour formater la quantité de manière lisible (enlevant les zéros inutiles)
    public static String formatQuantity(Produits product) {
        // A null product or a null stock quantity gives "". A named unit follows a space, so stock
        // 2.0 with unit kg gives "2 kg". Without a unit, or with a null unit name, only the number
        // is returned.
        String quantityText = "";
        if (product != null){
            // A null stock quantity goes to the last branch, which leaves the quantity empty.
            if (product.getUnit() != null && product.getStockQuantity() != null) {
                if (product.getUnit().getName() != null){
                    // BigDecimal text uses a dot, which is turned into a comma. The checks then
                    // drop a comma followed only by one to four zeros. So 5.00 becomes "5,00" and
                    // then "5", while 12.50 stays "12,50" and a fraction of five zeros is kept.
                    quantityText = product.getStockQuantity().toString().replace(".", ",");
                    if (quantityText.endsWith(",0")) {
                        quantityText = quantityText.replace(",0", "");
                    }
                    if (quantityText.endsWith(",00")) {
                        quantityText = quantityText.replace(",00", "");
                    }
                    if (quantityText.endsWith(",000")) {
                        quantityText = quantityText.replace(",000", "");
                    }
                    if (quantityText.endsWith(",0000")) {
                        quantityText = quantityText.replace(",0000", "");
                    }
                    // "Sans unité" marks a unitless product, so no unit label is appended for it.
                    if (!product.getUnit().getName().equals("Sans unité")) {
                        quantityText = quantityText + " " + product.getUnit().getName();
                    }
                }else {
                    // Unit with a null name: the same trimming applies and no label is added.
                    quantityText = product.getStockQuantity().toString().replace(".", ",");
                    if (quantityText.endsWith(",0")) {
                        quantityText = quantityText.replace(",0", "");
                    }
                    if (quantityText.endsWith(",00")) {
                        quantityText = quantityText.replace(",00", "");
                    }
                    if (quantityText.endsWith(",000")) {
                        quantityText = quantityText.replace(",000", "");
                    }
                    if (quantityText.endsWith(",0000")) {
                        quantityText = quantityText.replace(",0000", "");
                    }
                }
            }else {
                // No unit object: the number is trimmed the same way and shown bare.
                if (product.getStockQuantity() != null){
                    quantityText = product.getStockQuantity().toString().replace(".", ",");
                    if (quantityText.endsWith(",0")) {
                        quantityText = quantityText.replace(",0", "");
                    }
                    if (quantityText.endsWith(",00")) {
                        quantityText = quantityText.replace(",00", "");
                    }
                    if (quantityText.endsWith(",000")) {
                        quantityText = quantityText.replace(",000", "");
                    }
                    if (quantityText.endsWith(",0000")) {
                        quantityText = quantityText.replace(",0000", "");
                    }
                }
            }
        }

        return quantityText;
    }

    /**
     * Index 0 is the first month, matching the zero-based months of DatePicker and
     * java.util.Calendar. Values outside 0 to 11 match no case and return the initial "Janvier". A
     * null argument throws NullPointerException when the switch unboxes it.
     */
    public static String getMonthName(Integer value) {
        String moisNom = "Janvier";
        switch (value){
            case 0:
                moisNom = "Janvier";
                break;
            case 1:
                moisNom = "Fevier";
                break;
            case 2:
                moisNom = "Mars";
                break;
            case 3:
                moisNom = "Avril";
                break;
            case 4:
                moisNom = "Mai";
                break;
            case 5:
                moisNom = "Juin";
                break;
            case 6:
                moisNom = "Juillet";
                break;
            case 7:
                moisNom = "Aout";
                break;
            case 8:
                moisNom = "Septembre";
                break;
            case 9:
                moisNom = "Octobre";
                break;
            case 10:
                moisNom = "Novembre";
                break;
            case 11:
                moisNom = "Décembre";
                break;
        }
        return moisNom;
    }

    /**
     * Only null is replaced; a blank string is returned unchanged.
     */
    public static String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Same rule as formatQuantity without a unit: 3.000 gives "3", 0.25 gives "0,25", and null
     * gives "".
     */
    public static String formatDecimal(BigDecimal value) {
        String formatValue = "";
        if (value != null){
            formatValue = value.toString().replace(".", ",");

            if (formatValue.endsWith(",0")){
                formatValue = formatValue.replace(",0", "");
            }
            if (formatValue.endsWith(",00")){
                formatValue = formatValue.replace(",00", "");
            }
            if (formatValue.endsWith(",000")){
                formatValue = formatValue.replace(",000", "");
            }
            if (formatValue.endsWith(",0000")){
                formatValue = formatValue.replace(",0000", "");
            }
        }


        return formatValue;
    }

    // Méthode utilitaire pour joindre les numéros des partenaires
    public static String joinPartnerNumbers(ArrayList<Partenaire> suppliers) {
        // For each partner, contact1 is used when it is non-null and non-empty, otherwise contact2
        // under the same test, and a partner with neither adds nothing. Every number is followed
        // by ";", so two partners give "A;B;" with a trailing separator. An empty list gives ""
        // and a null list throws NullPointerException.
        String numbers = "";
        for (Partenaire supplier : suppliers) {
            if (supplier.getContact1() != null && supplier.getContact2() != null){
                if (!supplier.getContact1().isEmpty() && !supplier.getContact2().isEmpty()){
                    numbers += supplier.getContact1() + ";";
                }else if (supplier.getContact1().isEmpty()){
                    if (!supplier.getContact2().isEmpty()){
                        numbers += supplier.getContact2() + ";";
                    }
                }else {
                    numbers += supplier.getContact1() + ";";
                }
            }else {
                if (supplier.getContact1() == null){
                    if (supplier.getContact2() != null && !supplier.getContact2().isEmpty()){
                        numbers += supplier.getContact2() + ";";
                    }
                }else {
                    if(!supplier.getContact1().isEmpty()){
                        numbers += supplier.getContact1() + ";";
                    }
                }
            }
        }

        return  numbers;
    }

    /**
     * Blank text gives ZERO, and a comma is read as the decimal separator, so "12,5" gives 12.5. A
     * lone "," or "." also gives ZERO rather than reaching the BigDecimal constructor, which
     * rejects ".". Other non-numeric text throws NumberFormatException.
     */
    public static BigDecimal parseDecimal(EditText edText) {
        BigDecimal defaultValue = BigDecimal.ZERO;
        if (!edText.getText().toString().trim().isEmpty()) {
            String text = edText.getText().toString().trim();

            String fs = text.replace(",", ".");
            if (!fs.equals(".")){
                // Dropping ".0" gives "10,0" the value 10 with scale 0. "10,00" is not matched and
                // keeps scale 2.
                fs = fs.endsWith(".0") ? fs.replace(".0", ""): fs;
                defaultValue = new BigDecimal(fs);
            }
        }
        return defaultValue;
    }

    /**
     * Reverses formatQuantity: it strips " " plus the unit name, when the product has one, before
     * parsing.
     */
    public static BigDecimal parseQuantity(Produits product,TextView txtQtyInitialStock) {
        // Blank text gives ZERO; otherwise product must be non-null, since its unit is read.
        BigDecimal defaultValue = BigDecimal.ZERO;
        if (!txtQtyInitialStock.getText().toString().trim().isEmpty()) {
            String initialStockText = txtQtyInitialStock.getText().toString().trim();

            String fs = initialStockText.replace(",", ".");
            // This runs before the unit is removed, so "2,0 kg" keeps scale 1 and parses as 2.0,
            // while a bare "2,0" becomes 2.
            fs = fs.endsWith(".0") ? fs.replace(".0", ""): fs;
            if (product.getUnit() != null){
                if (product.getUnit().getName() != null){
                    // For a "Sans unité" product formatQuantity added no label, so nothing is
                    // removed here. Text ending in any other label throws NumberFormatException.
                    fs = fs.replace(" " +  product.getUnit().getName(), "");
                }
            }
            defaultValue = new BigDecimal(fs);
        }
        return defaultValue;
    }
    /**
     * Builds an ACTION_CALL intent with a tel: URI and starts it only when CALL_PHONE is already
     * granted. Otherwise it returns without calling or asking for the permission, so the caller
     * must request it beforehand.
     */
    public static void callPhone(AppCompatActivity activity, String number){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+number));
        int result = ActivityCompat.checkSelfPermission(
                activity.getApplicationContext(),
                Manifest.permission.CALL_PHONE
        );
        if (result == PackageManager.PERMISSION_GRANTED){
            activity.startActivity(callIntent);
        }
    }

    /**
     * Same rule as getTrimmedText, for an EditText.
     */
    public static String getTrimmedEditText(EditText field) {
        if (!field.getText().toString().trim().isEmpty()) {
            return field.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Same zero trimming as formatDecimal, then a space and the "Devise" parameter, looked up on
     * each call, are appended. 1500.00 gives "1500" plus that suffix, and null gives "" with no
     * suffix.
     */
    public static String formatPrice(BigDecimal value) {
        String formatValue = "";
        if (value != null) {
            formatValue = value.toString().replace(".", ",");
            if (formatValue.endsWith(",0")) {
                formatValue = formatValue.replace(",0", "");
            }
            if (formatValue.endsWith(",00")) {
                formatValue = formatValue.replace(",00", "");
            }
            if (formatValue.endsWith(",000")) {
                formatValue = formatValue.replace(",000", "");
            }
            if (formatValue.endsWith(",0000")) {
                formatValue = formatValue.replace(",0000", "");
            }
            formatValue = formatValue + " " + StringParameterTable.getParameter("Devise");
        }
        return formatValue;
    }

    /**
     * Blank text gives ZERO. Unlike parseDecimal, this keeps the scale, so "12,50" parses as
     * 12.50.
     */
    public static BigDecimal parsePrice(TextView txtAmount) {
        BigDecimal value = new BigDecimal("0");
        if (!txtAmount.getText().toString().trim().isEmpty()) {
            String fs = txtAmount.getText().toString().replace(",", ".");
            // The suffix is removed after the comma swap, using the same parameter that
            // formatPrice appends.
            fs = fs.replace(" " + StringParameterTable.getParameter("Devise") , "");
            value = new BigDecimal(fs);
        }
        return value;
    }
}
