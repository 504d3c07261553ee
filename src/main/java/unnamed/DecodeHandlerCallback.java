/*
 * Handles Handler messages for one of two payloads. With a DelayedAction it calls perform for
 * message 1 only. With a DecodeWorker, each zxing_decode message carries a PreviewFrame. The frame
 * is rotated by its own angle, cropped to the worker's cropRect and decoded by the worker's
 * MultiReader. The result handler then gets a success or failure message and the result points
 * mapped back to frame coordinates. After each decode or preview failure, a PreviewRequest is
 * posted to ask for the next frame.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.journeyapps.barcodescanner.camera.PreviewCallback;
import com.renrazo.android.R;

import java.util.ArrayList;

/**
 * Mode 0 runs a DelayedAction on message 1. Any other value decodes preview frames for a
 * DecodeWorker.
 */
public final class DecodeHandlerCallback implements Handler.Callback {
    public final int mode;
    public final Object payload;

    public DecodeHandlerCallback(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        switch (mode) {
            case 0: {
                boolean handled = false;
                DelayedAction action = (DelayedAction) payload;
                // Returning false for other messages lets the Handler fall back to its own
                // handleMessage.
                if (message.what == 1) {
                    action.perform();
                    handled = true;
                }
                return handled;
            }
            default: {
                DecodeWorker worker = (DecodeWorker) payload;
                PreviewCallback previewCallback = worker.previewCallback;
                EngineState engineState = worker.engineState;
                int what = message.what;
                if (what == R.id.zxing_decode) {
                    PreviewFrame frame = (PreviewFrame) message.obj;
                    Handler resultHandler = worker.resultHandler;
                    long start = System.currentTimeMillis();
                    // The worker's current cropRect is stored on the frame, so point mapping and
                    // the success message see the rectangle used for cropping; when it is null no
                    // decode runs and only a failure message follows.
                    Rect cropRect = frame.cropRect = worker.cropRect;
                    RawImage image = frame.image;
                    int sourceWidth = image.width;
                    PlanarYUVSource source;
                    if (cropRect == null) {
                        source = null;
                    } else {
                        int rotation = frame.rotation;
                        byte[] data = image.data;
                        int height = image.height;
                        // Rotate the frame clockwise by its rotation angle.
                        if (rotation == 90) {
                            // For 90 degrees each source column x, read from the bottom row up,
                            // becomes output row x, so width and height swap; e.g. a 2-wide,
                            // 3-tall frame yields a 3-wide, 2-tall image whose first row is column
                            // 0 from bottom to top.
                            byte[] rotated = new byte[sourceWidth * height];
                            int index = 0;
                            for (int x = 0; x < sourceWidth; x++) {
                                for (int y = height - 1; y >= 0; y--) {
                                    rotated[index] = data[y * sourceWidth + x];
                                    index++;
                                }
                            }
                            image = new RawImage(rotated, height, sourceWidth);
                        } else if (rotation == 180) {
                            // 180 degrees reverses the whole buffer: byte j moves to size - 1 - j
                            // and the dimensions stay the same.
                            int size = sourceWidth * height;
                            byte[] rotated = new byte[size];
                            int index = size - 1;
                            for (int j = 0; j < size; j++) {
                                rotated[index] = data[j];
                                index--;
                            }
                            image = new RawImage(rotated, sourceWidth, height);
                        } else if (rotation == 270) {
                            // 270 degrees walks the same order as 90 but fills from the end,
                            // giving the 90-degree result reversed; any other angle, such as 0,
                            // leaves the image as is.
                            int size = sourceWidth * height;
                            byte[] rotated = new byte[size];
                            int index = size - 1;
                            for (int x = 0; x < sourceWidth; x++) {
                                for (int y = height - 1; y >= 0; y--) {
                                    rotated[index] = data[y * sourceWidth + x];
                                    index--;
                                }
                            }
                            image = new RawImage(rotated, height, sourceWidth);
                        }
                        // Copy the crop rectangle out of the rotated frame.
                        Rect crop = frame.cropRect;
                        byte[] rotatedData = image.data;
                        int cropWidth = crop.width();
                        int cropHeight = crop.height();
                        int top = crop.top;
                        byte[] cropped = new byte[cropWidth * cropHeight];
                        int rowStride = image.width;
                        // The stride is the rotated image's width, so the crop must lie inside the
                        // rotated frame or arraycopy throws; e.g. width 480, left 100, top 50
                        // starts at 50 * 480 + 100 = 24100.
                        int offset = top * rowStride + crop.left;
                        for (int row = 0; row < cropHeight; row++) {
                            System.arraycopy(rotatedData, offset, cropped, row * cropWidth, cropWidth);
                            offset += rowStride;
                        }
                        // The data size equals the crop size, so the source spans the whole
                        // cropped buffer.
                        source = new PlanarYUVSource(cropped, cropWidth, cropHeight, cropWidth, cropHeight);
                    }
                    DecodeResult decodeResult = null;
                    if (source != null) {
                        Decoder decoder = worker.decoder;
                        BinaryBitmap binaryImage = decoder.toBitmap(source);
                        MultiReader reader = decoder.reader;
                        // Cleared before decoding so the copy sent below holds nothing from an
                        // earlier frame.
                        decoder.resultPoints.clear();
                        try {
                            // Hints are set, with null, only while the reader has no readers yet.
                            if (reader.readers == null) {
                                reader.setHints(null);
                            }
                            decodeResult = reader.decode(binaryImage);
                        } catch (Exception e) {
                            // no barcode found in this frame
                            decodeResult = null;
                        } finally {
                            // Runs after success and after an exception alike, so every frame ends
                            // with the reader reset.
                            reader.reset();
                        }
                    }
                    if (decodeResult != null) {
                        Log.d("z7", "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
                        if (resultHandler != null) {
                            DecodeSuccess success = new DecodeSuccess();
                            success.result = decodeResult;
                            success.frame = frame;
                            // The frame travels with the result, so the receiver also gets the
                            // crop rectangle and mirroring used.
                            Message successMessage = Message.obtain(resultHandler, R.id.zxing_decode_succeeded, success);
                            successMessage.setData(new Bundle());
                            successMessage.sendToTarget();
                        }
                    } else if (resultHandler != null) {
                        Message.obtain(resultHandler, R.id.zxing_decode_failed).sendToTarget();
                    }
                    if (resultHandler != null) {
                        Decoder decoder = worker.decoder;
                        // A copy is sent because decoder.resultPoints is cleared again for the
                        // next frame.
                        ArrayList<Object> points = new ArrayList<>(decoder.resultPoints);
                        int size = points.size();
                        ArrayList<Point> mapped = new ArrayList<>(size);
                        int count = points.size();
                        int index = 0;
                        // Map the points back into the coordinates of the full frame.
                        while (index < count) {
                            Object item = points.get(index);
                            index++;
                            Point point = (Point) item;
                            float x = point.x * 1.0f;
                            Rect crop = frame.cropRect;
                            // Crop offsets are added, and a mirrored frame flips x around the
                            // unrotated source width; e.g. point (10, 20) with crop left 100, top
                            // 50 maps to (110, 70), or to x 530 when mirrored with width 640.
                            float mappedX = x + crop.left;
                            float mappedY = point.y * 1.0f + crop.top;
                            if (frame.mirrored) {
                                mappedX = sourceWidth - mappedX;
                            }
                            mapped.add(new Point(mappedX, mappedY));
                        }
                        Message.obtain(resultHandler, R.id.zxing_possible_result_points, mapped).sendToTarget();
                    }
                    // A new PreviewRequest follows every decode, found or not, which keeps frames
                    // coming; a preview failure takes the same path.
                    engineState.mainHandler.post(new PreviewRequest(engineState, previewCallback, 0));
                } else if (what == R.id.zxing_preview_failed) {
                    engineState.mainHandler.post(new PreviewRequest(engineState, previewCallback, 0));
                }
                return true;
            }
        }
    }
}
