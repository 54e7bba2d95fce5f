package io.github.galvalio.checkkey;

import io.github.galvalio.checkkey.ClassLoad.ZPokeEnemyLoader;
import io.github.galvalio.checkkey.utils.ConnectedSocket;
import io.github.galvalio.checkkey.utils.MessageHandler;
import io.github.galvalio.checkkey.utils.SocketEvent;
import io.github.galvalio.zaxlib.Utils.NetClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Licence check server: a client sends a machine code, gets the download link back if that code is
 * a line in the key file, and "false" otherwise.
 */
public class Server {
    public byte[] bytes = NetClassLoader.classToByte(ZPokeEnemyLoader.class);

    public static void main(String[] args) throws IOException {
        System.out.println("我是Demo的验证系统呀~");


        int port = 50002;
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
        } catch (BindException e) {
            System.out.println("端口"+port+"已经被占用!");
        }
        ExecutorService executorService = Executors.newCachedThreadPool();
        final ServerSocket finalServerSocket = serverSocket;
        System.out.println(finalServerSocket);

        // The accept loop runs on a pool thread, and that non-daemon thread keeps the JVM alive
        // after main returns.
        executorService.execute(()->{
            while (true) {
                try {
                    // Each accepted socket gets its own handler; an IOException from accept is
                    // swallowed and the loop waits for the next client.
                    new ConnectedSocket(finalServerSocket.accept(), new MessageHandler() {
                        @Override
                        public void onClientConnected(SocketEvent e) {
                            e.getConnectedSocket().sendMessage("Demo网络验证系统连接成功！");
                        }
                        @Override
                        public void onMessageReceive(SocketEvent e, String message) {
                            // 拒绝包含黑名单内容的请求
                            if(!(message.contains("nat.loliidc.cn")||
                                    message.contains("sampleuser1")||
                                    message.contains("n a t . l o l i i d c . c n")||
                                    message.contains(" ")||
                                    message.contains("sampleuser2")
                                    )){
                                // Only messages that pass the blacklist get here, and any message
                                // containing a space is refused. Refused messages get no reply and
                                // are not disconnected here.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss z");
                                Date date = new Date(System.currentTimeMillis());
                                String timeNow = formatter.format(date);
                                System.out.println(timeNow + " || 收到来自:" + message + "的授权请求");
                                try {
                                    // The key file is reread on every request, so edits take
                                    // effect without a restart.
                                    List<String> keyList = new ArrayList<>();
                                    //考虑到编码格式
                                    String encoding ="GBK";
                                    File file = new File("C:/Users/user/Desktop/机械码.txt");
                                    if (file.isFile() && file.exists()) {
                                        // The GBK decoding must match how the file was saved, or
                                        // non-ASCII lines will not equal the message.
                                        InputStreamReader read = new InputStreamReader(
                                                Files.newInputStream(file.toPath()), encoding);
                                        BufferedReader bufferedReader = new BufferedReader(read);
                                        String lineTxt = null;
                                        while ((lineTxt = bufferedReader.readLine()) != null) {
                                            keyList.add(lineTxt);
                                        }
                                        // A match needs the whole line to equal the message, so
                                        // stray spaces or a different case fail.
                                        if (keyList.contains(message)) {
                                            e.getConnectedSocket().sendMessage("https://downloads.example/myH5/ServerKeyCheck.jar");
                                            System.out.println("该机械码：" + message + "成功授权");
                                        } else {
                                            e.getConnectedSocket().sendMessage("false");
                                            System.out.println("该机械码：" + message + "没有授权");
                                        }
                                        read.close();
                                    } else {
                                        System.out.println("找不到指定的文件");
                                    }
                                } catch (Exception e1) {
                                    System.out.println("读取文件内容出错");
                                    e1.printStackTrace();
                                }
                                // Reached after every accepted request, including a missing file
                                // or a read error.
                                e.getConnectedSocket().disConnect();

                            }
                        }

                        @Override
                        public void onClientDisconnected(SocketEvent e) {
                            System.out.println(e.getConnectedSocket().getSocket());
                            e.getConnectedSocket().sendMessage("netfail");
                        }
                    });
                } catch (IOException ignored) {
                }

            }
        });

    }


}
