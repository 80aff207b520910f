/*
 * Gives the Apache HTTP client its TLS sockets. The store only reaches the base constructor, while
 * both socket methods are served from a separate TLS context.
 */
package com.android.zing;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS sockets for the shared client. The store it is given is empty, so its sockets come from a
 * TLS context that trusts the platform's default trust material.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
	private final SSLContext sslContext;

	public KeyStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		sslContext = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make the context use the platform's
		// defaults for each.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket closes that one too.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
