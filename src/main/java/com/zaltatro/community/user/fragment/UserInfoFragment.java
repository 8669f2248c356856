/*
 * Shows and edits the current user's profile: avatar, nickname, age and, depending on userType, a
 * sex choice and a protocol checkbox. onActivityCreated reads the user from UserHolder and fills
 * the views. Tapping the avatar opens a popup menu for camera or library. Both paths end in a crop
 * activity (request 13), whose result is displayed and written to userTempImagePath. The existence
 * of that temp file is the shared marker of an unsaved avatar: onBackClicked checks it, the save
 * path uploads it, and a successful save or a cancel deletes it. onButtonClicked validates input,
 * handleWorkerMessage performs the save via sendWorkerEmptyMessage, and the outcome returns to
 * onMessage as code 0, 1 or 2.
 */
package com.zaltatro.community.user.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.AvatarUploadRequest;
import com.zaltatro.community.user.account.ProfileUpdater;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.Md5Calculator;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.util.filter.NickNameInputFilter;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.base.BaseTitleFragment;
import com.zaltatro.framework.imagecrop.CropImage;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户个人信息页面
 *
 */
public class UserInfoFragment extends BaseTitleFragment implements View.OnClickListener {

    private LinearLayout blankLayout;
    /**
     * Row that opens ModifyPasswordFragment. It is hidden for userType 1 and 3, and for userType 2
     * unless the user's province value trims to "3".
     */
    private LinearLayout modifyPswLayout;
    /**
     * The camera writes its full-size photo here; onResume hands this file to the crop activity.
     */
    public static final String userImageTmpPath = StoragePaths.userDir
            + ".user_image_tmp.jpg";
    public static final String userDirPath = StoragePaths.userDir;
    /**
     * Cropped avatar waiting to be saved. onBackClicked, handleWorkerMessage and
     * SaveDialogCancelListener all key off whether this file exists.
     */
    public static final String userTempImagePath = StoragePaths.userDir
            + ".user_temp_image.png";
    private View menuView;
    private User currentUser;
    /**
     * The host activity, if it implements SaveListenerHost. It stays null otherwise, so onDestroy
     * checks it before use.
     */
    private SaveListenerHost saveListenerHost;
    PopupWindow menuPopup;
    private View rootView3;
    private EditText nickNameEdit;
    private EditText ageEdit;
    private CommonDialog loadingDialog;
    private ImageView userIcon;
    private RadioGroup sexGroup;
    private CheckBox protocolCheck;
    private TextView protocolText;
    /**
     * Full-size avatar bitmap, kept unscaled for writing to disk. It is replaced after a crop and
     * the old one is recycled.
     */
    private Bitmap headBitmap;
    /**
     * Set when the camera is launched and cleared once onResume starts the crop. Being static, it
     * is shared by every instance of this fragment.
     */
    public static boolean cropPending = false;
    private FragmentActivity activity2;
    /**
     * Chooses the layout variant and what happens after a save or exit. 2, the default, keeps the
     * read-only sex text and pops back. 1 and 3 show the sex radio group and protocol row, and
     * open MainActivity after a successful save.
     */
    private int userType = 2;

