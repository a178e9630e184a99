/*
 * Shows the evaluations for type 5 for the current student one item at a time, and passes the
 * check index between restarts through the Intent. Next and previous relaunch this same screen
 * with check one higher or lower and finish the current instance; at either end they leave for
 * other screens. When the user's gender value is 100, tapping the text opens Activity_Input for a
 * result, and tapping the image starts a chain of pick or capture, then crop, then upload.
 * onActivityResult routes each step by request code, and imgUri carries the file between steps.
 * uploadImg sends the file, uploadImgUrl submits the returned url as an evaluation, and
 * getitemevaluate then reloads the list.
 */
package com.myproject.jinganyixiao;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_Evaluates;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.model.Model_UpEvaluate;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：跨学科研究
 */

public class Activity_Interdisciplinary extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on; GETPERMISSIONS is used only to tag the
     * camera permission request.
     */
    private static final int CROP_FROM_CAMERA = 1002;
    private static final int PICK_FROM_FILE = 1003;
    private static final int PICK_FROM_CAMERA = 1001;
    private static final int GETPERMISSIONS = 10004;
    private static final int PUSH_CONTENT = 10005;

    private Activity_Interdisciplinary context;
    /**
     * Shared across the image steps: it first holds the camera capture location, then the crop
     * methods replace it with the crop output file, which setCropImg reads back and uploads.
     */
    private Uri imgUri;
    /**
     * Relative path of the shown item's first stored image, set in setData and passed to
     * Activity_Input; it is prefixed with RetrofitUtils.getBaseUrl() only for display.
     */
    private String imgurl;

    private List<Bean_Itemevaluate> data = new ArrayList<>();
    /**
     * Fixed type sent in the list query, in image uploads and to the text editor.
     */
    private int typeid = 5;
    /**
     * Stays -1 until setData runs on a loaded list; uploadImgUrl refuses to send while it is -1.
     */
    private int itemid = -1;
    /**
     * Index into data of the shown item, taken from the Intent and clamped once the list arrives.
     */
    private int check = 0;

    private LinearLayout ll_bg;
    private TextView tv_name;
    private ImageView iv_img;
    private TextView tv_content;
    private ImageView iv_back;
    private TextView tv_next;
    private TextView tv_up;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interdisciplinary);
        context = this;
        initView();
        getitemevaluate();
        check = getIntent().getIntExtra("check", 0);
    }

    @Override
    protected void initView() {
        ll_bg = findView(R.id.ll_bg);
        tv_name = findView(R.id.tv_name);
        iv_img = findView(R.id.iv_img);
        tv_content = findView(R.id.tv_content);

        iv_back = findView(R.id.iv_back);
        tv_next = findView(R.id.tv_next);
        tv_up = findView(R.id.tv_up);

        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        tv_content.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_next://下一步
                // With three items, check 2 is the last, so next leaves for
                // Activity_Volunteer_Class; with check 0 or 1, the screen restarts with check 1 or
                // 2. The current instance is finished either way, so only one copy sits on the
                // back stack.
                if (check == data.size() - 1) {
                    startActivity(new Intent(context, Activity_Volunteer_Class.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    context.finish();
                } else {
                    check++;
                    Intent intent = new Intent(context, Activity_Interdisciplinary.class);
                    intent.putExtra("check", check);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    context.finish();
                }
                break;
            case R.id.tv_up://上一步
                // At the first item, previous leaves for Activity_FiveFingers1 with the reverse
                // slide; otherwise the screen restarts one item back.
                if (check == 0) {
                    startActivity(new Intent(context, Activity_FiveFingers1.class));
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    context.finish();
                } else {
                    check--;
                    Intent intent = new Intent(context, Activity_Interdisciplinary.class);
                    intent.putExtra("check", check);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    context.finish();
                }
                break;
            case R.id.iv_img:
                // Only a user whose gender value is 100 may add an image. The dialog window is set
                // to full width and content height before show so that it spans the screen.
                if (AppStatus.user.getGender() == 100) {
                    //上传图片
                    SelectDialog selectDialog = new SelectDialog();
                    Window window = selectDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.width = WindowManager.LayoutParams.MATCH_PARENT;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(p);
                    selectDialog.show();
                } else {
                    mToast("只有家长可以填写");
                }
                break;
            case R.id.tv_content:
                if (AppStatus.user.getGender() == 100) {
                    // The editor gets the type, item and current image url so the text can be
                    // saved with them; a RESULT_OK return reloads the list in onActivityResult.
                    Intent intent = new Intent(context, Activity_Input.class);
                    intent.putExtra("typeid", typeid);
                    intent.putExtra("itemid", itemid);
                    intent.putExtra("imgurl", imgurl);
                    startActivityForResult(intent, PUSH_CONTENT);
                } else {
                    mToast("只有家长可以填写");
                }
                break;
        }
    }


    private void getitemevaluate() {
        //获取内容项的评价情况(typeid=1&studentid=22&itemid=0&schooltermid=0&schooltermstage=0)
        String url = "/api/info/getitemevaluate?typeid=" + typeid + "&studentid=" + AppStatus.stuid
                + "&itemid=0&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=0";
        L.e("获取内容项评价情况" + url);

        MySubscriber<Object> subscriber = new MySubscriber<>(new SubscriberOnNextListener<Object>() {
            @Override
            public void onNext(Object o) {
                L.json("getitemevaluate_suc\n" + o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if (json.getBoolean("success")) {
                        String dataStr = json.getString("data");
                        if (!TextUtils.isEmpty(dataStr)) {
                            // TypeToken keeps the generic List type so that Gson builds
                            // Bean_Itemevaluate elements rather than maps.
                            Type type = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            data = new Gson().fromJson(dataStr, type);

                            // With 4 items, a check of -1 becomes 3 and a check of 6 becomes 0, so
                            // data.get(check) in setData stays in range. An empty list leaves the
                            // views unchanged.
                            if (data.size() > 0) {
                                if (check == -1) {
                                    check = data.size() - 1;
                                } else if (check >= data.size()) {
                                    check = 0;
                                }
                                setData();
                            }
                        }
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
            }
        }, this);
        RetrofitUtils.getInstance(this).getitemevaluate(url, subscriber);
    }

    private void setData() {
        // Only the first evaluation of the item and only that evaluation's first image are shown.
        Bean_Itemevaluate itemevaluate = data.get(check);
        itemid = itemevaluate.getItemid();
        tv_name.setText(itemevaluate.getItemname());

        if (itemevaluate.getEvaluates() != null && itemevaluate.getEvaluates().length > 0) {//有评价
            Bean_Evaluates evaluates = itemevaluate.getEvaluates()[0];
            tv_content.setText(evaluates.getWords());
            ll_bg.setBackgroundResource(R.drawable.bg_input_on);
            // When an evaluation has words but no image, iv_img and imgurl keep their previous
            // values, since only the no-evaluation branch resets the image.
            if (evaluates.getImages()!=null&&evaluates.getImages().length > 0) {
                imgurl = evaluates.getImages()[0];
                L.e(imgurl);
                ImageLoader.getInstance().displayImage(RetrofitUtils.getBaseUrl() + imgurl,
                        iv_img, getOptions(), new ImageLoaderListener());
            }
        } else {
            //未填写
            tv_content.setText("");
            // With no evaluation, the text, image and background are reset; itemid was still
            // updated above, so later uploads target this item.
            iv_img.setImageResource(R.drawable.bg_null);
            ll_bg.setBackgroundResource(R.drawable.bg_input_off);
        }
    }


    /**
     * 上传图片类型的评价
     */
    private void uploadImgUrl(String imgurl) {
        // A tap before the list has loaded leaves itemid at -1, so the upload is refused here
        // after the file was already sent by uploadImg.
        if (itemid == -1) {
            mToast("获取项目出错");
            return;
        }
        // The current text shown in tv_content is sent together with the new image in the same
        // evaluation.
        String words = tv_content.getText().toString().trim();

        int[] studentids = new int[1];
        studentids[0] = AppStatus.stuid;

        String[] images = new String[1];
        images[0] = imgurl;

        Model_UpEvaluate evaluate = new Model_UpEvaluate();
        evaluate.setItemid(itemid);
        evaluate.setTypeid(typeid);
        evaluate.setWords(words);
        evaluate.setEvaluatemethod(1);
        evaluate.setIscheck(false);
        evaluate.setImages(images);
        evaluate.setStudentids(studentids);

        MySubscriber<Object> subscriber = new MySubscriber<>(new SubscriberOnNextListener<Object>() {
            @Override
            public void onNext(Object o) {
                L.e("upevaluate_suc\n" + o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());
                    // On success the list is reloaded so that setData shows the stored evaluation
                    // and its image.
                    if (json.getBoolean("success")) {
                        //刷新内容
                        getitemevaluate();
                        Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, context);
        RetrofitUtils.getInstance(context).upevaluate(evaluate, subscriber);
    }


    /**
     * 裁剪后解析并显示图片
     */
    private void setCropImg() {
        // imgUri is the crop output file at this point. Try-with-resources closes the stream after
        // decoding, and the bitmap is shown before the upload finishes.
        try (InputStream in = context.getContentResolver().openInputStream(imgUri)) {
            //获取截取后的图片 非缓存路径 是imgUri
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            iv_img.setImageBitmap(bitmap);
            //上传图片
            uploadImg(imgUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImg(String imgpath) {
        L.e("上传图片" + imgpath);
        //创建图片类型的RequestBody
        File file = new File(imgpath);
        // The file goes as a multipart part named imgfile. The reply's url field then feeds
        // uploadImgUrl, so the file upload always precedes the evaluation submit.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("imgfile", file.getName(), body);

        MySubscriber<Object> subscriber = new MySubscriber<>(new SubscriberOnNextListener<Object>() {
            @Override
            public void onNext(Object o) {
                // dismissPD is called on both the success and the error path.
                dismissPD();
                L.e("uploadimage_suc\n" + o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if (json.getBoolean("success")) {
                        //uploadImgUrl
                        uploadImgUrl(json.getString("url"));
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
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
        }, this);
        RetrofitUtils.getInstance(this).uploadimage(part, subscriber);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code advances one step: a capture leads to a crop of the captured file, a gallery
        // pick leads to a crop of the picked uri, and a crop leads to display and upload.
        switch (requestCode) {
            case PUSH_CONTENT:
                if (resultCode == RESULT_OK) {
                    getitemevaluate();
                }
                break;
            case PICK_FROM_CAMERA://拍照后结果返回
                if (resultCode == RESULT_OK) {
                    // imgUri still holds the capture uri set in cameraOnClick. CutForCamera reads
                    // it as the crop source before replacing it.
                    startActivityForResult(CutForCamera(), CROP_FROM_CAMERA);
                }
                break;
            case CROP_FROM_CAMERA://裁剪后结果
                if (resultCode == RESULT_OK && data != null) {
                    //点击确定后的结果
                    setCropImg();
                }
                break;
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    // The picked image uri becomes the crop source; its result also returns as
                    // CROP_FROM_CAMERA, so gallery and camera share setCropImg.
                    startActivityForResult(CutForPhoto(data.getData()), CROP_FROM_CAMERA);
                }
                break;
        }
    }

    /**
     * 裁剪拍照图片
     */
    @NonNull
    private Intent CutForCamera() {
        try {
            // Crop output goes to one fixed file that is deleted and recreated each time, so each
            // crop overwrites the last one, and the gallery path uses the same file.
            File file = new File(getExternalFilesDir("user_icon"), "myicon.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            Uri mUri = imgUri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Above API 23 the capture uri is a FileProvider content uri, so the crop app is
            // granted read permission on it through the intent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            //裁剪后图片的Uri
            Uri uri = Uri.fromFile(file);
            imgUri = uri;
            // The extras ask for a square 1:1 crop scaled to 900 by 900 and written to the output
            // uri, not returned inside the result intent.
            intent.putExtra("crop", true);
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (mUri != null) {
                intent.setDataAndType(mUri, "image/*");
            }
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 裁剪选择图片
     */
    @NonNull
    private Intent CutForPhoto(Uri uri) {
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置裁剪
            File file = new File(getExternalFilesDir("user_icon"), "myicon.png");
            //裁剪后的图片
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            //初始化 uri
            Uri imgUri = Uri.fromFile(file);//返回文件的Uri
            this.imgUri = imgUri;
            intent.putExtra("crop", true);
            // circleCrop is requested only for gallery images; the camera path omits it.
            intent.putExtra("circleCrop", true);
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //设置要裁剪的宽高
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);

            intent.putExtra("scale", true);//支持缩放
            intent.putExtra("return-data", false);//不返回数据
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imgUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            }
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            return intent;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Inner dialog that offers the gallery on tv_1, the camera on tv_2 and a plain close on tv_3;
     * it starts activities for results on the enclosing activity.
     */
    class SelectDialog extends Dialog {
        public SelectDialog() {
            super(context, R.style.MyDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_select);
            TextView tv_1 = findViewById(R.id.tv_1);
            TextView tv_2 = findViewById(R.id.tv_2);
            TextView tv_3 = findViewById(R.id.tv_3);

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
                // 从相册选择图片
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentFromGallery, PICK_FROM_FILE);
                dismiss();
            }
        };

        View.OnClickListener cameraOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相机
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = getExternalFilesDir("user_icon");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
                        // The authority string must match the app's declared FileProvider; each
                        // capture overwrites the same cameraimg.png.
                        imgUri = FileProvider.getUriForFile(context, "com.myproject.jinganyixiao.file", new File(path, "cameraimg.png"));
                    } else {
                        imgUri = Uri.fromFile(new File(path, "cameraimg.png"));
                    }
                    //为拍摄的图片指定一个存储的路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    dismiss();
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, GETPERMISSIONS);
                }
            }
        };
    }

}
