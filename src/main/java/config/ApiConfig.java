/*
 * Holds the API base URL as a mutable static that callers can read or replace.
 */
package config;

public class ApiConfig {
    public static String baseUrl = "https://api.forecast.example/v7/sdk/";
}
