package jalleria;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts stubs/JalleriaServer.java once for all the tests of a run, and ends it when they end.
 */
public final class StandIn {
    /**
     * Shared by every test class in the JVM; start is synchronized, so two callers cannot launch
     * two servers.
     */
    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/JalleriaServer.java")
                .directory(new File(System.getProperty("basedir")))
                .redirectErrorStream(true)
                .redirectOutput(new File("stand-in.log"))
                .start();
        // The hook kills the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        started = true;
        final long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException ex) {
                // Gives up after 60 seconds, or at once if the process has exited, rethrowing the
                // last connection error; otherwise it retries every 200 ms.
                if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                    throw ex;
                }
                Thread.sleep(200);
            }
        }
    }
}
