/*
 * Opens a small picker window on construction, with a hue strip above a saturation/brightness
 * square and a combo box choosing which of six shared colors in JSTEREOGRAM a click sets. The hsb
 * array is the state shared by the click handler and the painter. A click in the strip changes
 * only the hue and repaints the picker. A click in the square builds a color from hsb, stores it
 * in the selected JSTEREOGRAM field and repaints JSTEREOGRAM.screen.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JSCOLORPICK extends JPanel implements MouseListener,WindowListener
   {Color col,old;JComboBox ch;JFrame jf;
      Graphics g,grafBuff;Image imgBuff;float hsb[]=new float[3];int X,Y;
      public JSCOLORPICK(String ae,Color oldA)
      {old=oldA;
         ch=new JComboBox();
         ch.addItem("backround");ch.addItem("foreground");
         ch.addItem("Wullf net");ch.addItem("circle ");
         ch.addItem("upper poles");ch.addItem("lower poles");
         ch.setSelectedIndex(0);
         g=this.getGraphics();this.addMouseListener(this);
         setPreferredSize(new Dimension(100,130));
         col=old;
         // Seeding hsb from the starting color makes the square first show that color's hue.
         Color.RGBtoHSB(old.getRed(),old.getGreen(),old.getBlue(),hsb);
         jf=new JFrame();
         jf.getContentPane().add("South",ch);      
         jf.getContentPane().add("Center",this);
         jf.setResizable(false);jf.addWindowListener(this);
         jf.setTitle(ae);
         jf.pack();jf.setVisible(true);}
      /**
       * Complements each channel, e.g. (10,200,255) becomes (245,55,0).
       */
      public Color INV(Color in){return new Color((255-in.getRed()),(255-in.getGreen()),(255-in.getBlue()));}     
      public void mouseClicked(MouseEvent e) {X=e.getX();Y=e.getY();
            // Hue is X/100, so X=50 gives 0.5.
            if (Y<30){hsb[0]=(float)((double)X/100.);repaint();}else
              {hsb[1]=1-(float)((double)X/100.);
               hsb[2]=1-(float)((double)(Y-30)/100.);
               col=new Color(Color.HSBtoRGB(hsb[0],hsb[1],hsb[2]));
               // Indexes follow the order the items were added to the combo box.
               if(ch.getSelectedIndex()==0)JSTEREOGRAM.bgCol=col;
               if(ch.getSelectedIndex()==1)JSTEREOGRAM.fgCol=col;
               if(ch.getSelectedIndex()==2)JSTEREOGRAM.netCol=col;
               if(ch.getSelectedIndex()==3)JSTEREOGRAM.circleCol=col;
               if(ch.getSelectedIndex()==4)JSTEREOGRAM.upperCol=col;
               if(ch.getSelectedIndex()==5)JSTEREOGRAM.lowerCol=col;
               JSTEREOGRAM.screen.repaint();}}
      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mousePressed(MouseEvent e) {}

      public void mouseReleased(MouseEvent e) {}
      
      public void paint(Graphics g){update(g);}
      // hue strip on top, saturation/brightness square for the chosen hue below
      public void update(Graphics g)
         {int w=(int)(size().width*.5);
            // The picture is built in an offscreen image the size of the panel and copied onto g
            // in one drawImage call.
            imgBuff=createImage(size().width,size().height);
            grafBuff=imgBuff.getGraphics();
            for(int x=0;x<100;x++)
               {grafBuff.setColor(new Color(Color.HSBtoRGB((float)((double)x/100.),1f,1f)));
                  grafBuff.drawLine(x,0,x,30);}
            float h,s,b;
            for(int y=0;y<100;y++)
               for(int x=0;x<100;x++)
                  {h=hsb[0];s=1-(float)((double)x/100.);b=1-(float)((double)y/100.);
                     grafBuff.setColor(new Color(Color.HSBtoRGB(h,s,b)));
                     grafBuff.drawLine(x,y+30,x,y+30);}
         g.drawImage(imgBuff,0,0,this);}
         public void windowActivated(WindowEvent arg0) {}
         public void windowClosed(WindowEvent arg0) {}
         /**
          * Disposes only the picker frame, and colors already stored in JSTEREOGRAM stay.
          */
         public void windowClosing(WindowEvent arg0) {jf.dispose();}
         public void windowDeactivated(WindowEvent arg0) {}
         public void windowDeiconified(WindowEvent arg0) {}
         public void windowIconified(WindowEvent arg0) {}
         public void windowOpened(WindowEvent arg0) {}      
   }
