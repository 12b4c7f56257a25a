/*
 * Keeps a single licence record in an H2 table named LicenceBD and decides whether the licence is
 * valid. createLicenceTable must run before the other methods, because they all read or write that
 * table. insertLicence creates the record, updateLicence and updateLicenceCode change it, and
 * loadLicence reads it back, matching each column to the same InfoLicence accessor pair each time.
 * isLicenceValid combines getLicenceDate, hasLicenceCode and DateValueDao into one yes-or-no
 * answer. Every method opens its own H2Connexion, prints any SQLException and then returns its
 * default result instead of throwing.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.InfoLicence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class LicenceDatabase {

    /**
     * Because of IF NOT EXISTS, calling this again leaves an existing table and its rows
     * unchanged. The id column defaults to 1, which is the row that loadLicence and both update
     * methods look for.
     */
    public static void createLicenceTable() {
        H2Connexion connexion = new H2Connexion();
        try (Statement statement = connexion.getH2Connexion().createStatement()) {

                String SQL = "CREATE TABLE IF NOT EXISTS LicenceBD ( id INTEGER DEFAULT 1, "
                        + "NomEntreprise  VARCHAR(255)  NULL, "
                        + "NomPrenomsClient  VARCHAR(255)  NULL, "
                        + "ContactCient  VARCHAR(255)  NULL, "
                        + "Email  VARCHAR(255)  NULL, "
                        + "Pays  VARCHAR(255)  NULL, "
                        + "Ville  VARCHAR(255)  NULL, "
                        + "ReferencePaiement  VARCHAR(255)  NULL, "
                        + "ModePaiement  VARCHAR(255)  NULL, "
                        + "CodeLicence  VARCHAR(255)  NULL, "
                        + "CodeProspect  VARCHAR(255)  NULL, "
                        + "VersionApplication  VARCHAR(5)  DEFAULT '1.0', "
                        + "Date TIMESTAMP DEFAULT CURRENT_TIMESTAMP())";
                statement.executeUpdate(SQL);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The insert leaves out id, CodeLicence, VersionApplication and Date, so a new row gets id 1,
     * a NULL code, version '1.0' and the insertion time. That insertion time is what
     * getLicenceDate later reads.
     */
    public static void insertLicence(InfoLicence licence){

        H2Connexion connexion = new H2Connexion();
        try(PreparedStatement statement = connexion.getH2Connexion().prepareStatement("INSERT INTO LicenceBD ( NomEntreprise, NomPrenomsClient ,  ContactCient , Email , Pays , Ville , ReferencePaiement , ModePaiement ,  CodeProspect ) values ( ? , ? ,  ? , ? , ?  , ? , ? ,  ? , ?   )")){

              // The parameter order must match the column list, for example getLicenseKey goes
              // into NomEntreprise and getPhone into CodeProspect. loadLicence reverses this same
              // mapping, so a saved licence reads back into the same fields.
              statement.setString(1, licence.getLicenseKey());
              statement.setString(2, licence.getLicenseOwner());
              statement.setString(3, licence.getLicenseType());
              statement.setString(4, licence.getExpiryDate());
              statement.setString(5, licence.getDeviceId());
              statement.setString(6, licence.getActivationCode());
              statement.setString(7, licence.getEmail());
              statement.setString(8, licence.getAddress());
              statement.setString(9, licence.getPhone());

              statement.executeUpdate();

        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /*
     * Cette méthode vérifie si le code de Licence existe dans la base de données
     */
    public static boolean hasLicenceCode(String CodeLicence){
        boolean licence = false;
        Integer entiers = 0;
        H2Connexion connexion = new H2Connexion();
        try (PreparedStatement Statement = connexion.getH2Connexion().prepareStatement("SELECT COUNT(*) FROM LicenceBD WHERE  CodeLicence = ?")) {

            Statement.setString(1, Crypto.encrypt(CodeLicence));

            try (ResultSet resultat = Statement.executeQuery()) {
                while (resultat.next()) {
                    entiers = resultat.getInt(1);
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        if (entiers > 0) {
            licence = true;
        }
        return licence;
    }

    /*
     *Cette méthode recupère les informations de la Licence de la LicenceBD
     */
    public static InfoLicence loadLicence(){

        H2Connexion connexion = new H2Connexion();
        InfoLicence licence = new InfoLicence();

        try(PreparedStatement Statement = connexion.getH2Connexion().prepareStatement("SELECT *FROM LicenceBD WHERE id= 1")){
            try(ResultSet resultat = Statement.executeQuery()){
                // Every insert gets id 1, so several rows can match. Each pass overwrites the
                // fields, so the result holds the last row's non-null values.
                while(resultat.next()){
                    licence.setId(resultat.getInt("id"));

                    if(resultat.getString("NomEntreprise") != null){
                        licence.setLicenseKey(resultat.getString("NomEntreprise"));
                    }

                    if(resultat.getString("NomPrenomsClient") != null){
                        licence.setLicenseOwner(resultat.getString("NomPrenomsClient"));
                    }

                    if(resultat.getString("ContactCient") != null){
                        licence.setLicenseType(resultat.getString("ContactCient"));
                    }

                    if( resultat.getString("Email") != null ){
                        licence.setExpiryDate(resultat.getString("Email"));
                    }

                    if (resultat.getString("Pays") != null ) {
                        licence.setDeviceId(resultat.getString("Pays"));
                    }

                    if (resultat.getString("Ville") != null) {
                        licence.setActivationCode(resultat.getString("Ville"));
                    }

                    if (resultat.getString("ReferencePaiement") != null) {
                        licence.setEmail(resultat.getString("ReferencePaiement"));
                    }

                    if (resultat.getString("ModePaiement") != null) {
                        licence.setAddress(resultat.getString("ModePaiement"));
                    }

                    if(resultat.getString("CodeLicence") != null){
                        // The CodeLicence column is stored in the notes field, and
                        // updateLicenceCode writes it back from the same field.
                        licence.setNotes(resultat.getString("CodeLicence"));
                    }

                    if(resultat.getString("CodeProspect") != null){
                        licence.setPhone(resultat.getString("CodeProspect"));
                    }

                    if(resultat.getString("VersionApplication") != null){
                        licence.setVersionApplication(resultat.getString("VersionApplication"));
                    }
                    licence.setDate(resultat.getString("Date"));
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return licence;
    }

    /**
     * Changes the same nine columns that insertLicence fills, in the same order, but leaves
     * CodeLicence, VersionApplication and Date as they are. Rows other than id 1 are not changed.
     */
    public static void updateLicence(InfoLicence licence){
        H2Connexion connexion = new H2Connexion();
        try(PreparedStatement Statement = connexion.getH2Connexion().prepareStatement("UPDATE LicenceBD SET NomEntreprise = ? , NomPrenomsClient = ? ,  ContactCient = ? , Email  = ?, Pays = ? , Ville = ? , ReferencePaiement = ?, ModePaiement = ?,  CodeProspect = ? Where id = 1")){

            Statement.setString(1, licence.getLicenseKey());
            Statement.setString(2, licence.getLicenseOwner());
            Statement.setString(3, licence.getLicenseType());
            Statement.setString(4, licence.getExpiryDate());
            Statement.setString(5, licence.getDeviceId());
            Statement.setString(6, licence.getActivationCode());
            Statement.setString(7, licence.getEmail());
            Statement.setString(8, licence.getAddress());
            Statement.setString(9, licence.getPhone());

            Statement.executeUpdate();

        }catch(SQLException e){
            e.printStackTrace();
        }
    }
    /*
     * Cette méthode vérifie si La Licence est valide ou non :
     * 1- Après la date de la Licence, le code de Licence doit exister dans la base de données
     * 2- Dans tous les cas, DateValueDao.isDateExpired() doit retourner vrai
     */
    public static boolean isLicenceValid(String CodeLicence) {
        boolean valid = false;
        // getLicenceDate already adds 7 days to the stored date, so this branch begins only once
        // that period has passed.
        if (DateValueDao.getCurrentTimestamp().after(getLicenceDate())) {

            if (hasLicenceCode(CodeLicence)) {
                valid = true;

                if (DateValueDao.isDateExpired()) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }
        } else {
            if (DateValueDao.isDateExpired()) {
                valid = true;
            } else {
                valid = false;
            }
        }
        return valid;
    }
    /*
    * Cette méthode retourne la dernière date de la Licence augmentée de 7 jours
     */
    public static Timestamp getLicenceDate(){

        // The current time is the starting value. If the table has no rows, the result is the
        // current time plus 7 days. If the query fails, the result is the current time with no
        // days added.
        Timestamp dateForLicence = DateValueDao.getCurrentTimestamp();

        H2Connexion connexion = new H2Connexion();
        try(PreparedStatement  Statement = connexion.getH2Connexion().prepareStatement("SELECT Date FROM LicenceBD")){
            try(ResultSet resultat = Statement.executeQuery()){
                // There is no ORDER BY, so the date kept is that of whichever row the database
                // returns last.
                while (resultat.next()){
                    dateForLicence = resultat.getTimestamp("Date");
                }
                // setDate changes the day of the month, and java.util.Date rolls any overflow into
                // the next month. For example, day 28 plus 7 gives day 35, which becomes a day
                // early in the following month.
                dateForLicence.setDate(dateForLicence.getDate() + 7);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return dateForLicence;
    }

    /**
     * Writes the notes value into CodeLicence without changing it. hasLicenceCode compares against
     * the encrypted form of its argument, so the value passed in here must already be in that form
     * for the check to match.
     */
    public static void updateLicenceCode( InfoLicence licence) {
        H2Connexion connexion = new H2Connexion();
        try (PreparedStatement statement = connexion.getH2Connexion().prepareStatement("UPDATE LicenceBD SET  CodeLicence = ? Where id = 1")) {

            statement.setString(1, licence.getNotes());
            statement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
