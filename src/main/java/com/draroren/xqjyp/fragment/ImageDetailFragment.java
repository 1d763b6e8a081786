/*
 * Shows one image full size in a zoomable PhotoView. Picasso loads it from the URL stored in the
 * argument bundle, with the "thumb_" prefix removed. newInstance must be called first: it stores
 * the URL that onCreate reads back, and it sets the two static layouts. onCreateView then loads
 * the image and installs a tap handler that finishes the host activity and flips both layouts
 * between visible and gone.
 */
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
import com.squareup.picasso.Picasso;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;
    /**
     * Static, so every instance of this fragment shares these two layouts; the most recent
     * newInstance call decides which layouts any fragment's tap toggles.
     */
    private static RelativeLayout topLayout;
    private static RelativeLayout bottomLayout;
    private PhotoView photoView;

    /**
     * The URL goes into the arguments bundle under "url" for onCreate to read, while the layouts
     * go straight into the static fields.
     */
    public static ImageDetailFragment newInstance(String imageUrl, RelativeLayout rl_top, RelativeLayout rl_bottom) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        topLayout = rl_top;
        bottomLayout = rl_bottom;
        return f;

    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the "url" argument must be present, because onCreateView calls replace on
        // this value.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        photoView = (PhotoView) v.findViewById(R.id.activity_photo);

        // Every "thumb_" is removed, so ".../thumb_a.jpg" loads ".../a.jpg"; the animated
        // placeholder shows until the image arrives.
        Picasso.with(getActivity()).load(imageUrl.replace("thumb_", "")).placeholder(R.drawable.loading_animated_rotate_drawable).into(photoView);
        photoView.setOnViewTapListener(new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();//点击图片关闭Activity
                // GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes GONE; the bottom layout
                // below gets the same rule.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
