/*
 * Plots a list of integer points as dots over a filled area inside a margined plot box, with
 * optional grid lines, x text labels, y value labels and a border. setStepFromPoints takes the
 * largest y, with max as its floor, and rounds it up to a whole value per minor y division. Each
 * onDraw then derives pixel steps from the measured box, turns points into Dot offsets, and draws
 * grid, labels, dots and area from them. Points and non-zero counts must be set before the first
 * draw, since setDots reads points and computeSize divides by the counts. With isDescend the y
 * scale runs down from the top.
 */
package com.quavivel.kchartapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.Dot;
import com.quavivel.kchartapp.beans.Point;

import java.util.ArrayList;

public class KChartRelativePaper extends View {
	/**
	 * Colors stay 0, which is fully transparent, when the view is built without attributes.
	 */
	private int background = 0;/* background-color */
	private int baselineColor = 0;/* out-line */
	private int lineColor = 0;
	private int fillColor = 0;
	private TypedArray ar;
	/**
	 * num_point_* count major grid divisions and step_size_* the minor divisions inside each major
	 * one; the attribute defaults are 7 by 2 on x and 4 by 6 on y.
	 */
	private int num_point_x;
	private int num_point_y;
	private int step_size_x;
	private int step_size_y;
	/**
	 * width and height are the plot box; gap is its left margin, which holds the y labels, and
	 * gap2 its top, right and bottom margin.
	 */
	private float width, height, gap, gap2;
	private float step_width, step_height;
	/**
	 * Floor for the scale: 40 at start, 0 after invalidate(), or the value passed to
	 * invalidate(int) or setStepFromPoints(points, max). Afterwards it is raised to the largest
	 * point y.
	 */
	private int max = 40;
	private String TAG = "graph";
	private Context mContext;
	private float text_size;
	private boolean draw_vertical_line = false;
	private boolean draw_horizontal_line = false;
	private ArrayList<Point> points;
	private ArrayList<Dot> dots;
	/**
	 * step is the value of one minor y division; ceiled_max is the value at the top line, step
	 * times all minor y divisions.
	 */
	private int step, ceiled_max;
	private boolean isDescend = false;
	private String[] xTexts;
	private GraphValueFormatter valueLabelFormatter = new SimpleValueFormatter();

