// Stands for the device framework's HEIF converter (android.media.HeifUtilsEx), which this host's
// framework lacks and the app looks up by reflection (HeifImageUtils). convertHeifToJpg reads the
// picture at the first path with the platform's image decoder and writes it as a JPEG to the second,
// answering 0 when done and 1 when the picture can't be read or written. A relative path is taken
// from "/", the working directory of an app's process on the device. This host's decoder reads no
// HEIF coding, so here it reads the pictures it can decode, whatever their name.
package android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeifUtilsEx {
    public static int convertHeifToJpg(String heifPath, String jpgPath) {
        Bitmap picture = BitmapFactory.decodeFile(new File("/", heifPath).getPath());
        if (picture == null) {
            return 1;
        }
        try (FileOutputStream out = new FileOutputStream(new File("/", jpgPath))) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : 1;
        } catch (IOException e) {
            return 1;
        }
    }
}
