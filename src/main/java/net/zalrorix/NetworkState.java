/*
 * Network kind with a rank. equals is not overridden, so comparisons match only the same instance,
 * such as the shared wifi.
 */
package net.zalrorix;

public final class NetworkState {
	public static final NetworkState noNetwork = new NetworkState(Transport.NO_NETWORK, 0);
	public static final NetworkState wifi = new NetworkState(Transport.WIFI, 0);

	public final int rank;

	public NetworkState(Transport transport, int rank) {
		this.rank = rank;
	}

	public enum Transport {
		NO_NETWORK, WIFI, MOBILE
	}
}
