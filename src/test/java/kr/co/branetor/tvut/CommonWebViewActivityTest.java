package kr.co.branetor.tvut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.talsara.view.image.util.ProfileImageEditor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** J11: studio and my-comment pages; a picture taken is cropped and handed to the page's returnImageWithThumbnail. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    private static final String PREFIX = "javascript:returnImageWithThumbnail('";

    private static ActivityController<CommonWebViewActivity> open(Activity from, String url, CommonWebViewActivity.Type type) {
        Intent intent = new Intent(from, CommonWebViewActivity.class).putExtra("url", url).putExtra("type", type);
        ActivityController<CommonWebViewActivity> page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
        WebView web = page.get().findViewById(R.id.fragment_home_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void studioAndCommentPictureUpload() throws Exception {
        StartSupport.network(RuntimeEnvironment.getApplication(), "wifi");
        Robolectric.setupContentProvider(StartSupport.MediaProvider.class, MediaStore.AUTHORITY);
        Activity any = Robolectric.buildActivity(Activity.class).get();
        open(any, "https://studio.example/ws/interactive/studio.do", CommonWebViewActivity.Type.STUDIO);
        ActivityController<CommonWebViewActivity> controller = open(any, "https://app.example/ws/interactive/myComment.do", CommonWebViewActivity.Type.MYCOMMENT);
        CommonWebViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.fragment_home_webview);
        ImageButton tab = page.findViewById(R.id.top_btn_my_comment);
        assertEquals(R.drawable.gnb_icon_04_sel, shadowOf(tab.getDrawable()).getCreatedFromResId());

        // the page asks for a picture; the user picks the camera
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tvut://comment/uploadImage");
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.buttonCamera).performClick();
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the system ends the page while the camera app is in front, and makes it again from its saved state
        page = controller.recreate().get();
        web = page.findViewById(R.id.fragment_home_webview);

        // the camera app saves a square picture where it was asked to
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream f = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // the crop screen gets the picture and saves a 4:3 cut
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(4, crop.requestCode);
        assertEquals(out, crop.intent.getData());
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(ProfileImageEditor.generateTempPhotoFile(page).getPath());
        assertEquals(400, cut.getWidth());
        assertEquals(300, cut.getHeight());

        // back on the page: the picture and its thumbnail go to the page script
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith(PREFIX));
        String[] images = js.substring(PREFIX.length(), js.length() - 2).split("','");
        byte[] thumb = Base64.decode(images[1], Base64.NO_WRAP);
        assertEquals(128, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        byte[] full = Base64.decode(images[0], Base64.NO_WRAP);
        assertEquals(400, BitmapFactory.decodeByteArray(full, 0, full.length).getWidth());

        // a picture whose provider gives no file path for it: the crop screen closes
        Uri doc = Uri.parse("content://docs/image/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(doc, new RoboCursor());
        assertTrue(Robolectric.buildActivity(ImageCropActivity.class, new Intent().setData(doc)).setup().get().isFinishing());
    }
}
