package io.github.galvalio.checkkey.utils;

/**
 * Only onMessageReceive is required; the connect and disconnect hooks default to doing nothing.
 */
public interface MessageHandler {
    void onMessageReceive(SocketEvent e, String msg);
    default void onClientConnected(SocketEvent e){}
    default void onClientDisconnected(SocketEvent e){}
}
