/*
 * Produces bitmaps for widgets: a tiny solid-colour background and a composed analog clock face.
 * For the clock, each drawable is decoded downsampled near the requested size, and the two hands
 * are rotated by their angles. The hands are drawn centred over the dial, an optional cover goes
 * on top, and the result is scaled to a square of the requested size. AnalogClockElements carries
 * the resource ids, target size and angles into that process.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class WidgetBitmapConstructor
{
    public static Bitmap createBackgroundBitmap(int backgroundColor, float alpha)
    {
        // The alpha fraction replaces the colour's own alpha channel. For example, 0.5 gives (int)
        // 127.5 = 127, while values outside 0 to 1 give channel values outside 0 to 255.
        int resultColor = Color.argb((int) (alpha * 255f), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        // A 10 x 10 bitmap is enough because every pixel has the same colour.
        Bitmap result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        result.eraseColor(resultColor);
        return result;
    }

    public static Bitmap createAnalogClockBitmap(Resources res, AnalogClockElements elements)
    {
        // Decode clock drawables with appropriate options
        Bitmap dial = decodeSampledBitmapFromResource(res, elements.dialDrawableRes, elements.requiredSize);
        // Both hands are decoded with the same target size as the dial before rotation, so their
        // scale relates to the dial's.
        Bitmap hourHand = rotateBitmap(decodeSampledBitmapFromResource(res, elements.hourDrawableRes, elements.requiredSize), elements.hourAngle);
        Bitmap minHand = rotateBitmap(decodeSampledBitmapFromResource(res, elements.minuteDrawableRes, elements.requiredSize), elements.minuteAngle);

        // Draw clock bitmap
        Bitmap clockBitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas takes the dial's decoded dimensions, so the dial fixes the coordinate space
        // the hands are centred in.
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();

        canvas.drawBitmap(dial, 0, 0, paint);
        // Subtraction binds tighter than the shift, so this is (dial size - hand size) / 2. For
        // example, a 200 px dial and a 240 px wide rotated hand give (200 - 240) >> 1 = -20, which
        // puts the hand's centre on the dial's centre even when rotation has enlarged it.
        canvas.drawBitmap(hourHand, clockBitmap.getWidth() - hourHand.getWidth() >> 1, clockBitmap.getHeight() - hourHand.getHeight() >> 1, paint);
        canvas.drawBitmap(minHand, clockBitmap.getWidth() - minHand.getWidth() >> 1, clockBitmap.getHeight() - minHand.getHeight() >> 1, paint);

        // The NONE marker skips the cover decode and draw entirely.
        if (elements.coverDrawableRes != AnalogClockElements.NONE)
        {
            Bitmap cover = decodeSampledBitmapFromResource(res, elements.coverDrawableRes, elements.requiredSize);
            canvas.drawBitmap(cover, 0, 0, paint);
        }

        // Scale resulting bitmap
        clockBitmap = Bitmap.createScaledBitmap(clockBitmap, elements.requiredSize, elements.requiredSize, false);

        // The composed image was scaled to requiredSize by requiredSize without filtering,
        // whatever the dial's aspect ratio.
        return clockBitmap;
    }

    private static Bitmap rotateBitmap(Bitmap original, float rotationAngle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        // Creating the bitmap through the rotation matrix yields the bounding box of the rotated
        // image. This box is larger than the original for angles that are not multiples of 90°,
        // which is why callers centre the result.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqSize)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass decodes no pixels and only fills outWidth and outHeight, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The same options object is reused, so inJustDecodeBounds has to be false again here or
        // this call would also return no pixels.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Only the image height is compared with reqSize. The width does not affect the sample factor.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize)
    {
        // Raw height of image
        final int height = options.outHeight;

        // A factor of 1 decodes at full resolution, which is what images no taller than reqSize
        // get.
        int inSampleSize = 1;

        // The loop compares half the height with reqSize, so the decoded height stays at least
        // reqSize. For example, height 1000 and reqSize 200 go 500 > 200 → 2, 250 > 200 → 4, 125
        // stops, giving 4 and a 250 px tall decode.
        if (height > reqSize)
        {
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps the
            // height larger than the requested size.
            while ((halfHeight / inSampleSize) > reqSize)
            {
                // Doubling keeps the factor a power of two.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static class AnalogClockElements
    {
        /**
         * A resource id of -1 marks an absent cover and is checked before decoding.
         */
        public static final int NONE = -1;

        public final int dialDrawableRes;
        public final int hourDrawableRes;
        public final int minuteDrawableRes;
        public final int coverDrawableRes;
        /**
         * Requested side length in pixels, used both as the decode target and as the final square
         * size.
         */
        public final int requiredSize;
        /**
         * Rotation in degrees, passed as is to Matrix.postRotate.
         */
        public final float hourAngle;
        public final float minuteAngle;

        public AnalogClockElements(int dialDrawableRes, int hourDrawableRes, int minuteDrawableRes, int coverDrawableRes, int requiredSize, float hourAngle, float minuteAngle)
        {
            this.dialDrawableRes = dialDrawableRes;
            this.hourDrawableRes = hourDrawableRes;
            this.minuteDrawableRes = minuteDrawableRes;
            this.coverDrawableRes = coverDrawableRes;
            this.requiredSize = requiredSize;
            this.hourAngle = hourAngle;
            this.minuteAngle = minuteAngle;
        }
    }
}
