/*
 * Data access for the units table (UniteBD) in an H2 database: it creates and drops the table,
 * seeds a fixed set of unit names, inserts, updates and deletes rows, and reads them back by id,
 * by name, as an existence check or as a sorted name list. Every method is static, builds a new
 * H2Connexion and takes its JDBC connection from getH2Connexion(). A SQLException is printed and
 * swallowed, so callers get a default result (an empty Unite, false, or an empty list) rather than
 * an error. createTable must run before the other methods can find the table.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Unite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UniteDao {
    
     /**
      * Returns a new Unite in every case; when no row matches, its fields keep whatever defaults
      * Unite gives them. A null id fails when unboxed for setInt, and that exception is not caught
      * here.
      */
     public static Unite findById(Integer id){
        H2Connexion connexion=new H2Connexion();
        Unite unite=new Unite();
        try(PreparedStatement preparedStatement= connexion.getH2Connexion().prepareStatement(
                "SELECT *FROM UniteBD where id = ?"
        )) {
            preparedStatement.setInt(1,id);
            try(ResultSet resultSet=preparedStatement.executeQuery()){
                while (resultSet.next()){
                    unite.setUnitId(resultSet.getInt("id"));
                    unite.setName(resultSet.getString("Nom"));
                }
                resultSet.close();
                preparedStatement.close();
            }
        }catch (SQLException ex){
            ex.printStackTrace();
        }
        return unite;
    }
    
      /**
       * Nom is not unique, so several rows can match; each loop pass overwrites the same Unite, so
       * the last row read wins, and with no ORDER BY that order is left to the database.
       */
      public static Unite findByName(String name){
        H2Connexion connexion=new H2Connexion();
        Unite unite=new Unite();
        try(PreparedStatement preparedStatement= connexion.getH2Connexion().prepareStatement(
                "SELECT *FROM UniteBD where Nom = ?"
        )) {
            preparedStatement.setString(1,name);
            try(ResultSet resultSet=preparedStatement.executeQuery()){
                while (resultSet.next()){
                    unite.setUnitId(resultSet.getInt("id"));
                    unite.setName(resultSet.getString("Nom"));
                }
                resultSet.close();
                preparedStatement.close();
            }
        }catch (SQLException ex){
            ex.printStackTrace();
        }
        return unite;
    }

    

      public static void createTable(){
        H2Connexion connexion=new H2Connexion();
        try(Statement statement= connexion.getH2Connexion().createStatement()) {
               // id is generated by the database and Nom is nullable, up to 50 characters; IF NOT
               // EXISTS lets this run at every start without error.
               statement.executeUpdate("CREATE TABLE IF NOT EXISTS UniteBD (\n" +
                "        id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT,\n" +                                      
                "        Nom VARCHAR(50) NULL )");                            
                      
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

      
    public static void insert(Unite unite ){
        H2Connexion connexion=new H2Connexion();
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "INSERT INTO UniteBD ( Nom  ) values ( ?  ) "
        )){
            // Only the name is sent; the new id comes from AUTO_INCREMENT and is not read back
            // into the passed Unite.
            statement.setString(1,unite.getName());
            statement.executeUpdate();
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Seeds nine unit names. Nom has no unique constraint, so calling this twice stores each name
     * twice; existsByName can be used to guard the call.
     */
    public static void insertDefaultUnits(){
        H2Connexion connexion=new H2Connexion();
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "INSERT INTO UniteBD (  Nom  ) values ( ?   )"
        )) {
                      // One prepared statement is reused: each setString rebinds parameter 1
                      // before the next executeUpdate. If one insert throws, the inserts after it
                      // are skipped.
                      statement.setString(1,"kg");               
                      statement.executeUpdate();     
                      statement.setString(1,"mètre");               
                      statement.executeUpdate();     
                      statement.setString(1,"litre");               
                      statement.executeUpdate();     
                      statement.setString(1,"Sans unité");               
                      statement.executeUpdate();     
                      statement.setString(1,"sac");               
                      statement.executeUpdate();     
                      statement.setString(1,"bidon");               
                      statement.executeUpdate();     
                      statement.setString(1,"sachet");               
                      statement.executeUpdate();     
                      statement.setString(1,"canette");               
                      statement.executeUpdate();     
                      statement.setString(1,"carton");               
                      statement.executeUpdate();     
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    
    /**
     * Rows are matched by id only; an id with no row changes nothing and raises no error.
     */
    public static void update(Unite unite){
        H2Connexion connexion=new H2Connexion();
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "UPDATE UniteBD SET Nom = ?  WHERE id = ?"
        )){
            statement.setString(1,unite.getName());           
            statement.setInt(2,unite.getUnitId());
            statement.executeUpdate();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
    
     public static boolean existsByName(String name){
        H2Connexion connexion=new H2Connexion();
        boolean exists = false;
        int count=0;
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "SELECT COUNT(*) FROM UniteBD  WHERE  Nom = ?"
        )){
            statement.setString(1,name);
            try (ResultSet resultSet=statement.executeQuery()){
                while (resultSet.next()){
                    // COUNT(*) always yields exactly one row, so the loop runs once; for example,
                    // two rows named "kg" give count 2 and exists becomes true.
                    count=resultSet.getInt(1);
                }
                resultSet.close();
                statement.close();
            }
            if(count > 0)exists=true;
        }catch (SQLException ex){
            ex.printStackTrace();
        }
        return exists;
    }
     
     
     
      /**
       * Without IF EXISTS, dropping a table that is not there throws, and the error is only
       * printed.
       */
      public static void dropTable(){
        H2Connexion connexion=new H2Connexion();
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "DROP TABLE UniteBD"
        )){
            statement.executeUpdate();
            statement.close();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Only the id of the given Unite is used; its name is ignored.
     */
    public static void delete(Unite unite){
        H2Connexion connexion=new H2Connexion();
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "Delete FROM UniteBD WHERE id = ?"
        )){
            statement.setInt(1,unite.getUnitId());                      
            statement.executeUpdate();
        }catch (SQLException e){
            e.printStackTrace();
        }
       
    }
    
    public static ArrayList<String> getAllNames(){
        H2Connexion connexion=new H2Connexion();
        ArrayList<String> listNames= new ArrayList<>();
        
        try(PreparedStatement statement= connexion.getH2Connexion().prepareStatement(
                "SELECT Nom FROM UniteBD ORDER BY Nom ASC"
        )){
            ResultSet resultSet=statement.executeQuery();
            while (resultSet.next()){
                // Null names, which the schema allows, are skipped, so the list can be shorter
                // than the row count; after insertDefaultUnits on an empty table it holds nine
                // names, sorted ascending.
                if(resultSet.getString("Nom")!= null) {
                    listNames.add(resultSet.getString("Nom")); 
                }
            }
            resultSet.close();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return listNames;
    }
    
}
