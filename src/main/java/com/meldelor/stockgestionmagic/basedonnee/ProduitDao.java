/*
 * Stores products in the H2 table ProduitsBD and reads them back as Produits objects, with every
 * method static and each one opening its own H2Connexion. createTable must have run before the
 * other methods, because none of them creates the table. Writes are split by column group:
 * insertProduit and updateProduit handle the descriptive and price columns, while
 * updateStockAndThreshold, updateQtStock and updatePromotion each change one narrow set of
 * columns. The read methods fill the row's scalar columns first and then attach supplier and unit
 * objects through FournisseurDao and UniteDao lookups keyed by the stored ids.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Produits;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ProduitDao {

    /**
     * Safe to call on every start-up because of IF NOT EXISTS; an existing table keeps its rows
     * and its old column layout.
     */
    public static void createTable() {
        H2Connexion databaseConnection = new H2Connexion();
        try (Statement stmt = databaseConnection.getH2Connexion().createStatement()) {
            // All prices and quantities are DECIMAL(20,1), so they keep one digit after the
            // decimal point. DateAJoutProduit is filled by the database when the row is inserted,
            // and the id comes from AUTO_INCREMENT.
            String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ProduitsBD ( id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, " +
                    "Designation  VARCHAR(255)  NULL, CodeBarre  VARCHAR(255)  NULL, idUnite  INTEGER NULL, PrixAchat DECIMAL(20,1) DEFAULT 0, PrixVente DECIMAL(20,1) DEFAULT 0, PrixVentePromotion DECIMAL(20,1) DEFAULT 0, DateDebutPromotion Date null, DateFinPromotion Date null, " +
                    "QtStock DECIMAL(20,1) DEFAULT 0, idFournisseur INTEGER NULL, SeuilStock DECIMAL(20,1) DEFAULT 0, " + "DateAJoutProduit TIMESTAMP DEFAULT CURRENT_TIMESTAMP())";

            stmt.executeUpdate(SQL_CREATE);
        } catch (SQLException ex) {
            // Errors are printed and swallowed throughout this class, so callers cannot tell
            // whether a statement succeeded, except from insertProduit and updateProduit, which
            // return false.
            ex.printStackTrace();

        }
    }

    /******    ----------------  Insertion              ---------------- ****/
    public static boolean insertProduit(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();

        // Only six columns are written, so the new row gets QtStock, SeuilStock and
        // PrixVentePromotion of 0, null promotion dates and the current timestamp. Stock is set
        // later, or by insertProduitWithStock instead.
        String SQL_INSERT = "INSERT INTO ProduitsBD ( Designation, PrixAchat ,  PrixVente , idFournisseur, CodeBarre , idUnite ) values ( ? , ? , ? , ? , ?, ?)";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(SQL_INSERT)) {
            ps.setString(1, produits.getDesignation());

            ps.setBigDecimal(2, produits.getPrixAchat());
            ps.setBigDecimal(3, produits.getPrixVente());

            ps.setInt(4, produits.getIdFournisseur());

            ps.setString(5, produits.getCodeBarre());
            ps.setInt(6, produits.getIdUnite());

            // The update count is not read, so true means only that the statement ran without an
            // SQLException.
            ps.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /******    ----------------  Modification           ---------------- ****/
    public static boolean updateProduit(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();
        // Leaves stock, threshold, promotion and creation date untouched; those columns change
        // only through their dedicated methods below.
        String SQL_UPDATE = "UPDATE ProduitsBD SET  Designation = ? , PrixAchat = ? , PrixVente = ?, idFournisseur = ? , CodeBarre = ?, idUnite = ?  WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(SQL_UPDATE)) {
            ps.setString(1, produits.getDesignation());

            ps.setBigDecimal(2, produits.getPrixAchat());
            ps.setBigDecimal(3, produits.getPrixVente());
            ps.setInt(4, produits.getIdFournisseur());

            ps.setString(5, produits.getCodeBarre());
            ps.setInt(6, produits.getIdUnite());

            // The row is matched on the product's id. If no row has that id, nothing changes and
            // the method still returns true.
            ps.setInt(7, produits.getId());
            ps.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /******    ----------------  Suppression           ---------------- ****/
    public static void deleteProduit(Produits produits) {
        // Only the id of the given object is used; its other fields play no part in choosing the
        // row to delete.
        H2Connexion databaseConnection = new H2Connexion();
        String SQL_DELETE = "Delete FROM ProduitsBD WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(SQL_DELETE)) {

            ps.setInt(1, produits.getId());
            ps.executeUpdate();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /******    ---------------------------------  RequÃªte           ------------------------------------ ****/
    public static ArrayList<Produits> listProduits() {
        // The first list is filled while the result set is open. The second receives the same
        // objects after their supplier and unit lookups, which run only once the query's statement
        // and result set have been closed.
        ArrayList<Produits> produitsArrayListF = new ArrayList<Produits>();
        ArrayList<Produits> produitsArrayList = new ArrayList<Produits>();
        String sql = "SELECT *FROM ProduitsBD ORDER BY Designation ASC";
        try (PreparedStatement ps = new H2Connexion().getH2Connexion().prepareStatement(sql);
             ResultSet res = ps.executeQuery()) {
            while (res.next()) {
                Produits produits = new Produits();
                // JDBC getInt returns 0 for SQL NULL, so a product stored with no unit or supplier
                // comes back with id 0 in these fields.
                produits.setId(Integer.valueOf(res.getInt("id")));
                produits.setCodeBarre(res.getString("CodeBarre"));
                produits.setIdUnite(Integer.valueOf(res.getInt("idUnite")));

                produits.setDesignation(res.getString("Designation"));
                produits.setIdFournisseur(Integer.valueOf(res.getInt("idFournisseur")));
                produits.setStockQuantity(res.getBigDecimal("QtStock"));
                produits.setSeuilStock(res.getBigDecimal("SeuilStock"));
                produits.setPrixAchat(res.getBigDecimal("PrixAchat"));
                produits.setPrixVente(res.getBigDecimal("PrixVente"));
                produits.setCreatedAt(res.getTimestamp("DateAJoutProduit"));
                produits.setPromotionPrice(res.getBigDecimal("PrixVentePromotion"));
                produits.setPromotionStart(res.getDate("DateDebutPromotion"));
                produits.setPromotionEnd(res.getDate("DateFinPromotion"));

                produitsArrayListF.add(produits);
            }
            res.close();
            ps.close();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        // This also runs after an SQLException, so rows read before the failure are still enriched
        // and returned; if the query fails at once, the result is an empty list.
        for (Produits prod : produitsArrayListF) {
            prod.setSupplier(FournisseurDao.findById(prod.getIdFournisseur()));
            prod.setUnit(UniteDao.findById(prod.getIdUnite()));
            produitsArrayList.add(prod);
        }
        return produitsArrayList;
    }

    /**
     * Never returns null. When no row matches, the result is a fresh Produits whose fields were
     * never set. Supplier and unit lookups are still made with whatever ids that object reports.
     */
    public static Produits findProduitByDesignation(String des) {
        H2Connexion databaseConnection = new H2Connexion();
        Produits produits = new Produits();
        String sql = "SELECT *FROM ProduitsBD WHERE Designation = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setString(1, des);
            try (ResultSet res = ps.executeQuery()) {
                // Designation has no unique constraint, so several rows may match. Each row
                // overwrites the same object, so the last row returned wins.
                while (res.next()) {
                    produits.setId(Integer.valueOf(res.getInt("id")));
                    produits.setCodeBarre(res.getString("CodeBarre"));
                    produits.setIdUnite(Integer.valueOf(res.getInt("idUnite")));

                    produits.setDesignation(res.getString("Designation"));
                    produits.setIdFournisseur(Integer.valueOf(res.getInt("idFournisseur")));
                    produits.setStockQuantity(res.getBigDecimal("QtStock"));
                    produits.setSeuilStock(res.getBigDecimal("SeuilStock"));
                    produits.setPrixAchat(res.getBigDecimal("PrixAchat"));
                    produits.setPrixVente(res.getBigDecimal("PrixVente"));
                    produits.setCreatedAt(res.getTimestamp("DateAJoutProduit"));

                    produits.setPromotionPrice(res.getBigDecimal("PrixVentePromotion"));
                    produits.setPromotionStart(res.getDate("DateDebutPromotion"));
                    produits.setPromotionEnd(res.getDate("DateFinPromotion"));
                }
                res.close();
                ps.close();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        // These lookups run even when the query failed or matched nothing.
        produits.setSupplier(FournisseurDao.findById(produits.getIdFournisseur()));
        produits.setUnit(UniteDao.findById(produits.getIdUnite()));
        return produits;
    }

    /**
     * Built like findProduitByDesignation. Because id is the primary key, at most one row can
     * match, and a missing id yields an unfilled Produits rather than null.
     */
    public static Produits findProduitById(Integer id) {
        H2Connexion databaseConnection = new H2Connexion();
        Produits produits = new Produits();
        String sql = "SELECT *FROM ProduitsBD WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet res = ps.executeQuery()) {
                while (res.next()) {
                    produits.setId(Integer.valueOf(res.getInt("id")));
                    produits.setCodeBarre(res.getString("CodeBarre"));
                    produits.setIdUnite(Integer.valueOf(res.getInt("idUnite")));

                    produits.setDesignation(res.getString("Designation"));
                    produits.setIdFournisseur(Integer.valueOf(res.getInt("idFournisseur")));
                    produits.setStockQuantity(res.getBigDecimal("QtStock"));
                    produits.setSeuilStock(res.getBigDecimal("SeuilStock"));
                    produits.setPrixAchat(res.getBigDecimal("PrixAchat"));
                    produits.setPrixVente(res.getBigDecimal("PrixVente"));
                    produits.setCreatedAt(res.getTimestamp("DateAJoutProduit"));

                    produits.setPromotionPrice(res.getBigDecimal("PrixVentePromotion"));
                    produits.setPromotionStart(res.getDate("DateDebutPromotion"));
                    produits.setPromotionEnd(res.getDate("DateFinPromotion"));
                }
                res.close();
                ps.close();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        // The lookups happen outside the try block, so they are attempted even after a database
        // error.
        produits.setSupplier(FournisseurDao.findById(produits.getIdFournisseur()));
        produits.setUnit(UniteDao.findById(produits.getIdUnite()));
        return produits;
    }

    /**
     * Returns false both when no row has this designation and when the query throws, so a database
     * error looks the same as "not found".
     */
    public static boolean designationExists(String designation) {
        boolean exists = false;
        H2Connexion databaseConnection = new H2Connexion();
        String sql = "SELECT COUNT(*) FROM ProduitsBD  WHERE  Designation = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setString(1, designation);
            int count = 0;
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields exactly one row. For example, two products named alike
                // give count 2 and so true.
                while (rs.next()) {
                    count = rs.getInt(1);
                }
                rs.close();
                ps.close();
            }
            if (count > 0) {
                exists = true;
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return exists;
    }

    /**
     * Writes the object's current stock quantity and threshold as given; the stored values are
     * replaced, not added to.
     */
    public static void updateStockAndThreshold(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();

        // Rows are matched by id, and the designation, prices and promotion are left as they are.
        String sql = "UPDATE ProduitsBD SET  QtStock = ? , SeuilStock = ?  WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setBigDecimal(1, produits.getStockQuantity());
            ps.setBigDecimal(2, produits.getSeuilStock());
            ps.setInt(3, produits.getId());
            ps.executeUpdate();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Writes only QtStock; the caller computes the new quantity first.
     */
    public static void updateQtStock(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();

        // Only QtStock is written here, while updateStockAndThreshold also writes SeuilStock.
        String sql = "UPDATE ProduitsBD SET  QtStock = ? WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setBigDecimal(1, produits.getStockQuantity());
            ps.setInt(2, produits.getId());
            ps.executeUpdate();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * CodeBarre is not unique in the schema, so one barcode can return several designations.
     * Products with zero or negative stock are left out.
     */
    public static ArrayList<String> listDesignationsEnStockByCodeBarre(String codeBarre) {
        ArrayList<String> produits = new ArrayList<String>();

        // The order is alphabetical by designation, so a caller offering a choice gets a stable
        // list.
        String sql = "SELECT Designation FROM ProduitsBD WHERE  QtStock > 0 AND CodeBarre = ? ORDER BY Designation";
        try (PreparedStatement ps = new H2Connexion().getH2Connexion().prepareStatement(sql)) {
            ps.setString(1, codeBarre);
            try (ResultSet res = ps.executeQuery()) {
                while (res.next()) {

                    produits.add(res.getString("Designation"));
                }
                res.close();
                ps.close();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return produits;
    }

    /**
     * Same filter as the barcode variant but over all products; rows whose QtStock is NULL also
     * fail the QtStock > 0 test and are left out.
     */
    public static ArrayList<String> listDesignationsEnStock() {
        ArrayList<String> produits = new ArrayList<String>();

        String sql = "SELECT Designation FROM ProduitsBD WHERE  QtStock > 0 ORDER BY Designation";
        try (PreparedStatement ps = new H2Connexion().getH2Connexion().prepareStatement(sql)) {

            try (ResultSet res = ps.executeQuery()) {
                while (res.next()) {

                    produits.add(res.getString("Designation"));
                }
                res.close();
                ps.close();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return produits;
    }

    /**
     * Works like designationExists but on CodeBarre; a false result may also mean the query
     * failed.
     */
    public static boolean codeBarreExists(String codeBarre) {
        boolean exists = false;
        H2Connexion databaseConnection = new H2Connexion();
        String sql = "SELECT COUNT(*) FROM ProduitsBD  WHERE  CodeBarre = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setString(1, codeBarre);
            int count = 0;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    count = rs.getInt(1);
                }
                rs.close();
                ps.close();
            }
            if (count > 0) {
                exists = true;
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return exists;
    }

    /**
     * Unlike insertProduit, this also sets QtStock and SeuilStock from the object, so a new
     * product can start with stock. It returns nothing, so a failed insert is visible only in the
     * printed stack trace.
     */
    public static void insertProduitWithStock(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();

        // The placeholder order here differs from insertProduit: CodeBarre comes first and idUnite
        // is seventh, so parameter indexes must follow this column list.
        String SQL_INSERT = "INSERT INTO ProduitsBD ( CodeBarre , Designation, PrixAchat ,  PrixVente , idFournisseur , QtStock, idUnite , SeuilStock ) values ( ? , ? ,  ? , ? , ? , ?, ?, ?)";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(SQL_INSERT)) {

            ps.setString(1, produits.getCodeBarre());

            ps.setString(2, produits.getDesignation());

            ps.setBigDecimal(3, produits.getPrixAchat());
            ps.setBigDecimal(4, produits.getPrixVente());

            ps.setInt(5, produits.getIdFournisseur());
            ps.setBigDecimal(6, produits.getStockQuantity());
            ps.setInt(7, produits.getIdUnite());
            ps.setBigDecimal(8, produits.getSeuilStock());

            ps.executeUpdate();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the promotional price and its start and end dates together. The regular PrixVente is
     * kept, and the read methods return both prices.
     */
    public static void updatePromotion(Produits produits) {
        H2Connexion databaseConnection = new H2Connexion();

        String sql = "UPDATE ProduitsBD SET  PrixVentePromotion = ? , DateDebutPromotion = ? , DateFinPromotion = ?  WHERE id = ?";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(sql)) {
            ps.setBigDecimal(1, produits.getPromotionPrice());
            ps.setDate(2, produits.getPromotionStart());
            ps.setDate(3, produits.getPromotionEnd());
            ps.setInt(4, produits.getId());
            ps.executeUpdate();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * H2's DROP ALL OBJECTS removes every table, sequence and other object in the database, not
     * only ProduitsBD. createTable, and whatever creates the other tables, must run again before
     * any further use.
     */
    public static void dropAllObjects() {
        H2Connexion databaseConnection = new H2Connexion();
        String DROP = "drop all objects";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(DROP)) {

            ps.executeUpdate();
            ps.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is no IF EXISTS, so calling this when the table is already gone raises an
     * SQLException, which is printed.
     */
    public static void dropProduitsTable() {
        H2Connexion databaseConnection = new H2Connexion();
        String DROP_PRODUITBD = "drop Table ProduitsBD ";
        try (PreparedStatement ps = databaseConnection.getH2Connexion().prepareStatement(DROP_PRODUITBD)) {

            ps.executeUpdate();
            ps.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

}
