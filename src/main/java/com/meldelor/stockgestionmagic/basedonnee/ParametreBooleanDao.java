/*
 * Keeps named on/off settings in an H2 table, ParametreBooleanBD, where each setting has one row
 * per id. insertDefaults writes every setting under id 1 and id 2. loadAccess and updateAccess
 * only read and change the id 2 rows, so the id 1 rows keep their seeded values. createTable has
 * to run before the other methods. countRows can show whether seeding is still needed. Every
 * method prints and swallows its SQLException, so a failure returns a fallback value (0, or an
 * unfilled VendeurAccess) or changes nothing, and the caller is never told.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.VendeurAccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ParametreBooleanDao {


   /**
    * Because of IF NOT EXISTS, a repeat call keeps the existing table and its rows. id has a
    * default of 1 but no key or unique constraint, so the same (id, ButtonAccess) pair can appear
    * more than once.
    */
   public static void createTable(){
       H2Connexion h2Connexion = new H2Connexion();
       String creertable = "CREATE TABLE IF NOT EXISTS ParametreBooleanBD " +
               "( id INTEGER DEFAULT 1, " +
                    "ButtonAccess  VARCHAR(255)  NULL, " +
               "Access BOOLEAN DEFAULT FALSE)";
       try (Statement statement = h2Connexion.getH2Connexion().createStatement()){
            statement.executeUpdate(creertable);

       }catch (SQLException sqlException){
           sqlException.printStackTrace();
       }
   }


   /**
    * There is no IF EXISTS, so dropping a missing table raises an SQLException, which is printed
    * and swallowed. A later createTable starts with an empty table that must be seeded again.
    */
   public static void dropTable(){
       H2Connexion h2Connexion = new H2Connexion();
       String removetable = "DROP TABLE ParametreBooleanBD";
       try (PreparedStatement statement  = h2Connexion.getH2Connexion().prepareStatement(removetable))
       {
           statement.executeUpdate();
           statement.close();
       }catch (SQLException sqlException){
           sqlException.printStackTrace();
       }
   }
   /**
    * Writes 26 options, each twice, so 52 rows on a fresh table. Nothing checks for existing rows
    * and the table has no key or unique constraint, so a second call doubles every row. countRows
    * can be used beforehand to see whether defaults are already present.
    */
   public static void insertDefaults(){
       H2Connexion h2Connexion = new H2Connexion();
       String ajoutAppro = "INSERT INTO ParametreBooleanBD ( id , " +
                    " ButtonAccess ," +
               " Access " +
               ") values ( ? , ? , " +
               " ? )";

 // each option is inserted once with id 1 and once with id 2
 try(PreparedStatement addproduit = h2Connexion.getH2Connexion().prepareStatement(ajoutAppro)){
         addproduit.setInt(1, 1);
         addproduit.setString(2, "ConsultationMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();

    addproduit.setInt(1, 1);
         addproduit.setString(2, "AjouterMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();



         addproduit.setInt(1, 1);
         addproduit.setString(2, "ModifierMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();

          addproduit.setInt(1, 1);
         addproduit.setString(2, "SuppressionMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "ApprovisionnementMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();



         addproduit.setInt(1, 1);
         addproduit.setString(2, "ReajustementMesProduits");
         addproduit.setBoolean(3, false);
         addproduit.executeUpdate();

            addproduit.setInt(1, 2);
         addproduit.executeUpdate();


          addproduit.setInt(1, 1);
         addproduit.setString(2, "ExporterMesProduits");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         // This setting and the next three (AlertStockEpuise, MasquerBenefice, MasquerPrixAchat)
         // start as true. All the other settings start as false.
         addproduit.setInt(1, 1);
         addproduit.setString(2, "AlertSeuilStock");
         addproduit.setBoolean(3, true);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();



         addproduit.setInt(1, 1);
         addproduit.setString(2, "AlertStockEpuise");
         addproduit.setBoolean(3, true);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "MasquerBenefice");
         addproduit.setBoolean(3, true);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "MasquerPrixAchat");
         addproduit.setBoolean(3, true);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


        addproduit.setInt(1, 1);
         addproduit.setString(2, "ConsultationHistoriqueVentesDepenses");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


        addproduit.setInt(1, 1);
         addproduit.setString(2, "SupprimerVentes");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();



        addproduit.setInt(1, 1);
         addproduit.setString(2, "ConsultationMesPartenaires");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();

         addproduit.setInt(1, 1);
         addproduit.setString(2, "AjouterMesPartenaires");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "ModifierMesPartenaires");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();

         addproduit.setInt(1, 1);
         addproduit.setString(2, "SuppressionMesPartenaires");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


        addproduit.setInt(1, 1);
         addproduit.setString(2, "ConsultationMesDépenses");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();

        addproduit.setInt(1, 1);
         addproduit.setString(2, "AjouterMesDépenses");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


        addproduit.setInt(1, 1);
         addproduit.setString(2, "ModifierMesDépenses");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();

         addproduit.setInt(1, 1);
         addproduit.setString(2, "SuppressionMesDépenses");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "ConsultationMesCreditsClients");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();



         addproduit.setInt(1, 1);
         addproduit.setString(2, "ModifierMesCreditsClients");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         // A new setting needs its own block like this one: bind id 1, the name and the flag,
         // execute, then rebind id 2 and execute again. If the id 2 row is missing, loadAccess
         // finds nothing for that name and updateAccess changes nothing.
         addproduit.setInt(1, 1);
         addproduit.setString(2, "AlertStockSMS");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();


         addproduit.setInt(1, 1);
         addproduit.setString(2, "SMSCaisse");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();



         addproduit.setInt(1, 1);
         addproduit.setString(2, "RapportGeneralQuoti");
         addproduit.setBoolean(3, false);
        addproduit.executeUpdate();

        addproduit.setInt(1, 2);
addproduit.executeUpdate();




}catch (SQLException sqlException){
sqlException.printStackTrace();
}



   }

