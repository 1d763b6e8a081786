/*
 * Shows the parent's registered card numbers in a swipeable list and lets the parent add or delete
 * cards through ParentSessionApi. loadCardList fetches the cards, rebuilds cardList with one map
 * per card keyed "card_number", and refreshes the SimpleAdapter bound to it. addCard and
 * deleteCard call loadCardList again only when the server answers "success". A swipe-menu delete
 * button and a long press both lead to the same confirmation dialog. The header add button opens a
 * dialog that picks a card type, checks the number and then submits it.
 */
package com.draroren.xqjyp.func.mine;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.CardInfo;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.util.CardNumberValidator;
import com.draroren.xqjyp.util.DensityUtil;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EditCardInfoActivity extends BaseActivity {
    /**
     * These fields are filled by the generated binding when ButterKnife.bind runs in onCreate.
     * They cannot be private, because that binding assigns them directly.
     */
    @BindView(R.id.listView)
    SwipeMenuListView mListView;
    // 添加置空视图
    @BindView(R.id.iv_empty) ImageView mIvEmpty;

    private SimpleAdapter cardAdapter;
    /**
     * Backing list for cardAdapter. It is cleared and refilled in place rather than replaced,
     * because the adapter holds this exact instance.
     */
    List<Map<String, String>> cardList = new ArrayList<>();
    private ParentSessionApi cardApi;
    private Gson gson;

    /**
     * Shared between the add dialog's radio buttons and its confirm click. It keeps the last
     * chosen type across dialogs, so reopening the dialog preselects it.
     */
    private String cardType = "1"; // 1：IC卡 2：银行卡
    /**
     * Set only after the add dialog's input passes its checks.
     */
    private String cardNumber;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card_info);
        // Must follow setContentView so the annotated views exist when bound; initViews uses them
        // immediately after.
        ButterKnife.bind(this);

        cardApi = new ParentSessionApi();
        gson = new Gson();
        initViews();
        loadCardList();
    }

    private void initViews() {
        setHeaderTitle("卡号列表");
        setHeaderLeft("");
        setHeaderRight(R.drawable.btn_header_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCardDialog();
            }
        });

        // Builds one delete entry for each row's swipe menu, with a red background and a width of
        // 50 dp converted to pixels for the current screen density.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.b(DensityUtil.dpToPx(mContext, 50.0F));
                deleteItem.a(R.drawable.ic_delete);
                menu.a(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        // Maps each entry's "card_number" value to tv_card_number in item_cardinfo.
        cardAdapter = new SimpleAdapter(mContext, cardList, R.layout.item_cardinfo,
                new String[]{"card_number"}, new int[]{R.id.tv_card_number});
        mListView.setAdapter(cardAdapter);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe-menu delete and the long press below open the same confirmation for
                // that row.
                showDeleteDialog(position);
                return false;
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return false;
            }
        });
    }

    private void showDeleteDialog(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .a(R.string.sure_to_del)
                .a(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is looked up by position when the user confirms, so it is
                        // whatever card sits at that index at confirm time.
                        String cardnumber = cardList.get(position).get("card_number");
                        deleteCard(cardnumber);
                    }
                })
                .b(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .b();
        dialog.show();
    }

    private void loadCardList() {
        // The progress dialog is closed in both the response and the error callback below.
        startProgressDialog(mContext, R.string.please_wait);
        cardApi.getChildCard(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.json(response);
                stopProgressDialog();
                CardInfo cardInfo = gson.fromJson(response, CardInfo.class);
                List<CardInfo.DataBean> dataBeanList = cardInfo.getData();
                // A reply without a data list shows the empty image instead of the list. A present
                // but empty list still shows the (empty) list view.
                if (dataBeanList != null) {
                    // Clearing and refilling keeps the same list object the adapter reads from;
                    // notifyDataSetChanged then redraws the rows.
                    cardList.clear();
                    for(CardInfo.DataBean bean : dataBeanList) {
                        HashMap<String,String> map=new HashMap<String,String>();
                        map.put("card_number",bean.getCard_number());
                        cardList.add(map);
                    }
                    cardAdapter.notifyDataSetChanged();
                    setEmptyViewVisible(false);
                } else {
                    setEmptyViewVisible(true);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the progress dialog is stopped here as well.
                stopProgressDialog();
                Logger.e(e,"");
            }
        });
    }

    private void addCard( String cardNumber, String cardType) {
        cardApi.addCard(cardNumber, cardType, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onResponse(ResultBean response, int id) {
                // Only a "success" status reloads the list from the server. The server's info text
                // is shown whatever the status.
                if (response.getStatus().equals("success")) {
                    loadCardList();
                }
                showToast(response.getInfo());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e,"");
            }
        });
    }

    private void deleteCard(String cardNumber) {
        cardApi.deleteCard(cardNumber, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onResponse(ResultBean response, int id) {
                // Reply handling matches addCard: reload on success, then show the server's
                // message.
                if (response.getStatus().equals("success")) {
                    loadCardList();
                }
                showToast(response.getInfo());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e,"");
            }
        });
    }

    private void showAddCardDialog() {
        LinearLayout viewDialogBroadcast = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_attend_card, null);
        // These views come from the layout just inflated, so each opening of the dialog works on
        // fresh views.
        final RadioGroup rgCardType = (RadioGroup) viewDialogBroadcast.findViewById(R.id.rg_card_type);
        final RadioButton rbAttendRfid = (RadioButton) viewDialogBroadcast.findViewById(R.id.rb_attend_rfid);
        final RadioButton rbAttendBank = (RadioButton) viewDialogBroadcast.findViewById(R.id.rb_attend_bank);
        final EditText etCardNumber = (EditText) viewDialogBroadcast.findViewById(R.id.et_card_number);

        // Rejects a leading zero. onTextChanged warns, and afterTextChanged empties the whole
        // field. For example, pasting "0123" leaves "", not "123".
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d("before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("on");
                if (s.toString().startsWith("0")) {
                    showToast("卡号不能以0开始!");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0")) {
                    s.clear();
                }
            }
        });

        // Preselects the radio button for the remembered type. With the default "1", the IC card
        // button starts checked.
        if (!TextUtils.isEmpty(cardType)) {
            if (cardType.equals("1")) {
                rbAttendRfid.setChecked(true);
            } else if (cardType.equals("2")) {
                rbAttendBank.setChecked(true);
            }
        }

        // Any other checked id leaves cardType unchanged.
        rgCardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbAttendRfid.getId()) {
                    cardType = "1";
                } else if (i == rbAttendBank.getId()) {
                    cardType = "2";
                }
            }
        });

        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .b(viewDialogBroadcast)
                .a("设置卡号")
                .a("确认", null)
                .b("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .b();
        alertDialog.show();
        // The confirm handler is attached after show(), once the button exists. A plain View click
        // listener does not close the dialog by itself, so returning early on bad input keeps the
        // dialog open for correction.
        alertDialog.a(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String etCardStr = etCardNumber.getText().toString().trim();
                        // Type "1" only needs a non-empty number. Any other type goes through
                        // CardNumberValidator, which returns the string "true" when the number is
                        // valid and otherwise a message to show.
                        if ("1".equals(cardType)) {
                            if (etCardStr.equals("")) {
                                Toast.makeText(mContext, "IC卡号不能为空！", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            } else {
                                cardNumber = etCardStr;
                                alertDialog.dismiss();
                            }
                        } else {
                            String checkResultStr = CardNumberValidator.validate(etCardStr);
                            if (!checkResultStr.equals("true")) {
                                Toast.makeText(mContext, checkResultStr, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                cardNumber = etCardStr;
                                alertDialog.dismiss();
                            }
                        }

                        // Reached only after one branch accepted the input and closed the dialog.
                        addCard(cardNumber, cardType);
                    }
                });
    }

    // 没有获取数据添加视图显示
    private void setEmptyViewVisible(boolean isEmpty) {
        // true hides the list and shows the placeholder image; false does the reverse, so exactly
        // one of the two is visible.
        if(isEmpty) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mIvEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
