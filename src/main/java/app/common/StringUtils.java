package app.common;

public class StringUtils {

    // Public static methods **********************************************************

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // Regex \s no permet espais.
    // (^[6789]([0-9]{8})$) és un mòbil espanyol o
    // (^[+].[0-9]{9,}$) és un mòbil del tipus "+34xxxxxxxxxx" o "+1xxxxxxxxxx"
    public static boolean isPhoneNumber(String phoneNumber) {
        // Example: "612 345 678" normalizes to "612345678" and matches the first form.
        // "+34612345678" matches the second. A null input throws.
        return normalize(phoneNumber).matches("(^[6789]([0-9]{8})$)|(^[+].[0-9]{9,}$)");
    }

    public static String normalize(String number) {
        return number.replaceAll("\\s","").trim();
    }
}
