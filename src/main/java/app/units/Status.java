package app.units;

/**
 * Status of a weather service reply, from the code on its first line.
 */
public enum Status {
    OK("200"),
    NO_DATA("204"),
    INVALID_PARAMETER("400"),
    AUTH_FAILED("401"),
    NO_BALANCE("402"),
    ACCESS_DENIED("403"),
    NOT_FOUND("404"),
    TOO_MANY_REQUESTS("429"),
    SERVER_ERROR("500");
    public final String code;
    Status(String code) {
        this.code = code;
    }

    /**
     * Returns the status whose code is the given line, or null for an unknown code.
     */
    public static Status fromCode(String code) {
        for (Status status : values()) {
            if (status.code.equals(code == null ? null : code.trim())) {
                return status;
            }
        }
        return null;
    }
}
