// Stand-in for the device's gallery, camera, file manager, sound recorder and music apps, which
// this device lacks: the start's host puts this one activity on the device under each of their
// packages (Host.putPickers). Asked for content (ACTION_GET_CONTENT) it lists the files in the
// folders of the device's shared storage (DCIM, Pictures, Music, ...) whose type matches the one
// asked for, and the file the user taps is its answer. Asked to take a picture
// (MediaStore.ACTION_IMAGE_CAPTURE, or the camera's photo-and-video capture) it draws one, stamped
// with the time it was taken, into the EXTRA_OUTPUT uri.
package pickers;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickerStandIn extends Activity {
    /** The shared storage's folders; the apps' own folders aren't the user's files. */
    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_RECORDINGS,
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
            setResult(takePicture(getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)) ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }
        List<File> files = new ArrayList<>();
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), getIntent().getType(), files);
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
            finish();
        });
        setContentView(list);
    }

    /** The files under the folder of the type asked for. */
    private static void collect(File folder, String type, List<File> found) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
            if (file.isDirectory()) {
                collect(file, type, found);
            } else if (type == null || ClipDescription.compareMimeTypes(
                    fileType == null ? "application/octet-stream" : fileType, type)) {
                found.add(file);
            }
        }
    }

    private boolean takePicture(Uri output) {
        if (output == null) {
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 150, 210));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        canvas.drawText(new Date().toString(), 20, 240, paint);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
