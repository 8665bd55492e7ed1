/*
 * RemoteClient with one added operation, disconnect, for implementers to supply.
 */
package app.service;

import g2.RemoteClient;

public interface ServiceHandle extends RemoteClient {
    void disconnect();
}
