/*
 * Checks the settings the program keeps between runs. The colour picker changes the colour named
 * by its choice box, and the side of the controls and the colours go to JSTEREOGRAM.cfg. A new
 * window reads them back. main is run in a child JVM, so Exit and window closing can end that
 * process and are shown to save on the way out. The embedded constructor, which takes a cell
 * string, keeps its file under LIB and closes only its own window. stop disposes of every frame,
 * since several tests open more than one.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

public class SettingsTest {
  JSTEREOGRAM frame;

  @After
  public void stop() {
    for (Frame f : Frame.getFrames())
      f.dispose();
  }

  static String cfg(String file) throws Exception {
    return new String(Files.readAllBytes(new File(file).toPath()));
  }

  static Object side(JSTEREOGRAM f) {
    // Returns the BorderLayout constraint of the control panel, which is the side it sits on.
    return ((BorderLayout) f.getContentPane().getLayout()).getConstraints(f.controlPanel);
  }

  @Test
  public void colorPickerSetsTheColourItsBoxNames() {
    frame = Ui.open();
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 1, 0.5, 5);
    Ui.menu(frame, "colors");
    JSCOLORPICK pick = null;
    for (Frame f : Frame.getFrames())
      for (java.awt.Component c : Ui.all(((JFrame) f).getContentPane()))
        if (c instanceof JSCOLORPICK && c.isShowing()) pick = (JSCOLORPICK) c;
    JSCOLORPICK p = pick;
    Color old = JSTEREOGRAM.bgCol;

    // A click at (40, 10) must leave the background as it was. One at (50, 80) is expected to set
    // hue 0.4 with saturation and brightness 0.5.
    Ui.onEdt(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 40, 10, 1, false)));
    assertEquals(old, JSTEREOGRAM.bgCol);
    Ui.onEdt(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 80, 1, false)));
    Color bg = new Color(Color.HSBtoRGB(0.4f, 0.5f, 0.5f));
    assertEquals(bg, JSTEREOGRAM.bgCol);
    // idle lets the repaint run, so the offscreen image shows the new background.
    Ui.idle();
    assertEquals(bg.getRGB(), JSTEREOGRAM.screen.offscreenImage.getRGB(5, 5));

    // Choice index 4 makes the next click set upperCol, and the background stays unchanged.
    p.ch.setSelectedIndex(4);
    Ui.onEdt(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 30, 1, false)));
    assertEquals(new Color(Color.HSBtoRGB(0.4f, 1f, 1f)), JSTEREOGRAM.upperCol);
    assertEquals(bg, JSTEREOGRAM.bgCol);
    Ui.idle();
    int[] xy = Ui.at(JSTEREOGRAM.screen.poles, Ui.find("0 0 1 "));
    assertEquals(JSTEREOGRAM.upperCol.getRGB(), JSTEREOGRAM.screen.offscreenImage.getRGB(xy[0], xy[1]));
  }

  @Test
  public void controlsSideAndColoursAreSavedAndReadAtTheNextStart() throws Exception {
    frame = Ui.open();
    assertEquals(BorderLayout.EAST, side(frame));
    Ui.menu(frame, "controls left/right");
    assertEquals(BorderLayout.WEST, side(frame));
    Ui.idle();
    assertTrue(frame.controlPanel.getX() < JSTEREOGRAM.screen.getX());
    JSTEREOGRAM.bgCol = new Color(1, 2, 3);
    frame.saveConfig();
    // The file starts with the controls side and then the background as "r g b " in fixed-width
    // key columns.
    assertTrue(cfg("JSTEREOGRAM.cfg").startsWith("[controls]        left\n[background]      1 2 3 \n"));
    frame.dispose();

    // bgCol is cleared so that the colour seen after the constructor can only come from the file.
    JSTEREOGRAM.bgCol = null;
    frame = new JSTEREOGRAM();
    assertEquals(new Color(1, 2, 3), JSTEREOGRAM.bgCol);
    assertEquals(BorderLayout.WEST, side(frame));
    Ui.menu(frame, "controls left/right");
    assertEquals(BorderLayout.EAST, side(frame));
  }

  /** Started by the next test in a JVM of its own: opens the program, then Exit or closes it. */
  public static void main(String[] args) throws Exception {
    // If Exit or closing ends the JVM, the exit code is 0. Otherwise the sleep runs out and exit
    // code 3 fails the parent's check.
    JSTEREOGRAM f = new JSTEREOGRAM();
    JSTEREOGRAM.bgCol = new Color(7, 8, 9);
    if (args[0].equals("Exit")) Ui.menu(f, "Exit");
    else Ui.onEdt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    Thread.sleep(5000);
    System.exit(3);
  }

  @Test
  public void exitAndClosingSaveAndEndTheStandaloneProgram() throws Exception {
    for (String how : new String[] {"Exit", "close"}) {
      new File("JSTEREOGRAM.cfg").delete();
      // The child uses the same Java and classpath, and inheritIO passes its output through.
      Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(),
          "-cp", System.getProperty("java.class.path"), "SettingsTest", how).inheritIO().start();
      assertEquals(how, 0, p.waitFor());
      // The child set 7 8 9 only after opening, so finding it in the file proves it was saved at
      // the end.
      assertTrue(how, cfg("JSTEREOGRAM.cfg").contains("[background]      7 8 9 \n"));
    }
  }

  @Test
  public void embeddedStartKeepsItsConfigUnderLibAndClosesOnlyItsWindow() throws Exception {
    new File("LIB").mkdirs();
    new File("LIB/JSTEREOGRAM.cfg").delete();
    // The constructor that takes a cell fills the cell field and a d max of 6.10. It also writes a
    // default file under LIB.
    frame = new JSTEREOGRAM("4 4 6 90 90 120");
    assertEquals("4 4 6 90 90 120", JSTEREOGRAM.unitCellField.getText());
    assertEquals("6.10", JSTEREOGRAM.tfDmax.getText().trim());
    assertTrue(cfg("LIB/JSTEREOGRAM.cfg").contains("[upperCol]         0   0   255"));
    JMenu file = frame.getJMenuBar().getMenu(0);
    // The embedded window ends its File menu with Quit.
    assertEquals("Quit", file.getItem(file.getItemCount() - 1).getText());

    JSTEREOGRAM.bgCol = new Color(4, 5, 6);
    Ui.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    // Closing disposes of the window, and the test JVM keeps running, which shows the process was
    // not ended.
    assertFalse(frame.isDisplayable());
    assertTrue(cfg("LIB/JSTEREOGRAM.cfg").contains("[background]      4 5 6 \n"));

    frame = new JSTEREOGRAM("4 4 6 90 90 120");
    assertEquals(new Color(4, 5, 6), JSTEREOGRAM.bgCol);
    JSTEREOGRAM.bgCol = new Color(10, 11, 12);
    Ui.menu(frame, "Quit");
    assertFalse(frame.isDisplayable());
    assertTrue(cfg("LIB/JSTEREOGRAM.cfg").contains("[background]      10 11 12 \n"));
  }
}
