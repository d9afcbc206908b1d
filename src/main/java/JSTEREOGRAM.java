/*
 * Draws a crystallographic stereogram in a Swing frame from a unit cell, an orientation and index
 * limits typed into text fields. readInputs parses these and builds the real basis mat1, its
 * inverse mat2 and the unit orientation scr. makeXyz then turns scr, rho and phi into the combined
 * rotation k. generate or loadHkl maps each index through mat2 and through mat1, turns both
 * results by k, and stores them with a label under one shared index in the JSTEREOGRAM2 panel,
 * which is then repainted. Most of the working state is static, and rv is the scratch result
 * written by pol, axis and rotate. Menus, sliders and fields drive redrawing, PostScript and GIF
 * output, and a colour file that is read at start and written on Quit or Exit.
 */
import static java.lang.Math.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every menu item made by addMItem reports to this frame's actionPerformed.
 */
public class JSTEREOGRAM extends JFrame implements ActionListener
{
  JFileChooser fileChooser = new JFileChooser();
  /**
   * Stays the initial empty literal until an import stores an absolute path; the edit command and
   * the orientation field's reload both use it.
   */
  String hklfilepath = "";
  JPanel controlPanel = new JPanel();
  /**
   * Holds the pole arrays, radius, pan offsets, offscreen image and PostScript stream that
   * generate, loadHkl, fitZoom, savePs and saveGif write or read.
   */
  static JSTEREOGRAM2 screen;
  static JTextField unitCellField = new JTextField();
  static JTextField tfOrient, tfHmax, tfDmin, tfDmax, tfRho, tfPhi;
  String initialUnitCell = "";  
  JButton generateButton;
  JComboBox orientationBox;
  JSlider rhoSlider, phiSlider, zoomSlider;
  Font font;
  /**
   * dMax starts at 5, may be replaced by setDMaxFromUcell, and is then copied into tfDmax by init;
   * dMin gets a value only in readInputs.
   */
  double dMin, dMax = 5;
  /**
   * Whole numbers taken from the text fields or sliders; rho and phi are in degrees.
   */
  static int hMax, rho, phi;
  double a, b, c, alpha, beta, gamma;
  /**
   * The three numbers from tfOrient, read as [uvw] or as (hkl) according to unit_is_uvw.
   */
  float orientation[] = new float[3];
  static int start = 1;
  /**
   * Degrees-to-radians factor: 90 * deg = π/2.
   */
  double deg = 2 * Math.PI / 360;
  double pi = Math.PI;
  int hkl[];
  int uvw[];
  /**
   * Unit orientation vector in Cartesian coordinates, set by readInputs and read by makeXyz.
   */
  double scr[];
  double rxyz[];
  double mat1[][];  //real space basis
  static double mat2[][];  //reciprocal space basis
  /**
   * Built by makeXyz so that scr is carried onto +z.
   */
  double rox[][];   //orientation rotation matrix
  static double k[][];  //overall rotation matrix
  static double f[][];  //rotation by rho (tilt)
  static double g[][];  //rotation by phi (rotate)
  static int index;  //index of the last spot, afterwards total number of spots
  static String label[];  //labels for hkl spots
  /**
   * d spacing of each spot, filled by generate only.
   */
  static double d[];   //distance array to be plotted
  /**
   * Length of label, d and dallow, and the cap on the number of spots.
   */
  int maxSpots = 5000;  
  /**
   * Result of the last pol, axis or rotate call; each call replaces it with a new array.
   */
  static double rv[];
  static boolean hklLoaded = false;
  static boolean upper = true;
  static boolean lower = false;
  static boolean indices = false;
  boolean rect = false;  //hexagonal unit cell?
  /**
   * d values collected in the first pass of generate for non-cubic cells.
   */
  static double dallow[];
  static boolean net = true;  //Wulff net on?
  Font mf = new Font("Dialog", Font.PLAIN, 12);
  int fw = 600;
  int fh = 550;
  boolean application = true;  //running as application?
  /**
   * Set by orientationBox and read by transform.
   */
  private boolean unit_is_uvw = true;    //unit of orientation is [uvw]
  /**
   * Set from the first line of the colour file and toggled by the menu.
   */
  private boolean controlsRight = false;   //controls right ?
  static Color bgCol, fgCol, netCol, circleCol, upperCol, lowerCol;
  static boolean measure = false;  //measure angle between 2 poles or 2 zones
  static boolean hklpoles = true;  //measuring poles or zones?
  /**
   * Decides whether Enter in the orientation field reloads the HKL file or generates again.
   */
  boolean fromHkl = false;  //spots loaded from HKL file?
  /**
   * 1 plots plane normals, 2 zone axes, 3 both, as chosen in the Plot menu.
   */
  static byte zonepole = 1;  //default: plot poles only

  /**
   * Standalone: dMax stays 5, the File menu gets Exit, and the colour file is looked up in the
   * working directory.
   */
  public JSTEREOGRAM()  //standalone
  {
    init();
  }

