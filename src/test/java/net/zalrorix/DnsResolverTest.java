/*
 * Checks DnsResolver with a DnsSource written in the test. The first lookup of a name asks the
 * source and keeps only the type 1 (A) records, dropping the type 5 alias. A repeat lookup is
 * served from the cache with the addresses rotated. A name of exactly four dotted numbers comes
 * back as is, while near misses still go to the source.
 */
package net.zalrorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DnsResolverTest {

    @Test
    public void lookupAsksTheSourceKeepsARecordsAndAnswersAgainFromTheCache() throws Exception {
        // A one-element array lets the anonymous source increment a captured local.
        final int[] calls = {0};
        DnsSource source = new DnsSource() {
            @Override
            public DnsRecord[] resolve(DnsQuery query, NetworkState state) {
                calls[0]++;
                long now = System.currentTimeMillis() / 1000L;
                return new DnsRecord[]{new DnsRecord("127.0.0.2", 1, 600, now),
                        new DnsRecord("alias." + query.domain, 5, 600, now), new DnsRecord("127.0.0.3", 1, 600, now)};
            }
        };
        DnsResolver resolver = new DnsResolver(new NetworkState(NetworkState.Transport.MOBILE, 0), new DnsSource[]{source});

        assertArrayEquals(new String[]{"127.0.0.2", "127.0.0.3"}, resolver.lookup("media.example.test"));
        // the cached answer leads with the next address
        assertArrayEquals(new String[]{"127.0.0.3", "127.0.0.2"}, resolver.lookup("media.example.test"));
        // One source call for two lookups shows that the second lookup came from the cache.
        assertEquals(1, calls[0]);
    }

    @Test
    public void onlyFourNumbersCountAsAnAddress() throws Exception {
        DnsSource source = new DnsSource() {
            @Override
            public DnsRecord[] resolve(DnsQuery query, NetworkState state) {
                return new DnsRecord[]{new DnsRecord("127.0.0.4", 1, 600, System.currentTimeMillis() / 1000L)};
            }
        };
        DnsResolver resolver = new DnsResolver(new NetworkState(NetworkState.Transport.MOBILE, 0), new DnsSource[]{source});

        assertArrayEquals(new String[]{"127.0.0.1"}, resolver.lookup("127.0.0.1"));
        // Four dotted parts are not enough when one of them is not a number.
        assertArrayEquals(new String[]{"127.0.0.4"}, resolver.lookup("1.2.3.example"));
        // A trailing dot also keeps a name from counting as an address.
        assertArrayEquals(new String[]{"127.0.0.4"}, resolver.lookup("10.0.0.1."));
        assertArrayEquals(new String[]{"127.0.0.4"}, resolver.lookup("mediabox"));
    }
}
