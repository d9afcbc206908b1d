/*
 * Generates poles by typing a cell, an orientation, hkl max and a d range into the fields and
 * pressing generate. Each test then checks the pole count in JSTEREOGRAM.index, the labels that
 * Ui.find looks up, the spacings in JSTEREOGRAM.d and the z of the projected unit vectors. Each
 * test opens a fresh window in start and disposes of it in stop. The results are read through
 * JSTEREOGRAM's static fields, not through the frame. The last three tests call the calculation
 * methods directly; where they use the typed cell, they call readInputs before them.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GenerateTest {
  JSTEREOGRAM frame;

  @Before
  public void start() {
    frame = Ui.open();
  }

  @After
  public void stop() {
    frame.dispose();
  }

  @Test
  public void cubicCellGives26PolesWith001AtTheCentre() {
    // A cubic cell with edge 5, hkl max 1 and d from 0.5 to 5 keeps every nonzero triple with
    // entries in -1..1, which is 3^3 - 1 = 26. Even the largest, (1 1 1), has d = 5/√3 ≈ 2.89,
    // inside the range.
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 1, 0.5, 5);
    assertEquals(26, JSTEREOGRAM.index);
    float[] p = JSTEREOGRAM.screen.poles[Ui.find("0 0 1 ")];
    // With (0 0 1) as the orientation, that pole lies on the view axis, so its unit vector has z =
    // 1.
    assertEquals(1, p[2], 1e-6);
    // In a cubic cell d = a/√(h²+k²+l²), so (1 1 0) with a = 5 gives 5/√2 ≈ 3.536.
    assertEquals(5 / Math.sqrt(2), JSTEREOGRAM.d[Ui.find("1 1 0 ")], 1e-9);
  }

  @Test
  public void hexagonalCellKeepsOutsideIndicesOnlyWhenTheirSpacingIsInRange() {
    Ui.generate(frame, "4 4 6 90 90 120", "0 0 1", 1, 0.5, 7);
    // (-1 2 0) lies beyond hkl max 1 but has the spacing of (1 1 0); (2 1 0) has none inside
    assertTrue(Ui.find("-1 2 0 ") >= 0);
    assertEquals(JSTEREOGRAM.d[Ui.find("1 1 0 ")], JSTEREOGRAM.d[Ui.find("-1 2 0 ")], 1e-9);
    assertEquals(-1, Ui.find("2 1 0 "));
    assertEquals(-1, Ui.find("2 0 0 "));
    assertEquals(40, JSTEREOGRAM.index);
  }

  @Test
  public void orientationIsReadAsDirectionOrAsPlaneNormal() {
    // In a hexagonal cell the direction [1 0 0] and the plane normal (1 0 0) point different ways.
    // The box therefore decides which of poles and altPoles has entry (1 0 0) at the centre, with
    // z = 1. Index 1 centres the plane normal, and index 0 centres the direction.
    frame.orientationBox.setSelectedIndex(1);
    Ui.generate(frame, "4 4 6 90 90 120", "1 0 0", 1, 0.5, 7);
    int i = Ui.find("1 0 0 ");
    assertEquals(1, JSTEREOGRAM.screen.poles[i][2], 1e-6);
    assertTrue(JSTEREOGRAM.screen.altPoles[i][2] < 0.9);

    frame.orientationBox.setSelectedIndex(0);
    Ui.generate(frame, "4 4 6 90 90 120", "1 0 0", 1, 0.5, 7);
    i = Ui.find("1 0 0 ");
    assertEquals(1, JSTEREOGRAM.screen.altPoles[i][2], 1e-6);
    assertTrue(JSTEREOGRAM.screen.poles[i][2] < 0.9);
  }

  @Test
  public void enterInTheOrientationFieldResetsRhoAndPhiAndGenerates() {
    // Rho and phi are set to nonzero values first so that their reset by Enter can be seen.
    // postActionEvent fires the field's action listeners just as Enter would.
    JSTEREOGRAM.tfRho.setText("30");
    JSTEREOGRAM.tfPhi.setText("40");
    JSTEREOGRAM.tfHmax.setText("1");
    JSTEREOGRAM.tfOrient.setText("1 0 0");
    JSTEREOGRAM.tfOrient.postActionEvent();
    assertEquals(0, JSTEREOGRAM.rho);
    assertEquals(0, JSTEREOGRAM.phi);
    assertEquals("0", JSTEREOGRAM.tfRho.getText());
    assertEquals(26, JSTEREOGRAM.index);
    assertEquals(1, JSTEREOGRAM.screen.poles[Ui.find("1 0 0 ")][2], 1e-6);
  }

  @Test
  public void generateStopsAt5000SpotsWithItsMessage() throws Exception {
    // The watcher is started before generate. The modal message opened by the button click blocks
    // the event thread until the watcher answers it.
    CompletableFuture<String> msg = Ui.answer(null);
    // Hkl max 12 in a cubic cell asks for far more poles than the 5000 limit, and the count stops
    // exactly at the limit.
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 12, 0.1, 9);
    assertEquals("only 5000 (hkl) + 5000 [uvw] allowed!", msg.get());
    assertEquals(5000, JSTEREOGRAM.index);
    // a non-cubic cell finds more than 5000 spacings within hkl max first
    msg = Ui.answer(null);
    Ui.generate(frame, "4 4 6 90 90 120", "0 0 1", 10, 0.3, 5);
    assertEquals("only 5000 (hkl) + 5000 [uvw] allowed!", msg.get());
    assertEquals(5000, JSTEREOGRAM.index);
  }

  @Test
  public void reciprocalBasisMatchesTheSpacingInAnObliqueCell() {
    // An oblique cell with no right angle, so the metric has no zero cross terms that could hide a
    // mixed-up axis.
    JSTEREOGRAM.unitCellField.setText("5 6 7 80 95 100");
    JSTEREOGRAM.tfOrient.setText("0 0 1");
    frame.readInputs();
    int[][] hkls = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}, {1, 1, 1}, {1, -2, 3}};
    for (int[] m : hkls) {
      // pol leaves the reciprocal vector of m in JSTEREOGRAM.rv, and the inverse of its length
      // must equal the spacing that dhkl gets from the cell.
      JSTEREOGRAM.pol(m);
      assertEquals(frame.dhkl(m), 1 / frame.vlen(JSTEREOGRAM.rv), 1e-9);
    }
  }

  @Test
  public void orientationIsTurnedOntoTheViewAxis() {
    JSTEREOGRAM.unitCellField.setText("5 6 7 80 95 100");
    String[] orients = {"1 0 0", "0 0 1", "-1 2 -3", "1 -1 1", "0 1 0"};
    for (String o : orients) {
      JSTEREOGRAM.tfOrient.setText(o);
      frame.readInputs();
      // makeXyz builds the matrix scr from the cell and orientation. rotate then turns the
      // orientation vector, left in rv, so it should point along the view axis. The orientation
      // string is the assertion message, so it names the case that fails.
      frame.makeXyz();
      JSTEREOGRAM.rotate(frame.scr);
      assertEquals(o, 1, JSTEREOGRAM.rv[2], 1e-9);
    }
  }

  @Test
  public void primitiveIndices() {
    // The result depends on hMax and not only on a common factor. With hMax 4, (2 0 0) and (2 4
    // -6) are rejected while (5 5 0) passes, and with hMax 1, (2 0 0) passes.
    JSTEREOGRAM.hMax = 4;
    assertTrue(frame.primiti(new int[] {1, 0, 0}));
    assertFalse(frame.primiti(new int[] {2, 0, 0}));
    assertFalse(frame.primiti(new int[] {2, 4, -6}));
    assertTrue(frame.primiti(new int[] {5, 5, 0}));
    JSTEREOGRAM.hMax = 1;
    assertTrue(frame.primiti(new int[] {2, 0, 0}));
  }
}
