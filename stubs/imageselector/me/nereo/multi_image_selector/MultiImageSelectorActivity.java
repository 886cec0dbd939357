// Stand-in for multi_image_selector (me.nereo.multi_image_selector, not served by any registry): only the members this app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images (MediaStore, newest first) by file path; a tap on one answers RESULT_OK
 * with that path in the String ArrayList extra {@link #EXTRA_RESULT}. With the camera row shown,
 * a photo taken with the camera app is answered the same way.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private static final int REQUEST_CAMERA = 100;
    private static final String CAMERA_ROW = "拍照";

    private final ArrayList<String> rows = new ArrayList<String>();
    private boolean showCamera;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        // Only the camera flag and the earlier selection are read from the intent; the library's
        // select-mode and count extras are not read here, so every pick gives one path.
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        if (showCamera) {
            rows.add(CAMERA_ROW);
        }
        rows.addAll(loadImagePaths());

        // Unlike the library's activity, which shows image thumbnails in a grid, this stub lists
        // each image as its file path text in a single-choice ListView.
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(android.view.Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null && !origin.isEmpty() && rows.indexOf(origin.get(0)) >= 0) {
            list.setItemChecked(rows.indexOf(origin.get(0)), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    answer(rows.get(position));
                }
            }
        });
        setContentView(root);
    }

    private ArrayList<String> loadImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || photoFile == null) {
            return;
        }
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            answer(photoFile.getAbsolutePath());
        } else {
            photoFile.delete();
        }
    }

    private void answer(String path) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