  /**
   * Embedded: application false makes the colour file path start with LIB/ and gives a Quit item,
   * which disposes the frame instead of exiting.
   */
  public JSTEREOGRAM(String ucell)  //not standalone, with given unit cell
  {
    application = false;
    initialUnitCell = ucell;
    setDMaxFromUcell(ucell);
    init();
  }

/**
 * Takes the first three tokens as cell lengths and sets dMax just above the longest. For "4 5 6.5
 * 90 90 90" dMax is 6.6, so (0 0 1), whose d is 6.5 in that cell, passes the d max test. Fewer
 * than three tokens throw NoSuchElementException.
 */
public void setDMaxFromUcell(String ucell)
{
  StringTokenizer st = new StringTokenizer(ucell);
  double dx, dy, dz, dm;
  dx = Double.parseDouble(st.nextToken());
  dy = Double.parseDouble(st.nextToken());
  dz = Double.parseDouble(st.nextToken());
  dm = Math.max(dx, Math.max(dy, dz));
  dMax = dm + 0.1;
}


/**
 * Must run before makeXyz, generate, pol and axis, because it allocates mat1, mat2, rox, k and the
 * per-spot arrays afresh, then fills mat1, mat2 and scr. Each call drops the labels and d values
 * from before. The cell field needs six numbers, lengths then angles in degrees, and the
 * orientation field needs three. Missing tokens throw NoSuchElementException and non-numbers
 * NumberFormatException, after the arrays are replaced but before mat1 is filled.
 */
public void readInputs()  //unit cell and other parameters
  {
    double e1[] = new double[3];

    mat1 = new double[3][3];   //real space basis
    mat2 = new double[3][3];   //reciprocal space basis
    rox = new double[3][3];   //rotation
    k = new double[3][3];
    f = new double[3][3];
    g = new double[3][3];
    scr = new double[3];
    rxyz = new double[3];
    hkl = new int[3];
    uvw = new int[3];

    //-------------------------------------------------------------------

    label = new String[maxSpots];
    d = new double[maxSpots]; 
    dallow = new double[maxSpots]; 

    // hMax, rho and phi are parsed as doubles and truncated toward zero, so "3.9" gives 3 and
    // "-2.5" gives -2.
    dMin = Double.valueOf(tfDmin.getText()).doubleValue();
    dMax = Double.valueOf(tfDmax.getText()).doubleValue();
    hMax = (int)Double.valueOf(tfHmax.getText()).doubleValue();
    rho = (int)Double.valueOf(tfRho.getText()).doubleValue();
    phi = (int)Double.valueOf(tfPhi.getText()).doubleValue();

    String str = unitCellField.getText();
    StringTokenizer st = new StringTokenizer(str);
    a = Double.valueOf(st.nextToken()).doubleValue();
    b = Double.valueOf(st.nextToken()).doubleValue();
    c = Double.valueOf(st.nextToken()).doubleValue();
    alpha = Double.valueOf(st.nextToken()).doubleValue();
    beta = Double.valueOf(st.nextToken()).doubleValue();
    gamma = Double.valueOf(st.nextToken()).doubleValue();

    String orient = tfOrient.getText();
    st = new StringTokenizer(orient);
    orientation[0] = Float.parseFloat(st.nextToken());
    orientation[1] = Float.parseFloat(st.nextToken());
    orientation[2] = Float.parseFloat(st.nextToken());

    // mat1 and mat2 must exist before transform reads them; e1 is a fresh zeroed array because
    // transform adds into its target.
    makeRealMatrix();  //mat1 filled
    transform(orientation, e1);
    // For [0 0 1] in any cell, scr becomes (0 0 1), since mat1 puts c along z; a zero orientation
    // gives a zero scr.
    vunit(e1, scr);
    rect = false;

    // rect is set when two lengths are equal, the angle between those two axes is 120 and the
    // other two angles are 90. Each of the three axis pairs is tried, with exact equality, so
    // 119.9 does not count.
    if ((a == b) & (beta == 90) & (gamma == 120) & (alpha == 90))  //hexagonal unit cell?
      rect = true;
    if ((b == c) & (gamma == 90) & (alpha == 120) & (beta == 90))  //hexagonal unit cell?
      rect = true;
    if ((c == a) & (alpha == 90) & (beta == 120) & (gamma == 90))  //hexagonal unit cell?
      rect = true;
  }

///////////////////////////////////////////////////////////////////////////

double dhkl(int m[])
  {
    int n1, n2, n3;

    n1 = m[0];
    n2 = m[1];
    n3 = m[2];
    // General triclinic d spacing: 1/d² is the quadratic form in h, k and l over (abc)², divided
    // by the volume factor 1 − cos²α − cos²β − cos²γ + 2cosαcosβcosγ. For a cubic cell with a = 5
    // the cross terms vanish and d = a/√(h²+k²+l²), so (1 1 0) gives about 3.536.
    return (1 / sqrt(
                 (sq(b * c) * sq(sin(alpha * deg))           * n1 * n1
                  + sq(c * a) * sq(sin(beta * deg))          * n2 * n2
                  + sq(a * b) * sq(sin(gamma * deg))         * n3 * n3
                  + 2 * a * b * c * c * (cos(alpha * deg) * cos(beta * deg) - cos(gamma * deg))   * n1 * n2
                  + 2 * a * b * b * c * (cos(alpha * deg) * cos(gamma * deg) - cos(beta * deg))   * n1 * n3
                  + 2 * a * a * b * c * (cos(beta * deg) * cos(gamma * deg) - cos(alpha * deg))   * n2 * n3
                 ) / sq(a * b * c) / (1 - sq(cos(alpha * deg))
                                       - sq(cos(beta * deg))
                                       - sq(cos(gamma * deg))
                                       + 2 * cos(alpha * deg) * cos(beta * deg) * cos(gamma * deg)
                                      )));
  }



///////////////////////////////////////////////////////////////////////////

double vlen(double v[])  //length of vector (receives vector and returns length value)
  {
    return (sqrt(sq(v[0]) + sq(v[1]) + sq(v[2])));
  }

///////////////////////////////////////////////////////////////////////////

static double sq(double n)
  {
    return (n * n);
  }

short sgn(double n)
{
    if (n    < 0) return  -1;
    else     return  1;
}


/**
 * The length is computed before any write, so vin and vout may be the same array, as in the
 * vunit(rv, rv) calls. A zero vector yields zeros instead of NaN.
 */
void vunit(double vin[], double vout[])  //calculate unit vekctor
  {
    double d;

    d = vlen(vin);
    if (d != 0)
    {
      vout[0] = vin[0] / d;
      vout[1] = vin[1] / d;
      vout[2] = vin[2] / d;
    }
    else
    {
      vout[0] = 0;
      vout[1] = 0;
      vout[2] = 0;
    }
  }

///////////////////////////////////////////////////////////////////////////

void makeRealMatrix()
{
      // Rows of mat1 are the a, b and c axes in Cartesian coordinates: c along z, b in the y-z
      // plane at alpha from c, and a at beta from c and gamma from b. For 5 5 5 90 90 90, mat1 is
      // 5 times the identity.
      double fv;

      mat1[0][0] = sqrt(sq(a) * (sq(sin(beta * deg))
                - sq(cos(gamma * deg) - cos(alpha * deg) * cos(beta * deg)) / sq(sin(alpha * deg))));
      mat1[0][1] = (a * cos(gamma * deg) - a * cos(alpha * deg) * cos(beta * deg)) / sin(alpha * deg);
      mat1[0][2] = a * cos(beta * deg);

      mat1[1][0] = 0;
      mat1[1][1] = b * sin(alpha * deg);
      mat1[1][2] = b * cos(alpha * deg);

      mat1[2][0] = 0;
      mat1[2][1] = 0;
      mat1[2][2] = c;

      // invert mat1  -  result is mat2
      fv = 1 / (
            mat1[0][0] * (mat1[1][1] * mat1[2][2] - mat1[2][1] * mat1[1][2])
          - mat1[0][1] * (mat1[1][0] * mat1[2][2] - mat1[2][0] * mat1[1][2])
          + mat1[0][2] * (mat1[1][0] * mat1[2][1] - mat1[2][0] * mat1[1][1]));
      // mat2 first receives the cofactor matrix of mat1, and fv is one over the determinant of
      // mat1, whose magnitude is the cell volume.
      mat2[0][0] = mat1[1][1] * mat1[2][2] - mat1[1][2] * mat1[2][1];
      mat2[0][1] = -(mat1[1][0] * mat1[2][2] - mat1[2][0] * mat1[1][2]);
      mat2[0][2] = mat1[1][0] * mat1[2][1] - mat1[2][0] * mat1[1][1];

      mat2[1][0] = -(mat1[0][1] * mat1[2][2] - mat1[2][1] * mat1[0][2]);
      mat2[1][1] = mat1[0][0] * mat1[2][2] - mat1[2][0] * mat1[0][2];
      mat2[1][2] = -(mat1[0][0] * mat1[2][1] - mat1[2][0] * mat1[0][1]);

      mat2[2][0] = mat1[0][1] * mat1[1][2] - mat1[1][1] * mat1[0][2];
      mat2[2][1] = -(mat1[0][0] * mat1[1][2] - mat1[1][0] * mat1[0][2]);
      mat2[2][2] = mat1[0][0] * mat1[1][1] - mat1[1][0] * mat1[0][1];

      // Transposes the cofactors and scales them by fv in place, giving mat2 as the inverse of
      // mat1. j runs only up to i, so each off-diagonal pair is swapped once and diagonal entries
      // are only scaled. Because mat1 holds the axes as rows, the columns of mat2 are the
      // reciprocal axes.
      for (byte i = 0; i <= 2; i++)
      {
        for (byte j = 0; j <= i; j++)
        {
          double t = mat2[i][j];
          mat2[i][j] = fv * mat2[j][i];
          mat2[j][i] = fv * t;
        }
      }
}

///////////////////////////////////////////////////////////////////////////
  void makeTheMatrix()
  {
    //first: rotation by rho,phi
    //Rv and Rh rotation matrices around 2 axes

    double Rv[][] = new double[3][3];
    double Rh[][] = new double[3][3];
    double re, ph;

    // rho is negated, so a positive rho turns Rv about x by the negative angle, while Rh turns
    // about z by phi. For phi = 90, Rh maps (1 0 0) to (0 1 0).
    re = -rho * deg;
    ph = phi * deg;
    Rh[0][0] = cos(ph);
    Rh[0][1] = -sin(ph);
    Rh[0][2] = 0;
    Rh[1][0] = sin(ph);
    Rh[1][1] = cos(ph);
    Rh[1][2] = 0;
    Rh[2][0] = 0;
    Rh[2][1] = 0;
    Rh[2][2] = 1;

    Rv[0][0] = 1;
    Rv[0][1] = 0;
    Rv[0][2] = 0;
    Rv[1][0] = 0;
    Rv[1][1] = cos(re);
    Rv[1][2] = -sin(re);
    Rv[2][0] = 0;
    Rv[2][1] = sin(re);
    Rv[2][2] = cos(re);

    // The new arrays replace g and f rather than being copied into them; combine reads them next.
    g = Rh;
    f = Rv;
  }




///////////////////////////////////////////////////////////////////////////
  void combine()   //matrix multiplication : combines rho & phi rotation with orientation c-axis
  {
    // k becomes f·(g·rox): rox first puts the orientation on z, g then turns by phi about z, and f
    // turns by rho about x. The first product is built in k and the second in the fresh,
    // zero-filled rn. rn then replaces k, so the product never reads its own partial result.
    double rn[][] = new double[3][3];

    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++)
      {
        k[i][j] = 0;   //clear result matrix
      }
    }

    for (byte i = 0; i <= 2; i++)    // X  Y   Z rows normal axes
    {
      for (byte j = 0; j <= 2; j++)  // a  b   c rows from orientation
      {
        for (byte q = 0; q <= 2; q++)  // 3 x 3 matrices for rotation
        {
          k[i][j] = k[i][j] + g[i][q] * rox[q][j];
        }
      }
    }

    for (byte i = 0; i <= 2; i++)    // X  Y   Z rows  phi rotation
    {
      for (byte j = 0; j <= 2; j++)  // a  b   c rows  rho rotation
      {
        for (byte q = 0; q <= 2; q++)  // 3 x 3 matrices for rotation
        {
          rn[i][j] = rn[i][j] + f[i][q] * k[q][j];
        }
      }
    }
    k = rn;
  }




