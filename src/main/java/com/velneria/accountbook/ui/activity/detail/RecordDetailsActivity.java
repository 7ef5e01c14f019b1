/*
 * Shows one account record as a read-only details screen. The static starter puts the record id
 * into the intent extras, with a shared-element transition when the caller is an Activity.
 * onPostSetup reads the id back and observes the record's live data; it fills the views on the
 * first emission and finishes on a null or any later emission. A second query supplies the pay
 * account's running balance. Menu items open the edit screen or confirm deletion through
 * DeleteRecordAction, and taps on the category or pay account open their detail screens using ids
 * saved during the fill.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.transition.ChangeBounds;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.util.ToastUtils;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.baseblock.util.image.ImageLoader;
import com.velneria.chaojiwudi.R;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RecordDetailsActivity extends BaseActivity {

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Bit 4 of the mask means the shared elements were left out.
		 */
		public static void launch$default(Companion companion, Context context, long recordId, Pair[] sharedElements, int mask, Object marker) {
			// Example: a mask of 4 (binary 100) clears sharedElements, so start falls back to a
			// plain launch; a mask without that bit keeps the array passed in.
			if ((mask & 4) != 0) {
				sharedElements = null;
			}
			companion.start(context, recordId, sharedElements);
		}

		public void start(Context context,
						  long recordId,
						  Pair<View, String>[] sharedElements) {
			Intent intent = new Intent(context, RecordDetailsActivity.class);
			intent.putExtra("recordId", recordId);
			// Scene transition options need an Activity. Any other context, or a null array, gets
			// a plain startActivity with the same extra.
			if (context instanceof Activity
					&& sharedElements != null) {
				ContextCompat.startActivity(context, intent,
						ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Arrays.copyOf(sharedElements, sharedElements.length)).toBundle());
			} else {
				context.startActivity(intent);
			}
		}

	}

	public static final Companion companion = new Companion(null);

	/**
	 * 账目id
	 */
	private long recordId;

	/**
	 * 分类id
	 */
	private long categoryId = -1L;

	/**
	 * 账户id
	 */
	private Long payAccountId = -1L;

	/**
	 * 余额变更记录id
	 */
	private Long balanceChangeNoteId;

	/**
	 * 当记录不存在时的提示displayToast
	 */
	private boolean showNotFoundToast = true;

	/**
	 * 数据是否已加载
	 */
	private boolean dataLoaded;

	/**
	 * Read from AppPrefs on each setup; when false, the category, type and money text keep the
	 * layout's colours.
	 */
	private boolean colorEnabled;

	/**
	 * Kept so bindBalance can drop observers of an earlier query before subscribing to a new one.
	 */
	private LiveData<Double> balanceLiveData;

	/**
	 * Created lazily on the first findCachedView call.
	 */
	private HashMap<Integer, View> viewCache;

	/**
	 * Package-private hooks used by DeleteRecordAction.
	 */
	void setShowNotFoundToast(boolean showNotFoundToast) {
		this.showNotFoundToast = showNotFoundToast;
	}

	long getRecordId() {
		return recordId;
	}

	/**
	 * Looks up a view by id once and keeps it for later calls.
	 */
	public View findCachedView(int id) {
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		// A missing id also yields null and is stored as null, so that id is looked up again on
		// every call.
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	@Override
	protected int getMenuResId() {
		return R.menu.record_details;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_record_details;
	}

	@Override
	protected void onPostSetup() {
		super.onPostSetup();

		// Shared-element transitions exist only from Lollipop on; ChangeBounds animates the passed
		// views from their bounds on the calling screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setSharedElementEnterTransition(new ChangeBounds());
		}

		setToolbarTitleRes(R.string.record_details_activity_title);

		colorEnabled = AppPrefs.isColorful();

		// Without extras there is no record id, so the screen reports the item as missing and
		// closes.
		if (getIntentExtras() == null) {
			Toast.makeText(getThemedContext(), R.string.this_item_not_exist, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Bundle.getLong returns 0 when the key is absent.
			recordId = getIntentExtras().getLong("recordId");
			AccountRepository.Companion.getInstance().getRecordLiveData(recordId).observe(this, new Observer<Record>() {
				@Override
				public void onChanged(Record record) {
					// Null means no row matches this id, including after a delete; the toast is
					// skipped once showNotFoundToast has been cleared.
					if (record == null) {
						if (showNotFoundToast) {
							ToastUtils.showToastRes(R.string.this_item_not_exist);
						}
						finish();
						return;
					}

					// Views are filled only once, so any later non-null emission means the record
					// changed and the screen closes instead of refreshing.
					if (dataLoaded) {
						finish();
						return;
					}

					// Saved for onClick, which opens the category and pay-account detail screens
					// with these ids.
					categoryId = record.getCategoryId();
					payAccountId = record.getPayAccountId();
					balanceChangeNoteId = record.getBalanceChangeNoteId();
					Category category = record.getCategorySimple();
					// A record without a category gets the placeholder from Category.unknow, so
					// the name, colour and icon lookups below still have a value.
					if (category == null) {
						category = Category.unknow();
					}

					double money = record.getMoney();
					((TextView) findCachedView(com.velneria.accountbook.R.id.tv_money)).setText(MoneyFormatter.format(money));
					((TextView) findCachedView(com.velneria.accountbook.R.id.tv_category)).setText(category.getCategoryName());
					if (colorEnabled) {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_category)).setTextColor(category.getCategoryColor());
					}
					ImageLoader.load$default(ImageLoader.Companion.with(RecordDetailsActivity.this), category.getCategoryIcon(), false, 2, null).into((ImageView) findCachedView(com.velneria.accountbook.R.id.iv_category));
					((TextView) findCachedView(com.velneria.accountbook.R.id.tv_pay_account)).setText(record.getPayAccount().getName());
					bindBalance(record);
					((TextView) findCachedView(com.velneria.accountbook.R.id.tv_date)).setText(record.getCreateDate());
					((TextView) findCachedView(com.velneria.accountbook.R.id.tv_include)).setText(record.isIncludeBudget() ? getString(R.string.include_budget) : getString(R.string.except_budget));
					// An outOrIn of 0 gets the type_in label and inTextColor, and 1 gets type_out
					// and outTextColor; null or any other value leaves the type text and colours
					// untouched.
					if (record.getOutOrIn() != null && record.getOutOrIn() == 0) {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_type)).setText(R.string.type_in);
						if (colorEnabled) {
							((TextView) findCachedView(com.velneria.accountbook.R.id.tv_type)).setTextColor(ContextCompat.getColor(getThemedContext(), R.color.inTextColor));
							((TextView) findCachedView(com.velneria.accountbook.R.id.tv_money)).setTextColor(ContextCompat.getColor(getThemedContext(), R.color.inTextColor));
						}
					} else if (record.getOutOrIn() != null && record.getOutOrIn() == 1) {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_type)).setText(R.string.type_out);
						if (colorEnabled) {
							((TextView) findCachedView(com.velneria.accountbook.R.id.tv_type)).setTextColor(ContextCompat.getColor(getThemedContext(), R.color.outTextColor));
							((TextView) findCachedView(com.velneria.accountbook.R.id.tv_money)).setTextColor(ContextCompat.getColor(getThemedContext(), R.color.outTextColor));
						}
					}
					// Example: money of -12.5 shows the ll_strike row, while 0 or any positive
					// amount hides it.
					findCachedView(com.velneria.accountbook.R.id.ll_strike).setVisibility(money < 0 ? View.VISIBLE : View.GONE);
					// The exclude marker is shown only for records that are left out of the
					// budget.
					findCachedView(com.velneria.accountbook.R.id.iv_exclude).setVisibility(record.isIncludeBudget() ? View.GONE : View.VISIBLE);

					if (record.getRemark() != null) {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_remark)).setText(record.getRemark());
					} else {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_remark)).setText(R.string.no_remark);
					}

					// Set last, so a later emission can be told apart from this first fill.
					dataLoaded = true;
				}
			});
		}

		// All three views route taps to onClick below.
		findCachedView(com.velneria.accountbook.R.id.iv_category).setOnClickListener(this);
		findCachedView(com.velneria.accountbook.R.id.tv_category).setOnClickListener(this);
		findCachedView(com.velneria.accountbook.R.id.tv_pay_account).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The id is boxed, so a null view gives a null id and neither branch runs.
		Integer id = v != null ? v.getId() : null;
		if (id != null && (id == R.id.iv_category || id == R.id.tv_category)) {
			CategoryDetailActivity.launcher.start(getThemedContext(), categoryId);
		} else if (id != null && id == R.id.tv_pay_account) {
			// -1 is the field's starting value, so the pay-account screen opens only after a
			// record has supplied a real id.
			if (payAccountId != null && payAccountId != -1L) {
				PayAccountDetailActivity.Companion.start(getThemedContext(), payAccountId);
			}
		}
	}

	private void bindBalance(Record record) {
		((TextView) findCachedView(com.velneria.accountbook.R.id.tv_balance)).setText(R.string.calculating);
		// Removing observers of the previous query stops an older balance from overwriting the new
		// one if bindBalance runs again.
		if (balanceLiveData != null) {
			balanceLiveData.removeObservers(this);
		}
		PayAccount payAccount = record.getPayAccount();

		// The empty pay account has no running balance, so both balance views are hidden and no
		// query starts.
		if (payAccount.isEmptyPayAccount()) {
			findCachedView(com.velneria.accountbook.R.id.tv_balance).setVisibility(View.GONE);
			findCachedView(com.velneria.accountbook.R.id.tv_balance_title).setVisibility(View.GONE);
		} else {
			findCachedView(com.velneria.accountbook.R.id.tv_balance).setVisibility(View.VISIBLE);
			findCachedView(com.velneria.accountbook.R.id.tv_balance_title).setVisibility(View.VISIBLE);
			// The repository's balance for this account up to this record; the text stays at the
			// placeholder until the query emits.
			balanceLiveData = AccountRepository.Companion.getInstance().getBalanceUntilRecord(payAccount.getId(), record.getId());

			if (balanceLiveData != null) {
				balanceLiveData.observe(this, new Observer<Double>() {
					@Override
					public void onChanged(Double aDouble) {
						((TextView) findCachedView(com.velneria.accountbook.R.id.tv_balance)).setText(MoneyFormatter.format(aDouble));
					}
				});
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Integer id = item != null ? item.getItemId() : null;
		if (id != null && id == R.id.update) {
			// The scale-up starts at the toolbar's right edge (x = width, y = 0) from a zero-sized
			// rectangle.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(getToolbar(),
					getToolbar().getWidth(), 0, 0, 0);
			// As in launch$default, a mask of 4 lets the starter default the third argument, which
			// is passed here as null.
			AddRecordAndTransferAccountActivity.Companion.startForRecord$default(AddRecordAndTransferAccountActivity.companion, getThemedContext(), Long.valueOf(recordId), null, options, 4, null);
		} else if (id != null && id == R.id.delete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
			builder.setTitle(getString(R.string.delete));
			builder.setMessage(getString(R.string.delete_record_message));
			// Cancel has no listener, so it only dismisses the dialog.
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AccountRepository repository = AccountRepository.Companion.getInstance();
					// Hands DeleteRecordAction to the repository's runInTransaction; the action
					// also finishes this screen.
					repository.runInTransaction(new DeleteRecordAction(repository, RecordDetailsActivity.this));
				}
			});
			builder.show();
		}
		// The superclass still receives every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

}
