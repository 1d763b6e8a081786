/*
 * Runs the live monitoring screen: it builds a fixed 2x2 grid of monitor views, hands the grid to
 * the shared player controller, and shows either one 4:3 view or all four views, depending on
 * orientation and how many channels are playing. Sizing needs a measured frame, so onResume defers
 * it to a one-shot global layout listener that calls showMonitorViews. Messages on the handler
 * either finish the activity, reconnect every channel, or schedule a jump to login. Panel
 * callbacks send frame-rate and PTZ commands for the current channel, and monitor-view callbacks
 * change which view is current.
 */
package com.lanlanex.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.audiomgr.AudioListener;
import com.mivino.monitor.center.devmgr.CM_Dvs_Data.PTZ_CTL_TYPE;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.center.videomgr.MonitorContainer;
import com.lanlanex.app.center.videomgr.MonitorView;
import com.lanlanex.app.center.videomgr.MonitorView.MonitorActionListener;
import com.lanlanex.app.center.videomgr.PlayerData;
import com.lanlanex.app.center.videomgr.PlayerData.MonitorStatus;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * The two inner listeners are created as field initializers, so they already exist when initView
 * attaches them to the views and the panel.
 */
@SuppressLint("UseSparseArrays")
public class CM_MonitorActivity extends CM_BaseActivity implements View.OnClickListener, AudioListener {

    /**
     * Created in onCreate with the handler below; its user listener is removed in onDestroy and
     * again before a login jump.
     */
    private CM_SDKDevCenter appSDKDevCenter;

    public String tag = "CM_MonitorActivity";

    /**
     * Codes the activity posts to itself with a delay; the numeric cases in the handler are never
     * posted from this class.
     */
    protected static final int USER_PERM_CHANGED = 2;
    protected static final int TO_LOGIN_VIEW = 3;

    private LinearLayout monitorBackground;
    private ViewGroup pannel_layout;
    private ViewGroup navi_layout;
    private Button exit_btn;
    private Button back_btn;

    private TextView titleTextView;
    private LinearLayout monitorFrame;

    /**
     * Row key (1..2) maps to column key (1..2) and then to a view, built once in
     * initMonitorContent. Every view's tag is its MonitorContainer, and the layout and highlight
     * code rely on that cast.
     */
    private HashMap<Integer, HashMap<Integer, MonitorView>> channels;

    private CM_PannelControl pannel;

    private CM_PlayerController playerController;

    /**
     * Last mode passed to showMonitorViews, recorded even when the frame is not yet sized and
     * layout is skipped.
     */
    private boolean isMutipleMonitor = false;

    private MonitorActionAdapter monitorActionAdapter = new MonitorActionAdapter(); // for monitor views

    private CM_OnPannelListener pannelListener = new PannelListener(); // for pannel

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so these cases can touch views and call finish directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_PERM_CHANGED:
                    finish();
                    break;

                // Starts the login screen without finishing this activity.
                case TO_LOGIN_VIEW:
                    Intent intent = new Intent(CM_MonitorActivity.this,
                            CM_LoginActivity.class);
                    startActivity(intent);
                    break;

                // monitor permission update, arg1 != 0 means permitted
                case 1086:
                    boolean bMonitorPerm;

                    if (msg.arg1 == 0) {
                        bMonitorPerm = false;
                    } else {
                        bMonitorPerm = true;
                    }

                    // A revoke schedules the close five seconds out, and a later permit removes
                    // every pending close. For example, a revoke at 0s followed by a permit at 3s
                    // keeps the screen open, while a second revoke at 4s closes it at 9s.
                    if (!bMonitorPerm) {

                        handler.sendEmptyMessageDelayed(USER_PERM_CHANGED,
                                5 * 1000);


                    } else {
                        handler.removeMessages(USER_PERM_CHANGED);
                    }


                    break;

                // result of restarting the connection
                case 1801: {
                    int result = msg.arg1;
                    // arg1 is mapped to the SDK error enum; only CM_DCE_OPERATE_SUCCESS
                    // reconnects, and every other value goes to login.
                    CM_DVS_Center_Error error = CM_DVS_Center_Error
                            .valueOf(result);

                    if (error == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {

                        reConnectAllMonitorView();

                    } else {

                        goToLoginView();

                    }
                }

                break;

                // 1802, 1803 and 1804 all lead to the delayed login jump, whatever arg1 holds.
                case 1802: {

                    goToLoginView();

                }

                break;

                case 1803: {

                    int arg1 = msg.arg1;

                    goToLoginView();

                }

                break;

                case 1804: {

                    goToLoginView();

                    int arg1 = msg.arg1;

                }

                break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * addUserListener runs after initView, so the views that handler cases touch already exist by
     * the time it is called.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.monitor_frame_layout);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The controller is shared through MyPlayerController, and it holds which view and channel
        // are current across all the calls below.
        playerController = MyPlayerController.getMyPlayerController(
                CM_MonitorActivity.this).getPlayerController();

