/*
 * Turns each AppConnection in a shared list into a list row with an icon and selectable text. The
 * row text is the connection's toString. The icon comes from the package manager by package name;
 * the default activity icon is used when that name is not installed, and a uid of -1 gets no icon
 * at all.
 */
package com.alralia.wgandroidfirewallfree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ConnectionAdapter extends ArrayAdapter<AppConnection> {
private final Context context;
private final ArrayList<AppConnection> connections;

public ConnectionAdapter(Context context, ArrayList<AppConnection> values) {
        super(context, R.layout.activity_main, values);
        this.context = context;
        this.connections = values;
        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each scroll builds
        // fresh views.
        View rowView = inflater.inflate(R.layout.activity_main, parent, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.appIcon);
        TextView textView = (TextView) rowView.findViewById(R.id.appStatus);
        textView.setTextIsSelectable(true);

        String s = connections.get(position).getPackageName();

        textView.setText(connections.get(position).toString());

        if (connections.get(position).getUid() == -1) {
            imageView.setVisibility(View.GONE);
        } else {
                            // Text from the first colon onward is dropped before the lookup, so
                            // only the part before it is used as a package name.
                            if (s.contains(":")) {
            s = s.substring(0, s.indexOf(":"));
        }

                    try {
            imageView.setBackground(context.getPackageManager()
            .getApplicationIcon(s));
        } catch (PackageManager.NameNotFoundException e) {
            imageView.setBackground(context.getPackageManager()
            .getDefaultActivityIcon());
            e.printStackTrace();
        }
        }
        return rowView;
        }
        }
