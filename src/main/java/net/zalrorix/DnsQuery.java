/*
 * Immutable lookup request; the one-argument constructor turns off TCP-only and local-first and
 * sets flags to zero.
 */
package net.zalrorix;

public final class DnsQuery {
	public final String domain;

	public final boolean tcpOnly;

	public final boolean useLocal;

	public final int flags;

	public DnsQuery(String domain) {
		this.domain = domain;
		this.tcpOnly = false;
		this.useLocal = false;
		this.flags = 0;
	}

}
