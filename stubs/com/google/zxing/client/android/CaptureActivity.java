/*
 * Stand-in for the camera scanner screen that ScannerActivity extends. The camera is a device
 * this machine lacks, so a camera frame is handed in as a Bitmap through onFrame; zxing core
 * decodes it, and a frame that holds a code goes to handleDecode, as the real screen does.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    /**
     * Decodes one camera frame at full scale. Returns true when it held a code.
     */
    public boolean onFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            handleDecode(new MultiFormatReader().decode(image), frame, 1.0f);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * A code was found in a frame. The scanner screen closes.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Only finishes here; the real zxing screen also beeps and draws the result on its own
        // view before acting on it.
        finish();
    }
}
