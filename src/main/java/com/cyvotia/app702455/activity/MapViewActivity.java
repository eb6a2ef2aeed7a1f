/*
 * Shows a full-screen map centred on the "lat" and "long" extras, with one marker labelled by the
 * "caption" extra. The coordinates are parsed from strings and scaled to the integer microdegrees
 * that GeoPoint takes. The menu's find-address item reverse-geocodes the original coordinates and
 * opens the first address in an external map app. onActivityResult closes this activity when that
 * app returns.
 */
package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.map.MapOverlay;
import com.cyvotia.app702455.util.GeoUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends MapActivity { 
    /**
     * Request code for the external map launch, checked again in onActivityResult.
     */
    public static final int GOOGLE_MAP_VIEW = 9000;
    private double originalLat;
    private double originalLong;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Requested after super.onCreate but before setContentView, as window features require.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.feed_map_view);
        MapView mapView = (MapView) this.findViewById(R.id.feed_map_view);
        
        mapView.setBuiltInZoomControls(true);
        
        // lat and long must be present and numeric, because parseDouble throws on null or
        // malformed text.
        String longs = this.getIntent().getExtras().getString("long");
        String lats = this.getIntent().getExtras().getString("lat");
        String caption = this.getIntent().getExtras().getString("caption"); 
        
        this.originalLong = Double.parseDouble(longs);
        this.originalLat = Double.parseDouble(lats);
        // Degrees are multiplied by 1E6 and later cut toward zero by intValue: lat 12.5 gives
        // 12500000 and long -0.25 gives -250000.
        Double longPoint = (this.originalLong * 1E6);
        Double latPoint = (this.originalLat * 1E6);
        
        // GeoPoint takes latitude first, the reverse of the order in which the extras are read.
        GeoPoint point = new GeoPoint(latPoint.intValue(), longPoint.intValue());

        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.maps_icon);
        MapOverlay itemizedoverlay = new MapOverlay(drawable);
        OverlayItem overlayitem = new OverlayItem(point, caption, caption);
        
        mapView.getController().animateTo(point);
        // zoomToSpan takes latitude and longitude spans in microdegrees, so 10000 each is about
        // 0.01 degree around the point.
        mapView.getController().zoomToSpan(10000,10000);
        
        itemizedoverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedoverlay);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}  
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater mi = this.getMenuInflater();
	    mi.inflate(R.menu.map_context_menu, menu);
	    return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.mnu_find_address: {
					Geocoder geocoder = new Geocoder(this,Locale.getDefault());
					try {
						// Asks for at most one result, using the parsed doubles rather than the
						// truncated GeoPoint values; if no address is found, nothing is launched.
						List<Address> addresses = geocoder.getFromLocation(this.originalLat,this.originalLong,1);
						
						if(addresses.size() > 0) {
							Address addr = addresses.get(0);
							
							// A geo:0,0?q= URI makes the map app search for the address text
							// instead of using coordinates.
							String address = "geo:0,0?q=" + GeoUtils.getAddressForMaps(addr);
							Uri geoUri = Uri.parse(address);
							
			    			Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
			    			// Started for GOOGLE_MAP_VIEW, so that coming back from the maps app closes this map.
			    			this.startActivityForResult(mapCall, MapViewActivity.GOOGLE_MAP_VIEW);
						}
					} catch(IOException e) {
						// A geocoder failure is reported, and the item still counts as handled.
						ErrorHandler.handleException(e);
					}
					return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MapViewActivity.GOOGLE_MAP_VIEW){
			this.finish();
		}
	}
}
