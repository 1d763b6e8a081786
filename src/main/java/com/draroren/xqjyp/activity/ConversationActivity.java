/*
 * Hosts a RongIM conversation fragment set up from the launching intent's data URI, which must be
 * present: its query gives the title, targetId and targetIds, and its last path segment gives the
 * conversation type. onCreate also registers two RongIM callbacks. Tapping an image message opens
 * ChildPhotoDetail with that single image. A user info provider turns "p" plus parentsid into the
 * logged-in parent and "t" plus a teacher id into a teacher found in the stored contact_info JSON.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.prefs.AppPrefs;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 会话界面。
 * <p/>
 */
public class ConversationActivity extends BaseFragmentActivity {

	/**
	 * 会话类型
	 */
	private Conversation.ConversationType conversationType;

	/**
	 * 目标 Id
	 */
	private String targetId;
	/**
	 * 多个目标 Id
	 */
	private String targetIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		Intent intent = getIntent();
		// getData() must be non-null here, since handleIntent reads every value from it.
		handleIntent(intent);
		setHeaderLeft("");
		RongIM.setConversationBehaviorListener(
				new RongIM.ConversationBehaviorListener() {
					@Override
					public boolean onUserPortraitClick(Context context,
							Conversation.ConversationType conversationType, UserInfo user) {
						return false;
					}

					@Override
					public boolean onUserPortraitLongClick(Context context,
							Conversation.ConversationType conversationType, UserInfo user) {
						return false;
					}

					@Override
					public boolean onMessageClick(Context context, View view,
							Message message) {
						// 点击图片消息时打开图片详情页
						if (message.getContent() instanceof ImageMessage) {
							Intent intent2 = new Intent(ConversationActivity.this,
									ChildPhotoDetail.class);
							ImageMessage imageMessage = (ImageMessage) message
									.getContent();
							// A one-item list built from the message's remote URI. It must be put
							// in ChildPhotoDetail's static field before startActivity, because
							// that activity reads it in onCreate.
							ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
							PictureBean pictureBean = new PictureBean();
							pictureBean.setId(0 + "");
							pictureBean.setIsrc(imageMessage.getRemoteUri().toString());
							pictures.add(pictureBean);
							ChildPhotoDetail.pictures = pictures;
							intent2.putExtra("position", 0);
							startActivity(intent2);
						}
						return false;
					}

					@Override
					public boolean onMessageLongClick(Context context, View view,
							Message message) {
						return false;
					}

					@Override
					public boolean onMessageLinkClick(Context context, String link) {
						return false;
					}
				});
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {
				// Ids carry a type prefix: for a parentsid of 42 the parent's id is "p42", and
				// teachers use "t" plus their id.
				if (userId.equals("p" + AppPrefs.loginPrefs.getString("parentsid", ""))) {
					return new UserInfo(userId, AppPrefs.loginPrefs.getString(
							"user_name", ""), Uri.parse("http://www.server.example"+AppPrefs.loginPrefs.getString(
							"parentsavatar", "")));
				} else {
					// contact_info holds a JSON array of teacher objects; the "" default fails to
					// parse, which leaves bean null.
					String contact=AppPrefs.loginPrefs.getString("contact_info", "");
					ContactTeacherBean bean = null;
					try {
						JSONArray jsonArray = new JSONArray(contact);
						if (jsonArray != null) {
							for (int i=0;i<jsonArray.length();i++) {
								// The first teacher whose prefixed id matches is used, and the
								// loop stops there.
								if(userId.equals("t"+jsonArray.getJSONObject(i).optString("id"))){
									bean = new ContactTeacherBean();
									bean.setId(jsonArray.getJSONObject(i).optLong("id"));
									bean.setNurseryName(jsonArray.getJSONObject(i).optString("nurseryname"));
									bean.setTeacherAvatar("http://www.server.example"+jsonArray.getJSONObject(i).optString("teacheravatar"));
									bean.setTeacherEmail(jsonArray.getJSONObject(i).optString("teacheremail"));
									bean.setTeacherName(jsonArray.getJSONObject(i).optString("teachername"));
									bean.setTeacherTel(jsonArray.getJSONObject(i).optString("teachertel"));
									bean.setTeacherWeixin(jsonArray.getJSONObject(i).optString("teacherweixin"));
									bean.setUserType(1);
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returns null when no teacher matched or the JSON could not be read.
					return bean != null ? new UserInfo("" + userId,
							bean.getTeacherName(),
							Uri.parse(bean.getTeacherAvatar())) : null;
				}
			}

		}, true);
	}

	private void handleIntent(Intent intent) {
		setHeaderTitle(intent.getData().getQueryParameter("title"));
		targetId = intent.getData().getQueryParameter("targetId");
		targetIds = intent.getData().getQueryParameter("targetIds");
		// 会话类型取自Uri的最后一段
		conversationType = Conversation.ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.US));
		loadConversationFragment(conversationType, targetId);
	}

	/**
	 * 加载会话页面 ConversationFragment
	 * 
	 * @param mConversationType
	 *            会话类型
	 * @param mTargetId
	 *            目标窗口 Id
	 */
	private void loadConversationFragment(
			Conversation.ConversationType mConversationType, String mTargetId) {
		// 找到会话fragment并为其设置Uri
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);
		Uri uri = Uri
				.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();
		// Relies on the layout declaring a ConversationFragment with the id conversation.
		fragment.setUri(uri);
	}

}
