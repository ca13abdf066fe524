package c.a.a;

/**
 * Stand-in for the document validator library the alternative-id screen calls as c.a.a.a_2 (not
 * identified, served by no registry). It checks the control letter of a Spanish DNI or NIE:
 * a(String) gives 1 for a valid DNI, 4 for a valid NIE and 0 for anything else.
 */
public class a_2 {

    private static final String CONTROL_LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

    public int a(String document) {
        if (document.matches("\\d{8}[A-Z]")) {
            return hasControlLetter(document) ? 1 : 0;
        }
        if (document.matches("[XYZ]\\d{7}[A-Z]")) {
            // The NIE's leading X, Y or Z stands for the digit 0, 1 or 2.
            return hasControlLetter("XYZ".indexOf(document.charAt(0)) + document.substring(1)) ? 4 : 0;
        }
        return 0;
    }

    private static boolean hasControlLetter(String document) {
        return CONTROL_LETTERS.charAt(Integer.parseInt(document.substring(0, 8)) % 23) == document.charAt(8);
    }
}
