/*
 * Checks that NoSSLv3SocketFactory removes SSLv3 from the protocols enabled on sockets made by the
 * factory it wraps, while TLSv1.2 stays enabled.
 */
package in.lorberel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * On the JDK's own TLS provider, which still offers SSLv3 (Robolectric's Conscrypt drops it).
 */
public class NoSSLv3SocketFactoryTest {

    @Test
    public void leavesSSLv3Out() throws Exception {
        final SSLSocketFactory platform = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // The inner factory enables SSLv3 and TLSv1.2 on its sockets, so the outer wrapper has
        // SSLv3 to remove.
        SSLSocketFactory withSSLv3 = new NoSSLv3SocketFactory(platform) {
            @Override
            public Socket createSocket(InetAddress host, int port) throws java.io.IOException {
                SSLSocket socket = (SSLSocket) platform.createSocket(host, port);
                socket.setEnabledProtocols(new String[]{"SSLv3", "TLSv1.2"});
                return socket;
            }
        };
        // A loopback listener gives the TCP connect a target. No data is sent, so no TLS handshake
        // starts; only the enabled protocols are read.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new NoSSLv3SocketFactory(withSSLv3).createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            List<String> enabled = Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
            assertFalse(enabled.contains("SSLv3"));
            assertTrue(enabled.contains("TLSv1.2"));
        }
    }
}
