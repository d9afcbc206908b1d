/*
 * Each test starts from the 26 poles of a cubic cell. The tests save the picture as GIF and as
 * PostScript through the menu, answering the name prompt with Ui.answer, and print page zero into
 * an image. They also call PSoutput's drawing, image and number-formatting methods directly.
 * render runs the gs command on every PostScript or EPS file written, so gs must be found on the
 * path. An empty message from gs counts as a clean render.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OutputTest {
  JSTEREOGRAM frame;

  @Before
  public void start() {
    frame = Ui.open();
    Ui.generate(frame, "5 5 5 90 90 90", "0 0 1", 1, 0.5, 5);
  }

  @After
  public void stop() {
    frame.dispose();
  }

  /** Ghostscript's messages on rendering the file; empty when it renders cleanly. */
  static String render(File ps) throws Exception {
    // png16m at 30 dpi writes the picture next to the input, with .png appended. Errors are merged
    // into the output so warnings are returned too.
    Process p = new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m", "-r30",
        "-sOutputFile=" + ps + ".png", ps.toString()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // A nonzero exit fails the assertion, with Ghostscript's output as the message.
    assertEquals(out, 0, p.waitFor());
    assertTrue(new File(ps + ".png").length() > 0);
    return out;
  }

  /**
   * The old file is deleted first, so the length check proves this save wrote it. PostScript
   * writing can still be running when the menu call returns, so the loop allows up to 100 idles
   * while writingPs is set.
   */
  String save(String command, Object name, String file) throws Exception {
    new File(file).delete();
    Ui.answer(name);
    Ui.menu(frame, command);
    for (int i = 0; i < 100 && JSTEREOGRAM.screen.writingPs; i++)
      Ui.idle();
    assertTrue(file, new File(file).length() > 0);
    return file;
  }

  @Test
  public void saveAsGifWritesThePanelsPicture() throws Exception {
    BufferedImage panel = Ui.render();
    // The answer "pic" has .gif appended, and the saved image has the panel's size and its pixels
    // at the centre pole and near the corner.
    BufferedImage gif = ImageIO.read(new File(save("save as GIF", "pic", "pic.gif")));
    assertEquals(JSTEREOGRAM.screen.getWidth(), gif.getWidth());
    assertEquals(JSTEREOGRAM.screen.getHeight(), gif.getHeight());
    int[] xy = Ui.at(JSTEREOGRAM.screen.poles, Ui.find("0 0 1 "));
    assertEquals(panel.getRGB(xy[0], xy[1]), gif.getRGB(xy[0], xy[1]));
    assertEquals(panel.getRGB(5, 5), gif.getRGB(5, 5));
    // A null answer falls back to STEREOGRAM.gif, and a name already ending in .GIF in upper case
    // is kept as typed.
    save("save as GIF", null, "STEREOGRAM.gif");
    save("save as GIF", "named.GIF", "named.GIF");
  }

  @Test
  public void saveAsPsWritesNetPolesAndLabelsThatRender() throws Exception {
    Ui.menu(frame, "indices On");
    String ps = new String(Files.readAllBytes(new File(save("save as PS", "net", "net.ps")).toPath()));
    assertFalse(JSTEREOGRAM.screen.writingPs);
    assertTrue(ps.startsWith("%!"));
    assertTrue(ps.contains("(unit cell   : 5 5 5 90 90 90) show"));
    assertTrue(ps.contains(" circle\n"));
    // Splitting on " fdisc\n" yields one more piece than there are matches. The expected 17 is the
    // 9 poles with l = 1 plus the 8 with l = 0 on the rim, out of the 26.
    assertEquals(17, ps.split(" fdisc\n").length - 1);   // the upper hemisphere of the 26
    assertTrue(ps.contains("(0 0 1 ) show"));
    assertTrue(ps.endsWith("showpage\n"));
    assertEquals("", render(new File("net.ps")));
    save("save as PS", null, "STEREOGRAM.ps");

    // Two dialogs come in turn: the name prompt gets "nodir/pic", and then the error is answered
    // with OK. thenCompose starts the second watcher only after the first completes, so msg holds
    // the second pane's message.
    CompletableFuture<String> msg = Ui.answer("nodir/pic").thenCompose(m -> Ui.answer(null));
    Ui.menu(frame, "save as PS");
    assertEquals("cannot write nodir/pic.ps", msg.get());
    assertFalse(JSTEREOGRAM.screen.writingPs);
    // After the failed write, writingPs is cleared and the panel still draws its poles.
    assertTrue(Ui.count(Ui.render(), JSTEREOGRAM.upperCol) > 0);
  }

  @Test
  public void printDrawsPageZeroInThePrintPalette() throws Exception {
    JSTEREOGRAM2 s = JSTEREOGRAM.screen;
    // A page of 612 by 792 points is US Letter at 72 points per inch.
    BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
    PageFormat pf = new PageFormat();
    int[] r = new int[2];
    Ui.onEdt(() -> {
      try {
        Graphics g = page.getGraphics();
        r[0] = s.print(g, pf, 0);
        r[1] = s.print(page.getGraphics(), pf, 1);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertEquals(Printable.PAGE_EXISTS, r[0]);
    assertEquals(Printable.NO_SUCH_PAGE, r[1]);
    assertFalse(s.printing);
    // Print colours replace the screen palette: nothing in the background or upper colour, black
    // marks on a mostly white page.
    assertEquals(0, Ui.count(page, JSTEREOGRAM.bgCol));
    assertEquals(0, Ui.count(page, JSTEREOGRAM.upperCol));
    assertTrue(Ui.count(page, Color.black) > 0);
    assertTrue(Ui.count(page, Color.white) > 10000);
  }

  @Test
  public void psOutputCallsWritePostScriptThatRenders() throws Exception {
    // Every definition procedure is written before the drawing calls that use it. The render at
    // the end then checks the whole file as PostScript.
    PSoutput o = new PSoutput("calls.ps");
    o.PSBEGIN("test", "");
    o.PSDISCDEF();
    o.PSFDISCDEF();
    o.PSEDISCDEF();
    o.PSDISCDEF_C();
    o.PSCIRCLEDEF();
    o.PSLINEDEF();
    o.PSATOMDEF();
    o.PSBONDDEF();
    o.PSRECTANGLEDEF();
    o.PSFACETDEF();
    o.PSARROWDEF();
    o.PSCLIPAREA_DEF();
    o.PSTEXTPATHDEF();
    o.PSFONT("Times-Roman", 12);
    o.PSTEXTOUT(50, 800, 0, "text");
    o.PSDISC_C(100, 100, 10, Color.red);
    o.PSFDISC(130, 100, 10, 0.5f);
    o.PSEDISC(160, 100, 10, 0);
    o.PSCIRCLE(190, 100, 10, 0, 1);
    o.PSLINE(10, 10, 200, 200, 1, 0);
    o.PSATOM(250, 100, 20, 0.2f, 10, -0.3f, 0.3f);
    o.PSBOND(300, 100, 400, 150, 5, 0.5f);
    o.PSRECTANGLE(10, 300, 100, 400, 0, 1);
    o.PSFACET(10, 500, 60, 500, 60, 550, 10, 550, 0.5f);
    o.PSBOX(1, 50, 20, 200, 300, 0.5f, 1, 0);
    o.PSCIRCLE2(300, 300, 20, 0, 0, 0.3f, 1, 1);
    o.PSCENTERTEXT(0, 600, 700, 0, "centre");
    o.PSOUT("100 600 moveto 300 650 lineto");
    o.PSOUT("(along) 0 pathtext");
    o.PSZIPTEXT(100, 650, 0.5f, 0.5f, 0, "zip");
    o.PSEND();
    assertEquals("", render(new File("calls.ps")));
  }

  @Test
  public void psImagesRender() throws Exception {
    int[] px = new int[100 * 100];
    for (int i = 0; i < px.length; i++)
      px[i] = (i % 100) * 0x020100 + (i / 100) * 2;
    PSoutput o = new PSoutput();
    o.PS100bw("bw.eps", px);
    o.PSimage("gray.eps", px, 100, 100, 1);
    o.PSimage("rgb.eps", px, 50, 200, 2);
    for (String f : new String[] {"bw.eps", "gray.eps", "rgb.eps"})
      assertEquals(f, "", render(new File(f)));
    // Checks the string buffer declared for the 50 by 200 image in mode 2.
    assertTrue(new String(Files.readAllBytes(new File("rgb.eps").toPath())).contains("/picstr    250 string def"));
    // Paths into a missing directory must return without an exception reaching the caller.
    o.PS100bw("nodir/bw.eps", px);
    o.PSimage("nodir/gray.eps", px, 100, 100, 1);
  }

  @Test
  public void numberFormattingRules() {
    PSoutput o = new PSoutput();
    // FTS cuts instead of rounding, so -0.999 gives -0.99, and it widens past the width when the
    // digits need it, as with 12345.0. ITS pads or widens in the same way. HEX2 clamps to 00..FF,
    // and an in-range value prints in lower case, as with "c8".
    assertEquals("  3.14", o.FTS(3.14159f, 6, 2));
    assertEquals("  2.50", o.FTS(2.5f, 6, 2));
    assertEquals(" -0.99", o.FTS(-0.999f, 6, 2));
    assertEquals("12345.0", o.FTS(12345f, 3, 1));
    assertEquals("  0.00", o.FTS((float) (0.2f - 0.2), 6, 2));   // the outline gray of PSATOM(..., 0.2f, ...)
    assertEquals("    42", o.ITS(42, 6));
    assertEquals("1234567", o.ITS(1234567, 3));
    assertEquals("c8", o.HEX2(200));
    assertEquals("00", o.HEX2(-5));
    assertEquals("FF", o.HEX2(300));
  }
}
