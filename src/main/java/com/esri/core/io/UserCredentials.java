package com.esri.core.io;

import com.esri.core.internal.io.handler.CredentialsData;
import com.esri.core.internal.io.handler.ServiceCredentials;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyStore;

/**
 * Credentials class.
 * <p>
 * Manages service credentials, which are used to authenticate access with secured resources.
 */

public class UserCredentials implements Serializable {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 5661154003751399898L;

    /**
     * Enumerated value to identify the authentication type.
     */
    public static enum AuthenticationType {
        /**
         * No authentication required to access secure resources.
         */
        NONE,

        /**
         * Authentication is performed using tokens.
         */
        TOKEN,

        /**
         * Authentication is performed using HTTP protocols.
         */
        HTTP,

        /**
         * Authentication is performed using a client certificate.
         */
        CERTIFICATE,

        /**
         * Authentication type is unknown.
         */
        UNKNOWN
    }

    /**
     * Data contained by the Credentials data wrapper class.
     */
    private CredentialsData credentials;

    /**
     * When true, deserialization uses the default readObject implementation.
     */
    private static boolean defaultReadObject = false;

    /**
     * Clears any cached credentials.
     * 
     * @param url
     *        The URL to which the credentials apply.
     */
    public static void clearCachedCredentials(final String url) {
        // Static: this acts on the shared credentials cache for the URL, not on any one instance.
        ServiceCredentials.removeCredentials(url);
    }

    /**
     * Determine the authentication type used by the service.
     * 
     * @param serviceUrl
     *        The URL of the service.
     * @return The AuthenticationType enumerated value that describes the authentication used by a service.
     */
    public static AuthenticationType getServiceAuthenticationType(final String serviceUrl) {
        return CredentialsData.detectAuthenticationType(serviceUrl);
    }

    /**
     * Determine whether the default java readObject used for deserialization.
     * 
     * @return True if the default readObject implementation is in use. False otherwise.
     * 
     * @see #readObject(ObjectInputStream)
     */
    public static boolean isDefaultReadObject() {
        return defaultReadObject;
    }

    // Reads the wrapped credentials data unless default deserialization is requested.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The flag is static, so it applies to every instance deserialized while it is set.
        if (defaultReadObject) {
            in.defaultReadObject();
            return;
        }

