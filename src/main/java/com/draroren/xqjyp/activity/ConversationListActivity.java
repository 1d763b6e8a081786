/*
 * Shows the chat conversation list screen and gives the chat SDK names and avatars for chat user
 * ids. On creation it sets up the header, whose right button opens Teachers. It then points the
 * layout's list fragment at a conversation-list URI and registers a user info provider. The
 * provider reads only login preferences: the parent's own id, name and avatar, and the cached
 * teacher contact JSON.
 */
package com.draroren.xqjyp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.xqjyp.prefs.AppPrefs;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationlist);
		setHeaderLeft("");
		setHeaderBackGone();
		setHeaderTitle(R.string.tab_info);

		TextView tvRight = setHeaderRight(R.drawable.btn_header_contacts);
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConversationListActivity.this, Teachers.class);
				startActivity(intent);
			}
		});
		initConversationList();

		// Registered after the fragment is configured. The SDK calls getUserInfo with an id
		// string, and a null return means no info is supplied for that id.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String userId) {
            	Logger.d(userId);
            	UserInfo userInfo=null;
                //根据 userId 去你的用户系统里查询对应的用户信息返回给融云 SDK。
            	if (userId.equals("p"+AppPrefs.loginPrefs.getString("parentsid", ""))) {
					userInfo=new UserInfo(userId, AppPrefs.loginPrefs.getString("user_name", ""), Uri.parse("http://portal.example"+AppPrefs.loginPrefs.getString("parentsavatar", "")));
				}else {
					// contact_info holds a JSON array of teacher objects. An empty or unparsable
					// value throws JSONException below, which is caught and leaves userInfo null.
					String contact = AppPrefs.loginPrefs.getString("contact_info", "");
					
					ContactTeacherBean contactTeacherBean = null;
					try {
						JSONArray teacherArray = new JSONArray(contact);
						if (teacherArray != null) {
							for (int i = 0; i < teacherArray.length(); i++) {
								// Teacher id 7 matches userId "t7". The first match is copied into
								// a bean with userType 1, and the loop stops there.
								if (userId.equals("t"+teacherArray.getJSONObject(i).optString("id"))) {
									contactTeacherBean=new ContactTeacherBean();
									contactTeacherBean.setId(teacherArray.getJSONObject(i).optLong("id"));
									contactTeacherBean.setNurseryName(teacherArray.getJSONObject(i).optString("nurseryname"));
									contactTeacherBean.setTeacherAvatar("http://portal.example"+ teacherArray.getJSONObject(i).optString("teacheravatar"));
									contactTeacherBean.setTeacherEmail(teacherArray.getJSONObject(i).optString("teacheremail"));
									contactTeacherBean.setTeacherName(teacherArray.getJSONObject(i).optString("teachername"));
									contactTeacherBean.setTeacherTel(teacherArray.getJSONObject(i).optString("teachertel"));
									contactTeacherBean.setTeacherWeixin(teacherArray.getJSONObject(i).optString("teacherweixin"));	
									contactTeacherBean.setUserType(1);
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					if (contactTeacherBean!=null) {
						userInfo=new UserInfo(""+userId, contactTeacherBean.getTeacherName(), Uri.parse(contactTeacherBean.getTeacherAvatar()));	
					}					
				}    
            	
                return userInfo;
            }

        }, true);
	}

	private void initConversationList() {
		ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversationlist);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")

				.build();

		fragment.setUri(uri);
	}

}
