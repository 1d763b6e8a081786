/*
 * Binds the card-manage row of ModifyBabyInfoFragment. The constructor finds the required view,
 * casts it into the target's field and routes its clicks to onViewClicked. unbind then undoes both
 * and drops the target.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ModifyBabyInfoFragment_ViewBinding<T extends ModifyBabyInfoFragment> implements Unbinder {
    protected T target;

    private View cardManageView;

    public ModifyBabyInfoFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tr_card_manage, "field 'mTrCardManage' and method 'onViewClicked'");
        target.mTrCardManage = Utils.castView(view, R.id.tr_card_manage, "field 'mTrCardManage'", RelativeLayout.class);
        cardManageView = view;
        // Debounced so that a burst of taps triggers onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTrCardManage = null;

        cardManageView.setOnClickListener(null);
        cardManageView = null;

        this.target = null;
    }
}
