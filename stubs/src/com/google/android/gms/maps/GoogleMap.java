/*
 * Stand-in for Google Maps' GoogleMap. Maps are a renderer that can't be had here: this one
 * writes what the app gave it (each marker's position and snippet, the camera's centre and zoom)
 * as text into the map fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private String camera = "";

    GoogleMap(TextView view) {
        this.view = view;
    }

    /**
     * Returns void; the real addMarker returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.append("Marker ").append(options.getPosition()).append(" ").append(options.getSnippet()).append('\n');
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = "Camera " + update.target + " zoom " + update.zoom;
        show();
    }

    private void show() {
        view.setText(markers + camera);
    }
}
