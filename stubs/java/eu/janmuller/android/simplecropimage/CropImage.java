// Stand-in for the simple-crop-image library: with no crop screen, it cuts the picture at
// IMAGE_PATH to its largest centred ASPECT_X:ASPECT_Y rectangle (the whole picture if no aspect is
// given) and saves it over the same file, as no output path is given. SCALE is accepted, but with
// no output size asked for there is nothing to scale to. It returns RESULT_OK with the file's Uri
// as the result intent's action, or RESULT_CANCELED if the picture cannot be read or written.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source != null) {
            int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
            int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
            int width = source.getWidth();
            int height = source.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) width = Math.max(1, height * aspectX / aspectY);
                else height = Math.max(1, width * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (cropped.compress(format, 90, out)) setResult(RESULT_OK, new Intent(Uri.fromFile(new File(path)).toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
