/*
 * Wraps a StringBuilder seeded with the start text so values append in one chained expression,
 * each append returning the same builder.
 */
package app.text;

/**
 * Chained text building for log lines: TextBuilder.newBuilder("a=").append(a).toString().
 */
public class TextBuilder {
    public final StringBuilder sb;

    public TextBuilder(String start) {
        sb = new StringBuilder(start);
    }

    public static TextBuilder newBuilder(String start) {
        return new TextBuilder(start);
    }

    /**
     * StringBuilder.append(Object) writes null as the text null.
     */
    public TextBuilder append(Object value) {
        sb.append(value);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
