package app.units;

/**
 * Area searched by the city lookup; code is the value of its "range" parameter.
 */
public enum Range {
    WORLD("world");
    public final String code;
    Range(String code) {
        this.code = code;
    }
}
