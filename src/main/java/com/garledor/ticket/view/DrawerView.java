/*
 * Builds and drives a left slide-out account drawer for a host activity. initSlidingMenu creates
 * the SlidingMenu, attaches it to the activity and calls initView, which finds the drawer views,
 * loads the saved header picture and name, and prepares two popups: one to edit the account name
 * and one to pick a header picture by camera or gallery. The name is kept in the app's
 * SharedPreferences under Constants.ACCOUNTNAME, and camera or gallery results go back to the host
 * activity, which can pass a new image in through setAccountHeaderPic. The other public methods
 * use fields that initSlidingMenu sets, so it must be called first.
 */
package com.garledor.ticket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.garledor.ticket.AboutUsActivity;
import com.garledor.ticket.BindPhoneNumberActivity;
import com.garledor.ticket.HistoryTicketsActivity;
import com.garledor.ticket.MyCouponActivity;
import com.garledor.ticket.R;
import com.garledor.ticket.tool.BaseTools;
import com.garledor.ticket.tool.Constants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Serves as the one click listener for the six drawer entries; the buttons inside the popups use
 * their own anonymous listeners.
 */
public class DrawerView implements OnClickListener {
    /**
     * Host activity: it supplies the context and preferences, receives the startActivityForResult
     * results and launches the other screens.
     */
    private final Activity activity;
    SlidingMenu slidingMenu;
    private CircleImageView accountPic;
    private TextView accountName;
    private LinearLayout aboutUs;
    private EditText accountInfoEditText;
    private Button accountInfoCancelButton;
    private Button accountInfoOkButton;
    /**
     * Set in initAccountInfoPopWindow and also used later to inflate the header-picture popup.
     */
    LayoutInflater accountInfoInflater = null;
    private View accountInfoView;
    private PopupWindow accountInfoPopupWindow;

    LayoutInflater accountHeaderPicInflater = null;
    private View accountHeaderPicView;
    private PopupWindow accountHeaderPicPopupWindow;
    private Button accountHeaderPicTakePhoteButton;
    private Button accountHeaderPicSelectPhotoButton;
    private Button accountHeaderPicCancelButton;

    private RelativeLayout bindPhoneNumber;
    private RelativeLayout myOrder;
    private RelativeLayout myCoupon;
    
    /**
     * Focus target inside the name popup; moving focus here after a save makes the EditText lose
     * focus, so its hint gets restored.
     */
    private TextView focusTextView;

    // photo selector
    private static final int IMAGE_REQUEST_CODE = 0;

    // 相机拍照
    private static final int CAMERA_REQUEST_CODE = 1;

    // 调整大小
    private static final int RESIZE_REQUEST_CODE = 2;

    public DrawerView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Changes which touches over the content can open the menu; slidingMenu is null until
     * initSlidingMenu runs, so calling this earlier throws NullPointerException.
     */
    public void setTouchMode(int mode) {
        slidingMenu.setTouchModeAbove(mode);
    }

