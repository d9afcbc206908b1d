// Stand-in for the outside GIF encoder class, which no package registry serves. It takes the
// picture from an ImageProducer and writes it as GIF through the JDK's own writer (javax.imageio).
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder {
  private ImageProducer producer;
  private OutputStream out;

  public GifEncoder(ImageProducer producer, OutputStream out) {
    this.producer = producer;
    this.out = out;
  }

  public void encode() throws IOException {
    PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
    try {
      grabber.grabPixels();
    } catch (InterruptedException e) {
      throw new IOException("GIF encoding interrupted");
    }
    int w = grabber.getWidth();
    int h = grabber.getHeight();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
    if (!ImageIO.write(image, "gif", out))
      throw new IOException("no GIF writer");
    out.flush();
  }
}
