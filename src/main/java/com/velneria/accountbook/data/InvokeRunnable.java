/*
 * Wraps a Kotlin Function0 as a Runnable whose run invokes it and throws NullPointerException when
 * it returns null.
 */
package com.velneria.accountbook.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class InvokeRunnable implements Runnable
{
  private final Function0 source;

  InvokeRunnable(Function0 source)
  {
    this.source = source;
  }

  @Override
  public final void run()
  {
    Intrinsics.checkNotNullExpressionValue(source.invoke(), "invoke(...)");
  }
}
