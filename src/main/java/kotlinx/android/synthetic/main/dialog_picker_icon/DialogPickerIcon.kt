// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): `import kotlinx.android.synthetic.main.dialog_picker_icon.*` resolves to these properties.
package kotlinx.android.synthetic.main.dialog_picker_icon

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read searches the fragment's current view again, so the result follows view recreation and
 * is null while there is no view. The type is inferred from a Java call, so the compiler demands
 * no null check.
 */
val Fragment.tabLayout get() = SyntheticViews.find<TabLayout>(this, R.id.tabLayout)
val Fragment.viewPager get() = SyntheticViews.find<ViewPager>(this, R.id.viewPager)
