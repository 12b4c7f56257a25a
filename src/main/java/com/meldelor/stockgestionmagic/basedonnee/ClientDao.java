/*
 * Stores and reads client records in the ClientsBD table through H2Connexion, turning each row
 * into a Partenaire or a Partenaire into bound statement parameters. Every static method creates
 * its own H2Connexion, runs one SQL statement and catches SQLException by printing the stack
 * trace, so callers never see a failure: writes quietly do nothing and reads return empty lists,
 * false or a blank Partenaire. createTable has to run before the others, since none of them
 * creates the table. The database-assigned id is the key that update, delete and findById match
 * on.
 */
package com.meldelor.stockgestionmagic.basedonnee;

import com.meldelor.stockgestionmagic.model.Partenaire;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

    public class ClientDao {

        /**
         * IF NOT EXISTS makes repeated calls harmless once the table is there, so this can run at
         * every start without losing rows.
         */
        public static void createTable(){
            H2Connexion h2 = new H2Connexion();

            // DateAjout gets its value from the database default at insert time, which is why
            // insert never binds it and only the select methods read it.
            String CreateTableClientSQL = "CREATE TABLE IF NOT EXISTS ClientsBD (\n        id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT,\n        Nomprenoms VARCHAR(225) NULL,\n        Contact1 VARCHAR(20) NULL,\n        Contact2 VARCHAR(20) NULL,\n        DateAjout TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";

            try (Statement stmt = h2.getH2Connexion().createStatement()) {
                stmt.executeUpdate(CreateTableClientSQL);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the name and the two contacts are bound; id comes from AUTO_INCREMENT and this
         * method does not write the generated id back into c.
         */
        public static void insert(Partenaire c){
            H2Connexion h2 = new H2Connexion();
            String insertSQL = "INSERT INTO ClientsBD ( Nomprenoms , Contact1,   Contact2)  values ( ? , ? , ?  ) ";

            try(PreparedStatement pst = h2.getH2Connexion().prepareStatement(insertSQL)){
                pst.setString( 1 , c.getName());
                pst.setString( 2 , c.getContact1());
                pst.setString( 3 , c.getContact2());

                pst.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        /**
         * The SQL has no IF EXISTS, so dropping a table that is already gone raises an
         * SQLException that is only printed.
         */
        public static void dropTable(){
            H2Connexion h2 = new H2Connexion();
            String dropTableSQL ="DROP TABLE ClientsBD";

            try(PreparedStatement pst = h2.getH2Connexion().prepareStatement(dropTableSQL)){
                pst.executeUpdate();
                pst.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * All three columns are overwritten, so a null field in c becomes NULL in the row. The row
         * is chosen by getPartnerId; if no row has that id, zero rows change and nothing reports
         * it.
         */
        public static void update(Partenaire c){
            H2Connexion h2 = new H2Connexion();
            String  upDateSQL = "UPDATE ClientsBD SET  Nomprenoms = ? , Contact1 = ? ,   Contact2 = ?  WHERE id = ?" ;

            try(PreparedStatement pst = h2.getH2Connexion().prepareStatement(upDateSQL)){
                pst.setString(1,c.getName());
                pst.setString(2,c.getContact1());
                pst.setString(3,c.getContact2());
                pst.setInt(4,c.getPartnerId());

                pst.executeUpdate();
            }catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * The name must match exactly through SQL equality. A null nom matches no row because a
         * comparison with NULL is never true, so the result is false. A database error also yields
         * false, the same as "not found".
         */
        public static boolean existsByName(String nom){
            H2Connexion h2 = new H2Connexion();
            boolean exists = false;
            int count = 0;
            String sql ="SELECT COUNT(*) FROM ClientsBD  WHERE  Nomprenoms = ?";

            try(PreparedStatement st = h2.getH2Connexion().prepareStatement(sql)){
                st.setString(1,nom);
                try (ResultSet re = st.executeQuery()){
                    // COUNT(*) always returns exactly one row, so this loop reads a single value.
                    while (re.next()){
                        count = re.getInt(1);
                    }
                    re.close();
                    st.close();
                }

                if (count > 0){
                    exists =true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return exists;
        }

        /**
         * A match on either contact column counts. If several rows match, each pass overwrites the
         * same object, so the last row read wins, and without ORDER BY that order is not fixed.
         * With no match the new Partenaire is returned with none of its fields set here, never
         * null.
         */
        public static Partenaire findByContact(String contact){

            H2Connexion h2 = new H2Connexion();
            Partenaire client = new Partenaire();

            String SelectCLientSQL = "SELECT *FROM ClientsBD where Contact1 = ? OR Contact2 = ? ";

            try (PreparedStatement pst = h2.getH2Connexion().prepareStatement(SelectCLientSQL)){


                pst.setString(1, contact);
                pst.setString(2, contact);

                try (ResultSet rs = pst.executeQuery()){

                    while (rs.next()){

                        client.setPartnerId(rs.getInt("id"));
                        client.setName(rs.getString("Nomprenoms"));
                        client.setContact1(rs.getString("Contact1"));
                        client.setContact2(rs.getString("Contact2"));

                        client.setCreatedAt(rs.getTimestamp("DateAjout"));

                    }

                    rs.close();
                    pst.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return client;
        }

        /**
         * Flattens names and contacts into one list rather than returning names only. For example,
         * a row ("A", "01", null) adds "A" then "01". Rows follow name order, each row's values
         * stay together, and duplicates are kept.
         */
        public static ArrayList<String> findAllNames(){

            H2Connexion h2 = new H2Connexion();
            ArrayList<String> names = new ArrayList<>();
            String SelectAllClientSQL = "SELECT Nomprenoms, Contact1 , Contact2  FROM ClientsBD ORDER BY Nomprenoms ASC";

            try (PreparedStatement pst = h2.getH2Connexion().prepareStatement(SelectAllClientSQL)){
                ResultSet rs = pst.executeQuery();

                while (rs.next()){

                    if(rs.getString("Nomprenoms") != null){
                        names.add(rs.getString("Nomprenoms"));
                    }
                    if(rs.getString("Contact1") != null){
                        names.add(rs.getString("Contact1"));
                    }
                    if(rs.getString("Contact2") != null){
                        names.add(rs.getString("Contact2"));
                    }
                }

                // close resources
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return names;
        }

        public static ArrayList<Partenaire> findAll(){

            H2Connexion h2 = new H2Connexion();
            // Starts at 1, so the first row in name order gets rank "1" and each later row gets
            // one more.
            int i = 1;
            ArrayList<Partenaire> clients = new ArrayList<>();

            String SelectAllClientSQL = "SELECT *FROM ClientsBD ORDER BY Nomprenoms ASC";

            try (PreparedStatement pst = h2.getH2Connexion().prepareStatement(SelectAllClientSQL)){

                try (ResultSet rs = pst.executeQuery()){

                    while (rs.next()){
                        Partenaire client = new Partenaire();

                        // The rank is the 1-based position in the name-sorted result, not the
                        // database id, so it changes whenever rows are added or removed.
                        client.setRank(i+"");

                        client.setPartnerId(rs.getInt("id"));
                        client.setName(rs.getString("Nomprenoms"));
                        client.setContact1(rs.getString("Contact1"));
                        client.setContact2(rs.getString("Contact2"));

                        client.setCreatedAt(rs.getTimestamp("DateAjout"));

                        clients.add(client);
                        i++;
                    }
                    // close resources
                    rs.close();
                    pst.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return clients;
        }

        /**
         * Only the id of partenaire is used; if no row has that id, nothing is deleted and nothing
         * is reported.
         */
        public static void delete(Partenaire partenaire){

            H2Connexion h2 = new H2Connexion();
            String deleteClientSQL = "Delete FROM ClientsBD WHERE id = ?";

            try (PreparedStatement pst = h2.getH2Connexion().prepareStatement(deleteClientSQL)){

                pst.setInt(1, partenaire.getPartnerId());
                pst.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * id is unboxed by setInt, so a null id throws NullPointerException, which the
         * SQLException handler does not catch. An unknown id returns a Partenaire with no fields
         * set here.
         */
        public  static Partenaire findById(Integer id){

            H2Connexion h2 = new H2Connexion();
            Partenaire client = new Partenaire();

            String SelectCLientSQL = "SELECT *FROM ClientsBD where id = ?";

            try (PreparedStatement pst = h2.getH2Connexion().prepareStatement(SelectCLientSQL)){

                pst.setInt(1, id);

                try (ResultSet rs = pst.executeQuery()){

                    // The id is the primary key, so at most one row is read.
                    while (rs.next()){

                        client.setPartnerId(rs.getInt("id"));
                        client.setName(rs.getString("Nomprenoms"));
                        client.setContact1(rs.getString("Contact1"));
                        client.setContact2(rs.getString("Contact2"));

                        client.setCreatedAt(rs.getTimestamp("DateAjout"));

                    }

                    rs.close();
                    pst.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return client;
        }
}