///////////////////////////////////////////////////////////////////////////

  void makeXyz()
  {
    // fs and ft are built so that rox carries the unit orientation scr onto +z. For scr = (1 0 0),
    // fs = 0, ft = −π/2 and rox·scr = (0 0 1); for scr = (0 0 1), rox is a 90 degree turn about z.
    double fs, ft;

    // sgn returns 1 for zero, so an orientation with no x or y part gives fs = −π/2.
    if (scr[0] == 0)  //to avoid  X / 0   (division by zero)
      fs = -sgn(scr[1]) * pi / 2;
    else
      fs = -atan(scr[1] / scr[0]);
    // ft is the angle of scr from z, made into a signed turn about y: π is added below the
    // equator, and the sign flips when x ≥ 0. For scr = (0 0 −1), ft ends at −π, a half turn that
    // brings the vector to +z.
    if (scr[2] == 0)
      ft = pi / 2;
    else
      ft = atan(sqrt(sq(scr[0]) + sq(scr[1])) / scr[2]);
    if (scr[2] < 0)
      ft = pi + ft;
    if (scr[0] >= 0)
      ft = -ft;
    // rox equals Ry(ft)·Rz(fs): a turn by fs about z, followed by a turn by ft about y.
    rox[0][0] = cos(ft) * cos(fs);
    rox[0][1] = -cos(ft) * sin(fs);
    rox[0][2] = sin(ft);

    rox[1][0] = sin(fs);
    rox[1][1] = cos(fs);
    rox[1][2] = 0;
    rox[2][0] = -sin(ft) * cos(fs);
    rox[2][1] = sin(ft) * sin(fs);
    rox[2][2] = cos(ft);
    makeTheMatrix();   // fills f() and g() rotation matrices
    combine();  //fills in k[] matrix, rotates by phi and rho

  }


///////////////////////////////////////////////////////////////////////////
void transform(float un[], double des[])  //transform  e.g. orientation [uvw] to (hkl)
{
  // Adds into des instead of assigning, so des must start at zero. (hkl) gives mat2·un, the sum of
  // mat2's columns weighted by h, k and l, which is the plane normal. [uvw] gives u a + v b + w c,
  // the rows of mat1 weighted by un.
  if (!unit_is_uvw)  //un is (hkl)
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 3; j++)
        des[i] = des[i] + mat2[i][j] * un[j];
  else  //un is [uvw]
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 3; j++)
        des[i] = des[i] + mat1[j][i] * un[j];
}
  

/**
 * Sets rv to mat2·m, the plane normal of index m. The float form lets fractional indices from an
 * HKL file through. In a 5 5 5 90 90 90 cell, (1 0 0) gives (0.2 0 0).
 */
static void pol(float m[])  // converts normal axis hkl to polar [uvw]
  {
    double hkl[] = new double[3];

    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++)
      {
        hkl[i] = hkl[i] + mat2[i][j] * m[j];
      }
    }
    rv = hkl;
  }



  /**
   * Integer form of pol, used by generate.
   */
  static void pol(int m[])  // converts normal axis hkl to polar [uvw]
  {
    double hkl[] = new double[3];

    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++)
      {
        hkl[i] = hkl[i] + mat2[i][j] * m[j];
      }
    }
    rv = hkl;
  }


  /**
   * Sets rv to the rows of mat1 weighted by m. In a 5 5 5 cubic cell, [1 0 0] gives (5 0 0),
   * parallel to the normal of (1 0 0), so in cubic cells a spot's pole and altPole coincide after
   * normalising.
   */
  void axis(int m[])  // converts polar [uvw] to normal axis hkl
  {
    double vuvw[] = new double[3];

    for (int i = 0; i < 3; i++)
    {
      for (int j = 0; j < 3; j++)
      {
        vuvw[i] = vuvw[i] + mat1[j][i] * m[j];
      }
    }
    rv = vuvw;
  }


/**
 * Float form of axis, used by loadHkl.
 */
void axis(float m[])  // converts polar [uvw] to normal axis hkl
{
  double vuvw[] = new double[3];

  for (int i = 0; i < 3; i++)
    for (int j = 0; j < 3; j++)
      vuvw[i] = vuvw[i] + mat1[j][i] * m[j];
  rv = vuvw;
}




///////////////////////////////////////////////////////////////////////////

static void rotate(double vin[])  
{
  // Builds k·vin in a new array and then replaces rv, so rotate(rv) may pass rv itself. k must
  // have been built by makeXyz after the last readInputs, which replaces k with zeros.
  double vout[] = new double[3];

  for (int i = 0; i <= 2; i++)
  {
    for (int j = 0; j <= 2; j++)
    {
      vout[i] = vout[i] + k[i][j] * vin[j];
    }
  }
  rv = vout;
}


