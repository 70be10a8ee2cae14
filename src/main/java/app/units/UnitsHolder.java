package app.units;

/** The weather SDK's authorisation reply. */
public class UnitsHolder {
    public String code;
    public String expireTime;
    public String authToken;
}
