// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands picking on to the device: with the extra "TAKE" = true to the camera
 * (MediaStore.ACTION_IMAGE_CAPTURE writing to a file in the cache folder), otherwise to the
 * image picker (ACTION_GET_CONTENT, image/*, several when the select limit allows). The chosen
 * images are copied into the cache folder and returned as ImageItems in
 * ImagePicker.EXTRA_RESULT_ITEMS with result code ImagePicker.RESULT_CODE_ITEMS (1004), at most
 * the select limit of them. A cancel, or nothing readable, finishes with RESULT_CANCELED.
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final String STATE_TAKE_FILE = "take_file";

    private File takeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera or picker was open: its result is still to come.
            String path = savedInstanceState.getString(STATE_TAKE_FILE);
            if (path != null) {
                takeFile = new File(path);
            }
            return;
        }
        if (getIntent().getBooleanExtra("TAKE", false)) {
            takeFile = new File(cacheFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", takeFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (ImagePicker.getInstance().getSelectLimit() > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takeFile != null) {
            outState.putString(STATE_TAKE_FILE, takeFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (requestCode == REQUEST_CAMERA && takeFile != null) {
            uris.add(Uri.fromFile(takeFile));
        }

        int limit = Math.max(1, ImagePicker.getInstance().getSelectLimit());
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < uris.size() && items.size() < limit; i++) {
            Uri uri = uris.get(i);
            File file = takeFile != null && uri.equals(Uri.fromFile(takeFile)) ? takeFile : copyToCache(uri, i);
            if (file != null && file.length() > 0) {
                ImageItem item = new ImageItem();
                item.path = file.getAbsolutePath();
                item.name = file.getName();
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
            setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        }
        finish();
    }

    /** Copies a content:// or file:// image into the cache folder; null when it can't be read. */
    private File copyToCache(Uri uri, int index) {
        String segment = uri.getLastPathSegment();
        String extension = segment != null && segment.lastIndexOf('.') > 0
                ? segment.substring(segment.lastIndexOf('.')) : ".jpg";
        File file = new File(cacheFolder(), "IMG_" + System.currentTimeMillis() + "_" + index + extension);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    private File cacheFolder() {
        File folder = getExternalCacheDir();
        return folder != null ? folder : getCacheDir();
    }
}
