/*
 * Resolves a host name to IPv4 address strings, returning IPv4 literals unchanged. A lookup tries,
 * in order, the local hosts resolver when the query asks for it, a per-domain LRU cache of A
 * records, the configured sources starting from a shared preferred index, and then the hosts
 * resolver if it was not tried first. The cache and serverIndex are shared between threads: cache
 * access is guarded by the cache's lock and index changes by the servers array's lock. On Wi-Fi, a
 * change of local IP clears the cache and resets the index.
 */
package net.zalrorix;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalrorix.local.HostsResolver;
import cache.lru.LruCache;

public final class DnsResolver {
	public final DnsSource[] servers;
	public final LruCache<String, DnsRecord[]> recordCache;
	public final HostsResolver localResolver = new HostsResolver();
	public final NetworkSelector selector;

	public volatile NetworkState network = null;

	/**
	 * A null state defaults to the shared wifi instance. servers must be non-null; the array is
	 * copied, so later changes to the caller's array are not seen.
	 */
	public DnsResolver(NetworkState network, DnsSource[] servers) {
		this.network = network == null ? NetworkState.wifi : network;
		this.servers = servers.clone();
		this.recordCache = new LruCache<>();
		this.selector = new DefaultNetworkSelector();
	}

	/**
	 * Index of the source tried first. Each call advances it by one at most, so later calls start
	 * from the source after one that failed.
	 */
	public volatile int serverIndex = 0;

	/**
	 * Maps records to their hosts in order; returns null for null or empty input.
	 */
	public static String[] toHostNames(DnsRecord[] records) {
		if (records != null && records.length != 0) {
			ArrayList<String> hosts = new ArrayList<>(records.length);
			for (DnsRecord record : records) {
				hosts.add(record.host);
			}
			if (hosts.size() == 0) return null;
			return hosts.toArray(new String[hosts.size()]);
		}
		return null;
	}

	/**
	 * A null or blank host throws IOException. An IPv4 literal comes back as the only element
	 * without any lookup.
	 */
	public String[] lookup(String host) throws IOException {
		DnsQuery query = new DnsQuery(host);
		if (query.domain != null && query.domain.trim().length() != 0) {
			boolean isIP = false;
			String domain = query.domain;
			if (domain != null && domain.length() >= 7 && domain.length() <= 15 && !domain.contains("-")) {
				try {
					// A segment that fails to parse as an integer makes the string count as a domain
					// name.
					int firstDot = domain.indexOf('.');
					if (firstDot == -1 || Integer.parseInt(domain.substring(0, firstDot)) <= 255) {
						int secondStart = firstDot + 1;
						int secondDot = domain.indexOf('.', secondStart);
						if (secondDot == -1 || Integer.parseInt(domain.substring(secondStart, secondDot)) <= 255) {
							int thirdStart = secondDot + 1;
							int thirdDot = domain.indexOf('.', thirdStart);
							if (thirdDot != -1 && Integer.parseInt(domain.substring(thirdStart, thirdDot)) <= 255
									&& Integer.parseInt(domain.substring(thirdDot + 1)) <= 255
									&& domain.charAt(domain.length() - 1) != '.') {
								isIP = true;
							}
						}
					}
				} catch (NumberFormatException e) {
					isIP = false;
				}
			}
			return isIP ? new String[]{query.domain} : resolveQuery(query);
		} else {
			throw new IOException("empty domain " + query.domain);
		}
	}

	public final String[] resolveQuery(DnsQuery query) throws IOException {
		if (query.useLocal) {
			String[] localHosts = localResolver.resolve(query, network);
			if (localHosts != null && localHosts.length != 0) return localHosts;
		}
		IOException lastError = null;
		DnsRecord[] records;
		synchronized (recordCache) {
			// The local IP is probed only on Wi-Fi; any change drops all cached answers and
			// restarts rotation at source 0.
			if (network.equals(NetworkState.wifi) && NetworkUtils.hasLocalIpChanged()) {
				recordCache.clear();
				synchronized (this.servers) {
					this.serverIndex = 0;
				}
				records = null;
			} else {
				records = this.recordCache.get(query.domain);
				if (records != null && records.length != 0) {
					DnsRecord first = records[0];
					long now = System.currentTimeMillis() / 1000L;
					// cached entry still valid: rotate the records and answer from the cache
					if (first.expireTime + first.ttl >= now) {
						if (records.length > 1) {
							DnsRecord head = records[0];
							System.arraycopy(records, 1, records, 0, records.length - 1);
							records[records.length - 1] = head;
						}
						return toHostNames(records);
					}
					records = null;
				}
			}
		}
		// Tries each source once, starting at startIndex and wrapping. With no sources the loop
		// ends immediately, before any modulo by zero.
		int startIndex = this.serverIndex;
		int attempt = 0;
		while (true) {
			DnsSource[] sources = servers;
			if (attempt >= sources.length) {
				break;
			}
			int index = (startIndex + attempt) % sources.length;
			// Snapshots taken before the query; a null or empty answer counts as a failure and
			// moves on to the next source.
			NetworkState networkBefore = network;
			String ipBefore = NetworkUtils.getLocalIp();
			try {
				records = servers[index].resolve(query, network);
			} catch (IOException e) {
				lastError = e;
				lastError.printStackTrace();
			} catch (Exception e) {
				IOException wrapped = new IOException(e);
				e.printStackTrace();
				lastError = wrapped;
			}
			String ipAfter = NetworkUtils.getLocalIp();
			// stop on an answer or when the network changed during the query
			if (network != networkBefore || records != null && records.length != 0 || !ipBefore.equals(ipAfter)) {
				break;
			}
			// Only the first failure in a call moves serverIndex, and only if no other thread has
			// moved it. With 3 sources and index 1, failures on source 1 and then source 2 leave
			// it at 2.
			synchronized (servers) {
				if (this.serverIndex == startIndex) {
					this.serverIndex++;
					if (this.serverIndex == servers.length) {
						this.serverIndex = 0;
					}
				}
				attempt++;
			}
		}
		if (records != null && records.length != 0) {
			ArrayList<DnsRecord> aRecords = new ArrayList<>(records.length);
			for (DnsRecord record : records) {
				// Only type 1 (A) records are kept and cached, so an answer made only of CNAMEs
				// ends in UnknownHostException.
				if (record != null && record.type == 1) {
					aRecords.add(record);
				}
			}
			DnsRecord[] filtered = aRecords.toArray(new DnsRecord[aRecords.size()]);
			if (filtered.length == 0) {
				throw new UnknownHostException("no A records");
			}
			synchronized (recordCache) {
				recordCache.put(query.domain, filtered);
			}
			return toHostNames(filtered);
		}
		// After the hosts fallback, the last source error is rethrown. If there was none, for
		// example when the network changed mid-query, UnknownHostException is thrown.
		if (!query.useLocal) {
			String[] localHosts = localResolver.resolve(query, network);
			if (localHosts != null && localHosts.length != 0) return localHosts;
		}
		if (lastError != null) {
			throw lastError;
		}
		throw new UnknownHostException(query.domain);
	}

	public static class DefaultNetworkSelector implements NetworkSelector {
		public DefaultNetworkSelector() {
			new AtomicInteger();
		}
	}
}
