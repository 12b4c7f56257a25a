package com.meldelor.stockgestionmagic.basedonnee;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Crypto {
    
    // Encrypts the text with the database's AES function and returns the result as a string
    public static String encrypt(String text){
        
        H2Connexion conn = new H2Connexion() ;     
        
    String p  = "CHANGE_ME_PASSPHRASE"; // choose a strong passphrase
        // STRINGTOUTF8 turns the text into bytes for ENCRYPT, and the text is bound as a parameter
        // rather than joined into the SQL.
        String sql = "CALL ENCRYPT('AES', '" +p+ "', STRINGTOUTF8(?))";

        // Stays empty if the query throws, so callers get "" on failure.
        String encrypt_pass = "";

        try (PreparedStatement st = conn.getH2Connexion().prepareStatement(sql))
        {
            st.setString(1, text);
            
            try (ResultSet rs = st.executeQuery())
            {
                // Only the last row read is kept.
                while (rs.next()) {
                    encrypt_pass = rs.getString(1);
                }
            }
        }  catch (SQLException ex) {
           ex.printStackTrace();
        }
        
        return encrypt_pass;
    }
    
}
