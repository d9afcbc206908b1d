/*
 * Opens the program with no config file and checks the six menus in order, the shown control
 * panel, a net drawn with no pole yet, and the default config it writes, with the controls on the
 * right and the default colours.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {
  @Test
  public void opensWithMenusAnEmptyNetAndTheDefaultConfig() throws Exception {
    JSTEREOGRAM frame = Ui.open();
    try {
      assertTrue(frame.isShowing());
      JMenuBar mb = frame.getJMenuBar();
      String[] menus = {"File", "Option", "Plot", "Wulff net", "Hemisphere", "Indices"};
      assertEquals(menus.length, mb.getMenuCount());
      for (int i = 0; i < menus.length; i++)
        assertEquals(menus[i], mb.getMenu(i).getText());
      assertEquals(0, JSTEREOGRAM.index);
      assertTrue(frame.controlPanel.isShowing());
      // the net is drawn, no pole yet
      assertTrue(Ui.count(Ui.render(), JSTEREOGRAM.netCol) > 1000);
      assertEquals(0, Ui.count(Ui.render(), JSTEREOGRAM.upperCol));

      String cfg = new String(Files.readAllBytes(new File("JSTEREOGRAM.cfg").toPath()));
      assertTrue(cfg.startsWith("[controls]         right"));
      assertEquals(new Color(0, 100, 0), JSTEREOGRAM.bgCol);
      assertEquals(new Color(222, 222, 222), JSTEREOGRAM.fgCol);
      assertEquals(new Color(150, 150, 150), JSTEREOGRAM.netCol);
      assertEquals(new Color(255, 255, 255), JSTEREOGRAM.circleCol);
      assertEquals(new Color(0, 0, 255), JSTEREOGRAM.upperCol);
      assertEquals(new Color(255, 0, 0), JSTEREOGRAM.lowerCol);
    } finally {
      // Disposing in finally keeps a failed assertion from leaving the window for the next test.
      frame.dispose();
    }
  }
}
