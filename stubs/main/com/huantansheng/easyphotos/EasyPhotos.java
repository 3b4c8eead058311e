// Stand-in for EasyPhotos 2.x (not served): createAlbum(...).start(requestCode) lets the user pick
// images with the system picker (ui.EasyPhotosActivity) and returns them to the activity's
// onActivityResult as an ArrayList<Photo> under RESULT_PHOTOS.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /** The camera, the engine and the file provider belong to the album UI, which the system picker replaces. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private final Intent intent;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, EasyPhotosActivity.class);
        }

        /**
         * The authority is ignored here.
         */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /** Already chosen photos: they stay first in the result. */
        public AlbumBuilder setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
            intent.putParcelableArrayListExtra(EasyPhotosActivity.EXTRA_SELECTED, selectedPhotos);
            return this;
        }

        public AlbumBuilder setGif(boolean showGif) {
            intent.putExtra(EasyPhotosActivity.EXTRA_GIF, showGif);
            return this;
        }

        public AlbumBuilder setCount(int selectorMaxCount) {
            intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, selectorMaxCount);
            return this;
        }

        /**
         * This is ignored, as there is no puzzle menu here, unlike the library's album.
         */
        public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
