// Stand-in for multi-image-selector's picker screen (me.nereo.multi_image_selector): a grid of the
// device's pictures (MediaStore; where it lists none, as on a host without a media provider, the
// image files under DCIM and Pictures), each cell its thumbnail over its file name. Tapping a cell
// toggles it (up to the count; with a count of 1 it returns at once); "完成" returns the chosen paths
// in "select_result".
// There is no camera cell: the camera is a device.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    static final String EXTRA_RESULT = "select_result";
    static final int MODE_SINGLE = 0;
    static final int MODE_MULTI = 1;

    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean single;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        single = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE || maxCount == 1;
        loadImages();
        // Preselected paths that the grid does not list are dropped here, in every mode; the
        // library's picker takes the given list as its starting result, and only in multi mode.
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            for (String path : origin) if (images.contains(path)) selected.add(path);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        countView = new TextView(this);
        countView.setTextSize(18);
        bar.addView(countView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        // This button stays enabled when nothing is chosen, so it can return an empty list; the
        // library's picker disables its done button until a picture is chosen.
        done.setOnClickListener(v -> finishWithResult());
        if (!single) bar.addView(done);
        root.addView(bar);

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final int thumbSize = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return images.size(); }
            public Object getItem(int position) { return images.get(position); }
            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(MultiImageSelectorActivity.this);
                final String path = images.get(position);
                cell.setText(new File(path).getName());
                cell.setGravity(Gravity.CENTER);
                cell.setSingleLine(true);
                Bitmap thumb = decodeThumb(path, thumbSize);
                BitmapDrawable drawable = thumb == null ? null : new BitmapDrawable(getResources(), thumb);
                if (drawable != null) drawable.setBounds(0, 0, thumbSize, thumbSize * thumb.getHeight() / Math.max(1, thumb.getWidth()));
                cell.setCompoundDrawables(null, drawable, null, null);
                cell.setBackgroundColor(selected.contains(path) ? 0xFF3399FF : 0x00000000);
                cell.setOnClickListener(v -> {
                    toggle(path);
                    notifyDataSetChanged();
                });
                return cell;
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void toggle(String path) {
        if (single) {
            selected.clear();
            selected.add(path);
            finishWithResult();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "已经达到最大选择数量", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        showCount();
    }

    private void showCount() {
        countView.setText(single ? "选择图片" : "已选 " + selected.size() + "/" + maxCount);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) images.add(path);
                }
            } finally {
                cursor.close();
            }
        }
        if (!images.isEmpty()) return;
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) images.add(f.getAbsolutePath());
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, out);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) out.add(f);
        }
    }

    private static Bitmap decodeThumb(String path, int size) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
