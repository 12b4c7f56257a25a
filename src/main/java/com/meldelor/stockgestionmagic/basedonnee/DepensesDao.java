/*
 * Stores expense records in the H2 table DepensesBD and reads them back as Depenses objects,
 * either as single rows or as counts and sums over time windows. Each static method builds its own
 * H2Connexion, runs one parameterised statement (or one per day or per month in the bucketed
 * methods) and maps columns by name. Every date filter is half-open, DateAjout >= start and < end,
 * so a date bound means midnight of that day. Row readers attach each row's category afterwards
 * through CategorieDepenseDao.findById. The table must exist, via createTable, before the other
 * methods can succeed.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Depenses;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DepensesDao {

    /**
     * IF NOT EXISTS lets this run on every start without error once the table exists. The id and
     * DateAjout defaults are what give inserted rows their key and timestamp.
     */
    public static void createTable()
    {
        H2Connexion con = new H2Connexion() ;
        try (Statement statement = con.getH2Connexion().createStatement() ) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS DepensesBD (\n" +
                    "        id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT,\n" +
                    "        Libele VARCHAR(225) NULL,\n" +
                    "        idCategorie INTEGER NULL,\n" +
                    "        Montant DECIMAL(20,1) DEFAULT 0,\n" +
                    "        DateAjout TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        }catch (SQLException e)
        {
            // All SQL errors in this class are only printed. Callers get no exception and see
            // empty, zero or unchanged results instead; insertDepense and updateDepense return false.
            e.printStackTrace();
        }
    }


    public static void dropTable() {
        H2Connexion con = new H2Connexion() ;
        // There is no IF EXISTS here, so dropping a table that is absent only prints the
        // SQLException.
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("DROP TABLE DepensesBD") ) {
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * id and DateAjout are left out of the insert, so the database assigns the next auto-increment
     * key and the current timestamp. The method returns true as soon as executeUpdate completes.
     */
    public static  boolean insertDepense(Depenses depense)
    {
        H2Connexion con = new H2Connexion() ;
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("INSERT INTO DepensesBD ( Libele , idCategorie,   Montant )  values ( ? , ? , ?  ) ") ) {
            statement.setString(1 , depense.getLabel());
            // getCategory() must not be null. A NullPointerException here is not an SQLException,
            // so it is not caught and reaches the caller.
            statement.setInt(2 , depense.getCategory().getCategoryId());
            statement.setBigDecimal(3 , depense.getAmount());

            statement.executeUpdate();
            return true;

        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }


    public static  boolean updateDepense(Depenses depense)
    {
        H2Connexion con = new H2Connexion() ;
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("UPDATE DepensesBD SET  Libele = ? , idCategorie = ? , Montant = ?    WHERE id = ?") ) {
            statement.setString(1 , depense.getLabel());
            statement.setInt(2 , depense.getCategory().getCategoryId());
            statement.setBigDecimal(3 , depense.getAmount());
            statement.setInt(4 , depense.getExpenseId());
            // The update count is ignored, so the method returns true even when no row has this
            // id.
            statement.executeUpdate();
            return true;

        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteDepense(Depenses depenses)
    {
        H2Connexion con = new H2Connexion() ;
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("Delete FROM DepensesBD WHERE id = ?") ) {
            // An id that matches no row deletes nothing, and the caller is not told.
            statement.setInt(1 , depenses.getExpenseId());
            statement.executeUpdate();
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The returned object is a fresh Depenses that carries only totalMontant. SUM over no matching
     * rows is SQL NULL, which getBigDecimal returns as null, so an empty window gives a null total
     * rather than zero.
     */
    public static Depenses getTotalMontant(Date dateDebut , Date dateFin)
    {
        Depenses depense = new Depenses() ;
        H2Connexion con = new H2Connexion() ;
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("SELECT SUM ( Montant ) AS SUMMONTANT FROM DepensesBD  WHERE DateAjout >= ? AND DateAjout < ? ") ) {
            statement.setDate(1 ,dateDebut  );
            statement.setDate(2 ,dateFin  );
            try (ResultSet resultSet = statement.executeQuery()) {
                // An aggregate without GROUP BY yields exactly one row, so the loop sets the total
                // once.
                while (resultSet.next())
                {
                    depense.setTotalMontant(resultSet.getBigDecimal("SUMMONTANT"));
                }
                resultSet.close();
                statement.close();
            }
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return depense ;
    }



    public static ArrayList<Depenses> getDepensesByDate (Date dateDebut , Date dateFin )
    {
        H2Connexion con = new H2Connexion() ;
        ArrayList<Depenses> list = new ArrayList<>() ;
        ArrayList<Depenses> listTwo = new ArrayList<>() ;
        // Rows come back in no guaranteed order, because this query has no ORDER BY.
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("SELECT *FROM DepensesBD  WHERE DateAjout >= ? AND DateAjout < ? ") ) {
            statement.setDate(1 ,dateDebut);
            statement.setDate(2 , dateFin);

            try(ResultSet resultSet = statement.executeQuery()) {

                while (resultSet.next()) {
                    Depenses depenses = new Depenses();
                    depenses.setExpenseId(resultSet.getInt("id"));
                    depenses.setLabel(resultSet.getString("Libele"));
                    depenses.setCategoryId(resultSet.getInt("idCategorie"));
                    depenses.setAmount(resultSet.getBigDecimal("Montant"));
                    depenses.setDate(resultSet.getTimestamp("DateAjout"));
                    list.add(depenses) ;
                }
                resultSet.close();
                statement.close();
            }
        }catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Categories are looked up only after the query's statement and result set are closed,
        // with one findById call per row. listTwo holds the same objects as list, in the same
        // order.
        for(Depenses lD : list)
        {
            lD.setCategory(CategorieDepenseDao.findById(lD.getCategoryId()));
            listTwo.add(lD);
        }
        return listTwo;
    }

    // Depenses ajoutees depuis le debut de la journee, les plus recentes en premier
    public static ArrayList<Depenses> getTodayDepenses()
    {
        H2Connexion con = new H2Connexion() ;
        ArrayList<Depenses> list = new ArrayList<>() ;
        ArrayList<Depenses> listTwo = new ArrayList<>() ;
        // Current_Date() is midnight of the database's current day, so this returns everything
        // added since then.
        try (PreparedStatement statement = con.getH2Connexion().prepareStatement("SELECT *FROM DepensesBD WHERE DateAjout >= Current_Date() ORDER BY DateAjout DESC") ) {

            try(ResultSet resultSet = statement.executeQuery()) {

                while (resultSet.next()) {
                    Depenses depenses = new Depenses();
                    depenses.setExpenseId(resultSet.getInt("id"));
                    depenses.setLabel(resultSet.getString("Libele"));
                    depenses.setCategoryId(resultSet.getInt("idCategorie"));
                    depenses.setAmount(resultSet.getBigDecimal("Montant"));
                    depenses.setDate(resultSet.getTimestamp("DateAjout"));
                    list.add(depenses) ;
                }
                resultSet.close();
                statement.close();
            }
        }catch (SQLException e)
        {
            e.printStackTrace();
        }

        for(Depenses lD : list)
        {
            lD.setCategory(CategorieDepenseDao.findById(lD.getCategoryId()));
            listTwo.add(lD);
        }
        return listTwo;
    }

    /**
     * Returns one summary per calendar day that has expenses. The constructor on the next line
     * drops the time of day from dateDebut. For example, with dateDebut at D 15:30 and dateFin at
     * D+2 midnight, the windows are [D, D+1) and [D+1, D+2), and the loop stops when currentDate
     * reaches D+2. If dateFin is not midnight, the last window still runs to the next midnight:
     * dateFin at D+1 10:00 gives [D, D+1) and [D+1, D+2).
     */
    public static ArrayList<Depenses> getDailyTotals(Date dateDebut, Date dateFin) {
        ArrayList<Depenses> transactions = new ArrayList<>();

        // Date de début
        Date currentDate = new Date(dateDebut.getYear() , dateDebut.getMonth() , dateDebut.getDate()) ;
        // The deprecated Date constructor is lenient, so day 31 plus one rolls over to the first
        // of the next month. getYear() and the constructor both use years counted from 1900, so
        // they match.
        Date nextDate = new Date(dateDebut.getYear() , dateDebut.getMonth() , dateDebut.getDate()+ 1) ;
        while (currentDate.before(dateFin)) {

            try(PreparedStatement statement = new H2Connexion().getH2Connexion().prepareStatement(
                    "SELECT COUNT( *) AS NBREDEPENSE ,  MAX(DateAjout)  AS MAXDATE ,    SUM(Montant) AS SUMMontantDepense FROM DepensesBD WHERE  DateAjout >= ? AND DateAjout < ?")){

                statement.setDate(1 , currentDate);
                statement.setDate(2 , nextDate);

                try(ResultSet resultSet = statement.executeQuery()){

                    while (resultSet.next()) {
                        // Days with a count of zero are skipped, so the list has no gaps filled
                        // with zeros and stays in ascending day order. MAXDATE is the latest
                        // timestamp within that day.
                        if(resultSet.getBigDecimal("NBREDEPENSE").compareTo(BigDecimal.ZERO) > 0) {
                            Depenses depenses = new Depenses();
                            depenses.setNombreDepenses( resultSet.getBigDecimal("NBREDEPENSE") );
                            depenses.setDate(resultSet.getTimestamp("MAXDATE"));
                            depenses.setTotalMontant(resultSet.getBigDecimal("SUMMontantDepense"));

                            transactions.add(depenses);
                        }

                    }
                    resultSet.close();
                    statement.close();

                }
            }catch (SQLException e)
            {
                e.printStackTrace();
            }

            currentDate = nextDate;
            nextDate = new Date(nextDate.getYear() , nextDate.getMonth() , nextDate.getDate() + 1) ;
        }
        return transactions;
    }

    /**
     * Works like getDailyTotals, but with month windows. The first window starts at dateDebut's
     * day, not at the first of that month; every later window is a whole month.
     */
    public static ArrayList<Depenses> getMonthlyTotals(Date dateDebut, Date dateFin) {
        ArrayList<Depenses> transactions = new ArrayList<>();

        // Date de debut
        Date currentDate = new Date(dateDebut.getYear() , dateDebut.getMonth() , dateDebut.getDate() ) ;
        // premier jour du mois suivant
        Date nextDate = new Date(dateDebut.getYear() , dateDebut.getMonth() + 1 , 1) ;

        while (currentDate.before(dateFin)) {

            try(PreparedStatement statement = new H2Connexion().getH2Connexion().prepareStatement(
                    "SELECT COUNT( *) AS NBREDEPENSE ,  MAX(DateAjout)  AS MAXDATE ,    SUM(Montant) AS SUMMontantDepense FROM DepensesBD WHERE  DateAjout >= ? AND DateAjout < ?")){

                statement.setDate(1 , currentDate);
                statement.setDate(2 , nextDate);

                try(ResultSet resultSet = statement.executeQuery()){

                    while (resultSet.next()) {
                        if(resultSet.getBigDecimal("NBREDEPENSE").compareTo(BigDecimal.ZERO) > 0) {
                            Depenses depenses = new Depenses();
                            depenses.setNombreDepenses( resultSet.getBigDecimal("NBREDEPENSE") );
                            depenses.setDate(resultSet.getTimestamp("MAXDATE"));
                            depenses.setTotalMontant(resultSet.getBigDecimal("SUMMontantDepense"));

                            transactions.add(depenses);
                        }

                    }
                    resultSet.close();
                    statement.close();

                }
            }catch (SQLException e)
            {
                e.printStackTrace();
            }

            currentDate = nextDate;

            // Date en passant au mois prochain
            if(nextDate.getMonth() == 11)
            {
                nextDate = new Date(nextDate.getYear() + 1 , 0 , 1) ;
            }else
            {
                nextDate = new Date(nextDate.getYear() , nextDate.getMonth() + 1 , 1) ;
            }

        }

        return transactions;
    }

    /**
     * Adds up per-day counts over the same day windows as getDailyTotals. The result therefore
     * covers midnight of dateDebut's day up to the next midnight at or after dateFin.
     */
    public static Integer countDailyDepenses(Date dateDebut, Date dateFin)
    {
        Integer count = 0;

        // Date de debut
        Date currentDate = new Date(dateDebut.getYear() , dateDebut.getMonth() , dateDebut.getDate()) ;
        // Date suivant
        Date nextDate = new Date(dateDebut.getYear() , dateDebut.getMonth() , dateDebut.getDate() + 1) ;
        while (currentDate.before(dateFin)) {

            try(PreparedStatement statement = new H2Connexion().getH2Connexion().prepareStatement(
                    "SELECT COUNT(*) FROM DepensesBD WHERE  DateAjout >= ? AND DateAjout < ?")){

                statement.setDate(1 , currentDate);
                statement.setDate(2 , nextDate);

                try(ResultSet resultSet = statement.executeQuery()){

                    while (resultSet.next())
                    {
                        // COUNT(*) always returns one row, so each day adds its count once. A day
                        // whose query fails adds nothing and the loop moves on.
                        count = count + resultSet.getInt(1) ;
                    }
                    resultSet.close();
                    statement.close();

                }
            }catch (SQLException e)
            {
                e.printStackTrace();
            }

            currentDate = nextDate;
            nextDate = new Date(nextDate.getYear() , nextDate.getMonth() , nextDate.getDate() + 1) ;
        }
        return  count ;
    }

    /**
     * Runs a single count over the exact bounds as given. Unlike countDailyDepenses, it does not
     * snap them to midnight. On an SQL error it returns 0.
     */
    public static Integer countDepensesByDate(Date datedebut, Date dateFin)
    {
        int count = 0 ;
        try(PreparedStatement prepare = new H2Connexion().getH2Connexion().prepareStatement("SELECT COUNT(*)FROM DepensesBD WHERE  DateAjout >= ? AND DateAjout < ?")){

            prepare.setDate(1 , datedebut);
            prepare.setDate(2 , dateFin);

            try(ResultSet resultSet = prepare.executeQuery()){

                while (resultSet.next())
                {
                    count = resultSet.getInt(1) ;
                }
                resultSet.close();
                prepare.close();

            }
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return count ;

    }

}
