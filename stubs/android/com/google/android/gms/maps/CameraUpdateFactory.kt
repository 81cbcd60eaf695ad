// Stand-in for Google Maps' CameraUpdate and CameraUpdateFactory (see SupportMapFragment.kt).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate(val cameraPosition: CameraPosition)

object CameraUpdateFactory {
    /**
     * Works without MapsInitializer, unlike the real factory, which throws until maps are
     * initialized.
     */
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate(cameraPosition)
}
