/*
 * Fills the view fields of a StatsFragment from its inflated layout by resource id, on top of the
 * fields the base functional fragment binder fills, and clears them again on unbind. bind runs the
 * base bind first. It then finds each required view in source, casts it to the field's type,
 * stores it on the target and returns the unbinder. createUnbinder supplies the InnerUnbinder
 * subclass, whose unbind lets the base clear its own fields before setting each field declared
 * here back to null.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;

/**
 * The type parameter lets a subclass of StatsFragment reuse this binder; the bound fields are
 * reached through the StatsFragment members of T.
 */
public class StatsFragment$$ViewBinder<T extends StatsFragment> extends BaseFunctionalFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The base bind runs first, so inherited fields are bound before these. The cast expects the
    // unbinder it returns to be an InnerUnbinder and throws ClassCastException if it is not.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    // One local is reused for every lookup; each pair of lines below finds a view and then stores
    // it, typed, on the target.
    View view;
    // findRequiredView fails with an exception naming the quoted field if the id is absent from
    // source, so a layout without any one of these ids stops binding instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.fragment_stats_troubles_count, "field 'troublesCountView'");
    // castView converts the view to the field's declared type, here TextView, and reports the same
    // field description if the view has another type.
    target.troublesCountView = finder.castView(view, R.id.fragment_stats_troubles_count, "field 'troublesCountView'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alarms_count, "field 'alarmsCountView'");
    target.alarmsCountView = finder.castView(view, R.id.fragment_stats_alarms_count, "field 'alarmsCountView'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alerts_count, "field 'alertsCountView'");
    target.alertsCountView = finder.castView(view, R.id.fragment_stats_alerts_count, "field 'alertsCountView'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event_action, "field 'lastEventAction'");
    target.lastEventAction = finder.castView(view, R.id.fragment_stats_last_event_action, "field 'lastEventAction'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event_action_text, "field 'lastEventActionText'");
    target.lastEventActionText = finder.castView(view, R.id.fragment_stats_last_event_action_text, "field 'lastEventActionText'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event_user, "field 'lastEventUser'");
    target.lastEventUser = finder.castView(view, R.id.fragment_stats_last_event_user, "field 'lastEventUser'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event_time, "field 'lastEventTime'");
    target.lastEventTime = finder.castView(view, R.id.fragment_stats_last_event_time, "field 'lastEventTime'");
    view = finder.findRequiredView(source, R.id.fragment_stats_all_is_well_container, "field 'allIsWellContainer'");
    target.allIsWellContainer = finder.castView(view, R.id.fragment_stats_all_is_well_container, "field 'allIsWellContainer'");
    view = finder.findRequiredView(source, R.id.fragment_stats_troubles_count_card, "field 'troublesCountCard'");
    target.troublesCountCard = finder.castView(view, R.id.fragment_stats_troubles_count_card, "field 'troublesCountCard'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alerts_count_card, "field 'alertsCountCard'");
    target.alertsCountCard = finder.castView(view, R.id.fragment_stats_alerts_count_card, "field 'alertsCountCard'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alarms_count_card, "field 'alarmsCountCard'");
    target.alarmsCountCard = finder.castView(view, R.id.fragment_stats_alarms_count_card, "field 'alarmsCountCard'");
    view = finder.findRequiredView(source, R.id.fragment_stats_stats_container, "field 'statsContainer'");
    target.statsContainer = finder.castView(view, R.id.fragment_stats_stats_container, "field 'statsContainer'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event, "field 'lastEvent'");
    target.lastEvent = finder.castView(view, R.id.fragment_stats_last_event, "field 'lastEvent'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alarms_image, "field 'alarmsImage'");
    target.alarmsImage = finder.castView(view, R.id.fragment_stats_alarms_image, "field 'alarmsImage'");
    view = finder.findRequiredView(source, R.id.fragment_stats_alerts_image, "field 'alertsImage'");
    target.alertsImage = finder.castView(view, R.id.fragment_stats_alerts_image, "field 'alertsImage'");
    view = finder.findRequiredView(source, R.id.fragment_stats_troubles_image, "field 'troublesImage'");
    target.troublesImage = finder.castView(view, R.id.fragment_stats_troubles_image, "field 'troublesImage'");
    view = finder.findRequiredView(source, R.id.fragment_stats_last_event_loading, "field 'lastEventLoading'");
    // The two loading indicators are plain View fields, so the found view is stored without a
    // cast.
    target.lastEventLoading = view;
    view = finder.findRequiredView(source, R.id.fragment_stats_stats_loading, "field 'statsLoading'");
    target.statsLoading = view;
    view = finder.findRequiredView(source, R.id.fragment_stats_view_all, "field 'viewAll'");
    target.viewAll = finder.castView(view, R.id.fragment_stats_view_all, "field 'viewAll'");
    // The unbinder that came from the base bind is handed back, so the caller holds a single
    // object for unbinding both base and subclass fields.
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    // Returns the subclass unbinder so that its unbind method, below, covers the fields declared
    // in this class as well as the inherited ones.
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends StatsFragment> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base fields are cleared first, then each field bound here is set to null, so the
      // fragment keeps no reference to views of a layout that has gone.
      super.unbind(target);

      target.troublesCountView = null;
      target.alarmsCountView = null;
      target.alertsCountView = null;
      target.lastEventAction = null;
      target.lastEventActionText = null;
      target.lastEventUser = null;
      target.lastEventTime = null;
      target.allIsWellContainer = null;
      target.troublesCountCard = null;
      target.alertsCountCard = null;
      target.alarmsCountCard = null;
      target.statsContainer = null;
      target.lastEvent = null;
      target.alarmsImage = null;
      target.alertsImage = null;
      target.troublesImage = null;
      target.lastEventLoading = null;
      target.statsLoading = null;
      target.viewAll = null;
    }
  }
}