/**
 * COUNT(*) always returns exactly one row, so the loop sets nbrows once. If the query fails, for
 * example because the table does not exist, the method also returns 0, so 0 cannot tell an empty
 * table apart from a missing one.
 */
public static Integer countRows(){
       H2Connexion h2Connexion = new H2Connexion();
  Integer nbrows = 0;
  String nb = "SELECT COUNT(*) FROM ParametreBooleanBD";
try(PreparedStatement selectcount = h2Connexion.getH2Connexion().prepareStatement(nb)){
   try(ResultSet resultSet = selectcount.executeQuery()){
while(resultSet.next()){
nbrows = resultSet.getInt(1);
}
resultSet.close();
selectcount.close();
   }
}catch (SQLException sqlException){
sqlException.printStackTrace();
}
return nbrows;
}


   /**
    * Matches only the id 2 row of the given name. If duplicates match, each one overwrites the
    * fields in turn, so the last row returned wins. If nothing matches or the query fails, the
    * VendeurAccess comes back as constructed, with no setter called, and the caller cannot tell
    * this apart from a real row.
    */
   public static VendeurAccess loadAccess(String buttonAccess){

       H2Connexion h2Connexion = new H2Connexion();
 VendeurAccess vendeurAccess = new VendeurAccess();
   String sql = "SELECT *FROM ParametreBooleanBD WHERE id = 2 and ButtonAccess = ? ";

try(PreparedStatement statement = h2Connexion.getH2Connexion().prepareStatement(sql)){

statement.setString(1, buttonAccess); 
try(ResultSet resultSet = statement.executeQuery()){
  while(resultSet.next()){
// After a match this is always 2, because the WHERE clause fixes the id.
vendeurAccess.setVendorId(resultSet.getInt("id"));
vendeurAccess.setName(resultSet.getString("ButtonAccess"));
vendeurAccess.setAccessGranted(resultSet.getBoolean("Access"));
}
resultSet.close();
statement.close();
}
}catch(SQLException sqlException){
sqlException.printStackTrace();
}
return vendeurAccess;
   }





    /**
     * The name of the given object selects the rows, and its flag becomes the new Access value.
     * Every id 2 row with that name is changed, while the id 1 rows are left alone. A name that
     * matches no row updates zero rows, and no error is raised.
     */
    public static void updateAccess(VendeurAccess vendeurAccess){
       H2Connexion h2Connexion = new H2Connexion();
   String sql = "UPDATE ParametreBooleanBD SET Access = ? WHERE id = 2 and ButtonAccess = ? ";
  try(PreparedStatement statement = h2Connexion.getH2Connexion().prepareStatement(sql)){
      statement.setBoolean(1, vendeurAccess.isAccessGranted());
      statement.setString(2, vendeurAccess.getName());
      statement.executeUpdate();
      statement.close();
  }catch(SQLException sqlException){
sqlException.printStackTrace();
}

 }

   }
