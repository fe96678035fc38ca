/*
 * Draws a compass-style polar grid on a JavaFX canvas, centred on the canvas, and draws a vessel
 * outline on top of it. The outline is offset and rotated according to the positioning last passed
 * to setVesselPositioning. drawGrid computes mScaleFactor (pixels per metre), which drawVessel
 * then uses, so the grid must be drawn before the vessel. The constructor derives the radius of
 * the innermost ring from the hull outline.
 */
package tpn.gui;

import java.awt.Dimension;

import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

/** Class to handle the drawing of an entity's two-dimensional
 * positioning data; such as position and heading.
 */
public class PositioningGraph {
	/** Draws a polar graph with the vessel at its current positioning.
	 *
	 * @param dimension the width and height of the graph
	 *
	 * @return the graph ready to render
	 */
	public Scene draw(Dimension dimension) {
		Canvas canvas = new Canvas(dimension.width, dimension.height);
		GraphicsContext gc = canvas.getGraphicsContext2D();
		// Moving the origin to the centre makes every later coordinate relative to the graph
		// centre. A new canvas is created on each call, so transforms never pile up between draws.
		gc.translate(dimension.width / 2, dimension.height / 2);
		drawGrid(gc, dimension);
		drawVessel(gc, Color.DARKBLUE);
		Group root = new Group();
		root.getChildren().add(canvas);
		Scene scene = new Scene(root, Color.WHITE);

		return scene;
	}

	private void drawGrid(GraphicsContext gc, Dimension dimension) {
		int halfWidth = dimension.width / 2;
		int halfHeight = dimension.height / 2;
		// Outer ring radius, leaving a margin of fontSize for the compass labels. For a 400x300
		// canvas: min(200, 150) − 28 = 122.
		double halfLength = Math.min(halfWidth, halfHeight) - fontSize;
		// Six rings (i = 0..5) run from mMinRad out to halfLength. With mMinRad ≈ 63.25 and
		// halfLength = 122, the spacing is (122 − 63.25) / 5 ≈ 11.75.
		double deltaRad = (halfLength - mMinRad) / 5.0;
		// The outer ring stands for mScale metres. Example: 122 / 5 = 24.4 px per metre, so the
		// rings are labelled from about 2.6 m up to 5.0 m.
		mScaleFactor = (halfLength / mScale);
		gc.setStroke(Color.GRAY);
		gc.setLineWidth(0.5);
		for (int i = 0; i <= 5; i++) {
			double rad = mMinRad + i * deltaRad;
			gc.strokeOval(-rad, -rad, rad * 2.0, rad * 2.0);
			gc.setTextAlign(TextAlignment.LEFT);
			gc.setTextBaseline(VPos.BOTTOM);
			// Each ring's label is placed at its north-west point and converted from pixels back
			// to metres.
			gc.fillText(String.format("%.1f m", rad / mScaleFactor), -rad * Math.cos(Math.PI / 4),
					-rad * Math.sin(Math.PI / 4));
		}
		Font font = new Font("Arial", fontSize);
		gc.setFont(font);
		gc.setStroke(Color.BLACK);
		gc.setLineWidth(1.0);
		gc.strokeLine(0, -halfLength, 0, halfLength);
		gc.strokeLine(-halfLength, 0, halfLength, 0);
		// These two diagonals pass through the NE/SW and NW/SE points. At π/4 the cosine and sine
		// values are equal.
		gc.strokeLine(halfLength * Math.cos(Math.PI / 4), -halfLength * Math.sin(Math.PI / 4),
				-halfLength * Math.cos(Math.PI / 4), halfLength * Math.cos(Math.PI / 4));
		gc.strokeLine(-halfLength * Math.cos(Math.PI / 4), -halfLength * Math.sin(Math.PI / 4),
				halfLength * Math.cos(Math.PI / 4), halfLength * Math.cos(Math.PI / 4));
		gc.setTextAlign(TextAlignment.CENTER);
		gc.setTextBaseline(VPos.BOTTOM);
		// Each compass label sits just outside halfLength. Its alignment and baseline are chosen
		// so the text extends away from the centre.
		gc.fillText("N", 0, -halfLength);
		gc.setTextAlign(TextAlignment.LEFT);
		gc.setTextBaseline(VPos.BOTTOM);
		gc.fillText("NE", halfLength * Math.cos(Math.PI / 4), -halfLength * Math.sin(Math.PI / 4));
		gc.setTextAlign(TextAlignment.LEFT);
		gc.setTextBaseline(VPos.CENTER);
		gc.fillText("E", halfLength, 0, fontSize);
		gc.setTextAlign(TextAlignment.LEFT);
		gc.setTextBaseline(VPos.TOP);
		gc.fillText("SE", halfLength * Math.cos(Math.PI / 4), halfLength * Math.sin(Math.PI / 4));
		gc.setTextAlign(TextAlignment.CENTER);
		gc.setTextBaseline(VPos.TOP);
		gc.fillText("S", 0, halfLength);
		gc.setTextAlign(TextAlignment.RIGHT);
		gc.setTextBaseline(VPos.TOP);
		gc.fillText("SW", -halfLength * Math.cos(Math.PI / 4), halfLength * Math.sin(Math.PI / 4));
		gc.setTextAlign(TextAlignment.RIGHT);
		gc.setTextBaseline(VPos.CENTER);
		gc.fillText("W", -halfLength, 0);
		gc.setTextAlign(TextAlignment.RIGHT);
		gc.setTextBaseline(VPos.BOTTOM);
		gc.fillText("NW", -halfLength * Math.cos(Math.PI / 4), -halfLength * Math.sin(Math.PI / 4));
	}

