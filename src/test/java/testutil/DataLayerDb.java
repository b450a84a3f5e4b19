package testutil;

import java.io.File;

/** Starts the project's PostgreSQL (scripts/db.sh, a no-op while it runs) for tests of the data layer. */
public final class DataLayerDb {
    private static boolean started;

    private DataLayerDb() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            Process p = new ProcessBuilder("bash", new File("scripts/db.sh").getAbsolutePath()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("scripts/db.sh failed");
            }
            started = true;
        }
    }
}
