/*
 * Settings screen that shows the signed-in user's name and avatar from AppStatus.user, links to
 * about, password change and logout, and lets the user replace the avatar. Changing the avatar
 * runs through activity results: SelectDialog starts the gallery picker or the camera.
 * onActivityResult passes the picked image to a system crop intent built by CutForPhoto or
 * CutForCamera. setCropImg shows the cropped file, uploadImg uploads it and uploadImgUrl registers
 * it. The imgUri field carries the image location between these steps, so each step must read it
 * before the next one overwrites it. A confirmed logout and a successful password change both
 * finish this screen with RESULT_OK.
 */
package com.myproject.jinganyixiao;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.ImageLoaderListener;
import com.myproject.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MySet extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so the inner dialogs and network callbacks can refer to the activity for toasts,
     * results and finishing.
     */
    private Activity_MySet context;
    private RelativeLayout rl_bg;

    private TextView tv_name, tv_about, tv_out, tv_resetpsw;
    private ImageView iv_icon, iv_back, iv_select;

    /**
     * GO_RESETPSW, PICK_FROM_CAMERA, CROP_FROM_CAMERA and PICK_FROM_FILE are matched in
     * onActivityResult; GETPERMISSIONS is only passed to the camera permission request.
     */
    private static final int GETPERMISSIONS = 10004;
    private static final int GO_RESETPSW = 1000;
    private static final int PICK_FROM_CAMERA = 1001;
    private static final int CROP_FROM_CAMERA = 1002;
    private static final int PICK_FROM_FILE = 1003;
    /**
     * After the camera is launched this holds the photo location (oldicon.png); once a crop intent
     * is built it holds the crop output myicon.png, which setCropImg reads and uploads.
     */
    private Uri imgUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myset);
        context = this;

        initView();
    }

    /**
     * Reloads the avatar from AppStatus.user on every resume, so a header image URL stored by
     * uploadImgUrl is shown when the user returns here; nothing is loaded when no user is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppStatus.user != null) {
            ImageLoader.getInstance().displayImage(AppStatus.user.getHeaderimg(), iv_icon, getOptions(), new ImageLoaderListener());
        }
    }

    @Override
    protected void initView() {
        rl_bg = (RelativeLayout) findView(R.id.rl_bg);
        tv_name = (TextView) findView(R.id.tv_name);
        // The name is set only once here, not on resume.
        if (AppStatus.user != null) {
            tv_name.setText(AppStatus.user.getName());
        }
        tv_about = (TextView) findView(R.id.tv_about);
        tv_out = (TextView) findView(R.id.tv_out);
        tv_resetpsw = (TextView) findView(R.id.tv_resetpsw);
        iv_icon = (ImageView) findView(R.id.iv_icon);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_select = (ImageView) findView(R.id.iv_select);

        tv_out.setOnClickListener(this);
        tv_resetpsw.setOnClickListener(this);
        iv_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                // The dialog window is made full width and content height before it is shown; the
                // buttons are wired in the dialog's own onCreate.
                SelectDialog selectDialog = new SelectDialog();
                Window window = selectDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(p);
                selectDialog.show();
                break;
            case R.id.tv_about:
                startActivity(new Intent(context, Activity_About.class));
                break;
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_resetpsw:
                // The outcome is handled under GO_RESETPSW in onActivityResult, which finishes
                // this screen when the password change returns RESULT_OK.
                startActivityForResult(new Intent(context, Activity_ModifyPsw.class), GO_RESETPSW);
                break;
            case R.id.tv_out:
                Dialog_Tip2 dt = new Dialog_Tip2(context, "确认退出登录吗");
                dt.show();
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen confirmation dialog that shows the given message. Confirm finishes the outer
     * activity with RESULT_OK, while the close area and cancel only dismiss the dialog.
     */
    class Dialog_Tip2 extends Dialog {
        private String message;

        public Dialog_Tip2(Context context, String message) {
            super(context, R.style.MyDialog);
            this.message = message;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_type2);
            Window window = getWindow();
            // The dialog fills the whole screen. From Lollipop on, content is drawn behind a
            // transparent status bar; older versions get the translucent status flag instead.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            TextView tv_content = (TextView) this.findViewById(R.id.tv_content);
            TextView tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);
            TextView tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);

            tv_content.setText(message);

            this.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
                    // setResult and finish act on the outer activity, because Dialog has neither.
                    // The caller receives RESULT_OK with no data.
                    setResult(RESULT_OK, null);
                    context.finish();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every case ignores results other than RESULT_OK. Both pick paths start the crop with the
        // same CROP_FROM_CAMERA code, so a finished crop from either the gallery or the camera
        // ends in setCropImg.
        switch (requestCode) {
            case GO_RESETPSW:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    context.finish();
                }
                break;
            case PICK_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera has written its photo to imgUri, and CutForCamera uses that as
                    // the crop source.
                    startActivityForResult(CutForCamera(), CROP_FROM_CAMERA);
                }
                break;
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    // data.getData() is the chosen gallery image URI and becomes the crop source.
                    startActivityForResult(CutForPhoto(data.getData()), CROP_FROM_CAMERA);
                }
                break;
            case CROP_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // setCropImg reads the file at imgUri rather than anything in the returned
                    // data; data only has to be non-null.
                    if (data != null) {
                        setCropImg();
                    }
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    private Intent CutForCamera() {
        try {
            File file = new File(getExternalFilesDir("user_icon"), "myicon.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            //拍照过后的uri
            Uri imgUri = this.imgUri;
            Intent intent = new Intent("com.android.camera.action.CROP");

            // Above Marshmallow the camera URI comes from FileProvider, so the crop app needs read
            // permission on it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            //新的uri
            Uri newUri = Uri.fromFile(file);
            this.imgUri = newUri;
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);

            if (imgUri != null) {
                intent.setDataAndType(imgUri, "image/*");
            }
            if (newUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private Intent CutForPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            File file = new File(getExternalFilesDir("user_icon"), "myicon.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Uri newUri = Uri.fromFile(file);
            this.imgUri = newUri;
            intent.putExtra("crop", true);
            intent.putExtra("circleCrop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);

            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (newUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the crop output at imgUri into the avatar view, then uploads the same file by its
     * path. imgUri is a file URI here, set by CutForPhoto or CutForCamera, so getPath gives a
     * filesystem path. The try-with-resources block closes the stream.
     */
    private void setCropImg() {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(imgUri)) {
            bitmap = BitmapFactory.decodeStream(in);

            iv_icon.setImageBitmap(bitmap);
            uploadImg(imgUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-option chooser: tv_1 opens the gallery, tv_2 opens the camera and tv_3 dismisses the
     * dialog.
     */
    class SelectDialog extends Dialog {
        public SelectDialog() {
            super(context, R.style.MyDialog);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_select);

            TextView tv_1 = (TextView) findViewById(R.id.tv_1);
            TextView tv_2 = (TextView) findViewById(R.id.tv_2);
            TextView tv_3 = (TextView) findViewById(R.id.tv_3);

            tv_1.setOnClickListener(galleryOnClick);
            tv_2.setOnClickListener(cameraOnClick);
            tv_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        View.OnClickListener galleryOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives as PICK_FROM_FILE, with the chosen image in the returned
                // data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_FROM_FILE);
                dismiss();
            }
        };

        View.OnClickListener cameraOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission only the permission request is made; no photo is taken
                // on this tap, and the dialog stays open.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File dir = getExternalFilesDir("user_icon");
                    // Above Marshmallow a content URI from the FileProvider authority is used;
                    // older versions pass a plain file URI. The photo goes to oldicon.png, kept
                    // apart from the crop output myicon.png.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        imgUri = FileProvider.getUriForFile(context, "com.myproject.jinganyixiao.file", new File(dir, "oldicon.png"));
                    } else {
                        imgUri = Uri.fromFile(new File(dir, "oldicon.png"));
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    dismiss();
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, GETPERMISSIONS);
                }
            }
        };
    }

    /**
     * First of two requests. It sends the file as the multipart part imgfile. On success the url
     * field of the JSON reply is handed to uploadImgUrl; otherwise the server message is toasted.
     * A reply that is not valid JSON is only logged.
     */
    private void uploadImg(String path) {
        L.e("上传图片" + path);
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("imgfile", file.getName(), requestFile);
        RetrofitUtils.getInstance(this).uploadimage(body, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                dismissPD();
                L.e("uploadimage_suc\n" + o.toString());
                try {
                    JSONObject response = new JSONObject(o.toString());
                    boolean success = response.getBoolean("success");
                    if (success) {
                         uploadImgUrl(response.getString("url"));
                    } else {
                        Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                dismissPD();
                mToast(msg);
            }
        }, this));
    }

    /**
     * Second request. It registers the uploaded image URL as the account's header image. On
     * success the URL is stored in AppStatus.user, which onResume reads when it reloads the
     * avatar.
     */
    private void uploadImgUrl(final String imgurl) {
        L.e("上传图片Url" + imgurl);
        String url = "/api/account/uploadheaderimg?url=" + Uri.encode(imgurl);
        RetrofitUtils.getInstance(this).uploadimageurl(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                dismissPD();
                L.e("uploadimage_suc\n" + o.toString());
                try {
                    JSONObject response = new JSONObject(o.toString());
                    boolean success = response.getBoolean("success");
                    if (success) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        AppStatus.user.setHeaderimg(imgurl);
                    } else {
                        Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                dismissPD();
                mToast(msg);
            }
        }, this));
    }
}
