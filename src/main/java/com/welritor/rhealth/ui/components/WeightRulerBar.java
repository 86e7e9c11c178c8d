/*
 * Draws a horizontally scrolling ruler whose graduations slide under a fixed pointer at the view's
 * centre, and reports the number under that pointer. The position is a single pixel offset,
 * truncateValue. setValue, smoothToValue, dragging and flinging all change it, and onDraw turns it
 * back into ticks, labels and a value. The inner Unit maps a graduation index to a value and a
 * pixel position for the chosen unit type. It also gives onDraw an iterator over the visible
 * indices. Touches go through a GestureDetector to the gesture callbacks, and two Runnables
 * animate the offset over time.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welritor.android.AndroidUtilities;

import java.util.Iterator;

public class WeightRulerBar extends View
		implements
			GestureDetector.OnGestureListener {

	/**
	 * Ruler pixel that sits under the pointer: onDraw places the graduation at pixel p at screen x
	 * = p - truncateValue + pointer x, and resets a negative offset to 0.
	 */
	private int truncateValue = 0;
	/**
	 * Goal and signed step, in pixels per frame, for the smoothToValue animation.
	 */
	private int targetTruncateValue = 0;
	private int changeSpeed = 100;
	private Handler uiHandler = new Handler();
	private Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Copies the Scroller's current x into the offset and reposts itself until
			// computeScrollOffset reports the fling is over; onDown can end it early by
			// force-finishing the Scroller.
			if (scroller.computeScrollOffset()) {
				truncateValue = scroller.getCurrX();
				invalidate();
				uiHandler.post(flingRunnable);
			}
		}
	};

	/**
	 * Moves the offset 100 px per frame toward the target and clamps on the last step, so
	 * it never overshoots. When offset equals target it stops reposting.
	 */
	private Runnable changeRunnable = new Runnable() {
		@Override
		public void run() {
			if (truncateValue != targetTruncateValue) {
				truncateValue += changeSpeed;
				if (changeSpeed > 0 && truncateValue > targetTruncateValue) {
					truncateValue = targetTruncateValue;
				} else if (changeSpeed < 0 && truncateValue < targetTruncateValue) {
					truncateValue = targetTruncateValue;
				}
				invalidate();
				postOnAnimation(changeRunnable);
			}
		}
	};

	/**
	 * Scale model for one unit type: graduation index n has the value n times the precision and
	 * sits (int)(value × pixels per unit) pixels from zero.
	 */
	public class Unit {
		public static final int INCH = 0;
		public static final int CM = 1;
		public static final int LB = 3;
		public static final int KG = 4;

		private int numberOfPixels;
		private int truncatePixels;
		private float dpi;
		/**
		 * Index found by the last getPixelIterator call, cached with its start pixel so the next
		 * call only walks as far as the ruler moved.
		 */
		private int graduationIndex;
		private int type;

		Unit(float dpi) {
			truncatePixels = 0;
			graduationIndex = 0;
			type = KG;
			this.dpi = dpi;
		}

		/**
		 * Unknown type codes are ignored and the previous type is kept. The cached graduation
		 * belongs to the old type's scale, so the next iterator walks from zero.
		 */
		public void setType(int type) {
			if (type != INCH && type != CM && type != LB && type != KG)
				return;
			this.type = type;
			graduationIndex = 0;
			truncatePixels = 0;
		}

		private float getPrecision() {
			float precision = 0;
			if (type == INCH) {
				precision = 0.25f;
			} else if (type == CM || type == LB || type == KG) {
				precision = 0.1f;
			}
			return precision;
		}

		protected float getValue(int n) {
			return n * getPrecision();
		}

		/**
		 * Tick length as a fraction of graduatedScaleBaseLength. For CM, LB and KG, index 10 gives
		 * 1, 15 gives 0.75 and 13 gives 0.5; for INCH the steps fall on every 4th and every 2nd
		 * index, so index 6 gives 0.75.
		 */
		private float getGraduatedScaleRelativeLength(int graduation) {
			float length = 1;
			if (type == INCH) {
				if (graduation % 4 == 0) {
					length = 1;
				} else if (graduation % 2 == 0) {
					length = 0.75f;
				} else {
					length = 0.5f;
				}
			} else if (type == CM) {
				if (graduation % 10 == 0) {
					length = 1;
				} else if (graduation % 5 == 0) {
					length = 0.75f;
				} else {
					length = 0.5f;
				}
			} else if (type == LB) {
				if (graduation % 10 == 0) {
					length = 1;
				} else if (graduation % 5 == 0) {
					length = 0.75f;
				} else {
					length = 0.5f;
				}
			} else if (type == KG) {
				if (graduation % 10 == 0) {
					length = 1;
				} else if (graduation % 5 == 0) {
					length = 0.75f;
				} else {
					length = 0.5f;
				}
			} else {
				length = 0;
			}
			return length;
		}

		/**
		 * With dpi 320, one whole unit is about 126 px in CM, 320 px in LB and about 145 px in KG.
		 */
		public float getPixelsPerUnit() {
			float pixelsPerUnit = 0;
			if (type == INCH) {
				pixelsPerUnit = dpi;
			} else if (type == CM) {
				pixelsPerUnit = dpi / 2.54f;
			} else if (type == LB) {
				pixelsPerUnit = dpi;
			} else if (type == KG) {
				pixelsPerUnit = dpi * 0.454f;
			}
			return pixelsPerUnit;
		}

		/**
		 * The cast truncates toward zero: at about 126 px per unit, CM index 15 (value 1.5) gives
		 * 188.98, which lands on pixel 188.
		 */
		protected int getPixels(int n) {
			return (int) (getValue(n) * getPixelsPerUnit());
		}

		/**
		 * Uses two decimals, so 1.5 in CM becomes "1.50 CM"; only INCH switches to the plural, for
		 * values above 1.
		 */
		public String getStringRepresentation(float value) {
			String s = "";
			if (type == INCH) {
				if (value > 1) s = "Inches";
				else s = "Inch";
			} else if (type == CM) {
				s = "CM";
			} else if (type == LB) {
				s = "LB";
			} else if (type == KG) {
				s = "KG";
			}
			return String.format("%.2f %s", value, s);
		}

		/**
		 * Moves the cached index forward until its pixel reaches the new start, or backward until
		 * it is at or before the start. It then stores the start and the absolute end pixel for
		 * hasNext. After a forward walk the first tick is at or after the start; after a backward
		 * walk it may lie one step before it.
		 */
		public Iterator<Graduation> getPixelIterator(final int truncatePixels,
				int numberOfPixels) {
			if (this.truncatePixels < truncatePixels) {
				int index = graduationIndex;
				while (getPixels(index) < truncatePixels) {
					index++;
				}
				graduationIndex = index;
			} else if (this.truncatePixels > truncatePixels) {
				int index = graduationIndex;
				while (index >= 0) {
					// A start pixel below zero stops the walk at the zero mark.
					if (getPixels(index) <= truncatePixels || index == 0) {
						graduationIndex = index;
						break;
					}
					index--;
				}
			}
			this.truncatePixels = truncatePixels;
			this.numberOfPixels = truncatePixels + numberOfPixels;
			// The iterator copies the index, so iterating leaves the cached one alone. It also
			// reuses one Graduation, so read each result before calling next again.
			return new Iterator<Graduation>() {
				int graduationIndex = Unit.this.graduationIndex;
				Graduation graduation = new Graduation();

				@Override
				public boolean hasNext() {
					// Inclusive bound: a graduation exactly on the end pixel is still returned.
					return Unit.this.getPixels(graduationIndex) <= Unit.this.numberOfPixels;
				}

				@Override
				public void remove() {
				}

				@Override
				public Graduation next() {
					return nextGraduation();
				}

				public Graduation nextGraduation() {
					graduation.value = Unit.this.getValue(graduationIndex);
					graduation.pixels = Unit.this.getPixels(graduationIndex);
					graduation.relativeLength = Unit.this
							.getGraduatedScaleRelativeLength(graduationIndex);
					graduationIndex++;
					return graduation;
				}
			};
		}

		class Graduation {
			float value;
			int pixels;
			float relativeLength;
		};
	}

	private GestureDetector detector;
	private Scroller scroller;

	private float guideScaleTextSize;
	private float graduatedScaleWidth;
	private float graduatedScaleBaseLength;
	private int scaleColor;
	private float labelTextSize;
	private int labelColor;
	private int backgroundColor;
	private int pointerColor;
	private float pointerRadius;
	private float pointerStrokeWidth;

	private int labelHeight;

	private Paint scalePaint;
	private TextPaint labelPaint;
	private Paint backgroundPaint;
	private Paint pointerPaint;

	private DisplayMetrics dm;
	private Unit unit;
	private String labelText;
	private PointF valuePointer;
	/**
	 * Value under the pointer as of the last onDraw; getValue returns this stored number.
	 */
	private float value;

	private boolean scrolling = false;

	public int getUnitType() {
		return unit.type;
	}

	/**
	 * Set the unit type to be used
	 * 
	 * Unit.INCH, Unit.CM, Unit.LB, Unit.KG
	 *
	 */
	public void setUnitType(int t) {
		// Only the type changes and truncateValue keeps its pixels, so the reading is rescaled:
		// 126 px shows 1.00 CM at 320 dpi but 0.39 LB.
		unit.setType(t);
		invalidate();
	}

	/**
	 * Set the value to display, truncate the value to 0 if the value is less
	 * than 0.
	 * 
	 * @param v
	 *            the value to display
	 */
	public void setValue(float v) {
		if (v < 0) v = 0;
		// Converts the value to the nearest pixel offset in the current unit; negative values become 0.
		truncateValue = Math.round(v * unit.getPixelsPerUnit());
		invalidate();
	}

	public void smoothToValue(float v) {
		if (v < 0) v = 0;
		targetTruncateValue = Math.round(v * unit.getPixelsPerUnit());
		// Example: from offset 50 to target 260 the runnable steps to 150 and 250, then clamps 350
		// to 260, taking three frames.
		if (targetTruncateValue - truncateValue > 0) changeSpeed = 100;
		else changeSpeed = -100;
		// One run per frame: a new target replaces the one still on its way.
		removeCallbacks(changeRunnable);
		postOnAnimation(changeRunnable);
	}

	/**
	 * 
	 * @return the value displayed in the widget
	 */
	public float getValue() {
		return value;
	}

	public WeightRulerBar(Context context) {
		super(context);
		// initView must come first, because initRulerView builds its paints from the sizes and
		// colours set there.
		initView(context);
		initRulerView();
	}

	public WeightRulerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initRulerView();
	}

	public WeightRulerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initRulerView();
	}

	private StaticLayout createStaticLayout(CharSequence text,
			TextPaint paint,
			float maxWidth,
			Layout.Alignment alignment) {
		// Ellipsizes the text at the end to fit maxWidth, then lays it out at that width with line
		// spacing 1 and no extra spacing.
		CharSequence string = TextUtils.ellipsize(text, paint, maxWidth,
				TextUtils.TruncateAt.END);
		return new StaticLayout(string, 0, string.length(), paint,
				(int) maxWidth, alignment, 1, 0, true, TextUtils.TruncateAt.END,
				(int) maxWidth);
	}

	private void drawText(CharSequence text,
			Canvas canvas,
			TextPaint paint,
			float x,
			float y,
			float width,
			Layout.Alignment alignment) {
		// The translation puts the layout's top-left corner at (x, y); restoreToCount undoes it so
		// later drawing is not shifted.
		int save = canvas.save();
		canvas.translate(x, y);
		createStaticLayout(text, paint, width, alignment).draw(canvas);
		canvas.restoreToCount(save);
	}

	private void initRulerView() {
		scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scalePaint.setStrokeWidth(graduatedScaleWidth);
		scalePaint.setTextSize(guideScaleTextSize);
		scalePaint.setColor(scaleColor);
		labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setColor(labelColor);
		Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
		// Rounds the ascent-to-descent height up, and the next line keeps it from falling below
		// the text size.
		labelHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		labelHeight = (int) Math.max(labelHeight, labelTextSize);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setColor(pointerColor);
		pointerPaint.setStrokeWidth(pointerStrokeWidth);
		pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private void initView(Context context) {
		detector = new GestureDetector(context, this);

		guideScaleTextSize = AndroidUtilities.dp(16f);
		graduatedScaleWidth = AndroidUtilities.dp(2f);
		// Plain pixels, not dp, so a full tick is 100 px long at every screen density.
		graduatedScaleBaseLength = 100f;
		scaleColor = 0xff03070a;
		labelTextSize = AndroidUtilities.dp(24f);
		labelColor = 0xff212121;
		backgroundColor = 0xffffffff;
		pointerColor = 0xfff4511e;
		pointerRadius = AndroidUtilities.dp(64f);
		pointerStrokeWidth = AndroidUtilities.dp(2);

		dm = getResources().getDisplayMetrics();
		// Builds the scale from the display's vertical dpi and starts in CM, replacing the KG
		// default set by the Unit constructor.
		unit = new Unit(dm.ydpi);
		unit.setType(Unit.CM);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Asks the ancestors not to intercept this touch, so a scrolling parent cannot take over
		// the horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops a running fling; returning true lets the detector go on to report
		// scrolls and flings.
		if (scroller != null && !scroller.isFinished()) scroller
				.forceFinished(true);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		valuePointer = new PointF(width / 2, height * 3 / 4);
		if (truncateValue <= 0) {
			truncateValue = 0;
		}
		canvas.drawPaint(backgroundPaint);

		float top = AndroidUtilities.dp(16);
		float bottom;

		// Ruler pixel shown at dp(16) from the left edge; the iterator spans the width minus
		// dp(16) on each side.
		int truncatePixels = (int) (truncateValue - valuePointer.x + AndroidUtilities
				.dp(16));
		float graduation;
		Iterator<Unit.Graduation> iterator = unit.getPixelIterator(
				truncatePixels, width - AndroidUtilities.dp(32));
		while (iterator.hasNext()) {
			Unit.Graduation g = iterator.next();
			// Maps the ruler pixel to screen x: with offset 500 and pointer x 540, the tick at
			// pixel 500 lands at 540, under the pointer.
			graduation = g.pixels - (truncateValue - valuePointer.x);
			bottom = top + g.relativeLength * graduatedScaleBaseLength;
			// Only graduations whose float value is a whole number are drawn dark and labelled
			// with that integer.
			if (g.value % 1 == 0) {
				scalePaint.setColor(0xff434343);
			} else {
				scalePaint.setColor(0xffd9d9d9);
			}

			canvas.drawLine(graduation, top, graduation, bottom, scalePaint);
			if (g.value % 1 == 0) {
				String guideText = (int) g.value + "";
				canvas.save();
				// Centres the label on the tick, with its baseline one text size below the tick's
				// end.
				canvas.translate(graduation
						- scalePaint.measureText(guideText) / 2, bottom
						+ guideScaleTextSize);
				canvas.drawText(guideText, 0, 0, scalePaint);
				canvas.restore();
			}
		}

		// One paint first fills the light label band and then draws the pointer lines, so its
		// colour is set before each use.
		pointerPaint.setColor(0xfff0f0f0);
		canvas.drawRect(new RectF(valuePointer.x - pointerRadius,
				valuePointer.y, valuePointer.x + pointerRadius, valuePointer.y
						+ labelHeight + AndroidUtilities.dp(4f)), pointerPaint);
		pointerPaint.setColor(pointerColor);
		canvas.drawLine(valuePointer.x, top - AndroidUtilities.dp(8),
				valuePointer.x, valuePointer.y, pointerPaint);
		canvas.drawLine(valuePointer.x - pointerRadius, valuePointer.y,
				valuePointer.x + pointerRadius, valuePointer.y, pointerPaint);

		// Divides the raw offset, so the value follows the pointer pixel by pixel rather than
		// snapping to a graduation.
		value = truncateValue / unit.getPixelsPerUnit();
		labelText = unit.getStringRepresentation(value);
		// The label is the band's width minus dp(8), centred dp(4) to the right of the pointer.
		float labelWidth = pointerRadius * 2 - AndroidUtilities.dp(8f);
		drawText(labelText, canvas, labelPaint, valuePointer.x
						+ AndroidUtilities.dp(4f) - labelWidth / 2, valuePointer.y,
				labelWidth, Layout.Alignment.ALIGN_CENTER);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		scroller = new Scroller(getContext());
		// Velocities are negated so that a leftward swipe raises the offset, as in onScroll. The x
		// range is 0 to the start offset plus 3000 px, and y stays at 0.
		scroller.fling(truncateValue, 0, (int) velocityX * -1,
				(int) velocityY * -1, 0, truncateValue + 3000, 0, 0);
		uiHandler.post(flingRunnable);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the parent's width spec but forces the height to exactly dp(120).
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				AndroidUtilities.dp(120), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolling = true;
		if (scrolling) {
			// distanceX is the previous x minus the current x, so dragging left adds to the
			// offset; onDraw resets a negative result to 0.
			truncateValue += (int) distanceX;
			int min = (int) (valuePointer.x - AndroidUtilities.dp(16));
			if (truncateValue >= min) {
			}
			Log.e("truncateValue", "distanceX:" + distanceX + "#truncateValue:"
					+ truncateValue);
			invalidate();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and onDown returning true keeps the rest of the
		// gesture coming here.
		return detector.onTouchEvent(event);
	}

}
