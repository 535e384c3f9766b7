/*
 * Lets the user crop the image given by the launching intent's data URI, then writes the crop to a
 * temporary file. onCreate resolves the URI to a file path through the content resolver, falling
 * back to the URI's own path. decodeFile then downsamples the image by screen size and rotate
 * turns it upright from its EXIF orientation. The crop frame follows the bitmap's aspect ratio,
 * and confirm saves the crop to mSaveUri before returning RESULT_OK, while cancel finishes without
 * setting a result.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talsara.view.image.ImageCropView;
import com.talsara.view.image.util.ProfileImageEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kr.co.branetor.tvut.util.SupportUtil;

public class ImageCropActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ImageCropActivity";

    /**
     * Crop size for images at least as wide as tall; onCreate passes the pair swapped for taller
     * images.
     */
    public static final int CROP_HEIGHT = 960;
    public static final int CROP_WIDTH = 1280;

    public static final int CROP_THUMB_HEIGHT = 96;
    public static final int CROP_THUMB_WIDTH = 128;

    /**
     * Destination for the cropped image, created in onCreate and written by saveFile when confirm
     * is pressed.
     */
    private Uri mSaveUri;
    /**
     * Set only when the media query returns a DATA value; stays null otherwise, which leads to the
     * URI-path fallback.
     */
    private String filePath;
    private Bitmap mBitmap;
    private ImageCropView imageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_crop);

        String[] proj = { MediaStore.Images.Media.DATA };

        ((Button)findViewById(R.id.buttonConfirm)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCancel)).setOnClickListener(this);

        Intent intent = getIntent();
        Uri imageUri = intent.getData();

        Log.d(TAG, "onCreate() imageUri = " + imageUri);

        ContentResolver cr = getApplicationContext().getContentResolver();
        if (cr == null) {
            Log.d(TAG, "onCreate() ContentResolver is null");
            return;
        }

        // Asks the provider for the DATA column; a provider without that column gives no row
        // value, so filePath stays null.
        Cursor cursor = cr.query(imageUri, proj, null, null, null);
        if (cursor != null) {
            // getColumnIndex returns -1 for an absent column, so this check avoids reading a
            // column that is not there.
            if (cursor.moveToFirst() && cursor.getColumnIndex(proj[0]) >= 0) {
                filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                Log.d(TAG, "onCreate() filePath=" + filePath);
            }

            cursor.close();
        }

        if (filePath != null) {
            try {
                mBitmap = decodeFile(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Fall back to the URI path when the content provider gave no usable file
        if (mBitmap == null) {
            String filePathFromUri = imageUri.getPath();
            try {
                mBitmap = decodeFile(filePathFromUri);
            } catch (IOException e1) {
            }
        }

        // When neither source decoded, the activity closes before the view or save file is set up.
        if (mBitmap == null) {
            finish();
            return;
        }

        mSaveUri = Uri.fromFile(ProfileImageEditor.generateTempPhotoFile(getApplicationContext()));

        imageEdit = (ImageCropView)findViewById(R.id.image_edit);
        imageEdit.setImageBitmap(mBitmap);

        // Example: a 3000 wide by 4000 high photo gives 1.33, taking the swapped size; a square
        // image gives exactly 1.0 and takes the else branch.
        float fHeightRatio = (float)mBitmap.getHeight() / (float)mBitmap.getWidth();
        if (fHeightRatio > 1.0f) {
            imageEdit.setCropImageSize(CROP_HEIGHT, CROP_WIDTH);
        } else {
            imageEdit.setCropImageSize(CROP_WIDTH, CROP_HEIGHT);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonConfirm:
                Bitmap cropedImage = imageEdit.getCroppedImage();
                saveFile(cropedImage, mSaveUri);
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.buttonCancel:
                finish();
                break;
        }
    }

    /**
     * Picks the format from the target file's extension, then writes the bitmap; a null bitmap or
     * URI writes nothing.
     */
    private void saveFile(Bitmap bitmap, Uri saveUri) {
        if (bitmap == null || saveUri == null) {
            return;
        }

        String filePath = saveUri.getPath();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        // With no dot, pos is -1 and substring(0) is the whole path, which never equals "png", so
        // JPEG is kept.
        int pos = filePath.lastIndexOf('.');
        String ext = filePath.substring(pos + 1).toLowerCase();
        if (ext.equals("png"))
            compressFormat = Bitmap.CompressFormat.PNG;

        File file = new File(filePath);
        try {
            // createNewFile returns false for an existing file, which is deleted and recreated.
            if (!file.createNewFile()) {
                file.delete();
                file.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(file);
            // Quality 90 applies to JPEG; PNG compression is lossless and ignores it.
            bitmap.compress(compressFormat, 90, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three EXIF rotate values map to a degree; any other orientation, including flips,
     * returns src unchanged.
     */
    private Bitmap rotate(Bitmap src, int orientation) {
        int degree = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }

        if (degree == 0 || src == null)
            return src;

        Matrix m = new Matrix();
        m.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);

        try {
            Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            // createBitmap can hand back the same object, so src is recycled only when a new
            // bitmap replaced it; on OutOfMemoryError the unrotated src is returned.
            if (src != converted) {
                src.recycle();
                src = converted;
            }
        } catch (OutOfMemoryError e) {
        }
        return src;
    }

    /**
     * Reads the image bounds first, picks a power-of-two sample size, decodes, then applies the
     * EXIF rotation.
     */
    private Bitmap decodeFile(String filePath) throws FileNotFoundException, IOException {
        Point size = SupportUtil.getScreenSize(getApplicationContext());

        int sampleSize = 1;
        int sizeLimit = size.x * size.y;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Downsample by powers of two until the image fits the screen's pixel count
        int imageSize = options.outWidth * options.outHeight;
        // Example: a 1080x1920 screen gives a limit of 2,073,600; a 4000x3000 image halves to
        // 2000x1500 (3,000,000), so sampleSize becomes 2 and the halves 1000x750 end the loop.
        if (imageSize > sizeLimit) {
            int width = options.outWidth / 2;
            int height = options.outHeight / 2;
            while (width * height > sizeLimit) {
                sampleSize *= 2;
                width /= 2;
                height /= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // A missing or unreadable file makes this throw IOException, which the callers in onCreate
        // catch.
        ExifInterface exif = new ExifInterface(filePath);
        // Images without an orientation tag default to NORMAL, which rotate leaves untouched.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                               ExifInterface.ORIENTATION_NORMAL);

        return rotate(bitmap, orientation);
    }

}
