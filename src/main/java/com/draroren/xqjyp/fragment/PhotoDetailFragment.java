package com.draroren.xqjyp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.PictureBean;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture of a growth post full size (a page of ChildPhotoDetail). A tap closes the host
 * Activity and flips the visibility of the two bars passed in at creation.
 */
public class PhotoDetailFragment extends Fragment {
    private String imageUrl;
    private static RelativeLayout topLayout;
    private static RelativeLayout bottomLayout;
    private PhotoView photoView;

    public static PhotoDetailFragment newInstance(PictureBean picture, RelativeLayout rl_top, RelativeLayout rl_bottom) {
        final PhotoDetailFragment f = new PhotoDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", picture.getIsrc());
        f.setArguments(args);

        topLayout = rl_top;
        bottomLayout = rl_bottom;
        return f;
    }

    public PhotoDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        photoView = (PhotoView) v.findViewById(R.id.activity_photo);

        Picasso.with(getActivity()).load(imageUrl.replace("thumb_", "")).a(R.drawable.loading_animated_rotate_drawable).into(photoView);
        photoView.setOnViewTapListener(new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
                if (topLayout.getVisibility() == View.GONE) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        return v;
    }
}
