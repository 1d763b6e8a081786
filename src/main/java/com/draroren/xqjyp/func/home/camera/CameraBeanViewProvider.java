/*
 * Draws each CameraItem as a row. The library hooks b and a only delegate to inflateViewHolder and
 * bindCameraItem. Binding sets the camera name and a click listener that opens
 * CameraRealPlayActivity, passing the EZCameraInfo as an extra.
 */
package com.draroren.xqjyp.func.home.camera;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;

import me.drakeet.multitype.b;

public class CameraBeanViewProvider extends b<CameraItem, CameraBeanViewProvider.ViewHolder> {

    @Override
    protected void a(ViewHolder holder, CameraItem item) {
        bindCameraItem(holder, item);
    }

    @Override
    protected ViewHolder b(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    protected ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.item_camera,
                parent, false));
        return viewHolder;
    }

    /**
     * The context comes from the row view. Each bind replaces the listener, so a recycled holder
     * always opens the camera of its current item.
     */
    protected void bindCameraItem(ViewHolder vh, final CameraItem cameraBean) {
        final Context context = vh.mLlCameraItem.getContext();
        vh.mTvCameraName.setText(cameraBean.cameraName);
        vh.mLlCameraItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent=new Intent(context,CameraRealPlayActivity.class);
                // This key must match the one CameraRealPlayActivity passes to getParcelableExtra.
                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",cameraBean.cameraInfo);
               context.startActivity(intent);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_camera_name)
        TextView mTvCameraName;
        @BindView(R.id.ll_camera_item)
        LinearLayout mLlCameraItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
