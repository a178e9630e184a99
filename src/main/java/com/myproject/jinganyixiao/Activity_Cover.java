/*
 * Cover screen that fixes which student the following screens work on and can download that
 * student's handbook file. initView fills name and class from the logged-in user when its gender
 * value is 100, otherwise from the stu and classroom extras. It writes stuid, schooltermid and, in
 * the second case, grade and classroom ids into AppStatus, which later screens such as
 * Activity_Citizen read. Saving needs both storage permissions; getstudentbook then asks the
 * server for the PDF path, binds to DolAppService with its full URL and starts it. The service's
 * progress callback posts to updateHandler, which toasts the outcome and on success shows a
 * notification that hands the file path to NotificationBroadcastReceiver.
 */
package com.myproject.jinganyixiao;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Student;
import com.myproject.receiver.NotificationBroadcastReceiver;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.service.DolAppService;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封面 界面
 */
public class Activity_Cover extends BaseActivity implements View.OnClickListener {

    private TextView tv_name, tv_class, tv_next;
    private ImageView iv_back, iv_save;

    private Activity_Cover context;
    private Bean_Student stu;
    private Bean_Classroom classroom;

    private int stuid;
    /**
     * Last path segment of the download URL, used in the toasts and the notification text.
     */
    private String filename;
    /**
     * Both read and write storage must be granted before the download starts.
     */
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        context = this;
        initView();

    }

    protected void initView() {
        iv_save = (ImageView) findView(R.id.iv_save);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_name = (TextView) findView(R.id.tv_name);
        tv_class = (TextView) findView(R.id.tv_class);
        tv_next = (TextView) findView(R.id.tv_next);

        iv_save.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Gender value 100 takes the logged-in user's first classroom and user id and shows the
        // save button; any other value needs stu and classroom extras in the launching Intent.
        if (AppStatus.user.getGender() == 100) {
            tv_class.setText("班级：" + AppStatus.user.getClassrooms().get(0).getSchoolgrade() + AppStatus.user.getClassrooms().get(0).getClassname());
            tv_name.setText("姓名：" + AppStatus.user.getName());
            stuid = AppStatus.user.getUserid();
            iv_save.setVisibility(View.VISIBLE);
        } else {
            stu = (Bean_Student) getIntent().getSerializableExtra("stu");
            classroom = (Bean_Classroom) getIntent().getSerializableExtra("classroom");
            tv_class.setText("班级：" + classroom.getSchoolgrade() + classroom.getClassname());
            tv_name.setText("姓名：" + stu.getStuname());
            stuid = stu.getStuid();
            iv_save.setVisibility(View.GONE);
        }

        // schooltermid falls back to 0 when the extra is absent; these AppStatus fields are shared
        // and are overwritten each time this screen opens.
        AppStatus.schooltermid = getIntent().getIntExtra("schooltermid", 0);
        AppStatus.stuid = stuid;
        // gradeid and classroomid are updated only for the non-100 case; otherwise they keep
        // whatever values were set earlier.
        if (AppStatus.user.getGender() != 100) {
            AppStatus.gradeid = classroom.getSchoolgradeid();
            AppStatus.classroomid = classroom.getClassroomid();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_save:
                if (ActivityCompat.checkSelfPermission(context, PERMISSIONS_STORAGE[0]) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
                    getstudentbook();
                } else {
                    ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, 1);
                }

                break;
            case R.id.tv_next:
                startActivity(new Intent(context, Activity_Characteristic1.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the request made in onClick; the download proceeds when the first
        // requested permission, read storage, is granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getstudentbook();
            } else {
                Toast.makeText(context, "需要授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取小公民手册文件
     */
    private void getstudentbook() {
        String url = "/api/info/getstudentbook?studentid=" + AppStatus.stuid + "&schooltermid=" + AppStatus.schooltermid;
        L.e("小公民手册文件" + url);
        RetrofitUtils.getInstance(this).getstudentbook(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getstudentbook_suc\n" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        // pdfurl is server-relative and is prefixed with the base URL; for example
                        // a pdfurl of /files/a.pdf gives filename a.pdf.
                        String fileurl = RetrofitUtils.getBaseUrl() + jsonObject.getString("pdfurl");
                        if (!TextUtils.isEmpty(fileurl)) {
                            filename = fileurl.substring(fileurl.lastIndexOf("/") + 1);
                            Intent intent = new Intent(context, DolAppService.class);
                            intent.putExtra("url", fileurl);
                            // Binding gives access to the service for registering the progress
                            // listener, while startService keeps it running when this screen later
                            // unbinds.
                            bound = bindService(intent, conn, Service.BIND_AUTO_CREATE);//绑定服务
                            context.startService(intent);//启动服务
                        }
                    } else
                        Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        }, this));
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to DolAppService's DownLoadBinder to reach the service instance
            // and register the listener.
            DolAppService.DownLoadBinder mBinder = (DolAppService.DownLoadBinder) service;
            myService = mBinder.getService();
            myService.setOnProgressListener(new DolAppService.OnProgressListener() {
                @Override
                public void onProgress(int arg, File file) { //文件下载完毕、出现异常时会有回调
                    //UI的改变需要handler进行实现。
                    Message message = Message.obtain();
                    message.what = arg;
                    // Only 100, with the file path stored in path before sending, and -1 are
                    // forwarded; other progress values are dropped.
                    if (arg == 100) { //下载完成
                        path = file.getPath();
                        updateHandler.sendMessage(message);
                    } else if (arg == -1) { //下载异常
                        updateHandler.sendMessage(message);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private DolAppService myService;
    private boolean bound;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The started service goes on downloading; only this screen's binding ends here.
        if (bound) unbindService(conn);
    }

    /**
     * Created on the main thread with its Looper, so handleMessage runs there and may touch the UI
     * even when the service reports from another thread.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: //下载完成
                    mToast(filename + "下载成功");
                    show();
                    break;
                case -1:  //下载异常
                    mToast(filename + "下载失败");
                    break;
            }
        }
    };

    private String path;

    /**
     * 显示下载成功通知，点击通知栏跳转
     */
    private void show() {
        // Tapping the notification sends a broadcast carrying the downloaded file's path;
        // FLAG_UPDATE_CURRENT with request code 100 replaces an earlier pending intent's extras,
        // so the latest path is used.
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.putExtra("path", path);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager;
        NotificationChannel channel = null;
        //ID 和 name 随便定义都好
        String id = "channel_id";
        String name = "chanel_name";
        // From Android O a notification needs a channel, created on the manager before notify;
        // earlier versions build through NotificationCompat without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            //LED灯
            channel.enableLights(true);
            //绿色
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
        }

        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, id)
                    .setContentTitle("下载成功")
                    .setContentText(filename)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_title)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle("下载成功")
                    .setContentText(filename)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_title)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 makes each new download notification replace the previous one.
        notificationManager.notify(1, notification);


    }

}