/**
 * Returns false when some whole number from 2 to hMax divides all three indices; zero counts as
 * divisible. With hMax = 4, (2 4 0) fails at 2, while (1 2 0) and (3 0 1) pass. Only divisors up
 * to hMax are tried. For hMax below 2 the loop does not run, and every index passes.
 */
boolean primiti(int[] m)  // primitive hkl?
  {
    double a, b, c;

    for (byte i = 2; i <= hMax; i++)  //for all possible divisors 2..hMax
    {
      a = ((double)m[0] / i);
      b = ((double)m[1] / i);
      c = ((double)m[2] / i);
      if ((a - floor(a) == 0) & (b - floor(b) == 0) & (c - floor(c) == 0))
        return false;    //not a primitive hkl!   break out immediately!
    }
    return true;
  }


  ///////////////////////////////////////////////////////////////////////////

  public void generate()
  {
    int allw;
    double dss = 0;

    fromHkl = false;
    // Starting at −1 gives the first stored spot index 0; the increment after the loops turns
    // index into the count.
    index = -1;
    int count = 0;

    // Cubic cells, with equal lengths and all angles 90, keep every primitive index within ±hMax
    // whose d lies in [dMin, dMax]. Other cells search ±2·hMax but keep only indices whose d
    // matches, within 0.001, a d found within ±hMax. In a hexagonal cell with hMax = 1, (1 1 0) is
    // found in the first pass, and (2 −1 0), which has the same d, joins in the second.
    if ((a == b) & (b == c) & (beta == 90) & (alpha == 90) & (gamma == 90))
      allw = 1;
    else
      allw = 2;  // in lattice sums over all h,k,l for non cubic

    if (allw != 1)
    {
      // First pass, non-cubic only: collects the d of every primitive index within hMax that lies
      // in [dMin, dMax]. count stays below maxSpots, the length of dallow, as the search in the
      // second pass reads dallow[count].
      for (hkl[0] = -hMax; hkl[0] <= hMax; hkl[0]++)
      {
        for (hkl[1] = -hMax; hkl[1] <= hMax; hkl[1]++)
        {
          for (hkl[2] = -hMax; hkl[2] <= hMax; hkl[2]++)
          {
            if (!(hkl[0] == 0 & hkl[1] == 0 & hkl[2] == 0))
            {
              boolean prim = primiti(hkl);
              if (prim)
                dss = dhkl(hkl);
              if (prim & (dss >= dMin) & (dss <= dMax) & count < maxSpots - 1)
              {
                count++;
                dallow[count - 1] = dss;
              }
            }
          }
        }
      }
    }

    for (hkl[0] = -hMax * allw; hkl[0] <= hMax * allw; hkl[0]++)  //total lattice for non cubic
    {
      for (hkl[1] = -hMax * allw; hkl[1] <= hMax * allw; hkl[1]++)
      {
        for (hkl[2] = -hMax * allw; hkl[2] <= hMax * allw; hkl[2]++)
        {
          if (!(hkl[0] == 0 & hkl[1] == 0 & hkl[2] == 0))
          {
            boolean prim = primiti(hkl);

            if (prim)
            {
              dss = dhkl(hkl);
              // A d outside the range turns prim off, so the match search below is skipped; dss is
              // not used for non-primitive indices.
              if (dss < dMin | dss > dMax)
                prim = false;
            }

            if (prim & allw != 1)
            {
              // Linear search through the first-pass list for a d within 0.001, in the cell's
              // length unit.
              int nd = -1;
              prim = false;

              while (!(nd >= count) & !prim)
              {
                nd = nd + 1;
                if (Math.abs(dss - dallow[nd]) < 0.001)
                {
                  prim = true;
                }
              }
            }

            if (prim & index < maxSpots - 1)
            {
              // Each spot stores two unit vectors under the same index: poles from the indices
              // through mat2, altPoles from the same indices through mat1, both turned by k. The
              // label is "h k l " with the trailing space from str.
              pol(hkl);
              rotate(rv);
              vunit(rv, rv);
              index++;

              screen.poles[index][0] = (float)rv[0];
              screen.poles[index][1] = (float)rv[1];
              screen.poles[index][2] = (float)rv[2];
              d[index] = dss;

              axis(hkl);
              rotate(rv);
              vunit(rv, rv);
              screen.altPoles[index][0] = (float)rv[0];
              screen.altPoles[index][1] = (float)rv[1];
              screen.altPoles[index][2] = (float)rv[2];
              label[index] = str(hkl[0]) + str(hkl[1]) + str(hkl[2]);

            }
          }
        }
      }
    }
    // index equals maxSpots − 1 only when the last slot was filled.
    if (index >= maxSpots - 1) JOptionPane.showMessageDialog(this, "only 5000 (hkl) + 5000 [uvw] allowed!");
    index++;   //total number of spots
  }

/**
 * Appends one space, so concatenated indices read "1 -1 0 "; saveConfig uses the same spacing for
 * its colour triples.
 */
String str(int n)
{
  String str = Integer.toString(n);

  return (str + " ");
}

String strn(int n)
{
  return (Integer.toString(n));
}

