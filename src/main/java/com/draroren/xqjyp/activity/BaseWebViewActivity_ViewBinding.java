/*
 * Fills BaseWebViewActivity's four @BindView fields from the given root view and clears them
 * again. The constructor looks each view up by id with findRequiredViewAsType, which fails with
 * the field's name when a view is missing or has the wrong type. unbind nulls the fields and then
 * the target, so a second call throws IllegalStateException.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class BaseWebViewActivity_ViewBinding<T extends BaseWebViewActivity> implements Unbinder {
  protected T target;

  public BaseWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWvHtmlDetail = Utils.findRequiredViewAsType(source, R.id.wv_html_detail, "field 'mWvHtmlDetail'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mLlWebview = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'mLlWebview'", LinearLayout.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null target marks an earlier unbind and guards against clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWvHtmlDetail = null;
    target.mProgressBar = null;
    target.mLlWebview = null;
    target.mTvTip = null;

    this.target = null;
  }
}
