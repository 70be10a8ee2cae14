/*
 * Answers a query by reading the hosts file line by line, dropping any text after '#', splitting
 * on whitespace, and collecting the first field of each line where a later field equals the query
 * domain, ignoring case.
 */
package net.zalrorix.local;

import net.zalrorix.DnsQuery;
import net.zalrorix.NetworkState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Answers a query from the system hosts file: the addresses of every line that names the domain.
 */
public final class HostsResolver {
	public String path = "/etc/hosts";

	public String[] resolve(DnsQuery query, NetworkState state) {
		ArrayList<String> hosts = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int hash = line.indexOf('#');
				String[] parts = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
				// The loop starts at 1 because parts[0] is the address. A blank or comment-only
				// line splits to a single empty field, so it matches nothing.
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].equalsIgnoreCase(query.domain)) hosts.add(parts[0]);
				}
			}
		} catch (IOException e) {
			// A missing or unreadable file gives null, while a readable file with no matching line
			// gives an empty array.
			return null;
		}
		return hosts.toArray(new String[hosts.size()]);
	}
}
