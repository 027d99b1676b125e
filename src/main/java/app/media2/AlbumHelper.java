package app.media2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Gate before the albums of the phone are read: they load only with the storage permission.
 */
public class AlbumHelper {

    public interface AlbumHelperListener {
        void onLoadFinished();

        void onLoadFailed();
    }

    /**
     * Answers at once, exactly once: onLoadFinished only when read-storage permission is already
     * granted. It never asks for the permission itself.
     */
    public void init(Context context, AlbumHelperListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onLoadFinished();
        } else {
            listener.onLoadFailed();
        }
    }
}
