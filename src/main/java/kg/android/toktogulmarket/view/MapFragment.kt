/*
 * Shows a screen with a toolbar above a nested Google map that opens centred on a fixed point.
 * onAttach stores the context, and onCreateView casts it to AppCompatActivity to install the
 * toolbar as the action bar with a back arrow. onCreateView then finds the child
 * SupportMapFragment and requests the map asynchronously, and onMapReady sets the map type and
 * camera. onAttach must run before onCreateView, because mContext is lateinit and would throw if
 * read unset.
 */
package kg.android.toktogulmarket.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kg.android.toktogulmarket.R

class MapFragment : Fragment(), OnMapReadyCallback {

    lateinit var mContext: Context
    lateinit var rootView: View
    var mapView: View? = null
    lateinit var mToggle: ActionBarDrawerToggle

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)

        val toolbar: Toolbar = rootView.findViewById(R.id.map_toolbar)
        toolbar.title = "Карта"
        // Opting in makes the framework call onCreateOptionsMenu, which clears the menu so no
        // items show on this screen.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(toolbar)
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tapping the toolbar's navigation icon runs the activity's back press, so the up arrow
        // behaves like the system back button.
        toolbar.setNavigationOnClickListener { (mContext as AppCompatActivity).onBackPressed() }


        // The layout must contain a SupportMapFragment with the id aksy_map, or this cast throws.
        val mapFragment = childFragmentManager.findFragmentById(
            R.id.aksy_map
        ) as SupportMapFragment
        // onMapReady is called later, once the map is ready, not during this call.
        mapFragment.getMapAsync(this)
        mapView = mapFragment.view
        return rootView
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // The safe calls skip both the map type and the camera move when the map is null.
        googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID

        // The target is latitude 41.58, longitude 71.39, shown at zoom 9.
        val mapCenter = LatLng(41.5777979, 71.3883481)
        val cameraPosition = CameraPosition.builder()
            .target(mapCenter)
            .zoom(9f)
            .build()

        // moveCamera jumps straight to the position with no animation.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        googleMap?.moveCamera(cameraUpdate)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

}
