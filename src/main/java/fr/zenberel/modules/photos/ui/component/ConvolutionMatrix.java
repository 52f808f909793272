package fr.zenberel.modules.photos.ui.component;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * matrix construction for bitmap convolution
 */
public class ConvolutionMatrix {

    public static final int SIZE = 3;
    /**
     * Indexed as Matrix[x][y], the same way the pixel block is read in computeConvolution3x3.
     */
    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 1;

    /**
     * @param size: dimension of the matrix
     */
    public ConvolutionMatrix(int size) {
        // The loops in this class always walk SIZE (3) cells, whatever size is given here, so a
        // size under 3 throws when those loops run.
        Matrix = new double[size][size];
    }

    /**
     * set all values at a given value value
     *
     * @param value: double
     */
    public void setAll(double value) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = value;
            }
        }
    }

    /**
     * apply a matrix configuration
     *
     * @param config: 2d matrix with pixels configuration
     */
    public void applyConfig(double[][] config) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = config[x][y];
            }
        }
    }

    /**
     * compute da convolution of pixels from the bitmap
     *
     * @param src:    source bitmap
     * @param matrix: ConvolutionMatric object containing current configuration
     * @return a Bitmap processed bitmap
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        // Sums are kept in ints; each += truncates the weighted term toward zero before it is
        // added.
        int A, R, G, B;

        final int width = src.getWidth();
        final int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int[][] pixels = new int[SIZE][SIZE];

        // Stops two pixels short of each edge so the 3x3 window fits. The result is written at the
        // window centre, so the outer one-pixel border of the result is never set. A bitmap under
        // 3 pixels wide or high gets no pixel set.
        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {

                // get 3x3 array of pixels
                for (int x0 = 0; x0 < SIZE; ++x0) {
                    for (int y0 = 0; y0 < SIZE; ++y0) {
                        pixels[x0][y0] = src.getPixel(x + x0, y + y0);
                    }
                }

                // Alpha is taken from the centre pixel unchanged; only RGB is convolved.
                A = Color.alpha(pixels[1][1]);
                R = G = B = 0;

                // apply matrix
                for (int x0 = 0; x0 < SIZE; ++x0) {
                    for (int y0 = 0; y0 < SIZE; ++y0) {
                        R += Color.red(pixels[x0][y0]) * matrix.Matrix[x0][y0];
                        G += Color.green(pixels[x0][y0]) * matrix.Matrix[x0][y0];
                        B += Color.blue(pixels[x0][y0]) * matrix.Matrix[x0][y0];
                    }
                }

                // Example: a weight sum of 900 with Factor 9 and Offset 1 gives 101. Values are
                // clamped to 0..255.
                R = (int) (R / matrix.Factor + matrix.Offset);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = (int) (G / matrix.Factor + matrix.Offset);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = (int) (B / matrix.Factor + matrix.Offset);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }

                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        return result;
    }
}
