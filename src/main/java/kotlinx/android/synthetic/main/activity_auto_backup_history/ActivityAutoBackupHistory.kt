// Stand-in for the code that the kotlin-android-extensions plugin generated (no Maven plugin
// exists): `import kotlinx.android.synthetic.main.activity_auto_backup_history.*` resolves to these properties.
package kotlinx.android.synthetic.main.activity_auto_backup_history

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velneria.chaojiwudi.R

/**
 * Both properties are declared non-null over the platform result of findViewById, so a read before
 * setContentView, or on a layout without the id, fails at the read instead of yielding null. Each
 * read looks the view up again.
 */
val Activity.list: RecyclerView get() = findViewById(R.id.list)
val Activity.srl: SwipeRefreshLayout get() = findViewById(R.id.srl)