        // Reads back the single object that writeObject writes; the two methods must stay in step.
        credentials = (CredentialsData) in.readObject();
    }

    /**
     * Set whether you wish to use the default readObject implementation when deserializing.
     * 
     * @param b
     *        True to use the default readObject implementation.
     * 
     * @see #readObject(ObjectInputStream)
     */
    public static void setDefaultReadObject(boolean b) {
        defaultReadObject = b;
    }

    /**
     * Set the KeyStores to use with Certificate authentication.
     * 
     * @param trust
     *        Trust store to verify the server.
     */
    public static void setTrustStore(KeyStore trust) {
        // Only the trust store is set; the key store and key password are passed as null.
        setTrustStore(null, null, trust);
    }

    /**
     * Set the KeyStores to use with Certificate authentication.
     * 
     * @param key
     *        Identity store to verify the client.
     * @param keyPass
     *        Password key.
     * @param trust
     *        Trust store to verify the server.
     */
    public static void setTrustStore(KeyStore key, String keyPass, KeyStore trust) {
        CredentialsData.setKeyStores(key, keyPass, trust);
    }

    // Serializes only the wrapped credentials data.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the wrapped data goes into the stream, as one object.
        out.writeObject(credentials);
    }

    /**
     * Constructor. Creates a new credentials object.
     */
    public UserCredentials() {
        // Every accessor delegates to this object, so it must never be null.
        credentials = new CredentialsData();
    }

    /**
     * Copy constructor. Creates a copy of this object.
     * 
     * @param param
     *        The UserCredentials object to copy.
     */
    public UserCredentials(final UserCredentials param) {
        // Wraps a new CredentialsData built from param's data instead of sharing param's instance.
        // param must not be null.
        credentials = new CredentialsData(param.credentials);
    }

    /**
     * Return true if the wrapped credentials data equals the supplied object.
     * 
     * @param other
     *        Another object to compare.
     * @return True if the supplied object is equal to the wrapped credentials data.
     */
    @Override
    public boolean equals(final Object other) {
        return credentials.equals(other);
    }

    /**
     * Get the type of authentication used to access any secure service to which this credentials object
     * applies
     * 
     * @return The AuthenticationType enumerated value that represents your authentication type.
     */
    public AuthenticationType getAuthenticationType() {
        return credentials.getAuthenticationType();
    }

    /**
     * Create a copy of this object.
     * 
     * @return A copy of this credentials object.
     */
    public UserCredentials getCopy() {
        return new UserCredentials(this);
    }

    /**
     * Get the domain used with NTLM authentication.
     * 
     * @return The domain associated with this Credentials object.
     */
    public String getDomain() {
        return credentials.getDomain();
    }

    /**
     * Get the password used with HTTP authentication.
     * 
     * @return The password associated with these credentials.
     */
    public String getPassword() {
        return credentials.getPassword();
    }

    /**
     * Get the referer for a token service.
     * 
     * @return A referer for a token service.
     */
    public String getReferer() {
        return credentials.getReferer();
    }

    /**
     * Returns the token stored in this credentials object.
     * 
     * @return The current token value.
     */
    public String getToken() {
        return credentials.getToken();
    }

    /**
     * Returns the expiration time of the token.
     * 
     * @return The expiration time of the current token.
     */
    public long getTokenExpiry() {
        // Returns -1 when the token was set with the two-argument setUserToken.
        return credentials.getTokenExpiration();
    }

    /**
     * Get the URL to the token service associated with a credentials object.
     * 
     * @return The token service URL used for authentication.
     */
    public String getTokenServiceUrl() {
        return credentials.getTokenServiceUrl();
    }

    /**
     * Get the username used with HTTP authentication.
     * 
     * @return The username used with these credentials.
     */
    public String getUserName() {
        return credentials.getUsername();
    }

    /**
     * Get a hashCode value for using the Credentials class in a hash-based collection.
     * 
     * @return An int hashCode for this Credentials object.
     */
    @Override
    public int hashCode() {
        // Delegates to the wrapped data, the same as equals.
        return credentials.hashCode();
    }

    /**
     * Determine whether this object is empty.
     * 
     * @return True if the credentials object contains no data. False otherwise.
     */
    public boolean isEmpty() {
        return credentials.isEmpty();
    }

    /**
     * Query credentials whether SSL is required for authentication.
     * 
     * @return If true the credentials require SSL endpoints.
     * 
     * @see #setSSLRequired(boolean)
     */
    public boolean isSSLRequired() {
        return credentials.isSSLRequired();
    }

    /**
     * Set the authentication type you wish to use for the current credentials object.
     * 
     * @param authenticationType
     *        An enumerated AuthenticationType value that represents the authentication type to be used by
     *        this credentials object.
     */
    public void setAuthenticationType(AuthenticationType authenticationType) {
        credentials.setAuthenticationType(authenticationType);
    }

    /**
     * Set the domain to use with NTLM authentication.
     * 
     * @param domain
     *        The domain to use when authenticating with this credentials object.
     */
    public void setDomain(String domain) {
        credentials.setDomain(domain);
    }

    /**
     * Set whether SSL is required when accessing the token service for this credentials object.
     * 
     * @param requireSsl
     *        True to require SSL endpoints for token authentication.
     * 
     * @see #isSSLRequired()
     */
    public void setSSLRequired(boolean requireSsl) {
        credentials.setSslRequired(requireSsl);
    }

    /**
     * Set the token service to be used.
     * 
     * @param tokenServiceUrl
     *        URL of the token service used to authenticate this credentials object.
     */
    public void setTokenServiceUrl(String tokenServiceUrl) {
        credentials.setTokenServiceUrl(tokenServiceUrl);
    }

    /**
     * Set both the username and password to be used when accessing a secured service.
     * 
     * @param username
     *        The username for this instance of Credentials.
     * @param password
     *        The password associated with the username specified.
     */
    public void setUserAccount(String username, String password) {
        // Sets both values in one call on the wrapped data.
        credentials.setUsernameAndPassword(username, password);
    }

    /**
     * Set the username to be used when accessing a secured service.
     * 
     * @param username
     *        The username for this instance of Credentials.
     */
    public void setUserName(String username) {
        credentials.setUsername(username);
    }

    /**
     * Set a pre obtained token to be used with this object. The expiration time is set to -1.
     * 
     * @param token
     *        The pre obtained token to apply to your service request.
     * @param referer
     *        The Referer string used for the request.
     */
    public void setUserToken(String token, String referer) {
        // An expiry of -1 is stored with the token.
        setUserToken(token, -1L, referer);
    }

    /**
     * Set a pre obtained token to be used with this object.
     * 
     * @param token
     *        The pre obtained token to apply to your service request.
     * @param expiry
     *        The expiration time of the specified token.
     * @param referer
     *        The Referer value for your request.
     */
    public void setUserToken(String token, long expiry, String referer) {
        credentials.setToken(token, expiry, referer);
    }

    /**
     * Return a String representation of this object.
     * 
     * @return String containing object parameter list.
     */
    @Override
    public String toString() {
        // The text comes from the wrapped data, so it shows whatever that object includes.
        return credentials.toString();
    }

}
