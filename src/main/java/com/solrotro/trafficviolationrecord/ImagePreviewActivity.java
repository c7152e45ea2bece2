/*
 * Full-screen preview that loads the image named by the "path" intent extra into a PinchImageView
 * with Picasso and closes on any tap.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ddpaisdk.demo.R;
import com.squareup.picasso.Picasso;

public class ImagePreviewActivity extends AppCompatActivity {

    private PinchImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imageView = (PinchImageView) findViewById(R.id.pic);
        String path = getIntent().getStringExtra("path");
        Picasso.with(this).load(path).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
