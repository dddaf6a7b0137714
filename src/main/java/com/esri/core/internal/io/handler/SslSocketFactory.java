/*
 * Supplies TLS sockets to HttpClient, either fresh or layered over an existing socket. The
 * SSLContext is either built lazily around SelfSignedTrustManager, where a null keystore means the
 * platform's default trust material, or built eagerly from a keystore and truststore. Every socket
 * handed out has first passed browser-compatible hostname verification, and it is closed on
 * failure when this factory created it.
 */
package com.esri.core.internal.io.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An SSL SocketFactory class.
 */

public class SslSocketFactory implements LayeredSocketFactory {

	/**
	 * JSSE SSLContext
	 */
	private SSLContext sslContext = null;

	private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

	/**
	 * Constructor for SslSocketFactory.
	 */
	public SslSocketFactory() {
	}

	/**
	 * Return the SSLContext for this factory, creating it on first use.
	 * 
	 * @return SSLContext
	 */

	private SSLContext getSslContext() throws IOException {
		// Runs only when the no-argument constructor was used; the keystore constructor sets the
		// context up front.
		if (this.sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new SelfSignedTrustManager(null) }, null);
				this.sslContext = context;
			} catch (GeneralSecurityException e) {
				// Includes the NoSuchAlgorithmException thrown when no default trust manager
				// exists, wrapped to fit the socket methods' IOException signatures.
				throw new IOException(e);
			}
		}
		return this.sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localhost, int localPort,
			HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A caller-supplied socket must already be an SSLSocket, or the cast fails.
		SSLSocket sslSock = (SSLSocket) ((sock != null) ? sock : createSocket());

		try {
			// Binds only when a local address or a positive port is given; a negative port becomes
			// 0, letting the system choose, e.g. localhost set with localPort -1 binds to an
			// ephemeral port.
			if ((localhost != null) || (localPort > 0)) {
				// we need to bind explicitly
				if (localPort < 0)
					localPort = 0;

				InetSocketAddress isa = new InetSocketAddress(localhost, localPort);
				sslSock.bind(isa);
			}

			// A connection timeout of 0 means waiting without limit; the read timeout is applied
			// only once connected.
			sslSock.connect(remoteAddress, connTimeout);
			sslSock.setSoTimeout(soTimeout);
			HOSTNAME_VERIFIER.verify(host, sslSock);
		} catch (IOException e) {
			// Only a socket this method created is closed; a socket passed in is left for its
			// owner.
			if (sock == null)
				sslSock.close();
			throw e;
		}
		return sslSock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket soc, String host, int port, boolean b) throws IOException {
		// Wraps an already connected socket in TLS; the flag b is passed straight to the JSSE
		// factory.
		Socket sslSock = getSslContext().getSocketFactory().createSocket(soc, host, port, b);
		try {
			HOSTNAME_VERIFIER.verify(host, (SSLSocket) sslSock);
		} catch (IOException e) {
			sslSock.close();
			throw e;
		}
		return sslSock;
	}

	public SslSocketFactory(KeyStore keystore, String keystorePassword, KeyStore truststore) {
		try {
			// Any failure, including a wrong keystore password, is printed and rethrown as
			// IllegalArgumentException, so no half-built factory exists.
			sslContext = SslContextFactory.createSslContext(keystore, keystorePassword, truststore);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException(ex);
		}
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Every socket from this factory is TLS, so the socket argument is not inspected.
		return true;
	}
}
