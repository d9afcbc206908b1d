/*
 * Imports a small HKL file through the File menu, with Ui.answer approving the file in the
 * chooser. The file's first line is a cell, and each later line is an index triple up to a 0 0 0
 * line that adds no pole. The tests check the poles it yields, that Enter in the orientation field
 * reloads it, and the editor window that rewrites it. start writes the file afresh each time, so
 * an edit in one test cannot reach another, and stop disposes of any editor left open. A last
 * check covers how formatNumber cuts and pads.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HklFileTest {
  JSTEREOGRAM frame;
  File hkl = new File("three.hkl").getAbsoluteFile();

  @Before
  public void start() throws Exception {
    Files.write(hkl.toPath(), "4 4 6 90 90 120\n1 0 0\n0 1 0\n1 1 0.5\n0 0 0\n".getBytes());
    frame = Ui.open();
  }

  @After
  public void stop() {
    for (Frame f : Frame.getFrames())
      if (f instanceof EDIT_TXT) f.dispose();
    frame.dispose();
  }

  /**
   * answer must run before the menu command, since the chooser is modal on the event thread. idle
   * lets the import finish before the caller reads the results.
   */
  void importFile(File f) throws Exception {
    Ui.answer(f);
    Ui.menu(frame, "import HKL file");
    Ui.idle();
  }

  EDIT_TXT editor() {
    for (Frame f : Frame.getFrames())
      if (f instanceof EDIT_TXT && f.isShowing()) return (EDIT_TXT) f;
    return null;
  }

  @Test
  public void importShowsEveryListedPole() throws Exception {
    importFile(hkl);
    assertEquals(3, JSTEREOGRAM.index);
    assertEquals("4 4 6 90 90 120", JSTEREOGRAM.unitCellField.getText());
    assertEquals("1 0 0 ", JSTEREOGRAM.label[0]);
    assertEquals("0 1 0 ", JSTEREOGRAM.label[1]);
    // The non-integer index 0.5 is labelled with two decimals, while integer indices keep their
    // plain digits.
    assertEquals("1 1  0.50", JSTEREOGRAM.label[2]);
    // the third pole is drawn too
    JSTEREOGRAM.tfOrient.setText("1 1 0.5");
    // Index 1 reads the orientation as a plane normal, so the third pole, (1 1 0.5), moves to the
    // centre with z = 1.
    frame.orientationBox.setSelectedIndex(1);
    JSTEREOGRAM.tfOrient.postActionEvent();
    assertEquals(3, JSTEREOGRAM.index);
    assertEquals(1, JSTEREOGRAM.screen.poles[2][2], 1e-6);
    assertTrue(Ui.count(Ui.render(), JSTEREOGRAM.upperCol) > 0);
  }

  @Test
  public void cancellingTheChooserChangesNothing() throws Exception {
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 1, 0.5, 5);
    // A null answer cancels the chooser, so the 26 cubic poles stay and hklfilepath stays empty.
    importFile(null);
    assertEquals(26, JSTEREOGRAM.index);
    assertEquals("", frame.hklfilepath);
  }

  @Test
  public void enterInTheOrientationFieldReloadsTheImportedFile() throws Exception {
    importFile(hkl);
    JSTEREOGRAM.tfOrient.setText("1 0 0");
    JSTEREOGRAM.tfOrient.postActionEvent();
    assertEquals(3, JSTEREOGRAM.index);
    // After the reload with the box at its default, the direction [1 0 0] of the first line sits
    // at the centre among altPoles.
    assertEquals(1, JSTEREOGRAM.screen.altPoles[0][2], 1e-6);
  }

  @Test
  public void editSavesAndClosesAndDoesNothingBeforeAnImport() throws Exception {
    // Before any import hklfilepath is empty, and this command opens no editor.
    Ui.menu(frame, "edit HKL file");
    assertNull(editor());

    importFile(hkl);
    Ui.menu(frame, "edit HKL file");
    EDIT_TXT ed = editor();
    JTextArea ta = null;
    AbstractButton save = null, close = null;
    // The editor's parts are found by type and by button text, since the window offers no
    // accessors for them.
    for (java.awt.Component c : Ui.all(ed.getContentPane())) {
      if (c instanceof JTextArea) ta = (JTextArea) c;
      if (c instanceof AbstractButton && "save".equals(((AbstractButton) c).getText())) save = (AbstractButton) c;
      if (c instanceof AbstractButton && "close".equals(((AbstractButton) c).getText())) close = (AbstractButton) c;
    }
    assertTrue(ta.getText().startsWith("4 4 6 90 90 120\n1 0 0"));
    ta.setText("5 5 5 90 90 90\n1 1 1\n0 0 0\n");
    save.doClick();
    assertEquals("5 5 5 90 90 90\n1 1 1\n0 0 0\n", new String(Files.readAllBytes(hkl.toPath())));
    for (java.awt.Component c : Ui.all(ed.getContentPane()))
      if (c instanceof myJTextField) ((myJTextField) c).setText("nodir/three.hkl");
    java.util.concurrent.CompletableFuture<String> msg = Ui.answer(null);
    AbstractButton s = save;
    // The click goes through onEdt with the watcher already running, because the error message
    // blocks the event thread until it is answered.
    Ui.onEdt(() -> s.doClick());
    assertEquals("cannot save nodir/three.hkl", msg.get());
    close.doClick();
    assertFalse(ed.isDisplayable());
  }

  @Test
  public void numbersAreCutToTheDecimalsAndPadded() {
    JSTEREOGRAM2 s = JSTEREOGRAM.screen;
    // formatNumber(value, width, decimals) cuts rather than rounds: 1.23456 becomes 1.2345 and
    // 2.999 becomes 2.99. It then pads on the left to the width, for example " 0.00" for 0.0005 at
    // width 5.
    assertEquals("  1.2345", s.formatNumber(1.23456, 8, 4));
    assertEquals("2.99", s.formatNumber(2.999, 3, 2));
    assertEquals("  90.000", s.formatNumber(90, 8, 3));
    assertEquals(" 0.00", s.formatNumber(0.0005, 5, 2));
  }
}
