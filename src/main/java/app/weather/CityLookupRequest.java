/*
 * Adds nothing to ApiRequest beyond a constructor that forwards the Context.
 */
package app.weather;

import android.content.Context;

public class CityLookupRequest extends ApiRequest {
    public CityLookupRequest(Context ctx) {
        super(ctx);
    }
}