    /**
     * setMenu must come before initView, because initView looks up the drawer's child views inside
     * the inflated menu layout.
     */
    public SlidingMenu initSlidingMenu() {
        slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.left_drawer_fragment);
        slidingMenu.setOnOpenedListener(new OnOpenedListener() {
            @Override
            public void onOpened() {

            }
        });
        initView();
        return slidingMenu;
    }

    private void initView() {
        accountPic = (CircleImageView) slidingMenu.findViewById(R.id.account_pic_btn);
        // Runs before the name is set; if no saved picture is found, the layout's default image
        // stays.
        setAccountPic();
        accountName = (TextView) slidingMenu.findViewById(R.id.account_name);
        accountName.setText(getAccountInfo());
        bindPhoneNumber = (RelativeLayout) slidingMenu.findViewById(R.id.bind_phone_number_btn);
        myOrder = (RelativeLayout) slidingMenu.findViewById(R.id.my_order_btn);
        myCoupon = (RelativeLayout) slidingMenu.findViewById(R.id.my_coupon_btn);
        aboutUs = (LinearLayout) slidingMenu.findViewById(R.id.about_us_btn);

        accountPic.setOnClickListener(this);
        accountName.setOnClickListener(this);
        bindPhoneNumber.setOnClickListener(this);
        myOrder.setOnClickListener(this);
        myCoupon.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        // initAccountInfoPopWindow has to run first, because the header-picture popup is inflated
        // with accountInfoInflater, which that method sets.
        initAccountInfoPopWindow();
        initAccountHeaderPicPopWindow();

    }

    private void setAccountPic() {
        // Loads the picture only when external storage is mounted and the saved file exists;
        // otherwise nothing changes.
        if (isSdcardExisting()) {
            File accountPicFile = new File(Environment.getExternalStorageDirectory(),
                    Constants.ACCOUNTHEADERPATH);
            if (accountPicFile.exists()) {
                Uri accountPicUri = Uri.fromFile(accountPicFile);
                accountPic.setImageURI(accountPicUri);
            }
        }
    }

    private void initAccountInfoPopWindow() {
        accountInfoInflater = LayoutInflater.from(activity.getApplicationContext());
        accountInfoView = accountInfoInflater.inflate(R.layout.account_info_pop, null);
        // The popup is 90% of the window width, e.g. 972 px on a 1080 px screen;
        // showAccountInfoPop places it 5% from the left edge so that it sits centred.
        int screenWidth = BaseTools.getWindowsWidth(activity);
        accountInfoPopupWindow = new PopupWindow(accountInfoView, (int) (screenWidth * 0.9),
                LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it; this one is a translucent dark grey.
        accountInfoPopupWindow.setBackgroundDrawable(new ColorDrawable(0xdd333333));
        accountInfoPopupWindow.setFocusable(true);
        accountInfoPopupWindow.setOutsideTouchable(true);
        accountInfoEditText = (EditText) accountInfoView.findViewById(R.id.account_info);
        focusTextView = (TextView)accountInfoView.findViewById(R.id.focus_textview);
        // 获得焦点时清除提示文字，失去焦点时恢复
        onFocusAutoClearHintListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText textView = (EditText) v;
                String hint;
                if (hasFocus) {
                    hint = textView.getHint().toString();
                    textView.setTag(hint);
                    textView.setHint("");
                } else {
                    hint = textView.getTag().toString();
                    textView.setHint(hint);
                }
            }
        };
        accountInfoEditText.setOnFocusChangeListener(onFocusAutoClearHintListener);
        accountInfoCancelButton = (Button) accountInfoView.findViewById(R.id.account_info_cancel);
        accountInfoOkButton = (Button) accountInfoView.findViewById(R.id.account_info_ok);
        accountInfoCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                accountInfoPopupWindow.dismiss();
            }
        });
        accountInfoOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Input that is only whitespace trims to empty and is rejected with a toast, and
                // the popup stays open.
                String accountString = accountInfoEditText.getText().toString();
                accountString = accountString.trim();
                if (accountString.length() < 1) {
                    Toast.makeText(activity, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
                } else {
                    // The name is saved first, then the popup closes and the drawer label updates,
                    // so the label always shows the stored name.
                    setAccountInfo(accountString);
                    accountInfoPopupWindow.dismiss();
                    accountName.setText(accountString);
                    // Moving focus off the EditText fires the focus listener, which puts the hint
                    // back from the tag.
                    focusTextView.requestFocus();
                    focusTextView.requestFocusFromTouch();
                }

            }
        });
    }

    /**
     * Falls back to the default app title when no name has been saved; the result is trimmed, so
     * the label and hint carry no outer spaces.
     */
    private String getAccountInfo() {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename,
                Context.MODE_PRIVATE);
        String accountInfo = share.getString(Constants.ACCOUNTNAME, "天天票务");
        return accountInfo.trim();
    }

    private void setAccountInfo(String accountInfo) {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename,
                Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, here the UI thread, and its boolean
        // result is not checked.
        share.edit().putString(Constants.ACCOUNTNAME, accountInfo).commit();
    }

    private void initAccountHeaderPicPopWindow() {
        accountHeaderPicInflater = LayoutInflater.from(activity.getApplicationContext());
        accountHeaderPicView = accountInfoInflater.inflate(R.layout.account_header_pic_pop, null);
        accountHeaderPicPopupWindow = new PopupWindow(accountHeaderPicView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accountHeaderPicPopupWindow.setBackgroundDrawable(new ColorDrawable(0xdd333333));
        accountHeaderPicPopupWindow.setFocusable(true);
        accountHeaderPicPopupWindow.setOutsideTouchable(true);
        accountHeaderPicPopupWindow.setAnimationStyle(R.style.PopMenuAnimationUpToDown);
        accountHeaderPicTakePhoteButton = (Button) accountHeaderPicView
                .findViewById(R.id.account_header_pic_take);
        accountHeaderPicSelectPhotoButton = (Button) accountHeaderPicView
                .findViewById(R.id.account_header_pic_select);
        accountHeaderPicCancelButton = (Button) accountHeaderPicView
                .findViewById(R.id.account_header_pic_cancel);
        accountHeaderPicTakePhoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button in this popup dismisses it first, whatever it does next.
                accountHeaderPicPopupWindow.dismiss();
                if (isSdcardExisting()) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full-size photo into the temp file
                    // on external storage, which is why the mount check comes first.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageUri());
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    // The result comes back to the host activity with CAMERA_REQUEST_CODE (1); the
                    // gallery button below uses IMAGE_REQUEST_CODE (0).
                    activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "请插入sd卡", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        accountHeaderPicSelectPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accountHeaderPicPopupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });
        accountHeaderPicCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                accountHeaderPicPopupWindow.dismiss();
            }
        });
    }

    /**
     * Lets the host activity show a new header picture, e.g. after it handles a camera or gallery
     * result; the image is only displayed here, not saved.
     */
    public void setAccountHeaderPic(Drawable drawable) {
        accountPic.setImageDrawable(drawable);
    }

    private boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as present; read-only, removed or any other state returns
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Always points at the same file in the storage root, so each new capture overwrites the
     * previous one.
     */
    private Uri getTempImageUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                Constants.ACCOUNTHEADERTEMPPATH));
    }

    /**
     * Places the popup just below the tapped view: x is 5% of the screen width, and y is the
     * view's bottom edge on screen plus 15 px. Example: on a 1080 px wide screen, with the view's
     * top at 300 and its height 60, the popup starts at (54, 375).
     */
    public void showAccountInfoPop(View parent) {
        int screenWidth = BaseTools.getWindowsWidth(activity);// 屏幕宽度
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int y = location[1];
        // The current name becomes the hint, so the empty field shows it; this also gives the
        // focus listener a non-null hint to store.
        accountInfoEditText.setHint(getAccountInfo());
        accountInfoPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, (int) (screenWidth * 0.05),
                y + parent.getHeight() + 15);
        accountInfoPopupWindow.isShowing();

    }

    public void showAccountHeaderPicPop(View parent) {
        // Anchored at the bottom centre of the window, wherever the tapped view is.
        accountHeaderPicPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        accountHeaderPicPopupWindow.isShowing();

    }

    private void setAccountInfo() {

    }

    /**
     * Field initializers run when the object is constructed, before initSlidingMenu assigns this
     * listener, so this null never overwrites it.
     */
    private OnFocusChangeListener onFocusAutoClearHintListener = null;

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed is ignored.
        switch (v.getId()) {
            case R.id.account_pic_btn:
                showAccountHeaderPicPop(v);
                // The picture and name entries also log an analytics event through MobclickAgent
                // after opening their popup.
                MobclickAgent.onEvent(activity, "UserInfoClickPicture");
                break;
            case R.id.account_name:
                showAccountInfoPop(v);
                MobclickAgent.onEvent(activity, "UserInfoClickName");
                break;
            case R.id.bind_phone_number_btn:
                activity.startActivity(new Intent(activity,BindPhoneNumberActivity.class));
                // overridePendingTransition is called right after startActivity, so the new screen
                // slides in from the right while the current one slides out to the left.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.my_order_btn:
                activity.startActivity(new Intent(activity,HistoryTicketsActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.my_coupon_btn:
                activity.startActivity(new Intent(activity,MyCouponActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.about_us_btn:
                activity.startActivity(new Intent(activity,AboutUsActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
