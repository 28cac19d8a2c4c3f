/*
 * Brings the app up to its home screen, opens every group of the ranking list, then prints the
 * screen's texts and draws the whole window into a PNG. The groups are expanded before the measure
 * and layout, and those run before the draw, so the picture holds the laid-out child rows.
 */
package com.quavivel.kchartapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start here (not part of the normal test run): the replacement server in-process, Splash
 * launched under Robolectric as the device would, KChartMain's home screen with its category
 * groups opened printed and drawn to target/home.png. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
	/**
	 * The measure, the layout and the bitmap all use this value, so the picture covers exactly the
	 * laid-out area.
	 */
	private static final int HEIGHT = 2000;

	@Test
	public void start() throws Exception {
		launch();
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.list_ranking);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		View decor = main.getWindow().getDecorView();
		// EXACTLY specs force a window 480 pixels wide and HEIGHT tall, whatever the emulated
		// screen is, so more rows fit than on a phone.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, HEIGHT);
		System.out.println("==== K-Chart home screen ====");
		System.out.print(texts(top()));
		System.out.println("=============================");

		Bitmap bitmap = Bitmap.createBitmap(480, HEIGHT, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}
}
