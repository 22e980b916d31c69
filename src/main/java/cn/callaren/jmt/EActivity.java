/*
 * Shows the personal-area screen, switching between a login prompt and a panel of personal options
 * depending on whether the shared JmtApplication holds a login id. onCreate binds the views,
 * derives isLogined from that id, applies it through changeVisibility and then wires the click
 * listeners. Most listeners open another screen with a fade transition. The login entry starts
 * ReLoginActivity for a result under REQUEST_CODE_LOGIN, and onActivityResult switches the panel
 * when it returns RESULT_OK. Logout clears the credentials held in JmtApplication, stops
 * PushService3 and restarts LoginActivity as the only task.
 */
package cn.callaren.jmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.activityc.YewuzixunActivity;
import cn.callaren.jmt.activitye.JiandutousuSearchActivity;
import cn.callaren.jmt.activitye.MqMessageSubscribeActivity;
import cn.callaren.jmt.activitye.MyInfoActivity;
import cn.callaren.jmt.activitye.MyZaixianyuyueListActivity;
import cn.callaren.jmt.activitye.PasswordManageActivity;
import cn.callaren.jmt.activitye.ReLoginActivity;
import cn.callaren.jmt.services.PushService3;

public class EActivity extends Activity {

    /**
     * Bound once in onCreate; setClickListener dereferences every one of these, so each id must
     * exist in activity_e or startup throws.
     */
    private TextView mTrafficDiscloseTextView, mInfoManageTextView,
            mOnlineBookingTextView, mComplainTextView, mLoginTextView,
            mLogoutTextView, mBusConsultTextView, mManagePwd;
    /**
     * Extra key under which the business-consult entry passes a boolean true to YewuzixunActivity.
     */
    public static final String IS_MYYWZX = "isMyYwzx";
    private LinearLayout myinfo_btn_layout;
    private LinearLayout myinfo_option_layout;
    /**
     * Request code passed to startActivityForResult by the login entry and matched in
     * onActivityResult; any other code is passed on to super.
     */
    public static final int REQUEST_CODE_LOGIN = 100;
    /**
     * Starts false and only ever becomes true, either in onCreate from a stored login id or on a
     * RESULT_OK login result; logout leaves this screen rather than resetting it.
     */
    private boolean isLogined = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_e);

        // 获取myinfo_btn_layout的组件
        this.myinfo_btn_layout = (LinearLayout) this
                .findViewById(R.id.myinfo_btn_layout);
        // 获取myinfo_option_layout的组件
        myinfo_option_layout = (LinearLayout) this
                .findViewById(R.id.myinfo_option_layout);
        // 获取并设置TextView组件
        mInfoManageTextView = (TextView) this
                .findViewById(R.id.person_infoManage);
        mOnlineBookingTextView = (TextView) this
                .findViewById(R.id.query_onlineBooking);
        mBusConsultTextView = (TextView) this
                .findViewById(R.id.query_busConsult);
        mComplainTextView = (TextView) this.findViewById(R.id.query_complain);
        mTrafficDiscloseTextView = (TextView) this
                .findViewById(R.id.query_trafficDisclose);
        // 获取并设置Button组件
        mLoginTextView = (TextView) this.findViewById(R.id.myinfo_btn_login);
        
        //密码管理
        mManagePwd = (TextView) this.findViewById(R.id.manage_password);
        
        mLogoutTextView = (TextView) this.findViewById(R.id.myinfo_btn_logout);
        // JmtApplication is shared across activities; LoginActivity stores the login id there on
        // success, so a login made before this screen opens shows the options panel.
        JmtApplication app = (JmtApplication) getApplication();
        String loginId = app.getLoginid();
        System.out.println("loginId = " + loginId);
        // Null and empty both count as logged out; after logout the id is set to null, so the
        // login prompt is shown.
        if(loginId != null && !"".equals(loginId)) {
        	isLogined = true;
        }
        // Must run after both layouts are looked up, because changeVisibility dereferences them.
        changeVisibility(isLogined);
        setClickListener();
    }

    /**
     * 设置按钮及TextView组件的点击事件监听器
     */
    @SuppressLint("ShowToast")
    private void setClickListener() {
        // The toast is shown first, then ReLoginActivity is started for a result so that
        // onActivityResult can switch the panel afterwards.
        mLoginTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(EActivity.this, "登陆系统", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(EActivity.this,
                        ReLoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }
        });

        mBusConsultTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EActivity.this,
                        YewuzixunActivity.class);
                Bundle bundle = new Bundle();
                // Always true from this screen; the flag travels in the intent extras bundle.
                bundle.putBoolean(IS_MYYWZX, true);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        mOnlineBookingTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EActivity.this,
                        MyZaixianyuyueListActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        mInfoManageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EActivity.this, MyInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        mComplainTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EActivity.this,
                        JiandutousuSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        mTrafficDiscloseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EActivity.this,
                        MqMessageSubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });
        
        mManagePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EActivity.this,
						PasswordManageActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
        });

        mLogoutTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Nothing changes until the positive button is pressed; the negative button only
                // dismisses the dialog.
                new AlertDialog.Builder(EActivity.this)
                        .setTitle("注销系统")
                        .setMessage("确定注销系统吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        JmtApplication aplication = (JmtApplication) getApplication();
                                        // Clears every credential field the application holds, so
                                        // the next onCreate check finds no login id.
                                        if (aplication != null) {
                                            aplication.setLoginid(null);
                                            aplication.setPassword(null);
                                            aplication.setXm(null);
                                        }
                                        // the next user's login starts push again with that user's topics
                                        stopService(new Intent(EActivity.this, PushService3.class));
                                        Intent logoutIntent = new Intent(EActivity.this,LoginActivity.class);
                                        // NEW_TASK together with CLEAR_TASK removes this activity
                                        // and the rest of the back stack, so Back from the login
                                        // screen cannot return to the logged-in screens.
                                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(logoutIntent);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Cancelling leaves the login state and the shown panel
                                        // unchanged.
                                        dialog.cancel();
                                    }
                                }).show();
            }
        });
    }

    /**
     * 改变myinfo_btn_layout与myinfo_option_layout组件的显示标识
     * 
     * @param isLogined
     */
    private void changeVisibility(boolean isLogined) {
    	// Exactly one of the two layouts is visible at any time; GONE rather than INVISIBLE lets
    	// the visible one take the freed space.
    	System.out.println("---------changeVisibility--------------");
        if (isLogined) {
            myinfo_btn_layout.setVisibility(View.GONE);
            myinfo_option_layout.setVisibility(View.VISIBLE);
        } else {
            myinfo_option_layout.setVisibility(View.GONE);
            myinfo_btn_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only login results are handled here; results for other request codes go to the
        // superclass.
        switch (requestCode) {
        case REQUEST_CODE_LOGIN:
            switch (resultCode) {
            // On RESULT_OK the flag ends up true whatever the returned extra held, so the options
            // panel is always shown.
            case RESULT_OK:
                isLogined = data.getBooleanExtra("isLogined", false);
                isLogined = true;
                if (isLogined) {
                    changeVisibility(isLogined);
                }
                break;
            // RESULT_CANCELED is also what Android delivers when the user backs out of
            // ReLoginActivity, so the failure toast appears in that case too.
            case RESULT_CANCELED:
                Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

}