/////////////////////////////////////////////////////////////////////////////
  public void loadHkl(String file)
  {
    // The file's first line is the unit cell, and every later line starts with three numbers h k
    // l. Reading stops at a 0 0 0 line or at the end of the file. d is not filled for these spots.
    float hklv[] = new float[3];
    boolean eof = false;

    index = -1;
    // The fields are zeroed before readInputs runs, because readInputs parses rho and phi back
    // from them.
    tfRho.setText("0");
    tfPhi.setText("0");
    phi = 0;
    rho = 0;
    fromHkl = true;

    // 1st line: unit cell

    try
    {
      InputStream is = new BufferedInputStream(new FileInputStream(file));
      BufferedReader dis = new BufferedReader(new InputStreamReader(is));
      String str = dis.readLine();
      unitCellField.setText(str);
      // readInputs reallocates label and d and rebuilds the matrices for this cell, and makeXyz
      // builds k, before any line is projected.
      readInputs();
      makeXyz();

      do
      {
        String line = dis.readLine();
        if (line == null) break;   // the list may end without its 0 0 0 line
        StringTokenizer st = new StringTokenizer(line);
        hklv[0] = Float.parseFloat(st.nextToken());
        hklv[1] = Float.parseFloat(st.nextToken());
        hklv[2] = Float.parseFloat(st.nextToken());

        if (hklv[0] == 0 & hklv[1] == 0 & hklv[2] == 0)
        {
          eof = true;
        }

        else
        {
          index++;
          pol(hklv);   // hkl  to [uvw]
          rotate(rv);
          vunit(rv, rv);
          screen.poles[index][0] = (float)rv[0];
          screen.poles[index][1] = (float)rv[1];
          screen.poles[index][2] = (float)rv[2];
          axis(hklv);
          rotate(rv);
          vunit(rv, rv);
          screen.altPoles[index][0] = (float)rv[0];
          screen.altPoles[index][1] = (float)rv[1];
          screen.altPoles[index][2] = (float)rv[2];

          String sl0 = str((int)hklv[0]);
          String sl1 = str((int)hklv[1]);
          String sl2 = str((int)hklv[2]);

          // The (int) cast truncates, so 0.5 would show as "0 "; an index with a fractional part
          // is relabelled with screen.formatNumber instead.
          if (Math.abs(hklv[0]-Math.round(hklv[0])) > 0)
             sl0 = screen.formatNumber(hklv[0], 5, 2);
          if (Math.abs(hklv[1]-Math.round(hklv[1])) > 0)
             sl1 = screen.formatNumber(hklv[1], 5, 2);
          if (Math.abs(hklv[2]-Math.round(hklv[2])) > 0)
             sl2 = screen.formatNumber(hklv[2], 5, 2);

          label[index] = sl0 + sl1 + sl2;
        }
      }
      while (!eof);
      is.close();
    }
    catch (EOFException en){}
    catch (FileNotFoundException en)
    {
      JOptionPane.showMessageDialog(this, "cannot open " + file);
    }
    catch (IOException ioe)
    {
      System.out.println("Input error in HKL file.\n");
    }

    // Runs after a caught exception too, so index ends as the number of lines stored before the
    // failure, or 0 if the file could not be opened.
    index++;   //total number of spots
    hklLoaded = true;
    fitZoom();
  }



  public void refresh()
  {
    // Full rebuild in the order the data needs: inputs and matrices, then k from scr, rho and phi,
    // then the spot list, which is rotated by k.
    readInputs();
    makeXyz();
    generate();
    hklLoaded = true;
    screen.repaint();
  }


  public void newmatrix()
  {
    // Only copies rho and phi from the fields, truncated to whole degrees, then repaints; k and
    // the stored pole vectors keep their values from the last makeXyz.
    rho = (int)Double.valueOf(tfRho.getText()).doubleValue();
    phi = (int)Double.valueOf(tfPhi.getText()).doubleValue();
    screen.repaint();
  }


  void drawNet()  //equal angle net
  {
    // Writes a Wulff net into the PostScript stream, centred at (300, 450) with radius 200 in the
    // units set up by savePs.
    final int xm = 300;
    final int ym = 450;
    double sec, cot;
    double width;
    double col;
    double angp;

    if (net)
    {
      // i runs from 1 to 44, giving arcs every 2 degrees from 2 to 88. Every fifth arc, one each
      // 10 degrees, gets width 0 and value 0.2 in place of 0.5 and 0.
      for (int i = 1; i <= 44; i++)
      {
        angp = i * 2 * deg;
        sec = 1 / cos(angp);
        cot = cos(angp) / sin(angp);
        width = 0.5;
        col = 0.0;
        if (i % 5 == 0)
        {
          width = 0.0;
          col = 0.2;
        }


        // Great circles through the top and bottom of the primitive circle: the centre is offset
        // by 200·tan θ and the radius is 200·sec θ. Each passes through (300, 450 ± 200) because
        // tan²θ + 1 = sec²θ. For θ = 44, the centre is about 193 to the side and the radius about
        // 278.
        screen.psOutput.PSCIRCLE(xm + 200f * (float)Math.tan(deg * (i * 2)), ym, (float)(200 * sec), (float)width, (float)col);
        screen.psOutput.PSCIRCLE(xm - 200f * (float)Math.tan(deg * (i * 2)), ym, (float)(200 * sec), (float)width, (float)col);
        // Small circles about the top and bottom points: the centre is 200/sin θ away and the
        // radius is 200·cot θ, an angular radius of 90 − θ degrees. For θ = 30, the centre is 400
        // away and the radius is about 346.4.
        screen.psOutput.PSCIRCLE(xm, ym + 200f / (float)Math.sin(deg * (i * 2)), (float)(200 * cot), (float)width, (float)col);
        screen.psOutput.PSCIRCLE(xm, ym - 200f / (float)Math.sin(deg * (i * 2)), (float)(200 * cot), (float)width, (float)col);

      }

      screen.psOutput.PSLINE(xm, ym + 200, xm, ym - 200, 0.2f, 0);
      screen.psOutput.PSLINE(xm - 200, ym, xm + 200, ym, 0.2f, 0);

    }

    // The primitive circle is drawn whether or not the net is on. PSRESTORE then ends the graphics
    // state saved in savePs, together with its clip.
    screen.psOutput.PSCIRCLE(xm, ym, 200, 0, 1);
    screen.psOutput.PSRESTORE();
  }

  public void savePs(String file, float dimension, String title)
  {
    float width;
    String fn = file;

    width = 1.28f;

    // Looks for ".ps" or ".PS" anywhere in the name, so "plot" becomes "plot.ps" while "a.ps.old"
    // is kept as it is.
    if (fn.indexOf(".ps") == -1 & fn.indexOf(".PS") == -1)  //must be .ps
      fn = fn + ".ps";
    // writingPs and psOutput are set before any drawing command; the repaint comes last, after the
    // header, clip and net.
    try
    {
      // If the file cannot be opened, the method returns before writingPs is set, and nothing is
      // drawn.
      screen.psOutput = new PSoutput(fn);
    }
    catch (FileNotFoundException e)
    {
      JOptionPane.showMessageDialog(this, "cannot write " + fn);
      return;
    }
    screen.writingPs = true;
    screen.psOutput.PSBEGIN("Created by Alex Miller's JSTEREOGRAM", "");
    screen.psOutput.PSDISCDEF();
    screen.psOutput.PSDISCDEF_C();
    screen.psOutput.PSEDISCDEF();
    screen.psOutput.PSFDISCDEF();
    screen.psOutput.PSLINEDEF();
    screen.psOutput.PSCIRCLEDEF();
    screen.psOutput.PSCLIPAREA_DEF();
    screen.psOutput.PSFONT("Times-Roman", 8);

    screen.psOutput.PSTEXTOUT(50, 800, 0, "JWULFF - " + fn);

    screen.psOutput.PSFONT("Courier", 10);
    screen.psOutput.PSTEXTOUT(80, 95, 0, "unit cell   : " + unitCellField.getText());
    screen.psOutput.PSTEXTOUT(80, 80, 0, "orientation : " + tfOrient.getText());
    screen.psOutput.PSTEXTOUT(80, 65, 0, "rho   [deg] : " + tfRho.getText());
    screen.psOutput.PSTEXTOUT(80, 50, 0, "phi   [deg] : " + tfPhi.getText());
    // The text block above is placed in page units; the translate and the 1.28 scale apply to what
    // follows.
    screen.psOutput.PSTRANSLATE(-80, -100);
    screen.psOutput.PSSCALE(width, width);
    // This save pairs with the PSRESTORE at the end of drawNet, so the circular clip from the next
    // line lasts until then.
    screen.psOutput.PSSAVE();
    screen.psOutput.PSFONT("Times-Roman", 10);
    screen.psOutput.PSOUT("300 450 200 0 360 arc closepath clip");   //clip
    drawNet();
    screen.psOutput.PSFONT("Times-Roman", 4);
    screen.repaint();
  }



  void addMItem(JMenu mn, String item)   //add item to menu
  {
    JMenuItem mi;

    // The comparison is by reference, which matches the literal "" that init passes.
    if (item == "")     //empty string means separator instead of menuitem
      mn.addSeparator();
    else
    {
      mi = new JMenuItem(item);
      mi.addActionListener(this);
      mi.setFont(mf);
      mn.add(mi);
    }
  }


  void fitZoom()
  {
    // The radius fits the smaller panel side with a 5-pixel margin; a 600 by 550 panel gives 270.
    // Setting the zoom slider to 10, its minimum, agrees with its listener, which gives the same
    // radius at 10.
    screen.radius = ((Math.min(screen.getSize().width, screen.getSize().height)) / 2) - 5;
    zoomSlider.setValue(10);
    // The pan offsets and their saved copies are zeroed together.
    screen.offsetX = screen.offsetY = screen.savedOffsetX = screen.savedOffsetY = 0;
    screen.repaint();
  }


  void loadConfig()  //load color config
  {
    String str;
    String fn = "";

    // Embedded frames look under LIB/; standalone frames use the working directory.
    if (!application)  //not standalone
      fn = "LIB/";

    try
    {
      InputStream is = new BufferedInputStream(new FileInputStream(fn+"JSTEREOGRAM.cfg"));
      BufferedReader dis = new BufferedReader(new InputStreamReader(is));

      // The first line picks the side: text containing LEFT, in any case, gives left controls, and
      // anything else gives right.
      str = dis.readLine();
      str = str.toUpperCase();
      if (str.indexOf("LEFT") != -1)
         controlsRight = false;
      else
         controlsRight = true;
      // Each of the next six lines is a tag followed by red, green and blue values from 0 to 255.
      // The tag token ss is read only to be skipped, and the order of the lines, not the tag,
      // decides which colour is set.
      StringTokenizer st = new StringTokenizer(dis.readLine());
      String ss = st.nextToken();
      String ssr = st.nextToken();
      String ssg = st.nextToken();
      String ssb = st.nextToken();
      bgCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));

      st = new StringTokenizer(dis.readLine());
      ss = st.nextToken();
      ssr = st.nextToken();
      ssg = st.nextToken();
      ssb = st.nextToken();
      fgCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));  //foreground

      st = new StringTokenizer(dis.readLine());
      ss = st.nextToken();
      ssr = st.nextToken();
      ssg = st.nextToken();
      ssb = st.nextToken();
      netCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));  //net

      st = new StringTokenizer(dis.readLine());
      ss = st.nextToken();
      ssr = st.nextToken();
      ssg = st.nextToken();
      ssb = st.nextToken();
      circleCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));  //ball background

      st = new StringTokenizer(dis.readLine());
      ss = st.nextToken();
      ssr = st.nextToken();
      ssg = st.nextToken();
      ssb = st.nextToken();
      upperCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));  //upper hemisphere

      st = new StringTokenizer(dis.readLine());
      ss = st.nextToken();
      ssr = st.nextToken();
      ssg = st.nextToken();
      ssb = st.nextToken();
      lowerCol = new Color(Integer.parseInt(ssr), Integer.parseInt(ssg), Integer.parseInt(ssb));  //lower hemisphere

      is.close();
    }

    catch (FileNotFoundException e)
    {
      // writeDefaultConfig calls loadConfig again after writing, so a missing file is created and
      // then read.
      writeDefaultConfig();  //writes default file, then reads it
    }

    catch (IOException ioe)
    {
      System.out.println("Input error in JSTEREOGRAM.cfg!\n Delete the file, then it will be newly created.\n");
    }
  }        //loadConfig


  void writeDefaultConfig()  //write color setup
  {
    String fn = "";

    if (!application)  //not standalone
      fn = "LIB/";

    PrintStream dat = null;
    OutputStream dat0 = null;

    try
    {
      dat0 = new BufferedOutputStream(new FileOutputStream(fn+"JSTEREOGRAM.cfg"));
    }

    catch (Exception e)
    {
      // Returning here also skips the loadConfig call at the end, so the two methods stop calling
      // each other when the file cannot be created; the colours then stay unset.
      return;     //bail out if the file can't be created
    }

    dat = new PrintStream(dat0);

    // The layout is what loadConfig reads: a tag, then either the side or three colour components.
    dat.println("[controls]         right      ");   //right or left hand: right=default
    dat.println("[background]       0   100 0  ");
    dat.println("[foreground]       222 222 222");
    dat.println("[wulffnet]         150 150 150");
    dat.println("[wulffbackground]  255 255 255");
    dat.println("[upperCol]         0   0   255");
    dat.println("[lowerCol]         255 0   0  ");

    try
    {
      dat0.close();
    }
    catch (IOException e)
    {};

    loadConfig();  //must load any color
  }           //writeDefaultConfig




  void saveConfig()  //save color config
  {
    String fn = "";

    if (!application)  //not standalone
      fn = "LIB/";
    PrintStream dat = null;
    OutputStream dat0 = null;

    try
    {
      dat0 = new BufferedOutputStream(new FileOutputStream(fn+"JSTEREOGRAM.cfg"));
    }

    catch (Exception e)
    {
      return;     //bail out if the file can't be created
    }

    dat = new PrintStream(dat0);

    // Written as left or right, matching the LEFT test in loadConfig.
    String cpanel = "left";
    if (controlsRight)
       cpanel = "right";
    // str adds a space after each component, so 0 100 0 becomes "0 100 0 " and reads back as three
    // tokens. All six colours must be set, which a successful loadConfig ensures.
    String col0 = str(bgCol.getRed()) + str(bgCol.getGreen()) + str(bgCol.getBlue());
    String col1 = str(fgCol.getRed()) + str(fgCol.getGreen()) + str(fgCol.getBlue());
    String col2 = str(netCol.getRed()) + str(netCol.getGreen()) + str(netCol.getBlue());
    String col3 = str(circleCol.getRed()) + str(circleCol.getGreen()) + str(circleCol.getBlue());
    String col4 = str(upperCol.getRed()) + str(upperCol.getGreen()) + str(upperCol.getBlue());
    String col5 = str(lowerCol.getRed()) + str(lowerCol.getGreen()) + str(lowerCol.getBlue());

    dat.println("[controls]        " + cpanel);   //color config
    dat.println("[background]      " + col0);   //color config
    dat.println("[foreground]      " + col1);   //color config
    dat.println("[wulffnet]        " + col2);
    dat.println("[wulffbackground] " + col3);
    dat.println("[upperCol]        " + col4);
    dat.println("[lowerCol]        " + col5);

    try
    {
      dat0.close();
    }
    catch (IOException e)
    {};
  }                //saveConfig

