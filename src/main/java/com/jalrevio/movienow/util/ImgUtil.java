package com.jalrevio.movienow.util;

import android.graphics.Bitmap;

/**
 * Image helpers.
 */
public class ImgUtil {

    /**
     * A blurred copy of the bitmap: it is scaled down by scale, then box-blurred with the given
     * radius (horizontal, then vertical pass).
     */
    public static Bitmap doBlur(Bitmap source, int scale, int radius) {
        int w = Math.max(1, source.getWidth() / scale);
        int h = Math.max(1, source.getHeight() / scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        blurPass(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel with its neighbours within radius along one axis (step), line by line. */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
