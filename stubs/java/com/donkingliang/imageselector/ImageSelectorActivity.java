package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for donkingliang's ImageSelector picker activity (not served): lists the pictures
 * (jpg, jpeg, png) in the phone's DCIM and Pictures folders and their sub-folders, by name; a tap
 * on one returns RESULT_OK with its path as the one entry of the "select_result" string list
 * (single pick, as the app asks with "is_single"). Back returns RESULT_CANCELED.
 */
public class ImageSelectorActivity extends Activity {
    public static final String SELECT_RESULT = "select_result";

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images);
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getParentFile().getName() + "/" + image.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(images.get(position).getPath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(SELECT_RESULT, result));
                finish();
            }
        });
        setContentView(list);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }
}
