import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the program's windows as a user would; the tests run in target/test-run. */
class Ui {
  static JSTEREOGRAM open() {
    new File("JSTEREOGRAM.cfg").delete();
    // the display switches are static, so a window opened earlier in the run leaves them set
    JSTEREOGRAM.zonepole = 1;
    JSTEREOGRAM.upper = JSTEREOGRAM.net = true;
    JSTEREOGRAM.lower = JSTEREOGRAM.indices = JSTEREOGRAM.measure = false;
    JSTEREOGRAM frame = new JSTEREOGRAM();
    idle();
    return frame;
  }

  static void menu(JSTEREOGRAM frame, String command) {
    onEdt(() -> frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command)));
  }

  /** Cell, orientation, hkl max and d range into the fields, then the generate button. */
  static void generate(JSTEREOGRAM frame, String cell, String orient, int hmax, double dmin, double dmax) {
    JSTEREOGRAM.unitCellField.setText(cell);
    JSTEREOGRAM.tfOrient.setText(orient);
    JSTEREOGRAM.tfHmax.setText("" + hmax);
    JSTEREOGRAM.tfDmin.setText("" + dmin);
    JSTEREOGRAM.tfDmax.setText("" + dmax);
    onEdt(() -> frame.generateButton.doClick());
    idle();
  }

  static int find(String label) {
    for (int i = 0; i < JSTEREOGRAM.index; i++)
      if (JSTEREOGRAM.label[i].equals(label)) return i;
    return -1;
  }

  /** Where pole i of the set is drawn, with rho = phi = 0 and the upper hemisphere. */
  static int[] at(float[][] set, int i) {
    JSTEREOGRAM2 s = JSTEREOGRAM.screen;
    float[] p = set[i];
    return new int[] {(int) Math.round(s.centerX + p[0] / (1 + p[2]) * s.radius),
        (int) Math.round(s.centerY - p[1] / (1 + p[2]) * s.radius)};
  }

  static void press(int[] xy, int clicks) {
    mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], false, clicks);
  }

  static void mouse(int id, int x, int y, boolean right, int clicks) {
    JSTEREOGRAM2 s = JSTEREOGRAM.screen;
    onEdt(() -> s.dispatchEvent(new MouseEvent(s, id, 0,
        right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false,
        right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
  }

  /** Paints the panel on the event thread and returns what it drew. */
  static BufferedImage render() {
    onEdt(() -> JSTEREOGRAM.screen.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()));
    return JSTEREOGRAM.screen.offscreenImage;
  }

  static int count(BufferedImage img, Color c) {
    int n = 0;
    for (int y = 0; y < img.getHeight(); y++)
      for (int x = 0; x < img.getWidth(); x++)
        if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) n++;
    return n;
  }

  /**
   * Answers the next modal dialog, which the action opens on the event thread: an option pane
   * gets text typed and OK (null: Cancel, or OK for a message), a file chooser gets the file
   * approved (null: cancelled). The result is the pane's message.
   */
  static CompletableFuture<String> answer(Object reply) {
    CompletableFuture<String> result = new CompletableFuture<>();
    Thread t = new Thread(() -> {
      for (int n = 0; n < 200 && !result.isDone(); n++) {
        for (Window w : Window.getWindows()) {
          if (!(w instanceof JDialog) || !w.isShowing()) continue;
          List<Component> all = all(w);
          for (Component c : all) {
            if (c instanceof JFileChooser) {
              JFileChooser fc = (JFileChooser) c;
              onEdt(() -> {
                if (reply == null) fc.cancelSelection();
                else {
                  fc.setSelectedFile((File) reply);
                  fc.approveSelection();
                }
              });
              result.complete("");
            } else if (c instanceof JOptionPane) {
              String msg = String.valueOf(((JOptionPane) c).getMessage());
              List<AbstractButton> buttons = new ArrayList<>();
              for (Component b : all) {
                if (b instanceof AbstractButton) buttons.add((AbstractButton) b);
                if (b instanceof JTextField && reply != null) ((JTextField) b).setText((String) reply);
              }
              onEdt(() -> buttons.get(reply == null && buttons.size() > 1 ? 1 : 0).doClick());
              result.complete(msg);
            }
            if (result.isDone()) break;
          }
        }
        sleep(50);
      }
      result.complete(null);
    });
    t.setDaemon(true);
    t.start();
    return result;
  }

  static List<Component> all(Container c) {
    List<Component> list = new ArrayList<>();
    for (Component k : c.getComponents()) {
      list.add(k);
      if (k instanceof Container) list.addAll(all((Container) k));
    }
    return list;
  }

  static void onEdt(Runnable r) {
    try {
      if (SwingUtilities.isEventDispatchThread()) r.run();
      else SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Lets the event thread finish what is queued, repaints included. */
  static void idle() {
    for (int i = 0; i < 3; i++) {
      onEdt(() -> {});
      sleep(30);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }
}
