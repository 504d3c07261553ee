/*
 * Decodes image bytes into a bitmap on top of the inherited decode. In mode 0, a null from the
 * inherited decode triggers a local fallback decode. Any other mode applies the EXIF flip from
 * props.right to the inherited result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class RotatingBitmapDecoder extends SettingsStore {

    public final int mode;

    public RotatingBitmapDecoder(SettingsBacking prefs, int mode) {
        super(12, prefs);
        this.mode = mode;
    }

    @Override
    public final Bitmap decode(ByteBuffer buffer, Detector props) {
        switch (this.mode) {
            case 0:
                Bitmap decoded = super.decode(buffer, props);
                if (decoded == null) {
                    int length = buffer.remaining();
                    byte[] bytes = new byte[length];
                    // Reading copies the remaining bytes and advances the position; rewind then
                    // sets it to zero so the buffer can be read again.
                    buffer.get(bytes);
                    ((Buffer) buffer).rewind();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps full colour and alpha for the fallback decode.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options);
                    // props.left is a rotation in degrees, applied before EXIF orientation from
                    // props.right. The unrotated bitmap is then recycled. Undecodable bytes give null.
                    if (bitmap != null && props.left != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(props.left);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        bitmap = rotated;
                        decoded = UpdateUtils.flipByExifOrientation(bitmap, props.right);
                    } else {
                        decoded = UpdateUtils.flipByExifOrientation(bitmap, props.right);
                    }
                    return decoded;
                }
                return decoded;
            default:
                return UpdateUtils.flipByExifOrientation(
                        super.decode(buffer, props), props.right);
        }
    }
}
