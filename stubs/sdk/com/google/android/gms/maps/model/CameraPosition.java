// Stand-in for Google Maps' CameraPosition (the app only declares a field of this type).
package com.google.android.gms.maps.model;

public class CameraPosition {
}
