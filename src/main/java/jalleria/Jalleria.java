/*
 * Client for a script-sharing HTTPS service. uploadScript posts code and a random password and
 * builds a download URL from the returned 5-character id. downloadScript fetches a script body,
 * and checkScriptExists and waitUntilRemoved poll the check endpoint. Each request goes through
 * httpGet or httpPost, which set the timeouts and a host name verifier bound to the expected
 * domain and return a connection or null after logging. The request methods report the failures
 * they catch by logging and returning null or false.
 */
package jalleria;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import wellania.WellaNia;

public class Jalleria {
    
    /**
     * Replaces the default host name check for each connection: a host passes only if it equals,
     * case-sensitively, the domain name the request was built for.
     */
    private static class JalleriaHostnameVerifier implements HostnameVerifier {
        private final String hostname;
        public JalleriaHostnameVerifier(String hostname) {
            this.hostname = hostname;
        }
        
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // A null host name is rejected rather than compared.
            return hostname != null && hostname.equals(this.hostname);
        }
    }
    
    private static final String CHECK_URL_SUFFIX = "/rbxsb/check.php";
    private static final String DOWNLOAD_URL_SUFFIX = "/rbxsb/get.php?key=";
    private static final String UPLOAD_URL_SUFFIX = "/rbxsb/upload.php";
    /**
     * Milliseconds; the check value is the whole polling budget in waitUntilRemoved, while the
     * upload and download values are the connect and read timeouts of a single request.
     */
    private static final int CHECK_TIMEOUT_MILLIS = 10000;
    private static final int DOWNLOAD_TIMEOUT_MILLIS = 30000;
    private static final int UPLOAD_TIMEOUT_MILLIS = 15000;
    public static final String OPENSHIFT_HOSTNAME = "jalleria.openshift.example";
    public static final String CLOUD9_HOSTNAME = "jalleria.cloud9.example";
    
    /**
     * Index 1 picks CLOUD9_HOSTNAME; every other value, including 0 and negatives, falls back to
     * OPENSHIFT_HOSTNAME.
     */
    public static String getDomainName(int server_index) {
        return server_index == 1 ? CLOUD9_HOSTNAME : OPENSHIFT_HOSTNAME;
    }
    
    /**
     * Plain concatenation with no escaping; the suffix supplies the leading slash.
     */
    private static String generateServiceUrl(String domain_name, String service_suffix) {
        return "https://" + domain_name + service_suffix;
    }
    
    /**
     * Every failure returns false, so a caller cannot tell "removed" apart from "unreachable" or
     * "bad reply". timeout_millis is used as the connect and the read timeout.
     */
    public static boolean checkScriptExists(String domain_name, String id, int timeout_millis) {
        final Logger logger = Logger.getLogger("JalleriaCheck");
        
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("id", id);
        // The body is the single form field id, URL-encoded; httpPost has already sent it when it
        // returns.
        final HttpsURLConnection connection = httpPost(domain_name, generateServiceUrl(domain_name, CHECK_URL_SUFFIX), parameters, logger, timeout_millis);
        
        if (connection != null) {
            try {
                // Any status other than 200 yields false.
                final int response_code = connection.getResponseCode();
                if (response_code != HttpURLConnection.HTTP_OK) {
                    logger.log(Level.SEVERE, "Bad HTTP response code from script existance checking server: {0}.", response_code);
                    return false;
                }
                
                try (final InputStream inputStream = connection.getInputStream()) {
                    // Only the first byte decides the answer; an empty body reads as -1 and falls
                    // to the default branch.
                    final int response_char = inputStream.read();
                    // Its result is ignored, so a missing newline or extra trailing bytes change
                    // nothing.
                    inputStream.read(); // Consume a newline character.
                    
                    switch (response_char) {
                        case '0':
                            return false;
                        case '1':
                            return true;
                        default:
                            logger.log(Level.SEVERE, "Bad character in response from script existance checking server: {0}.", response_char);
                            return false;
                    }
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "An error occured while reading the response from the script existance checking server.", ex);
                    return false;
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "An error occured while reading the response code from the script existance checking server.", ex);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Generates a 15-character password (3 words of 5 characters), uploads with it and returns
     * {id, download URL}, or null when the upload fails. The URL is the download service URL
     * followed by the password and then the 5-character id, so the key is 20 characters long.
     */
    public static String[] uploadScript(String domain_name, String script_code) {
        final String password = Ascii85Password.random(3);
        final String id = uploadScript(domain_name, script_code, password);
        if (id != null) {
            final String url = generateServiceUrl(domain_name, DOWNLOAD_URL_SUFFIX) + password + id;
            return new String[]{id, url};
        } else {
            return null;
        }
    }
    
    public static String uploadScript(String domain_name, String script_code, String password) {
        final Logger logger = Logger.getLogger("JalleriaUpload");
        
        // Sends the script as field code and the password as field pass.
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("code", script_code);
        parameters.put("pass", password);
        final HttpsURLConnection connection = httpPost(domain_name, generateServiceUrl(domain_name, UPLOAD_URL_SUFFIX), parameters, logger, UPLOAD_TIMEOUT_MILLIS);
        
        if (connection != null) {
            try {
                final int response_code = connection.getResponseCode();
                if (response_code != HttpURLConnection.HTTP_OK) {
                    logger.log(Level.SEVERE, "Bad HTTP response code from uploading server: {0}.", response_code);
                    return null;
                }
                
                // At most 256 bytes of reply are kept; the loop reads until end of stream or a
                // full buffer, since one read may return fewer bytes than asked.
                int response_buffer_length = 0;
                final byte[] response_buffer;
                try (final InputStream inputStream = connection.getInputStream()) {
                    response_buffer = new byte[256];
                    
                    while (response_buffer_length < response_buffer.length) {
                        final int newCharsRead = inputStream.read(
                                                 response_buffer,
                                                 response_buffer_length,
                                                 response_buffer.length - response_buffer_length);
                        if (newCharsRead < 0)
                            break;
                        response_buffer_length += newCharsRead;
                    }
                    // A full buffer may mean the reply was cut off; it is still parsed, so only
                    // the first 256 bytes count.
                    if (response_buffer_length >= response_buffer.length)
                        logger.log(Level.WARNING, "Response from upload server was longer than expected.");
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "An exception occured while reading the response from the uploading server.", ex);
                    return null;
                }
            
                // Latin-1 maps each byte to one char, so the string has exactly
                // response_buffer_length characters.
                final String response_string = StandardCharsets.ISO_8859_1.decode(ByteBuffer.wrap(response_buffer, 0, response_buffer_length)).toString();
                if (response_string.startsWith("success:")) {
                    // substring(9) drops the 8-character prefix and one more character, so
                    // "success: AbCdE" gives "AbCdE"; a trailing newline would count toward the
                    // length and fail the check below.
                    final String id = response_string.substring(9);
                    if (id.length() != 5) {
                        logger.log(Level.SEVERE, "Uploaded script id must be 5 characters long, response is {0} characters long ({1}).", new Object[]{id.length(), id});
                        return null;
                    } else {
                        return id;
                    }
                } else if (response_string.startsWith("error:")) {
                    // substring(7) likewise drops "error:" and the character after it.
                    logger.log(Level.SEVERE, "Error message from uploading server: {0}", response_string.substring(7));
                    return null;
                } else {
                    logger.log(Level.SEVERE, "Malformed response from uploading server: {0}.", response_string);
                    return null;
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "An error occured while reading the response code from the uploading server.", ex);
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Polls until the script no longer exists, the bot stops running, or CHECK_TIMEOUT_MILLIS
     * pass, whichever comes first. Each check gets only the time still left as its connect and
     * read timeout, so the whole wait stays near 10 seconds.
     */
    public static void waitUntilRemoved(String domain_name, String id, WellaNia botGui) {
        // The deadline is fixed once, before the first check.
        final long received_time = System.currentTimeMillis();
        final long timeout_point = received_time + CHECK_TIMEOUT_MILLIS;
        int remaining_time;
        // The remaining time is recomputed before each check, and there is no pause between
        // checks, so they run back to back. A check that fails for any reason returns false and
        // ends the wait just as a removed script does.
        while ((remaining_time = (int) (timeout_point - System.currentTimeMillis())) > 0 && botGui.isRunning()) {
            if (!checkScriptExists(domain_name, id, remaining_time))
                break;
        }
    }
    
    /**
     * url is a full address such as the second element returned by uploadScript; domain_name is
     * used only for the host name check.
     */
    public static String downloadScript(String domain_name, String url) {
        final Logger logger = Logger.getLogger("JalleriaGet");
        final HttpsURLConnection connection = httpGet(domain_name, url, logger, DOWNLOAD_TIMEOUT_MILLIS);
        if (connection != null) {
            try {
                final int response_code = connection.getResponseCode();
                if (response_code != HttpURLConnection.HTTP_OK) {
                    logger.log(Level.SEVERE, "Bad HTTP response code from script downloading server: {0}.", response_code);
                    return null;
                }
                
                int response_buffer_length = 0;
                final ByteBuffer response_buffer;
                try (final InputStream inputStream = connection.getInputStream()) {
                    // The whole body is collected in one buffer of 1 MiB (1048576 bytes); a longer
                    // body overflows it and gives null.
                    response_buffer = ByteBuffer.allocate(1048576);
                    // Chunks of up to 2048 bytes are copied into the large buffer until read
                    // returns -1 at end of stream.
                    final byte []segment_buffer = new byte[2048];
                    
                    int newly_read_bytes;
                    while ((newly_read_bytes = inputStream.read(segment_buffer)) >= 0) {
                        response_buffer.put(segment_buffer, 0, newly_read_bytes);
                        response_buffer_length += newly_read_bytes;
                    }
                } catch (IOException | BufferOverflowException ex) {
                    logger.log(Level.SEVERE, "An exception occured while reading the response from the script downloading server.", ex);
                    return null;
                }
                
                // flip sets the limit to the bytes written and the position to zero, so decoding
                // covers only the received data.
                response_buffer.flip();
                return StandardCharsets.ISO_8859_1.decode(response_buffer).toString();
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "An error occured while reading the response code from the script downloading server.", ex);
                return null;
            }
        } else {
            return null;
        }
    }
    
    public static String escapeUrlString(String string) {
        try {
            // Form-encodes with Latin-1 as the byte encoding, e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(string, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger("Jalleria").log(Level.SEVERE, null, ex);
            // If you do not have ISO-8859-1 (= Latin-1), then this program is not going to work...
            System.exit(1);
            // Never reached after System.exit; the return only gives this path the value the
            // method signature requires.
            return null;
        }
    }
    
    private static HttpsURLConnection httpGet(String domain_name, String url, Logger logger, int timeout_millis) {
        final URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, "Malformed URL for HTTP GET.");
            return null;
        }
        
        final HttpsURLConnection connection;
        try {
            // openConnection does not connect yet; the caller's getResponseCode opens the
            // connection, so connect and read timeouts surface there as IOException.
            connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(timeout_millis);
            connection.setReadTimeout(timeout_millis);
            // A new verifier is bound to each connection so the check uses this request's domain
            // name.
            connection.setHostnameVerifier(new JalleriaHostnameVerifier(domain_name));
            
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            
            return connection;
        } catch (SocketTimeoutException e) {
            logger.log(Level.SEVERE, "Timed out while connecting to JalleRia.");
            return null;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unexpected exception during HTTP GET.", e);
            return null;
        }
    }
    
    private static HttpsURLConnection httpPost(String domain_name, String url, Map<String, String> parameters, Logger logger, int timeout_millis) {
        // Builds key=value pairs joined by &, with keys and values escaped, e.g. {id: "a b"} gives
        // "id=a+b"; the pair order follows HashMap iteration and is not fixed.
        final StringBuilder parametersBuilder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (first)
                first = false;
            else
                parametersBuilder.append("&");

            parametersBuilder.append(Jalleria.escapeUrlString(entry.getKey()));
            parametersBuilder.append("=");
            parametersBuilder.append(Jalleria.escapeUrlString(entry.getValue()));
        }
        
        final URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, "Malformed URL for HTTP POST.");
            return null;
        }
        
        final HttpsURLConnection connection;
        try {
            // Unlike httpGet, this method connects and writes the body before returning, so a
            // connect timeout is caught here.
            connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(timeout_millis);
            connection.setReadTimeout(timeout_millis);
            connection.setHostnameVerifier(new JalleriaHostnameVerifier(domain_name));

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            
            try (final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream())) {
                // writeBytes keeps only the low byte of each char, which loses nothing here
                // because the encoded body holds only ASCII.
                outputStream.writeBytes(parametersBuilder.toString());
                outputStream.flush();
            }
            
            // The response is left unread; the caller gets the status and body from this
            // connection.
            return connection;
        } catch (SocketTimeoutException e) {
            logger.log(Level.SEVERE, "Timed out while connecting to JalleRia.");
            return null;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Unexpected exception during HTTP POST.", e);
            return null;
        }
    }
    
}
