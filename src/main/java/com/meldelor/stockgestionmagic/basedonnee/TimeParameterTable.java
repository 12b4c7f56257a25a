/*
 * Keeps time-of-day settings in the H2 table ParametreTimeBD, seeded with the single entry
 * HeureRapportGeneralQuoti. The call order is createTable, then insertDefaults, then reads and
 * writes against the id 2 row. Each method opens a new H2Connexion, and any SQLException is
 * printed and swallowed.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;

public class TimeParameterTable {


    public static void createTable(){
        H2Connexion connexion = new H2Connexion();

        try (Statement statement = connexion.getH2Connexion().createStatement()) {
            // CURRENT_TIME is only a column default, so it applies only to inserts that leave
            // Champ out.
            final String
                    createTablePARAMETRETimeBD = "CREATE TABLE IF NOT EXISTS ParametreTimeBD ( id INTEGER DEFAULT 1, " +
                    "ButtonAccess  VARCHAR(255)  NULL, Champ TIME DEFAULT CURRENT_TIME)";

            statement.executeUpdate(createTablePARAMETRETimeBD);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static void insertDefaults() {
        H2Connexion connexion = new H2Connexion();
        final String insertParametreTimeBD = "INSERT INTO ParametreTimeBD ( id ,  ButtonAccess , Champ ) values " +
                "( ? , ? ,  ? )";

        try(PreparedStatement preparedStatementInserParaBD =
                    connexion.getH2Connexion().prepareStatement(insertParametreTimeBD)){

            // Each parameter is stored as two rows, id 1 and id 2; reads and updates use id 2
            int id1 = 1;
            int id2 = 2;
            preparedStatementInserParaBD.setInt(1,id1);
            preparedStatementInserParaBD.setString(2,"HeureRapportGeneralQuoti");
            // An explicit NULL overrides the CURRENT_TIME default, so the setting holds no time
            // until updateParameter sets one.
            preparedStatementInserParaBD.setTime(3,null);
            preparedStatementInserParaBD.executeUpdate();

            // Parameters 2 and 3 carry over from the previous execution, so this inserts (2,
            // HeureRapportGeneralQuoti, NULL).
            preparedStatementInserParaBD.setInt(1,id2);
            preparedStatementInserParaBD.executeUpdate();

        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no id 2 row matches and when its Champ is NULL, so callers cannot
     * tell the two cases apart. If several rows match, the last one read wins.
     */
    public static Time getParameter(String ButtonAccess) {

        Time parametreTimeBD = null;
        H2Connexion connexion = new H2Connexion();
        String get_ParametreTimeBD = "SELECT Champ FROM ParametreTimeBD WHERE id = 2 and ButtonAccess = ? ";
        try( PreparedStatement preparedStatement = connexion.getH2Connexion().prepareStatement(get_ParametreTimeBD)){
            preparedStatement.setString(1,ButtonAccess);
            try(ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    parametreTimeBD = resultSet.getTime("Champ");
                }
                resultSet.close();
                preparedStatement.close();
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return parametreTimeBD;
    }

    /**
     * Passing null clears the time back to NULL. A name that was never seeded updates zero rows
     * with no error.
     */
    public static void updateParameter(Time newValue, String ButtonAccess) {
        H2Connexion connexion = new H2Connexion();
        String update_ParametreTimeBD = "UPDATE ParametreTimeBD SET Champ = ? WHERE id = 2 and ButtonAccess = ? ";

        try(PreparedStatement preparedStatement = connexion.getH2Connexion().prepareStatement(update_ParametreTimeBD) ) {

            preparedStatement.setTime(1,newValue);
            preparedStatement.setString(2,ButtonAccess);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fails with a printed SQLException if the table is already gone. createTable can rebuild the
     * table, but insertDefaults must run again before reads return values.
     */
    public static void dropTable(){
        H2Connexion connexion = new H2Connexion();
        String drop_PARAMETRETimeBD = "DROP TABLE ParametreTimeBD";

        try(PreparedStatement preparedStatement =
                    connexion.getH2Connexion().prepareStatement(drop_PARAMETRETimeBD)) {

            preparedStatement.executeUpdate();
            preparedStatement.close();
        }catch (SQLException s){
            s.printStackTrace();
        }

    }
}
