/*
 * Draws a radar overlay and camera-anchored icons for a list of geolocated points. The camera
 * supplies the focal length through setFocal, and setMyLocation and setOrientation feed the user's
 * position and device angles; onDraw draws nothing until the focal length is positive. For each
 * item it takes the distance and bearing from the user, turns the bearing by the azimuth, plots a
 * blip on the radar, and projects the type icon onto the screen for items ahead of the user.
 */
package fr.zenberel.modules.augmentedreality.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import fr.zenberel.modules.augmentedreality.R;
import fr.zenberel.modules.augmentedreality.core.DpiUtils;
import fr.zenberel.modules.augmentedreality.core.model.Point;
import fr.zenberel.modules.common.camera.CameraSurfaceView;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas overlay view to display blobs and listen for CameraParameters
 */
public class DrawSurfaceView extends View implements CameraSurfaceView.CameraParameterCallback
{
	private static final double TWO_PI = Math.PI * 2;
	private static final double PI_2 = Math.PI / 2;

	private Bitmap mRadar;
	private Bitmap mBlip;

	private List<Point> items;

	/**
	 * Icon bitmaps keyed by point-type ordinal, filled by setItems and only added to, so each type
	 * is decoded at most once.
	 */
	private final SparseArray<Bitmap> mSpots = new SparseArray<>();
	private double latitude;
	private double longitude;
	private double altitude;
	private double azimuth;
	private double pitch;
	private double roll;
	/**
	 * Half the view size, set in onSizeChanged, so projected offsets are measured from the screen
	 * centre.
	 */
	private double screenWidth_2;
	private double screenHeight_2;
	private double focal;
	private Paint mPaint;

	public DrawSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(50.f);
		mPaint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(), 2));
		mPaint.setAntiAlias(true);

		items = new ArrayList<>();

		// Initial position, used until setMyLocation replaces it.
		latitude = 47.227611;
		longitude = -1.618895;
		altitude = 55.0;

		azimuth = 0.0;
		pitch = 0.0;
		roll = 0.0;

		screenWidth_2 = 0;
		screenHeight_2 = 0;

		mRadar = BitmapFactory.decodeResource(context.getResources(), R.drawable.radar);
		mBlip = BitmapFactory.decodeResource(context.getResources(), R.drawable.blip);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth_2 = w / 2.0;
		screenHeight_2 = h / 2.0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Camera properties not ready? Do nothing
		if (!(focal > 0))
		{
			return;
		}

		canvas.drawBitmap(mRadar, 0, 0, mPaint);

		int offsetRadar_x = mRadar.getWidth() / 2;
		int offsetRadar_y = mRadar.getHeight() / 2;
		int offsetBlip_x = mBlip.getWidth() / 2;
		int offsetBlip_y = mBlip.getHeight() / 2;

		// Labels counter-rotate the roll with a fixed 45 degree tilt; at roll 0 text is drawn at
		// -45 degrees.
		float labelRotation = (float) -(Math.toDegrees(roll) + 45);
		for (int i = 0; i < items.size(); i++)
		{
			Point point = items.get(i);

			if (point.getType() == null) continue;
			Bitmap bitmap = mSpots.get(point.getType().ordinal());

			double distance = LocationUtils.distance(latitude, longitude, point.getLatitude(), point.getLongitude());

			if (mBlip == null || bitmap == null) continue;

			// Points farther than 70 meters are drawn on the radar edge
			double radarDistance = distance;
			// One meter is one pixel from the radar centre, so an item 200 m away is drawn at 70
			// px, like one at 70 m.
			if (distance > 70) radarDistance = 70;
			double degree = bearing(latitude, longitude, point.getLatitude(), point.getLongitude());

			// Both angles are radians; a bearing of 3.0 with azimuth -1.0 gives 4.0, which wraps
			// to about -2.28.
			degree = normalize(degree - azimuth);

			// polar convert
			double x = radarDistance * Math.sin(degree);
			// A relative bearing of 0 gives x 0 and y equal to the distance, which is straight up,
			// because y is subtracted from the radar centre below.
			double y = radarDistance * Math.cos(degree);

			// display blip
			canvas.drawBitmap(mBlip, (int) (x - offsetBlip_x) + offsetRadar_x, offsetRadar_y - (int) (y + offsetBlip_y), mPaint);

			// screen offsets from the focal length
			double cx;
			double cy;

			// Filter view to 180°
			if (-PI_2 < degree && degree < PI_2)
			{
				int cameraOffset_x = bitmap.getWidth() / 2;
				int cameraOffset_y = bitmap.getHeight() / 2;

				// With focal 1000 and a relative bearing of 0.1 rad, the icon centre lands about
				// 100 px right of the screen centre.
				cx = focal * Math.tan(degree);

				if (point.getHeight() == 0.0)
				{
					cy = -focal * Math.tan(pitch);
				}
				else
				{
					// Altitude 55, height 5 and distance 50 give an angle of π/4, so at pitch 0
					// the icon sits one focal length below centre.
					cy = focal * Math.tan(Math.atan2(altitude - point.getHeight(), distance) - pitch);
				}

				// Half the icon size is removed so the icon is centred, and the top-left is stored
				// on the point itself.
				point.x = (float) (screenWidth_2 + cx - cameraOffset_x);
				point.y = (float) (screenHeight_2 + cy - cameraOffset_y);
				canvas.drawBitmap(bitmap, point.x, point.y, mPaint);
				if (StringUtils.hasLength(point.getName()))
				{
					// The rotation pivots at the icon's top-left; restore keeps the next item
					// unrotated.
					canvas.save();
					canvas.rotate(labelRotation, point.x, point.y);
					canvas.drawText(point.getName(), point.x, point.y, mPaint);
					canvas.restore();
				}
			}
		}
	}

	@Override
	public void setFocal(double focal)
	{
		this.focal = focal;
	}

	public void setOrientation(double azimuth, double pitch, double roll)
	{
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public void setMyLocation(double latitude, double longitude, double altitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	/**
	 * Wraps a radian angle into [-π, π] by whole turns.
	 */
	private static double normalize(double degree)
	{
		while (degree > Math.PI)
		{
			degree -= TWO_PI;
		}
		while (degree < -Math.PI)
		{
			degree += TWO_PI;
		}
		return degree;
	}

	/**
	 * Initial great-circle bearing in radians, clockwise from north, in the (-π, π] range of
	 * atan2.
	 */
	private static double bearing(double startLat, double startLng, double endLat, double endLng)
	{
		double longDiff = Math.toRadians(endLng - startLng);
		double startLatRad = Math.toRadians(startLat);
		double endLatRad = Math.toRadians(endLat);

		double y = Math.sin(longDiff) * Math.cos(endLatRad);
		double x = Math.cos(startLatRad) * Math.sin(endLatRad) - Math.sin(startLatRad) * Math.cos(endLatRad) * Math.cos(longDiff);

		return Math.atan2(y, x);
	}

	/**
	 * Items to sketch on radar and camera view
	 */
	public void setItems(List<Point> items)
	{
		// Points without a type stay in the list but are drawn nowhere; the list itself is stored,
		// not a copy.
		for (Point point : items)
		{
			if (point.getType() != null) {
				int key = point.getType().ordinal();
				Bitmap spot = mSpots.get(key);
				if (spot == null) {
					mSpots.put(key,
							BitmapFactory.decodeResource(getContext().getResources(), point.getType().icon));
				}
			}
		}
		this.items = items;
	}
}
