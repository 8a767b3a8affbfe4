/*
 * Opens real loopback sockets before building MainActivity, then scans every list row's text. An
 * established IPv4 connection must show with its count of unread bytes. An IPv6 listener must
 * appear too. The row of this process's uid, which has no package, must still carry an icon.
 */
package com.alralia.wgandroidfirewallfree;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Test
    public void listShowsASocketWithItsUnreadBytes() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.INET);
             ServerSocketChannel server6 = ServerSocketChannel.open(StandardProtocolFamily.INET6)) {
            // Port 0 lets the system pick a free port, read back from getLocalAddress.
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            // An IPv6 socket on 127.0.0.1 listens on ::ffff:127.0.0.1, which tcp6 holds as four
            // little-endian words.
            server6.bind(new InetSocketAddress("127.0.0.1", 0));
            // The second number is bytes received but not read, 0 for a listener; the remote side
            // of a listener is all zeros.
            String listening6 = "0 0 0000:0000:0000:0000:0000:FFFF:7F00:0001:"
                    + ((InetSocketAddress) server6.getLocalAddress()).getPort()
                    + " 0000:0000:0000:0000:0000:0000:0000:0000:0 LISTEN";
            try (SocketChannel client = SocketChannel.open(server.getLocalAddress());
                 SocketChannel accepted = server.accept()) {
                // Five bytes are written and never read, so the accepted socket's line shows 5.
                client.write(ByteBuffer.wrap(new byte[5]));
                // The line is the accepted socket's: local is the server port, remote is the
                // client's port.
                String socket = "0 5 127.0.0.1:" + ((InetSocketAddress) accepted.getLocalAddress()).getPort()
                        + " 127.0.0.1:" + ((InetSocketAddress) client.getLocalAddress()).getPort() + " ESTABLISHED";

                // The activity is built after the sockets exist, so its list includes them.
                MainActivity main = Robolectric.setupActivity(MainActivity.class);

                ListAdapter rows = main.getListAdapter();
                String shown = "";
                View found = null;
                // Every row's text is collected for the failure message, and the row holding the
                // connection is kept for the icon check.
                for (int i = 0; i < rows.getCount(); i++) {
                    View row = rows.getView(i, null, main.getListView());
                    String text = ((TextView) row.findViewById(R.id.appStatus)).getText().toString();
                    shown += text + "\n";
                    if (text.contains(socket)) {
                        found = row;
                    }
                }
                assertNotNull("no row holds " + socket + " in\n" + shown, found);
                // The listener may sit on any row, so only its presence in the combined text is
                // checked.
                assertTrue("no row holds " + listening6 + " in\n" + shown, shown.contains(listening6));
                // This process's uid has no package: its row still shows, with the default icon.
                assertNotNull(found.findViewById(R.id.appIcon).getBackground());
            }
        }
    }
}
