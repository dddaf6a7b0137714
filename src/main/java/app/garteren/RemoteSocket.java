/*
 * Contract for a client connection to a remote site: set the address, connect with a timeout, read
 * into a buffer, write bytes, and report progress through a five-value state, an error message and
 * a retry delay.
 */
package app.garteren;

import java.io.IOException;

public interface RemoteSocket {
    int getBytesRead();
    boolean isLocalBind();
    void setTrafficClass(int trafficClassVoice);
    void disconnect();
    boolean readData() throws ConnectionException, IOException;
    int getConnectAttempts();
    String getErrorMessage();
    byte[] getBuffer();
    void setAddress(String ip, int port);
    boolean isConnected();
    int getRetryDelay();
    ConnectionState getState();
    boolean connect(int timeout);
    void write(byte []buffer, int offset, int length) throws IOException;
    void setErrorMessage(String message);

    enum ConnectionState {
        CLOSED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        ERROR
    }
}
