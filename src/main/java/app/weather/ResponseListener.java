package app.weather;

/**
 * Receives the raw text of a weather service reply.
 */
public interface ResponseListener {
    void onResponse(String response);
}