////////////////////////////////////////////////////////////////////////////

  public void saveGif(String file)  //save gif file
  {
    // Same extension rule as savePs: ".gif" or ".GIF" anywhere in the name keeps it unchanged.
    if (file.indexOf(".gif") == -1 & file.indexOf(".GIF") == -1)  //must be .gif
      file += ".gif";

      FileOutputStream out = null;
      try
      {
        out = new FileOutputStream(file);
      }
      catch (Exception g)
      {
        JOptionPane.showMessageDialog(this, "cannot write " + file);
        return;
      }
      try {
        // Encodes the panel's offscreen image as it stands after the last paint; nothing is
        // repainted first.
        GifEncoder encoder = new GifEncoder(screen.offscreenImage.getSource(), out);
        encoder.encode();
      } catch (IOException e) {
        System.err.println(e.toString());
      }
  }


/////////////////////////////////////////////////////////////////////////////

  public void actionPerformed(ActionEvent evt)
  {
    // Commands are the menu texts from init, compared with ==. Each literal here must match the
    // text given to addMItem exactly, trailing spaces included.
    String CMD = evt.getActionCommand();

    if (CMD == "Quit")
    {
      // The colour file is written before the window goes, so the control side and colours carry
      // over to the next start.
      saveConfig();
      dispose();
    }

    if (CMD == "Exit")
    {
      saveConfig();
      System.exit(0);
    }


    if (CMD == "save as GIF")
    {
      String filename = "STEREOGRAM";
      String novo = JOptionPane.showInputDialog(this, "save as *.gif");

      // Cancel returns null and keeps the name STEREOGRAM.
      if (novo != null) filename = novo;
      saveGif(filename);
    }

    if (CMD == "save as PS")
    {
      String filename = "STEREOGRAM";
      String novo = JOptionPane.showInputDialog(this, "save as *.ps");

      if (novo != null) filename = novo;

      savePs(filename, 1.0f, "Stereogram");
    }

    if (CMD == ("search pole,zone axis"))
    {
    String idx = JOptionPane.showInputDialog(this, "input indices (with 1 space in between)");
    // Cancel returns null, and no search is made.
    if (idx != null) screen.searchLabel(idx);

    }

    if (CMD == "print")
    {
      screen.printPanel();
    }


    if (CMD == "net On")
    {
      net = true;
      screen.repaint();
    }

    if (CMD == "net Off")
    {
      net = false;
      screen.repaint();
    }

    if (CMD == "upper")
    {
      lower = false;
      upper = true;
      screen.repaint();
    }

    if (CMD == "lower")
    {
      lower = true;
      upper = false;
      screen.repaint();
    }

    if (CMD == "both")
    {
      lower = true;
      upper = true;
      screen.repaint();
    }


    if (CMD == "indices On")
    {
      indices = true;
      screen.repaint();
    }

    if (CMD == "indices Off")
    {
      indices = false;
      screen.repaint();
    }

    if (CMD == "fit to screen")
    {
      fitZoom();
    }

    if (CMD == "reset rho")
    {
      rho = 0;
      tfRho.setText("0");
      // setValue fires the slider's listener only when the value changes; that listener sets rho
      // and the field again before newmatrix repaints.
      rhoSlider.setValue(0);
      newmatrix();
    }

    if (CMD == "reset phi")
    {
      phi = 0;
      tfPhi.setText("0");
      phiSlider.setValue(0);
      newmatrix();
    }

    if (CMD == "reset all")
    {
      phi = 0;
      tfPhi.setText("0");
      phiSlider.setValue(0);
      rho = 0;
      tfRho.setText("0");
      rhoSlider.setValue(0);
      // Zoom and pan reset before the repaint from newmatrix.
      fitZoom();
      newmatrix();
    }
    
    if (CMD == "controls left/right") 
    {
        // The panel is moved to the other border of the content pane; saveConfig stores the new
        // side on exit.
        controlsRight =  !controlsRight;
        remove(controlPanel);
        if (controlsRight) this.getContentPane().add("East", controlPanel);
        else this.getContentPane().add("West", controlPanel);
        this.setVisible(true);
    }

    if (CMD == "colors")  //open color window 
      new JSCOLORPICK("Stereogram", bgCol);

    if (CMD == "measure angle (hkl)")
    {
      // Each measure mode clears pickCount, so the next picks start a new pair.
      measure = true;
      hklpoles = true;
      screen.pickCount = 0;
    }

    if (CMD == "measure angle [uvw]")
    {
      measure = true;
      hklpoles = false;
      screen.pickCount = 0;
    }


    if (CMD == "plane normals (hkl)")
    {
      zonepole = 1;
      screen.repaint();
    }

    if (CMD == "zone axes     [uvw]")
    {
      zonepole = 2;
      screen.repaint();
    }

    if (CMD == "plot both          ")
    {
      zonepole = 3;
      screen.repaint();
    }


    // Acts only after an import, because hklfilepath is compared by reference with the empty
    // literal it started as.
    if (CMD == "edit HKL file" & hklfilepath != "")  //name is stored in hklfilepath
    {
      try
      {
        new EDIT_TXT(hklfilepath, "edit file", 10, 35, true);
      }
      catch (IOException ex)
      {
        System.out.println("I/O error!\n");
      };
    }

    if (CMD == "import HKL file")
    {
      JPanel panel = new JPanel();
      String chosenFile = "?";  

      File dir = new File(".");
      fileChooser.setCurrentDirectory(dir);
      // chosenFile stays "?" when the dialog is cancelled, and nothing is loaded.
      int returnVal = fileChooser.showOpenDialog(panel);

      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
          chosenFile = fileChooser.getSelectedFile().getAbsolutePath();
      }

      if (chosenFile != "?")
      {
        hklfilepath = chosenFile;
        // loadHkl also sets fromHkl, so a later Enter in the orientation field reloads this file.
        loadHkl(hklfilepath);
      }
    }
  }         // actionPerformed()


