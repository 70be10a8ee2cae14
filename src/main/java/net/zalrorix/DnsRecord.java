/*
 * Immutable resolved record holding a host, a DNS type, a TTL and an expiry base. The resolver
 * treats expireTime plus ttl, both in seconds, as the end of validity.
 */
package net.zalrorix;

public final class DnsRecord {
	public final String host;

	public final int type;

	public final int ttl;

	public final long expireTime;

	public DnsRecord(String host, int type, int ttl, long expireTime) {
		this.host = host;
		this.type = type;
		// The TTL is floored at 600: a record given 300 keeps 600, and one given 900 keeps 900.
		this.ttl = ttl < 600 ? 600 : ttl;
		this.expireTime = expireTime;
	}

	public boolean isCname() {
		return this.type == 5;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		else if (other != null && other instanceof DnsRecord) {
			DnsRecord record = (DnsRecord) other;
			return this.host.equals(record.host) && this.type == record.type && this.ttl == record.ttl
					&& this.expireTime == record.expireTime;
		} else {
			return false;
		}
	}
}
