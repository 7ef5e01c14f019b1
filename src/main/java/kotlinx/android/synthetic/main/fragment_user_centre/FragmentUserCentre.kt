// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): `import kotlinx.android.synthetic.main.fragment_user_centre.*` resolves to these properties.
package kotlinx.android.synthetic.main.fragment_user_centre

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each of these lookups searches the fragment's view again on every read. They resolve from
 * onViewCreated until the view is destroyed, and a callback that outlives the view gets null.
 */
val Fragment.btn_delete_all get() = SyntheticViews.find<Button>(this, R.id.btn_delete_all)
val Fragment.iv_user_icon get() = SyntheticViews.find<ImageView>(this, R.id.iv_user_icon)
val Fragment.ll_backup_history get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_backup_history)
val Fragment.ll_export get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_export)
val Fragment.ll_num get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_num)
val Fragment.ll_search get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_search)
val Fragment.ll_set_budget get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_set_budget)
val Fragment.ll_set_first_day get() = SyntheticViews.find<LinearLayout>(this, R.id.ll_set_first_day)
/**
 * fragment_statement declares a toolbar with the same name and receiver. A file that star-imports
 * both packages must pick one by qualified import or alias.
 */
val Fragment.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)
val Fragment.tv_budget_balance_num get() = SyntheticViews.find<TextView>(this, R.id.tv_budget_balance_num)
val Fragment.tv_category_sum get() = SyntheticViews.find<TextView>(this, R.id.tv_category_sum)
val Fragment.tv_first_day get() = SyntheticViews.find<TextView>(this, R.id.tv_first_day)
val Fragment.tv_pay_account_sum get() = SyntheticViews.find<TextView>(this, R.id.tv_pay_account_sum)
val Fragment.tv_record_sum get() = SyntheticViews.find<TextView>(this, R.id.tv_record_sum)
/**
 * tv_text_category_num, tv_text_pay_account_num and tv_text_record_num are ids distinct from
 * tv_category_sum, tv_pay_account_sum and tv_record_sum. Each resolves on its own, and a missing
 * id gives null only for that property.
 */
val Fragment.tv_text_category_num get() = SyntheticViews.find<TextView>(this, R.id.tv_text_category_num)
val Fragment.tv_text_pay_account_num get() = SyntheticViews.find<TextView>(this, R.id.tv_text_pay_account_num)
val Fragment.tv_text_record_num get() = SyntheticViews.find<TextView>(this, R.id.tv_text_record_num)
val Fragment.tv_user_nick get() = SyntheticViews.find<TextView>(this, R.id.tv_user_nick)
