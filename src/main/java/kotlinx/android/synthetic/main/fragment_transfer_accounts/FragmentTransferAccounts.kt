// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): `import kotlinx.android.synthetic.main.fragment_transfer_accounts.*` resolves to these properties.
package kotlinx.android.synthetic.main.fragment_transfer_accounts

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lihb.library.KeyBoardView
import com.velneria.chaojiwudi.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read searches again through SyntheticViews.find and is null while the fragment has no view.
 * The view is cast to the declared class without a check.
 */
val Fragment.btn_save get() = SyntheticViews.find<Button>(this, R.id.btn_save)
val Fragment.et_transfer_money get() = SyntheticViews.find<EditText>(this, R.id.et_transfer_money)
val Fragment.et_transfer_remark get() = SyntheticViews.find<EditText>(this, R.id.et_transfer_remark)
/**
 * KeyBoardView comes from com.lihb.library. The lookup is generic, so the declared class only has
 * to match the class of the view that carries this id in the layout.
 */
val Fragment.keyBoardView get() = SyntheticViews.find<KeyBoardView>(this, R.id.keyBoardView)
val Fragment.tv_transfer_in get() = SyntheticViews.find<TextView>(this, R.id.tv_transfer_in)
val Fragment.tv_transfer_out get() = SyntheticViews.find<TextView>(this, R.id.tv_transfer_out)
val Fragment.tv_transfer_time get() = SyntheticViews.find<TextView>(this, R.id.tv_transfer_time)
