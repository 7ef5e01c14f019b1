package com.velneria.accountbook.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function2;

// Adapts a two-argument function returning a Boolean to a touch listener
final class TouchListenerAdapter implements View.OnTouchListener {
   private final Function2 function;

   TouchListenerAdapter(Function2 function) {
      this.function = function;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // The function must return a non-null Boolean: null fails on unboxing and any other type
      // fails the cast.
      Object result = this.function.invoke(view, event);
      return (Boolean) result;
   }
}
