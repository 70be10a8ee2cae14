/*
 * Finds the device's current local IP and reports whether it changed since the previous check;
 * DnsResolver uses this to invalidate its cache.
 */
package net.zalrorix;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NetworkUtils {
	public static String lastLocalIp = "";

	public static String getLocalIp() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Connecting a UDP socket sends nothing; it only picks a route, so getLocalAddress
			// reports the interface that route uses. The probe address can be overridden through a
			// system property.
			socket.connect(InetAddress.getByName(System.getProperty("zalrorix.localip.probe", "114.114.114.114")), 53);
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null) socket.close();
			return "";
		}
		InetAddress localInetAddress = socket.getLocalAddress();
		socket.close();
		return localInetAddress.getHostAddress();
	}

	public static synchronized boolean hasLocalIpChanged() {
		String ipHost = getLocalIp();
		// lastLocalIp starts empty, so the first successful probe reports a change; a probe that
		// fails after a success also reports one.
		if (ipHost.equals(lastLocalIp)) return false;
		lastLocalIp = ipHost;
		return true;
	}
}
