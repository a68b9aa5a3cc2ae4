/*
 * Shows every stored location as a marker on a Google map. onCreate loads the layout and asks the
 * map fragment for its map. Once the map is ready, onMapReady opens the location data source and
 * adds one marker per row, with its coordinates as the snippet. It moves the camera to each marker
 * in turn and then closes the source.
 */
package mds.itrc.com.bookingdispatchmobile.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.LocationDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Location;

public class LocationMap extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    LocationDataSource locationDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later, once the map exists, so all loading and drawing waits
        // for that callback.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        locationDataSource = new LocationDataSource(this);

        try {
            locationDataSource.open();
            List<Location> locationList = locationDataSource.getAllMarkers();
            // An empty list only shows a message; the loop then adds nothing and the camera stays
            // where it was.
            if (locationList.size() == 0){
                Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
            }
            for (Location location : locationList){
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .snippet("Coordinates: "+location.getLatitude()+" "+location.getLongitude())
                );

                // Runs once per marker, so the camera ends on the last row of the list, at zoom
                // 16.2.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.2f));
            }
            // Skipped if NumberFormatException is thrown; the catch closes the data source then.
            locationDataSource.close();
        }
        catch (NumberFormatException e){
            // Markers added before the exception stay on the map; the source is still closed and a
            // message is shown.
            e.printStackTrace();
            locationDataSource.close();
            Toast.makeText(this, "No data Found", Toast.LENGTH_SHORT).show();
        }
    }
}
