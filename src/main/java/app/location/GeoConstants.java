/*
 * Holds the axis length LocationHelper uses to scale coordinate offsets into degrees.
 */
package app.location;

public class GeoConstants {
    public static double semiMajorAxis = 6378245.0d;
}
