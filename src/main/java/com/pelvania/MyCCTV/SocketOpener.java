/*
 * Opens a plain TCP socket with a connect time-out; returns null when the connection fails.
 */
package com.pelvania.MyCCTV;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketOpener {

	public static Socket openSocket(String host, int port, int timeout) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			return socket;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return null;
		}
	}
}