/////////////////////////////////////////////////////////////////////////////

  void init()
  {
    // Order matters here. screen is created first because tfDmax is filled through
    // screen.formatNumber. loadConfig runs before the control panel is placed because it sets
    // controlsRight. fitZoom comes after setVisible, once the panel has its laid-out size.
    addWindowListener(new JSTEREOGRAMClosure(this));
    screen = new JSTEREOGRAM2(fw, fh);

    font = new Font("Dialog", Font.PLAIN, 10);
    this.setFont(font);
    // A new field replaces the static one each time a frame is built.
    unitCellField = new JTextField(10);
    if (initialUnitCell != "")    //given unit cell
      unitCellField.setText(initialUnitCell);
    else
      unitCellField.setText("5 5 5  90 90 90");

    tfOrient = new JTextField();
    tfOrient.setForeground(Color.red);
    tfHmax = new JTextField();
    tfDmin = new JTextField();
    tfDmax = new JTextField();
    tfRho = new JTextField();
    tfRho.setForeground(Color.red);
    tfPhi = new JTextField();
    tfPhi.setForeground(Color.red);

    // Enter in the orientation field zeroes rho and phi in the fields and sliders, then rebuilds:
    // from the last HKL file if the spots came from one, otherwise by generating.
    tfOrient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        phi = 0;
        rho = 0;
        tfPhi.setText("0");
        tfRho.setText("0");
        phiSlider.setValue(0);
        rhoSlider.setValue(0);
        if (fromHkl)
          loadHkl(hklfilepath);
        else
          refresh();
      }
    }
    );

    tfRho.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The text is truncated to whole degrees. The slider clamps to −180..180, and when its
        // value changes its listener overwrites rho and the field, so typing 200 ends with rho at
        // 180.
        rho = (int)Float.parseFloat(tfRho.getText());
        rhoSlider.setValue(rho);
        newmatrix();
      }
    }
    );

    tfPhi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        phi = (int)Float.parseFloat(tfPhi.getText());
        phiSlider.setValue(phi);
        newmatrix();
      }
    }
    );


    generateButton = new JButton("generate hkl");
    generateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    }
    );

