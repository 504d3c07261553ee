/*
 * Three jobs share one Transformer class and are chosen by mode, and first and second mean
 * something different in each: the activity and image Uri, the channel call and activity, or a
 * token and a ConfigFlag. transform gets a TaskContext in mode 0 and the stored JSON in mode 2.
 * Checked exceptions leave unwrapped through rethrow.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrazo.android.MainActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Mode 0 decodes the activation QR code of a picked image, mode 1 marks an inbox message read (no
 * id: all) and returns the inbox, mode 2 is the local sign-out edit.
 */
public final class BoundTask implements Transformer {
    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * Builds the mark-read task from a channel call, whose id argument picks the message.
     */
    public BoundTask(ChannelCall call, MainActivity activity) {
        this(1, call, activity);
    }

    public BoundTask(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object transform(Object input) {
        try {
            switch (mode) {
                case 0: {
                    MainActivity activity = (MainActivity) first;
                    TaskContext ctx = (TaskContext) input;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size into outWidth and outHeight and
                    // allocates no pixels.
                    options.inJustDecodeBounds = true;
                    decode(activity, (Uri) second, options);
                    // Downsampled by powers of two to at most 2048 pixels a side.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    // Example: a 5000 by 3000 image tries 1, then 2 (2500 is still over 2048),
                    // then 4 (1250), so it is decoded at about 1250 by 750.
                    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                        options.inSampleSize *= 2;
                    }
                    // Cancellation is checked between the costly steps, so a cancelled scan stops
                    // before the next one.
                    ctx.checkActive();
                    Bitmap bitmap = decode(activity, (Uri) second, options);
                    if (bitmap == null) {
                        throw new ApiException("activation_qr_missing", 0);
                    }
                    ctx.checkActive();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The pixels are copied first, so the bitmap's memory is freed before the
                    // slower QR decode runs.
                    bitmap.recycle();
                    ctx.checkActive();
                    // This is zxing's BinaryBitmap, from the single-type import, which hides the
                    // class of that name in this package.
                    BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                    // TRY_HARDER makes zxing search longer for a code; an image with no code
                    // throws zxing's NotFoundException, which leaves through rethrow.
                    String text = new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
                    ctx.checkActive();
                    return ActivationCodec.normalize(text);
                }
                case 1: {
                    MainActivity activity = (MainActivity) second;
                    // The store is updated before the inbox is read back, so the returned inbox
                    // already shows the change.
                    activity.store.update(new UpdateStateChange((String) ((ChannelCall) first).argument("id"), 5));
                    return MainActivity.jsonToJava(InboxUtils.buildInbox(activity.store.read()));
                }
                default: {
                    JSONObject json = (JSONObject) input;
                    String code = (String) first;
                    // A null code always clears the session; any other code clears it only while
                    // it still matches the stored token, so a sign-out for an older token leaves a
                    // newer sign-in in place.
                    if (code == null || code.equals(json.optString("token"))) {
                        json.remove("token");
                        json.remove("account");
                        json.remove("connection");
                        json.remove("verified_at");
                        json.remove("pkce_verifier");
                        json.remove("pkce_state");
                        json.remove("pkce_time");
                        InboxUtils.removeInboxKeys(json);
                        ((ConfigFlag) second).value = true;
                    }
                    // When the token did not match, neither the JSON nor the flag is touched.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Bitmap decode(MainActivity activity, Uri uri, BitmapFactory.Options options) throws Exception {
        // A picked document that cannot be opened counts as no image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new ApiException("activation_qr_missing", 0);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            throw new ApiException("activation_qr_missing", 0);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
