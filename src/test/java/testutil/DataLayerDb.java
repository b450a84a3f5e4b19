package testutil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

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

    /** A server home target/<name> with the given folders and the connection file, set as server.home and server.dir. */
    public static File home(String name, String... folders) throws IOException {
        File home = new File("target", name).getAbsoluteFile();
        for (String folder : folders) {
            new File(home, folder).mkdirs();
        }
        new File(home, "conf").mkdirs();
        Files.copy(Path.of("server/conf/database_params.conf"), home.toPath().resolve("conf/database_params.conf"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("server.home", home.getPath());
        System.setProperty("server.dir", home.getPath());
        return home;
    }
}
