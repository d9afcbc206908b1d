/*
 * Text field whose constructors set the column count and background color, and optionally the
 * foreground color and whether the text is editable.
 */
import java.awt.Color;

import javax.swing.JTextField;

public class myJTextField extends JTextField{
      public myJTextField(int colum,Color col)
         {setColumns(colum);setBackground(col);}
      public myJTextField(int colum,Color col,Color colf)
      {setColumns(colum);setBackground(col);setForeground(colf);}
      /**
       * Column count comes first, then background, foreground, then editability.
       */
      public myJTextField(int colum,Color col,Color colf,boolean edit)
      {setColumns(colum);setBackground(col);setForeground(colf);setEditable(edit);}
      public myJTextField(int colum,Color col,boolean edit)
      {setColumns(colum);setBackground(col);setEditable(edit);}
}
