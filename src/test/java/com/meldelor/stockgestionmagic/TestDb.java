package com.meldelor.stockgestionmagic;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/** Wipes the app's own H2 database (the URL and credentials of H2Connexion) so that each test starts empty. */
public final class TestDb {
    static final File DIR = new File("/sdcard/StockGestionMagic");
    static final String URL = "jdbc:h2:/sdcard/StockGestionMagic/Stockbd";

    private TestDb() {
    }

    /** Waits for the screens' worker threads first, so that none posts into the next test's main looper. */
    public static void wipe() throws SQLException, InterruptedException {
        // Unnamed threads are named "Thread-N"; each is awaited at most 5 s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-") && t != Thread.currentThread()) t.join(5000);
        }
        // Connecting without the file would create a database.
        if (new File(DIR, "Stockbd.mv.db").exists()) {
            try (Connection c = DriverManager.getConnection(URL, "DB_CREDENTIAL_PLACEHOLDER", "DB_CREDENTIAL_PLACEHOLDER");
                 Statement s = c.createStatement()) {
                // Closes it for all connections, so the deletes below succeed.
                s.execute("SHUTDOWN");
            }
        }
        new File(DIR, "Stockbd.mv.db").delete();
        new File(DIR, "Stockbd.trace.db").delete();
    }
}
