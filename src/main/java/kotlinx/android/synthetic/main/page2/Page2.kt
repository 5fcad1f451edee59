package kotlinx.android.synthetic.main.page2

import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.qualemex.qualemex.coronamap.R

/**
 * The view accessor that the Kotlin Android Extensions plugin would generate for page2.xml.
 */
val Fragment.spinner_city: Spinner
    get() = requireView().findViewById(R.id.spinner_city)
