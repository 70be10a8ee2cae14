/*
 * IOException whose message joins the domain and the detail as "domain: detail".
 */
package net.zalrorix;

import java.io.IOException;

public class DnsException extends IOException {
	public DnsException(String domain, String extra) {
		super(domain + ": " + extra);
	}
}
