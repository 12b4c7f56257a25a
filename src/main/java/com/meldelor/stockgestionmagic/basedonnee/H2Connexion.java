/*
 * Opens one JDBC connection to a file-based H2 database in the constructor, loading the driver
 * class first, and hands it out through getH2Connexion. If loading or connecting fails, the error
 * is printed and the getter returns null.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class H2Connexion {
    private String urlPilote = "org.h2.Driver";
    private String urlBaseDonnee = "jdbc:h2:/sdcard/StockGestionMagic/Stockbd";
    private String user = "DB_CREDENTIAL_PLACEHOLDER";
    private String passwd = "DB_CREDENTIAL_PLACEHOLDER";
    private Connection conn;

    public H2Connexion(){
        try {
            Class.forName(urlPilote);
            conn = DriverManager.getConnection(urlBaseDonnee,user,passwd);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Connection getH2Connexion() {
        return conn;
    }

}