        appSDKDevCenter = new CM_SDKDevCenter(this, handler);

        initView();

        appSDKDevCenter.addUserListener();

    }

    public void onDestroy() {
        super.onDestroy();

        Log.d(tag, "onDestroy");

        // The listener is removed before the SDK resources are released.
        appSDKDevCenter.removeUserListener();
        appSDKDevCenter.releaseSDKDevRes();

    }

    @Override
    protected void onResume() {

        // Hands the whole grid to the controller on every resume, before any sizing happens.
        playerController.displayAllChannel(channels);

        // This is the requested orientation, not the measured one; fullScreenChanged toggles it.
        // Landscape hides the panel and the navigation bar and always uses the single view.
        int curOrient = this.getRequestedOrientation();

        if (curOrient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            pannel_layout.setVisibility(View.GONE);
            navi_layout.setVisibility(View.GONE);
            // The frame has zero size until layout, so sizing waits for the next layout pass. The
            // listener removes itself first so it fires only once per resume.
            ViewTreeObserver vObserver = monitorFrame.getViewTreeObserver();
            vObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            monitorFrame.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);

                            showMonitorViews(false);
                        }
                    });

        } else {
            pannel_layout.setVisibility(View.VISIBLE);
            navi_layout.setVisibility(View.VISIBLE);
            ViewTreeObserver vObserver = monitorFrame.getViewTreeObserver();
            vObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {

                            Log.d("debug", "cm_monitor4 onGlobalLayout");


                            monitorFrame.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);


                            Log.i(tag, "in layout monitor count = "
                                    + playerController.monitoringNum()
                                    + " current Status = "
                                    + playerController.currentStatus());

                            // Portrait shows the single view only when at most one channel is
                            // playing and the current one is not idle. Otherwise it passes true,
                            // which arranges the 2x2 grid.
                            if (playerController.monitoringNum() <= 1
                                    && playerController.currentStatus() != MonitorStatus.IDLE) {
                                showMonitorViews(false);
                            } else {
                                showMonitorViews(true);
                            }
                        }
                    });

        }

        // Highlights the current view's container when the controller has a player for it.
        PlayerData data = playerController.currentPlayerData();

        if (data != null && data.player != null) {

            showSelectedBackground(data.player);
        }

        updateUIStatus();

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * monitorFrame must be found before initMonitorContent adds rows to it, and pannel_layout
     * before initPannelContent passes it to the panel.
     */
    private void initView() {

        pannel_layout = (ViewGroup) findViewById(R.id.pannel);
        navi_layout = (ViewGroup) findViewById(R.id.navigation_bar);

        back_btn = (Button) findViewById(R.id.back_btn);

        back_btn.setOnClickListener(this);

        monitorFrame = (LinearLayout) findViewById(R.id.monitor_frame);
        monitorFrame.setBackgroundColor(MonitorContainer.getDefaultColor());

        monitorBackground = (LinearLayout) findViewById(R.id.monitor_background);
        titleTextView = (TextView) findViewById(R.id.textTitle);

        initMonitorContent();
        initPannelContent();

    }

    private void initPannelContent() {
        pannel = new CM_PannelControl(this);
        // The listener is set before initPannel runs.
        pannel.setListener(pannelListener);
        pannel.initPannel(pannel_layout);

        setPermUIStatus();
    }

    /**
     * Reads the PTZ, record and capture permissions from the static resource center and passes
     * each one to the matching panel control; nothing happens while the panel is null.
     */
    private void setPermUIStatus() {

        if (pannel != null) {
            boolean ptzPerm = CM_SDKDevCenter.getSDKDevResCenter()
                    .getCenterController().getUserPerm().hasPTZPerm();
            pannel.setPTZPerm(ptzPerm);

            boolean recordPerm = CM_SDKDevCenter.getSDKDevResCenter()
                    .getCenterController().getUserPerm().hasRecordPerm();
            pannel.setRecordBtnPerm(recordPerm);

            boolean catchPerm = CM_SDKDevCenter.getSDKDevResCenter()
                    .getCenterController().getUserPerm().hasCatchPerm();
            pannel.setCatchBtnPerm(catchPerm);

        }

    }

    /**
     * Every container starts invisible with 0x0 parameters, so nothing shows until
     * showMonitorViews sizes it. Keys start at 1; for example, channels.get(2).get(1) is the
     * bottom-left view.
     */
    private void initMonitorContent() {

        channels = new HashMap<Integer, HashMap<Integer, MonitorView>>();
        for (int i = 1; i <= 2; i++) {
            LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(row_params);

            row.setBackgroundColor(MonitorContainer.getDefaultColor());
            HashMap<Integer, MonitorView> hashMap = new HashMap<Integer, MonitorView>();
            for (int j = 1; j <= 2; j++) {
                MonitorContainer monitorContainer = new MonitorContainer(this);

                monitorContainer.setVisible(View.INVISIBLE);

                MonitorView monitorView = monitorContainer.getMonitorView();
                monitorView.setTag(monitorContainer);
                monitorView.setOnClickMonitorListener(monitorActionAdapter);

                hashMap.put(j, monitorView);

                LinearLayout.LayoutParams cell_params = new LinearLayout.LayoutParams(
                        0, 0);
                row.addView(monitorContainer, cell_params);

            }

            channels.put(i, hashMap);
            monitorFrame.addView(row);
        }

    }

    /**
     * Toggles the requested orientation: portrait becomes landscape, and any other value,
     * including unspecified, becomes portrait. onResume reads this value to pick the layout.
     */
    private void fullScreenChanged() {
        int curOrient = this.getRequestedOrientation();

        if (curOrient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * Records the mode in every case, and arranges either the single view or the grid once the
     * frame has a size. With zero width or height nothing is laid out, and the next layout pass
     * has to call again.
     */
    private void showMonitorViews(boolean isMutipleView) {

        isMutipleMonitor = isMutipleView;
        int frameWidth = monitorFrame.getWidth();
        int frameHeight = monitorFrame.getHeight();

        if (frameWidth == 0 || frameHeight == 0) {
            return;
        }

        // the grid gives each of the four views half the frame width and height
        if (isMutipleView) {
            setMonitorFrameMargin(0);
            for (HashMap<Integer, MonitorView> rowViews : channels.values()) {
                for (MonitorView view : rowViews.values()) {
                    // For example, a 1080x720 frame gives each view 540x360, with integer halves.
                    LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                            frameWidth / 2, frameHeight / 2);
                    MonitorContainer monitorContainer = (MonitorContainer) view.getTag();
                    monitorContainer.setLayoutParams(gridParams);
                    monitorContainer.setVisible(View.VISIBLE);
                    monitorContainer.setMonitorViewMargin(0);
                    // The reset flag is set before resetMonitorViewLayoutParams resizes the view
                    // inside its container.
                    view.setResetFlag(true);
                    monitorContainer.resetMonitorViewLayoutParams(gridParams.width,
                            gridParams.height);
                }
            }
            return;
        }

        setMonitorFrameMargin(0);

        int monitorHeight = 0, monitorWidth = 0;
        int monitorMarginTop = 0, monitorMarginLeft = 0;

        MonitorView default_monitor = playerController
                .getCurrentMonitorView();
        // Fits a 4:3 view inside the frame. In a 1080x1920 portrait frame the height is
        // 1080*3/4=810, which fits, so the view is 1080x810 with a top margin of (1920-810)/2=555.
        // In a 1920x1080 frame the height would be 1440, which is too tall, so the view is
        // 1440x1080 with a left margin of 240.
        Pair<Integer, Integer> viewRatio = new Pair<Integer, Integer>(4, 3);

        if (viewRatio == null) {
            viewRatio = new Pair<Integer, Integer>(4, 3);
        } else {
            int singleViewHeight = frameWidth * viewRatio.second
                    / viewRatio.first;
            int singleViewWidth = frameHeight * viewRatio.first
                    / viewRatio.second;

            if (singleViewHeight <= frameHeight) {
                monitorWidth = frameWidth;
                monitorHeight = singleViewHeight;
                monitorMarginTop = (frameHeight - monitorHeight) / 2;
            } else {
                monitorWidth = singleViewWidth;
                monitorHeight = frameHeight;
                monitorMarginLeft = (frameWidth - monitorWidth) / 2;
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                monitorWidth, monitorHeight);
        params.setMargins(monitorMarginLeft, monitorMarginTop, 0, 0);

        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                0, 0);

        // Every view except the current one collapses to 0x0 and GONE. When the controller has no
        // current view, all four are hidden.
        for (Entry<Integer, HashMap<Integer, MonitorView>> entry1 : channels
                .entrySet()) {
            for (Entry<Integer, MonitorView> entry2 : entry1.getValue()
                    .entrySet()) {
                if (default_monitor != entry2.getValue()) {
                    MonitorContainer monitorContainer = (MonitorContainer) entry2
                            .getValue().getTag();
                    monitorContainer.setLayoutParams(params0);
                    monitorContainer.setVisible(View.GONE);
                }
            }
        }

        if (default_monitor != null) {
            MonitorContainer monitorContainer = (MonitorContainer) default_monitor
                    .getTag();
            monitorContainer.setLayoutParams(params);

            monitorContainer.setVisible(View.VISIBLE);
            monitorContainer.setMonitorViewMargin(0);
            monitorContainer.getMonitorView().setResetFlag(true);
            monitorContainer.resetMonitorViewLayoutParams(params.width,
                    params.height);

        }

        // Zeroes the first row's margins, so the container's own margin is the only offset from
        // the frame edge.
        if (monitorFrame.getChildCount() > 0) {
            LinearLayout.LayoutParams firstLayout = (LinearLayout.LayoutParams) monitorFrame
                    .getChildAt(0).getLayoutParams();
            firstLayout.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * The margin goes on the left and right of the background and on all four sides of the frame.
     * The frame is changed only when the background exists. The casts need a RelativeLayout parent
     * for the background and a LinearLayout parent for the frame.
     */
    private void setMonitorFrameMargin(int frameMargin) {
        if (monitorBackground != null) {
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) monitorBackground
                    .getLayoutParams();
            backParams.setMargins(frameMargin, 0, frameMargin, 0);

            if (monitorFrame != null) {
                LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) monitorFrame
                        .getLayoutParams();
                frameParams.setMargins(frameMargin, frameMargin, frameMargin,
                        frameMargin);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == back_btn) {
            onBackBtn(v);
        }

    }

    /**
     * Closes every channel, not only the current one, before finishing.
     */
    private void onBackBtn(View v) {
        playerController.closeAllMonitor();
        finish();
    }

    /**
     * Closes only the current channel and keeps the screen open.
     */
    private void onClickExit(View v) {
        playerController.closeCurrentMonitor();
        updateUIStatus();
    }

    private void reConnectAllMonitorView() {
        playerController.reConnectAllChannel();
    }

    /**
     * Back is consumed by returning true, so the default back handling does not also run after
     * onBackBtn has finished the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackBtn(null);
                z = true;
                break;

            default:
                z = super.onKeyDown(keyCode, event);
                break;
        }

        return z;
    }

    /******************** Interface For PannelControl ******************/
    class PannelListener implements CM_OnPannelListener {

        /**
         * Passes the panel's flag straight to the controller for the current channel.
         */
        public void onSelectMonitorType(int dataFlag) {
            playerController.SetCurrentChannelModel(dataFlag);
        }

        @Override
        public void onClickPlusBtn() {
            // The rate is read from the panel, not from the controller. For example, a panel
            // showing 15 sends 16 and then shows 16. No bounds are applied here.
            int currentFrame = pannel.getFrameRate();

            playerController.SetCurrentChannelFrameRate(++currentFrame);
            Log.e(tag, "currentFrame=" + currentFrame);
            pannel.setFrameRate(currentFrame);
        }

        @Override
        public void onClickMinusBtn() {
            // Mirrors onClickPlusBtn: a panel showing 15 sends 14 and then shows 14.
            int currentFrame = pannel.getFrameRate();

            playerController.SetCurrentChannelFrameRate(--currentFrame);
            Log.e(tag, "currentFrame=" + currentFrame);
            pannel.setFrameRate(currentFrame);
        }

        public void onClickCatchBtn(View v) {

        }

        public void onClickRecordingBtn(View v) {

        }

        public void onClickListenBtn(View v) {

        }

        /**
         * Changes only the button's background; it does not switch the monitor layout.
         */
        public void onClick1to4Btn(View v) {

            ((ImageButton) v).setBackgroundResource(R.drawable.divider_screen_btn);
        }

        /**
         * Each press handler sends a move command for the current channel, and the matching
         * release handler sends its STOP counterpart.
         */
        @Override
        public void onTouchUpBtn_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_UP);
        }

        @Override
        public void onTouchDownBtn_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_DOWN);
        }

        @Override
        public void onTouchLeftBtn_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_LEFT);
        }

        @Override
        public void onTouchRightBtn_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_RIGHT);
        }

        @Override
        public void onTouchUpBtn_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_UP_STOP);
        }

        @Override
        public void onTouchDownBtn_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_DOWN_STOP);
        }

        @Override
        public void onTouchLeftBtn_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_LEFT_STOP);
        }

        @Override
        public void onTouchRightBtn_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_RIGHT_STOP);
        }

        /**
         * Focus and zoom follow the same press and release pairing as the direction buttons.
         */
        @Override
        public void onMinusFocus_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_FOCUSSUB);
        }

        @Override
        public void onPlusFocus_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_FOCUSADD);
        }

        @Override
        public void onMinusMutiple_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_ZOOMSUB);
        }

        @Override
        public void onPlusMutiple_Down() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_ZOOMADD);
        }

        @Override
        public void onMinusFocus_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_FOCUSSUB_STOP);
        }

        @Override
        public void onPlusFocus_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_FOCUSADD_STOP);
        }

        @Override
        public void onMinusMutiple_Up() {

            playerController.controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_ZOOMSUB_STOP);
        }

        @Override
        public void onPlusMutiple_Up() {

            playerController
                    .controlCurrentPTZ(PTZ_CTL_TYPE.PTZ_CTL_ZOOMADD_STOP);
        }

    }

    class MonitorActionAdapter implements MonitorActionListener {

        /**
         * The highlight has to run before setCurrentMonitorView, because showSelectedBackground
         * reads the previous current view to clear its colour. If the newly chosen view is idle,
         * every channel is paused and the activity finishes.
         */
        public void onClickMonitorView(View v) {
            showSelectedBackground(v);

            playerController.setCurrentMonitorView((MonitorView) v);

            if (playerController.currentStatus() == MonitorStatus.IDLE) {
                pauseAllMonitor();
            }

            updateUIStatus();

        }

        @Override
        public void onDividerItemSecected(View view) {

        }

        /**
         * Highlights the view without making it current.
         */
        public void onLongClickMonitorView(View v) {
            showSelectedBackground(v);
        }

        public void setMonitorType(CM_Channel channel) {
            CM_Channel currentChannel = playerController.currentChannel();

            if (currentChannel == null || channel == null) {
                return;
            }

            if (channel.getGlobalId() != currentChannel.getGlobalId()) {
                return;
            }

        }

        public void onClickCloseBtn() {
            updateUIStatus();

        }

        /**
         * A double tap toggles orientation, which changes the layout chosen in onResume.
         */
        public void onDoubleClickMonitorView(View v) {
            fullScreenChanged();
        }

    }

    /**
     * Paints v's container with the click colour and resets the previous current container to the
     * default colour. When v is already current, its container ends up with the click colour. The
     * previous view's tag is cast to View, which relies on each view's tag being its container.
     */
    private void showSelectedBackground(View v) {
        Object parent = v.getTag();
        assert (parent instanceof MonitorContainer);

        MonitorContainer container = (MonitorContainer) parent;
        MonitorView preMonitorView = playerController
                .getCurrentMonitorView();

        if (parent != null) {
            if (preMonitorView == null) {
                container
                        .setBackgroundColor(MonitorContainer.getClickColor());
            } else {
                View default_parent = (View) preMonitorView.getTag();
                default_parent.setBackgroundColor(MonitorContainer
                        .getDefaultColor());
                container
                        .setBackgroundColor(MonitorContainer.getClickColor());
            }
        }
    }

    public void goToLoginView() {

        // The new exception is logged only to record the call stack.
        Log.e(tag, "goToLoginView", new RuntimeException());
        appSDKDevCenter.removeUserListener();

        // Channels are closed here only when the controller reports monitoring in the background.
        if (playerController.isMonitorInBackground()) {
            playerController.closeAllMonitor();
        }

        // Each call queues its own login message, so two calls within a second start the login
        // screen twice.
        handler.sendEmptyMessageDelayed(TO_LOGIN_VIEW, 1 * 1000);
    }

    public void pauseAllMonitor() {
        // Pauses rather than closes the channels, then finishes.
        playerController.pauseAllChannel();
        finish();
    }

    private void updateUIStatus() {
        PlayerData data = playerController.currentPlayerData();

        // When there is no channel, the previous title stays.
        if (data != null && data.channel != null) {
            titleTextView.setText(data.channel.toString());
        }

        Log.i(tag, "current listen status = " + playerController.isListenning()
                + "video status = " + playerController.isRecording());
        if (playerController.isRecording()) {

        }

        if (playerController.isListenning()) {

        }

    }

}
