/*
 * Reads and writes user rows in the UtilisateurBD table through static JDBC methods. Each method
 * builds a new H2Connexion, runs one SQL statement and maps columns to Utilisateurs fields:
 * NomPrenoms to login, MotDePasse to password, Telephone to phone and DateEntree to createdAt.
 * createTable has to run before the others, since they query the table without creating it. No
 * method propagates an SQLException: each one is printed, and the method then returns its default
 * value, such as an unfilled user, an empty list or false.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Utilisateurs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UtilisateurDao {
    /**
     * Always returns a non-null Utilisateurs. When no row matches or the query fails, its fields
     * stay as the no-argument constructor left them. If several rows share the phone number, each
     * row overwrites the fields in turn, so the last row read wins.
     */
    public static Utilisateurs findByTelephone(String telephone) {
        H2Connexion h2Connexion = new H2Connexion();
        Utilisateurs utilisateurs = new Utilisateurs();
        String req = "SELECT " + "*" + "FROM UtilisateurBD  WHERE Telephone = ?";
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement(req)) {
            statement.setString(1, telephone);
            try (ResultSet resultset = statement.executeQuery())
            {
                while (resultset.next()) {
                    utilisateurs.setUserId(resultset.getInt("Id"));
                    utilisateurs.setLogin(resultset.getString("NomPrenoms"));
                    utilisateurs.setPassword(resultset.getString("MotDePasse"));
                    utilisateurs.setCreatedAt(resultset.getTimestamp("DateEntree"));
                    utilisateurs.setPhone(resultset.getString("Telephone"));
                }
                resultset.close();
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return utilisateurs;
    }
    /**
     * IF NOT EXISTS leaves an existing table and its rows unchanged, so repeated calls do nothing
     * more. Id is generated by AUTO_INCREMENT and DateEntree defaults to the current time, which
     * is why insert supplies neither column.
     */
    public static void createTable() {
        H2Connexion h2Connexion = new H2Connexion();
        try (Statement statement = h2Connexion.getH2Connexion().createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS UtilisateurBD (Id INT NOT NULL AUTO_INCREMENT," +

                    "NomPrenoms  VARCHAR(225) NULL " +
                    ",Telephone  VARCHAR(45) NULL " +
                    ",MotDePasse  VARCHAR(225) NULL " +
                    ",DateEntree TIMESTAMP DEFAULT CURRENT_TIMESTAMP())");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the name, phone and password. The object's userId is ignored, and the Id the
     * database generates is not read back into the object, so delete or update on this same object
     * needs a reload first.
     */
    public static void insert(Utilisateurs utilisateurs) {
        H2Connexion h2Connexion = new H2Connexion();
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement("insert into UtilisateurBD ( NomPrenoms , Telephone , MotDePasse)  values ( ? , ? , ?  )")) {

            statement.setString(1, utilisateurs.getLogin());
            statement.setString(2, utilisateurs.getPhone());
            statement.setString(3, utilisateurs.getPassword());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, not null, when the table has no rows or the query fails. Each row
     * gets its own Utilisateurs instance. Without an ORDER BY, the list order is whatever the
     * result set yields.
     */
    public static ArrayList<Utilisateurs> findAll() {
        H2Connexion h2Connexion = new H2Connexion();
        ArrayList<Utilisateurs> utilisateurs = new ArrayList<>();
        String req = "SELECT " + "*" + "FROM UtilisateurBD";
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement(req)) {
            try (ResultSet resultset = statement.executeQuery()) {
                while (resultset.next()) {
                    Utilisateurs objetUtilisateurs = new Utilisateurs();
                    objetUtilisateurs.setUserId(resultset.getInt("Id"));
                    objetUtilisateurs.setLogin(resultset.getString("NomPrenoms"));
                    objetUtilisateurs.setPassword(resultset.getString("MotDePasse"));
                    objetUtilisateurs.setCreatedAt(resultset.getTimestamp("DateEntree"));
                    objetUtilisateurs.setPhone(resultset.getString("Telephone"));
                    utilisateurs.add(objetUtilisateurs);
                }
                resultset.close();
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return utilisateurs;
    }

    /**
     * Locates the row by Id only. If getUserId matches no row, executeUpdate changes nothing and
     * no error is reported. All three text columns are rewritten from the object, so it should
     * hold every current value and not only the changed ones.
     */
    public static void update(Utilisateurs utilisateurs) {
        H2Connexion h2Connexion = new H2Connexion();
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement("UPDATE UtilisateurBD SET  NomPrenoms = ? , Telephone = ? , MotDePasse = ?  WHERE Id = ?")) {
            statement.setString(1, utilisateurs.getLogin());
            statement.setString(2, utilisateurs.getPhone());
            statement.setString(3, utilisateurs.getPassword());
            statement.setInt(4, utilisateurs.getUserId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * COUNT(*) returns exactly one row, so the loop runs once. If the query fails, for example
     * because the table does not exist yet, rowCount stays 0 and the method reports the table as
     * empty.
     */
    public static boolean hasAny(){
        H2Connexion h2Connexion = new H2Connexion();
        int rowCount = 0;
        boolean isTableNotEmpty = false;
        try (Statement stmt = h2Connexion.getH2Connexion().createStatement()) {
            String countQuery = "SELECT COUNT(*) FROM UtilisateurBD";
            try (ResultSet rs = stmt.executeQuery(countQuery)) {
                while (rs.next()) {
                    rowCount = rs.getInt(1);
                }

                stmt.close();
            }

            if (rowCount >= 1) {
                isTableNotEmpty = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTableNotEmpty;
    }

    /**
     * Compares login and password as exact strings inside SQL. Any count above zero gives true, so
     * two rows with the same name and password, counted as 2, still return true.
     */
    public static boolean existsByCredentials(Utilisateurs utilisateurs) {
        H2Connexion h2Connexion = new H2Connexion();
        boolean existsUserPassword = false;
        String req = "SELECT COUNT(*) FROM UtilisateurBD WHERE NomPrenoms = ? " + " and MotDePasse  = ?";
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement(req)) {
            statement.setString(1, utilisateurs.getLogin());
            statement.setString(2, utilisateurs.getPassword());
            int rowCount = 0;
            try (ResultSet resultset = statement.executeQuery()) {
                while (resultset.next()) {
                    rowCount = resultset.getInt(1);
                }
                resultset.close();
                statement.close();
            }
            if (rowCount > 0) {
                existsUserPassword = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return existsUserPassword;
    }

    /**
     * Administrator status is tied to the row whose Id is 1, which under AUTO_INCREMENT is the
     * first row inserted into a new table.
     */
    public static boolean isAdministrator(Utilisateurs utilisateurs) {
        H2Connexion h2Connexion = new H2Connexion();
        boolean isAdministrator = false;
        String req = "SELECT Id FROM UtilisateurBD WHERE NomPrenoms = ? " + " and MotDePasse  = ?";
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement(req)) {
            statement.setString(1, utilisateurs.getLogin());
            statement.setString(2, utilisateurs.getPassword());
            // Stays 0 when the credentials match no row, and 0 never equals 1, so unknown
            // credentials give false.
            int userId = 0;
            try (ResultSet resultset = statement.executeQuery()) {
                while (resultset.next()) {
                    userId = resultset.getInt("Id");
                }
                resultset.close();
                statement.close();
            }
            // true only when the last matching row has Id 1
            if (userId == 1) {
                isAdministrator = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isAdministrator;
    }

    /**
     * Only the argument's Id is used; its other fields do not have to match the stored row. An Id
     * matching no row deletes nothing and raises no error.
     */
    public static void delete(Utilisateurs utilisateurs) {
        H2Connexion h2Connexion = new H2Connexion();
        try (PreparedStatement statement = h2Connexion.getH2Connexion(). prepareStatement("DELETE FROM UtilisateurBD WHERE Id = ?")) {

            statement.setInt(1, utilisateurs.getUserId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
