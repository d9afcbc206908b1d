/*
 * Draws a stereographic (equal-angle) projection of 3D pole vectors in a Swing panel, lets the
 * user pick poles with the mouse, and can print the drawing or also send it to psOutput. update
 * renders into an offscreen image: drawStereonet paints the background, the net grid, the outer
 * circle and the primary poles, and drawSecondaryPoles adds altPoles when JSTEREOGRAM.zonepole exceeds
 * 1. Before projection every vector is rotated by -phi about z and then by -rho about x. Drawing
 * and pickNearest share the centerX, centerY and radius fields, so picking uses the centre set by
 * the last paint. Counts, labels, colours and display switches are read from static fields of
 * JSTEREOGRAM.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class JSTEREOGRAM2 extends JPanel implements Printable,
		MouseListener, MouseMotionListener, KeyListener, FocusListener {

	// ********************************************************************
	// Graphics and GUI variables
	// ********************************************************************
	Graphics panelGraphics;

	// ********************************************************************
	// Rotation variables
	// ********************************************************************
	double DEG_TO_RAD = Math.PI / 180.0;

	// ********************************************************************
	// Mouse control variables
	// ********************************************************************
	int pressX, pressY;
	/**
	 * dragStartX/Y keep the press point of the current right-button drag. With savedOffsetX/Y they
	 * let mouseDragged compute the offset from the total drag distance instead of adding up
	 * per-event steps.
	 */
	int dragStartX, dragStartY;

	// ********************************************************************
	// Graphics variables
	// ********************************************************************
	BufferedImage offscreenImage;
	/**
	 * Recreated on every update together with a new offscreenImage sized to the panel, so a resize
	 * takes effect on the next paint.
	 */
	Graphics2D offscreenGraphics;
	int centerX; // center of pole projection sphere
	int centerY; // center of pole projection sphere
	int offsetX; // offset from center of window
	int offsetY; // offset from center of window
	int savedOffsetX; // offsets when mouse is released
	int savedOffsetY; // offsets when mouse is released
	int radius; // radius of pole projection sphere
	/**
	 * No drawing loop index reaches 99999, because those loops index 5000-entry arrays. So no pole
	 * is highlighted until pickNearest or searchLabel stores a real index.
	 */
	int selectedIndex = 99999; // index of the selected pole
	String selectedLabel; // label of selected pole
	Font smallFont = new Font("Dialog", Font.PLAIN, 8);
	Font boldFont = new Font("Dialog", Font.BOLD, 12);

	// ********************************************************************
	// Output variables
	// ********************************************************************
	boolean printing = false;
	/**
	 * While true, the drawing calls also emit to psOutput. update clears it after PSEND, so it
	 * covers exactly one render.
	 */
	boolean writingPs = false;
	PSoutput psOutput;

	// ********************************************************************
	// Angle measurement variables
	// ********************************************************************
	int pickCount;
	/**
	 * Filled in order while JSTEREOGRAM.measure is set. pickCount counts the filled slots (0 to 2) and
	 * is reset to 0 once both are used.
	 */
	int[] pickedIndices = new int[2];

	// ********************************************************************
	// Pole coordinate variables
	// ********************************************************************
	float poles[][] = new float[5000][3]; // pole x,y,z values
	/**
	 * Drawing and picking read rows 0 to JSTEREOGRAM.index-1 of both arrays, so that count must not
	 * exceed the 5000-row capacity. Row m of altPoles is labelled with the same JSTEREOGRAM.label[m]
	 * as row m of poles.
	 */
	float altPoles[][] = new float[5000][3]; // secondary pole x,y,z values

	// ********************************************************************
	// Scratch local arrays
	// ********************************************************************
	float rotated[] = new float[3];

	/**
	 * Registers the panel as its own mouse, key and focus listener. Key events arrive only while
	 * the panel has focus, which mousePressed requests.
	 */
	public JSTEREOGRAM2(int w, int h) {

		// get graphics area
		panelGraphics = this.getGraphics();

		// add mouse detection to panel
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// add keyboard detection to panel
		this.addKeyListener(this);
		this.addFocusListener(this);

	}

	// ********************************************************************
	// MISCELLANEOUS METHODS
	// ********************************************************************
	// normalizes a 3D vector
	float[] normalize(float v[]) {
		// Returns a new array and leaves v untouched. A zero-length input gives (0,0,0) instead of
		// a division by zero; for example, (3,0,4) has norm 5 and becomes (0.6,0,0.8).
		float[] a = new float[3];
		float norm = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2]
				* v[2]);
		if (norm != 0) {
			a[0] = v[0] / norm;
			a[1] = v[1] / norm;
			a[2] = v[2] / norm;
		}
		return a;
	} // end normalize

	/**
	 * Wraps this panel as the single page of a Book with the default page format, so the printer
	 * calls print(Graphics,PageFormat,int) below. Nothing prints if the dialog is cancelled.
	 */
	public void printPanel() {
		// use printJob
		PrinterJob prnJob = PrinterJob.getPrinterJob();
		Book bk = new Book();
		bk.append(this, prnJob.defaultPage(), 1);
		prnJob.setPageable(bk);
		if (prnJob.printDialog()) {
			try {
				prnJob.print();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "print failed: " + ex);
			}
		}
	}

	// draws a circle given coordinates and radius
	public void drawCircle(Graphics g, double x, double y, double r) {
		// drawOval takes the top-left corner and size of the bounding box, hence the shift by r.
		// The int casts truncate: x=10.7 and r=3 give a box starting at 7 with width 6.
		g.drawOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
	} // end drawCircle

	// draws a filled circle given coordinates and radius
	public void fillCircle(Graphics g, double x, double y, double r) {
		g.fillOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
	} // end fillCircle

	// !!!!! fixed pixel length number formatting
	String formatNumber(double p, int le, int prec) {
		float f = (float) p;
		int j, i, dp;
		String retStr = Float.toString(f);
		// A value below 0.001 or from 10^7 up comes in E notation, which is written out plainly.
		if (retStr.indexOf("E") != -1) retStr = new BigDecimal(retStr).setScale(prec, RoundingMode.DOWN).toPlainString();

		// dp is the index just after the decimal point. Example: p=1.23456, le=8, prec=4 gives
		// "1.23456", dp=2 and i=7-2-4=1, so the string is cut to "1.2345" and then padded with two
		// blanks to "  1.2345".
		dp = retStr.lastIndexOf(".") + 1;

		// cut or add trailing zeroes
		i = retStr.length() - dp - prec;
		// Extra digits are truncated, not rounded: 2.999 with prec 2 becomes "2.99". A shorter
		// fraction gets trailing zeros, so "90.0" with prec 3 becomes "90.000".
		if (i > 0) {
			retStr = retStr.substring(0, dp + prec);
		} else if (i < 0) {
			for (j = 0; j < Math.abs(i); j++) {
				retStr = new StringBuffer(retStr).append("0").toString();
			}
		}
		j = retStr.length();
		// Leading blanks bring the string up to le characters. A string already as long as le or
		// longer is returned unchanged.
		if (j < le) {
			// add leading blanks!
			for (i = 0; i < le - j; i++) {
				retStr = new StringBuffer(" ").append(retStr).toString();
			}
		}
		return (retStr);
	} // end formatNumber

	// ********************************************************************
	// ROTATION METHODS
	// ********************************************************************

	// rotates one vector by angle for around one of the axes
	float[] rotate(float v[], int axis, float angle) {

		// angle is in degrees and is converted to radians before the sine and cosine are taken.
		float angleRad = angle * (float) DEG_TO_RAD;
		float c = (float) Math.cos(angleRad);
		float s = (float) Math.sin(angleRad);
		float[][] matrix = new float[3][3];

		float[] a1 = new float[3];

		// axis 1, 2 and 3 select x, y and z. Any other value leaves the matrix all zeros, so the
		// result is (0,0,0).
		if (axis == 1) {
			// rotate around x axis
			matrix[0][0] = 1;
			matrix[1][0] = 0;
			matrix[2][0] = 0;
			matrix[0][1] = 0;
			matrix[1][1] = c;
			matrix[2][1] = s;
			matrix[0][2] = 0;
			matrix[1][2] = -s;
			matrix[2][2] = c;

		} else if (axis == 2) {
			// rotate around y axis
			matrix[0][0] = c;
			matrix[1][0] = 0;
			matrix[2][0] = s;
			matrix[0][1] = 0;
			matrix[1][1] = 1;
			matrix[2][1] = 0;
			matrix[0][2] = -s;
			matrix[1][2] = 0;
			matrix[2][2] = c;

		} else if (axis == 3) {
			// rotate around z axis
			matrix[0][0] = c;
			matrix[1][0] = -s;
			matrix[2][0] = 0;
			matrix[0][1] = s;
			matrix[1][1] = c;
			matrix[2][1] = 0;
			matrix[0][2] = 0;
			matrix[1][2] = 0;
			matrix[2][2] = 1;

		}

		// rotation is performed by matrix multiplication
		// a=matrix*v
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				// The first matrix index is the row, so a1[i] is the sum of matrix[i][j]*v[j].
				// With axis 3 and angle 90, (1,0,0) becomes about (0,-1,0). Float cosine leaves a
				// tiny residue instead of an exact zero.
				a1[i] = a1[i] + (matrix[i][j] * v[j]);
			}
		return a1;

	} // end rotate

	// ********************************************************************
	// PLOTTING AND PROJECTION METHODS
	// ********************************************************************

	// draw secondary poles
	public void drawSecondaryPoles(Graphics2D g) {
		double xr = 0, yr = 0;
		double psX = 0;
		double psY = 0;

		// project secondary poles to stereogram

		centerX = offsetX + (getSize().width / 2);
		centerY = offsetY + (getSize().height / 2);

		g.setFont(smallFont);

		if (JSTEREOGRAM.hklLoaded) {
			for (int m = 0; m < JSTEREOGRAM.index; m++) {
				// rotate returns a fresh array each call, so reassigning rotated never writes into
				// altPoles[m].
				rotated = rotate(altPoles[m], 3, -JSTEREOGRAM.phi);
				rotated = rotate(rotated, 1, -JSTEREOGRAM.rho);

				// equal angle polar projection

				if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
					// for upper hemisphere
					yr = centerY - rotated[1] / (1 + rotated[2]) * radius;
					// Upper hemisphere: dividing by 1+z maps z=1 to the centre and z=0 to distance
					// radius. The -0.01 threshold also sends vectors just below the equator here,
					// so z=-0.01 lands at about 1.0101·radius. y is subtracted because screen y
					// grows downward.
					xr = centerX + rotated[0] / (1 + rotated[2]) * radius;
					g.setColor(Color.black);
					if (printing) {
						g.setColor(Color.black);
					}
					// Upper secondary poles are filled 5x5 squares centred on the point, lower
					// ones are outlined squares. Primary poles use circles instead.
					g.fillRect((int) (xr - 2), (int) (yr - 2), 5, 5);
					if (writingPs) {
						// The psOutput position uses a fixed centre (300,450) and scale 200. It
						// ignores panel size and pan offset and adds y instead of subtracting it.
						psX = 300 + rotated[0] / (1 + rotated[2]) * 200;
						psY = 450 + rotated[1] / (1 + rotated[2]) * 200;
						psOutput.PSFDISC((float) psX, (float) psY, 2, 0);
					}

					if (JSTEREOGRAM.indices) {
						g.setColor(Color.black);
						g.drawString("[" + JSTEREOGRAM.label[m] + "]", (int) xr + 2,
								(int) yr - 2);
						if (writingPs) {
							// Each label is written twice: first shifted 0.3 units left and down
							// with third argument 1, then at (psX+1, psY+1) with 0.
							psOutput.PSTEXTOUT((float) (psX + 1.0 - 0.3),
									(float) (psY + 1 - 0.3), 1, "[" + JSTEREOGRAM.label[m]
											+ "]");
							psOutput.PSTEXTOUT((float) (psX + 1),
									(float) (psY + 1), 0, "[" + JSTEREOGRAM.label[m] + "]");
						}
					}

					// selectedIndex is one index shared by both sets, so the same m is marked in
					// the primary and the secondary drawing.
					if (m == selectedIndex) {
						g.setColor(Color.yellow);
						if (printing) {
							g.setColor(Color.white);
						}
						g.fillRect((int) (xr - 1), (int) (yr - 1), 3, 3);
					}

				} else if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
					// for lower hemisphere

					yr = centerY - rotated[1] / (1 - rotated[2]) * radius;
					// Lower hemisphere: the denominator 1-z mirrors the upper case, so z=-1 maps
					// to the centre.
					xr = centerX + rotated[0] / (1 - rotated[2]) * radius;
					g.setColor(Color.black);
					if (printing) {
						g.setColor(Color.darkGray);
					}
					g.drawRect((int) (xr - 2), (int) (yr - 2), 5, 5);
					if (writingPs) {
						psX = 300 + rotated[0] / (1 - rotated[2]) * 200;
						psY = 450 + rotated[1] / (1 - rotated[2]) * 200;
						psOutput.PSCIRCLE((float) psX, (float) psY, 3, 0,
								0.3f);
					}

					if (JSTEREOGRAM.indices) {
						g.setColor(Color.black);
						g.drawString("[" + JSTEREOGRAM.label[m] + "]", (int) xr + 2,
								(int) yr - 2);
						if (writingPs) {
							psOutput.PSTEXTOUT((float) (psX + 1.0 - 0.3),
									(float) (psY + 1 - 0.3), 1, "[" + JSTEREOGRAM.label[m]
											+ "]");
							psOutput.PSTEXTOUT((float) (psX + 1),
									(float) (psY + 1), 0, "[" + JSTEREOGRAM.label[m] + "]");
						}
					}
					if (m == selectedIndex) {
						g.setColor(Color.yellow);
						if (printing) {
							g.setColor(Color.white);
						}
						g.fillRect((int) (xr - 1), (int) (yr - 1), 3, 3);
					}
				}
			} // next

		}

	} // end drawSecondaryPoles

	// draw stereonet
	public void drawStereonet(Graphics2D g) {
		// Drawing order matters because later steps paint over earlier ones: background, disk
		// fill, clipped grid, then the unclipped outline, frame and count, then the poles.
		double xr = 0, yr = 0;
		double psX = 0;
		double psY = 0;

		// project poles to stereogram

		centerX = offsetX + (getSize().width / 2);
		centerY = offsetY + (getSize().height / 2);

		// set background
		g.setColor(JSTEREOGRAM.bgCol);
		// The printing flag swaps the screen colours for a white background with black or gray
		// marks.
		if (printing == true) {
			g.setColor(Color.white);
		}
		Rectangle2D.Float f = new Rectangle2D.Float(0, 0, getSize().width,
				getSize().height);
		g.fill(f);

		// clear circle area
		g.setColor(JSTEREOGRAM.circleCol);
		if (printing == true) {
			g.setColor(Color.white);
		}
		Ellipse2D.Float el = new Ellipse2D.Float(centerX - radius, centerY
				- radius, radius + radius, radius + radius);
		g.fill(el);

		// clip from now on (so that grid doesn't stick out beyond circle)
		g.clip(el);

		// draw grid
		g.setFont(boldFont);
		if (JSTEREOGRAM.net) {
			for (int m = 1; m <= 8; m++) {
				// x runs from 10° to 80° in 10° steps, giving eight circles of each family per
				// side.
				double x = m * 10 * DEG_TO_RAD;
				double a_inv = 1 / Math.cos(x);
				double b_inv = Math.cos(x) / Math.sin(x);
				g.setColor(JSTEREOGRAM.netCol);
				if (printing) {
					g.setColor(Color.gray);
				}

				// small circles
				drawCircle(g, centerX + radius * Math.sin(x) / Math.cos(x),
						centerY, radius * (a_inv));
				// The small circles are centred at ±radius·tan x on the horizontal axis with
				// radius radius/cos x. Since (R tan x)² + R² = (R/cos x)², each one crosses the
				// outer circle at right angles. For x=30° and R=200 the centre offset is about
				// 115.5 and the radius about 230.9.
				drawCircle(g, centerX - radius * Math.sin(x) / Math.cos(x),
						centerY, radius * (a_inv));

				// large circles

				drawCircle(g, centerX, centerY + radius / Math.sin(x), radius
						* b_inv);
				// The large circles are centred at ±radius/sin x on the vertical axis with radius
				// radius·cot x, and meet the outer circle at right angles by the same identity.
				// For x=30° and R=200 the offset is 400 and the radius about 346.4.
				drawCircle(g, centerX, centerY - radius / Math.sin(x), radius
						* b_inv);

			}
			// The two diameters complete the grid and are still clipped to the disk.
			g.drawLine(centerX, centerY + radius, centerX, centerY - radius);
			g.drawLine(centerX - radius, centerY, centerX + radius, centerY);
		}

		// Clipping is reset to the whole panel so the outline, frame and text outside the disk are
		// drawn.
		g.setClip(f); // don't clip from now on

		// draw circle
		g.setColor(JSTEREOGRAM.fgCol);
		if (printing == true) {
			g.setColor(Color.black);
		}
		drawCircle(g, centerX, centerY, radius);

		// draw rectangle around this panel (added 2 to keep it in positive
		// values)
		g.drawRect(0, 0, (getSize().width - 2), (getSize().height - 2));

		// add pole count
		g.drawString(JSTEREOGRAM.index + " poles", 10, getSize().height - 10);

		// equal angle projection of poles
		g.setFont(smallFont);
		// Primary poles are drawn only for zonepole equal to 1 or 3. update adds the secondary set when
		// zonepole > 1, so 2 shows only secondary poles and 3 shows both.
		if ((JSTEREOGRAM.hklLoaded)
				&& ((JSTEREOGRAM.zonepole == 1) || (JSTEREOGRAM.zonepole == 3))) {
			for (int m = 0; m < JSTEREOGRAM.index; m++) {
				rotated = rotate(poles[m], 3, -JSTEREOGRAM.phi);
				rotated = rotate(rotated, 1, -JSTEREOGRAM.rho);

				// equal angle

				if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
					// for upper hemisphere

					yr = centerY - rotated[1] / (1 + rotated[2]) * radius;
					xr = centerX + rotated[0] / (1 + rotated[2]) * radius;
					g.setColor(JSTEREOGRAM.upperCol);
					if (printing) {
						g.setColor(Color.black);
					}
					fillCircle(g, xr, yr, 3);
					if (writingPs) {
						psX = 300 + rotated[0] / (1 + rotated[2]) * 200;
						psY = 450 + rotated[1] / (1 + rotated[2]) * 200;
						psOutput.PSFDISC((float) psX, (float) psY, 1, 0);
					}

					if (JSTEREOGRAM.indices) {
						g.setColor(JSTEREOGRAM.lowerCol);
						g.drawString(JSTEREOGRAM.label[m], (int) xr + 2, (int) yr - 2);
						if (writingPs) {
							psOutput.PSTEXTOUT((float) (psX + 1.0 - 0.3),
									(float) (psY + 1 - 0.3), 1, JSTEREOGRAM.label[m]);
							psOutput.PSTEXTOUT((float) (psX + 1),
									(float) (psY + 1), 0, JSTEREOGRAM.label[m]);
						}
					}
					if (m == selectedIndex) {
						g.setFont(boldFont);

						g.setColor(Color.black);
						// The label is drawn in black at four diagonal one-pixel offsets and then
						// in yellow at the centre, giving outlined text. This info appears only
						// when the selected pole lies in a shown hemisphere.
						g.drawString(selectedLabel, 9, getSize().height - 39);
						g.drawString(selectedLabel, 11, getSize().height - 41);

						g.drawString(selectedLabel, 9, getSize().height - 41);
						g.drawString(selectedLabel, 11, getSize().height - 39);

						g.setColor(Color.yellow);
						if (printing) {
							g.setColor(Color.white);
						}
						g.drawString(selectedLabel, 10, getSize().height - 40);
						fillCircle(g, xr, yr, 3);

						g.setColor(JSTEREOGRAM.fgCol);
						if (printing) {
							g.setColor(Color.black);
						}
						// Shows JSTEREOGRAM.d at the selected index, formatted to width 8 with 4
						// decimals.
						g.drawString("d=" + formatNumber(JSTEREOGRAM.d[selectedIndex], 8, 4)
								+ " A", 10, getSize().height - 25);

						g.setColor(Color.black);
						drawCircle(g, xr, yr, 3);

						g.setFont(smallFont);
					}

				} else if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
					// for lower hemisphere

					yr = centerY - rotated[1] / (1 - rotated[2]) * radius;
					xr = centerX + rotated[0] / (1 - rotated[2]) * radius;
					g.setColor(JSTEREOGRAM.lowerCol);
					if (printing) {
						g.setColor(Color.darkGray);
					}
					drawCircle(g, xr, yr, 3);
					if (writingPs) {
						psX = 300 + rotated[0] / (1 - rotated[2]) * 200;
						psY = 450 + rotated[1] / (1 - rotated[2]) * 200;
						psOutput.PSCIRCLE((float) psX, (float) psY, 2, 0,
								0.3f);
					}

					if (JSTEREOGRAM.indices) {
						g.setColor(JSTEREOGRAM.upperCol);
						g.drawString(JSTEREOGRAM.label[m], (int) xr + 2, (int) yr - 2);
						if (writingPs) {
							psOutput.PSTEXTOUT((float) (psX + 1.0 - 0.3),
									(float) (psY + 1 - 0.3), 1, JSTEREOGRAM.label[m]);
							psOutput.PSTEXTOUT((float) (psX + 1),
									(float) (psY + 1), 0, JSTEREOGRAM.label[m]);
						}
					}
					if (m == selectedIndex) {
						g.setFont(boldFont);

						g.setColor(Color.black);
						g.drawString(selectedLabel, 9, getSize().height - 39);
						g.drawString(selectedLabel, 11, getSize().height - 41);

						g.drawString(selectedLabel, 9, getSize().height - 41);
						g.drawString(selectedLabel, 11, getSize().height - 39);

						g.setColor(Color.yellow);
						if (printing) {
							g.setColor(Color.white);
						}
						g.drawString(selectedLabel, 10, getSize().height - 40);
						fillCircle(g, xr, yr, 3);

						g.setColor(JSTEREOGRAM.fgCol);
						if (printing) {
							g.setColor(Color.black);
						}
						g.drawString("d=" + formatNumber(JSTEREOGRAM.d[selectedIndex], 8, 4)
								+ " A", 10, getSize().height - 25);

						g.setColor(Color.black);
						drawCircle(g, xr, yr, 3);
						g.setFont(smallFont);
					}
				}

			}

		}
	}

	// searchs for string
	void searchLabel(String lab) {
		int i;

		// The label is trimmed and then matched as a substring. Every matching index overwrites
		// the last, so the highest one wins. selectedLabel holds the search text, not the full
		// label. With no match the previous selection stays.
		lab = lab.trim();

		for (i = 0; i < JSTEREOGRAM.index; i++) {
			if (JSTEREOGRAM.label[i].indexOf(lab) != -1) {
				selectedLabel = lab;
				selectedIndex = i;
			}
		}

		repaint();
	}

	// picks nearest pole
	void pickNearest(int show) {
		// closestPole starts at 0 and minDistance at 1000 pixels. If no checked pole lies within
		// 1000 pixels, pole 0 is selected.
		int closestPole = 0;
		double xr = 0, yr = 0, x1, y1;
		int m;
		double minDistance = 1000;
		double dist = 0;
		double dx = 0;
		double dy = 0;

		// search poles
		if ((JSTEREOGRAM.zonepole == 1)
				|| (JSTEREOGRAM.zonepole == 3)) {
			for (m = 0; m < JSTEREOGRAM.index; m++) {
				rotated = rotate(poles[m], 3, -JSTEREOGRAM.phi);
				rotated = rotate(rotated, 1, -JSTEREOGRAM.rho);

				// find in equal angle
				yr = centerY - rotated[1] / (1 + rotated[2]) * radius;
				// Both hemisphere projections are computed for every pole, using the centerX and
				// centerY stored by the last drawStereonet call.
				xr = centerX + rotated[0] / (1 + rotated[2]) * radius;
				y1 = centerY - rotated[1] / (1 - rotated[2]) * radius;
				x1 = centerX + rotated[0] / (1 - rotated[2]) * radius;

				// only check poles in a shown hemisphere
				boolean shown = false;

				if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
					shown = true;
				}
				if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
					shown = true;
				}

				if (shown) {

					if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
						// for upper hemisphere
						dx = Math.abs(xr - pressX);
						dy = Math.abs(yr - pressY);
						dist = dx * dx + dy * dy;

						if (dist > 0) {
							dist = Math.sqrt(dist);
						}
						if (dist < minDistance) {
							minDistance = dist;
							closestPole = m;
						}
					}
					if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
						// for lower hemisphere
						dx = Math.abs(x1 - pressX);
						dy = Math.abs(y1 - pressY);
						dist = dx * dx + dy * dy;

						if (dist > 0) {
							dist = Math.sqrt(dist);
						}
						if (dist < minDistance) {
							minDistance = dist;
							closestPole = m;
						}
					}
				}

			}
		} // end poles

		// search secondary poles

		if (JSTEREOGRAM.zonepole > 1) {
			// The secondary search keeps the same running minimum and index range, so closestPole
			// may come from either set. In both cases it indexes label and pickedIndices the same
			// way.
			for (m = 0; m < JSTEREOGRAM.index; m++) {
				rotated = rotate(altPoles[m], 3, -JSTEREOGRAM.phi);
				rotated = rotate(rotated, 1, -JSTEREOGRAM.rho);

				// find in equal angle
				yr = centerY - rotated[1] / (1 + rotated[2]) * radius;
				xr = centerX + rotated[0] / (1 + rotated[2]) * radius;
				y1 = centerY - rotated[1] / (1 - rotated[2]) * radius;
				x1 = centerX + rotated[0] / (1 - rotated[2]) * radius;

				// only check poles in a shown hemisphere
				boolean shown = false;

				if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
					shown = true;
				}
				if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
					shown = true;
				}

				if (shown) {

					if ((rotated[2] > -0.01) & (JSTEREOGRAM.upper)) {
						// for upper hemisphere
						dx = Math.abs(xr - pressX);
						dy = Math.abs(yr - pressY);
						dist = dx * dx + dy * dy;

						if (dist > 0) {
							dist = Math.sqrt(dist);
						}
						if (dist < minDistance) {
							minDistance = dist;
							closestPole = m;
						}
					}
					if ((rotated[2] <= -0.01) & (JSTEREOGRAM.lower)) {
						// for lower hemisphere
						dx = Math.abs(x1 - pressX);
						dy = Math.abs(y1 - pressY);
						dist = dx * dx + dy * dy;

						if (dist > 0) {
							dist = Math.sqrt(dist);
						}
						if (dist < minDistance) {
							minDistance = dist;
							closestPole = m;
						}
					}
				}
			}
		} // end secondary poles

		// With show==1, which a double click passes, the label is also copied into
		// JSTEREOGRAM.tfOrient.
		selectedLabel = JSTEREOGRAM.label[closestPole];

		if (show == 1) {
			JSTEREOGRAM.tfOrient.setText(selectedLabel);
		}

		selectedIndex = closestPole; // copy value

		// angle buziness
		if (JSTEREOGRAM.measure) {
			// Each pick while measure is set fills the next slot of pickedIndices.
			pickCount = pickCount + 1;
			pickedIndices[pickCount - 1] = closestPole;
		}

		// After the second pick the counter resets and measure is cleared, so later clicks only
		// select. hklpoles chooses between the angle of poles and the angle of altPoles for the same
		// two indices.
		if (pickCount == 2) {
			pickCount = 0;
			JSTEREOGRAM.measure = false;
			if (JSTEREOGRAM.hklpoles) {
				showPoleAngle();
			} else {
				showAngle();
			}

		}
	}

	// shows angle between 2 poles

	void showPoleAngle() {
		// shows angle between 2 poles on screen
		float[] p1;
		float[] p2;
		double a;
		double angle;

		// Uses the unrotated vectors, so the view rotation does not affect the result. The angle
		// is acos of the dot product of unit vectors, in degrees: (1,0,0) and (0,1,0) give dot 0,
		// shown as "  90.000".
		p1 = normalize(poles[pickedIndices[0]]);
		p2 = normalize(poles[pickedIndices[1]]);
		a = p1[0] * p2[0] + p1[1] * p2[1] + p1[2] * p2[2];
		angle = Math.acos(Math.min(Math.max(a, -1), 1)) / DEG_TO_RAD;

		JOptionPane.showMessageDialog(this, "angle (" + JSTEREOGRAM.label[pickedIndices[0]]
				+ ") & (" + JSTEREOGRAM.label[pickedIndices[1]] + ")="
				+ formatNumber(angle, 8, 3) + " deg");

	} // end pick angles

	// shows angle between 2 planes

	void showAngle() {
		// shows angle between 2 secondary poles

		float p1[], p2[];
		double a;
		double angle;

		// Same computation on altPoles. The labels are bracketed as in drawSecondaryPoles.
		p1 = normalize(altPoles[pickedIndices[0]]);
		p2 = normalize(altPoles[pickedIndices[1]]);
		a = p1[0] * p2[0] + p1[1] * p2[1] + p1[2] * p2[2];

		angle = Math.acos(Math.min(Math.max(a, -1), 1)) / DEG_TO_RAD;

		JOptionPane.showMessageDialog(this, "angle [" + JSTEREOGRAM.label[pickedIndices[0]]
				+ "] & [" + JSTEREOGRAM.label[pickedIndices[1]] + "]="
				+ formatNumber(angle, 8, 3) + " deg");

	} // end pick angles

	// ********************************************************************
	// INTERFACE METHODS
	// ********************************************************************

	public void focusGained(FocusEvent arg0) {
	} // end focusGained

	public void focusLost(FocusEvent arg0) {
	} // end focusLost

	/**
	 * This and the next two methods ignore their arguments and always describe one page with a
	 * default PageFormat printed by this panel.
	 */
	public int getNumberOfPages() {
		return 1;
	} // end getNumberOfPages

	public PageFormat getPageFormat(int arg0) throws IndexOutOfBoundsException {
		return new PageFormat();
	} // end getPageFormat

	public Printable getPrintable(int arg0) throws IndexOutOfBoundsException {
		return this;
	} // end getPrintable

	public void keyPressed(KeyEvent e) {
		// Each arrow key pans by 10 pixels. savedOffsetX/Y follow, so the next right-button drag
		// goes on from here.
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			offsetX = offsetX - 10;
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			offsetX = offsetX + 10;
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			offsetY = offsetY - 10;
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			offsetY = offsetY + 10;
		}
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;
		repaint();
	} // end keyPressed

	public void keyReleased(KeyEvent arg0) {
	} // end keyReleased

	public void keyTyped(KeyEvent arg0) {
	} // end keyTyped

	public void mouseClicked(MouseEvent arg0) {
	} // end mouseClicked

	public void mouseDragged(MouseEvent e) {
		int currX = e.getX();
		int currY = e.getY();
		if (SwingUtilities.isRightMouseButton(e) == true) {
			// dragging while right mouse button is held down
			// plot accordingly
			offsetX = savedOffsetX + (currX - dragStartX);
			// The total displacement since the press is added to the offset saved at the last
			// right release. For example, saved 20, press at x=100 and drag at x=130 give
			// offsetX=50.
			offsetY = savedOffsetY + (currY - dragStartY);
			repaint();
		} // end if
	} // end mouseDragged

	public void mouseEntered(MouseEvent arg0) {
	} // end mouseEntered

	public void mouseExited(MouseEvent arg0) {
	} // end mouseExited

	public void mouseMoved(MouseEvent arg0) {

	} // end mouseMoved

	public void mousePressed(MouseEvent e) {

		// Focus is needed for keyPressed to receive the arrow keys.
		this.requestFocus(); // take keyboard focus

		// keep track of where the mouse was pressed
		pressX = e.getX();
		pressY = e.getY();

		if (SwingUtilities.isRightMouseButton(e)) {
			setCursor(new Cursor(Cursor.MOVE_CURSOR));

			// Assign the dragStartXs here and not in the mouse dragged
			// because we don't want the dragStartXs to change as the user
			// continues to drag. (After all, we want to use the dragStartXs
			// to calculate the offset).
			dragStartX = e.getX();
			dragStartY = e.getY();

		}

		// Selection happens on press. A double click's second press has click count 2 and picks
		// again with show=1. The repaint happens even when hklLoaded blocks picking.
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (JSTEREOGRAM.hklLoaded) {
				if (e.getClickCount() == 2) {
					// double-click picks label
					pickNearest(1);
				} else {
					pickNearest(0);
				}
			}
			repaint();
		}

	} // end mousePressed

	public void mouseReleased(MouseEvent e) {
		// The cursor is reset on every release, although only a right press sets the move cursor.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		if (SwingUtilities.isRightMouseButton(e) == true) {

			// Saving the offset here lets the next right drag continue from the current position
			// instead of jumping back.
			savedOffsetX = offsetX;
			savedOffsetY = offsetY;

			repaint();
		} // end if

	} // end mouseReleased

	// ********************************************************************
	// PAINTING AND PRINTING METHODS
	// ********************************************************************

	// repaint
	public void paint(Graphics g) {
		// paint delegates to update, which redraws the whole panel from a new offscreen image.
		update(g);
	} // end paint

	// print the panel
	public int print(Graphics g, PageFormat pf, int pageIndex)
	// only single page!
			throws PrinterException {
		// Only page index 0 exists.
		if (pageIndex >= 1) {
			return Printable.NO_SUCH_PAGE;
		} else {

			// scale panel size to page size
			int panelWidth = this.getSize().width;
			int panelHeight = this.getSize().height;

			// Both axes use the smaller of the two ratios, so the drawing keeps its aspect. A
			// 600x400 panel on a 468x648 imageable area gives 0.78 and 1.62, so 0.78 is used.
			double scaleWidth = pf.getImageableWidth() / panelWidth;
			double scaleHeight = pf.getImageableHeight() / panelHeight;

			Graphics2D gg = (Graphics2D) g;

			// perform positioning and scaling
			g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
			gg.scale(Math.min(scaleWidth, scaleHeight),
					Math.min(scaleWidth, scaleHeight));

			// The print palette is switched on only around this one render.
			printing = true;
			this.update(gg);
			printing = false;

			// add image
			if (offscreenImage != null) {
				g.drawImage(offscreenImage, 0, 0, this);
			}

			// release resources
			gg.dispose();

			return Printable.PAGE_EXISTS;

		}

	} // end print

	// update the panel
	public void update(Graphics g) {
		// A new image is created on every call, so its size always follows the current panel size.
		offscreenImage = (BufferedImage) this.createImage(getSize().width,
				getSize().height);
		offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();

		this.drawStereonet(offscreenGraphics);

		// Secondary poles are drawn after the stereonet, so they appear on top of the primary
		// markers.
		if (JSTEREOGRAM.zonepole > 1) {
			this.drawSecondaryPoles(offscreenGraphics);
		}
		offscreenGraphics.dispose();

		g.drawImage(offscreenImage, 0, 0, this);

		// PSEND is called once a whole frame has been emitted, and writingPs is cleared so later
		// repaints don't write again.
		if (writingPs) {
			// write end
			psOutput.PSEND();
			writingPs = false;
		}

	} // end update

} // end class JSTEREOGRAM2
