/*
 * Runs imports and exports off the main thread and shows their result text on it. The static entry
 * points pick a CsvTemplateImporter, CdbImporter, CsvExporter, CsvStatisticsExporter or
 * DatabaseExporter and hand it to the shared instance. The instance wraps the Uri or ExportInfo in
 * an Observable, maps it through the reader or writer on a background scheduler, and observes on
 * the main thread. The context is held only weakly, the mappers turn exceptions into message
 * strings, and the observers show results in a dialog, or in a toast once the context is gone.
 */
package com.velneria.accountbook.transfer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.util.AppInfo;
import app.util.ToastUtils;

import com.velneria.accountbook.http.LoadingObserver;
import com.velneria.accountbook.model.ExportInfo;
import com.velneria.accountbook.export.csv.CsvExporter;
import com.velneria.accountbook.export.csv.CsvStatisticsExporter;
import com.velneria.accountbook.export.csv.DatabaseExporter;
import com.velneria.accountbook.importer.cdb.CdbImporter;
import com.velneria.accountbook.importer.cdb.CsvTemplateImporter;
import com.velneria.chaojiwudi.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;

/**
 * 数据导入导出
 */
public final class DataTransfer {
	/**
	 * The constructor is private, so instance is the only object and every static method routes
	 * through it.
	 */
	private DataTransfer() {
	}

	public final static void importCsv(final Context context, Uri uri) {
		instance.runImport(context, uri, new CsvTemplateImporter());
	}

	public final static void restoreDatabase(Context context, Uri uri) {
		instance.runImport(context, uri, new CdbImporter());
	}

	/**
	 * Imports use the computation scheduler. One weak reference serves the mapper, the result
	 * dialog and the loading indicator.
	 */
	private void runImport(final Context context, final Uri uri, final ImportReader reader) {
		if (reader == null) {
			return;
		}
		final WeakReference<Context> reference = new WeakReference<Context>(context);
		Observable.just(uri).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).map(new ImportMapper(reference, reader))
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new ImportObserver(reference, reference, true, R.string.importing));
	}

	/**
	 * Runs on the background scheduler and returns the reader's message, or the import_fail string
	 * followed by the exception's class and message. When the context has been collected it
	 * returns null. RxJava 2's map rejects null, so that case reaches onError instead of
	 * onSuccess.
	 */
	static final class ImportMapper implements Function<Uri, String> {
		private final ImportReader reader;

		ImportMapper(WeakReference<Context> reference, @NonNull ImportReader reader) {
			this.reader = reader;
			this.reference = reference;
		}

		final WeakReference<Context> reference;

		@Override
		public String apply(@io.reactivex.annotations.NonNull Uri uri) {
			Context context = reference.get();
			if (context != null) {
				try {
					return reader.read(context, uri);
				} catch (Exception e) {
					e.printStackTrace();
					return context.getString(R.string.import_fail) + e.getClass().getSimpleName() + ":" + e.getMessage();
				}
			}
			return null;
		}
	}

	/**
	 * onSuccess shows the mapped message in a dialog titled with the tip string, whether the
	 * import worked or not, and the dialog cannot be cancelled.
	 */
	public static final class ImportObserver extends LoadingObserver<String> {
		final WeakReference<Context> reference;

		ImportObserver(WeakReference<Context> reference, @NonNull WeakReference<Context> loadingReference, boolean showLoading, @StringRes int loadingMsg) {
			super(loadingReference, showLoading, loadingMsg);
			this.reference = reference;
		}

		@Override
		protected void onSuccess(String err) {
			Context context = reference.get();
			if (context != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.tip);
				alert.setMessage(err);
				alert.setPositiveButton(android.R.string.ok, null);
				alert.setCancelable(false);
				alert.show();
			} else {
				ToastUtils.showToast(err);
			}
		}

		/**
		 * LoadingObserver handles the error first. The exception's class and message are then
		 * shown under the import_fail title, or as a toast once the context is gone.
		 */
		@Override
		public void onError(Throwable e) {
			super.onError(e);
			String err =e.getClass().getSimpleName() + ":" + e.getMessage();
			Context context = reference.get();
			if (context != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.import_fail);
				alert.setMessage(err);
				alert.setPositiveButton(android.R.string.ok, null);
				alert.setCancelable(false);
				alert.show();
			} else {
				ToastUtils.showToast(err);
			}
		}
	}

	public final static void exportStatistics(final Context context, final ExportInfo config) {
		instance.runExport(context, config, new CsvStatisticsExporter());
	}

	public final static void exportCsv(final Context context, final ExportInfo config) {
		instance.runExport(context, config, new CsvExporter());
	}

	/**
	 * DatabaseExporter's write does not read config, so a default ExportInfo is enough here.
	 */
	public final static void backupDatabase(final Context context) {
		instance.runExport(context, new ExportInfo(), new DatabaseExporter());
	}

	private void runExport(final Context context, final ExportInfo config, final ExportWriter writer) {
		final WeakReference<Context> reference = new WeakReference<Context>(context);
		// Exports use the io scheduler, and the observer's pattern matches the import path.
		Observable.just(config).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new ExportMapper(reference, writer))
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new ExportObserver(reference, reference, true, R.string.exporting));
	}

	/**
	 * This works like ImportMapper, but its failure text starts with the fail string taken from
	 * the application context.
	 */
	static final class ExportMapper implements Function<ExportInfo, String> {
		private final ExportWriter writer;

		ExportMapper(WeakReference<Context> reference, @NonNull ExportWriter writer) {
			this.writer = writer;
			this.reference = reference;
		}

		final WeakReference<Context> reference;

		@Override
		public String apply(@io.reactivex.annotations.NonNull ExportInfo config) {
			Context context = reference.get();
			if (context != null) {
				try {
					return writer.write(context, config);
				} catch (Exception e) {
					e.printStackTrace();
					return AppInfo.getApplication().getString(R.string.fail) + e.getClass().getSimpleName() + ":" + e.getMessage();
				}
			}
			return null;
		}
	}

	/**
	 * This observer does not override onError, so errors, including a null mapper result, are left
	 * to LoadingObserver.
	 */
	public static final class ExportObserver extends LoadingObserver<String> {
		final WeakReference<Context> reference;

		ExportObserver(WeakReference<Context> reference, @NonNull WeakReference<Context> loadingReference, boolean showLoading, @StringRes int loadingMsg) {
			super(loadingReference, showLoading, loadingMsg);
			this.reference = reference;
		}

		@Override
		protected void onSuccess(String err) {
			Context context = reference.get();
			if (context != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.tip);
				alert.setMessage(err);
				alert.setPositiveButton(android.R.string.ok, null);
				alert.setCancelable(false);
				alert.show();
			} else {
				ToastUtils.showToast(err);
			}
		}
	}

	/**
	 * The field is set when the class initialises, before any static entry point can call
	 * runImport or runExport.
	 */
	public final static DataTransfer instance = new DataTransfer();
}
