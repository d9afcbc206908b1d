/*
 * Shows a text file in a window with a scrolling text area and a path field, and in editable mode
 * writes the area's text back to whatever path the field holds. The constructor reads the whole
 * file once and builds the layout; save_txt later reads the field, so editing the path saves to a
 * different file.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EDIT_TXT extends JFrame {
  private JButton save, close;
  private myJTextField tfOUT;
  private JTextArea ta;

  public EDIT_TXT(String file, String title, int lines, int width, boolean editable) throws IOException {
    setTitle(title);
    save = new JButton("save");
    save.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       save_txt();
     }
   });

   addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e) {
     dispose();
   }
 });

   close = new JButton("close");
   close.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       dispose();
     }
   });

   tfOUT = new myJTextField(width, new Color(0, 0, 100), Color.white);
   tfOUT.setText(file);
   tfOUT.setFont(new Font("Dialog", Font.BOLD, 12));
   // The path field follows the same flag as the text area, so the save target can only be changed
   // in editable mode.
   tfOUT.setEditable(editable);

   File fs = new File(file);

   int len = (int)fs.length();

   // read the whole file into memory
   int index = 0;
   FileInputStream fis = new FileInputStream(fs);
   byte[] barray = new byte[len];
   // A single read may return fewer bytes than requested, so reading repeats until all len bytes
   // are in the array.
   while (index < len) {
    int count = fis.read(barray, index, len - index);
    index += count;
  }
  fis.close();


  // Bytes are decoded with the platform default charset.
  String a = new String(barray, 0, index);
  ta = new JTextArea(lines, width);
  ta.append(a);
  ta.setEditable(editable);
  ta.setFont(new Font("Courier", Font.BOLD, 12));
  JScrollPane scrpane = new JScrollPane();
  scrpane.getViewport().add(ta);

  JPanel p1 = new JPanel();
  p1.setLayout(new GridLayout(1, 2));
  p1.add(save);
  p1.add(close);

  JPanel p2 = new JPanel();
  p2.setLayout(new GridLayout(2, 1));
  p2.add(tfOUT);
  // Read-only windows get only the close button, with no save.
  if (editable) p2.add(p1);
  else p2.add(close);

  // "Center" and "South" are BorderLayout constraints for the content pane.
  getContentPane().add("Center", scrpane);
  getContentPane().add("South", p2);
  pack();
  setVisible(true);
}

void save_txt() {
  String file = tfOUT.getText();
  PrintStream ps = null;
  FileOutputStream fos;
  try {
    fos = new FileOutputStream(file);
   } catch (Exception e) {
   // If the file cannot be opened, nothing is saved and the user is told.
   JOptionPane.showMessageDialog(this, "cannot save " + file);
   return;
   }
   ps = new PrintStream(fos);
   ps.print(ta.getText());
   try { fos.close(); } catch (IOException ex) {};
   // PrintStream does not throw on write failures, so checkError is the only way a failed print is
   // reported.
   if (ps.checkError()) JOptionPane.showMessageDialog(this, "cannot save " + file);
}
}
