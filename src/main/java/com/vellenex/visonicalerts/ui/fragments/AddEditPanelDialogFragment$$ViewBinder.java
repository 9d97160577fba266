/*
 * Binds the add/edit panel dialog's views into the fragment's fields, wires its button click, and
 * returns an unbinder that reverses both. bind looks up each required view by id in the source,
 * casts it to the field's type and assigns it. The button view is kept in the unbinder so that its
 * click listener can be cleared later. unbind may run only once per bind, because it drops the
 * target reference when it finishes.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class AddEditPanelDialogFragment$$ViewBinder<T extends AddEditPanelDialogFragment> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id or a wrong view type fails here with a message
   * naming the field, rather than leaving a field null.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.add_panel_button, "field 'addPanelButton' and method 'onAddPanelClicked'");
    target.addPanelButton = (Button) finder.castView(view, R.id.add_panel_button, "field 'addPanelButton'");
    unbinder.addPanelButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches onAddPanelClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddPanelClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.panelId, "field 'panelId'");
    target.panelId = (TextView) finder.castView(view, R.id.panelId, "field 'panelId'");
    view = finder.findRequiredView(source, R.id.panelIdLayout, "field 'panelIdLayout'");
    target.panelIdLayout = (TextInputLayout) finder.castView(view, R.id.panelIdLayout, "field 'panelIdLayout'");
    view = finder.findRequiredView(source, R.id.panelAliasLayout, "field 'panelAliasLayout'");
    target.panelAliasLayout = (TextInputLayout) finder.castView(view, R.id.panelAliasLayout, "field 'panelAliasLayout'");
    view = finder.findRequiredView(source, R.id.panelAlias, "field 'panelAlias'");
    target.panelAlias = (TextView) finder.castView(view, R.id.panelAlias, "field 'panelAlias'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears bindings they add.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddEditPanelDialogFragment> implements Unbinder {
    private T target;

    View addPanelButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is set to null after the first unbind, so a second call throws instead of touching
      // fields that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The listener is removed before the fields are nulled, so the button cannot call back into a
     * fragment whose views are gone.
     */
    protected void unbind(T target) {
      addPanelButtonView.setOnClickListener(null);
      target.addPanelButton = null;
      target.panelId = null;
      target.panelIdLayout = null;
      target.panelAliasLayout = null;
      target.panelAlias = null;
    }
  }
}