// scrollbars

    zoomSlider = new JSlider();
    zoomSlider.setPaintTrack(true);
    zoomSlider.setPreferredSize(new Dimension(100, 40));
    zoomSlider.setMinimum(10);
    zoomSlider.setMaximum(50);
    zoomSlider.setValue(10);
    zoomSlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Values 10 to 50 scale the fitted radius 1 to 5 times; on a 550-pixel-high panel, a value
        // of 20 gives (int)(20·0.1·550/2 − 5) = 545.
        screen.radius = (int)(zoomSlider.getValue() * 0.1 * Math.min(screen.getSize().width, screen.getSize().height) / 2.0 - 5.0);
        screen.repaint();
      }
    });

    phiSlider = new JSlider();
    phiSlider.setPaintTrack(true);
    phiSlider.setPreferredSize(new Dimension(100, 40));
    phiSlider.setMinimum(-180);
    phiSlider.setMaximum(180);
    phiSlider.setValue(0);
    phiSlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        phi = phiSlider.getValue();
        // The field receives str output with a trailing space, which the later parsing accepts.
        tfPhi.setText(str(phiSlider.getValue()));
        newmatrix();
      }
    });

    rhoSlider = new JSlider();
    rhoSlider.setPaintTrack(true);
    rhoSlider.setPreferredSize(new Dimension(100, 40));
    rhoSlider.setMinimum(-180);
    rhoSlider.setMaximum(180);
    rhoSlider.setValue(0);
    rhoSlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        rho = rhoSlider.getValue();
        tfRho.setText(str(rhoSlider.getValue()));
        newmatrix();
      }
    });


// menues

    JMenuBar mb = new JMenuBar();
    mb.setOpaque(true);
    setJMenuBar(mb);

    JMenu mnFile = new JMenu("File");
    mnFile.setFont(mf);
    addMItem(mnFile, "import HKL file");
    addMItem(mnFile, "edit HKL file");
    addMItem(mnFile, "");
    addMItem(mnFile, "save as GIF");
    addMItem(mnFile, "save as PS");
    addMItem(mnFile, "print");
    addMItem(mnFile, "");
     
    // Standalone frames end the program, while embedded frames only close.
    if (application)   //standalone: Exit, otherwise: Quit
     addMItem(mnFile, "Exit");
    else
     addMItem(mnFile, "Quit");

    mb.add(mnFile);


    JMenu mnOption = new JMenu("Option");
    mnOption.setFont(mf);
    addMItem(mnOption, "reset all");
    addMItem(mnOption, "");
    addMItem(mnOption, "fit to screen");
    addMItem(mnOption, "reset rho");
    addMItem(mnOption, "reset phi");
    addMItem(mnOption, "");
    addMItem(mnOption, "measure angle (hkl)");
    addMItem(mnOption, "measure angle [uvw]");
    addMItem(mnOption, "");
    addMItem(mnOption, "controls left/right");
    
    addMItem(mnOption, "colors");
    addMItem(mnOption, "");
    addMItem(mnOption, "search pole,zone axis");
    mb.add(mnOption);


    JMenu mnPp = new JMenu("Plot");
    mnPp.setFont(mf);
    addMItem(mnPp, "plane normals (hkl)");
    addMItem(mnPp, "zone axes     [uvw]");
    addMItem(mnPp, "plot both          ");
    mb.add(mnPp);

    JMenu mnWulff = new JMenu("Wulff net");
    mnWulff.setFont(mf);
    addMItem(mnWulff, "net On");
    addMItem(mnWulff, "net Off");
    mb.add(mnWulff);

    JMenu mnHalf = new JMenu("Hemisphere");
    mnHalf.setFont(mf);
    addMItem(mnHalf, "upper");
    addMItem(mnHalf, "lower");
    addMItem(mnHalf, "both");
    mb.add(mnHalf);

    JMenu mnIndices = new JMenu("Indices");
    mnIndices.setFont(mf);
    addMItem(mnIndices, "indices On");
    addMItem(mnIndices, "indices Off");
    mb.add(mnIndices);


    orientationBox = new JComboBox();
    orientationBox.addItem("orientation [uvw]");
    orientationBox.addItem("orientation (hkl)");
    orientationBox.setSelectedIndex(0);
    orientationBox.addActionListener(new ActionListener() {
      // Only changes unit_is_uvw and repaints; the orientation is read the new way at the next
      // readInputs, for example from the generate button.
      public void actionPerformed(ActionEvent e) {
        unit_is_uvw = true;
        if (orientationBox.getSelectedIndex() == 1) unit_is_uvw = false;
          screen.repaint();
      }
    }
    );


    // 19 rows, one for each component added below.
    controlPanel.setLayout(new GridLayout(19, 1));
    controlPanel.setSize(100, 500);

    controlPanel.add(new JLabel("unit cell", SwingConstants.CENTER));   //allign center
    controlPanel.add(unitCellField);

    controlPanel.add(orientationBox);

    controlPanel.add(tfOrient);
    tfOrient.setText("0 0 1");

    controlPanel.add(new JLabel(""));


    JPanel hmaxPanel = new JPanel();  //sub-panel for label and inputfield
    hmaxPanel.setLayout(new GridLayout(1, 2));
    hmaxPanel.add(new JLabel("hkl max", SwingConstants.CENTER));   //allign center
    hmaxPanel.add(tfHmax);
    tfHmax.setText("4");
    controlPanel.add(hmaxPanel);

    JPanel dminPanel = new JPanel();  //sub-panel for label and inputfield
    dminPanel.setLayout(new GridLayout(1, 2));
    dminPanel.add(new JLabel("d min", SwingConstants.CENTER));   //allign center
    dminPanel.add(tfDmin);
    tfDmin.setText("0.5");
    controlPanel.add(dminPanel);

    JPanel dmaxPanel = new JPanel();  //sub-panel for label and inputfield
    dmaxPanel.setLayout(new GridLayout(1, 2));
    dmaxPanel.add(new JLabel("d max", SwingConstants.CENTER));   //allign center
    dmaxPanel.add(tfDmax);
    // dMax here is still either the value from setDMaxFromUcell or the initial 5.
    tfDmax.setText(screen.formatNumber(dMax,5,2));
    controlPanel.add(dmaxPanel);

    JPanel rhoPanel = new JPanel();  //sub-panel for label and inputfield
    rhoPanel.setLayout(new GridLayout(1, 2));
    rhoPanel.add(new JLabel("rho", SwingConstants.CENTER));   //allign center
    rhoPanel.add(tfRho);
    tfRho.setText("0");
    controlPanel.add(rhoPanel);

    JPanel phiPanel = new JPanel();  //sub-panel for label and inputfield
    phiPanel.setLayout(new GridLayout(1, 2));
    phiPanel.add(new JLabel("phi", SwingConstants.CENTER));   //allign center
    phiPanel.add(tfPhi);
    tfPhi.setText("0");
    controlPanel.add(phiPanel);

    controlPanel.add(new JLabel(""));
    controlPanel.add(generateButton);
    controlPanel.add(new JLabel(""));
    controlPanel.add(new JLabel("rho", SwingConstants.LEFT));
    controlPanel.add(rhoSlider);
    controlPanel.add(new JLabel("phi", SwingConstants.LEFT));
    controlPanel.add(phiSlider);
    controlPanel.add(new JLabel("zoom", SwingConstants.LEFT));
    controlPanel.add(zoomSlider);

    loadConfig();

    if (!controlsRight) this.getContentPane().add("West", controlPanel);
    else this.getContentPane().add("East", controlPanel);

    this.getContentPane().add("Center", screen);
    setTitle("JWulff  (C)A.Miller");

    setSize(fw + 100, fh);
    setVisible(true);

    fitZoom();
  }          //init

/**
 * Standalone start, with the default cell 5 5 5 90 90 90.
 */
public static void main(String args[])
{
  new JSTEREOGRAM();
}

} //end of class
