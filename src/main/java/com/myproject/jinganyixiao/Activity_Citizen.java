/*
 * Shows one evaluation item for the current student and lets the user attach a cropped photo and
 * text to it. On creation getitemevaluate fetches the items for typeid 9 and fills the name, words
 * and first image from the first entry, storing itemid and imgurl for later requests. A photo
 * comes from the gallery or camera through SelectDialog, then goes through the system crop
 * activity into a fixed file. onActivityResult then calls setCropImg, which shows the image and
 * starts uploadImg. A successful upload hands the server's url to uploadImgUrl, which saves the
 * evaluation and reloads it; imgUri is the shared state carrying the current image location
 * between these steps.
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公民
 */
public class Activity_Citizen extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_bg;
    private TextView tv_name, tv_content, tv_next, tv_up;
    private ImageView iv_back, iv_img;

    /**
     * Holds this activity so the anonymous callbacks and the inner dialog can reach it; it is set
     * in onCreate before any of them can run.
     */
    private Activity_Citizen context;

    //参数
    private Bean_Itemevaluate data;
    /**
     * itemid stays -1 until getitemevaluate succeeds with a non-empty list; typeid 9 is sent with
     * every fetch and save and is passed on to Activity_Input.
     */
    private int itemid = -1, typeid = 9;
    /**
     * Server-relative path of the first stored image, passed to Activity_Input; it stays null
     * until an evaluation with an image has been loaded.
     */
    private String imgurl;

    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizen);
        context = this;
        initView();

        // The fetch runs after initView because its callback writes into the views found there.
        getitemevaluate();

    }

    protected void initView() {
        ll_bg = (LinearLayout) findView(R.id.ll_bg);
        tv_name = (TextView) findView(R.id.tv_name);
        iv_img = (ImageView) findView(R.id.iv_img);
        tv_content = (TextView) findView(R.id.tv_content);

        iv_back = (ImageView) findView(R.id.iv_back);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_up = (TextView) findView(R.id.tv_up);

        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        tv_content.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // tv_up and tv_next replace this screen with the previous or next screen, with slides in
        // opposite directions, and finish it so it is not left on the back stack.
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_up:
                startActivity(new Intent(context, Activity_Activity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            case R.id.tv_next:
                startActivity(new Intent(context, Activity_Exhibition.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                context.finish();
                break;
            case R.id.iv_img:
                // Only a user whose gender value is 100 may pick an image; any other user gets a
                // toast instead.
                if (AppStatus.user.getGender() == 100) {
                    // The dialog window is centred, stripped of decor padding and made full width
                    // before show().
                    SelectDialog selectDialog = new SelectDialog();
                    Window window = selectDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);
                    selectDialog.show();
                } else {
                    mToast("只有家长可以填写");
                }
                break;
            case R.id.tv_content:
                // The words are edited in Activity_Input, which is given the type, item and
                // current image; its RESULT_OK comes back as PUSH_CONTENT and triggers a reload.
                if (AppStatus.user.getGender() == 100) {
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


    /**
     * 获取学生 内容项评价
     */
    private void getitemevaluate() {
        // The query always sends itemid 0 and schooltermstage 0 rather than the stored itemid;
        // student and term are read from AppStatus, which Activity_Cover fills before this screen
        // is reached.
        String url = "/api/info/getitemevaluate?typeid=" + typeid + "&studentid=" + AppStatus.stuid
                + "&itemid=" + 0 + "&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=" + 0;

        L.e("获取内容项评价情况" + url);
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getitemevaluate_suc\n" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // When success is false the server message is shown; a missing key throws
                    // JSONException, which is only printed, so the screen stays as it was.
                    if (jsonObject.getBoolean("success")) {
                        String responseData = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(responseData)) {
                            // The TypeToken keeps the List element type so Gson builds
                            // Bean_Itemevaluate objects rather than generic maps.
                            Type type = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Bean_Itemevaluate> list = gson.fromJson(responseData, type);
                            // An empty list leaves itemid at its previous value and the views
                            // unchanged.
                            if (list.isEmpty()) return;
                            data = list.get(0);
                            itemid = data.getItemid();
                            tv_name.setText(data.getItemname());

                            // Only the first evaluation and its first image are shown; having any
                            // evaluation switches the input background to the bg_input_on
                            // drawable.
                            if (data.getEvaluates() != null && data.getEvaluates().length > 0) {
                                Bean_Evaluates evaluates = data.getEvaluates()[0];
                                tv_content.setText(evaluates.getWords());
                                ll_bg.setBackgroundResource(R.drawable.bg_input_on);
                                if (evaluates.getImages() != null && evaluates.getImages().length > 0) {
                                    imgurl = evaluates.getImages()[0];
                                    L.e(imgurl);
                                    // The server returns a relative image path, so it is prefixed
                                    // with the server's base address before loading.
                                    ImageLoader.getInstance().displayImage(RetrofitUtils.getBaseUrl() + imgurl, iv_img, getOptions(), new ImageLoaderListener());
                                }
                            }
                        }
                    } else Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        }, this));
    }

    /**
     * 新增/保存内容项评价
     */
    private void uploadImgUrl(String url) {
        // The words saved with the image are whatever tv_content currently shows, so uploading a
        // picture keeps the existing text beside it.
        String words = tv_content.getText().toString().trim();
        // Each save targets exactly one student and one image, the url that uploadImg received
        // from the server.
        int[] studentids = new int[]{AppStatus.stuid};
        String[] images = new String[]{url};
        Model_UpEvaluate model = new Model_UpEvaluate();
        model.setItemid(itemid);
        model.setTypeid(typeid);
        model.setWords(words);
        model.setEvaluatemethod(1);
        model.setIscheck(false);
        model.setImages(images);
        model.setStudentids(studentids);
        RetrofitUtils.getInstance(context).upevaluate(model, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.e("upevaluate_suc\n" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // After a successful save the item is fetched again, so the view shows the
                    // image as stored on the server.
                    if (jsonObject.getBoolean("success")) {
                        getitemevaluate();
                        Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }

    /**
     * 自定义Dialog---选择拍摄or读取图片
     */
    class SelectDialog extends Dialog {

        /**
         * Built on the activity as context with the MyDialog style.
         */
        public SelectDialog() {
            super(context, R.style.MyDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_select);
            TextView tv_1 = (TextView) findViewById(R.id.tv_1);
            TextView tv_2 = (TextView) findViewById(R.id.tv_2);
            TextView tv_3 = (TextView) findViewById(R.id.tv_3);
            // tv_1 picks from the gallery, tv_2 takes a photo and tv_3 only closes the dialog.
            tv_1.setOnClickListener(galleryOnClick);
            tv_2.setOnClickListener(cameraOnClick);
            tv_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        //点击事件 相册
        View.OnClickListener galleryOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external image storage; the result arrives as PICK_FROM_FILE with the
                // chosen content Uri in the returned data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_FROM_FILE);
                dismiss();
            }
        };

        //点击事件  相机
        View.OnClickListener cameraOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When camera permission is missing, this tap only requests it with GETPERMISSIONS
                // and no photo is taken.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes to cameraimg.png in the app's user_icon external files
                    // folder, replacing any earlier one.
                    File folder = getExternalFilesDir("user_icon");
                    // Above Android M a FileProvider content Uri under the given authority is
                    // used, since file Uris handed to another app are rejected from Android N on;
                    // older versions use a plain file Uri.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        imgUri = FileProvider.getUriForFile(context, "com.myproject.jinganyixiao.file", new File(folder, "cameraimg.png"));
                    } else {
                        imgUri = Uri.fromFile(new File(folder, "cameraimg.png"));
                    }
                    // imgUri is stored before launch because the camera returns no data; the crop
                    // step reads the photo from it.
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
     * Location of the current image: the camera output before cropping, then the crop output file
     * once CutForCamera or CutForPhoto replaces it.
     */
    private Uri imgUri;
    private static final int PICK_FROM_CAMERA = 1001; // 拍摄照片标记
    /**
     * Request codes handled in onActivityResult; both the camera and the gallery crop return under
     * CROP_FROM_CAMERA.
     */
    private static final int CROP_FROM_CAMERA = 1002; // 裁剪照片标记
    private static final int PICK_FROM_FILE = 1003; // 获取图片
    private static final int GETPERMISSIONS = 10004;
    private static final int PUSH_CONTENT = 10005;


    /**
     * 裁剪相机
     */
    @NonNull
    private Intent CutForCamera() {
        // Deletes and recreates myicon.png so the crop activity writes into an empty file.
        try {
            //Uri已经存在我的全局变量imgUri中。再创建一个文件，用来存储裁剪后的图片。
            File file = new File(getExternalFilesDir("user_icon"), "myicon.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            //把这个文件转为imgUri，因为裁剪图片后需要把它保存到此地址。
            Uri originalUri = imgUri;
            Uri outputUri = Uri.fromFile(file);
            // The extras below ask for a 1:1 crop scaled to 900 by 900 pixels, written to
            // outputUri as JPEG instead of being returned inside the result Intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            imgUri = outputUri;
            intent.putExtra("crop", true);
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (originalUri != null) {
                intent.setDataAndType(originalUri, "image/*");
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            intent.putExtra("noFaceDetection", true);    //该参数关闭人脸检测
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            return intent;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 裁剪相册
     */
    @NonNull
    private Intent CutForPhoto(Uri uri) {
        // Same crop setup as CutForCamera, but it reads the gallery Uri it is given, adds
        // circleCrop and writes to the same myicon.png.
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置裁剪之后的图片路径文件
            File cutfile = new File(getExternalFilesDir("user_icon"), "myicon.png");
            if (cutfile.exists()) { //如果已经存在，则先删除
                cutfile.delete();
            }
            cutfile.createNewFile();

            //初始化 uri
            Uri outputUri = Uri.fromFile(cutfile);
            // imgUri now points at the crop output, which setCropImg reads after the crop returns.
            imgUri = outputUri;
            intent.putExtra("crop", true);
            // 圆形裁剪框
            intent.putExtra("circleCrop", true);
            // aspectX,aspectY是宽高的比例，这里设置的是正方形（长宽比为1:1）
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            intent.putExtra("noFaceDetection", true);    //该参数关闭人脸检测
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置裁剪后的图片
     */
    private void setCropImg() {
        // Decodes the cropped file for display, then uploads it by filesystem path;
        // imgUri.getPath() works as a path because both crop helpers build it with Uri.fromFile.
        try (InputStream in = context.getContentResolver().openInputStream(imgUri)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            iv_img.setImageBitmap(bmp);
            uploadImg(imgUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drives the photo chain camera or gallery, then crop, then setCropImg; a result other
        // than RESULT_OK at any step stops the chain there.
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(CutForCamera(), CROP_FROM_CAMERA);//设置裁剪参数
                }
                break;
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    // data.getData() is the content Uri of the picked image, passed straight to
                    // the crop.
                    startActivityForResult(CutForPhoto(data.getData()), CROP_FROM_CAMERA);//设置裁剪参数
                }
                break;
            case CROP_FROM_CAMERA:
                // The crop result must also carry an Intent before the image is read and uploaded.
                if (resultCode == RESULT_OK && data != null) {
                    setCropImg();
                }
                break;
            case PUSH_CONTENT:
                if (resultCode == RESULT_OK) {
                    getitemevaluate();
                }
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImg(String imgPath) {
        L.e("上传图片" + imgPath);
        File file = new File(imgPath);
        // The file is sent as the multipart part imgfile under its own name, myicon.png after
        // either crop.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("imgfile", file.getName(), body);
        RetrofitUtils.getInstance(this).uploadimage(part, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                // dismissPD runs on both success and error so a progress dialog is closed either
                // way.
                dismissPD();
                L.e("uploadimage_suc\n" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        // Only the returned url is passed on; the evaluation itself is created by
                        // uploadImgUrl.
                        uploadImgUrl(jsonObject.getString("url"));
                    } else
                        Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                dismissPD();
                mToast(message);
            }
        }, this));
    }
}
