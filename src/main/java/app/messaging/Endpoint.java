/*
 * Holds a server's host, port, nickname and CryptoChannel handler in final fields, plus mutable
 * connected and retryCount fields that start false and zero.
 */
package app.messaging;

/**
 * A known server endpoint.
 */
public final class Endpoint {
    public final String host;
    public final int port;
    public final String nickname;
    public final CryptoChannel handler;
    public boolean connected;
    public int retryCount;

    public Endpoint(final int port, final String host, final String nickname, final CryptoChannel handler) {
        this.port = port;
        this.host = host;
        this.nickname = nickname;
        this.handler = handler;
    }
}
