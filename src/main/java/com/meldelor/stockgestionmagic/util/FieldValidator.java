/*
 * Static checks on Android text fields. Each returns false and sets a French error on the failing
 * field with setError, or returns true and leaves the field untouched.
 */
package com.meldelor.stockgestionmagic.util;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

public class FieldValidator {

    public static boolean validateNotEmpty(AutoCompleteTextView field) {
        // Whitespace-only text counts as empty.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Erreur : champ vide ");
            return false;
        }
        return true;
    }

    public static boolean validateNotEmptyField(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Erreur : champ vide ");
            return false;
        }
        return true;
    }

    public static boolean validatePasswords(EditText edPwd1, EditText edPwd2) {
        String password1 = edPwd1.getText().toString().trim();
        String password2 = edPwd2.getText().toString().trim();

        // Checks stop at the first failure, so only one field gets an error. The trimmed values
        // are compared exactly, so "abc " matches "abc" but "Abc" does not.
        if (password1.isEmpty()) {
            edPwd1.setError("Erreur : Veuillez saisir votre mot de passe");
            return false;
        }
        if (password2.isEmpty()) {
            edPwd2.setError("Veuiller resaisir votre mot de passe");
            return false;
        }
        if (!password1.contentEquals(password2)) {
            edPwd2.setError("Erreur : mot de passe 1 et 2 non identique");
            return false;
        }
        return true;
    }
}
