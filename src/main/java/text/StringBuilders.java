/*
 * Starts a StringBuilder with two strings; a null string is appended as "null".
 */
package text;

public final class StringBuilders {
    public static StringBuilder of(String a, String b) {
        StringBuilder builder = new StringBuilder();
        builder.append(a);
        builder.append(b);
        return builder;
    }
}
