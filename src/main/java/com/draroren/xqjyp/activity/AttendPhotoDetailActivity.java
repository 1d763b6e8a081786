/*
 * Shows one attendance photo full screen. The "picUrl" intent extra is a path that is appended to
 * a fixed host, and the image is loaded with Picasso into the bound ImageView.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

public class AttendPhotoDetailActivity extends BaseActivity {

	private Context context;
	@BindView(R.id.iv_attend_photo) ImageView ivAttendPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_photo_detail);
		ButterKnife.bind(this);

		context = this;

		setHeaderTitle("图片详情");
		setHeaderLeft("");

		String picUrl = getIntent().getStringExtra("picUrl");
		// The extra is concatenated as it is, so it must start with "/" to form a valid URL. The
		// rotating drawable is shown until the download finishes.
		Picasso.with(context).load("http://kindergarten.example" + picUrl)
				.placeholder(R.drawable.loading_animated_rotate_drawable)
                .into(ivAttendPhoto);
	}
}
