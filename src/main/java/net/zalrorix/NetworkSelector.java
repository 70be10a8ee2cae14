package net.zalrorix;

/**
 * Chooses among networks for the resolver; DnsResolver.DefaultNetworkSelector is the one in use.
 */
public interface NetworkSelector {
}
