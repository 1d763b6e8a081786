/*
 * Lists the cameras that the account's video info allows viewing. onCreate reads the title and the
 * application-wide EZVideoInfo, and finishes at once if there is none. initViews registers
 * CameraItem with CameraBeanViewProvider, sets the SDK access token and starts CameraLoadTask. The
 * task fetches devices, gathers all their cameras, and keeps those whose serial and camera number
 * appear in the video info. onPostExecute turns the kept cameras into rows and hides the progress
 * view. An SDK exception is returned from the background so its error code can be toasted on the
 * UI thread.
 */
package com.draroren.xqjyp.func.home.camera;

import android.os.AsyncTask;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.c;

public class CameraActivity extends BaseActivity {

    @BindView(R.id.rv_camera)
    SuperRecyclerView mRvCamera;

    private c adapter;
    private Items items;
    private String title;
    private EZVideoInfo videoInfo;
    List<EZCameraInfo> cameras;
    List<EZCameraInfo> visibleCameras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");

        videoInfo = UerbParentsApplication.getVideoInfo();
        if (videoInfo == null) {
            showToast("错误,您所在幼儿园可能尚不支持视频监控!");
            finish();
            // Returning keeps initViews from running with a null videoInfo after finish.
            return;
        }
        initViews();
    }

    private void initViews() {
        setHeaderLeft("");
        setHeaderTitle(title);

        adapter=new c();
        items=new Items();
        adapter.a(CameraItem.class,new CameraBeanViewProvider());
        initRecyclerView(mRvCamera, null, adapter);

        Logger.d(videoInfo);
        // The token is set before the task starts, because every SDK call in the task depends on
        // it.
        EZOpenSDK.getInstance().setAccessToken(videoInfo.getAccessToken());

        // Both lists exist before the task starts, because the task fills them.
        cameras=new ArrayList<>();
        visibleCameras=new ArrayList<>();
        mRvCamera.showProgress();
        new CameraLoadTask().execute();

    }

    class CameraLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Only the first page is requested, with at most 50 devices.
                List<EZDeviceInfo> deviceInfoList = EZOpenSDK.getInstance().getDeviceList(0, 50);//分页查询的方式获取设备列表信息
                if (deviceInfoList != null) {
                    Logger.d(deviceInfoList);
                    for (EZDeviceInfo deviceInfo : deviceInfoList) {//遍历设备列表数据, 设备一般是指一个监控集合, 也是有设备序列号
                        cameras.addAll(deviceInfo.getCameraInfoList());
                    }

                    Logger.d("摄像头总数量:" + cameras.size());
                    // Keeps a camera when its serial matches a listed device and its number is in
                    // that device's list. For example, with serial S listed with numbers [1,3],
                    // camera S/1 is kept and S/2 is dropped. A number listed twice adds the camera
                    // twice.
                    for (int i = 0; i < videoInfo.getDeviceList().size(); i++) {
                        for (EZCameraInfo cameraInfo : cameras) {
                            if (cameraInfo.getDeviceSerial().equals(videoInfo.getDeviceList().get(i).getDeviceSerial())) {
                                for (int j = 0; j < videoInfo.getDeviceList().get(i).getCameraNo().size(); j++) {
                                    if (cameraInfo.getCameraNo() == videoInfo.getDeviceList().get(i).getCameraNo().get(j)) {
                                        visibleCameras.add(cameraInfo);
                                    }
                                }
                            }
                        }

                    }
                }

                Logger.d("允许查看的摄像头:" + visibleCameras.size());
                Logger.d(visibleCameras);
            } catch (BaseException e) {
                // The toast is shown by onPostExecute, on the UI thread.
                Logger.e(e,"萤石出错:");
                // The exception becomes the task result so onPostExecute can show its code.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof BaseException) {
                showToast("抱歉,出错了!\n错误码:"+((BaseException) o).getErrorCode());
            }
            // This runs even after an error, so the adapter is always set and the progress view
            // always ends, possibly with an empty list.
            if(visibleCameras.size()>0){
                for (EZCameraInfo ezCameraInfo:visibleCameras)
                {
                    items.add(new CameraItem(ezCameraInfo.getCameraName(),ezCameraInfo.getCameraNo(),ezCameraInfo));
                }
            }
            adapter.a(items);
            adapter.notifyDataSetChanged();
            mRvCamera.showRecycler();
        }
    }


}
