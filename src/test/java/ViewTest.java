/*
 * Starts from the 26 poles of a cubic cell and checks rho, phi, zoom, panning, fit to screen,
 * selection by click, angle measuring, search and the display switches. Most checks render the
 * panel and look at pixel colours where Ui.at places a pole. Ui.at assumes rho = phi = 0 and the
 * upper hemisphere, so the positions are taken before any turn.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ViewTest {
  JSTEREOGRAM frame;
  JSTEREOGRAM2 s;

  @Before
  public void start() {
    frame = Ui.open();
    s = JSTEREOGRAM.screen;
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 1, 0.5, 5);
  }

  @After
  public void stop() {
    frame.dispose();
  }

  boolean blueAt(int[] xy) {
    // The alpha byte is masked off so that only the RGB values are compared.
    return (Ui.render().getRGB(xy[0], xy[1]) & 0xffffff) == (JSTEREOGRAM.upperCol.getRGB() & 0xffffff);
  }

  @Test
  public void rhoAndPhiTurnTheDrawnPoles() {
    int[] centre = Ui.at(s.poles, Ui.find("0 0 1 "));
    int[] side = Ui.at(s.poles, Ui.find("1 0 0 "));
    assertTrue(blueAt(centre));
    assertTrue(blueAt(side));

    JSTEREOGRAM.tfRho.setText("30");
    JSTEREOGRAM.tfRho.postActionEvent();
    assertEquals(30, JSTEREOGRAM.rho);
    assertEquals(30, frame.rhoSlider.getValue());
    // Rho 30 tilts the view, so the centre pole leaves its spot until reset rho.
    assertFalse(blueAt(centre));
    Ui.menu(frame, "reset rho");
    assertEquals(0, JSTEREOGRAM.rho);
    assertTrue(blueAt(centre));

    // Phi turns about the view axis, so the centre pole stays and (1 0 0) moves. The field shows
    // the value with a trailing space.
    frame.phiSlider.setValue(30);
    assertEquals(30, JSTEREOGRAM.phi);
    assertEquals("30 ", JSTEREOGRAM.tfPhi.getText());
    assertTrue(blueAt(centre));
    assertFalse(blueAt(side));
    Ui.menu(frame, "reset phi");
    assertTrue(blueAt(side));

    // Reset all clears both angles, whether the slider or the field set them.
    frame.rhoSlider.setValue(-20);
    JSTEREOGRAM.tfPhi.setText("10");
    JSTEREOGRAM.tfPhi.postActionEvent();
    assertEquals(10, frame.phiSlider.getValue());
    Ui.menu(frame, "reset all");
    assertEquals(0, JSTEREOGRAM.rho);
    assertEquals(0, JSTEREOGRAM.phi);
    assertTrue(blueAt(centre) && blueAt(side));
  }

  @Test
  public void zoomPanAndFitToScreen() {
    // The fitted radius is half the smaller panel side less 5; a 600 by 500 panel gives 245.
    // Slider 10 is that fitted size and 20 doubles it, giving 2·500/2 - 5 = 495.
    int fit = Math.min(s.getWidth(), s.getHeight()) / 2 - 5;
    assertEquals(fit, s.radius);
    frame.zoomSlider.setValue(20);
    assertEquals((int) (2.0 * Math.min(s.getWidth(), s.getHeight()) / 2.0 - 5.0), s.radius);

    // A right drag from (100, 100) to (130, 120) moves the offset by (30, 20). The next drag from
    // (0, 0) to (10, 5) adds to the saved offset and gives (40, 25).
    Ui.mouse(MouseEvent.MOUSE_PRESSED, 100, 100, true, 1);
    Ui.mouse(MouseEvent.MOUSE_DRAGGED, 130, 120, true, 1);
    Ui.mouse(MouseEvent.MOUSE_RELEASED, 130, 120, true, 1);
    assertEquals(30, s.offsetX);
    assertEquals(20, s.offsetY);
    Ui.mouse(MouseEvent.MOUSE_PRESSED, 0, 0, true, 1);
    Ui.mouse(MouseEvent.MOUSE_DRAGGED, 10, 5, true, 1);
    assertEquals(40, s.offsetX);
    assertEquals(25, s.offsetY);
    // Left moves x by -10 and down moves y by +10, from (40, 25) to (30, 35).
    s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
    s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
    assertEquals(30, s.offsetX);
    assertEquals(35, s.offsetY);
    Ui.render();
    // After a render the centre is half the width plus offsetX.
    assertEquals(s.getWidth() / 2 + 30, s.centerX);

    Ui.menu(frame, "fit to screen");
    assertEquals(fit, s.radius);
    assertEquals(10, frame.zoomSlider.getValue());
    assertEquals(0, s.offsetX + s.offsetY + s.savedOffsetX + s.savedOffsetY);
  }

  @Test
  public void clickSelectsTheNearestPoleAndDoubleClickCopiesItsLabel() {
    int i = Ui.find("1 1 0 ");
    int[] xy = Ui.at(s.poles, i);
    // A press 2 pixels right of and 1 above (1 1 0) still selects it as the nearest pole and marks
    // it in yellow. A single click leaves the orientation field alone.
    Ui.press(new int[] {xy[0] + 2, xy[1] - 1}, 1);
    assertEquals(i, s.selectedIndex);
    assertEquals("1 1 0 ", s.selectedLabel);
    assertTrue(Ui.count(Ui.render(), Color.yellow) > 0);
    assertEquals("0 0 1", JSTEREOGRAM.tfOrient.getText());

    // A double click copies the label, trailing space included, into the orientation field.
    Ui.press(Ui.at(s.poles, Ui.find("0 0 1 ")), 2);
    assertEquals("0 0 1 ", JSTEREOGRAM.tfOrient.getText());
  }

  @Test
  public void measureAngleBetweenTwoPolesOrTwoZoneAxes() throws Exception {
    // The watcher starts between the presses because the second press opens the modal result.
    // Measuring switches itself off after one angle.
    Ui.menu(frame, "measure angle (hkl)");
    Ui.press(Ui.at(s.poles, Ui.find("1 0 0 ")), 1);
    java.util.concurrent.CompletableFuture<String> msg = Ui.answer(null);
    Ui.press(Ui.at(s.poles, Ui.find("0 1 0 ")), 1);
    assertEquals("angle (1 0 0 ) & (0 1 0 )=  90.000 deg", msg.get());
    assertFalse(JSTEREOGRAM.measure);

    // In the hexagonal cell, with gamma 120, the zone axes [1 0 0] and [0 1 0] are 120 degrees
    // apart, and in zone-axis mode they are clicked among altPoles.
    Ui.generate(frame, "4 4 6 90 90 120", "0 0 1", 1, 0.5, 7);
    Ui.menu(frame, "zone axes     [uvw]");
    Ui.menu(frame, "measure angle [uvw]");
    Ui.press(Ui.at(s.altPoles, Ui.find("1 0 0 ")), 1);
    msg = Ui.answer(null);
    Ui.press(Ui.at(s.altPoles, Ui.find("0 1 0 ")), 1);
    assertEquals("angle [1 0 0 ] & [0 1 0 ]= 120.000 deg", msg.get());
  }

  @Test
  public void searchSelectsThePoleWithTheIndicesAndCancelChangesNothing() throws Exception {
    // The typed indices select the matching pole, and the selected label keeps the text as typed,
    // without the trailing space. Cancel then leaves the selection unchanged.
    Ui.answer("-1 1 0");
    Ui.menu(frame, "search pole,zone axis");
    assertEquals(Ui.find("-1 1 0 "), s.selectedIndex);
    Ui.answer(null);
    Ui.menu(frame, "search pole,zone axis");
    assertEquals(Ui.find("-1 1 0 "), s.selectedIndex);
    assertEquals("-1 1 0", s.selectedLabel);
  }

  @Test
  public void displaySwitches() {
    Color blue = JSTEREOGRAM.upperCol, red = JSTEREOGRAM.lowerCol, net = JSTEREOGRAM.netCol;
    BufferedImage img = Ui.render();
    assertTrue(Ui.count(img, blue) > 0);
    // By default only plane normals in the upper hemisphere are drawn, in the upper colour, with
    // no black and no red.
    assertEquals(0, Ui.count(img, Color.black));
    assertEquals(0, Ui.count(img, red));

    // Zone axes are drawn in black instead of the upper colour. Plot both shows both sets, and the
    // last command restores plane normals.
    Ui.menu(frame, "zone axes     [uvw]");
    img = Ui.render();
    assertEquals(0, Ui.count(img, blue));
    assertTrue(Ui.count(img, Color.black) > 0);
    Ui.menu(frame, "plot both          ");
    img = Ui.render();
    assertTrue(Ui.count(img, blue) > 0 && Ui.count(img, Color.black) > 0);
    Ui.menu(frame, "plane normals (hkl)");

    Ui.menu(frame, "net Off");
    assertEquals(0, Ui.count(Ui.render(), net));
    Ui.menu(frame, "net On");
    assertTrue(Ui.count(Ui.render(), net) > 0);

    // The lower hemisphere uses the lower colour, and "both" shows poles in both colours.
    Ui.menu(frame, "lower");
    img = Ui.render();
    assertEquals(0, Ui.count(img, blue));
    assertTrue(Ui.count(img, red) > 0);
    Ui.menu(frame, "both");
    img = Ui.render();
    assertTrue(Ui.count(img, blue) > 0 && Ui.count(img, red) > 0);
    Ui.menu(frame, "upper");
    assertEquals(0, Ui.count(Ui.render(), red));

    // labels of upper poles are written in the lower colour
    Ui.menu(frame, "indices On");
    assertTrue(Ui.count(Ui.render(), red) > 0);
    Ui.menu(frame, "indices Off");
    // With only the upper hemisphere shown, the red label text is the only red, so turning indices
    // off removes it all.
    assertEquals(0, Ui.count(Ui.render(), red));
  }
}
