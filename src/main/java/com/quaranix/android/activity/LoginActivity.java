/*
 * Handles sign-in for three user types, identified by the codes "100", "101" and "102", which sit
 * at the same positions in idlist as their labels in strlist. Login validates the inputs, and
 * checkNameAndPwd then shows LoadingActivity with request code 1 and calls BasicIndex.CheckLogin
 * on a worker thread. That thread posts the raw result string to MyHandler on the main thread.
 * MyHandler closes the loading screen and parses the JSON; on success it fills the Basic fields,
 * writes the "userInfo" preferences and opens the screen chosen by Basic.IntentIndex. loginName,
 * loginPwd and LoginType are shared between the UI, the worker thread and the handler.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    
    public EditText mNameEditText, mPwdEditText, mLoginCard;
    
    public Button mWorkGuideType, mLoginButton, mLoginRegisterButton;
    
    /**
     * Filled by Login just before a request starts. For type "100", loginPwd ends up holding the
     * ID card text, not the password field.
     */
    public String loginName = "", loginPwd = "";
    // 记住密码复选框
    private CheckBox rememberPwd = null;
    
    /**
     * The "userInfo" preferences hold ISCHECK, USER_NAME, PASSWORD, CARD and LoginType.
     */
    private SharedPreferences sp;
    
    // -----自定义选择对话框
    public ImageView mBack, mOK;
    
    public TextView mTitle;
    
    /**
     * The wheel position last confirmed in the type dialog; it indexes both strlist and idlist.
     */
    public int index = 0;
    
    /**
     * Display labels. idlist holds the matching code at the same index, so position 1 pairs the
     * second label with "101".
     */
    public ArrayList<String> strlist = new ArrayList<String>();
    
    public ArrayList<String> idlist = new ArrayList<String>();
    
    public Context context;
    
    /**
     * Stays empty until a type is restored or picked, and Login refuses to proceed while it is
     * empty.
     */
    public String LoginType = "";
    
    /**
     * Built in the field initializer, so it is bound to the looper of the thread that creates the
     * activity, which is the main thread.
     */
    public MyHandler mHandler = new MyHandler(this);
    
    public Intent intent;
    
    /**
     * Non-null while a request is considered in flight; checkNameAndPwd starts a new request only
     * when this is null.
     */
    public Thread thread;
    
    /**
     * Holds the activity only through a weak reference, so a message still queued does not keep a
     * destroyed activity reachable.
     */
    static class MyHandler extends Handler {
        
        WeakReference<LoginActivity> mActivity;
        
        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            // Clearing the thread reference lets another login start. finishActivity(1) closes the
            // LoadingActivity opened with request code 1.
            activity.stopThread();
            activity.finishActivity(1);
            
            // An empty string arrives here when CheckLogin threw; new JSONObject("") then throws,
            // and the generic network error is shown.
            String result = msg.obj.toString();
            Log.i("mlog", "result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when "state" is missing, which also leads to the catch block.
                String state = jsonObject.getString("state");
                if ("yes".equals(state)) {
                    // A successful response must carry "CODE", or the catch block runs. The whole
                    // raw response is kept as the user info.
                    Basic.UserID = jsonObject.getString("CODE");
                    Basic.UserInfo = result;
                    Basic.LoginType = activity.LoginType;
                    // isNull is true for both an absent key and a JSON null, and in either case
                    // the previous Basic.LJPJ value is left unchanged.
                    if (!jsonObject.isNull("LJPJ")) {
                        Basic.LJPJ = jsonObject.getInt("LJPJ");
                    }
                    
                    Basic.LoginPwd = activity.loginPwd;
                    
                    // 保持用户名和密码到SharedPreference; the password and ID card only when remember is ticked
                    SharedPreferences.Editor editor = activity.sp.edit();
                    editor.putString("USER_NAME", activity.loginName);
                    if (activity.rememberPwd.isChecked()) {
                        editor.putString("PASSWORD", activity.loginPwd);
                        editor.putString("CARD", activity.mLoginCard.getText().toString());
                    } else {
                        editor.remove("PASSWORD").remove("CARD");
                    }
                    // The type is saved on every success, but init reads it back only when ISCHECK
                    // is true.
                    editor.putString("LoginType", activity.LoginType);
                    // commit writes synchronously, so the values are stored before the screen
                    // closes below.
                    editor.commit();
                    
                    // The login screen is finished before the next screen opens, so Back from that
                    // screen does not return here.
                    activity.finish();
                    Log.i("mlog", "Basic.IntentIndex:" + Basic.IntentIndex);
                    // Values 1 to 3 pick a destination. Personal type "100" gets the personal
                    // screen and every other type gets the company variant. Any other value, such
                    // as 0, just closes the login screen.
                    switch (Basic.IntentIndex) {
                    case 1:
                        if ("100".equals(activity.LoginType)) {
                            activity.startActivity(new Intent().setClass(activity, RepairActivity.class));
                        }
                        else {
                            activity.startActivity(new Intent().setClass(activity, RepairCompanyActivity.class));
                        }
                        break;
                    case 2:
                        if ("100".equals(activity.LoginType)) {
                            activity.startActivity(new Intent().setClass(activity, PaymentActivity.class));
                        }
                        else {
                            activity.startActivity(new Intent().setClass(activity, PaymentCompanyActivity.class));
                        }
                        break;
                    case 3:
                        if ("100".equals(activity.LoginType)) {
                            activity.startActivity(new Intent().setClass(activity, IllnessPayActivity.class));
                        }
                        else {
                            activity.startActivity(new Intent().setClass(activity, IllnessPayCompanyActivity.class));
                        }
                        break;
                    default:
                        break;
                    }
                }
                else {
                    // If "errorMsg" is missing, getString throws and the generic network message
                    // is shown instead.
                    activity.ErrorMsg(jsonObject.getString("errorMsg"));
                }
                
            }
            catch (JSONException e) {
                Log.i("mlog", "denglu 异常：" + e.getMessage());
                activity.ErrorMsg("网络连接异常");
            }
            super.handleMessage(msg);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_login);
        context = this;
        init();
        
    }
    
    /**
     * Must run after setContentView, because it looks up views from R.layout.activity_login.
     */
    public void init() {
        strlist.add("个人登录");
        strlist.add("单位登录");
        strlist.add("经办机构登录");
        idlist.add("100");
        idlist.add("101");
        idlist.add("102");
        
        mWorkGuideType = (Button)findViewById(R.id.mWorkGuideType);
        mWorkGuideType.setOnClickListener(this);
        
        mLoginRegisterButton = (Button)findViewById(R.id.mLoginRegisterButton);
        mLoginRegisterButton.setOnClickListener(this);
        
        mLoginButton = (Button)findViewById(R.id.mLoginButton);
        mLoginButton.setOnClickListener(this);
        
        mNameEditText = (EditText)findViewById(R.id.mLoginName);
        mPwdEditText = (EditText)findViewById(R.id.mLoginPwd);
        mLoginCard = (EditText)findViewById(R.id.mLoginCard);
        
        rememberPwd = (CheckBox)findViewById(R.id.remPwdCheckBox);
        // 加载SharePreference
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Saved values are restored only if the box was ticked. Otherwise LoginType stays empty,
        // the type button keeps its layout text, and both input fields keep their layout
        // visibility.
        if (sp.getBoolean("ISCHECK", false)) {
            rememberPwd.setChecked(true);
            mNameEditText.setText(sp.getString("USER_NAME", ""));
            mPwdEditText.setText(sp.getString("PASSWORD", ""));
            mLoginCard.setText(sp.getString("CARD", ""));
            LoginType = sp.getString("LoginType", "");
        }
        
        if (LoginType.equals("100")) {
            mWorkGuideType.setText(strlist.get(0));
        }
        else if (LoginType.equals("101")) {
            mWorkGuideType.setText(strlist.get(1));
        }
        else if (LoginType.equals("102")) {
            mWorkGuideType.setText(strlist.get(2));
        }
        // Type "100" shows the ID card field and hides the password field; "101" and "102" do the
        // reverse. Any other value leaves the layout defaults.
        if (LoginType.equals("100")) {
            mLoginCard.setVisibility(View.VISIBLE);
            mPwdEditText.setVisibility(View.GONE);
        }
        else if (LoginType.equals("101")) {
            mLoginCard.setVisibility(View.GONE);
            mPwdEditText.setVisibility(View.VISIBLE);
        }
        else if (LoginType.equals("102")) {
            mLoginCard.setVisibility(View.GONE);
            mPwdEditText.setVisibility(View.VISIBLE);
        }
        // ISCHECK is written on every toggle, even without logging in. Stored PASSWORD and CARD
        // values are removed only by the next successful login with the box unticked.
        rememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberPwd.isChecked()) {
                    sp.edit().putBoolean("ISCHECK", true).commit();
                }
                else {
                    sp.edit().putBoolean("ISCHECK", false).commit();
                }
            }
        });
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mLoginRegisterButton:
            // The login screen closes before registration opens, so it is not under RegActivity in
            // the back stack.
            this.finish();
            intent = new Intent();
            intent.setClass(this, RegActivity.class);
            startActivity(intent);
            break;
        
        case R.id.mWorkGuideType:
            showSelectDialog(this, strlist);
            break;
        
        case R.id.mLoginButton:
            // Without a network connection, no request is started and the error dialog is shown.
            if (AndroidUtility.checkNetworkState(context)) {
                Login();
            }
            else {
                ErrorMsg("网络连接异常");
            }
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Builds a full-width, bottom-sheet style dialog with a wheel over strlist. OK applies the
     * chosen position; Back dismisses without changing anything.
     */
    private void showSelectDialog(Context context, ArrayList<String> list) {
        View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
        
        final WheelView mWheelView = (WheelView)view.findViewById(R.id.mWheelView);
        mWheelView.setVisibleItems(5); // Number of items
        mWheelView.setCyclic(false); // Not cyclic
        mWheelView.setAdapter(new ArrayWheelAdapter<String>(strlist));
        
        // Preselects the current type. With an empty LoginType, the wheel keeps its default
        // position.
        if (LoginType.equals("100")) {
            mWheelView.setCurrentItem(0);
        }
        else if (LoginType.equals("101")) {
            mWheelView.setCurrentItem(1);
        }
        else if (LoginType.equals("102")) {
            mWheelView.setCurrentItem(2);
        }
        
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        // The vertical offset is the screen width in pixels as returned by AndroidUtility.
        wl.y = AndroidUtility.getScreenWidthPixels(this);
        // 设置宽度
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited layout parameters to the dialog window.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散 setCanceledOnTouchOutside
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        // These views belong to the inflated view, so they can be looked up after show.
        mTitle = (TextView)view.findViewById(R.id.mTitle);
        mTitle.setText("请选择登录身份类型");
        
        mBack = (ImageView)view.findViewById(R.id.mBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mOK = (ImageView)view.findViewById(R.id.mOk);
        mOK.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // For example, position 2 sets the third label and code "102", and shows the
                // password field.
                index = mWheelView.getCurrentItem();
                mWorkGuideType.setText(strlist.get(index));
                LoginType = idlist.get(index);
                if (LoginType.equals("100")) {
                    mLoginCard.setVisibility(View.VISIBLE);
                    mPwdEditText.setVisibility(View.GONE);
                }
                else if (LoginType.equals("101")) {
                    mLoginCard.setVisibility(View.GONE);
                    mPwdEditText.setVisibility(View.VISIBLE);
                }
                else if (LoginType.equals("102")) {
                    mLoginCard.setVisibility(View.GONE);
                    mPwdEditText.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        
    }
    
    /**
     * Checks are made in a fixed order: type, name, then password for non-personal types or ID
     * card for type "100". The first failing check shows its message and stops. For type "100"
     * with an empty password and an empty card, the password check is skipped and the card message
     * appears.
     */
    public void Login() {
        
        Log.i("mlog", "LoginType:" + LoginType);
        if (mNameEditText != null) {
            loginName = mNameEditText.getText().toString();
        }
        if (mPwdEditText != null) {
            loginPwd = mPwdEditText.getText().toString();
        }
        if (LoginType.length() == 0) {
            ErrorMsg("请选择登录身份类型");
        }
        else if (loginName.length() == 0) {
            ErrorMsg("用户名不能为空");
        }
        else if (loginPwd.length() == 0 && (!LoginType.equals("100"))) {
            ErrorMsg("密码不能为空");
        }
        else if (mLoginCard.getText().toString().length() == 0 && LoginType.equals("100")) {
            ErrorMsg("身份证号不能为空");
        }
        else {
            // 个人登录以身份证号作为密码
            if (LoginType.equals("100")) {
                // Personal logins send the ID card text as the password. That same value is later
                // copied to Basic.LoginPwd and, if remembered, stored as PASSWORD.
                loginPwd = mLoginCard.getText().toString();
            }
            
            // 调用登陆验证方法
            checkNameAndPwd();
        }
    }
    
    /**
     * Shows MyDialogActivity with request code 0 and closes it after 1000 ms. The Handler uses the
     * calling thread's looper, which is the main thread for both callers here. The intent field is
     * overwritten.
     */
    public void ErrorMsg(String msg) {
        intent = new Intent();
        intent.putExtra("msg", msg);
        intent.setClass(this, MyDialogActivity.class);
        startActivityForResult(intent, 0);
        
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finishActivity(0);
            }
        };
        
        handler.postDelayed(runnable, 1000);
    }
    
    /**
     * Repeated taps while thread is non-null are ignored, so only one LoadingActivity and request
     * are opened.
     */
    public void checkNameAndPwd() {
        if (thread == null) {
            Intent intent = new Intent();
            intent.putExtra("msg", "正在登录...");
            intent.setClass(this, LoadingActivity.class);
            startActivityForResult(intent, 1);
            
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    try {
                        // Runs off the main thread. On JSONException, result stays empty, and the
                        // handler then reports a network error.
                        result = BasicIndex.CheckLogin(loginName, loginPwd, LoginType);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    // Hands the result to the main thread, where MyHandler updates the views and
                    // preferences.
                    mHandler.sendMessage(msg);
                }
            });
            // The thread was created just above and has not been started, so this check always
            // passes.
            if (!thread.isAlive())
                thread.start();
        }
    }
    
    /**
     * Only drops the reference. A running request keeps going and still posts its result to
     * mHandler.
     */
    private void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }
    
    @Override
    protected void onPause() {
        // After a pause the reference is gone, so a new login can start while an earlier request
        // is still running, and each result is handled when it arrives.
        stopThread();
        intent = null;
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // a tile's next screen (Basic.IntentIndex) holds only for the login screen that the tile opened
        if (isFinishing()) {
            // isFinishing is false when the activity is destroyed for recreation, so the value
            // survives a configuration change.
            Basic.IntentIndex = 0;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside the focused input, as judged by AndroidUtility.isShouldHideInput,
        // hides the soft keyboard. The event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AndroidUtility.isShouldHideInput(v, ev)) {
                
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    
}
