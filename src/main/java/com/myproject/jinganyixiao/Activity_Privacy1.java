/*
 * Static screen that shows the activity_privacy1 layout; its back arrow is the only control and
 * finishes the activity.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.myproject.utils.BaseActivity;

public class Activity_Privacy1 extends BaseActivity {

    private Activity_Privacy1 context;

    private ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy1);
        context = this;

        initView();
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findView(R.id.iv_back);

        // The back arrow closes this screen and returns to whichever screen opened it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }
}
