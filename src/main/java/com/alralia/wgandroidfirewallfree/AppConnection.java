/*
 * Gathers the socket lines one uid holds, split by protocol, and renders them as one row's text.
 * The text has a header with the package name and uid, then a section for each protocol that has
 * lines, in the order TCP, TCP6, UDP, UDP6.
 */
package com.alralia.wgandroidfirewallfree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the connections list: the sockets that one uid holds, by protocol.
 */
public class AppConnection {
    private final int uid;
    private final String name;
    /**
     * Lines keep the order they were added in; duplicates are kept.
     */
    private final List<String> tcp = new ArrayList<>();
    private final List<String> tcp6 = new ArrayList<>();
    private final List<String> udp = new ArrayList<>();
    private final List<String> udp6 = new ArrayList<>();

    public AppConnection(int uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public void addTcpConnection(String connection) {
        tcp.add(connection);
    }

    public void addTcp6Connection(String connection) {
        tcp6.add(connection);
    }

    public void addUdpConnection(String connection) {
        udp.add(connection);
    }

    public void addUdp6Connection(String connection) {
        udp6.add(connection);
    }

    public int getUid() {
        return uid;
    }

    /**
     * The name the package manager gave for the uid, or the uid itself when it has no package.
     */
    public String getPackageName() {
        // E.g. uid 10123 with no name shows as "10123 (uid 10123)".
        return name == null ? String.valueOf(uid) : name;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getPackageName() + " (uid " + uid + ")");
        append(text, "TCP", tcp);
        append(text, "TCP6", tcp6);
        append(text, "UDP", udp);
        append(text, "UDP6", udp6);
        return text.toString();
    }

    private static void append(StringBuilder text, String protocol, List<String> connections) {
        // A protocol with no lines adds no heading at all.
        if (!connections.isEmpty()) {
            text.append('\n').append(protocol).append(':');
            for (String connection : connections) {
                // Each line is trimmed and indented by two spaces under its heading.
                text.append("\n  ").append(connection.trim());
            }
        }
    }
}
