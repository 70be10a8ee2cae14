/*
 * Pairs each measurement system with the one-letter code it carries.
 */
package app.units;

public enum Unit {
    IMPERIAL("i"),
    METRIC("m");
    public final String code;
    Unit(String code) {
        this.code = code;
    }
}
