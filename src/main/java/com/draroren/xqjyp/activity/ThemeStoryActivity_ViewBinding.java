package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Finds ThemeStoryActivity's list, back, title and right-hand views in the given root by id and
 * stores them in the activity's fields. Clicks on the right-hand view go to the activity's onClick
 * through a listener that debounces repeated taps. unbind clears those fields and the listener; a
 * second call throws.
 */
public class ThemeStoryActivity_ViewBinding<T extends ThemeStoryActivity> implements Unbinder {
  protected T target;

  private View rightView;

  public ThemeStoryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRvThemeStory = Utils.findRequiredViewAsType(source, R.id.rv_theme_story, "field 'mRvThemeStory'", SuperRecyclerView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onClick'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    // Kept so that unbind can still detach the click listener after the target field has been
    // cleared.
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvThemeStory = null;
    target.mTvBack = null;
    target.mTvRight = null;
    target.mTvTitle = null;

    rightView.setOnClickListener(null);
    rightView = null;

    this.target = null;
  }
}
