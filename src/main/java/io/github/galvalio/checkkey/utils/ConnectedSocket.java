package io.github.galvalio.checkkey.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One client connection, which is itself the event its handler receives. Lines are UTF-8 text both ways;
 * the connection reads on a thread of its own and hands each line to the handler.
 */
public class ConnectedSocket extends SocketEvent {
    private final Socket socket;
    private final PrintWriter writer;

    public ConnectedSocket(Socket socket, MessageHandler handler) throws IOException {
        this.socket = socket;
        this.writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        handler.onClientConnected(this);
        new Thread(() -> {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    handler.onMessageReceive(this, line);
                }
            } catch (IOException ignored) {
            }
            disConnect();
            handler.onClientDisconnected(this);
        }).start();
    }

    public Socket getSocket() {
        return socket;
    }

    // PrintWriter keeps a failed write to itself, so a send on a closed connection is dropped.
    public void sendMessage(String message) {
        writer.print(message + "\n");
        writer.flush();
    }

    public void disConnect() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
