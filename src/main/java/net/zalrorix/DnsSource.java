/*
 * One upstream resolver; a null or empty result sends DnsResolver on to the next source.
 */
package net.zalrorix;

import java.io.IOException;

public interface DnsSource {
	DnsRecord[] resolve(DnsQuery query, NetworkState state) throws IOException;
}
