package in.lorberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void errorHandlerReportsThenHandsOnOnce() {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            Helper.registerErroHandler(RuntimeEnvironment.getApplication(), "FirstScreen");
            Helper.registerErroHandler(RuntimeEnvironment.getApplication(), "SecondScreen");
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            assertTrue(ShadowLog.getLogsForTag("Helper").stream().anyMatch(log -> log.msg.contains("\"mType\":\"CRASH\"")
                    && log.msg.contains("SecondScreen") && log.msg.contains("boom")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void noSSLv3SocketFactoryLeavesSSLv3Out() throws Exception {
        final SSLSocketFactory platform = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocketFactory withSSLv3 = new NoSSLv3SocketFactory(platform) {
            @Override
            public Socket createSocket(InetAddress host, int port) throws java.io.IOException {
                SSLSocket socket = (SSLSocket) platform.createSocket(host, port);
                socket.setEnabledProtocols(new String[]{"SSLv3", "TLSv1.2"});
                return socket;
            }
        };
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new NoSSLv3SocketFactory(withSSLv3).createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            List<String> enabled = Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
            assertFalse(enabled.contains("SSLv3"));
            assertTrue(enabled.contains("TLSv1.2"));
        }
    }
}
