/*
 * Main screen of the pad app, with four tabs in a RadioGroup, each backed by a SubFragment built
 * from its own InitViewEvent config (nav type, title, URL under Constants.HOST_URL). onCreate
 * binds the views and calls init, which builds the configs first, then sets up the menu buttons,
 * wires the check listener and checks the first button. Checking the first button fires
 * changePage, which adds each tab's fragment the first time it is chosen and afterwards only hides
 * and shows them. curIndex records the tab on screen, and onKeyDown uses it to pass the back key
 * to that tab's fragment while registerBack is set.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.SPStaticUtils;
import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.fragment.SubFragment;
import com.dormenix.shoplittlecat.pad.utils.GeneralUtils;

public class MainActivity extends BaseActivity {
    /**
     * Tab positions. Each value is an index into radioList and the child index of mainMenu, and is
     * the value curIndex holds.
     */
    private static final int MENU_ONE = 0; //接待
    private static final int MENU_TWO = 1;
    private static final int MENU_THREE = 2; //顾客管理
    private static final int MENU_FOUR = 3; //我的

    /**
     * Request code for pages opened by turnPage. onActivityResult only acts on results that carry
     * it.
     */
    private static final int MAIN_TURN = 1;

    @BindView(R.id.main_menu)
    RadioGroup mainMenu;
    @BindView(R.id.reception_btn)
    RadioButton receptionBtn;
    @BindView(R.id.school_btn)
    RadioButton memberBtn;
    @BindView(R.id.kq_btn)
    RadioButton customerBtn;
    @BindView(R.id.mine_btn)
    RadioButton mineBtn;

    /**
     * Each tab's fragment stays null until its tab is first chosen, so every use below checks for
     * null.
     */
    private SubFragment receptionFragment;
    private SubFragment memberFragment;
    private SubFragment manageFragment;
    private SubFragment mineFragment;

    private FragmentManager fragmentManager;
    /**
     * Holds the value returned by GeneralUtils.twiceClickExit on the last unregistered back press,
     * and is passed back in on the next press.
     */
    private long exitTime;
    /**
     * Set by registerBack() and cleared by releaseBack(). While true, the back key goes to the
     * current tab's fragment instead of the exit handling.
     */
    private boolean registerBack;
    /**
     * Set only in changePage. Stays 0 until a tab is chosen, which init does at once.
     */
    private int curIndex = 0;
    /**
     * Read from the launching intent and handed only to the reception tab's config.
     */
    private boolean isNotificationTurn = false;

    //注入view
    private Unbinder unbinder;

    /**
     * Order must match the MENU_* constants: index 0 is the reception button, 1 the member button,
     * 2 the customer button and 3 the mine button.
     */
    private int[] radioList = new int[]{R.id.reception_btn, R.id.school_btn, R.id.kq_btn, R.id.mine_btn};

    private InitViewEvent configReception;
    private InitViewEvent configMember;
    private InitViewEvent configManage;
    private InitViewEvent configMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: changePage adds each tab's page again when it is chosen.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        if (getIntent() != null) {
            isNotificationTurn = getIntent().getBooleanExtra("isNotificationTurn", false);
        }
        init();
    }

    /**
     * Must run before the first changePage, because changePage builds each fragment from these
     * configs. Pull-down is turned on for every tab except the member tab, and the mine tab alone
     * uses nav type "3".
     */
    public void configPage() {
        configReception = new InitViewEvent();
        configReception.setNavType("1");
        configReception.setTitle(getString(R.string.reception_title));
        configReception.setUrl(Constants.HOST_URL);
        configReception.setNotificationTurn(isNotificationTurn);
        configReception.setPullDown(true);

        configMember = new InitViewEvent();
        configMember.setNavType("1");
        configMember.setTitle(getString(R.string.member_title));
        configMember.setUrl(Constants.HOST_URL + "/member/invite");

        configManage = new InitViewEvent();
        configManage.setNavType("1");
        configManage.setTitle(getString(R.string.member_manage));
        configManage.setUrl(Constants.HOST_URL + "/customer");
        configManage.setPullDown(true);

        configMine = new InitViewEvent();
        configMine.setNavType("3");
        configMine.setTitle(getString(R.string.mine_text));
        configMine.setUrl(Constants.HOST_URL + "/my");
        configMine.setPullDown(true);
    }

    /**
     * Maps the checked button id to its index in radioList. An id that is not in the list, such as
     * -1 when the group is cleared, matches nothing and leaves the screen as it is.
     */
    public void changePage(int checkedId) {
        for (int i = 0; i < radioList.length; i++) {
            if (radioList[i] == checkedId) {
                curIndex = i;
                // One transaction first hides every existing fragment and then adds or shows the
                // chosen one, so only one tab's page is visible once it commits.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (receptionFragment != null) {
                    // Any pull-down or pull-up in progress is ended before the page is hidden, so
                    // it does not carry over to the next time the tab is shown.
                    receptionFragment.endPullDown();
                    receptionFragment.endPullUp();
                    transaction.hide(receptionFragment);
                }
                if (memberFragment != null) {
                    memberFragment.endPullDown();
                    memberFragment.endPullUp();
                    transaction.hide(memberFragment);
                }
                if (manageFragment != null) {
                    manageFragment.endPullDown();
                    manageFragment.endPullUp();
                    transaction.hide(manageFragment);
                }
                if (mineFragment != null) {
                    mineFragment.endPullDown();
                    mineFragment.endPullUp();
                    transaction.hide(mineFragment);
                }
                switch (i) {
                    case MENU_ONE:
                        // Only the reception tab stores true under "isTopTask". Every other tab
                        // stores false.
                        SPStaticUtils.put("isTopTask", true);
                        changeTextColor(MENU_ONE);
                        if (receptionFragment == null) {
                            // The first visit creates and adds the fragment. Later visits reuse
                            // the same instance, so each tab's page is built only once.
                            receptionFragment = SubFragment.newInstance(configReception);
                            transaction.add(R.id.content_view, receptionFragment);
                        } else {
                            transaction.show(receptionFragment);
                        }
                        break;
                    case MENU_TWO:
                        SPStaticUtils.put("isTopTask", false);
                        changeTextColor(MENU_TWO);
                        if (memberFragment == null) {
                            memberFragment = SubFragment.newInstance(configMember);
                            transaction.add(R.id.content_view, memberFragment);
                        } else {
                            transaction.show(memberFragment);
                        }
                        break;
                    case MENU_THREE:
                        //顾客管理
                        SPStaticUtils.put("isTopTask", false);
                        changeTextColor(MENU_THREE);
                        if (manageFragment == null) {
                            manageFragment = SubFragment.newInstance(configManage);
                            transaction.add(R.id.content_view, manageFragment);
                        } else {
                            transaction.show(manageFragment);
                        }
                        break;
                    case MENU_FOUR:
                        //我的
                        SPStaticUtils.put("isTopTask", false);
                        changeTextColor(MENU_FOUR);
                        if (mineFragment == null) {
                            mineFragment = SubFragment.newInstance(configMine);
                            transaction.add(R.id.content_view, mineFragment);
                        } else {
                            transaction.show(mineFragment);
                        }
                        break;
                }
                // commitAllowingStateLoss still commits if the activity state has already been
                // saved. In that case the change can be lost when the activity is restored.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 注册返回键事件
     */
    public void registerBack() {
        registerBack = true;
    }

    public void releaseBack() {
        registerBack = false;
    }

    /**
     * Opens the page described by config in a new activity, passing it under "config" with request
     * code MAIN_TURN. A config with bar loading set goes to ProgressSubActivity, and any other
     * config goes to SubActivity.
     */
    public void turnPage(InitViewEvent config) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", config);
        if (config.isBarLoading()) {
            turnForResult(ProgressSubActivity.class, MAIN_TURN, bundle);
        } else {
            turnForResult(SubActivity.class, MAIN_TURN, bundle);
        }
    }

    /**
     * 显示或隐藏会员菜单
     */
    public void setTab(boolean flag) {
        // Shows the member button with the same icon and text that initMainMenu uses when
        // "isNormal" is true, or removes it from the layout.
        if (flag) {
            memberBtn.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.member_icon);
            memberBtn.setText(getString(R.string.member_text));
            memberBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            memberBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 切换"我的"菜单图标,flag 为 true 时显示未读图标
     */
    public void changeTab(boolean flag) {
        // Both branches keep the button visible and set the same text. Only the icon differs.
        if (flag) {
            mineBtn.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.mine_icon_noread);
            mineBtn.setText(getString(R.string.mine_text));
            mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            mineBtn.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.mine_icon);
            mineBtn.setText(getString(R.string.mine_text));
            mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * The listener is set before the first button is checked, so that check reaches changePage and
     * adds the reception page.
     */
    private void init() {
        fragmentManager = getFragmentManager();
        //config配置
        configPage();
        //初始化菜单
        initMainMenu();

        mainMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changePage(checkedId);
            }
        });

        //默认选中第一个菜单
        ((RadioButton) mainMenu.getChildAt(MENU_ONE)).setChecked(true);
    }

    private void initMainMenu() {
        //初始化菜单
        receptionBtn.setVisibility(View.VISIBLE);
        Drawable drawable1 = getResources().getDrawable(R.drawable.reception_icon);
        receptionBtn.setText(getString(R.string.reception_text));
        receptionBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
        // The member button is shown unless "isNormal" is stored as false. It defaults to true
        // when no value is stored.
        if (SPStaticUtils.getBoolean("isNormal", true)) {
            memberBtn.setVisibility(View.VISIBLE);
            Drawable drawable2 = getResources().getDrawable(R.drawable.member_icon);
            memberBtn.setText(getString(R.string.member_text));
            memberBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        } else {
            memberBtn.setVisibility(View.GONE);
        }
        customerBtn.setVisibility(View.VISIBLE);
        //客户管理
        Drawable drawable3 = getResources().getDrawable(R.drawable.customer_icon);
        customerBtn.setText(getString(R.string.customer));
        customerBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);

        mineBtn.setVisibility(View.VISIBLE);
        Drawable drawable4 = getResources().getDrawable(R.drawable.mine_icon);
        //我的
        mineBtn.setText(getString(R.string.mine_text));
        mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
    }

    /**
     * Gives the chosen position black text and every other button the inactive color. A position
     * outside 0 to 3 leaves all four buttons inactive.
     */
    private void changeTextColor(int position) {
        boolean reception, member, customer, mine;
        reception = member = customer = mine = false;
        switch (position) {
            case MENU_ONE:
                reception = true;
                break;
            case MENU_TWO:
                member = true;
                break;
            case MENU_THREE:
                customer = true;
                break;
            case MENU_FOUR:
                mine = true;
                break;

        }

        if (reception) {
            receptionBtn.setTextColor(Color.BLACK);
        } else {
            receptionBtn.setTextColor(Color.parseColor("#CCCCCC"));
        }

        if (member) {
            memberBtn.setTextColor(Color.BLACK);
        } else {
            memberBtn.setTextColor(Color.parseColor("#CCCCCC"));
        }

        if (customer) {
            customerBtn.setTextColor(Color.BLACK);
        } else {
            customerBtn.setTextColor(Color.parseColor("#CCCCCC"));
        }

        if (mine) {
            mineBtn.setTextColor(Color.BLACK);
        } else {
            mineBtn.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key down event is consumed here by returning true, so the default back
        // handling never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!registerBack) {
                exitTime = GeneralUtils.twiceClickExit(exitTime);
            } else {
                //已注册返回键,通知对应fragment执行回退事件
                if (curIndex == MENU_ONE) {
                    if (receptionFragment != null) {
                        receptionFragment.callRegisterBack();
                    }
                } else if (curIndex == MENU_FOUR) {
                    if (mineFragment != null) {
                        mineFragment.callRegisterBack();
                    }
                } else if (curIndex == MENU_THREE) {
                    if (manageFragment != null) {
                        manageFragment.callRegisterBack();
                    }
                } else if (curIndex == MENU_TWO) {
                    if (memberFragment != null) {
                        memberFragment.callRegisterBack();
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry MAIN_TURN and RESULT_OK reach the switch on curIndex.
        if (requestCode == MAIN_TURN && resultCode == RESULT_OK) {
            switch (curIndex) {
                case MENU_ONE:
                    break;
                case MENU_TWO:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view bindings made in onCreate.
        unbinder.unbind();
    }
}
