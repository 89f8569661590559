/*
 * Draws a moon-phase image. The constructor decodes a large moon drawable, downsampled toward the
 * screen's smaller side, and sets up two translucent multiply paints. render starts from a scaled,
 * blank or cached square of odd size, shades the dark part row by row from the ephemeris phase
 * angle and age, and, given a location, turns the result by a parallactic angle plus a tilt term.
 * recycle releases the held bitmaps.
 */
package app.lunar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.WindowManager;

import app.almanac.SunMoonEphemeris;
import app.almanac.Ephemeris;
import app.almanac.Location;
import app.almanac.TimeScale;

import astro.geo.Angle;
import astro.geo.GeoPosition;
import astro.geo.MathUtil;

import com.velrovia.R;

public class MoonRenderer {

	public Bitmap baseBitmap = null;
	/**
	 * Copy of the scaled, unshaded moon, kept only when cacheEnabled; render then starts from a
	 * copy of it instead of rescaling the base image.
	 */
	public Bitmap cache = null;
	/**
	 * Width in pixels of the decoded base image.
	 */
	public int size = 0;
	public boolean cacheEnabled = false;

	/**
	 * Both colours have alpha 0x55 and draw with MULTIPLY, so shading darkens the moon image
	 * rather than covering it.
	 */
	public int shadowColor = 0x55000000;
	public int lightColor = 0x55666666;
	public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	public MoonRenderer(final Context context) {
		Resources r = context.getResources();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int maxSize = Math.min(display.getHeight(), display.getWidth());

		// Decode limit: the smaller screen side, at most 800 pixels.
		int MAX_IMAGE_DIMENSION = Math.min(maxSize, 800);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills options with the drawable's dimensions; no pixels are
		// decoded.
		options.inJustDecodeBounds = true;
		Bitmap inputBitmap = BitmapFactory.decodeResource(r, R.drawable.maan_groot, options);

		int srcHeight = options.outHeight;
		int srcWidth = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000×2000 source with a 720 limit has halves of 1000; 1000 > 720 doubles
		// inSampleSize to 2, then 500 stops the loop, giving a 1000×1000 decode.
		if (srcHeight > MAX_IMAGE_DIMENSION || srcWidth > MAX_IMAGE_DIMENSION) {
			int halfHeight = srcHeight / 2;
			int halfWidth = srcWidth / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > MAX_IMAGE_DIMENSION
			       && (halfWidth / inSampleSize) > MAX_IMAGE_DIMENSION) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		inputBitmap = BitmapFactory.decodeResource(r, R.drawable.maan_groot, options);
		baseBitmap = inputBitmap;

		// Taken from the width alone; the height is not checked.
		size = baseBitmap.getWidth();

		shadowPaint.setStyle(Paint.Style.STROKE);
		// Stroke width 0 draws one-pixel hairlines.
		shadowPaint.setStrokeWidth(0f);
		shadowPaint.setColor(shadowColor);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		lightPaint.setStyle(Paint.Style.STROKE);
		lightPaint.setStrokeWidth(0f);
		lightPaint.setColor(lightColor);
		lightPaint.setAntiAlias(true);
		lightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	public Bitmap render(SunMoonEphemeris ephemeris, double jdTT, int heightOrg, boolean blankMoon, Location location) {

		if (ephemeris == null)
			return null;

		// phase is floored to whole degrees to pick one of four shading cases; sAge sets the
		// shadow width.
		double phase = ephemeris.phaseAngle(jdTT);
		double sAge = ephemeris.age(jdTT);
		double jdUT = TimeScale.toUniversalTime(jdTT);


		// Heights from the base image's size up are clamped to size minus 1, so the scaled bitmap
		// is always a new, drawable copy and never the base image itself.
		int height = heightOrg >= size ? size - 1 : heightOrg;
		// we need uneven "heights", since we calculate a 'middle'... an uneven height is simpler then
		int fraction = (height + 1) % 2;
		// Example: height 200 gives fraction 1 and count 199, so middle is 99; height 201 keeps
		// count 201. Counts below 3 become 3.
		int count = height -fraction;
		if (count < 3) count = 3;

		int rotation = MathUtil.floorToInt(phase);
		// Example: count 199 and sAge 0.25 give |199 − floor(99.5)| = 100, then 99 after the
		// subtraction, 100 after rounding up to even, and 50 after halving.
		float widthFactor = Math.abs(count - MathUtil.floorToInt(sAge * count * 2));
		int middle = count / 2;
		// halve breedte van de schaduw, naar beneden afgerond
		widthFactor = widthFactor - 1;
		// Adds 1 only when the value is odd: 99 becomes 100, 98 stays.
		widthFactor = widthFactor + ((widthFactor + 2) % 2);
		widthFactor = widthFactor / 2f;

		Bitmap moonBitmap;

		// een gerecyclede cache is niet meer bruikbaar
		if (cache != null && cache.isRecycled())
			cache = null;

		if (cacheEnabled && cache != null) {
			// we hebben wel een cache, daar. vanaf dan alles vanaf 'daar'
			moonBitmap = cache.copy(Bitmap.Config.ARGB_8888, true);
		}
		else {
			// het mag leeg, want we moeten toch opbouwen.
			if (blankMoon) {
				// A fresh ARGB_8888 bitmap is fully transparent, so only the shading shows; this
				// branch never fills the cache.
				moonBitmap = Bitmap.createBitmap(count, count, Bitmap.Config.ARGB_8888);
			}
			else {
				// we willen eerst een schaalbitmap
				moonBitmap = Bitmap.createScaledBitmap(baseBitmap, count, count, true);
				if (cacheEnabled)
					cache = moonBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}

		final Canvas finalCanvas = new Canvas();
		finalCanvas.setBitmap(moonBitmap);

		float deltaY;
		float deltaX;
		double circled;
		// De lijnen hebben een dikte van 1
		for (int y = 0; y < middle+1; y++) {
			deltaY = y - middle;
			deltaX = (float) (0.5 + Math.sqrt(middle * middle - deltaY * deltaY));
			// From 0 to 180 degrees the shadow runs from the left limb to the terminator, above
			// 180 from the right limb; a rotation outside 0..360 draws no shading. The terminator
			// sits at middle ± widthFactor scaled by the half-chord, so it traces an ellipse.
			if (rotation >= 0 && rotation <= 90) {
				//  5-achtste maan, lijnwaarde 0.25
				float correction = widthFactor / middle * deltaX;
				float shadow = middle + correction;
				finalCanvas.drawLine(middle-deltaX, y, shadow-1, y, shadowPaint);
				finalCanvas.drawLine(middle-deltaX, count-y, shadow-1, count-y, shadowPaint);
				// A lighter point marks the terminator pixel itself.
				finalCanvas.drawPoint(shadow, y, lightPaint);
				finalCanvas.drawPoint(shadow, count-y, lightPaint);
			}
			else if (rotation > 90 && rotation <= 180) {
				//  3-achtste maan, lijnwaarde 0.75
				float correction = widthFactor / middle * deltaX;
				float shadow = middle - correction;
				finalCanvas.drawLine(shadow-1, y, middle-deltaX, y, shadowPaint);
				finalCanvas.drawPoint(shadow, y, lightPaint);
				// symmetrisch met horizontale lijn y=count/2
				finalCanvas.drawLine(shadow-1, count-y, middle-deltaX, count-y, shadowPaint);
				finalCanvas.drawPoint(shadow, count-y, lightPaint);
			}
			else if (rotation > 180 && rotation <= 270) {
				//  3-achtste maan, lijnwaarde 1.25
				circled = middle * middle;
				deltaX = (float) (0.5 + Math.sqrt(circled - deltaY * deltaY));
				float correction = widthFactor / middle * deltaX;
				float shadow = middle + correction;
				// The right-hand cases start one pixel past the limb and end one past the
				// terminator, mirroring the minus-one offset used on the left.
				finalCanvas.drawLine(middle+deltaX+1, y, shadow+1, y, shadowPaint);
				finalCanvas.drawPoint(shadow, y, lightPaint);
				finalCanvas.drawLine(middle+deltaX+1, count-y, shadow+1, count-y, shadowPaint);
				finalCanvas.drawPoint(shadow, count-y, lightPaint);
			}
			else if (rotation > 270 && rotation <= 360) {
				//  5-achtste maan, lijnwaarde 1.75
				circled = middle * middle;
				deltaX = (float) (0.5 + Math.sqrt(circled - deltaY * deltaY));
				float correction = widthFactor / middle * deltaX;
				float shadow = middle - correction;
				finalCanvas.drawLine(middle+deltaX+1, y, shadow+1, y, shadowPaint);
				finalCanvas.drawPoint(shadow, y, lightPaint);
				finalCanvas.drawLine(middle+deltaX+1, count-y, shadow+1, count-y, shadowPaint);
				finalCanvas.drawPoint(shadow, count-y, lightPaint);
			}
		}


		// Without a location the unrotated bitmap is returned.
		if (location != null) {
			Ephemeris helper = new Ephemeris();

			int ecliptic = 140;
			int equatorial = 0x88 & ~4;

			double ephemerisTime = TimeScale.toEphemerisTime(jdUT);

			GeoPosition eclipticPosition = ephemeris.position(10, ephemerisTime, location, ecliptic);
			GeoPosition equatorialPosition = ephemeris.position(10, ephemerisTime, location, equatorial);

			Angle hourAngle = ephemeris.horizonState(10, jdUT, location, equatorial);

			double sinHourAngle = hourAngle.sin();
			double tanLatitude = location.getLatitude().tan();
			// With H from horizonState, δ from equatorialPosition.lat and φ the location's
			// latitude, this gives atan2(sin H, cos δ tan φ − cos H sin δ), the parallactic angle.
			double denominator = equatorialPosition.lat.cos() * tanLatitude - hourAngle.cos() * equatorialPosition.lat.sin();
			Angle parallacticAngle = denominator == 0.0 ? null : Angle.atan2(sinHourAngle, denominator);

			// The third value from helper.angles, in radians, is scaled by the cosine of the
			// ecliptic longitude and added to the parallactic angle.
			double obliquity = helper.angles(ephemerisTime)[2].radians;
			double obliquityTilt = eclipticPosition.lon.cos() * obliquity;
			// Called on parallacticAngle directly, so the null from a zero denominator is not
			// guarded here.
			Angle rotationAngle = parallacticAngle.add(new Angle(obliquityTilt));

			// maan draaien volgens de berekende hoek
			if (rotationAngle != null) {
				// Integer division happens before the float conversion: count 199 gives 99.0, the
				// centre pixel.
				float xg = (count-1) / 2;
				Matrix matrix = new Matrix();
				float ang = (float) rotationAngle.degrees();
				matrix.setRotate(ang, xg, xg);

				Bitmap src = moonBitmap;
				// Rotating grows the bitmap to hold the turned square; the unrotated source is
				// recycled once copied.
				Bitmap rotated = Bitmap.createBitmap(src, 0, 0, count, count, matrix, true);
				src.recycle();

				int widthW = rotated.getWidth();
				int heightW = rotated.getHeight();
				// Crops the centre count×count back out so the returned size stays count; a 45°
				// turn of 199 gives about 281 pixels, cropped from an offset near 41.
				src = Bitmap.createBitmap(rotated,(widthW - count) / 2, (heightW - count) / 2, count, count);
				rotated.recycle();
				moonBitmap = src;
			}
		}
		return moonBitmap;
	}


	/**
	 * Frees both bitmaps and nulls the fields; render also treats a recycled cache as absent.
	 */
	public void recycle() {
		if (baseBitmap != null)
			baseBitmap.recycle();
		if (cache != null)
			cache.recycle();
		baseBitmap = null;
		cache = null;
		System.gc();
	}
}
