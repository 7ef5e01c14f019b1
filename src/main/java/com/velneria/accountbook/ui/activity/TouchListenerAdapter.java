package com.velneria.accountbook.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import f.x.c.c_2;

// Adapts a two-argument function returning a Boolean to a touch listener
final class TouchListenerAdapter implements View.OnTouchListener {
   private final c_2 function;

   TouchListenerAdapter(c_2 function) {
      this.function = function;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // The function must return a non-null Boolean: null fails on unboxing and any other type
      // fails the cast.
      Object result = this.function.a(view, event);
      return (Boolean) result;
   }
}
