/*
 * Reads and writes sales in the H2 table VentesBD through static methods, each of which builds its
 * own H2Connexion, prepares one SQL statement, and copies columns into Ventes objects. The loop
 * methods run that statement once per day or month window. Lookups fill the per-sale fields of
 * Ventes, while the aggregate methods reuse Ventes to carry counts, sums and first and last
 * timestamps. Every query that takes a start and an end date uses a half-open window on DateVente,
 * start included and end excluded. createTable must have run before the other methods use the
 * table. SQL errors are printed, and a method that returns a value then gives back its starting
 * value: 0, an empty list or a fresh Ventes.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Ventes;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Holds no fields or shared state, so the static methods can be called in any order once the table
 * exists.
 */
public class VentesDao {

    //Id a ventes selon la date de création
    static public int  findIdByDate(Timestamp dateJ){

        // Finds a sale by an exact DateVente match, so the timestamp must equal the stored value
        // to its full precision.
        H2Connexion h2Connexion = new H2Connexion();
        // Stays 0 when no row matches or the query fails. If several rows share the timestamp, the
        // loop keeps the id of the last row read.
        int id = 0;
        String selectSQL = "SELECT id FROM VentesBD WHERE  DateVente = ?";
        // try-with-resources closes the statement and result set. Closing a JDBC statement or
        // result set that is already closed does nothing, so the explicit close calls inside do no
        // harm.
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(selectSQL)) {
            {
                preparedStatement.setTimestamp(1, dateJ);
                try (ResultSet resultSet = preparedStatement.executeQuery()) {
                    while (resultSet.next()) {
                        id = resultSet.getInt("id") ;
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  id ;
    }

    static public Ventes findById(Integer id ){
        // If no row has this id, the caller gets this object as its no-arg constructor left it, so
        // a miss is not reported as null.
        Ventes ventes = new Ventes() ;
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "SELECT *FROM VentesBD WHERE id = ?" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            // id must be non-null, because setInt takes a primitive int and unboxing a null
            // Integer throws before the query runs.
            preparedStatement.setInt(1,id);
            try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {
                while (resultSet.next()) {
                    ventes.setSaleId(resultSet.getInt("id"));
                    // Columns map to setters as shown. Benefice goes to profit, Client to
                    // clientName, Credit to balanceDue and SommeRecue to amountReceived. insert and
                    // update use the same pairing, so they must be changed together.
                    ventes.setCreatedAt(resultSet.getTimestamp("DateVente"));
                    ventes.setSaleAmount(resultSet.getBigDecimal("MontantVente"));
                    ventes.setProfit(resultSet.getBigDecimal("Benefice"));
                    ventes.setClientName(resultSet.getString("Client"));
                    ventes.setBalanceDue(resultSet.getBigDecimal("Credit"));
                    ventes.setAmountReceived(resultSet.getBigDecimal("SommeRecue"));
                }
                resultSet.close();
                preparedStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  ventes ;
    }

    static public ArrayList<Ventes> findBetween(java.sql.Date begin,java.sql.Date finn){
        ArrayList<Ventes> list = new ArrayList() ;
        H2Connexion h2Connexion = new H2Connexion();
        // begin and finn are bound as dates, so against the TIMESTAMP column they act as midnight
        // bounds. A sale on finn's own day is left out, so pass the following day as finn to
        // include a whole last day.
        String sql = "SELECT *FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            {
                preparedStatement.setDate(1,begin);
                preparedStatement.setDate(2,finn);
                try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                        if (resultSet.getTimestamp("DateVente") != null) {
                            Ventes ventes = new Ventes() ;
                            ventes.setSaleId(resultSet.getInt("id"));
                            ventes.setCreatedAt(resultSet.getTimestamp("DateVente"));
                            ventes.setSaleAmount(resultSet.getBigDecimal("MontantVente"));
                            ventes.setProfit(resultSet.getBigDecimal("Benefice"));
                            ventes.setClientName(resultSet.getString("Client"));
                            ventes.setBalanceDue(resultSet.getBigDecimal("Credit"));
                            ventes.setAmountReceived(resultSet.getBigDecimal("SommeRecue"));
                            // Each matching row becomes its own Ventes with every per-sale field
                            // set. The list is in whatever order H2 returns, because the query has
                            // no ORDER BY.
                            list.add(ventes) ;
                        }
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  list ;
    }

    //Prendre les super  clients
    static public ArrayList<Ventes> findClientTotals(java.sql.Date begin, java.sql.Date end, boolean seulementTops) {
        ArrayList<Ventes> list = new ArrayList() ;
        H2Connexion h2Connexion = new H2Connexion();

        // Grouping merges every row with the same Client value, including all rows left at the
        // 'Inconnu' default. The descending sort puts the largest total in the first row.
        String sql = "SELECT  Client , SUM(MontantVente) AS SUMMONTANTVENTE FROM VentesBD  WHERE  DateVente >= ? AND DateVente < ? GROUP BY Client ORDER BY SUMMONTANTVENTE DESC";
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            {
                // i gives each client a 1-based rank, which is stored in saleId, so here saleId is
                // a position in the ranking and not a table id.
                int i = 1 ;
                preparedStatement.setDate(1,begin);
                preparedStatement.setDate(2,end);
                try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                          Ventes ventes = new Ventes() ;
                          ventes.setSalesTotal(resultSet.getBigDecimal("SUMMONTANTVENTE"));
                          ventes.setClientName(resultSet.getString("Client"));
                          ventes.setSaleId(i);
                          list.add(ventes);
                          i++;
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Clients ayant le même total que le premier
        ArrayList<Ventes> listTop10 = new ArrayList<>();
        // Scans from the top and stops at the first total that differs from the leader's, so
        // listTop10 gets every client tied for first. For example, totals 500, 500, 300 give two
        // entries. compareTo ignores scale, so 500.0 equals 500. On an empty list the loop never
        // runs and get(0) is never reached.
        for (Ventes listFinal : list) {
            if (listFinal.getSalesTotal().compareTo(list.get(0).getSalesTotal()) == 0) {
                listTop10.add(listFinal);
            } else break;
        }
        // seulementTops false returns the whole ranking. True returns only the tied leaders, with
        // no cap at ten entries.
        if (!seulementTops) return  list;
        else {
            return  listTop10 ;
        }
    }

    //Creation de table ventesBD*
   static public void createTable() {
        H2Connexion h2Connexion = new H2Connexion();
        try  (Statement statement  = h2Connexion.getH2Connexion().createStatement()) {
            // IF NOT EXISTS lets this run again without error and leaves an existing table and its
            // rows unchanged. DECIMAL(16,1) keeps one digit after the decimal point. Reference and
            // Client default to 'Inconnu', and DateVente defaults to the insert time.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS VentesBD ( id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, Reference Varchar(225) DEFAULT 'Inconnu',  MontantVente DECIMAL(16,1) DEFAULT 0, Benefice DECIMAL(16,1) DEFAULT 0, SommeRecue DECIMAL(16,1) DEFAULT 0,  Credit DECIMAL(16,1) DEFAULT 0,  Client  Varchar(225) DEFAULT 'Inconnu',  DateVente TIMESTAMP DEFAULT CURRENT_TIMESTAMP())");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //Delete a  ventes selon  l'id

    static public void deleteById(int id) {
        // Deleting an id that does not exist changes no rows and raises no error.
        H2Connexion h2Connexion = new H2Connexion();
        String updateSQL = "Delete FROM VentesBD WHERE id = ?";
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(updateSQL)) {
            {
                preparedStatement.setInt(1, id);
                preparedStatement.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //Insert de ventes*
    static public void insert(Ventes s) {

        H2Connexion h2Connexion = new H2Connexion();

        // The Reference column is not listed, so it always keeps its default 'Inconnu'; the
        // object's clientName is written to Client. The id comes from AUTO_INCREMENT. A null
        // createdAt is inserted as NULL, and the column default does not apply, because the column
        // is named in the statement.
        String insertSQL = "INSERT INTO VentesBD ( MontantVente , Benefice ,Client ,  SommeRecue ,  Credit , DateVente)  VALUES ( ? , ? , ? , ? ,  ? , ?)";
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(insertSQL)) {
            {
                // Parameter positions follow the column list in insertSQL, not the table's column
                // order: SommeRecue is the fourth placeholder and Credit the fifth.
                preparedStatement.setBigDecimal(1, s.getSaleAmount());
                preparedStatement.setBigDecimal(2, s.getProfit());
                preparedStatement.setString(3, s.getClientName());
                preparedStatement.setBigDecimal(4, s.getAmountReceived());
                preparedStatement.setBigDecimal(5, s.getBalanceDue());
                preparedStatement.setTimestamp(6, s.getCreatedAt());
                preparedStatement.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Nombre de ventes à crédit entre deux dates*
    static public BigDecimal  countCreditBetween(java.sql.Date  begin, java.sql.Date end) {
        // COUNT(*) always returns one row, even for an empty range, so this ZERO comes back only
        // when the query fails.
        BigDecimal credit = BigDecimal.ZERO;
        H2Connexion h2Connexion = new H2Connexion();
        // Credit > 0 leaves out rows whose Credit is 0 or NULL, because a comparison with NULL is
        // never true.
        String sql = "SELECT  COUNT(*) FROM VentesBD  WHERE  DateVente >= ? AND DateVente < ? AND  Credit >0";
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            {
                preparedStatement.setDate(1,begin);
                preparedStatement.setDate(2,end);
                try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {
                       while (resultSet.next()) {
                       // The count is read as a BigDecimal to match the method's return type.
                       credit= resultSet.getBigDecimal(1);
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  credit ;
    }

    //Droptables*
   static public void dropTable(){
       H2Connexion h2Connexion = new H2Connexion();
       // Without IF EXISTS, dropping a table that is absent raises a SQLException, which is caught
       // and printed. createTable must run again before any other method uses the table.
       String sql = "DROP TABLE VentesBD" ;
       try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)) {
          {
          preparedStatement.executeUpdate();
          preparedStatement.close();
          }
       } catch (SQLException e) {
           e.printStackTrace();
       }
   }

    //Update pour le sommerecue , credit*
    static public void update(Ventes s) {

        H2Connexion h2Connexion = new H2Connexion();
        // Only SommeRecue and Credit change, and the amount, profit, client and date held in s are
        // ignored. s.getSaleId() picks the row, so s should carry the id of an existing sale, for
        // example one returned by findById or findOnCredit. An unknown id updates nothing.
        String updateSQL = "UPDATE VentesBD SET  SommeRecue = ? , Credit = ? WHERE id= ?";
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(updateSQL)) {
            {
                preparedStatement.setBigDecimal(1, s.getAmountReceived());
                preparedStatement.setBigDecimal(2, s.getBalanceDue());
                preparedStatement.setInt(3, s.getSaleId());
                preparedStatement.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //nombres des ventes entre deux dates*
    static public Integer countBetween(java.sql.Date begin, java.sql.Date finn){
        // Stays 0 only if the query fails, since COUNT(*) returns a row even when no sale falls in
        // the window.
        Integer x = 0 ;
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "SELECT COUNT(*)FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            {
                preparedStatement.setDate(1,begin);
                preparedStatement.setDate(2,finn);
                try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                    x = resultSet.getInt(1);
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  x ;
    }

    //Prendre tous  les ventes de  crédit
    static public ArrayList<Ventes> findOnCredit(){
        ArrayList<Ventes> list = new ArrayList() ;
        H2Connexion h2Connexion = new H2Connexion();
        // No date limit and no ORDER BY, so every sale whose Credit column is above zero is
        // returned, in the order H2 gives.
        String sql = "SELECT *FROM VentesBD WHERE Credit >0" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                while (resultSet.next()) {
                    Ventes ventes = new Ventes() ;
                    ventes.setSaleId(resultSet.getInt("id"));
                    ventes.setCreatedAt(resultSet.getTimestamp("DateVente"));
                    ventes.setSaleAmount(resultSet.getBigDecimal("MontantVente"));
                    ventes.setProfit(resultSet.getBigDecimal("Benefice"));
                    ventes.setBalanceDue(resultSet.getBigDecimal("Credit"));
                    ventes.setClientName(resultSet.getString("Client"));
                    ventes.setAmountReceived(resultSet.getBigDecimal("SommeRecue"));
                    list.add(ventes) ;
                }
                resultSet.close();
                preparedStatement.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list ;
    }

    //Prendre tous les ventes de la date du jour
    static public ArrayList<Ventes> findToday(){
        ArrayList<Ventes> list = new ArrayList() ;
        H2Connexion h2Connexion = new H2Connexion();
        // Current_Date() is today with no time part, so the filter takes every sale from the start
        // of today, newest first. Rows dated after today also pass.
        String sql = "SELECT *FROM VentesBD WHERE  DateVente >= Current_Date() ORDER BY DateVente DESC " ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                while (resultSet.next()) {
                    Ventes ventes = new Ventes() ;
                    ventes.setSaleId(resultSet.getInt("id"));
                    ventes.setCreatedAt(resultSet.getTimestamp("DateVente"));
                    ventes.setSaleAmount(resultSet.getBigDecimal("MontantVente"));
                    ventes.setProfit(resultSet.getBigDecimal("Benefice"));
                    ventes.setClientName(resultSet.getString("Client"));
                    ventes.setBalanceDue(resultSet.getBigDecimal("Credit"));
                    ventes.setAmountReceived(resultSet.getBigDecimal("SommeRecue"));
                    list.add(ventes) ;
                }
                resultSet.close();
                preparedStatement.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list ;
    }

    //Prendre les statistiques de la table ventesBD
   static public ArrayList<Ventes> findDailyStats(java.sql.Date begin, java.sql.Date finn){
        // Rebuilds begin from its year, month and day with the deprecated java.util.Date accessors
        // and constructor, which work in the JVM's default time zone, so any time of day in begin
        // is dropped.
        java.sql.Date begin1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate());
        // The first window ends one day later. The constructor is lenient, so day 32 of a 31-day
        // month becomes the 1st of the next month.
        java.sql.Date finn1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate() + 1);
        ArrayList<Ventes> list = new ArrayList() ;
        // Runs one query per day while the window start is before finn. For example, begin on the
        // 1st and finn on the 3rd give windows for the 1st and the 2nd only.
        while (begin1.before(finn)){
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "SELECT COUNT( * ) AS NOBREVENTES , MIN( DateVente ) AS MinDateVente , MAX( DateVente ) AS MaxDateVente,  SUM( MontantVente ) AS SUMMontantVente  , SUM( Benefice ) AS SUMBenefice ,  SUM( Credit ) AS SUMCredit , SUM( SommeRecue ) AS SUMSommeRecue   FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql))
            {
                preparedStatement.setDate(1,begin1);
                preparedStatement.setDate(2,finn1);
                try (ResultSet resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                        // An aggregate query without GROUP BY returns one row even for a day with
                        // no sales, and its MIN(DateVente) is NULL. This test drops such days, so
                        // the list has one entry per day with sales, not one per calendar day.
                        if (resultSet.getTimestamp("MinDateVente") != null) {
                            Ventes ventes = new Ventes() ;
                            // The count is read as a BigDecimal and stored in saleCount. Each
                            // aggregate goes into the setter shown here, and callers read them
                            // back from these same fields.
                            ventes.setSaleCount(resultSet.getBigDecimal("NOBREVENTES"));
                            ventes.setFirstSaleAt(resultSet.getTimestamp("MinDateVente"));
                            ventes.setLastSaleAt(resultSet.getTimestamp("MaxDateVente"));
                            ventes.setSalesTotal(resultSet.getBigDecimal("SUMMontantVente"));
                            ventes.setProfitTotal(resultSet.getBigDecimal("SUMBenefice"));
                            ventes.setCreditTotal(resultSet.getBigDecimal("SUMCredit"));
                            ventes.setAmountReceivedTotal(resultSet.getBigDecimal("SUMSommeRecue"));
                            // The quantity sold within the current day's window.
                            ventes.setQuantitySold(DetailsVentesDao.sumQtVendues(begin1,finn1));

                            list.add(ventes) ;
                        }

                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
            e.printStackTrace();
        }
            // Moves the window forward one day. The old end becomes the new start, so consecutive
            // windows touch with no gap and no overlap.
            java.sql.Date jLendemain = new java.sql.Date(finn1.getYear(), finn1.getMonth(), finn1.getDate() + 1);
            begin1 = finn1;
            finn1 = jLendemain;
    }
        return  list ;
    }

    // Somme du  sommerecu et des crédits*
    static public Ventes  findTotalsBetween(java.sql.Date begin, java.sql.Date finn){
        // If the range has no sales, MIN is NULL and this object is returned unfilled. Unlike the
        // daily and monthly methods, no quantity sold is set here.
        Ventes ventes = new Ventes() ;
        H2Connexion h2Connexion = new H2Connexion();
        String sql = "SELECT COUNT( *) AS NOBREVENTES , MIN( DateVente ) AS MinDateVente , MAX( DateVente ) AS MaxDateVente,  SUM( MontantVente ) AS SUMMontantVente ,  SUM( Benefice ) AS SUMBenefice ,  SUM( Credit ) AS SUMCredit , SUM( SommeRecue ) AS SUMSommeRecue   FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
        try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
            {
                // The whole range is summed in one query. Per-day or per-month breakdowns come
                // from findDailyStats and findMonthlyStats.
                preparedStatement.setDate(1,begin);
                preparedStatement.setDate(2,finn);
                try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                        if (resultSet.getTimestamp("MinDateVente") != null) {
                            ventes.setSaleCount(resultSet.getBigDecimal("NOBREVENTES"));
                            ventes.setSalesTotal(resultSet.getBigDecimal("SUMMontantVente"));
                            ventes.setProfitTotal(resultSet.getBigDecimal("SUMBenefice"));
                            ventes.setFirstSaleAt(resultSet.getTimestamp("MinDateVente"));
                            ventes.setLastSaleAt(resultSet.getTimestamp("MaxDateVente"));
                            ventes.setCreditTotal(resultSet.getBigDecimal("SUMCredit"));
                            ventes.setAmountReceivedTotal(resultSet.getBigDecimal("SUMSommeRecue"));
                        }
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ventes ;
    }

    //nombres des ventes de chaque jour  entre  deux périodes*
    static public Integer countByDay(java.sql.Date begin, java.sql.Date finn){
        // Adds up one COUNT per day window. The total equals a single count over the joined
        // windows, from the start of begin's day up to the first day boundary at or after finn.
        Integer x = 0 ;
        java.sql.Date begin1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate());
        java.sql.Date finn1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate() + 1);
        while (begin1.before(finn)){
            Integer o = 0 ;
            H2Connexion h2Connexion = new H2Connexion();
            String sql = "SELECT COUNT(*) FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
            try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
                {
                    preparedStatement.setDate(1,begin1);
                    preparedStatement.setDate(2,finn1);

                    try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {

                        while (resultSet.next()) {
                            // Each query returns exactly one row, so o holds that day's count and
                            // x the running sum.
                            o = resultSet.getInt(1);
                            x = x + o ;
                        }
                        resultSet.close();
                        preparedStatement.close();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Same one-day shift as in findDailyStats, with the lenient constructor rolling over
            // month and year ends.
            java.sql.Date jLendemain = new java.sql.Date(finn1.getYear(), finn1.getMonth(), finn1.getDate() + 1);
            begin1 = finn1;
            finn1 = jLendemain;
        }
        return  x ;
    }

    //NOmbres des ventes de chaque mois entre deux dates*
    static public Integer countByMonth(java.sql.Date begin, java.sql.Date finn){
        Integer x = 0 ;
        java.sql.Date begin1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate());
        // The first window runs from begin's day to the 1st of the next month, so a mid-month
        // start gives a partial first month. For a December begin, month 12 rolls into January of
        // the next year through the lenient constructor.
        java.sql.Date finn1 = new java.sql.Date(begin.getYear(), begin.getMonth() + 1, 1);
        // The last window always ends on a month boundary, so it can reach past finn. For example,
        // begin on the 15th and finn on the 10th two months later give three windows, the last one
        // ending on the 1st after finn.
        while (begin1.before(finn)){
            Integer o = 0 ;
            H2Connexion h2Connexion = new H2Connexion();
            String sql = "SELECT COUNT(*) FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
            try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql)){
                {
                    preparedStatement.setDate(1,begin1);
                    preparedStatement.setDate(2,finn1);

                    try (ResultSet  resultSet  = preparedStatement.executeQuery() ) {
                        while (resultSet.next()) {
                            o = resultSet.getInt(1);
                            x = x + o ;
                        }
                        resultSet.close();
                        preparedStatement.close();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // December is handled explicitly: the next window ends on January 1 of the following
            // year. Any other month advances to the 1st of the next month.
            java.sql.Date jLendemain = finn1.getMonth() == 11 ? new java.sql.Date(finn1.getYear() + 1, 0, 1) : new java.sql.Date(finn1.getYear(), finn1.getMonth() + 1, 1);
            begin1 = finn1;
            finn1 = jLendemain;
        }
        return  x ;
    }

    //NOmbres des ventes de chaque  mois nettoyer*
    static public ArrayList<Ventes> findMonthlyStats(java.sql.Date begin, java.sql.Date finn){
        ArrayList<Ventes> list = new ArrayList() ;
        java.sql.Date begin1 = new java.sql.Date(begin.getYear(), begin.getMonth(), begin.getDate());
        // Uses the same month windows as countByMonth, but turns each month that has sales into a
        // Ventes that holds its aggregates.
        java.sql.Date finn1 = new java.sql.Date(begin.getYear(), begin.getMonth() + 1, 1);
        while (begin1.before(finn)){

            H2Connexion h2Connexion = new H2Connexion();
            String sql = "SELECT COUNT( * ) AS NOBREVENTES , MIN( DateVente ) AS MinDateVente , MAX( DateVente ) AS MaxDateVente,  SUM( MontantVente ) AS SUMMontantVente  , SUM( Benefice ) AS SUMBenefice ,  SUM( Credit ) AS SUMCredit , SUM( SommeRecue ) AS SUMSommeRecue   FROM VentesBD WHERE  DateVente >= ? AND DateVente < ?" ;
            try (PreparedStatement preparedStatement = h2Connexion.getH2Connexion().prepareStatement(sql))
            {
                preparedStatement.setDate(1,begin1);
                preparedStatement.setDate(2,finn1);
                try (ResultSet resultSet  = preparedStatement.executeQuery() ) {

                    while (resultSet.next()) {
                        // Months without sales have a NULL MIN(DateVente) and are skipped, so the
                        // list can be shorter than the number of months spanned.
                        if (resultSet.getTimestamp("MinDateVente") != null) {
                            Ventes ventes = new Ventes() ;
                            ventes.setSaleCount(resultSet.getBigDecimal("NOBREVENTES"));
                            ventes.setFirstSaleAt(resultSet.getTimestamp("MinDateVente"));
                            ventes.setLastSaleAt(resultSet.getTimestamp("MaxDateVente"));
                            ventes.setSalesTotal(resultSet.getBigDecimal("SUMMontantVente"));
                            ventes.setProfitTotal(resultSet.getBigDecimal("SUMBenefice"));
                            ventes.setCreditTotal(resultSet.getBigDecimal("SUMCredit"));
                            ventes.setAmountReceivedTotal(resultSet.getBigDecimal("SUMSommeRecue"));
                            // As in findDailyStats, the quantity sold within the month's window.
                            ventes.setQuantitySold(DetailsVentesDao.sumQtVendues(begin1,finn1));
                            list.add(ventes) ;
                        }
                    }
                    resultSet.close();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Moves to the next month window in the same way as countByMonth, so consecutive
            // months touch with no gap.
            java.sql.Date jLendemain = finn1.getMonth() == 11 ? new java.sql.Date(finn1.getYear() + 1, 0, 1) : new java.sql.Date(finn1.getYear(), finn1.getMonth() + 1, 1);
            begin1 = finn1;
            finn1 = jLendemain;

        }
        return  list ;
    }

}