	private void drawVessel(GraphicsContext gc, Paint color) {
		// The offset is given in metres and scaled to pixels; positive dy moves down the canvas.
		// The rotation is in degrees and turns clockwise on screen. With the bow pointing up, 0
		// puts it at N and 90 puts it at E.
		gc.translate(mError[0] * mScaleFactor, mError[1] * mScaleFactor);
		gc.rotate(mHeading);
		gc.setStroke(color);
		gc.setLineWidth(1.5);
		// The hull is drawn in raw pixels, unscaled, so the vessel keeps the same on-screen size
		// whatever the scale.
		gc.strokePolygon(mXPoints, mYPoints, mXPoints.length);
	}

	/**
	 * The stored values are only read by the next call to draw.
	 */
	public void setVesselPositioning(double dx, double dy, double phi) {
		mError[0] = dx; mError[1] = dy; mHeading = phi;
	}

	/** Instantiates minimal, scaling and drawing points and
	 * data required for painting a polar graph.
	 */
	public PositioningGraph() {
		// mMinRad becomes the farthest distance of any hull point from the origin: sqrt(20² + 60²)
		// ≈ 63.25. The innermost ring therefore encloses the unshifted hull at any heading.
		double r = 0.0;
		for (int i = 0; i < mXPoints.length; i++)
			if (Math.sqrt(Math.pow(mXPoints[i], 2.0) + Math.pow(mYPoints[i], 2.0)) > r)
				r = Math.sqrt(Math.pow(mXPoints[i], 2.0) + Math.pow(mYPoints[i], 2.0));
		mMinRad = r; mScale = 5.0;
	}

	//// PRIVATE ////

	/** Points defining the vessel shape, with the bow pointing up.
	 */
	private final double[] mXPoints = {0.0, 20.0, 20.0, -20.0, -20.0, 0.0};
	/**
	 * Canvas y grows downward, so the points at −60 form the bow.
	 */
	private final double[] mYPoints = {-60.0, -40.0, 60.0, 60.0, -40.0, -60.0};
	/** Heading, error and scaling attributes of the positioning shown.
	 */
	private double mHeading; private double[] mError = {0.0, 0.0}; private double mScale; private double mScaleFactor;
	/** Minimal radius to draw the innermost polar rule.
	 */
	private final double mMinRad;

	/**
	 * This value is both the label font size and the margin kept outside the outer ring.
	 */
	private static final double fontSize = 28.0;
}
