/*
 * Bar renderer that colors each bar by its category column from a fixed ten-color palette,
 * ignoring the series row.
 */
package com.adventnet.la.webclient;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

class CustomBarRenderer extends BarRenderer {

	private Paint[] colors;

	public CustomBarRenderer() {
		colors = new Paint[]{	new Color(250,200,0),
				new Color(125,113,189),
				new Color(47,201,229),
				new Color(193,47,229),
				new Color(255,138,0), 			
				new Color(246,93,201),			
				new Color(30,42,209),			
				new Color(0,252,255),			
				new Color(167,215,51),			
				new Color(250,47,47)	
		};
	}

	public Paint getItemPaint(int row, int column) {
		// Wraps around the palette: column 12 uses colors[2].
		return colors[column % colors.length];
	}
}
