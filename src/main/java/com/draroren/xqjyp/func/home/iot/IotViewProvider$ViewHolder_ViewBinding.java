/*
 * Fills the six TextView fields of IotViewProvider.ViewHolder from a row view and clears them
 * again; the constructor looks each one up by id, and unbind nulls the fields and then the target,
 * so a binding can be cleared only once.
 */
package com.draroren.xqjyp.func.home.iot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class IotViewProvider$ViewHolder_ViewBinding<T extends IotViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public IotViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup fails with the quoted field name when the id is absent or the view is not
    // a TextView.
    target.mTvPointTitle = Utils.findRequiredViewAsType(source, R.id.tv_point_title, "field 'mTvPointTitle'", TextView.class);
    target.mTvPm25Comment = Utils.findRequiredViewAsType(source, R.id.tv_pm25_comment, "field 'mTvPm25Comment'", TextView.class);
    target.mTvPm25 = Utils.findRequiredViewAsType(source, R.id.tv_pm25, "field 'mTvPm25'", TextView.class);
    target.mTvHumidityComment = Utils.findRequiredViewAsType(source, R.id.tv_humidity_comment, "field 'mTvHumidityComment'", TextView.class);
    target.mTvHumidity = Utils.findRequiredViewAsType(source, R.id.tv_humidity, "field 'mTvHumidity'", TextView.class);
    target.mTvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'mTvTemperature'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvPointTitle = null;
    target.mTvPm25Comment = null;
    target.mTvPm25 = null;
    target.mTvHumidityComment = null;
    target.mTvHumidity = null;
    target.mTvTemperature = null;

    this.target = null;
  }
}
