// Stand-in for Google Maps' GoogleMap (see SupportMapFragment.kt beside it).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class GoogleMap {
    var mapType = MAP_TYPE_NORMAL
    /**
     * Null until moveCamera, unlike the real map, which always has a position.
     */
    var cameraPosition: CameraPosition? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_HYBRID = 4
    }
}
