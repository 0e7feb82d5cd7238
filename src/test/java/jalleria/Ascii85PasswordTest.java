/*
 * Checks that Ascii85Password turns a 32-bit word into five base-85 characters, and checks the
 * length of its random passwords.
 */
package jalleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Ascii85PasswordTest {
    @Test
    void wordsAreFiveDigitsMostSignificantFirst() {
        assertEquals("!!!!!", Ascii85Password.int32ToBase85(0));
        // 86 is 1×85 + 1, so only the last two digits are non-zero, and both are the alphabet's
        // second character.
        assertEquals("!!!**", Ascii85Password.int32ToBase85(86));
        // Three words of five characters each give 15.
        assertEquals(15, Ascii85Password.random(3).length());
    }

    @Test
    void negativeWordsStayInTheAlphabet() {
        final StringBuilder alphabet = new StringBuilder();
        // The last character of 0 to 84 runs through every digit once, which rebuilds the
        // 85-character alphabet.
        for (int digit = 0; digit < 85; digit++) {
            alphabet.append(Ascii85Password.int32ToBase85(digit).charAt(4));
        }
        for (int word : new int[]{-1, -86, Integer.MIN_VALUE}) {
            final String digits = Ascii85Password.int32ToBase85(word);
            assertEquals(5, digits.length());
            digits.chars().forEach(c -> assertTrue(alphabet.indexOf(String.valueOf((char) c)) >= 0, digits));
        }
    }
}
