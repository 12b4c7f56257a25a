/*
 * Stores named text settings in the H2 table ParametreStringBD, with the setting name in
 * ButtonAccess and its value in Champ. createTable must run before insertDefaults, which seeds
 * three settings. getParameter and updateParameter only find rows that insertDefaults created,
 * because an update never inserts a row. Every method opens its own H2Connexion, and any
 * SQLException is printed and swallowed, so callers get no failure signal beyond a default return
 * value.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StringParameterTable {

    public static void createTable(){
        H2Connexion connexion = new H2Connexion();

        try (Statement statement = connexion.getH2Connexion().createStatement()) {
            // IF NOT EXISTS lets this run on every start-up. The table has no key or unique
            // constraint, so nothing stops the same ButtonAccess and id from appearing twice.
            final String
                    createTablePARAMETREStringBD = "CREATE TABLE IF NOT EXISTS ParametreStringBD ( id INTEGER DEFAULT 1, " +
                    "ButtonAccess  VARCHAR(255)  NULL, Champ VARCHAR(225) NULL)";

            statement.executeUpdate(createTablePARAMETREStringBD);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing checks for existing rows, so running this a second time adds another pair of rows
     * for each setting.
     */
    public static void insertDefaults() {
        H2Connexion connexion = new H2Connexion();

        final String insertParametreStringBD = "INSERT INTO ParametreStringBD ( id ,  ButtonAccess , Champ ) values " +
                "( ? , ? ,  ? )";

        try(PreparedStatement preparedStatementInserParaBD =
                    connexion.getH2Connexion().prepareStatement(insertParametreStringBD)){

            // Each parameter is stored as two rows, id 1 and id 2; reads and updates use id 2
            int id1 = 1;
            int id2 = 2;
            preparedStatementInserParaBD.setInt(1,id1);
            preparedStatementInserParaBD.setString(2,"Devise");
            preparedStatementInserParaBD.setString(3,"fcfa");
            preparedStatementInserParaBD.executeUpdate();

            // JDBC keeps parameters 2 and 3 from the previous execution, so only the id changes
            // here and this row is (2, Devise, fcfa).
            preparedStatementInserParaBD.setInt(1,id2);
            preparedStatementInserParaBD.executeUpdate();

            preparedStatementInserParaBD.setInt(1,id1);
            preparedStatementInserParaBD.setString(2,"NumeroRapportSMS");
            // NumeroRapportSMS starts as SQL NULL, so getParameter returns null for it, not the
            // empty string.
            preparedStatementInserParaBD.setString(3,null);
            preparedStatementInserParaBD.executeUpdate();

            preparedStatementInserParaBD.setInt(1,id2);
            preparedStatementInserParaBD.executeUpdate();

            preparedStatementInserParaBD.setInt(1,id1);
            preparedStatementInserParaBD.setString(2,"SMSRapportEnvoye");
            preparedStatementInserParaBD.setString(3,"NON");
            preparedStatementInserParaBD.executeUpdate();

            preparedStatementInserParaBD.setInt(1,id2);
            preparedStatementInserParaBD.executeUpdate();

        }catch (SQLException e){
            e.printStackTrace();
        }
    }


    /**
     * Returns the Champ of the id 2 row, or the empty string when no row matches. If there are
     * duplicate rows, the loop keeps the last one read.
     */
    public static String getParameter(String ButtonAccess) {

        String parametreStringBD = "";
        H2Connexion connexion = new H2Connexion();
        String get_ParametreStringBD = "SELECT Champ FROM ParametreStringBD WHERE id = 2 and ButtonAccess = ? ";
        try( PreparedStatement preparedStatement = connexion.getH2Connexion().prepareStatement(get_ParametreStringBD)){
            preparedStatement.setString(1,ButtonAccess);
            try(ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    parametreStringBD = resultSet.getString("Champ");
                }
                resultSet.close();
                preparedStatement.close();
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return parametreStringBD;
    }


    /**
     * Changes every id 2 row with this name. If insertDefaults never seeded the name, zero rows
     * change and no error is raised.
     */
    public static void updateParameter(String newValue, String ButtonAccess) {
        H2Connexion connexion = new H2Connexion();
        String update_ParametreStringBD = "UPDATE ParametreStringBD SET Champ = ? WHERE id = 2 and ButtonAccess = ? ";

        try(PreparedStatement preparedStatement = connexion.getH2Connexion().prepareStatement(update_ParametreStringBD) ) {

            preparedStatement.setString(1,newValue);
            preparedStatement.setString(2,ButtonAccess);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static void dropTable(){
        H2Connexion connexion = new H2Connexion();
        // Without IF EXISTS, dropping a missing table raises an SQLException that is only printed.
        String drop_PARAMETREStringBD = "DROP TABLE ParametreStringBD";

        try(PreparedStatement preparedStatement =
                    connexion.getH2Connexion().prepareStatement(drop_PARAMETREStringBD)) {

            preparedStatement.executeUpdate();
            preparedStatement.close();
        }catch (SQLException s){
            s.printStackTrace();
        }

    }
}
