/*
 * Wires LoginUserCodeFragment's views to its fields and click handlers, and returns an unbinder
 * that undoes the wiring. bind looks up the title and user code text views and stores them
 * straight on the fragment. It then looks up the login, ten digit and backspace buttons, gives
 * each a listener that forwards to the matching fragment method, and keeps each button on the
 * InnerUnbinder. unbind on that object clears the two fragment fields and removes all twelve
 * listeners, and may be called only once per bind.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class LoginUserCodeFragment$$ViewBinder<T extends LoginUserCodeFragment> implements ViewBinder<T> {
  /**
   * Each lookup is a required one, so a layout missing any of these ids fails here; the quoted
   * string names the field or method for that failure's message. The same local view is reused for
   * every lookup, so each button must be stored on the unbinder before the next lookup overwrites
   * it.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'tittleTextView'");
    target.tittleTextView = finder.castView(view, R.id.title, "field 'tittleTextView'");
    view = finder.findRequiredView(source, R.id.user_code_text_view, "field 'userCodeTextView'");
    target.userCodeTextView = finder.castView(view, R.id.user_code_text_view, "field 'userCodeTextView'");
    view = finder.findRequiredView(source, R.id.login_button, "method 'doLogin'");
    unbinder.loginButton = view;
    // The debouncing listener routes the click to doClick, which calls the fragment method. The
    // same pattern repeats for each digit button and the backspace button.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.digit0_button, "method 'push0'");
    unbinder.digit0Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push0();
      }
    });
    view = finder.findRequiredView(source, R.id.digit1_button, "method 'push1'");
    unbinder.digit1Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push1();
      }
    });
    view = finder.findRequiredView(source, R.id.digit2_button, "method 'push2'");
    unbinder.digit2Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push2();
      }
    });
    view = finder.findRequiredView(source, R.id.digit3_button, "method 'push3'");
    unbinder.digit3Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push3();
      }
    });
    view = finder.findRequiredView(source, R.id.digit4_button, "method 'push4'");
    unbinder.digit4Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push4();
      }
    });
    view = finder.findRequiredView(source, R.id.digit5_button, "method 'push5'");
    unbinder.digit5Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push5();
      }
    });
    view = finder.findRequiredView(source, R.id.digit6_button, "method 'push6'");
    unbinder.digit6Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push6();
      }
    });
    view = finder.findRequiredView(source, R.id.digit7_button, "method 'push7'");
    unbinder.digit7Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push7();
      }
    });
    view = finder.findRequiredView(source, R.id.digit8_button, "method 'push8'");
    unbinder.digit8Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push8();
      }
    });
    view = finder.findRequiredView(source, R.id.digit9_button, "method 'push9'");
    unbinder.digit9Button = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.push9();
      }
    });
    view = finder.findRequiredView(source, R.id.backspace_button, "method 'pop'");
    unbinder.backspaceButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pop();
      }
    });
    return unbinder;
  }

  /**
   * Hook that lets a subclass supply its own InnerUnbinder; bind stores the button views on
   * whatever this returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound fragment and the button views so the click listeners can be removed later.
   */
  protected static class InnerUnbinder<T extends LoginUserCodeFragment> implements Unbinder {
    /**
     * Set to null after the first unbind, which is how a repeated call is detected.
     */
    private T target;

    View loginButton;

    View digit0Button;

    View digit1Button;

    View digit2Button;

    View digit3Button;

    View digit4Button;

    View digit5Button;

    View digit6Button;

    View digit7Button;

    View digit8Button;

    View digit9Button;

    View backspaceButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The null check throws on a repeat call. target is nulled only after unbind(target) has run,
     * so the overridable step always receives the fragment.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the fragment's two text view fields and removes the click listener from every button
     * stored during bind; the button fields on this object stay set.
     */
    protected void unbind(T target) {
      target.tittleTextView = null;
      target.userCodeTextView = null;

      loginButton.setOnClickListener(null);
      digit0Button.setOnClickListener(null);
      digit1Button.setOnClickListener(null);
      digit2Button.setOnClickListener(null);
      digit3Button.setOnClickListener(null);
      digit4Button.setOnClickListener(null);
      digit5Button.setOnClickListener(null);
      digit6Button.setOnClickListener(null);
      digit7Button.setOnClickListener(null);
      digit8Button.setOnClickListener(null);
      digit9Button.setOnClickListener(null);
      backspaceButton.setOnClickListener(null);
    }
  }
}
