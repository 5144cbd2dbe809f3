// Stands in for the view accessors that the Kotlin Android Extensions plugin generates for
// R.layout.fragment_measure: only the names MeasureFragment reads, each looked up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_measure

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenratro.meter.R

/**
 * view!! throws before onCreateView and after onDestroyView; each access repeats findViewById.
 */
val Fragment.tv_location: TextView get() = view!!.findViewById(R.id.tv_location)
val Fragment.view_bg: View get() = view!!.findViewById(R.id.view_bg)
val Fragment.iv_pointer: ImageView get() = view!!.findViewById(R.id.iv_pointer)
val Fragment.ib_measure: ImageButton get() = view!!.findViewById(R.id.ib_measure)
val Fragment.ib_camera: ImageButton get() = view!!.findViewById(R.id.ib_camera)
val Fragment.tv_min: TextView get() = view!!.findViewById(R.id.tv_min)
val Fragment.tv_max: TextView get() = view!!.findViewById(R.id.tv_max)
val Fragment.tv_value: TextView get() = view!!.findViewById(R.id.tv_value)
