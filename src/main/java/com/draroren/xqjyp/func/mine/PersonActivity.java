/*
 * Shows the parent's profile screen: the child's avatar and name, the signed-in phone number, the
 * current alert mode, and a set of settings rows whose click listeners open other screens, dialogs
 * or the logout path. onCreate binds the QR frame, builds the API object, looks up views and the
 * hidden QR dialog in initViews, and only then attaches listeners in initListeners, because those
 * listeners need the view fields already filled. Each onResume reloads the child details from the
 * login preferences and, on a background thread, asks the server for the card number. That sets
 * hasCardNumber and fills the dialog's image from a cached or newly created QR file. Tapping the
 * QR frame shows that dialog only once a card number is known.
 */
package com.draroren.xqjyp.func.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.About;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.Login;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.controls.UpdateService;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.FileUtil;
import com.draroren.xqjyp.util.QrCodeUtil;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity {

    /**
     * Filled by PersonActivity_ViewBinding, which also routes clicks on this frame to onClick().
     */
    @BindView(R.id.fl_qrcode)
    FrameLayout flQrcode;
    private TextView childNameText;
    private ImageView childAvatarView;
    private TextView usernameText;
    private RelativeLayout modifyPassLayout;
    private TextView ringModeText;
    private RelativeLayout ringLayout, updateLayout,cacheLayout,
            feedbackLayout, logoutLayout,aboutLayout,inviteLayout,switchChildLayout;
    private Context context;
    /**
     * Static, so all instances share whatever Resources the most recent onCreate stored here.
     */
    static Resources resources;
    /**
     * Despite its name, this holds the image view inside the QR dialog, which shows the QR code,
     * not an avatar.
     */
    ImageView avatarView;
    View qrView;
    /**
     * Built once in initViews and reused for every tap on the QR frame.
     */
    private AlertDialog qrDialog;
    LayoutInflater inflater;

    private ParentApi presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_person);
        ButterKnife.bind(this);
        // Used from the background thread in onResume to fetch the card number.
        this.presenter = new ParentApi(getCurrentLanguage());
        // Must be set before initViews, because Picasso, the inflater and the QR dialog builder
        // all take this context.
        context = this;
        resources = getResources();
        initViews();
        initListeners();
        // Makes sure the folder for the QR image exists before qrFile points into it; mkdir simply
        // returns false if the folder is already there.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/uerbt");
        if (!f.isFile() || !f.isDirectory()) {
            f.mkdir();
        }
        // Assigned here, before onResume first runs, so the background thread never sees it null.
        qrFile = new File(Environment.getExternalStorageDirectory().getPath() + "/uerbt/qr_code.jpg");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so a new value under childavatar in the login preferences
        // appears after returning from another screen; the default avatar is both the placeholder
        // and the error image, for example when the stored path is empty.
        Picasso.with(context)
                .load("http://api.example" + AppPrefs.loginPrefs.getString("childavatar", ""))
                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(childAvatarView);

        childNameText.setText(AppPrefs.loginPrefs.getString("childrenname", ""));

        // presenter.getCardNumber returns its result synchronously and can throw IOException, so
        // it runs off the UI thread; every view change is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String cardNumber = null;
                try {
                    result = presenter.getCardNumber(AppPrefs.loginPrefs
                                    .getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
                            AppPrefs.loginPrefs.getInt("childrenid", 0) + "");
                    JSONObject jsonObject = new JSONObject(result);
                    // optString yields "" when the field is missing, so a response without
                    // card_number counts as having no card.
                    cardNumber = jsonObject.optString("card_number", "");
                    if(cardNumber.equals("")){
                        hasCardNumber = false;
                    }else{
                        hasCardNumber = true;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Both checks are needed because hasCardNumber can still be true from an earlier
                // run while this request failed.
                if(hasCardNumber && cardNumber != null){
                    String old_card_number = AppPrefs.loginPrefs.getString("card_number", "");
                    // The cached image is reused only when the saved number matches and the file
                    // exists. Example: saved "A1", server "A1", file present → decode it; server
                    // now "B2" → delete the file and build a new one.
                    if(old_card_number.equals(cardNumber) && qrFile.exists() && qrFile.isFile()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarView.setImageBitmap(BitmapFactory.decodeFile(qrFile.getAbsolutePath()));
                            }
                        });
                    }else {
                        //生成标准二维码
                        qrFile.delete();
                        // The card number is encoded with a fixed "1:" prefix and written straight
                        // to qrFile's path; the returned flag reports whether the image was
                        // written.
                        boolean result_state = QrCodeUtil.createQrImage("1:" + cardNumber, com.xiasuhuei321.loadingdialog.view.b.a(context, 300.0F),
                                com.xiasuhuei321.loadingdialog.view.b.a(context, 300.0F), null, qrFile.getAbsolutePath());
                        // Saving the number lets the next resume take the cached branch instead of
                        // regenerating the file.
                        AppPrefs.loginPrefs.edit().putString("card_number", cardNumber).apply();
                        // The dialog image changes only when a file was written; otherwise it
                        // keeps whatever it showed before.
                        if (result_state) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    avatarView.setImageBitmap(BitmapFactory.decodeFile(qrFile.getAbsolutePath()));
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Written on the background thread in onResume and read on the UI thread in onClick; it starts
     * false, so the QR dialog stays blocked until a response with a non-empty card number arrives.
     */
    private boolean hasCardNumber = false;
    /**
     * 配置点击事件
     */
    private void initListeners() {
        // Relies on initViews having assigned every layout field used below. The avatar row and
        // the switch-child row both open ModifyUserInfoActivity.
        childAvatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, ModifyUserInfoActivity.class);
                startActivity(intent);
            }

        });
        modifyPassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, ModifyPassword.class);
                startActivity(intent);
            }
        });

        cacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showDialog calls onCreateDialog only the first time for this id and re-shows the
                // same dialog afterwards.
                showDialog(1);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent feedback = new Intent(PersonActivity.this, FeedBackActivity.class);
                startActivity(feedback);
            }
        });
        switchChildLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, ModifyUserInfoActivity.class);
                startActivity(intent);
            }
        });
        ringLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three buttons store modes 0 (ring), 1 (vibrate) and 2 (silence), the same
                // codes initViews reads back to set the label.
                final AlertDialog alertDialog = new AlertDialog.Builder(PersonActivity.this).create();
                alertDialog.setTitle(R.string.notice_alarm);
                alertDialog.setMessage(getResources().getText(R.string.choose_way_alarm));
                // setButton, setButton3 and setButton2 place the choices in the positive, neutral
                // and negative slots.
                alertDialog.setButton(getResources().getString(R.string.ring), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ringModeText.setText(getResources().getString(R.string.ring));
                        DateUtil.setRingMode(0, PersonActivity.this);
                        showToast(R.string.ring_mode);
                    }
                });
                alertDialog.setButton3(getResources().getString(R.string.vibrate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ringModeText.setText(getResources().getString(R.string.vibrate));
                        DateUtil.setRingMode(1, PersonActivity.this);
                        showToast(R.string.vibrate_mode);
                    }
                });
                alertDialog.setButton2(getResources().getString(R.string.silence), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ringModeText.setText(getResources().getString(R.string.silence));
                        DateUtil.setRingMode(2, PersonActivity.this);
                        showToast(R.string.silence_mode);
                    }
                });
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setAttributes(lp);
                alertDialog.show();
                // Applied after show(); touching outside the dialog closes it without changing the
                // mode.
                alertDialog.setCanceledOnTouchOutside(true);//单击边缘取消显示框
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both callbacks below stop this progress dialog, so it closes whether the request
                // succeeds or fails.
                PersonActivity.this.startProgressDialog(PersonActivity.this.context, R.string.please_wait);
                String url = "http://api.example/Public/Mobile/check_ver.php?appflag=";
                OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                                     @Override
                                     public void onError(Call call, Exception e, int id) {
                                         PersonActivity.this.stopProgressDialog();
                                         PersonActivity.this.showToast(R.string.net_error);
                                         Logger.e(e, "error:");
                                     }

                                     @Override
                                     public void onResponse(String response, int id) {
                                         PersonActivity.this.stopProgressDialog();
                                         Logger.d("http://api.example/Public/Mobile/check_ver.php?appflag=");
                                         Logger.json(response);
                                         // Stays 0 if parsing fails, and optInt also gives 0 for a
                                         // missing field. Example: server 12 and local 10 → update
                                         // dialog; field missing → 0, so the "already new version"
                                         // toast appears.
                                         int uerbP_ver = 0;
                                         try {
                                             JSONObject jsonObject = new JSONObject(response);
                                             uerbP_ver = jsonObject.optInt("uerbP_ver");
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }

                                         int pVersionCode = DateUtil.getVersionCode(context);

                                         if (pVersionCode < uerbP_ver) {
                                             final AlertDialog alertDialog = new AlertDialog.Builder(PersonActivity.this).create();
                                             alertDialog.setTitle(R.string.new_update_version);
                                             alertDialog.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                     // Confirming starts UpdateService with the fixed
                                                     // download URL from AppConstants; nothing here waits
                                                     // for the download.
                                                     Intent intent = new Intent(PersonActivity.this, UpdateService.class);
                                                     intent.putExtra("apkUrl", AppConstants.downloadUrl);
                                                     startService(intent);
                                                 }
                                             });
                                             alertDialog.setButton2(getResources().getString(R.string.com_btn_cancel), new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                     alertDialog.dismiss();// 关闭alertDialog
                                                 }
                                             });
                                             alertDialog.show();
                                         } else {
                                             PersonActivity.this.showToast(R.string.already_new_version);
                                         }
                                     }
                                 }
                        );
            }
        });

        /**
         * 关于
         */
        aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent about = new Intent(PersonActivity.this, About.class);
                startActivity(about);
            }
        });


        /**
         * 亲友邀请
         */
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent invite = new Intent(PersonActivity.this,RelationInviteActivity.class);
                startActivity(invite);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preference files and the session are cleared before Login starts, so Login
                // sees no stored credentials. CLEAR_TOP removes activities above an existing Login
                // in the task, and finish() closes this screen.
                AppPrefs.videoConfig.edit().clear().apply();
                AppPrefs.loginPrefs.edit().clear().apply();
                ParentSessionApi.clearSession();
                Intent i = new Intent(PersonActivity.this, Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Must run after context is set. It fills the texts from the login preferences and builds the
     * QR dialog, whose image onResume fills in later.
     */
    private void initViews() {
        childNameText = (TextView) findViewById(R.id.tv_child);
        childAvatarView = (ImageView) findViewById(R.id.iv_child_avatar);
        usernameText = (TextView) findViewById(R.id.tv_username);

        Picasso.with(context)
                .load("http://api.example" + AppPrefs.loginPrefs.getString("childavatar", ""))
                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(childAvatarView);
        // The phone number is appended to the "current user" label; an empty preference leaves
        // only the label.
        usernameText.setText(getResources().getString(R.string.current_user) + AppPrefs.loginPrefs.getString("parentstel", ""));
        childNameText.setText(AppPrefs.loginPrefs.getString("childrenname", ""));


        modifyPassLayout = (RelativeLayout)findViewById(R.id.tr_motify_pass);
        ringModeText = (TextView) findViewById(R.id.tv_ring);
        // Codes 2, 1 and 0 map to silence, vibrate and ring; any other value leaves the layout's
        // default text.
        if (DateUtil.getRingMode(this) == 2) {
            ringModeText.setText(R.string.silence);
        } else if (DateUtil.getRingMode(this) == 1) {
            ringModeText.setText(R.string.vibrate);
        } else if (DateUtil.getRingMode(this) == 0) {
            ringModeText.setText(R.string.ring);
        }
        ringLayout = (RelativeLayout) findViewById(R.id.tr_ring);
        updateLayout = (RelativeLayout) findViewById(R.id.tr_update);
        cacheLayout = (RelativeLayout)findViewById(R.id.emptyCache);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedBack);
        switchChildLayout = (RelativeLayout)findViewById(R.id.switch_child);
        logoutLayout = (RelativeLayout) findViewById(R.id.tr_logout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        inviteLayout = (RelativeLayout) findViewById(R.id.relations_invite);

        setHeaderBackGone();
        setHeaderTitle(R.string.tab_person);

        inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog becomes its parent; the cast requires the
        // layout's root to be a LinearLayout.
        qrView = (LinearLayout) inflater.inflate(R.layout.dialog_person_qrcode, null);
        avatarView = (ImageView) qrView.findViewById(R.id.iv_qrcode);

        // Cancelable, so the back key closes it.
        qrDialog = new AlertDialog
                .Builder(context)
                .setView(qrView)
                .setCancelable(true)
                .create();
    }

    /**
     * 清除缓存对话框
     */
    @Override
    protected Dialog onCreateDialog(int dialogGuid) {
        // The id passed in is ignored, so any id shown through showDialog produces this
        // clear-cache dialog.
        View layout = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.dialog_clear_cache, null);

        TextView tvCacheCapcity = (TextView) layout.findViewById(R.id.tvCacheCapcity);
        String cacheText = tvCacheCapcity.getText().toString();
        tvCacheCapcity.setText(cacheText);

        return new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle(R.string.dialog_clear_cache_bar_title)
                .setPositiveButton(R.string.com_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Both folders are cleared in order inside one try: if
                                    // clearing the audio folder throws, the images folder is left
                                    // as is and the error toast is shown.
                                    FileUtil.deleteContents(AppConstants.audioDir);
                                    FileUtil.deleteContents(AppConstants.imagesDir);
                                    showToast(R.string.config_clear_cache_succ);
                                } catch (Exception error) {
                                    Log.e("clear_cache", error.getMessage());
                                    showToast(R.string.sys_error);
                                }

                            }
                        }
                )
                .setNegativeButton(R.string.com_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                ).create();
    }
    /**
     * Set once in onCreate and read by the background thread and its UI runnables.
     */
    private File qrFile;
    private boolean idDialogShow = false;
    /**
     * Called by the binding's debounced listener, so rapid repeat taps on the frame are merged.
     */
    @OnClick(R.id.fl_qrcode)
    public void onClick() {
        if (hasCardNumber) {
            qrDialog.show();
        } else {
                // While no card number is known, including before the first server response
                // arrives, a fixed message is shown instead of the dialog.
                showToast("请先设置您的卡号！");
        }


    }
}
