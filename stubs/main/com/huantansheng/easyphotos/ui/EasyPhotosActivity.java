// Stand-in for EasyPhotos 2.x's album screen (not served): a transparent bridge that opens the
// system image picker, copies the picked images into the cache dir and returns them as Photos
// (after the already selected ones, up to the count) to the caller's requestCode.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_SELECTED = "easyPhotosSelected";
    public static final String EXTRA_COUNT = "easyPhotosCount";
    public static final String EXTRA_GIF = "easyPhotosGif";

    private ArrayList<Photo> photos;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Photo> selected = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        photos = selected != null ? new ArrayList<>(selected) : new ArrayList<Photo>();
        count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count - photos.size() > 1);
        try {
            startActivityForResult(pick, 1);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), 1);
            } catch (ActivityNotFoundException e2) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        boolean gif = getIntent().getBooleanExtra(EXTRA_GIF, false);
        File dir = new File(getCacheDir(), "easyPhotos");
        dir.mkdirs();
        for (int i = 0; i < uris.size() && photos.size() < count; i++) {
            String type = getContentResolver().getType(uris.get(i));
            if (!gif && "image/gif".equals(type)) continue;
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            // Each pick is copied into the app's cache dir and the copy's path is returned. The
            // real album returns the path of the image on the device.
            File file = new File(dir, System.currentTimeMillis() + "_" + i + "." + (ext != null ? ext : "jpg"));
            try (InputStream in = getContentResolver().openInputStream(uris.get(i));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                photos.add(new Photo(file.getPath()));
            } catch (Exception e) {
                file.delete(); // an unreadable pick is left out
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        finish();
    }
}
