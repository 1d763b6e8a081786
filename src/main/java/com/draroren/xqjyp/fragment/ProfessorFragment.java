/*
 * Shows one carousel page: an expert's photo loaded by Picasso, with the default avatar shown
 * until the image arrives. Callers create it through newInstance, which puts the expert id and
 * picture URL into the arguments Bundle so they survive recreation. onCreate copies them back into
 * fields before onCreateView uses them. A tap starts ProfessorDetailActivity with the expert id
 * and a label for the back button.
 */
package com.draroren.xqjyp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ProfessorDetailActivity;
import com.squareup.picasso.Picasso;

/**
 * One page of the expert carousel: the expert's photo. A tap opens the expert's detail screen.
 */
public class ProfessorFragment extends Fragment {
    private int expertId;
    private String picUrl;

    public static ProfessorFragment newInstance(int expertId, String picUrl) {
        ProfessorFragment f = new ProfessorFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("expId", expertId);
        args.putString("pic", picUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment. It then
     * restores the state from the arguments.
     */
    public ProfessorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the Bundle lacks "expId", this is -1. If there are no arguments at all, expertId
            // stays 0 and picUrl stays null.
            expertId = getArguments().getInt("expId", -1);
            picUrl = getArguments().getString("pic");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.professor_fg, container, false);
        ImageView photoView = (ImageView) v.findViewById(R.id.iv_professor);
        Picasso.with(getActivity()).load(picUrl).placeholder(R.drawable.default_avatar).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfessorDetailActivity.class);
                intent.putExtra("expId", expertId);
                // The "back" extra carries the same question label that QuestionCateFragment
                // passes to its adapter.
                intent.putExtra("back", getResources().getString(R.string.question));
                startActivity(intent);
            }
        });
        return v;
    }
}
