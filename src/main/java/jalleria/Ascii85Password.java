/*
 * Turns secure random bytes into a password: each group of four bytes is packed into an int and
 * written as five characters from the 85-character CHARSET, so n words give 5n characters.
 */
package jalleria;

import java.security.SecureRandom;

public class Ascii85Password {
    
    private static class Holder {
        static final SecureRandom generator = new SecureRandom();
    }
    
    private static final String CHARSET = "!*$,-.0123456789:;<=>@ABCDEFGHIJKLMNOPQRSTUVWXYZ[]^`_abcdefghijklmnopqrstuvwxyz{|}~()";
    
    public static String random(int num_words) {
        final byte[] bytes = new byte[4 * num_words];
        Holder.generator.nextBytes(bytes);
        
        final StringBuilder buffer = new StringBuilder(5 * num_words);
        
        for (int i = 0; i < num_words; i++) {
            int word = 0;
            for (int j = 0; j < 4; j++) {
                word <<= 8;
                // The mask stops a negative byte from sign-extending over the bits already shifted
                // in.
                word |= bytes[4 * i + j] & 0xFF;
            }
            buffer.append(int32ToBase85(word));
        }
        
        return buffer.toString();
    }
    
    public static String int32ToBase85(int value) {
        final char[] buffer = new char[5];
        
        for (int i = 0; i < buffer.length; i++) {
            // Java's remainder is negative for a negative int, so adding 85 keeps digit in 0..84;
            // e.g. 85 gives "!!!*!".
            final int digit = ((value % 85) + 85) % 85;
            buffer[buffer.length - i - 1] = CHARSET.charAt(digit);
            value /= 85;
        }
        
        return new String(buffer);
    }
}
