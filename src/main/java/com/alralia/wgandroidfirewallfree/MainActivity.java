/*
 * Lists the device's network sockets grouped by the app uid that owns them, and offers a menu that
 * opens the rule screens. On create, loadConnections runs four readers over the kernel's /proc/net
 * tcp, tcp6, udp and udp6 tables. Each reader copies its table through a cat process and parses
 * every row after the header. It then appends a formatted text line to the AppConnection for that
 * row's uid in appsByUid, creating that entry the first time the uid appears. The map's values are
 * then copied into apps, the same list the ConnectionAdapter shows, and the adapter is told to
 * redraw.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ListActivity {
    /**
     * Backing list shared with apps_adapter; loadConnections refills it in place rather than
     * replacing it, so the adapter keeps seeing it.
     */
    private final ArrayList<AppConnection> apps = new ArrayList<>();
    /**
     * Maps the two-digit hex state column of /proc/net rows to a TCP state name; lookups need the
     * exact key text such as 0A, and the map is read-only once built.
     */
    private final Map<String, String> tcpStateNames = createTcpStateNames();
    private PackageManager packageManager_;
    private ConnectionAdapter apps_adapter;
    /**
     * One AppConnection per uid, shared by the four readers so that sockets of the same uid from
     * all four tables collect in one entry; it is cleared at the start of each load.
     */
    private Map<Integer, AppConnection> appsByUid = new HashMap<Integer, AppConnection>();

    private Map<String, String> createTcpStateNames() {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("01", "ESTABLISHED");
        aMap.put("02", "SYN_SENT");
        aMap.put("03", "SYN_RECV");
        aMap.put("04", "FIN_WAIT1");
        aMap.put("05", "FIN_WAIT2");
        aMap.put("06", "TIME_WAIT");
        aMap.put("07", "CLOSE");
        aMap.put("08", "CLOSE_WAIT");
        aMap.put("09", "LAST_ACK");
        aMap.put("0A", "LISTEN");
        aMap.put("0B", "CLOSING");
        return Collections.unmodifiableMap(aMap);
    }

    /**
     * Rebuilds the list from scratch: both collections are cleared first so a reload does not
     * duplicate entries, and apps takes the map's values in HashMap iteration order, which is not
     * sorted by uid.
     */
    private void loadConnections() {
        appsByUid.clear();
        apps.clear();

        readTcpConnections();
        readTcp6Connections();
        readUdpConnections();
        readUdp6Connections();

        for (AppConnection app : appsByUid.values()) {
            apps.add(app);
        }
    }

    private void readTcpConnections() {
        Process netTcpProcess = null;

        try {
            // The table is read through a cat child process, and its whole output is collected
            // into commandOutput before any parsing.
            netTcpProcess = Runtime.getRuntime().exec("cat /proc/net/tcp");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(netTcpProcess.getInputStream()));
        char[] buffer = new char[4096];
        StringBuffer commandOutput = new StringBuffer();
        int read = 0;
        try {
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // chars is appended with its actual length.
            while ((read = reader.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, read);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reader.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            // waitFor comes after the output has been fully read, so cat is never stuck on a full
            // pipe while this thread waits for it to exit.
            netTcpProcess.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }


        // The output is trimmed before splitting, so a trailing newline gives no empty last row;
        // lines are split on a newline with an optional carriage return before it.
        String source = commandOutput.toString().trim();
        String[] strArr = source.split("\\r?\\n");
        // Row 0 is the column header and is skipped; each data row is trimmed because it starts
        // with padding spaces, which would otherwise give an empty first field after the split.
        for (int i2 = 1; i2 < strArr.length; i2++) {
            strArr[i2] = strArr[i2].trim();
            String[] line = strArr[i2].split("\\s+");

            // Whitespace-separated fields used here: 1 is the local address, 2 the remote address,
            // 3 the state, 4 the transmit and receive queues, and 7 the uid.
            int uid = Integer.parseInt(line[7]);
            if (!appsByUid.containsKey(uid)) {

                // The first row seen for a uid creates its entry, named by
                // PackageManager.getNameForUid; later rows for the same uid reuse it.
                appsByUid.put(uid,
                        new AppConnection(uid,
                                packageManager_.getNameForUid(uid)));
            }
            appsByUid.get(uid)
                .addTcpConnection(Integer.parseInt(line[4].substring(0, 8), 16) + " " +
                                Integer.parseInt(line[4].substring(9, 17), 16) + " " +
                                Integer.parseInt(line[1].substring(6, 8), 16) + "."
                                + Integer.parseInt(line[1].substring(4, 6),
                                16) + "."
                                + Integer.parseInt(line[1].substring(2, 4),
                                16) + "."
                                + Integer.parseInt(line[1].substring(0, 2), 16)
                                + ":" +
                                Integer.parseInt(line[1].substring(9), 16) + " " +
                                Integer.parseInt(line[2].substring(6, 8), 16) + "."
                                + Integer.parseInt(line[2].substring(4, 6),
                                16) + "."
                                + Integer.parseInt(line[2].substring(2, 4),
                                16) + "."
                                + Integer.parseInt(line[2].substring(0, 2), 16)
                                + ":" +
                                Integer.parseInt(line[2].substring(9), 16) + " "
                                + tcpStateNames.get(line[3]) + " "
            );
        }
    }

    /**
     * Same read and parse as readTcpConnections, but over /proc/net/tcp6; the 32-hex-digit
     * addresses are kept in hex and passed to addTcp6Connection.
     */
    private void readTcp6Connections() {
        Process netTcpProcess = null;

        try {
            netTcpProcess = Runtime.getRuntime().exec("cat /proc/net/tcp6");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(netTcpProcess.getInputStream()));
        char[] buffer = new char[4096];
        StringBuffer commandOutput = new StringBuffer();
        int read = 0;
        try {
            while ((read = reader.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, read);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reader.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            netTcpProcess.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        String source = commandOutput.toString().trim();
        String[] strArr = source.split("\\r?\\n");
        for (int i2 = 1; i2 < strArr.length; i2++) {
            strArr[i2] = strArr[i2].trim();
            String[] line = strArr[i2].split("\\s+");

            int uid = Integer.parseInt(line[7]);
            if (!appsByUid.containsKey(uid)) {

                appsByUid.put(uid,
                        new AppConnection(uid,
                                packageManager_.getNameForUid(uid)));
            }
            appsByUid.get(uid)
                .addTcp6Connection(Integer.parseInt(line[4].substring(0, 8), 16) + " " +
                        Integer.parseInt(line[4].substring(9, 17), 16) + " " +
                        line[1].substring(6,8) + line[1].substring(4,6) + ":" + line[1].substring(2,4) + line[1].substring(0,2) + ":" +
                        line[1].substring(14,16) + line[1].substring(12,14) + ":" + line[1].substring(10,12) + line[1].substring(8,10) + ":" +
                        line[1].substring(22,24) + line[1].substring(20,22) + ":" + line[1].substring(18,20) + line[1].substring(16,18) + ":" +
                        line[1].substring(30,32) + line[1].substring(28,30) + ":" + line[1].substring(26,28) + line[1].substring(24,26) + ":"
                            + Integer.parseInt(line[1].substring(33),16) + " " +
                        line[2].substring(6,8) + line[2].substring(4,6) + ":" + line[2].substring(2,4) + line[2].substring(0,2) + ":" +
                        line[2].substring(14,16) + line[2].substring(12,14) + ":" + line[2].substring(10,12) + line[2].substring(8,10) + ":" +
                        line[2].substring(22,24) + line[2].substring(20,22) + ":" + line[2].substring(18,20) + line[2].substring(16,18) + ":" +
                        line[2].substring(30,32) + line[2].substring(28,30) + ":" + line[2].substring(26,28) + line[2].substring(24,26) + ":"
                            + Integer.parseInt(line[2].substring(33),16) + " "
                                + tcpStateNames.get(line[3]) + " "
            );
        }
    }

    /**
     * Same read and parse as readTcpConnections, but over /proc/net/udp, with the row text handed
     * to addUdpConnection; the state column is named through the same tcpStateNames table.
     */
    private void readUdpConnections() {
        Process netTcpProcess = null;

        try {
            netTcpProcess = Runtime.getRuntime().exec("cat /proc/net/udp");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(netTcpProcess.getInputStream()));
        char[] buffer = new char[4096];
        StringBuffer commandOutput = new StringBuffer();
        int read = 0;
        try {
            while ((read = reader.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, read);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reader.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            netTcpProcess.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        String source = commandOutput.toString().trim();
        String[] strArr = source.split("\\r?\\n");
        for (int i2 = 1; i2 < strArr.length; i2++) {
            strArr[i2] = strArr[i2].trim();
            String[] line = strArr[i2].split("\\s+");

            int uid = Integer.parseInt(line[7]);
            if (! appsByUid.containsKey(uid)) {

                appsByUid.put(uid,
                        new AppConnection(uid,
                                packageManager_.getNameForUid(uid)));
            }
            appsByUid.get(uid)
                    .addUdpConnection(Integer.parseInt(line[4].substring(0, 8), 16) + " " +
                                    Integer.parseInt(line[4].substring(9, 17), 16) + " " +
                                    Integer.parseInt(line[1].substring(6, 8), 16) + "."
                                    + Integer.parseInt(line[1].substring(4, 6),
                                    16) + "."
                                    + Integer.parseInt(line[1].substring(2, 4),
                                    16) + "."
                                    + Integer.parseInt(line[1].substring(0, 2), 16)
                                    + ":" +
                                    Integer.parseInt(line[1].substring(9), 16) + " " +
                                    Integer.parseInt(line[2].substring(6, 8), 16) + "."
                                    + Integer.parseInt(line[2].substring(4, 6),
                                    16) + "."
                                    + Integer.parseInt(line[2].substring(2, 4),
                                    16) + "."
                                    + Integer.parseInt(line[2].substring(0, 2), 16)
                                    + ":" +
                                    Integer.parseInt(line[2].substring(9), 16) + " "
                                    + tcpStateNames.get(line[3]) + " "
                    );
        }
    }

    /**
     * Same read and parse as readTcp6Connections, but over /proc/net/udp6; the hex address layout
     * is handled the same way and the row text goes to addUdp6Connection.
     */
    private void readUdp6Connections() {
        Process netTcpProcess = null;

        try {
            netTcpProcess = Runtime.getRuntime().exec("cat /proc/net/udp6");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(netTcpProcess.getInputStream()));
        char[] buffer = new char[4096];
        StringBuffer commandOutput = new StringBuffer();
        int read = 0;
        try {
            while ((read = reader.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, read);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reader.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            netTcpProcess.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        String source = commandOutput.toString().trim();
        String[] strArr = source.split("\\r?\\n");
        for (int i2 = 1; i2 < strArr.length; i2++) {
            strArr[i2] = strArr[i2].trim();
            String[] line = strArr[i2].split("\\s+");

            int uid = Integer.parseInt(line[7]);
            if (!appsByUid.containsKey(uid)) {

                appsByUid.put(uid,
                        new AppConnection(uid,
                                packageManager_.getNameForUid(uid)));
            }
            appsByUid.get(uid)
                    .addUdp6Connection(Integer.parseInt(line[4].substring(0, 8), 16) + " " +
                            Integer.parseInt(line[4].substring(9, 17), 16) + " " +
                            line[1].substring(6,8) + line[1].substring(4,6) + ":" + line[1].substring(2,4) + line[1].substring(0,2) + ":" +
                            line[1].substring(14,16) + line[1].substring(12,14) + ":" + line[1].substring(10,12) + line[1].substring(8,10) + ":" +
                            line[1].substring(22,24) + line[1].substring(20,22) + ":" + line[1].substring(18,20) + line[1].substring(16,18) + ":" +
                            line[1].substring(30,32) + line[1].substring(28,30) + ":" + line[1].substring(26,28) + line[1].substring(24,26) + ":"
                            + Integer.parseInt(line[1].substring(33),16) + " " +
                            line[2].substring(6,8) + line[2].substring(4,6) + ":" + line[2].substring(2,4) + line[2].substring(0,2) + ":" +
                            line[2].substring(14,16) + line[2].substring(12,14) + ":" + line[2].substring(10,12) + line[2].substring(8,10) + ":" +
                            line[2].substring(22,24) + line[2].substring(20,22) + ":" + line[2].substring(18,20) + line[2].substring(16,18) + ":" +
                            line[2].substring(30,32) + line[2].substring(28,30) + ":" + line[2].substring(26,28) + line[2].substring(24,26) + ":"
                            + Integer.parseInt(line[2].substring(33),16) + " "
                            + tcpStateNames.get(line[3]) + " "
                    );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before loadConnections runs, because every reader resolves uids through it.
        packageManager_ = getPackageManager();

        // The adapter wraps the apps list itself, so filling apps later changes what the list view
        // shows.
        apps_adapter = new ConnectionAdapter(this, apps);
        setListAdapter(apps_adapter);
        apps_adapter.clear();
        loadConnections();
        // loadConnections fills apps directly instead of through the adapter, so this notify is
        // what makes the list view redraw with the new rows.
        apps_adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Menu items come from the menu_bar resource; returning true lets the menu be shown.
        inflater.inflate(R.menu.menu_bar, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        // Each recognised item starts one screen (blockmenu, unblockmenu, showrule or
        // privacypolicy) and returns false right after; any other id goes to the superclass
        // handler.
        if (id == R.id.addrule) {

            Intent myIntent = new Intent(MainActivity.this, blockmenu.class);
            MainActivity.this.startActivity(myIntent);

            return false;
        }
        if (id == R.id.deleterule) {

            Intent myIntent = new Intent(MainActivity.this, unblockmenu.class);
            MainActivity.this.startActivity(myIntent);

            return false;
        }
        if (id == R.id.showrule) {

            Intent myIntent = new Intent(MainActivity.this, showrule.class);
            MainActivity.this.startActivity(myIntent);

            return false;
        }
        if (id == R.id.showAbout) {

            Intent myIntent = new Intent(MainActivity.this, privacypolicy.class);
            MainActivity.this.startActivity(myIntent);

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

}
