package io.github.galvalio.checkkey.utils;

public class SocketEvent {
    public ConnectedSocket getConnectedSocket(){
        // Succeeds only when this object is itself a ConnectedSocket; otherwise it throws
        // ClassCastException.
        return (ConnectedSocket) this;
    }
}
