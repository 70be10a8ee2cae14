package app.units;

public class UnitsHolder {
}