	public KChartRelativePaper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public KChartRelativePaper(Context context) {
		super(context);
		init(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(background);

		//draw "No." at the top of the y-axis
		if(isDescend){
			Paint Pnt = new Paint();
			Pnt.setAntiAlias(true);
			Pnt.setStrokeWidth(0.5f);
			Pnt.setTextAlign(Paint.Align.RIGHT);
			Pnt.setTextSize(text_size);
			Pnt.setColor(Color.GRAY);
			canvas.drawText("No.", gap-text_size, gap2 + text_size/2, Pnt);
		}

		drawBaseLine(canvas);

		// Sizes and dots are recomputed on every draw so they follow the current measure; dots
		// must exist before dotPoint and joinDots read them.
		computeSize();
		setDots();
		drawDevidingLines(draw_vertical_line, draw_horizontal_line, canvas);
		drawDevidingTexts(canvas);
		dotPoint(canvas);

		joinDots(canvas);

		drawBorder(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// At density 1, a 360 by 200 px view gives a box of 360 - 30 - 15 = 315 by 200 - 30 = 170
		// px.
		width = MeasureSpec.getSize(widthMeasureSpec) - gap - gap2;
		height = MeasureSpec.getSize(heightMeasureSpec) - (gap2 * 2);
	}

	//set point counts and step sizes for the graph (x-values & y-values)
	public void setPointStep(int num_point_x, int num_point_y, int step_size_x, int step_size_y) {
		this.num_point_x = num_point_x;
		this.num_point_y = num_point_y;
		this.step_size_x = step_size_x;
		this.step_size_y = step_size_y;
		// Goes through the overridden invalidate(), so max drops to 0; step and ceiled_max keep
		// the old counts until setStepFromPoints runs again.
		invalidate();
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;

		Resources r = mContext.getResources();
		// Margins and text size are given in dp and converted to pixels for this display.
		gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
		gap2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				r.getDisplayMetrics());

		// Without attributes the counts stay 0 and must be set through setPointStep.
		if (attrs != null) {
			ar = context.obtainStyledAttributes(attrs, R.styleable.KChartRelativePaper);

			// === attribute_propertys ===//
			int background_id = ar.getResourceId(R.styleable.KChartRelativePaper_background, R.color.COLOR_GRAPH_BACKGROUND);
			int baseline_id = ar.getResourceId(R.styleable.KChartRelativePaper_baselineColor, R.color.COLOR_GRAPH_BASELINE);
			int line_color_id = ar.getResourceId(R.styleable.KChartRelativePaper_lineColor, R.color.COLOR_LINE);
			int fill_color_id = ar.getResourceId(R.styleable.KChartRelativePaper_fillColor, R.color.COLOR_FILL);
			num_point_x = ar.getInt(R.styleable.KChartRelativePaper_numPointX, 7);
			num_point_y = ar.getInt(R.styleable.KChartRelativePaper_numPointY, 4);
			step_size_x = ar.getInt(R.styleable.KChartRelativePaper_stepSizeX, 2);
			step_size_y = ar.getInt(R.styleable.KChartRelativePaper_stepSizeY, 6);

			/* set colors */
			if (background_id != 0) {
				background = mContext.getResources().getColor(background_id);
			}
			if (baseline_id != 0) {
				baselineColor = mContext.getResources().getColor(baseline_id);
			}
			if (line_color_id != 0) {
				lineColor = mContext.getResources().getColor(line_color_id);
			}
			if (fill_color_id != 0) {
				fillColor = mContext.getResources().getColor(fill_color_id);
			}
			ar.recycle();
		}
	}

	private void drawBaseLine(Canvas canvas) {
		Paint Pnt = new Paint();
		Pnt.setAntiAlias(true);
		Pnt.setColor(baselineColor);
		Pnt.setStrokeWidth(1f);
		Pnt.setStrokeCap(Paint.Cap.ROUND);
		// line(baseline)
		canvas.drawLine(gap, gap2, gap, gap2 + height, Pnt); /* y-axis */
		canvas.drawLine(gap, gap2 + height, gap + width, gap2 + height, Pnt); /* x-axis */
	}

	private void computeSize() {
		// compute size
		step_width = width / (num_point_x * step_size_x);
		step_height = height / (num_point_y * step_size_y);
	}

	public void setTexts(String[] xTexts) {
		this.xTexts = xTexts;
	}

	private void drawDevidingTexts(Canvas canvas){
		Paint Pnt = new Paint();

		Pnt.setAntiAlias(true);
		Pnt.setStrokeWidth(0.5f);
		Pnt.setTextAlign(Paint.Align.RIGHT);
		Pnt.setTextSize(this.text_size);
		Pnt.setColor(Color.GRAY);

		// The 31-entry branch shows the entry before each major line, index step_size_x * i - 1,
		// nudged left by 1/31 of a major gap. The other branch needs at least step_size_x *
		// num_point_x + 1 entries. Without texts (before setTexts) no x labels are drawn.
		if(xTexts != null && xTexts.length == 31){
			for (int i=0; i<=num_point_x; i++) {
				float bottom_label_position = ((i * step_width)*step_size_x)+gap+(this.text_size/2);
				float bottom_label_gap = ((step_width)*step_size_x)+gap+(this.text_size/2);
				if(i != 0){
					canvas.drawText(xTexts[step_size_x*i-1], bottom_label_position-bottom_label_gap/31, height + this.text_size + gap2, Pnt);
				}
				else{
					canvas.drawText(xTexts[step_size_x*i], bottom_label_position, height +  this.text_size + gap2, Pnt);
				}
			}
		}
		else if(xTexts != null){
			for (int i=0; i<=num_point_x; i++) {
				float label_position = ((i * step_width)*step_size_x)+gap+(this.text_size/2);
				canvas.drawText(xTexts[step_size_x*i], label_position, height +  this.text_size + gap2, Pnt);
			}
		}


		Resources r = mContext.getResources();
		// Draws one label per major y line from the top, for i = 0 to num_point_y - 1, so the
		// x-axis gets none. With step 2, 6 minor and 4 major divisions, ceiled_max is 48;
		// ascending labels read 48, 36, 24, 12 and descending ones 0, 12, 24, 36.
		for (int i=0; i<num_point_y; i++) {
			int y_value;
			if(isDescend){
				y_value = step*step_size_y*i;
			}
			else{
				y_value = ceiled_max - step*step_size_y*i;
			}
			// From 1,000,000 to 9,999,999 the text is 6 dp. From 100,000 up it is 8 dp, which
			// includes 10,000,000 and more. Smaller values keep 10 dp.
			if(y_value >= 1000000 && y_value < 10000000){
				Pnt.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics()));
			}
			else if(y_value >= 100000){
				Pnt.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics()));
			}
			else{
				Pnt.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics()));
			}
			if(!isDescend){
				// Adding half the text size lowers the baseline so the digits sit roughly centred
				// on line i.
				canvas.drawText(getValueLabelFormatter().format(y_value), gap-2, (i*step_height*step_size_y)+(this.text_size/2)+gap2, Pnt);
			}
			else{
				if (y_value != 0) {
					canvas.drawText(getValueLabelFormatter().format(y_value), gap - 2, (i * step_height * step_size_y) + (this.text_size / 2) + gap2, Pnt);
				} else {
					// A descending scale starts at 1, so the top label reads 1 in place of 0.
					canvas.drawText(getValueLabelFormatter().format(y_value + 1), gap - 2, (i * step_height * step_size_y) + (this.text_size / 2) + gap2, Pnt);
				}
			}
		}
	}

	private void drawDevidingLines(boolean v_line, boolean h_line, Canvas canvas){
		Paint Pnt = new Paint();

		Pnt.setAntiAlias(true);
		Pnt.setStrokeWidth(0.5f);
		Pnt.setTextAlign(Paint.Align.RIGHT);
		Pnt.setTextSize(this.text_size);
		Pnt.setColor(Color.GRAY);

		Pnt.setStrokeWidth(0.3f);
		// Minor loops stop one short of the full count, so the right edge gets only the major
		// vertical line. The major horizontal loop also stops before the bottom, leaving it to the
		// x-axis.
		for (int i=0; i<num_point_x*step_size_x; i++) {
			if(v_line){
				canvas.drawLine(gap+(i*step_width), gap2, gap+(i*step_width), gap2+height, Pnt);
			}

		}
		Pnt.setStrokeWidth(0.5f);
		for (int i=0; i<=num_point_x; i++) {
			if(v_line){
				Pnt.setColor(Color.BLUE);
				canvas.drawLine(gap+(i*step_width*step_size_x), gap2, gap+(i*step_width*step_size_x), gap2+height, Pnt);
			}

		}
		Pnt.setColor(Color.GRAY);
		Pnt.setStrokeWidth(0.3f);
		for (int i=0; i<num_point_y*step_size_y; i++) {
			if(h_line) {
				canvas.drawLine(gap, gap2 + (i * step_height), gap + width, gap2 + (i * step_height), Pnt);
			}
		}
		Pnt.setStrokeWidth(0.5f);
		for (int i=0; i<num_point_y; i++) {
			if(h_line){
				Pnt.setColor(Color.BLUE);
				canvas.drawLine(gap, gap2+(i*step_height*step_size_y), gap+width, gap2+(i*step_height*step_size_y), Pnt);

			}
		}
	}

	/**
	 * Seeds max so the scale reaches at least this value even when every point is lower.
	 */
	public void setStepFromPoints(ArrayList<Point> points, int max){
		this.max = max;
		setStepFromPoints(points);
	}

	public void setStepFromPoints(ArrayList<Point> points){
		this.points = points;
		if(this.max == 0){
			max = this.max;
		}
		int min = 0, y;
		int count_step = num_point_y * step_size_y;
		// Only raises max, so the default 40 or a seeded value stays as a floor for lower data.
		for(int i=0;i<points.size();i++){
			y = points.get(i).getY();
			if(max < y)
				max = y;
			if(min > y)
				min = y;
		}
		// Rounds the top up to a whole value per minor division: max 45 over 4 × 6 = 24 divisions
		// gives step ceil(1.875) = 2 and ceiled_max 48.
		step = (int)Math.ceil(max / (double)count_step);
		ceiled_max = step * count_step;
	}

	private void setDots(){
		dots = new ArrayList<Dot>();

		for(int i=0;i<points.size();i++){
			// Each point moves one minor division right of the y-axis. Since step * num_point_y *
			// step_size_y equals ceiled_max, y becomes pixels from the baseline, or from the top
			// when descending. With height 240 and ceiled_max 48, y 24 gives 120 px.
			Dot dot = new Dot(i*step_width, (float) points.get(i).getY() * (height / (step*num_point_y*step_size_y)));
			dots.add(dot);
		}

		dots = dots;
	}

	private void dotPoint(Canvas canvas){
		Paint Pnt = new Paint();
		int color_dot = mContext.getResources().getColor(R.color.COLOR_DOT);
		Pnt.setColor(color_dot);
		if(dots != null){
			for(int i=0;i<dots.size();i++){

				Dot dot = dots.get(i);
				// Ascending dots rise from the baseline; descending ones hang from the top, except
				// a point equal to max, which sits on the baseline.
				if(!isDescend) {
					canvas.drawCircle(dot.getX() + gap, height - dot.getY() + gap2, 2.5f, Pnt);
				}
				else{
					if(max == points.get(i).getY()){
						canvas.drawCircle(dot.getX() + gap, height + gap2, 2.5f, Pnt);
					}
					else{
						canvas.drawCircle(dot.getX() + gap, dot.getY() + gap2, 2.5f, Pnt);
					}
				}
			}
		}
	}

	/**
	 * Fills a polygon from the bottom-left corner through every dot and down to the baseline under
	 * the last one, with the same descending rule as dotPoint.
	 */
	private void joinDots(Canvas canvas){
		Paint Pnt = new Paint();
		Pnt.setStyle(Paint.Style.FILL);
		Pnt.setColor(fillColor);
		Path path = new Path();
		if(dots.size() != 0 && dots != null) {
			if(!isDescend){
				path.moveTo(gap, height + gap2);
				for (int i = 0; i < dots.size(); i++) {
					path.lineTo(dots.get(i).getX() + gap, height - dots.get(i).getY() + gap2);
				}
				path.lineTo(dots.get(dots.size() - 1).getX() + gap, height + gap2);

			}
			else{
				path.moveTo(gap, height + gap2);
				for (int i = 0; i < dots.size(); i++) {
					if(max == points.get(i).getY()){
						path.lineTo(dots.get(i).getX() + gap, height + gap2);
					}
					else {
						path.lineTo(dots.get(i).getX() + gap, dots.get(i).getY() + gap2);
					}
				}
				path.lineTo(dots.get(dots.size() - 1).getX() + gap, height + gap2);
			}
			canvas.drawPath(path, Pnt);
		}
	}

	public void setAttrs(AttributeSet attrs){
		// Reloads margins, plus colors and counts when attrs is not null.
		init(mContext, attrs);
	}

	public void setIsDescend(boolean is){
		this.isDescend = is;
	}

	@Override
	public void invalidate(){
		// Clears max so the next setStepFromPoints scales from the points alone.
		max=0;
		super.invalidate();
	}

	public void invalidate(int max){
		// Sets max without a data pass; step and ceiled_max stay unchanged until setStepFromPoints
		// runs.
		this.max = max;
		super.invalidate();
	}

	public GraphValueFormatter getValueLabelFormatter() {
		return valueLabelFormatter;
	}

	private void drawBorder(Canvas canvas){
		Paint Pnt = new Paint();
		Pnt.setAntiAlias(true);

		int border_color = mContext.getResources().getColor(R.color.COLOR_99GRAY);
		Pnt.setColor(border_color);
		Pnt.setStrokeWidth(2f);
		Pnt.setStrokeCap(Paint.Cap.ROUND);

		// Uses the whole view size, not the plot box; lines sit 1 to 2 px inside the edges so the
		// 2 px stroke stays visible.
		int width = getWidth();
		int height = getHeight();

		canvas.drawLine(1,1,width-2,1,Pnt); /* top */
		canvas.drawLine(1,1,1,height-2,Pnt); /* left */
		canvas.drawLine(0,height-2,width,height-2,Pnt); /* bottom */
		canvas.drawLine(width-2,0,width-2,height-2,Pnt); /* right */
	}
}
