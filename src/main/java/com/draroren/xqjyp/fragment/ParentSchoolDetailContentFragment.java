/*
 * Shows one description text in a single TextView. The text comes from the constructor and is held
 * in a field.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * The "详情" tab of a parent school video: shows the video's description text.
 */
@SuppressLint("ValidFragment")
public class ParentSchoolDetailContentFragment extends BaseFragment {
    private String content;

    /**
     * The text is held only in this field and not in the arguments Bundle. The ValidFragment lint
     * check, which flags non-default fragment constructors, is suppressed on the class.
     */
    public ParentSchoolDetailContentFragment(String content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parent_school_detail_content_fg, container, false);
        TextView contentView = (TextView) v.findViewById(R.id.tv_detail_content);
        // A null content shows as empty text.
        contentView.setText(content);
        return v;
    }
}
