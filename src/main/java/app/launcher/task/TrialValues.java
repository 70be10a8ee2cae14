/*
 * The expiry is fixed when the class initialises: 432,000,000 ms, five days, after that moment.
 */
package app.launcher.task;

import com.rendara.utils.VAL;

public class TrialValues extends VAL {
    public static final long expiryTime = 432_000_000+System.currentTimeMillis();
}
