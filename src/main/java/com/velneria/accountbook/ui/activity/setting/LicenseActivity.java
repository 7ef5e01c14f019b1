/*
 * Shows the open-source license list. loadLicenses reads a bundled JSON asset and parses it with
 * Gson into License objects. onPostSetup hands that list to a LicenseAdapter inside a vertical
 * RecyclerView, and refresh only scrolls the list back to the top.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.util.ToastUtils;

import com.google.gson.Gson;

import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.model.License;
import com.velneria.accountbook.adapter.LicenseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public final class LicenseActivity extends BaseActivity {

  public static final Launcher Companion = new Launcher();
  private HashMap viewCache;

  /**
   * Joins the asset's lines without separators, which leaves the JSON meaning intact because line
   * breaks there are only whitespace. An IOException while opening or reading shows an error toast
   * and returns an empty list, so the adapter still receives a list.
   */
  private final List<License> loadLicenses() {
    List<License> licenseGoogleReleaseReport = null;
    try (InputStream is = this.getAssets().open("license/licenseGoogleReleaseReport.json")) {
      StringBuilder sb = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));

      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
        sb.append(line);
      }

      Gson gson = new Gson();
      String json = sb.toString();
      // LicenseListType carries the full generic List type, so Gson builds License elements
      // instead of generic maps.
      Object licenses = gson.fromJson(json, (new LicenseListType()).getType());
      licenseGoogleReleaseReport = (List)licenses;

    }catch (IOException e) {
      e.printStackTrace();
      ToastUtils.showToastRes(com.velneria.chaojiwudi.R.string.error);
      return kotlin.collections.CollectionsKt.emptyList();
    }
    return  licenseGoogleReleaseReport;
  }

  /**
   * After the base refresh, smoothly scrolls back to the first license.
   */
  @Override
  public void refresh() {
    super.refresh();
    ((RecyclerView)this.findCachedView(R.id.rv)).smoothScrollToPosition(0);
  }

  // Caches view lookups by id.
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  protected int getLayoutId() {
    return com.velneria.chaojiwudi.R.layout.activity_license;
  }

  @Override
  protected void onPostSetup() {
    super.onPostSetup();
    this.setToolbarTitle(this.getString(com.velneria.chaojiwudi.R.string.open_source_license));
    RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getThemedContext()));
    BaseQuickAdapter<License, BaseViewHolder> adapter = new LicenseAdapter();
    // The asset is read and parsed on the calling thread before the adapter is attached to the
    // list.
    adapter.setNewData(this.loadLicenses());
    RecyclerView listView = (RecyclerView)this.findCachedView(R.id.rv);
    listView.setAdapter(adapter);
  }

  public static final class Launcher {
    private Launcher() {
    }

    /**
     * Opens the license screen with an explicit intent that carries no extras.
     */
    public final void start(Context context) {
      Intent intent = new Intent(context, LicenseActivity.class);
      context.startActivity(intent);
    }
  }
}
