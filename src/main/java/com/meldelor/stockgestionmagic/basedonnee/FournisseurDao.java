package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Partenaire;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class FournisseurDao {

    /**
     * Looks up one supplier by primary key and always returns a fresh Partenaire. When no row
     * matches or the query fails, its fields stay as the Partenaire constructor leaves them, so
     * the return value alone does not show "not found". The id must not be null: setInt unboxes
     * it, and the resulting NullPointerException is not caught here.
     */
    public static Partenaire findById(Integer id){

        H2Connexion h2Connexion = new H2Connexion();
        Partenaire fournisseurs = new Partenaire();

        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement("SELECT *FROM FournisseursBD where id = ?");

            try {
                preparedStatement.setInt(1,id);

                try {
                    ResultSet resultSet = preparedStatement.executeQuery();

                    try {
                        // Because id is the primary key, at most one row comes back, so this loop
                        // runs zero times or once.
                        while (resultSet.next()){

                            // The row is mapped as follows: Nomprenoms goes into name,
                            // Contact1 into contact1 and Contact2 into contact2. insert and update
                            // read the same getters back, so the mapping must stay identical in
                            // all of these methods.
                            fournisseurs.setPartnerId(resultSet.getInt("id"));
                            fournisseurs.setName(resultSet.getString("Nomprenoms"));
                            fournisseurs.setContact1(resultSet.getString("Contact1"));
                            fournisseurs.setContact2(resultSet.getString("Contact2"));
                            fournisseurs.setCreatedAt(resultSet.getTimestamp("DateAjout"));
                        }
                        // Closing here and again in the finally blocks is harmless, because JDBC
                        // defines close on an already closed ResultSet or Statement as a no-op.
                        resultSet.close();
                        preparedStatement.close();
                    }finally {
                        if (resultSet != null) resultSet.close();

                    }
                }finally {
                    preparedStatement.close();
                }
            }catch (SQLException e){
                // Errors from binding, executing or closing are printed and swallowed, and the
                // object is still returned, possibly with only some fields set.
                e.printStackTrace();
            }
        }catch (SQLException e1){
            e1.printStackTrace();
        }

        return fournisseurs;
    }

    /**
     * Uses the same mapping as findById but matches the exact Nomprenoms text. The column is not
     * unique and the query has no ORDER BY, so with duplicate names each row overwrites the
     * previous one and the values come from whichever row arrives last. A null name matches
     * nothing, since "= NULL" is never true in SQL.
     */
    public static Partenaire findByName(String name){

        H2Connexion h2Connexion = new H2Connexion();
        Partenaire fournisseurs = new Partenaire();

        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement("SELECT *FROM FournisseursBD where Nomprenoms = ?");

            try {
                preparedStatement.setString(1,name);

                try {
                    ResultSet resultSet = preparedStatement.executeQuery();

                    try {
                        while (resultSet.next()){

                            fournisseurs.setPartnerId(resultSet.getInt("id"));
                            fournisseurs.setName(resultSet.getString("Nomprenoms"));
                            fournisseurs.setContact1(resultSet.getString("Contact1"));
                            fournisseurs.setContact2(resultSet.getString("Contact2"));
                            fournisseurs.setCreatedAt(resultSet.getTimestamp("DateAjout"));
                        }
                        resultSet.close();
                        preparedStatement.close();
                    }finally {
                        if (resultSet != null) resultSet.close();

                    }
                }finally {
                    preparedStatement.close();
                }
            }catch (SQLException e){
                e.printStackTrace();
            }
        }catch (SQLException e1){
            e1.printStackTrace();
        }

        return fournisseurs;
    }


 /**
  * The IF NOT EXISTS clause makes repeated calls change nothing. id is filled by AUTO_INCREMENT
  * and DateAjout defaults to the current time, which is why insert binds only the three text
  * columns. This must run before every other method here, including after dropTable.
  */
 public static void createTable() {

     H2Connexion h2Connexion = new H2Connexion();
     try {
         Statement statement = h2Connexion.getH2Connexion().createStatement();
         try {

             String  query = "CREATE TABLE IF NOT EXISTS FournisseursBD (\n" +
                     "        id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT,\n" +
                     "        Nomprenoms VARCHAR(225) NULL,\n" +
                     "        Contact1 VARCHAR(20) NULL,\n" +
                     "        Contact2 VARCHAR(20) NULL,\n" +
                     "        DateAjout TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
             statement.executeUpdate(query);
         }finally {
             if (statement != null) statement.close();

         }
     }catch (SQLException sqlException){
         sqlException.printStackTrace();
     }
 }

    /**
     * Adds a row from the object's name and contacts; any partner id or creation date already on
     * the object is ignored, because the database assigns both. The generated id is not read back,
     * so the passed object keeps its old id, and callers that need the id must query again.
     */
    public static void insert(Partenaire fournisseur) {

        H2Connexion cloudH2Connexion = new H2Connexion();
        try {
            PreparedStatement preparedStatement  = cloudH2Connexion.getH2Connexion().prepareStatement("INSERT INTO FournisseursBD ( "
                    + "Nomprenoms "
                    +", Contact1"
                    +",   Contact2"
                    + ")  values ( ? , ? , ?  ) " );

            try {

                preparedStatement.setString(1, fournisseur.getName() );
                preparedStatement.setString(2, fournisseur.getContact1());
                preparedStatement.setString(3, fournisseur.getContact2());

                preparedStatement.executeUpdate();
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }
        }catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }


    /**
     * Removes the table and all its rows. Without IF EXISTS, calling this when the table is absent
     * prints a SQLException, and afterwards every other method fails until createTable runs again.
     */
    public static void dropTable(){

        H2Connexion h2Connexion = new H2Connexion();

        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement("DROP TABLE FournisseursBD");
            try {
                preparedStatement.executeUpdate();
                preparedStatement.close();

            }  finally{
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the name and both contacts of the row whose id equals the object's partner id,
     * while DateAjout keeps its value. If no row has that id, zero rows change and nothing signals
     * it, so the object should come from findById, findByName or findAll.
     */
    public static void update(Partenaire  fournisseur) {

        H2Connexion h2Connexion = new H2Connexion();

        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion()
                    .prepareStatement("UPDATE FournisseursBD SET  Nomprenoms = ? , Contact1 = ? ,   Contact2 = ?  WHERE id = ?");

            try {

                preparedStatement.setString(1, fournisseur.getName());
                preparedStatement.setString(2, fournisseur.getContact1());
                preparedStatement.setString(3, fournisseur.getContact2());
                preparedStatement.setInt(4, fournisseur.getPartnerId());
                preparedStatement.executeUpdate();
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }
        }catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }
    /**
     * COUNT(*) always yields exactly one row, so the loop reads it once, and the method returns
     * true only for a count above zero. For example, two suppliers named "A" give a count of 2 and
     * true, while a null argument gives 0 and false. The method also returns false when the query
     * fails.
     */
    public static boolean existsByName(String nomPrenom) {

        int count = 0;
        boolean isExisting = false;

        H2Connexion h2Connexion = new H2Connexion();
        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement("SELECT COUNT(*) FROM FournisseursBD  WHERE  Nomprenoms = ?");

            try {
                preparedStatement.setString(1,nomPrenom);
                try {
                    ResultSet resultSet = preparedStatement.executeQuery();
                    try {

                        while (resultSet.next()){
                            count = resultSet.getInt(1);
                        }
                        resultSet.close();
                        preparedStatement.close();
                    }
                    finally {
                        if (resultSet != null){
                            resultSet.close();
                        }
                    }
                    if (count>0){
                        isExisting = true;
                    }
                }finally {
                    preparedStatement.close();
                }

            }catch (SQLException e){
                e.printStackTrace();
            }


        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }
        return isExisting;
    }



    /**
     * Builds one Partenaire per row in ascending name order, so an empty table gives an empty
     * list. If an SQLException occurs partway through, the rows mapped so far stay in the list and
     * that partial list is returned.
     */
    public static  ArrayList<Partenaire> findAll (){


        H2Connexion  h2Connexion = new H2Connexion();
        ArrayList<Partenaire> partenairesArrayList = new ArrayList<>();
        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion()
                    .prepareStatement("SELECT *FROM FournisseursBD ORDER BY Nomprenoms ASC");

            try {
                ResultSet fournisseurResultSet = preparedStatement.executeQuery();

                try {
                    // i provides the display position stored in rank. With three suppliers, the
                    // ranks are "1", "2" and "3" in alphabetical order, independent of their ids.
                    int i = 1;
                    while (fournisseurResultSet.next()){
                        Partenaire fournisseurs = new Partenaire();

                        // 1-based row number in the sorted list
                        fournisseurs.setRank(i+"");
                        fournisseurs.setPartnerId(fournisseurResultSet.getInt("id"));
                        fournisseurs.setName(fournisseurResultSet.getString("Nomprenoms"));
                        fournisseurs.setContact1(fournisseurResultSet.getString("Contact1"));
                        fournisseurs.setContact2(fournisseurResultSet.getString("Contact2"));
                        fournisseurs.setCreatedAt(fournisseurResultSet.getTimestamp("DateAjout"));

                        partenairesArrayList.add(fournisseurs);
                        i++;
                    }

                    fournisseurResultSet.close();
                    preparedStatement.close();

                }finally {
                    if (fournisseurResultSet != null){
                        fournisseurResultSet.close();
                    }
                }
            }finally {
                if (preparedStatement != null){
                    preparedStatement.close();
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return partenairesArrayList;


    }

    /**
     * Deletes by id alone, without reading the argument's other fields. An id with no matching row
     * deletes nothing, and nothing signals it.
     */
    public static void delete(Partenaire fournisseur) {

        H2Connexion  h2Connexion = new H2Connexion();
        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion()
                    .prepareStatement("Delete FROM FournisseursBD WHERE id = ?");
            try {

                preparedStatement.setInt(1, fournisseur.getPartnerId());

                preparedStatement.executeUpdate();
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }
        }catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }

    }
    /**
     * Flattens all rows into one list of strings rather than one entry per supplier. For each row
     * in name order it appends the name, then Contact1, then Contact2, skipping nulls. For
     * example, rows ("A","01",null) and ("B",null,"02") give ["A","01","B","02"], so positions in
     * the list do not line up with rows, and names and contacts are mixed together.
     */
    public static ArrayList<String> findAllNames() {

        H2Connexion h2Connexion = new H2Connexion();
        final ArrayList<String> clientsFounisseursArrayList = new ArrayList<>();

        try {
            PreparedStatement preparedStatement = h2Connexion.getH2Connexion()
                    .prepareStatement("SELECT Nomprenoms , Contact1 , Contact2 FROM FournisseursBD ORDER BY Nomprenoms ASC");

            try {
                ResultSet clientResultSet = preparedStatement.executeQuery();

                while (clientResultSet.next()) {
                    if (clientResultSet.getString("Nomprenoms")!= null)
                        clientsFounisseursArrayList.add(clientResultSet.getString("Nomprenoms"));
                    if (clientResultSet.getString("Contact1")!= null)
                        clientsFounisseursArrayList.add(clientResultSet.getString("Contact1"));
                    if (clientResultSet.getString("Contact2")!= null)
                        clientsFounisseursArrayList.add(clientResultSet.getString("Contact2"));
                }

                // The ResultSet is closed here only on the success path; on an exception, closing
                // the statement in the finally block also closes its ResultSet under JDBC rules.
                clientResultSet.close();
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return clientsFounisseursArrayList;



        }
    }
