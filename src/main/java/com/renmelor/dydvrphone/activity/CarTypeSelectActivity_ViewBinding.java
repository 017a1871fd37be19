/*
 * Connects CarTypeSelectActivity to its layout: it fills one status ImageView field and 35
 * LinearLayout fields on the activity, and sends clicks on 51 views to the activity's one
 * onViewClicked method. Of the clickable views, 35 are the LinearLayout fields. The other 16,
 * including tvCarSelect, have no field on the activity and are kept only here. The two-argument
 * constructor does every lookup in one pass and stores each clickable view privately. unbind can
 * be called once: it nulls the activity's fields, then detaches each listener and drops each
 * stored view.
 */
package com.renmelor.dydvrphone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class CarTypeSelectActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first by unbind. A null value means the bindings are gone
   * and makes any further unbind throw.
   */
  private CarTypeSelectActivity target;

  /**
   * One private reference for each LinearLayout field that also takes clicks, 35 in all. They
   * mirror the activity fields so unbind can still detach the listeners after those fields are
   * nulled.
   */
  private View llDY350T6TcsProSpainView;
  private View llDY150TDGView;
  private View llDY150TArgentinaView;
  private View llDY125TProView;
  private View llDY125TProKoreaView;
  private View llDY350T6TcsProView;
  private View llDY350T6TcsProJordanView;
  private View llMTMADV400View;
  private View llTP0014_87_0055View;
  private View llTP0014_87_0056View;
  private View llTJ0073_87_0051View;
  private View llTJ0039_87_0057_32GView;
  private View llTJ0039_87_0056_32GView;
  private View llTJ0073_87_0052_32GView;
  private View llTJ0039_87_0052_32GView;
  private View llTJ0105_87_0051_32GView;
  private View llTJ0039_87_0053_32GView;
  private View llTJ0039_87_0058_32GView;
  private View llTP0014_87_0057_32GView;
  private View llTJ0039_87_0060View;
  private View llTJ0073_87_0053View;
  private View llTJ0039_87_0059View;
  private View llTP0014_87_0058View;
  private View llTP0003_87_0052View;
  private View llTJ0157_87View;
  private View llTJ0159_87View;
  private View llTJ0073_87_0056View;
  private View llTP0003_87_0054View;
  private View llTP0030_87View;
  private View llTP0031_87View;
  private View llTP0032_87View;
  private View llTJ0073_87_0057View;
  private View llTJ0039_87_0056_16GView;
  private View llTJ0039_87_0061View;
  private View llTJ0039_87_0062View;
  /**
   * The 16 clickable views that have no activity field, named as they stand. Each is written once
   * in the constructor and read only by unbind.
   */
  private View view7f08012b;
  private View view7f080126;
  private View view7f080133;
  private View view7f08012a;
  private View view7f080132;
  private View view7f080137;
  private View view7f080136;
  private View view7f080135;
  private View view7f080131;
  private View view7f08012d;
  private View view7f080124;
  private View view7f08024e;
  private View view7f080127;
  private View view7f080128;
  private View view7f080134;
  private View view7f080125;

  public CarTypeSelectActivity_ViewBinding(CarTypeSelectActivity target) {
    // Binds against the activity window's decor view, which holds whatever layout the activity has
    // set. Call this only after that layout is in place; otherwise the required lookups below
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Runs 52 lookups in a fixed order: the status icon, then the 35 field-backed entries, then the
   * 16 listener-only entries. Any failed lookup or cast throws partway through. The fields and
   * listeners set before that point stay set, and no binding object is returned that could clear
   * them.
   */
  public CarTypeSelectActivity_ViewBinding(final CarTypeSelectActivity target, View source) {
    this.target = target;

    // The only view with a field but no click handler, so nothing is stored for it here and unbind
    // just nulls the activity field.
    target.ivSocketstatus = Utils.findRequiredViewAsType(source, R.id.ivSocketStatus, "field 'ivSocketstatus'", ImageView.class);
    // findRequiredView throws IllegalStateException if the id is missing under source. The quoted
    // text names the field and method in the error message, so it is the first clue to look at
    // when a layout changes.
    View view = Utils.findRequiredView(source, R.id.ll_DY350T_6_TCS_PRO_Spain, "field 'llDY350T6TcsProSpain' and method 'onViewClicked'");
    // castView checks the found view against LinearLayout and throws IllegalStateException on a
    // mismatch, for example if the layout turns this entry into a TextView.
    target.llDY350T6TcsProSpain = Utils.castView(view, R.id.ll_DY350T_6_TCS_PRO_Spain, "field 'llDY350T6TcsProSpain'", LinearLayout.class);
    // Stored so unbind can still reach this view after target.llDY350T6TcsProSpain has been
    // nulled.
    llDY350T6TcsProSpainView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances: the first click
    // disables it, and a runnable posted to the main thread re-enables it. Two taps on different
    // entries inside that window reach onViewClicked only once, for the first tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this class calls the same method and passes the tapped view, so
        // onViewClicked has to tell the entries apart from the view or its id.
        target.onViewClicked(p0);
      }
    });
    // The anonymous listeners capture only the final target, not view, so reusing view for the
    // next lookup leaves the earlier listeners unchanged.
    view = Utils.findRequiredView(source, R.id.ll_DY150T_D_G, "field 'llDY150TDG' and method 'onViewClicked'");
    target.llDY150TDG = Utils.castView(view, R.id.ll_DY150T_D_G, "field 'llDY150TDG'", LinearLayout.class);
    llDY150TDGView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Each entry follows the same four steps: required lookup, typed cast into the activity field,
    // private copy, debounced listener. Without the private copy, unbind would throw
    // NullPointerException when it reaches this entry.
    view = Utils.findRequiredView(source, R.id.ll_DY150T_argentina, "field 'llDY150TArgentina' and method 'onViewClicked'");
    target.llDY150TArgentina = Utils.castView(view, R.id.ll_DY150T_argentina, "field 'llDY150TArgentina'", LinearLayout.class);
    llDY150TArgentinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Id and field spelling need not match: here the id contains _36_ but the field is
    // llDY125TPro. The id must exist in R, and the field must exist on CarTypeSelectActivity with
    // a type that accepts a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_DY125T_36_Pro, "field 'llDY125TPro' and method 'onViewClicked'");
    target.llDY125TPro = Utils.castView(view, R.id.ll_DY125T_36_Pro, "field 'llDY125TPro'", LinearLayout.class);
    llDY125TProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Lookups search the whole hierarchy below source, not only its direct children, so entries
    // can sit inside nested layouts.
    view = Utils.findRequiredView(source, R.id.ll_DY125T_36_Pro_Korea, "field 'llDY125TProKorea' and method 'onViewClicked'");
    target.llDY125TProKorea = Utils.castView(view, R.id.ll_DY125T_36_Pro_Korea, "field 'llDY125TProKorea'", LinearLayout.class);
    llDY125TProKoreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Lookups run in field order. The order only decides which error surfaces first when several
    // ids are missing, since the listeners do not depend on each other.
    view = Utils.findRequiredView(source, R.id.ll_DY350T_6_TCS_PRO, "field 'llDY350T6TcsPro' and method 'onViewClicked'");
    target.llDY350T6TcsPro = Utils.castView(view, R.id.ll_DY350T_6_TCS_PRO, "field 'llDY350T6TcsPro'", LinearLayout.class);
    llDY350T6TcsProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Removing an entry means deleting its block here, its private field, the line that nulls its
    // activity field and its detach pair in unbind; adding one needs the same four pieces.
    view = Utils.findRequiredView(source, R.id.ll_DY350T_6_TCS_PRO_Jordan, "field 'llDY350T6TcsProJordan' and method 'onViewClicked'");
    target.llDY350T6TcsProJordan = Utils.castView(view, R.id.ll_DY350T_6_TCS_PRO_Jordan, "field 'llDY350T6TcsProJordan'", LinearLayout.class);
    llDY350T6TcsProJordanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_MTM_ADV400, "field 'llMTMADV400' and method 'onViewClicked'");
    target.llMTMADV400 = Utils.castView(view, R.id.ll_MTM_ADV400, "field 'llMTMADV400'", LinearLayout.class);
    llMTMADV400View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here on, each field name keeps the underscores of its id, with ll_ shortened to ll; for
    // example, ll_TP0014_87_0055 becomes llTP0014_87_0055.
    view = Utils.findRequiredView(source, R.id.ll_TP0014_87_0055, "field 'llTP0014_87_0055' and method 'onViewClicked'");
    target.llTP0014_87_0055 = Utils.castView(view, R.id.ll_TP0014_87_0055, "field 'llTP0014_87_0055'", LinearLayout.class);
    llTP0014_87_0055View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Every block uses the required form of lookup, with no optional binding, so a layout that
    // lacks any of these ids cannot be used with this class.
    view = Utils.findRequiredView(source, R.id.ll_TP0014_87_0056, "field 'llTP0014_87_0056' and method 'onViewClicked'");
    target.llTP0014_87_0056 = Utils.castView(view, R.id.ll_TP0014_87_0056, "field 'llTP0014_87_0056'", LinearLayout.class);
    llTP0014_87_0056View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The quoted descriptions are used only in error messages and have no effect on binding. Keep
    // them in step with the field names so failures point to the right place.
    view = Utils.findRequiredView(source, R.id.ll_TJ0073_87_0051, "field 'llTJ0073_87_0051' and method 'onViewClicked'");
    target.llTJ0073_87_0051 = Utils.castView(view, R.id.ll_TJ0073_87_0051, "field 'llTJ0073_87_0051'", LinearLayout.class);
    llTJ0073_87_0051View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Entries whose names differ only in a suffix such as _32G or _16G are separate views, each
    // with its own id and listener; nothing here groups them.
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0057_32G, "field 'llTJ0039_87_0057_32G' and method 'onViewClicked'");
    target.llTJ0039_87_0057_32G = Utils.castView(view, R.id.ll_TJ0039_87_0057_32G, "field 'llTJ0039_87_0057_32G'", LinearLayout.class);
    llTJ0039_87_0057_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0056_32G, "field 'llTJ0039_87_0056_32G' and method 'onViewClicked'");
    target.llTJ0039_87_0056_32G = Utils.castView(view, R.id.ll_TJ0039_87_0056_32G, "field 'llTJ0039_87_0056_32G'", LinearLayout.class);
    llTJ0039_87_0056_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0073_87_0052_32G, "field 'llTJ0073_87_0052_32G' and method 'onViewClicked'");
    target.llTJ0073_87_0052_32G = Utils.castView(view, R.id.ll_TJ0073_87_0052_32G, "field 'llTJ0073_87_0052_32G'", LinearLayout.class);
    llTJ0073_87_0052_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // setOnClickListener also makes the view clickable, so taps are delivered even if the layout
    // did not mark this entry clickable.
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0052_32G, "field 'llTJ0039_87_0052_32G' and method 'onViewClicked'");
    target.llTJ0039_87_0052_32G = Utils.castView(view, R.id.ll_TJ0039_87_0052_32G, "field 'llTJ0039_87_0052_32G'", LinearLayout.class);
    llTJ0039_87_0052_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Each entry gets its own anonymous listener object, 51 in total. Each holds the final target,
    // so the callback reaches the activity that was passed to the constructor.
    view = Utils.findRequiredView(source, R.id.ll_TJ0105_87_0051_32G, "field 'llTJ0105_87_0051_32G' and method 'onViewClicked'");
    target.llTJ0105_87_0051_32G = Utils.castView(view, R.id.ll_TJ0105_87_0051_32G, "field 'llTJ0105_87_0051_32G'", LinearLayout.class);
    llTJ0105_87_0051_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0053_32G, "field 'llTJ0039_87_0053_32G' and method 'onViewClicked'");
    target.llTJ0039_87_0053_32G = Utils.castView(view, R.id.ll_TJ0039_87_0053_32G, "field 'llTJ0039_87_0053_32G'", LinearLayout.class);
    llTJ0039_87_0053_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0058_32G, "field 'llTJ0039_87_0058_32G' and method 'onViewClicked'");
    target.llTJ0039_87_0058_32G = Utils.castView(view, R.id.ll_TJ0039_87_0058_32G, "field 'llTJ0039_87_0058_32G'", LinearLayout.class);
    llTJ0039_87_0058_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0014_87_0057_32G, "field 'llTP0014_87_0057_32G' and method 'onViewClicked'");
    target.llTP0014_87_0057_32G = Utils.castView(view, R.id.ll_TP0014_87_0057_32G, "field 'llTP0014_87_0057_32G'", LinearLayout.class);
    llTP0014_87_0057_32GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A tap here first passes the shared debounce, then reaches onViewClicked on the main thread
    // with this LinearLayout as p0.
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0060, "field 'llTJ0039_87_0060' and method 'onViewClicked'");
    target.llTJ0039_87_0060 = Utils.castView(view, R.id.ll_TJ0039_87_0060, "field 'llTJ0039_87_0060'", LinearLayout.class);
    llTJ0039_87_0060View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Binding reads and changes no view state except the click listener; the visibility and
    // selection of these entries are left to the activity.
    view = Utils.findRequiredView(source, R.id.ll_TJ0073_87_0053, "field 'llTJ0073_87_0053' and method 'onViewClicked'");
    target.llTJ0073_87_0053 = Utils.castView(view, R.id.ll_TJ0073_87_0053, "field 'llTJ0073_87_0053'", LinearLayout.class);
    llTJ0073_87_0053View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0059, "field 'llTJ0039_87_0059' and method 'onViewClicked'");
    target.llTJ0039_87_0059 = Utils.castView(view, R.id.ll_TJ0039_87_0059, "field 'llTJ0039_87_0059'", LinearLayout.class);
    llTJ0039_87_0059View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0014_87_0058, "field 'llTP0014_87_0058' and method 'onViewClicked'");
    target.llTP0014_87_0058 = Utils.castView(view, R.id.ll_TP0014_87_0058, "field 'llTP0014_87_0058'", LinearLayout.class);
    llTP0014_87_0058View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0003_87_0052, "field 'llTP0003_87_0052' and method 'onViewClicked'");
    target.llTP0003_87_0052 = Utils.castView(view, R.id.ll_TP0003_87_0052, "field 'llTP0003_87_0052'", LinearLayout.class);
    llTP0003_87_0052View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // While bound, p0 is the same object as target.llTJ0157_87, so onViewClicked can match it
    // either by reference or by getId().
    view = Utils.findRequiredView(source, R.id.ll_TJ0157_87, "field 'llTJ0157_87' and method 'onViewClicked'");
    target.llTJ0157_87 = Utils.castView(view, R.id.ll_TJ0157_87, "field 'llTJ0157_87'", LinearLayout.class);
    llTJ0157_87View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0159_87, "field 'llTJ0159_87' and method 'onViewClicked'");
    target.llTJ0159_87 = Utils.castView(view, R.id.ll_TJ0159_87, "field 'llTJ0159_87'", LinearLayout.class);
    llTJ0159_87View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0073_87_0056, "field 'llTJ0073_87_0056' and method 'onViewClicked'");
    target.llTJ0073_87_0056 = Utils.castView(view, R.id.ll_TJ0073_87_0056, "field 'llTJ0073_87_0056'", LinearLayout.class);
    llTJ0073_87_0056View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0003_87_0054, "field 'llTP0003_87_0054' and method 'onViewClicked'");
    target.llTP0003_87_0054 = Utils.castView(view, R.id.ll_TP0003_87_0054, "field 'llTP0003_87_0054'", LinearLayout.class);
    llTP0003_87_0054View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // TP0030_87, TP0031_87 and TP0032_87 are three separate entries bound one after another, and
    // each needs its own id in the layout.
    view = Utils.findRequiredView(source, R.id.ll_TP0030_87, "field 'llTP0030_87' and method 'onViewClicked'");
    target.llTP0030_87 = Utils.castView(view, R.id.ll_TP0030_87, "field 'llTP0030_87'", LinearLayout.class);
    llTP0030_87View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0031_87, "field 'llTP0031_87' and method 'onViewClicked'");
    target.llTP0031_87 = Utils.castView(view, R.id.ll_TP0031_87, "field 'llTP0031_87'", LinearLayout.class);
    llTP0031_87View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TP0032_87, "field 'llTP0032_87' and method 'onViewClicked'");
    target.llTP0032_87 = Utils.castView(view, R.id.ll_TP0032_87, "field 'llTP0032_87'", LinearLayout.class);
    llTP0032_87View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0073_87_0057, "field 'llTJ0073_87_0057' and method 'onViewClicked'");
    target.llTJ0073_87_0057 = Utils.castView(view, R.id.ll_TJ0073_87_0057, "field 'llTJ0073_87_0057'", LinearLayout.class);
    llTJ0073_87_0057View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0056_16G, "field 'llTJ0039_87_0056_16G' and method 'onViewClicked'");
    target.llTJ0039_87_0056_16G = Utils.castView(view, R.id.ll_TJ0039_87_0056_16G, "field 'llTJ0039_87_0056_16G'", LinearLayout.class);
    llTJ0039_87_0056_16GView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0061, "field 'llTJ0039_87_0061' and method 'onViewClicked'");
    target.llTJ0039_87_0061 = Utils.castView(view, R.id.ll_TJ0039_87_0061, "field 'llTJ0039_87_0061'", LinearLayout.class);
    llTJ0039_87_0061View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Last field-backed entry. The entries after it take clicks but have no activity field.
    view = Utils.findRequiredView(source, R.id.ll_TJ0039_87_0062, "field 'llTJ0039_87_0062' and method 'onViewClicked'");
    target.llTJ0039_87_0062 = Utils.castView(view, R.id.ll_TJ0039_87_0062, "field 'llTJ0039_87_0062'", LinearLayout.class);
    llTJ0039_87_0062View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Listener-only entry: the description names only the method because there is no field to
    // fill, so there is no castView and no type check. After this, the view is reachable only
    // through view7f08012b.
    view = Utils.findRequiredView(source, R.id.ll_DY150T_L_S, "method 'onViewClicked'");
    view7f08012b = view;
    // Uses the same shared debounce as the field-backed entries, so a tap here followed quickly by
    // a tap on an entry above still produces only one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Listener-only ids are still required: a layout without ll_DY150T_37 makes this constructor
    // throw, even though no field depends on it.
    view = Utils.findRequiredView(source, R.id.ll_DY150T_37, "method 'onViewClicked'");
    view7f080126 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_PRO, "method 'onViewClicked'");
    view7f080133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY150T_H_S, "method 'onViewClicked'");
    view7f08012a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_H_A, "method 'onViewClicked'");
    view7f080132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The activity holds no field for these entries, so onViewClicked can identify them only by
    // the view or its id.
    view = Utils.findRequiredView(source, R.id.ll_DY350T_TCS_S, "method 'onViewClicked'");
    view7f080137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_TCS_H, "method 'onViewClicked'");
    view7f080136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_TCS, "method 'onViewClicked'");
    view7f080135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_H, "method 'onViewClicked'");
    view7f080131 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The name view7f08012d is used only inside this class; renaming it touches only this block
    // and its pair in unbind.
    view = Utils.findRequiredView(source, R.id.ll_DY350T, "method 'onViewClicked'");
    view7f08012d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY150T, "method 'onViewClicked'");
    view7f080124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvCarSelect is bound as a plain View with no cast, so any widget type works here. Its clicks
    // go to the same onViewClicked as the car entries.
    view = Utils.findRequiredView(source, R.id.tvCarSelect, "method 'onViewClicked'");
    view7f08024e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY150T_37_pro_tcs, "method 'onViewClicked'");
    view7f080127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY150T_A, "method 'onViewClicked'");
    view7f080128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_DY350T_Q, "method 'onViewClicked'");
    view7f080134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Final lookup. Once the constructor returns, all 51 listeners are live and stay that way
    // until unbind detaches them.
    view = Utils.findRequiredView(source, R.id.ll_DY150T_36_vic, "method 'onViewClicked'");
    view7f080125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local first because this.target is cleared two lines down, while the fields
    // below are still nulled through the local.
    CarTypeSelectActivity target = this.target;
    // A repeat call throws IllegalStateException here, before it can reach the stored views, which
    // are null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so even if a later step throws, the next call is rejected by
    // the check above.
    this.target = null;

    // Nulls all 36 activity fields, including ivSocketstatus. After unbind, the activity gets
    // NullPointerException if it uses these fields.
    target.ivSocketstatus = null;
    target.llDY350T6TcsProSpain = null;
    target.llDY150TDG = null;
    target.llDY150TArgentina = null;
    target.llDY125TPro = null;
    target.llDY125TProKorea = null;
    target.llDY350T6TcsPro = null;
    target.llDY350T6TcsProJordan = null;
    target.llMTMADV400 = null;
    target.llTP0014_87_0055 = null;
    target.llTP0014_87_0056 = null;
    target.llTJ0073_87_0051 = null;
    target.llTJ0039_87_0057_32G = null;
    target.llTJ0039_87_0056_32G = null;
    target.llTJ0073_87_0052_32G = null;
    target.llTJ0039_87_0052_32G = null;
    target.llTJ0105_87_0051_32G = null;
    target.llTJ0039_87_0053_32G = null;
    target.llTJ0039_87_0058_32G = null;
    target.llTP0014_87_0057_32G = null;
    target.llTJ0039_87_0060 = null;
    target.llTJ0073_87_0053 = null;
    target.llTJ0039_87_0059 = null;
    target.llTP0014_87_0058 = null;
    target.llTP0003_87_0052 = null;
    target.llTJ0157_87 = null;
    target.llTJ0159_87 = null;
    target.llTJ0073_87_0056 = null;
    target.llTP0003_87_0054 = null;
    target.llTP0030_87 = null;
    target.llTP0031_87 = null;
    target.llTP0032_87 = null;
    target.llTJ0073_87_0057 = null;
    target.llTJ0039_87_0056_16G = null;
    target.llTJ0039_87_0061 = null;
    target.llTJ0039_87_0062 = null;

    // Detaching each listener stops the view from holding a callback that references the activity;
    // only then is the stored reference dropped. Within each pair the order matters, because
    // nulling first would make the detach call fail.
    llDY350T6TcsProSpainView.setOnClickListener(null);
    llDY350T6TcsProSpainView = null;
    // The pairs follow the constructor's order. That order is not needed for correctness, but it
    // makes it easy to check that every stored view is cleared.
    llDY150TDGView.setOnClickListener(null);
    llDY150TDGView = null;
    llDY150TArgentinaView.setOnClickListener(null);
    llDY150TArgentinaView = null;
    llDY125TProView.setOnClickListener(null);
    llDY125TProView = null;
    llDY125TProKoreaView.setOnClickListener(null);
    llDY125TProKoreaView = null;
    llDY350T6TcsProView.setOnClickListener(null);
    llDY350T6TcsProView = null;
    llDY350T6TcsProJordanView.setOnClickListener(null);
    llDY350T6TcsProJordanView = null;
    llMTMADV400View.setOnClickListener(null);
    llMTMADV400View = null;
    llTP0014_87_0055View.setOnClickListener(null);
    llTP0014_87_0055View = null;
    llTP0014_87_0056View.setOnClickListener(null);
    llTP0014_87_0056View = null;
    llTJ0073_87_0051View.setOnClickListener(null);
    llTJ0073_87_0051View = null;
    llTJ0039_87_0057_32GView.setOnClickListener(null);
    llTJ0039_87_0057_32GView = null;
    llTJ0039_87_0056_32GView.setOnClickListener(null);
    llTJ0039_87_0056_32GView = null;
    llTJ0073_87_0052_32GView.setOnClickListener(null);
    llTJ0073_87_0052_32GView = null;
    llTJ0039_87_0052_32GView.setOnClickListener(null);
    llTJ0039_87_0052_32GView = null;
    llTJ0105_87_0051_32GView.setOnClickListener(null);
    llTJ0105_87_0051_32GView = null;
    llTJ0039_87_0053_32GView.setOnClickListener(null);
    llTJ0039_87_0053_32GView = null;
    llTJ0039_87_0058_32GView.setOnClickListener(null);
    llTJ0039_87_0058_32GView = null;
    llTP0014_87_0057_32GView.setOnClickListener(null);
    llTP0014_87_0057_32GView = null;
    llTJ0039_87_0060View.setOnClickListener(null);
    llTJ0039_87_0060View = null;
    llTJ0073_87_0053View.setOnClickListener(null);
    llTJ0073_87_0053View = null;
    llTJ0039_87_0059View.setOnClickListener(null);
    llTJ0039_87_0059View = null;
    llTP0014_87_0058View.setOnClickListener(null);
    llTP0014_87_0058View = null;
    llTP0003_87_0052View.setOnClickListener(null);
    llTP0003_87_0052View = null;
    llTJ0157_87View.setOnClickListener(null);
    llTJ0157_87View = null;
    llTJ0159_87View.setOnClickListener(null);
    llTJ0159_87View = null;
    llTJ0073_87_0056View.setOnClickListener(null);
    llTJ0073_87_0056View = null;
    llTP0003_87_0054View.setOnClickListener(null);
    llTP0003_87_0054View = null;
    llTP0030_87View.setOnClickListener(null);
    llTP0030_87View = null;
    llTP0031_87View.setOnClickListener(null);
    llTP0031_87View = null;
    llTP0032_87View.setOnClickListener(null);
    llTP0032_87View = null;
    llTJ0073_87_0057View.setOnClickListener(null);
    llTJ0073_87_0057View = null;
    llTJ0039_87_0056_16GView.setOnClickListener(null);
    llTJ0039_87_0056_16GView = null;
    llTJ0039_87_0061View.setOnClickListener(null);
    llTJ0039_87_0061View = null;
    // Last field-backed pair: its activity field was nulled above, and this releases the copy held
    // here.
    llTJ0039_87_0062View.setOnClickListener(null);
    llTJ0039_87_0062View = null;
    // The 16 listener-only views are detached last; they had no activity field, so this is the
    // only cleanup they get.
    view7f08012b.setOnClickListener(null);
    view7f08012b = null;
    view7f080126.setOnClickListener(null);
    view7f080126 = null;
    view7f080133.setOnClickListener(null);
    view7f080133 = null;
    view7f08012a.setOnClickListener(null);
    view7f08012a = null;
    view7f080132.setOnClickListener(null);
    view7f080132 = null;
    view7f080137.setOnClickListener(null);
    view7f080137 = null;
    view7f080136.setOnClickListener(null);
    view7f080136 = null;
    view7f080135.setOnClickListener(null);
    view7f080135 = null;
    view7f080131.setOnClickListener(null);
    view7f080131 = null;
    view7f08012d.setOnClickListener(null);
    view7f08012d = null;
    view7f080124.setOnClickListener(null);
    view7f080124 = null;
    // tvCarSelect's listener is removed like the others, so a tap on it after unbind calls
    // nothing.
    view7f08024e.setOnClickListener(null);
    view7f08024e = null;
    view7f080127.setOnClickListener(null);
    view7f080127 = null;
    view7f080128.setOnClickListener(null);
    view7f080128 = null;
    view7f080134.setOnClickListener(null);
    view7f080134 = null;
    // After this final pair, this object holds no reference to the activity or to any of its
    // views.
    view7f080125.setOnClickListener(null);
    view7f080125 = null;
  }
}
