/*
 * Captures the generic list type of License so that Gson can build License objects from JSON.
 */
package com.velneria.accountbook.ui.activity.setting;

import com.google.gson.reflect.TypeToken;

import com.velneria.accountbook.model.License;

import java.util.List;

public final class LicenseListType extends TypeToken<List<? extends License>> {
  LicenseListType() {
  }
}
