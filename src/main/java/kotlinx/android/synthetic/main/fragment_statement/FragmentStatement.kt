// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): `import kotlinx.android.synthetic.main.fragment_statement.*` resolves to these properties.
package kotlinx.android.synthetic.main.fragment_statement

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Every property here walks the fragment's current view tree on each read and keeps nothing. It
 * returns null before the view exists and after it is destroyed. A caller that holds a result
 * across a view recreation keeps the old view, and one that reads a property in a loop repeats the
 * search each time.
 */
val Fragment.app_bar get() = SyntheticViews.find<AppBarLayout>(this, R.id.app_bar)
val Fragment.indicator get() = SyntheticViews.find<TabLayout>(this, R.id.indicator)
val Fragment.ll_date_range get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_date_range)
val Fragment.ll_statement_filter get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_statement_filter)
val Fragment.ll_statement_header get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_statement_header)
val Fragment.ll_top_tab get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_top_tab)
val Fragment.nsl get() = SyntheticViews.find<NestedScrollView>(this, R.id.nsl)
val Fragment.rv_in get() = SyntheticViews.find<RecyclerView>(this, R.id.rv_in)
val Fragment.rv_out get() = SyntheticViews.find<RecyclerView>(this, R.id.rv_out)
/**
 * The TabLayout lookups (tab_budget, tab_group, tab_time, tab_title and indicator) differ only in
 * id. find casts without a check, so an id that points at a view of another class shows up as a
 * ClassCastException where the value is used.
 */
val Fragment.tab_budget get() = SyntheticViews.find<TabLayout>(this, R.id.tab_budget)
val Fragment.tab_group get() = SyntheticViews.find<TabLayout>(this, R.id.tab_group)
val Fragment.tab_time get() = SyntheticViews.find<TabLayout>(this, R.id.tab_time)
val Fragment.tab_title get() = SyntheticViews.find<TabLayout>(this, R.id.tab_title)
/**
 * fragment_user_centre declares a Fragment.toolbar with the same name and receiver. A file that
 * star-imports both packages gets an ambiguous reference and must use a qualified import or an
 * alias.
 */
val Fragment.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)
val Fragment.tv_avg_in get() = SyntheticViews.find<TextView>(this, R.id.tv_avg_in)
val Fragment.tv_avg_out get() = SyntheticViews.find<TextView>(this, R.id.tv_avg_out)
val Fragment.tv_date_from get() = SyntheticViews.find<TextView>(this, R.id.tv_date_from)
val Fragment.tv_date_to get() = SyntheticViews.find<TextView>(this, R.id.tv_date_to)
val Fragment.tv_statistics get() = SyntheticViews.find<TextView>(this, R.id.tv_statistics)
val Fragment.tv_tip get() = SyntheticViews.find<TextView>(this, R.id.tv_tip)
