package io.github.galvalio.checkkey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/** Starts Server.main as users do, in a folder of its own, and talks to it over TCP. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServerTest {
    static final String GREETING = "Demo网络验证系统连接成功！";
    static final String LINK = "https://downloads.example/myH5/ServerKeyCheck.jar";

    @TempDir
    Path dir;
    final List<Process> servers = new ArrayList<>();

    @AfterEach
    void stopServers() throws InterruptedException {
        for (Process server : servers) {
            server.destroy();
            server.waitFor();
        }
    }

    /** Starts a server in dir and returns its output once a line holds the given text. */
    BufferedReader start(String awaited) throws IOException {
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Server.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        servers.add(server);
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
        await(output, awaited);
        return output;
    }

    static void await(BufferedReader output, String text) throws IOException {
        for (String line; (line = output.readLine()) != null; ) {
            if (line.contains(text)) {
                return;
            }
        }
        fail("the server never printed " + text);
    }

    void writeKeys(String... codes) throws IOException {
        Path file = dir.resolve("C:/Users/user/Desktop/机械码.txt");
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(codes), Charset.forName("GBK"));
    }

    /** Sends the lines on one connection and returns every line received until the server closes it. */
    static List<String> ask(String... lines) throws IOException {
        try (Socket socket = new Socket("localhost", 50002)) {
            socket.setSoTimeout(10000);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            List<String> received = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                received.add(line);
            }
            return received;
        }
    }

    @Test
    void listedCodeGetsTheLinkAlsoInChinese() throws IOException {
        writeKeys("other", "ABC-123", "机器一号");
        start("ServerSocket[");
        assertEquals(Arrays.asList(GREETING, LINK), ask("ABC-123"));
        assertEquals(Arrays.asList(GREETING, LINK), ask("机器一号"));
    }

    @Test
    void unlistedCodeGetsFalseAndTheLeavingIsLogged() throws IOException {
        writeKeys("ABC-123");
        BufferedReader output = start("ServerSocket[");
        assertEquals(Arrays.asList(GREETING, "false"), ask("abc-123"));
        await(output, "没有授权");
        await(output, "Socket[addr=/127.0.0.1");
    }

    @Test
    void blacklistedMessagesGetNoReplyAndTheConnectionStaysOpen() throws IOException {
        writeKeys("ABC-123", "ABC 123");
        start("ServerSocket[");
        assertEquals(Arrays.asList(GREETING, LINK), ask("sampleuser1", "ABC 123", "ABC-123"));
    }

    @Test
    void missingKeyFileClosesWithoutAnAnswer() throws IOException {
        BufferedReader output = start("ServerSocket[");
        assertEquals(Arrays.asList(GREETING), ask("ABC-123"));
        await(output, "找不到指定的文件");
    }

    @Test
    void secondServerReportsThePortTaken() throws IOException {
        start("ServerSocket[");
        start("端口50002已经被占用!");
    }
}
