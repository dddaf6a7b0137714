package com.esri.core.io;

import com.esri.core.internal.io.handler.ServiceHttpClient;

/**
 * Proxy configuration class.
 */
public class ProxySetup {
    /**
     * Configures a proxy. The implied proxy scheme is "http".
     * 
     * @param host
     *        The host of the proxy server.
     * @param port
     *        The port of the proxy server.
     */
    public static void setupProxy(String host, int port) {
        // The scheme defaults to "http".
        setupProxy(host, port, "http");
    }

    /**
     * Configures a proxy server.
     * 
     * @param host
     *        The host of the proxy server.
     * @param port
     *        The port of the proxy server.
     * @param scheme
     *        The scheme of the server
     */
    public static void setupProxy(String host, int port, String scheme) {
        ServiceHttpClient.setProxyWithScheme(host, port, scheme);
    }

    /**
     * Configures a proxy server with a username and password.
     * 
     * @param host
     *        The host of the proxy server.
     * @param port
     *        The port of the proxy server.
     * @param userCredentials
     *        The UserCredentials instance with the username and password for proxy authentication.
     */
    public static void setupProxy(String host, int port, UserCredentials userCredentials) {
        // The scheme defaults to "http".
        setupProxy(host, port, "http", userCredentials);
    }

    /**
     * Configures a proxy server with a username and password.
     * 
     * @param host
     *        The host of the proxy server.
     * @param port
     *        The port of the proxy server.
     * @param scheme
     *        The scheme of the server
     * @param userCredentials
     *        The UserCredentials instance with the username and password for proxy authentication.
     */
    public static void setupProxy(String host, int port, String scheme, UserCredentials userCredentials) {
        ServiceHttpClient.setProxyWithScheme(host, port, scheme);
        ServiceHttpClient.setCredentials(scheme + "://" + host + ":" + port, userCredentials);
    }

    /**
     * Configures a proxy server.
     * 
     * @param url
     *        The URL for the proxy, in the form scheme://host:port.
     * @param userCreds
     *        The username and password.
     */
    public static void setupProxy(String url, UserCredentials userCreds) {
        try {
            int schemeEnd = url.indexOf("://");
            String scheme = url.substring(0, schemeEnd);
            int hostStart = schemeEnd + 3;
            int portColon = url.indexOf(':', hostStart);
            String host = url.substring(hostStart, portColon);
            int port = Integer.parseInt(url.substring(portColon + 1));
            ServiceHttpClient.setProxyWithScheme(host, port, scheme);
            // Credentials are registered under the URL string exactly as passed in.
            ServiceHttpClient.setCredentials(url, userCreds);
        } catch (Exception exception) {
            throw new RuntimeException("Please verify the format of the proxy URL. " + exception.getLocalizedMessage());
        }
    }
}
