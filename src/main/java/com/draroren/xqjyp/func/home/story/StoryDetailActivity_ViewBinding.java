/*
 * Binds StoryDetailActivity's header, story text, parent story list and progress bar into its
 * fields. Clicks on both the back and the right header views go to one onViewClicked, which
 * receives the clicked view to tell them apart. Required lookups throw if the layout lacks an id.
 * unbind clears every field and both listeners and can run only once.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class StoryDetailActivity_ViewBinding<T extends StoryDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Held, like rightView, only so that unbind can remove the listener set on it.
   */
  private View backView;

  private View rightView;

  public StoryDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The debounced listener drops a click that follows another too quickly, so fast double
        // taps reach onViewClicked once.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClicked'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRvParentStoryList = Utils.findRequiredViewAsType(source, R.id.rv_parent_story_list, "field 'mRvParentStoryList'", SuperRecyclerView.class);
    target.mTvStoryTitle = Utils.findRequiredViewAsType(source, R.id.tv_story_title, "field 'mTvStoryTitle'", TextView.class);
    target.mTvStoryContent = Utils.findRequiredViewAsType(source, R.id.tv_story_content, "field 'mTvStoryContent'", TextView.class);
    target.mSkbProgress = Utils.findRequiredViewAsType(source, R.id.skbProgress, "field 'mSkbProgress'", PlayerUnableSeekBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice lands here, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBack = null;
    target.mTvRight = null;
    target.mTvTitle = null;
    target.mRvParentStoryList = null;
    target.mTvStoryTitle = null;
    target.mTvStoryContent = null;
    target.mSkbProgress = null;

    backView.setOnClickListener(null);
    backView = null;
    rightView.setOnClickListener(null);
    rightView = null;

    this.target = null;
  }
}
