/*
 * Lists toilets from a NearViewModel in a ListView through a ToiletAdapter. The fragment inflates
 * its layout, then in onActivityCreated attaches the adapter and subscribes to two LiveData values
 * of the view model: the location, whose coordinates go to the adapter, and the toilet list, which
 * replaces the adapter's rows. Clicking a row that holds a toilet starts ToiletActivity with that
 * toilet as the "toilet" extra. onResume calls loadToilets on the model, which onActivityCreated
 * must have set, and the Fragment lifecycle runs that first.
 */
package toilet.samruston.com.toilet

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import toilet.samruston.com.toilet.viewModels.NearViewModel

/**
 * Lists the toilets near the device location.
 */
class NearFragment : Fragment() {

    private lateinit var nearViewModel: NearViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_near, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity and view are non-null here, because onActivityCreated runs while the fragment
        // is attached and after onCreateView has returned the inflated layout.
        val adapter = ToiletAdapter(activity!!)
        val list = view!!.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        // The placeholder row of an empty list opens nothing.
        list.setOnItemClickListener { _, _, position, _ ->
            if (position < adapter.getToilets().size) {
                startActivity(Intent(activity, ToiletActivity::class.java).putExtra("toilet", adapter.getToilets()[position]))
            }
        }
        // ViewModelProviders.of(this) scopes the model to this fragment, so a configuration change
        // gets the same model back with its last values.
        nearViewModel = ViewModelProviders.of(this)[NearViewModel::class.java]
        // The location!! assumes this LiveData never delivers null, or the observer throws.
        nearViewModel.location.observe(this, Observer { location ->
            adapter.setLatitude(location!!.latitude)
            adapter.setLongitude(location.longitude)
        })
        nearViewModel.toilets.observe(this, Observer { adapter.setToilets(it) })
    }

    /**
     * Tries again on every resume until a list has arrived, as the permission may come later.
     */
    override fun onResume() {
        super.onResume()
        nearViewModel.loadToilets()
    }
}
