// Stand-in for Google Maps (com.google.android.gms:play-services-maps, a renderer needing Google
// Play services; not served here): a map fragment that draws nothing and hands getMapAsync a
// GoogleMap that keeps its map type and camera position.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    /**
     * Calls back at once; the real fragment calls back later, once ready.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }
}
