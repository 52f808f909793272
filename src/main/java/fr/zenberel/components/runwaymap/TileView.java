/*
 * Draws a ski map's slopes, lifts, free paths, their labels and marker views over a zoomable
 * image, and routes taps to markers or to a background listener. Ways are turned into painter
 * objects that onDraw walks every frame, scaled by the current MapLevel, so a level must be set
 * through setImageUri or setImageAsset before the view is ready. Markers keep positions as
 * fractions of the image size; onDraw converts them to view coordinates, lays each out and draws
 * it, and the tap handler hit-tests those layout bounds. Minimum zoom is kept so that the image
 * height fills the view.
 */
package fr.zenberel.components.runwaymap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.LiftType;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.SlopePath;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.components.runwaymap.painter.LiftLabelPainter;
import fr.zenberel.components.runwaymap.painter.LiftPainter;
import fr.zenberel.components.runwaymap.painter.PathPainter;
import fr.zenberel.components.runwaymap.painter.SlopeLabelPainter;
import fr.zenberel.components.runwaymap.painter.SlopePainter;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TileView extends TileViewPath {

	/**
	 * The ordinal order here is the order sortMarkers uses: SLOPE markers come first and so are
	 * drawn underneath LIFT and OTHER markers.
	 */
	public enum MarkerType { SLOPE, LIFT, OTHER }

	/**
	 * List order is draw order: the last marker is drawn on top and is the first one tested on a
	 * tap.
	 */
	private final List<ViewHolder> markers = new ArrayList<>();
	private final List<SlopePainter> slopePainters = new ArrayList<>();
	private final List<LiftPainter> liftPainters = new ArrayList<>();
	private final List<PathPainter> pathPainters = new ArrayList<>();
	private final List<SlopeLabelPainter> slopeLabelPainters = new ArrayList<>();
	private final List<LiftLabelPainter> liftLabelPainters = new ArrayList<>();
	private float wayWidth;
	private float wayNameSize;
	private MapLevel level;
	private View.OnClickListener backgroundClickListener;
	/**
	 * Label painters are collected by addWay regardless of this flag; it only decides whether
	 * onDraw draws them, and changing it does not redraw by itself.
	 */
	private boolean drawWayLabel = false;

	public TileView(Context context) {
		super(context);
		init();
	}

	public TileView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	/**
	 * Reused by onDraw for each marker's view position, so no object is created per marker per
	 * frame.
	 */
	private PointF point = new PointF();
	private PointF topLeftPoint = new PointF();
	private PointF bottomRightPoint = new PointF();

	private void init() {
		setMinimumScaleType(SCALE_TYPE_CUSTOM);
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Tests markers from the end of the list so the one drawn on top wins; the bounds
				// compared are the ones onDraw last laid out, in view coordinates. Before the view
				// is ready every tap goes to the background listener, and the tap is always
				// reported as handled.
				if (isReady()) {
					for (int i = markers.size() - 1; i >= 0; i--) {
						ViewHolder holder = markers.get(i);
						View v = holder.view;
						if (v.getVisibility() == View.VISIBLE && v.getLeft() <= e.getX() && e.getX() <= v.getRight() && v.getTop() <= e.getY() && e.getY() <= v.getBottom()) {
							v.callOnClick();
							return true;
						}
					}
				}
				if (backgroundClickListener != null) {
					backgroundClickListener.onClick(TileView.this);
				}
				return true;
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch goes through the detector; events it reports as handled are not
				// passed on to the view's own touch handling.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Both values are percentages of the image's source width, converted to pixels in onDraw.
	 */
	public void setDrawingConfig(float wayWidth, float wayNameSize) {
		this.wayWidth = wayWidth;
		this.wayNameSize = wayNameSize;
		invalidate();
	}

	public void setDrawWayLabel(boolean drawWayLabel) {
		this.drawWayLabel = drawWayLabel;
	}

	public void setBackgroundClickListener(View.OnClickListener backgroundClickListener) {
		this.backgroundClickListener = backgroundClickListener;
	}

	/**
	 * Views are matched by identity and only the first match is removed; breaking right after the
	 * removal keeps the for-each loop from continuing over the changed list. With no match the
	 * list is unchanged but the view still redraws.
	 */
	public void removeMarker(View view) {
		int i = 0;
		for (ViewHolder holder : markers) {
			if (holder.view == view) {
				markers.remove(i);
				break;
			}
			i++;
		}
		invalidate();
	}

	/**
	 * Moving the holder to the end of the list makes it draw last and be tested first on taps; no
	 * redraw is requested here.
	 */
	public void putOnTop(View v) {
		int i = 0;
		for (ViewHolder holder : markers) {
			if (holder.view == v) {
				if (i > 0) {
					markers.remove(i);
					markers.add(holder);
				}
				break;
			}
			i++;
		}
	}

	/**
	 * Collections.sort is stable, so markers of the same type keep their insertion order. No
	 * redraw is requested.
	 */
	public void sortMarkers() {
		Collections.sort(markers, new Comparator<ViewHolder>() {
			@Override
			public int compare(ViewHolder h1, ViewHolder h2) {
				return h1.type.ordinal() - h2.type.ordinal();
			}
		});
	}

	/**
	 * Lower-ordinal slope levels are drawn first and covered by higher ones; call before the next
	 * draw for it to take effect.
	 */
	public void sortSlopes() {
		Collections.sort(slopePainters, new Comparator<SlopePainter>() {
			@Override
			public int compare(SlopePainter s1, SlopePainter s2) {
				return s1.getLevel().ordinal() - s2.getLevel().ordinal();
			}
		});
	}

	public void removeAllMarkers() {
		markers.clear();
		invalidate();
	}

	/**
	 * x and y are fractions of the image: on a 4000x3000 image, 0.5/0.5 centers on source pixel
	 * 2000/1500 over a 200 ms animation that touch cannot interrupt. Nothing happens before the
	 * image is loaded.
	 */
	public void slideToAndCenter(float x, float y) {
		if (isImageLoaded()) {
			Logger.debug("slideToAndCenter:" + x + "/" + y);
			animateCenter(new PointF(x * getSWidth(), y * getSHeight()))
					.withDuration(200)
					.withEasing(EASE_OUT_QUAD)
					.withInterruptible(false)
					.start();
		}
	}

	public void addMarker(View v, float x, float y, float offsetX, float offsetY, MarkerType type) {
		markers.add(new ViewHolder(v, x, y, offsetX, offsetY, type));
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		// The view must already carry layout params; their width and height are the AT_MOST
		// limits. Laying it out at the origin fixes its measured size; onDraw moves it to its real
		// place.
		v.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		invalidate();
	}

	public void clearWays() {
		slopePainters.clear();
		liftPainters.clear();
		pathPainters.clear();
		slopeLabelPainters.clear();
		liftLabelPainters.clear();
		invalidate();
	}

	/**
	 * Adds one painter per sub-path and returns true if at least one was added. Ways that are
	 * neither Slope nor Lift, or lack a name, level or lift type, or a sub-path list, add nothing
	 * but the view still redraws. A label is added only when requested and both its position and
	 * orientation exist with a position strictly above zero on both axes.
	 */
	public boolean addWay(Way way, boolean showLabel, boolean addWhenClosed) {
		boolean added = false;
		WayRepresentation rep = way.getWayRepresentation();
		if (rep != null) {
			ArrayList<SlopePath> path = rep.getSubPath();
			PointF labelPosition = rep.getLabelPosition();
			Float labelOrientation = rep.getLabelOrientation();
			boolean drawLabel = showLabel && labelPosition != null && labelOrientation != null && labelPosition.x > 0 && labelPosition.y > 0;
			if (path != null) {
				if (way instanceof Slope) {
					Slope slope = (Slope) way;
					SlopeLevel level = slope.getLevel();
					String name = slope.getName();
					if (level != null && name != null) {
						for (SlopePath sub : path) {
							slopePainters.add(new SlopePainter(getContext(), sub, level, name, addWhenClosed));
							added = true;
						}
						if (drawLabel) {
							slopeLabelPainters.add(new SlopeLabelPainter(getContext(), labelPosition, labelOrientation, name, level));
						}
					}
				} else if (way instanceof Lift) {
					Lift lift = (Lift) way;
					String name = lift.getName();
					LiftType type = lift.getLiftType();
					if (type != null && name != null) {
						for (SlopePath sub : path) {
							liftPainters.add(new LiftPainter(getContext(), sub, type, name, addWhenClosed));
							added = true;
						}
						if (drawLabel) {
							liftLabelPainters.add(new LiftLabelPainter(getContext(), labelPosition, labelOrientation, name, type));
						}
					}
				}
			}
		}
		invalidate();
		return added;
	}

	public void addPath(List<PointF> path, Paint paint) {
		pathPainters.add(new PathPainter(getContext(), path, paint));
		invalidate();
	}

	/**
	 * Scales the whole view through its scaleX/scaleY properties, separately from the image zoom.
	 */
	public void setScaleFromCenter(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	public void setImageUri(String uri, MapLevel level) {
		// The level must be set here, before the image is ready, because onDraw and center read
		// its scale without a null check.
		this.level = level;
		this.setImage(ImageSource.uri(uri));
	}

	public void setImageAsset(String uri, MapLevel level) {
		this.level = level;
		this.setImage(ImageSource.asset(uri));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isReady()) {
			// For example wayWidth 0.5 on a 4000 px wide image at zoom 0.25 gives 0.5 * 4000 / 100
			// * 0.25 = 5 pixels.
			float lineWidthPixel = wayWidth * getSWidth() / 100 * getScale();
			float wayNameSizePixel = wayNameSize * getSWidth() / 100 * getScale();
			// Draws slopes
			for (SlopePainter p : slopePainters) {
				p.draw(canvas, this, level.getScale(), lineWidthPixel);
			}
			// Draw lifts
			for (LiftPainter p : liftPainters) {
				p.draw(canvas, this, level.getScale(), lineWidthPixel);
			}
			// Draw paths
			for (PathPainter p : pathPainters) {
				p.draw(canvas, this, level.getScale(), lineWidthPixel);
			}
			// Draw slope and lift labels
			if (drawWayLabel) {
				for (SlopeLabelPainter labelPainter : slopeLabelPainters) {
					labelPainter.draw(canvas, this, level.getScale(), wayNameSizePixel);
				}
				for (LiftLabelPainter labelPainter : liftLabelPainters) {
					labelPainter.draw(canvas, this, level.getScale(), wayNameSizePixel);
				}
			}
			for (int i = 0; i < markers.size(); i++) {
				ViewHolder holder = markers.get(i);
				View v = holder.view;
				if (v.getVisibility() == View.VISIBLE) {
                    // The fractional position becomes source pixels, then view pixels; the offsets
                    // are fractions of the marker's own size, so -0.5/-1 centers it horizontally
                    // with its bottom edge on the point.
                    sourceToViewCoord(holder.x * getSWidth(), holder.y * getSHeight(), point);
                    int x = (int) (point.x + holder.offsetX * v.getWidth());
                    int y = (int) (point.y + holder.offsetY * v.getHeight());
                    // Laying out here keeps the bounds used by the tap handler in step with what
                    // is drawn; the canvas is translated because View.draw paints at the view's
                    // own origin.
                    v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
					canvas.translate(x, y);
					v.draw(canvas);
					canvas.translate(-x, -y);
				}
			}
		}
	}

	/**
	 * rectF is in map units. For example a 1080 px wide view, padding 80, a rectangle 500 wide and
	 * level scale 2 give (1080 - 80) / 500 / 2 = 1; the smaller of the width and height scales is
	 * taken so both fit, then clamped to the zoom limits. The center is turned back into source
	 * pixels by multiplying by the level scale. A null rectangle changes nothing.
	 */
	public void center(RectF rectF, int padding) {
		if (rectF != null) {
			float scaleWidth = (getWidth() - padding) / rectF.width() / level.getScale();
			float scaleHeight = (getHeight() - padding) / rectF.height() / level.getScale();
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			if (scale < getMinScale()) { scale = getMinScale(); }
			else if (scale > getMaxScale()) { scale = getMaxScale(); }
			setScaleAndCenter(scale, new PointF(rectF.centerX() * level.getScale(), rectF.centerY() * level.getScale()));
		}
	}

	public void zoomOnMarkerAndPath(int padding) {
		RectF bounds = getMarkerAndPathBounds();
		center(bounds, padding);
	}

	/**
	 * Returns the box around every marker and every painter point, or null when there are none,
	 * which center then ignores.
	 */
	private RectF getMarkerAndPathBounds() {
		RectF bounds = null;
		for (ViewHolder holder : markers) {
			// Marker x and y are fractions of the image size; the ways' points are in map units
			// (source pixels over the level's scale), as center expects.
			float x = holder.x * getSWidth() / level.getScale();
			float y = holder.y * getSHeight() / level.getScale();
			if (bounds == null) {
				bounds = new RectF(x, y, x, y);
			} else {
				bounds.union(x, y);
			}
		}
		for (SlopePainter slope : slopePainters) {
			if (slope.getPath().getPoints() != null) {
				for (PointF point : slope.getPath().getPoints()) {
					if (bounds == null) {
						bounds = new RectF(point.x, point.y, point.x, point.y);
					} else {
						bounds.union(point.x, point.y);
					}
				}
			}
		}
		for (LiftPainter lift : liftPainters) {
			if (lift.getPath().getPoints() != null) {
				for (PointF point : lift.getPath().getPoints()) {
					if (bounds == null) {
						bounds = new RectF(point.x, point.y, point.x, point.y);
					} else {
						bounds.union(point.x, point.y);
					}
				}
			}
		}
		for (PathPainter path : pathPainters) {
			for (PointF point : path.getPath()) {
				if (bounds == null) {
					bounds = new RectF(point.x, point.y, point.x, point.y);
				} else {
					bounds.union(point.x, point.y);
				}
			}
		}
		return bounds;
	}

	/**
	 * Returns null for an empty list; otherwise the smallest box holding every point.
	 */
	public static RectF getBounds(List<PointF> path) {
		RectF bounds = null;
		for (PointF point : path) {
			if (bounds == null) {
				bounds = new RectF(point.x, point.y, point.x, point.y);
			} else {
				bounds.union(point.x, point.y);
			}
		}
		return bounds;
	}

	private class ViewHolder {

		public final View view;
		public final float x;
		public final float y;
		public final float offsetX;
		public final float offsetY;
		public final MarkerType type;

		private ViewHolder(View view, float x, float y, float offsetX, float offsetY, MarkerType type) {
			this.view = view;
			this.x = x;
			this.y = y;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.type = type;
		}

		@Override
		public boolean equals(Object obj) {
			// Also reports equal when compared against the bare marker view it holds.
			return this == obj || obj == view;
		}
	}

	@Override
	protected void onReady() {
		super.onReady();
		if (getSHeight() > 0) {
			if (ClientConfig.getInstance().isKiosk()) {
				setMaxScale(100);
			}
			setMinScale((float) getHeight() / getSHeight());
		}
	}

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        if (getSHeight() > 0) {
            setMinScale((float) getHeight() / getSHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isReady() && getSHeight() > 0) {
            setMinScale((float) getHeight() / getSHeight());
        }
    }

    public TileViewPath getImage() {
        return this;
    }

}
