/*
 * Links the six view fields of a nutrition list row holder to views looked up by id in the row
 * layout, and clears them on unbind. Each lookup throws if the id is absent or the view is not of
 * the expected class, and unbind nulls every field and then the target, so a second call throws
 * IllegalStateException.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class NutritionAdapter$NutritionViewHolder_ViewBinding<T extends NutritionAdapter.NutritionViewHolder> implements Unbinder {
    protected T target;

    public NutritionAdapter$NutritionViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mLlTime = Utils.findRequiredViewAsType(source, R.id.ll_theme_story_time, "field 'mLlTime'", LinearLayout.class);
        target.mTvNutritionTitle = Utils.findRequiredViewAsType(source, R.id.tv_theme_story_theme, "field 'mTvNutritionTitle'", TextView.class);
        // The view under this id is cast to Button, so the layout must declare a Button or a
        // subclass there for the lookup to pass.
        target.mImgDelete = Utils.findRequiredViewAsType(source, R.id.img_theme_story_delete, "field 'mImgDelete'", Button.class);
        target.mIvNutritionPic = Utils.findRequiredViewAsType(source, R.id.iv_theme_story_pic, "field 'mIvNutritionPic'", ImageView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_theme_story_time_2, "field 'mTvTime'", TextView.class);
        target.mLlItemGroup = Utils.findRequiredViewAsType(source, R.id.ll_item_group, "field 'mLlItemGroup'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLlTime = null;
        target.mTvNutritionTitle = null;
        target.mImgDelete = null;
        target.mIvNutritionPic = null;
        target.mTvTime = null;
        target.mLlItemGroup = null;

        // Nulling the target makes any later unbind throw at the check above.
        this.target = null;
    }
}