    public static UserInfoFragment newInstance(int index) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setIndexArgument(index);
        return fragment;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent because it becomes the PopupWindow content in initMenu. It
        // must exist before onActivityCreated looks up the menu items.
        menuView = inflater.inflate(R.layout.menu, null);
        View view = inflater.inflate(R.layout.fragment_userinfo, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached because later callbacks such as onMessage, onResume, crop handling and the
        // dialogs use these fields rather than getView or getActivity.
        rootView3 = getView();
        activity2 = getActivity();
        // A host that does not implement SaveListenerHost fails the cast; the exception is ignored
        // and saveListenerHost stays null.
        try {
            saveListenerHost = (SaveListenerHost) getActivity();
            saveListenerHost.setSaveListener(saveListener);
        } catch (Exception e) {
        }
        currentUser = UserHolder.getCurrentUser();
        if (currentUser == null) {
            // IMPORTANT 不应该存在的情况
            throw new IllegalStateException("用户不合法");
        }

        // 初始化UI //////////////
        userIcon = (ImageView) rootView3.findViewById(R.id.userIcon);
        userIcon.setOnClickListener(this);
        blankLayout = (LinearLayout) rootView3.findViewById(R.id.konghang);
        modifyPswLayout = (LinearLayout) rootView3
                .findViewById(R.id.modifyPswL);
        modifyPswLayout.setOnClickListener(this);
        String headUrl = currentUser.getHeadUrl();
        String imageUrl = ImageUrlUtils.getTopicImageUrl(headUrl);
        // Uses the bundled default icon when there is no head URL, when no cached file exists at
        // the derived path, or when userType is not 2. Example: userType 1 with a valid cached
        // avatar still shows the default.
        if (CommonUtils.isEmptyOrNull(headUrl)
                || !FileUtils.fileExistsQuietly(imageUrl)
                || TextUtils.isEmpty(headUrl) || userType != 2) {
            this.headBitmap = ImageCropUtils.loadBitmap(getActivity()
                    .getApplicationContext(), R.drawable.icon_user_default);
            // The default icon is written to the cache path only when storage is mounted and a
            // head URL exists, so the file check above passes on a later visit.
            if (StoragePaths.isExternalStorageMounted()
                    && this.headBitmap != null
                    && !TextUtils.isEmpty(headUrl)) {
                ImageCropUtils.saveBitmap(imageUrl, this.headBitmap);
            }
        } else {
            this.headBitmap = ImageCropUtils.loadBitmap(imageUrl);
        }
        // Only a scaled copy goes to the ImageView; headBitmap itself stays unscaled for saving.
        if (headBitmap != null) {
            userIcon.setImageBitmap(ImageCropUtils.scaleBitmap(headBitmap));
        }

        nickNameEdit = (EditText) rootView3.findViewById(R.id.userNickName);

        NickNameInputFilter nickNamefilters = new NickNameInputFilter();
        InputFilter[] filter_nickName = {nickNamefilters};
        nickNameEdit.setFilters(filter_nickName);

        // Pre-fills the nickname field only in the userType 2 branch below.
        String nickName = currentUser.getUserName();

        sexGroup = (RadioGroup) rootView3.findViewById(R.id.chooseSex);

        TextView sexText = (TextView) rootView3.findViewById(R.id.sexText);

        TextView sexSaveTips = (TextView) rootView3
                .findViewById(R.id.sexSaveTips);

        if (userType == 2) {

            if (!CommonUtils.isEmptyOrNull(nickName)) {

                nickNameEdit.setText(nickName);
            }

            // The password row and the blank spacer stay visible only when the province value,
            // trimmed, equals "3".
            if (!currentUser.getProvince().toString().trim().equals("3")) {
                modifyPswLayout.setVisibility(View.GONE);
                blankLayout.setVisibility(View.GONE);
            }

            rootView3.findViewById(R.id.sexLayout).setVisibility(View.GONE);
            rootView3.findViewById(R.id.modifyPswl_line).setVisibility(
                    View.VISIBLE);
            rootView3.findViewById(R.id.linear_protocol)
                    .setVisibility(View.GONE);

            sexText.setVisibility(View.VISIBLE);
            // The sex code is stored in the User's nickname field. "f" shows 女; any other value,
            // including null, shows 男.
            if ("f".equals(currentUser.getNickname())) {
                sexText.setText("女");
            } else {
                sexText.setText("男");
            }
        } else if (userType == 1) {

            rootView3.findViewById(R.id.sexLayout).setVisibility(View.VISIBLE);

            modifyPswLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.GONE);

            rootView3.findViewById(R.id.modifyPswl_line)
                    .setVisibility(View.GONE);
            rootView3.findViewById(R.id.linear_protocol).setVisibility(
                    View.VISIBLE);

            sexText.setVisibility(View.GONE);

        } else if (userType == 3) {

            rootView3.findViewById(R.id.sexLayout).setVisibility(View.VISIBLE);

            modifyPswLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.GONE);

            rootView3.findViewById(R.id.modifyPswl_line)
                    .setVisibility(View.GONE);

            rootView3.findViewById(R.id.linear_protocol).setVisibility(
                    View.VISIBLE);

            sexText.setVisibility(View.GONE);

            blankLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);

        }

        ageEdit = (EditText) rootView3.findViewById(R.id.userAge);

        // Age is read from the User's gender field, and handleWorkerMessage writes it back to that
        // same field.
        String age = currentUser.getGender();
        if (!CommonUtils.isEmptyOrNull(age)) {
            ageEdit.setText(age);
        }

        // initMenu needs activity2 and menuView, so it must run after both are set and before the
        // menu items are wired.
        initMenu();

        View menu_fromCamera = menuView.findViewById(R.id.menu_fromCamera);
        View menu_FromLib = menuView.findViewById(R.id.menu_FromLib);

        menu_fromCamera.setOnClickListener(this);
        menu_FromLib.setOnClickListener(this);
        // The touch listener only changes the row's highlight. The click itself still reaches
        // onClick.
        menu_fromCamera.setOnTouchListener(menuTouchListener);
        menu_FromLib.setOnTouchListener(menuTouchListener);

        rootView3.findViewById(R.id.deleteUserName).setOnClickListener(this);
        setButtonText("保存");
        setTitleText("个人信息");

        protocolText = (TextView) rootView3.findViewById(R.id.text_protocol);
        protocolText.setOnClickListener(this);
        protocolCheck = (CheckBox) rootView3.findViewById(R.id.check_protocol);
        // Checked by default, so userType 2, whose protocol row is hidden, passes the protocol
        // check in onButtonClicked.
        protocolCheck.setChecked(true);
    }

    /**
     * Builds the avatar menu popup at 80% of the screen width, e.g. 576 px on a 720 px wide
     * display. Touches outside the popup arrive as ACTION_OUTSIDE, and the interceptor turns them
     * into a dismiss.
     */
    private void initMenu() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        menuPopup = new PopupWindow(activity2);
        menuPopup.setContentView(menuView);
        menuPopup
                .setAnimationStyle(com.zaltatro.community.R.style.Animation_Menu);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        menuPopup.setWidth((int) (width * 0.8));
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    menuPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // However the popup closes, this listener undoes dimScreen.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreScreen();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        final int what = msg.what;
        switch (what) {
        // These codes come from handleWorkerMessage: 0 saved, 1 profile update failed, 2 avatar upload
        // failed. Each one closes the loading dialog.
        case 0:
            showToast("用户信息保存成功");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // For userType 1 and 3, a successful save goes on to MainActivity and finishes this
            // activity. Any other type pops this fragment off the back stack.
            if (activity2 != null) {
                if (userType == 1 || userType == 3) {
                    Intent mainIntent = new Intent(activity2, MainActivity.class);
                    startActivity(mainIntent);
                    activity2.finish();
                } else {
                    activity2.getSupportFragmentManager().popBackStack();
                }
            }
            break;
        case 1:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showToast("用户信息保存失败");
            break;
        case 2:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showToast("用户头像保存失败");
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.deleteUserName:
            if (nickNameEdit != null) {
                nickNameEdit.setText("");
            }
            break;
        case R.id.userIcon:
            // Showing the popup also dims the window. The dismiss listener set in initMenu
            // restores it.
            menuPopup.showAtLocation(
                    (View) rootView3.findViewById(R.id.userLayout), Gravity.CENTER, 0,
                    0);
            dimScreen();
            break;
        case R.id.text_protocol:
            Intent intent2 = new Intent(getActivity(),
                    UserProtocolFragmentActivity.class);
            getActivity().startActivity(intent2);
            break;
        case R.id.modifyPswL:
            ModifyPasswordFragment modifyPswFragment = ModifyPasswordFragment
                    .newInstance(0);
            // Added into R.id.SettingLayout with a back-stack entry, so Back returns to this page.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.SettingLayout, modifyPswFragment)
                    .addToBackStack(null).commit();
            break;
        case R.id.menu_fromCamera:
            takePhotoWithCamera();
            menuPopup.dismiss();
            break;
        case R.id.menu_FromLib:
            pickFromLibrary();
            menuPopup.dismiss();
            break;
        }
    }

    /**
     * Request 11 starts only if some activity resolves the GET_CONTENT intent; otherwise nothing
     * happens. onActivityResult case 11 forwards the picked Uri to the crop activity.
     */
    public void pickFromLibrary() {
        Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
        pickImage.setType("image/*");
        if (isIntentResolvable(activity2, pickImage)) {
            startActivityForResult(pickImage, 11);
        }
    }

    /**
     * The old photo is deleted first, so onResume crops only a file written by this capture.
     * Request 12 has no case in onActivityResult. Instead, cropPending together with the file's
     * presence makes onResume start the crop.
     */
    public void takePhotoWithCamera() {
        FileUtils.deleteRecursively(userImageTmpPath);
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(userImageTmpPath));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        cropPending = true;
        startActivityForResult(openCameraIntent, 12);
    }

    /**
     * 照相后裁剪，准备裁剪的Intent。
     *
     * @param activity
     * @return 裁剪Intent
     */
    public static Intent createCropIntent(final Activity activity) {
        final Intent cropIntent = new Intent(activity, CropImage.class);
        // Requests a square 1:1 crop scaled to a 400 x 400 output.
        int width = 400, height = 400;
        cropIntent.putExtra("aspectX", 1); // 宽
        cropIntent.putExtra("aspectY", 1); // 高
        cropIntent.putExtra("outputX", width); // 输出结果的宽
        cropIntent.putExtra("outputY", height); // 输出结果的高
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("setWallpaper", false);
        cropIntent.putExtra("noFaceDetection", true);// 不需要启动人脸检测
        return cropIntent;
    }

    public static boolean isIntentResolvable(final Context context,
            final Intent intent) {
        // True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
        return context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    public void onResume() {
        // Runs on return from the camera. The crop starts only once the photo file exists; until
        // then cropPending stays set.
        if (cropPending && FileUtils.fileExistsQuietly(userImageTmpPath)) {
            final Intent cropImage = createCropIntent(activity2);
            cropImage.setData(Uri.fromFile(new File(userImageTmpPath)));
            startActivityForResult(cropImage, 13);
            cropPending = false;
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        // Any non-OK result is ignored, whether from a cancelled pick, capture or crop.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

            case 13: {
                if (intent == null) {
                    showToast("图片不可用");
                    return;
                }
                final String action = intent.getAction();

                Bitmap rawBitmap = null;
                if (!TextUtils.isEmpty(action)
                        && "inline-data".equals(action)) {// 有的手机返回的是缩略图

                    rawBitmap = (Bitmap) intent.getExtras().get("data");

                } else {// 有的手机返回的是文件路径

                    // Here the action string itself is parsed as the image Uri. After decoding,
                    // that content entry is deleted. A failed decode leaves rawBitmap null, so the
                    // avatar is unchanged.
                    Uri uri = Uri.parse(action);
                    try {
                        rawBitmap = MediaStore.Images.Media.getBitmap(
                                activity2.getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                    activity2.getContentResolver().delete(uri, null, null);
                }
                // The previous bitmap is recycled only once a replacement has been shown and
                // saved. With no new bitmap, the current avatar stays.
                Bitmap oldHead = headBitmap;
                if (rawBitmap != null) {
                    userIcon.setImageBitmap(ImageCropUtils.scaleBitmap(rawBitmap));
                    // This file marks an unsaved avatar for onBackClicked and is what
                    // handleWorkerMessage uploads.
                    ImageCropUtils.saveBitmap(userTempImagePath, rawBitmap);
                    headBitmap = rawBitmap;
                    if (oldHead != null) {
                        oldHead.recycle();
                    }
                }

                break;
            }

            case 11: {
                if (intent != null) {
                    // The picked image goes to the same crop activity, and its result returns as
                    // request 13.
                    final Intent cropImage = createCropIntent(activity2);
                    cropImage.setData(intent.getData());
                    startActivityForResult(cropImage, 13);
                }
                break;
            }
            }
        }
    }

    private void dimScreen() {
        Window window = activity2.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // While the menu is open, window alpha and dim amount are 0.4, and the keyboard is hidden
        // from the nickname field.
        float alpha = 0.4F;
        lp.alpha = alpha;
        lp.dimAmount = alpha;
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
        activity2.getWindow().setAttributes(lp);
    }

    final void restoreScreen() {
        Window window = activity2.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Resets both values to 1.0. It is reached from the popup's dismiss listener.
        lp.alpha = 1.0f;
        lp.dimAmount = 1.0f;
        activity2.getWindow().setAttributes(lp);
    }

    View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handleMenuTouch(v, event);
            // Returning the view's own onTouchEvent result keeps normal click handling, so onClick
            // still fires for the menu rows.
            return v.onTouchEvent(event);
        }
    };

    private void handleMenuTouch(View view, MotionEvent event) {
        // Masking removes pointer-index bits, so multi-touch actions match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            view.setBackgroundResource(R.drawable.menu_touch);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            view.setBackgroundResource(android.R.color.transparent);
            break;
        case MotionEvent.ACTION_MOVE:
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int w = view.getWidth();
            final int h = view.getHeight();
            // The highlight follows the finger. It clears when the finger leaves the view's
            // bounds, e.g. x = -5 or x above the width, and returns when it comes back.
            if (x < 0 || x > w || y < 0 || y > h) {
                view.setBackgroundResource(android.R.color.transparent);
            } else {
                view.setBackgroundResource(R.drawable.menu_touch);
            }
            break;
        }
    }

    @Override
    protected void onButtonClicked() {
        super.onButtonClicked();
        // Checks run in this order: storage mounted (the avatar is written under the user dir),
        // non-blank nickname, sex chosen for userType 1 and 3, protocol checked. The first failure
        // shows a toast and returns before any dialog appears.
        if (!StoragePaths.isExternalStorageMounted()) {
            showToast("SD卡不可用");
            return;
        }
        if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim())) {
            showToast("昵称不能为空");
            return;
        }
        if ((userType == 1 || userType == 3)
                && sexGroup.getCheckedRadioButtonId() == -1) {
            showToast("必须选择性别");
            return;
        }
        if (!protocolCheck.isChecked()) {
            showToast("请勾选说吧用户协议");
            return;
        }
        // onMessage dismisses this dialog for every result code.
        loadingDialog = new CommonDialog(activity2);
        loadingDialog.setLoading(true, "正在提交用户信息...");
        loadingDialog.show();
        // The save itself runs in handleWorkerMessage.
        sendWorkerEmptyMessage(0);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            // A null head URL becomes "", so the equals comparison below works and an empty value
            // is sent when there is no new avatar.
            String headUrl = currentUser.getHeadUrl();
            if (headUrl == null) {
                headUrl = "";
            }
            boolean uploadComplate = true;
            String hashCode = null;
            // The head URL is the MD5 digest of the avatar file. An upload runs only when the temp
            // file's digest differs from the stored one. Example: re-cropping an identical image
            // gives the same digest, so uploadComplate stays true and nothing is uploaded.
            if (FileUtils.fileExistsQuietly(userTempImagePath)) {
                hashCode = Md5Calculator.getInstance().digestFile(
                        new File(userTempImagePath));
                if (!headUrl.equals(hashCode)) {
                    uploadComplate = new AvatarUploadRequest(hashCode,
                            currentUser).execute();
                }
            }
            if (uploadComplate) {
                final String userName = nickNameEdit.getText().toString();
                // Sex defaults to "m". For userType 1 and 3 it comes from the radio group, where
                // girl gives "f"; other types keep the stored value.
                String sex = "m";
                if (userType == 1 || userType == 3) {
                    if (sexGroup.getCheckedRadioButtonId() == R.id.girl) {
                        sex = "f";
                    }
                } else {
                    sex = currentUser.getNickname();
                }

                final String age = ageEdit.getText().toString();

                ProfileUpdater updator = new ProfileUpdater();
                boolean success;
                // The new digest is sent when a temp avatar exists; otherwise the existing head
                // URL is sent.
                if (hashCode != null) {
                    success = updator.updateProfile(currentUser.getUserId(), userName,
                            sex, age, hashCode).isSuccess();
                } else {
                    success = updator.updateProfile(currentUser.getUserId(), userName,
                            sex, age, headUrl).isSuccess();
                }

                // Local state changes only after the server reports success. On failure,
                // currentUser and the temp file are left untouched, so the unsaved state persists.
                if (success) {
                    currentUser.setUserName(userName);
                    currentUser.setNickname(sex);
                    currentUser.setGender(age);
                    // These columns are written to UserDao below; the head URL is not among them.
                    ContentValues values1 = new ContentValues();
                    values1.put("userName", currentUser.getUserName());
                    values1.put("sex", currentUser.getNickname());
                    values1.put("age", currentUser.getGender());
                    if (hashCode != null) {
                        currentUser.setHeadUrl(hashCode);
                    } else {
                        currentUser.setHeadUrl(headUrl);
                    }
                    if (this.headBitmap == null) {
                        this.headBitmap = ImageCropUtils
                                .loadBitmap(getActivity()
                                        .getApplicationContext(),
                                        R.drawable.icon_user_default);
                    }
                    // With no head URL, the bitmap goes to the temp path and is deleted just
                    // after. Otherwise it is cached under the user dir, named by the head URL.
                    if (TextUtils.isEmpty(currentUser.getHeadUrl())
                            || TextUtils.isEmpty(currentUser.getHeadUrl())) {
                        ImageCropUtils.saveBitmap(userTempImagePath,
                                this.headBitmap);
                    } else {
                        ImageCropUtils.saveBitmap(userDirPath
                                + currentUser.getHeadUrl(), this.headBitmap);
                    }
                    // Removing the temp file ends the unsaved-avatar state once the bitmap is
                    // written.
                    FileUtils.deleteRecursively(userTempImagePath);
                    UserDao.getInstance().updateUsers(values1,
                            "userId=" + currentUser.getUserId(), null);
                    activity2
                            .sendBroadcast(new Intent(
                                    "com.zaltatro.community.change_head"));
                    // Results go to onMessage: 0 on success, 1 when the profile update fails, 2
                    // when the avatar upload fails.
                    sendEmptyMessage(0);
                } else {
                    sendEmptyMessage(1);
                }
            } else {
                sendEmptyMessage(2);
            }
            break;
        }
        }
    }

    @Override
    protected void onBackClicked() {
        // Exits directly only when the nickname is unchanged and no temp avatar is pending.
        // Changing only age or sex does not bring up the prompt.
        if (TextUtils.equals(currentUser.getUserName(), nickNameEdit.getText().toString())
                && !FileUtils.fileExistsQuietly(userTempImagePath)) {
            exitPage();
        } else {
            showSaveConfirm();
        }
    }

    final void exitPage() {
        if (activity2 != null) {
            // The keyboard is hidden inside a try because getCurrentFocus can return null.
            try {
                InputMethodManager imm = (InputMethodManager) activity2
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity2.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
            // userType 2 pops back. Other types add a LoginFragment into R.id.splash_layout
            // without a back-stack entry.
            if (userType == 2) {
                activity2.getSupportFragmentManager().popBackStack();
            } else {
                LoginFragment loginFragment = LoginFragment.newInstance(0);
                activity2.getSupportFragmentManager().beginTransaction()
                        .add(R.id.splash_layout, loginFragment).commit();
            }
        }
    }

    private void showSaveConfirm() {
        // Confirm runs the normal save path through SaveDialogConfirmListener. Cancel exits and
        // deletes the temp avatar through SaveDialogCancelListener.
        final CommonDialog dialog = new CommonDialog(activity2);
        dialog.setContentText("是否保存用户信息？");
        dialog.setOkText("保存");
        dialog.setCancelText("取消");
        dialog.setOkCallback(new SaveDialogConfirmListener(this, dialog));
        dialog.setCancelCallback(new SaveDialogCancelListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the host stops calling into a destroyed fragment.
        if (saveListenerHost != null) {
            saveListenerHost.setSaveListener(null);
        }
    }

    /**
     * Created with the fragment, so it is non-null when onActivityCreated registers it with the
     * host.
     */
    OnSaveListener saveListener = new SaveListenerAdapter(this);

    /**
     * Called by the host activity to trigger the back handling; SaveListenerAdapter routes it to
     * onBackClicked.
     */
    public static interface OnSaveListener {
        void onSave();
    }

    /**
     * Implemented by a host activity that wants to receive this fragment's OnSaveListener.
     */
    public static interface SaveListenerHost {
        void setSaveListener(OnSaveListener listener);
    }

}
