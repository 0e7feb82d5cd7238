/*
 * Exercises Jalleria's upload, existence check and download against the local HTTPS server that
 * StandIn launches, using both server choices. An upload returns {id, link}: the id is what
 * checkScriptExists asks about and the link is what downloadScript fetches. A successful download
 * removes the script on the server, so later checks answer false.
 */
package jalleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JalleriaTest {
    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    void eachUploadedScriptIsThereUntilItIsDownloaded() {
        final String openShift = Jalleria.getDomainName(0);
        final String cloud9 = Jalleria.getDomainName(1);
        final String[] first = Jalleria.uploadScript(openShift, "print('first')");
        // The non-ASCII text checks that the script comes back unchanged from the second server.
        final String[] second = Jalleria.uploadScript(cloud9, "print('d\u00e9j\u00e0 vu')");
        assertTrue(Jalleria.checkScriptExists(openShift, first[0], 5000));
        assertTrue(Jalleria.checkScriptExists(cloud9, second[0], 5000));

        assertEquals("print('first')", Jalleria.downloadScript(openShift, first[1]));
        assertFalse(Jalleria.checkScriptExists(openShift, first[0], 5000));
        // Downloading one script leaves the other in place.
        assertTrue(Jalleria.checkScriptExists(cloud9, second[0], 5000));
        assertEquals("print('d\u00e9j\u00e0 vu')", Jalleria.downloadScript(cloud9, second[1]));
        assertFalse(Jalleria.checkScriptExists(cloud9, second[0], 5000));
    }

    @Test
    void failuresGiveNullOrFalse() {
        final String domain = Jalleria.getDomainName(0);
        // The service answers "error: ..." to an empty script.
        assertNull(Jalleria.uploadScript(domain, "", "password"));
        final String[] uploaded = Jalleria.uploadScript(domain, "print(1)");
        // Keeps the link up to and including key=, puts 15 characters where the password goes and
        // appends the real id; the server compares everything before the last five characters with
        // the stored password, so this download fails and the script stays stored.
        final String wrongKey = uploaded[1].substring(0, uploaded[1].indexOf("key=") + 4) + "xxxxxxxxxxxxxxx" + uploaded[0];
        assertNull(Jalleria.downloadScript(domain, wrongKey));
        assertTrue(Jalleria.checkScriptExists(domain, uploaded[0], 5000));
        assertFalse(Jalleria.checkScriptExists(domain, "nope!", 5000));
    }
}
