/*
 * Keeps one reference timestamp in the H2 table DateValueBD under id 1, and reports whether the
 * database clock has passed it. Every method opens its own H2Connexion and reads times from the
 * database server by SQL, not from the JVM clock. SQL errors are printed and not rethrown, so
 * failed reads return null. createTable and then insertDateValue must run before isDateExpired,
 * which needs a stored row to compare against.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

public class DateValueDao {
 public static void createTable ()  {
     
     H2Connexion H2 = new H2Connexion();
    try (final Statement statement = H2.getH2Connexion().createStatement()) {
         // The table has no key, and the Date column takes its default from the database clock
         // when a row is inserted.
         statement.executeUpdate("CREATE TABLE IF NOT EXISTS DateValueBD ( "
                + "id INTEGER DEFAULT 1, Date TIMESTAMP DEFAULT CURRENT_TIMESTAMP())");
    }catch(SQLException sQLException){
      sQLException.printStackTrace();  
    }
     
}

/*Cette methode compare la date actuelle a la date enregistree dans la base*/
public static boolean isDateExpired() {
    
    H2Connexion H2 = new H2Connexion();
     Timestamp dateActuelle = getCurrentTimestamp();
     Timestamp dateDeLaBD = null;
     boolean dateExpired = false;
    try (final Statement selqu = H2.getH2Connexion().createStatement()) {
        String selquery = "SELECT *FROM DateValueBD WHERE id = 1";
     final ResultSet resultat = selqu.executeQuery(selquery);
         // If several rows carry id 1, the loop keeps the timestamp of the last row returned.
         while(resultat.next()){
           dateDeLaBD = resultat.getTimestamp("Date");      
         }
         selqu.close();
    }catch(SQLException sQLException){
         sQLException.printStackTrace();
    }
         
       //Si la date actuelle est > a la date enregistree, on retourne vrai
       if(dateActuelle.after(dateDeLaBD)){
          dateExpired = true;  
           // The stored value is reset to the current database time, so the next call measures
           // from this moment.
           updateDate();//Et on met a jour la date enregistree
       }
         return dateExpired;
}       

public static void insertDateValue() {
          H2Connexion H2 = new H2Connexion();
    // Only id is given, so Date takes its CURRENT_TIMESTAMP default. Each call adds another row,
    // because nothing rejects a second id 1.
    try (final PreparedStatement selqu = H2.getH2Connexion().prepareStatement(
                  "INSERT INTO DateValueBD ( id   ) "
                + "values ( 1 )")) {
         selqu.executeUpdate();
     }catch(SQLException sQLException){
     sQLException.printStackTrace();
    }  
}

public static  void updateDate(){
          H2Connexion H2 = new H2Connexion();
  try (final PreparedStatement upda = H2.getH2Connexion().prepareStatement(
                  "UPDATE DateValueBD SET Date = CURRENT_TIMESTAMP() WHERE id = 1 ")) {
      upda.executeUpdate();
  }catch(SQLException sQLException){
      sQLException.printStackTrace();
  }
}
/*Cette méthode permet de retourner le jours, le mois
l'anné, l'heure, la minute, la seconde et le millisecond*/
 public static Timestamp getCurrentTimestamp(){
    
          H2Connexion H2 = new H2Connexion();
        Timestamp jour1 = null;
        try (final Statement selqu = H2.getH2Connexion().createStatement()) {
            String je = "SELECT CURRENT_TIMESTAMP()";
            final ResultSet resultat = selqu.executeQuery(je);
            while(resultat.next()){
               jour1 = resultat.getTimestamp(1);
            }
         selqu.close();
        }catch(SQLException sQLException){
            sQLException.printStackTrace();
        }
     
        // The result is null if the query fails.
        return jour1;
    }

/*Cette méthode permet de retourner l'heure, la minute, la seconde et le millisecond*/
 public static Time getCurrentTime(){
     
          H2Connexion H2 = new H2Connexion();
        Time heure = null;
        try (final Statement selque = H2.getH2Connexion().createStatement()) {
            String jehh = "SELECT CURRENT_TIME()";
            final  ResultSet resultat = selque.executeQuery(jehh);
            while(resultat.next()){
               heure = resultat.getTime(1);
            }
            selque.close();
        }catch(SQLException sQLException){
           sQLException.printStackTrace();
        }
        
        // The result is null if the query fails.
        return heure;
    }

/*Cette méthode permet de retourner le jours, le mois et l'anné */
 public static Date getCurrentDate(){
     
         H2Connexion H2 = new H2Connexion();
        Date jour = null;
        try (final Statement selquo = H2.getH2Connexion().createStatement()) {
            String je = "SELECT CURRENT_Date()";
          final ResultSet resultat = selquo.executeQuery(je);
            while(resultat.next()){
               jour = resultat.getDate(1);
            }
        }catch(SQLException sQLException){
         sQLException.printStackTrace();
        }
        
        // The result is a date with no time part, or null if the query fails.
        return jour;
    }

}
