/*
 * Checks the result of a_2's a for document strings: 1 for the first DNI-shaped string, 4 for both
 * NIE-shaped strings, and 0 when the last letter differs or there is one digit too few or too
 * many.
 */
package app.ui.alternativeid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import c.a.a.a_2;

/** The check the alternative-id screen asks before accepting a DNI (1) or a NIE (4). */
public class DocumentValidatorTest {

    private final a_2 validator = new a_2();

    @Test
    public void dniNeedsItsControlLetter() {
        assertEquals(1, validator.a("12345678Z"));
        assertEquals(0, validator.a("12345678A"));
        assertEquals(0, validator.a("1234567Z"));
    }

    @Test
    public void nieNeedsItsControlLetter() {
        assertEquals(4, validator.a("X1234567L"));
        assertEquals(4, validator.a("Y1234567X"));
        assertEquals(0, validator.a("X1234567T"));
        assertEquals(0, validator.a("X12345678L"));
    }
}
