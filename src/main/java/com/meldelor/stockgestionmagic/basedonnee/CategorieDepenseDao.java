package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.CategorieDepense;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class CategorieDepenseDao {

    /************************************************************
     * *******************CATEGORIE DEPENSE *******************
     ************************************************************/

    public static void createTable() {

        H2Connexion h2Connexion = new H2Connexion();
        // IF NOT EXISTS lets this run at every start-up without error once the table exists; Nom
        // has no uniqueness constraint, so the same name can be stored twice.
        String sql = "CREATE TABLE IF NOT EXISTS CategorieBD (\n"
                + "        id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT,\n"
                + "        Nom VARCHAR(225) NULL)";

        try(Statement statement = h2Connexion.getH2Connexion().createStatement()){
            // create a new table
            statement.executeUpdate(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts only the label; the id column is filled by AUTO_INCREMENT, and the category's own id
     * is ignored here.
     */
    public static void insert(CategorieDepense categorieDepense){
        /**
         * la requête
         */
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "INSERT INTO CategorieBD ( Nom ) values ( ? ) ";
        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            /// Définir les valeurs pour chaque paramètres
            preparedStatement.setString(1, categorieDepense.getLabel());
            // exécutez l'instruction d'insertion
            preparedStatement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void delete(CategorieDepense categorieDepense){
        /**
         * la requête
         */
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "Delete FROM CategorieBD WHERE id = ?";
        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            // The row is chosen only by id, so a category whose id was never loaded from the table
            // deletes nothing and raises no error.
            preparedStatement.setInt(1, categorieDepense.getCategoryId());
            // exécutez l'instruction de suppression
            preparedStatement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void update(CategorieDepense categorieDepense){
        /**
         * la requête
         */
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "UPDATE CategorieBD SET Nom = ?  WHERE id = ?";
        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            /// Définir les valeurs pour chaque paramètres
            preparedStatement.setString(1, categorieDepense.getLabel());

            // Parameter order follows the placeholders: the label for Nom at 1 and the id for the
            // WHERE clause at 2; an id matching no row updates nothing.
            preparedStatement.setInt(2, categorieDepense.getCategoryId());

            // exécutez l'instruction de mise à jour
            preparedStatement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> findAllNoms(){
        H2Connexion h2Connexion = new H2Connexion();
        ArrayList<String> list = new ArrayList<>();
        String sql = "SELECT Nom FROM CategorieBD ORDER BY Nom ASC";

        try(PreparedStatement stmt  = h2Connexion.getH2Connexion().prepareStatement(sql)){

            // loop through the result set
            ResultSet rs    = stmt.executeQuery();
            while (rs.next()) {
                // Rows whose Nom is NULL are skipped, so the list may hold fewer entries than the
                // table; results come back alphabetically because of ORDER BY.
                if(rs.getString("Nom") != null){
                    list.add(rs.getString("Nom"));
                }
            }

            rs.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean existsByNom(String nom){
        H2Connexion h2Connexion = new H2Connexion();
        boolean exists = false;
        // COUNT(*) yields exactly one row, for example 0 for an unknown name or 2 when the name
        // was inserted twice, and any count above zero means true; a database error also gives
        // false.
        String sql = "SELECT COUNT(*) FROM CategorieBD  WHERE  Nom = ?";

        try(PreparedStatement stmt  = h2Connexion.getH2Connexion().prepareStatement(sql)){

            int count = 0;
            stmt.setString(1, nom);

            // loop through the result set
            try (ResultSet rs    = stmt.executeQuery()) {
                while (rs.next()) {
                    count = rs.getInt(1);
                }

                rs.close();

                stmt.close();
            }

            if(count > 0){
                exists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

    public static CategorieDepense findById(Integer id){

        H2Connexion h2Connexion = new H2Connexion();
        CategorieDepense categorieDepense = new CategorieDepense();
        String sql  = "SELECT *FROM CategorieBD where id = ?";

        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)) {
            // A null id fails on unboxing here with a NullPointerException, which the SQLException
            // handler does not catch.
            preparedStatement.setInt(1, id);

            try (ResultSet resultSet = preparedStatement.executeQuery()) {

                // If no row matches, the loop never runs and the returned object keeps whatever
                // the no-argument constructor set, so callers can only tell "not found" apart by
                // checking those fields.
                while (resultSet.next()){
                    categorieDepense.setCategoryId(resultSet.getInt("id"));
                    categorieDepense.setLabel(resultSet.getString("Nom"));
                }
                resultSet.close();
                preparedStatement.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categorieDepense;
    }

    public static CategorieDepense findByNom(String nom){

        H2Connexion h2Connexion = new H2Connexion();
        CategorieDepense categorieDepense = new CategorieDepense();
        String sql  = "SELECT *FROM CategorieBD where Nom = ?";

        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)) {
            preparedStatement.setString(1, nom);

            try (ResultSet resultSet = preparedStatement.executeQuery()) {

                // Names are not unique, so several rows may match; each pass overwrites the
                // fields, leaving the values of the last row returned.
                while (resultSet.next()){
                    categorieDepense.setCategoryId(resultSet.getInt("id"));
                    categorieDepense.setLabel(resultSet.getString("Nom"));
                }
                resultSet.close();
                preparedStatement.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categorieDepense;
    }

    /**
     * Reuses one prepared statement for seven inserts by rebinding parameter 1 before each
     * executeUpdate; nothing checks for existing rows, so a second call adds seven more
     * duplicates, and an SQLException skips the inserts after the failing one.
     */
    public static void insertDefaults () {
        /**
         * la requête
         */
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "INSERT INTO CategorieBD ( Nom ) values ( ? ) ";
        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            /// Définir les valeurs pour chaque paramètres
            preparedStatement.setString(1, "Facture d'électricité");
            // exécutez l'instruction d'insertion
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Facture d'eau");
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Salaire du personnel");
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Loyer du local");
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Transport");
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Produit d'entrétien");
            preparedStatement.executeUpdate();

            preparedStatement.setString(1, "Carburant");
            preparedStatement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void dropTable(){
        H2Connexion h2Connexion = new H2Connexion();
        // Without IF EXISTS, dropping a table that is absent raises an SQLException, which is only
        // printed.
        String sql = "DROP TABLE CategorieBD";

        try(PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
