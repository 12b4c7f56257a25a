/*
 * Keeps company records in a single H2 table, with creation, insertion, a full drop and a
 * read-back. Each static method opens its own H2Connexion, runs one statement, and prints any
 * SQLException instead of passing it on. The table must exist before insert or select can succeed.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Entreprise;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EntrepriseDao {
    
    public static void createTable(){
        H2Connexion conn = new H2Connexion() ;
          
        // IF NOT EXISTS makes repeated calls harmless, and idEntreprise is generated by the
        // database, which is why insert leaves it out.
        String query = "CREATE TABLE IF NOT EXISTS EntrepriseBD ( "
                + "        idEntreprise INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, "
                + "        NomEntreprise VARCHAR(225) NOT NULL, "
                + "        NomPatron VARCHAR(225) NOT NULL, "
                + "        Ville VARCHAR(225) NOT NULL, "
                + "        Telephone VARCHAR(45) NULL)";

        try (Statement st = conn.getH2Connexion().createStatement())
        {
            st.executeUpdate(query);
            
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
    }
    public static boolean insert(Entreprise entreprise){
        
        H2Connexion connexion = new H2Connexion(); 
        
        String query = "INSERT INTO EntrepriseBD (NomEntreprise , NomPatron, Ville,  Telephone )"
                + "  values (  ? , ? , ? , ?)";
                

        // Parameter positions follow the column list: 1 is the company name, 2 the boss name, 3
        // the city and 4 the phone.
        try (PreparedStatement pst = connexion.getH2Connexion().prepareStatement(query)) {

            pst.setString(1, entreprise.getName());
            pst.setString(2, entreprise.getBossName());
            pst.setString(3, entreprise.getCity());
            pst.setString(4, entreprise.getPhone());

            pst.executeUpdate();
            // True means only that executeUpdate did not throw; any SQLException, such as a
            // missing table, is printed and gives false.
            return true;

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }
    public static void dropTable() {
          
        H2Connexion conn = new H2Connexion();
        // Without IF EXISTS, dropping a table that is absent raises an SQLException, which is
        // printed and swallowed.
        String query = "DROP TABLE EntrepriseBD";
        
        try ( PreparedStatement st = conn.getH2Connexion().prepareStatement(query) ) {
            
            st.executeUpdate();
            
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    //*****SELECT OPERATION*********************
    public static Entreprise select(){
        
        H2Connexion conn = new H2Connexion();
        
        Entreprise entreprise = new Entreprise() ;
        
        String query = "SELECT "
                + "*FROM EntrepriseBD";
        try(PreparedStatement st = conn.getH2Connexion().prepareStatement(query);
                ResultSet rs = st.executeQuery() ) {
            
            // Every row overwrites the same object, so with rows whose ids are 1 and 2 the result
            // holds row 2, and an empty table returns the object unchanged from its construction.
            while(rs.next()){
                
                entreprise.setId(rs.getInt("idEntreprise"));
                entreprise.setName(rs.getString("NomEntreprise"));
                entreprise.setPhone(rs.getString("Telephone"));
                entreprise.setCity(rs.getString("Ville"));
                entreprise.setBossName(rs.getString("NomPatron"));
               
            }
        }catch(SQLException ex){
            ex.printStackTrace();
        }
        
        return entreprise;
    }
}
