/*
 * Writes PostScript page descriptions as text: the file constructor opens one page file, and every
 * line for it goes through psout, while PS100bw and PSimage each write their own separate EPS
 * raster file from packed RGB pixels. Methods ending in DEF emit PostScript procedure definitions.
 * Each matching drawing method pushes its numbers in the order that procedure pops them, so the
 * definition must be in the file before any call to it. FTS, ITS and HEX2 turn numbers into
 * fixed-width or hex text for that output. PSEND writes showpage and closes the stream, and
 * several scratch string fields are shared by the drawing methods.
 */
import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class PSoutput {

    /**
     * Scratch strings reused by many drawing methods to hold formatted numbers; every call
     * overwrites them, so one instance must not be driven from two threads at once. psfile holds
     * the path given to the file constructor.
     */
    String psfile, s1, s2, s3, s4, s5, s6, s7, s8, sx, sy, sr, sf;
    float Pi = 3.1415927f;
    /**
     * Degrees-to-radians factor, pi/180.
     */
    float dtr = 0.01745329f;
    float[][] coord = new float[15][2];
    /**
     * out buffers the bytes for the page file; psf formats lines into it and is what psout and
     * PSOUT print to.
     */
    private OutputStream out;
    private PrintStream psf;

    /**
     * Leaves out and psf null, so only the formatters and the two raster writers, which open their
     * own files, can be used; any method that goes through psout or PSOUT then throws
     * NullPointerException.
     */
    public PSoutput() {
    }

    /**
     * Creates or truncates the file at once; FileNotFoundException propagates if the path cannot
     * be opened. Buffered output reaches the disk when PSEND closes the stream.
     */
    public PSoutput(String file) throws FileNotFoundException {
        psfile = file;
        out = new BufferedOutputStream(new FileOutputStream(psfile));
        psf = new PrintStream(out);
    }

    /**
     * Formats f with exactly dec decimals by truncation, not rounding, then left-pads with spaces
     * to at least nr characters; longer results are not cut. Example FTS(3.14159f, 6, 2): the text
     * is 3.14159, the digits start at index 2, nd = 7 - 2 - 2 = 3 extra digits, so it is cut to
     * 3.14 and padded to two spaces plus 3.14. FTS(5f, 6, 2): 5.0 has nd = -1, so one zero is
     * added, giving 5.00.
     */
    public String FTS(float f, int nr, int dec) {
        String s = Float.toString(f);
        // A value below 0.001 or from 10^7 up comes in E notation, which is written out plainly.
        if (s.indexOf("E") != -1) s = new BigDecimal(s).setScale(dec, RoundingMode.DOWN).toPlainString();
        // i is the index just after the decimal point.
        int i = s.lastIndexOf(".") + 1;
        int nd = s.length() - i - dec;
        if (nd > 0) {
            // Truncates, so 2.999 with dec 2 gives 2.99; a leading minus sign is kept.
            s = s.substring(0, i + dec);
        } else if (nd < 0) {
            for (int j = 0; j < Math.abs(nd); j++) {
                s = s + "0";
            }
        }
        int nrm = s.length();
        // nr is only a minimum width; the padding lines up columns and separates numbers that are
        // joined without a space.
        if (nrm < nr) {
            for (int j = 0; j < nr - nrm; j++) {
                s = " " + s;
            }
        }
        return s;
    }

    /**
     * Returns a byte value as two hex digits for readhexstring data, clamping anything at or below
     * 0 to 00 and anything at or above 255 to FF. Example 171: 171 / 16 = 10 and 171 % 16 = 11,
     * giving ab. Mixed letter case is fine because PostScript hex input accepts both.
     */
    String HEX2(int i) {
        String b = "00";
        final String[] DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
        if (i <= 0) {
            b = "00";
        } else if (i >= 255) {
            b = "FF";
        } else {
            int c1 = i / 16;
            int c2 = i % 16;
            b = DIGITS[c1] + DIGITS[c2];
        }
        return b;
    }

    /**
     * Right-aligns i in a field of nr characters by adding leading spaces. If the number already
     * has nr or more characters, no padding is added. Example ITS(250, 6) gives three spaces
     * followed by 250.
     */
    public String ITS(int i, int nr) {
        String s = Integer.toString(i);
        int nrm = s.length();
        for (int j = 0; j < nr - nrm; j++) {
            s = " " + s;
        }
        return s;
    }

    public String ITS0(int i) {
        return Integer.toString(i);
    }

    /**
     * Writes a standalone EPS file with a fixed 100 by 100 grayscale image built from icoord.
     * icoord must hold at least 10000 packed 0xRRGGBB pixels, row by row from the top. It does not
     * use the page stream, and if the file cannot be opened it prints a message and returns
     * without writing.
     */
    public void PS100bw(String CoordFileName, int[] icoord) {
        OutputStream OS = null;
        try {
            OS = new BufferedOutputStream(new FileOutputStream(CoordFileName));
        } catch (Exception e) {
            System.out.println("Unable to open " + CoordFileName);
            return;
        }
        PrintStream coordStream = new PrintStream(OS);
        coordStream.println("%!PS-Adobe-3.0 EPSF-3.0");
        coordStream.println("%%BoundingBox: 0 0 598 840");
        // The image matrix [100 0 0 -100 0 0] maps the samples onto the unit square with y
        // flipped, so row 0 is drawn at the top. After the 400 scale and the 50 700 translate, the
        // picture covers x 50 to 450 and y 700 down to 300.
        coordStream.println("50 700 translate ");
        // picstr holds 100 bytes, so each readhexstring call reads exactly one image row.
        coordStream.println("/picstr 100 string def");
        coordStream.println("400 400 scale");
        coordStream.println("100 100 8");
        coordStream.println("[100 0 0 -100 0 0]");
        coordStream.println("{currentfile picstr readhexstring pop} image");
        for (int n = 0; n < 10000; n++) {
            int i = icoord[n];
            int rc = (i >> 16) & 0xff;
            int gc = (i >> 8) & 0xff;
            int bc = (i) & 0xff;
            // Gray is the plain mean of the three channels; pure red 255,0,0 gives 85, written as
            // 55.
            int ac = (rc + gc + bc) / 3;
            coordStream.print(HEX2(ac));
        }
        coordStream.println("showpage");
        try {
            // Closing the buffered stream flushes the pending bytes to the file.
            OS.close();
        } catch (IOException e) {
            System.out.println("Unable to close tmp/screencoord");
        }
        System.out.println("PS100bw - done");
    }

    /**
     * Defines arrow, which takes tailx taily tipx tipy thickness headthickness headlength and
     * builds, without painting, a closed arrow outline. It translates to the tail, rotates to the
     * tail-to-tip angle, and traces a shaft up to base = length minus headlength, then the head to
     * the tip. The caller then adds fill or stroke. The saved matrix is set back at the end so the
     * rotation does not leak into later drawing, and arrowdict keeps the temporary names out of
     * the user dictionary.
     */
    public void PSARROWDEF() {
        psout("/arrowdict 14 dict def               ");
        psout("arrowdict begin                      ");
        psout("/mtrx matrix def                     ");
        psout("end                                  ");
        psout("/arrow                               ");
        psout("{arrowdict begin                     ");
        psout("/headlength exch def                 ");
        psout("/halfheadthickness exch 2 div def    ");
        psout("/halfthickness exch 2 div def        ");
        psout("/tipy exch def /tipx exch def        ");
        psout("/taily exch def /tailx exch def      ");
        psout("/dx tipx tailx sub def               ");
        psout("/dy tipy taily sub def               ");
        psout("/arrowlength dx dx mul dy dy mul add ");
        psout("sqrt def                             ");
        psout("/angle dy dx atan def                ");
        psout("/base arrowlength headlength sub def ");
        psout("/savematrix mtrx currentmatrix def   ");
        psout("tailx taily translate                ");
        psout("angle rotate                         ");
        psout("0 halfthickness neg moveto           ");
        psout("base halfthickness neg lineto        ");
        psout("base halfheadthickness neg lineto    ");
        psout("arrowlength 0 lineto                 ");
        psout("base halfheadthickness lineto        ");
        psout("base halfthickness lineto            ");
        psout("0 halfthickness lineto               ");
        psout("closepath                            ");
        psout("savematrix setmatrix end } def       ");
    }

    /**
     * Draws a shaded sphere through atom, which PSATOMDEF must define first. The eight pushed
     * numbers become xm ym radius color nstep xl yl cont in that order, so col is the number of
     * shading steps and xl, yl are the highlight offset as fractions of the radius. The outline
     * gray is color minus 0.2, floored at 0, so color 0.1 gives 0.0.
     */
    public void PSATOM(float x, float y, float radius, float color, float col, float xl, float yl) {
        float col1 = Math.max((float) (color - 0.2), 0.0f);
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2) + " " + FTS(color, 6, 2)
                + " " + FTS(col, 6, 2) + " " + FTS(xl, 6, 2) + " " + FTS(yl, 6, 2) + " " + FTS(col1, 6, 2) + " atom");
    }

    /**
     * Colored variant for coloratom from PSATOMDEF_C. Only the hue of col3 is used, because
     * saturation and brightness are set inside the procedure; col is again the step count.
     */
    public void PSATOMC(float x, float y, float radius, float col, float xl, float yl, Color col3) {
        float col2;
        float[] cvec = new float[3];
        Color.RGBtoHSB(col3.getRed(), col3.getGreen(), col3.getBlue(), cvec);
        col2 = cvec[0];
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2) + " " + FTS(col2, 6, 2)
                + " " + FTS(col, 6, 2) + " " + FTS(xl, 6, 2) + " " + FTS(yl, 6, 2) + " coloratom");
    }

    /**
     * Defines atom. It clips to the circle, moves the origin to the center plus the highlight
     * offset, and fills discs of radius RL that shrink by 0.9 on each pass while the gray rises
     * from color to 1 in steps of (1 - color) / nstep, so the lightest spot sits at the offset. RL
     * adds the offset distance to the radius so the first, darkest disc still covers the whole
     * clipped circle after the shift. Example color 0.5, nstep 5: step 0.1, grays 0.5, 0.6 and on
     * toward 1.0. The outline is stroked after grestore, so the clip no longer limits it.
     */
    public void PSATOMDEF() {
        psout("/atom                                              ");
        psout("{ /cont exch def                                   ");
        psout("  /yl exch def                                     ");
        psout("  /xl exch def                                     ");
        psout("  /nstep exch def                                  ");
        psout("  /color exch def                                  ");
        psout("  /radius exch def                                 ");
        psout("  /ym exch def                                     ");
        psout("  /xm exch def                                     ");
        psout("  /xl xl radius mul def                            ");
        psout("  /yl yl radius mul def                            ");
        psout("  /r1 xl xl mul yl yl mul add sqrt def             ");
        psout("  /RL radius r1 add def                            ");
        psout("  /step 1 color sub nstep div def                  ");
        psout("gsave newpath xm ym radius 0 360 arc closepath  clip                   ");
        psout("xm ym translate xl yl translate                                        ");
        psout("color step 1 {setgray 0.9 0.9 scale 0 0 RL 0 360 arc fill} for         ");
        psout("grestore 0.5 setlinewidth cont setgray xm ym radius 0 360 arc stroke} def ");
    }

    /**
     * Same layout as atom without the outline-gray operand. Pass i, from 1 to nstep, sets full
     * saturation and brightness 0.2 + 0.05 i on the given hue, so the later, smaller discs get
     * brighter; i = 16 reaches brightness 1.0. The outline is always black.
     */
    public void PSATOMDEF_C() {
        psout("/coloratom                                         ");
        psout("{ /yl exch def                                     ");
        psout("  /xl exch def                                     ");
        psout("  /nstep exch def                                  ");
        psout("  /color exch def                                  ");
        psout("  /radius exch def                                 ");
        psout("  /ym exch def                                     ");
        psout("  /xm exch def                                     ");
        psout("  /xl xl radius mul def                            ");
        psout("  /yl yl radius mul def                            ");
        psout("  /r1 xl xl mul yl yl mul add sqrt def             ");
        psout("  /RL radius r1 add def                            ");
        psout(" /setcol {/i exch def                              ");
        psout("          /b 0.2 0.05 i mul add def                ");
        psout("          color 1 b sethsbcolor } def              ");
        psout("gsave newpath xm ym radius 0 360 arc closepath  clip                   ");
        psout("xm ym translate xl yl translate                                        ");
        psout("1 1 nstep{setcol 0.9 0.9 scale 0 0 RL 0 360 arc fill} for              ");
        psout("grestore 0.5 setlinewidth 0 setgray xm ym radius 0 360 arc stroke} def ");
    }

    /**
     * Writes the opening lines; st1 and st2 land in PostScript comments, so they are never
     * interpreted.
     */
    public void PSBEGIN(String st1, String st2) {
        psout("%!  " + st1);
        psout("%   " + st2);
        psout("%%BoundingBox 0 0 598 840");
    }

    /**
     * Draws a shaded bond from (x1,y1) to (x2,y2) through bond from PSBONDDEF, using three
     * decimals where most methods here use two; c is the gray of the light core.
     */
    public void PSBOND(float x1, float y1, float x2, float y2, float width, float c) {
        psout(FTS(x1, 6, 3) + " " + FTS(y1, 6, 3) + " " + FTS(x2, 6, 3) + " " + FTS(y2, 6, 3)
                + " " + FTS(width, 6, 3) + " " + FTS(c, 6, 3) + " bond");
    }

    /**
     * Defines bond. For gray values from 0 up to col in steps of 0.05, it strokes the segment
     * again, each time after cutting the width by 0.92, so a dark, wide edge fades to a light,
     * narrow core. bondstart first stacks shrinking discs, starting at radius 0.47 width, at the
     * start point as a rounded end. Example col 0.8: 17 passes, the last line about 0.24 of the
     * given width. width is redefined in the dictionary, so grestore does not bring it back.
     */
    public void PSBONDDEF() {
        psout("/bond              ");
        psout("{ /col exch def    ");
        psout("  /width exch def  ");
        psout("  /y2 exch def     ");
        psout("  /x2 exch def     ");
        psout("  /y1 exch def     ");
        psout("  /x1 exch def     ");
        psout("  /reduce {/width width 0.92 mul def width setlinewidth }def       ");
        psout("  /bondstart                                                       ");
        psout("  { /r width 0.47 mul def                                          ");
        psout("    /red_uce {/r r 0.92 mul def} def                               ");
        psout("    0 0.05 col{setgray x1 y1 r 0 360 arc fill red_uce} for} def    ");
        psout("  bondstart gsave                                                  ");
        psout("  0 0.05 col {setgray reduce x1 y1 moveto x2 y2 lineto stroke} for ");
        psout("  grestore } def                                                   ");
    }

    /**
     * Colored bond with exactly 20 passes. Pass i sets saturation 1.4 - i/20 and brightness 1 -
     * 1/i on the given hue, so brightness runs 0, 0.5 and on up to 0.95 while saturation falls
     * from 1.35 to 0.4. The operand order matches bond, with a hue in place of the gray.
     */
    public void PSBONDDEF_C() {
        psout("/colorbond         ");
        psout("{ /color exch def  ");
        psout("  /width exch def  ");
        psout("  /y2 exch def     ");
        psout("  /x2 exch def     ");
        psout("  /y1 exch def     ");
        psout("  /x1 exch def     ");
        psout("  /reduce {/width width 0.92 mul def width setlinewidth }def  ");
        psout(" /setcol {/i exch def                                         ");
        psout("          /b2 21 i sub def                                    ");
        psout("          /b1  1 i div def                                    ");
        psout("          /s 1.4 i 20 div sub def                             ");
        psout("          /b 1 b1 sub def                                     ");
        psout("          color s b sethsbcolor } def                         ");
        psout("  /bondstart                                                  ");
        psout("  { /r width 0.47 mul def                                     ");
        psout("    /red_uce {/r r 0.92 mul def} def                          ");
        psout("    1 1 20{setcol x1 y1 r 0 360 arc fill red_uce} for} def    ");
        psout("  bondstart gsave                                             ");
        psout("  1 1 20 {setcol reduce x1 y1 moveto x2 y2 lineto stroke} for ");
        psout("  grestore } def                                              ");
    }

    /**
     * Draws a rectangle with lower-left corner (x,y), width s*xs and height s*ys, inside its own
     * gsave and grestore. mode 1 fills, mode 0 strokes with line width wd, and mode 2 emits clip;
     * any other mode only builds the path. Example s 2, xs 10, ys 5: the path goes up 10, right
     * 20, down 10 and left 20.
     */
    public void PSBOX(float s, float xs, float ys, float x, float y, float gr, float wd, int mode) {
        PSSAVE();
        psout("newpath");
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + "  moveto");
        sx = FTS(s * xs, 6, 2);
        sy = FTS(s * ys, 6, 2);
        psout("0 " + sy + " rlineto");
        psout(sx + " 0  rlineto");
        // The string "-" is prefixed textually to the size without its padding, so a negative size
        // yields "--", which PostScript cannot parse. Sizes must be non-negative.
        psout("0 -" + sy.trim() + " rlineto");
        psout("-" + sx.trim() + " 0  rlineto");
        psout("closepath");
        // A gr above 1 writes no setgray, so the current color is kept.
        PSSETGRAY(gr);
        if (mode == 1) {
            psout("fill");
        }
        if (mode == 0) {
            sx = FTS(wd, 4, 2);
            psout(sx + " setlinewidth");
            psout("stroke");
        }
        if (mode == 2) {
            psout("clip");
        }
        PSRESTORE();
    }

    /**
     * Shows str at height y, at x = (RM - LM - stringwidth) / 2, which is worked out on the
     * PostScript stack. Example LM 50, RM 550 and a text 100 wide: x = (500 - 100) / 2 = 200. LM
     * and RM are dictionary entries, so they stay defined after the grestore. str goes between
     * parentheses unchanged, so parentheses and backslashes in it must already be in PostScript
     * string form.
     */
    public void PSCENTERTEXT(float margin1, float margin2, float y, float gr, String str) {
        PSSAVE();
        s1 = FTS(margin1, 5, 2);
        PSMARGIN("LM " + s1);
        s1 = FTS(margin2, 5, 2);
        PSMARGIN("RM " + s1);
        psout("RM LM sub");
        psout("(" + str + ") stringwidth pop sub");
        psout("2 div ");
        s1 = FTS(y, 5, 2);
        psout(s1 + " moveto");
        PSSETGRAY(gr);
        psout("(" + str + ") show");
        PSRESTORE();
    }

    /**
     * The rotation comes before the translate, so x and y are measured along the rotated axes; y
     * is then used again as the baseline in that frame.
     */
    public void PSCENTERTEXT_V(float margin1, float margin2, float x, float y, float gr, String str) {
        PSSAVE();
        psout(" 90 rotate " + FTS(x, 5, 2) + " " + FTS(y, 5, 2) + " translate");
        s1 = FTS(margin1, 5, 2);
        PSMARGIN("LM " + s1);
        s1 = FTS(margin2, 5, 2);
        PSMARGIN("RM " + s1);
        psout("RM LM sub");
        psout("(" + str + ") stringwidth pop sub");
        psout("2 div ");
        s1 = FTS(y, 5, 2);
        psout(s1 + " moveto");
        PSSETGRAY(gr);
        psout("(" + str + ") show");
        PSRESTORE();
    }

    /**
     * Strokes a circle outline through circle from PSCIRCLEDEF; col is the gray and s the line
     * width.
     */
    public void PSCIRCLE(float x, float y, float rad, float col, float s) {
        psout(FTS(col, 6, 2) + " " + FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(rad, 6, 2)
                + " " + FTS(s, 6, 2) + " circle");
    }

    /**
     * Draws a circle of radius rad centered at (x+xs, y+ys). It redefines doACircle on every call
     * as a circle around the origin, then translates to the center. mode 0 strokes and mode 1
     * fills, both in gray col with width wd inside gsave and grestore. mode 2 only adds the circle
     * to the path and leaves the gsave open, so the caller must write the matching grestore.
     */
    public void PSCIRCLE2(float x, float y, float rad, float xs, float ys, float col, float wd, int mode) {
        PSSAVE();
        // The fresh path matters because PSLINEWIDTH below also emits stroke, which then has an
        // empty path to paint.
        PSPATH();
        if (mode == 0) {
            sf = "stroke";
        }
        if (mode == 1) {
            sf = "fill";
        }
        if (mode == 2) {
            sf = "";
        }
        psout("/doACircle");
        sr = FTS(rad, 6, 2);
        psout("{ 0 0 " + sr + " 0 360 arc " + sf + " } def");
        if (mode < 2) {
            PSSETGRAY(col);
            PSLINEWIDTH(wd);
        }
        sx = FTS(x + xs, 6, 2);
        sy = FTS(y + ys, 6, 2);
        psout(sx + " " + sy + " translate doACircle");
        if (mode < 2) {
            PSRESTORE();
        }
    }

    /**
     * Defines circle, popping width radius y x c, the reverse of what PSCIRCLE pushes.
     */
    public void PSCIRCLEDEF() {
        psout("/circle");
        psout("{/width  exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout(" /c      exch def");
        psout("c setgray width setlinewidth x y radius 0 360 arc stroke } def");
    }

    public void PSCLIP(String str) {
        psout("  clip");
    }

    /**
     * Defines cliparea, which builds a closed rectangle path from x1 y1 x2 y2 without clipping;
     * the caller adds clip or a painting operator. Its four names live in clipdict, so they do not
     * overwrite the x1 or y2 that other procedures use.
     */
    public void PSCLIPAREA_DEF() {
        psout("/clipdict 8 dict def     ");
        psout("/cliparea                ");
        psout("{ clipdict begin         ");
        psout("/y2 exch def /x2 exch def");
        psout("/y1 exch def /x1 exch def");
        // PSPATH writes newpath into the procedure body, so it runs each time cliparea is called.
        PSPATH();
        psout("x1 y1 moveto x2 y1 lineto");
        psout("x2 y2 lineto x1 y2 lineto");
        psout("closepath                ");
        psout("end                      ");
        psout("} bind def               ");
    }

    /**
     * Defines colorline, a straight line stroked in an HSB color; its operands are x1 y1 x2 y2
     * width h s b.
     */
    public void PSCOLORLINEDEF() {
        psout("/colorline");
        psout("{/b      exch def");
        psout(" /s      exch def");
        psout(" /h      exch def");
        psout(" /width  exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("width setlinewidth h s b sethsbcolor         ");
        psout("newpath x1 y1 moveto x2 y2 lineto stroke} def");
    }

    /**
     * Defines centerdash, which takes a dash array and sets it with an offset that makes the
     * pattern symmetric along the current path, whose length comes from pathlength. An array with
     * an odd number of entries doubles its period, because PostScript repeats it with on and off
     * swapped. n counts the full periods that fit once the final gap is set aside, and endpart is
     * half of what is left. Example [6 4] on a 100-unit path: period 10, first 6, last 4, n = 96
     * idiv 10 = 9, endpart = (100 - 90 - 4) / 2 = 3, offset 3, so both ends show 3 units of dash.
     */
    public void PSDASHDEF() {
        psout("/centerdash                                           ");
        psout("{ /pattern exch def                                   ");
        psout("/pathlen pathlength def                               ");
        psout("/patternlength 0 def                                  ");
        psout("pattern                                               ");
        psout("{ patternlength add /patternlength exch def } forall  ");
        psout("pattern length 2 mod 0 ne                             ");
        psout("{ /patternlength patternlength 2 mul def } if         ");
        psout("/first pattern 0 get def                              ");
        psout("/last patternlength first sub def                     ");
        psout("/n pathlen last sub patternlength idiv def            ");
        psout("/endpart pathlen patternlength n mul sub              ");
        psout(" last sub 2 div def                                   ");
        psout("/offset first endpart sub def                         ");
        psout("pattern offset setdash } def                          ");
        // pathlength flattens the current path, replacing it with line segments, and sums the
        // segment lengths through pathforall. The closepath handler adds the distance back to the
        // last moveto point. centerdash can call it although it is defined later, because the name
        // is looked up when centerdash runs.
        psout("/pathlength                                           ");
        psout("{ flattenpath /dist 0 def                             ");
        psout("{ /yfirst exch def /xfirst exch def                   ");
        psout("/ymoveto yfirst def /xmoveto xfirst def }             ");
        psout("{ /ynext exch def /xnext exch def                     ");
        psout("/dist dist ynext yfirst sub dup mul                   ");
        psout(" xnext xfirst sub dup mul add sqrt add def            ");
        psout("/yfirst ynext def /xfirst xnext def }                 ");
        psout("{}                                                    ");
        psout("{ /ynext ymoveto def /xnext xmoveto def               ");
        psout("/dist dist ynext yfirst sub dup mul                   ");
        psout(" xnext xfirst sub dup mul add sqrt add def            ");
        psout("/yfirst ynext def /xfirst xnext def }                 ");
        psout("pathforall dist } def                                 ");
    }

    /**
     * Defines disc: filled with gray col and outlined in black at width 0.5.
     */
    public void PSDISCDEF() {
        psout("/disc");
        psout("{/col  exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout("col setgray x y radius 0 360 arc fill                      ");
        psout("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");
    }

    /**
     * Like disc, but filled with the HSB color h s b.
     */
    public void PSDISCDEF_C() {
        psout("/colordisc");
        psout("{/b      exch def");
        psout(" /s      exch def");
        psout(" /h      exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout("h s b sethsbcolor x y radius 0 360 arc fill                ");
        psout("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");
    }

    /**
     * Converts the RGB of col1 to the hue, saturation and brightness that colordisc expects.
     */
    public void PSDISC_C(float x, float y, float radius, Color col1) {
        float[] cvec = new float[3];
        Color.RGBtoHSB(col1.getRed(), col1.getGreen(), col1.getBlue(), cvec);
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2) + " "
                + FTS(cvec[0], 6, 2) + " " + FTS(cvec[1], 6, 2) + " "
                + FTS(cvec[2], 6, 2) + " colordisc");
    }

    /**
     * Draws an empty disc through edisc from PSEDISCDEF: a white fill with a black outline.
     */
    public void PSEDISC(float x, float y, float radius, float col) {
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2)
                + " " + FTS(col, 6, 2) + " edisc");
    }

    public void PSEDISCDEF() {
        psout("/edisc");
        psout("{/col    exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout("1 setgray x y radius 0 360 arc fill                        ");
        psout("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");
    }

    /**
     * Defines edisc_c: a white fill with an outline in the HSB color h s b.
     */
    public void PSEDISCDEF_C() {
        psout("/edisc_c");
        psout("{/b      exch def");
        psout(" /s      exch def");
        psout(" /h      exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout("1 setgray x y radius 0 360 arc fill                                ");
        psout("0.5 setlinewidth h s b sethsbcolor x y radius 0 360 arc stroke} def");
    }

    /**
     * Pushes 0 for hue, saturation and brightness, so the outline comes out black.
     */
    public void PSEDISC_C(float x, float y, float radius, int n) {
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2)
                + " " + FTS(0, 6, 2) + " " + FTS(0, 6, 2) + " " + FTS(0, 6, 2) + " edisc_c");
    }

    /**
     * Draws a quadrilateral with a white fill and a black outline through doefacet4.
     */
    public void PSEFACET(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        psout(FTS(x1, 6, 2) + " " + FTS(y1, 6, 2) + " " + FTS(x2, 6, 2) + " " + FTS(y2, 6, 2)
                + " " + FTS(x3, 6, 2) + " " + FTS(y3, 6, 2) + " " + FTS(x4, 6, 2) + " "
                + FTS(y4, 6, 2) + " doefacet4");
    }

    /**
     * The corners are traced in the given order and back to the first, once to fill and once to
     * stroke.
     */
    public void PSEFACETDEF() {
        psout("/doefacet4");
        psout("{/y4     exch def");
        psout(" /x4     exch def");
        psout(" /y3     exch def");
        psout(" /x3     exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("1 setgray x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
        psout("0 setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
    }

    /**
     * Ends the page and closes the output; closing flushes the buffered bytes to the file. A
     * failure on close is ignored, so nothing signals an incomplete file.
     */
    public void PSEND() {
        psout("showpage");

        try {
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Fills a quadrilateral with gray col and outlines it 0.2 darker, floored at 0, through
     * dofacet4; col 0.7 gives an outline of 0.5.
     */
    public void PSFACET(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float col) {
        float cont = Math.max((float) (col - 0.2), 0.0f);
        psout(FTS(x1, 6, 2) + " " + FTS(y1, 6, 2) + " " + FTS(x2, 6, 2) + " " + FTS(y2, 6, 2)
                + " " + FTS(x3, 6, 2) + " " + FTS(y3, 6, 2) + " " + FTS(x4, 6, 2) + " "
                + FTS(y4, 6, 2) + " " + FTS(col, 6, 2) + " " + FTS(cont, 6, 2) + " dofacet4");
    }

    public void PSFACETDEF() {
        psout("/dofacet4");
        psout("{/cont   exch def");
        psout(" /gray   exch def");
        psout(" /y4     exch def");
        psout(" /x4     exch def");
        psout(" /y3     exch def");
        psout(" /x3     exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("gray setgray x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
        psout("cont setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
    }

    /**
     * Defines dofacet4c: a quadrilateral filled in the HSB color h s b with a black outline.
     */
    public void PSFACETDEF_C() {
        psout("/dofacet4c");
        psout("{/b      exch def");
        psout(" /s      exch def");
        psout(" /h      exch def");
        psout(" /y4     exch def");
        psout(" /x4     exch def");
        psout(" /y3     exch def");
        psout(" /x3     exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("h s b sethsbcolor x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
        psout("0 setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
    }

    /**
     * Converts col3 to HSB for dofacet4c, which expects the three values after the eight corner
     * coordinates.
     */
    public void PSFACET_C(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Color col3) {
        float[] cvec = new float[3];
        Color.RGBtoHSB(col3.getRed(), col3.getGreen(), col3.getBlue(), cvec);
        psout(FTS(x1, 6, 2) + " " + FTS(y1, 6, 2) + " " + FTS(x2, 6, 2) + " " + FTS(y2, 6, 2)
                + " " + FTS(x3, 6, 2) + " " + FTS(y3, 6, 2) + " " + FTS(x4, 6, 2) + " "
                + FTS(y4, 6, 2) + " " + FTS(cvec[0], 6, 2) + FTS(cvec[1], 6, 2) + FTS(cvec[2], 6, 2) + " dofacet4c");
    }

    /**
     * Draws a filled disc through fdisc from PSFDISCDEF.
     */
    public void PSFDISC(float x, float y, float radius, float col) {
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2)
                + " " + FTS(col, 6, 2) + " fdisc");
    }

    /**
     * Defines fdisc: a gray disc with a black outline, then a thin white ring one unit outside it
     * that sets the disc apart from whatever it overlaps.
     */
    public void PSFDISCDEF() {
        psout("/fdisc");
        psout("{/col    exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout(" /r2 radius 1 add def                                  ");
        psout("col setgray x y radius 0 360 arc fill                  ");
        psout("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke ");
        psout("0.3 setlinewidth 1 setgray x y r2 0 360 arc stroke} def");
    }

    public void PSFDISCDEF_C() {
        psout("/fdisc_c");
        psout("{/b      exch def");
        psout(" /s      exch def");
        psout(" /h      exch def");
        psout(" /radius exch def");
        psout(" /y      exch def");
        psout(" /x      exch def");
        psout(" /r2 radius 1 add def                                  ");
        psout("h s b sethsbcolor x y radius 0 360 arc fill            ");
        psout("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke ");
        psout("0.3 setlinewidth 1 setgray x y r2 0 360 arc stroke} def");
    }

    /**
     * Pushes 0 for hue, saturation and brightness, so the fill is black.
     */
    public void PSFDISC_C(float x, float y, float radius, int n) {
        psout(FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " " + FTS(radius, 6, 2)
                + " " + FTS(0, 6, 2) + " " + FTS(0, 6, 2) + " " + FTS(0, 6, 2) + " fdisc_c");
    }

    /**
     * Selects font at size points. The name must be a font the interpreter knows or one that
     * PSSYMBOLDEF defines, such as Times-Roman-Scand.
     */
    public void PSFONT(String font, float size) {
        s1 = FTS(size, 4, 2);
        psout("/" + font + " findfont " + s1 + " scalefont setfont");
    }

    /**
     * Defines fractionshow, which takes numerator and denominator strings and shows them from the
     * current point: a raised small numerator, a separator glyph in the regular font, then a small
     * denominator. The small font is the current one scaled 0.65 wide and 0.6 high. height is the
     * top of the glyph 1, taken as the fourth value from pathbbox. The numerator is raised by 0.4
     * of it, and the point moves back down before the separator.
     */
    public void PSFRACTIONDEF() {
        psout("/fractiondict 5 dict def                  ");
        psout("/fractionshow                             ");
        psout("{ fractiondict begin                      ");
        psout("/denominator exch def                     ");
        psout("/numerator exch def                       ");
        psout("/regularfont currentfont def              ");
        psout("/fractionfont currentfont [.65 0 0 .6 0 0]");
        psout("makefont def                              ");
        // These gsave and grestore lines go into the procedure body; they keep the charpath used
        // for measuring from changing the current path and point.
        PSSAVE();
        PSPATH();
        psout("0 0 moveto                                ");
        psout("(1) true charpath                         ");
        psout("flattenpath pathbbox                      ");
        psout("/height exch def pop pop pop              ");
        PSRESTORE();
        psout("0 .4 height mul rmoveto                   ");
        psout("fractionfont setfont numerator show       ");
        psout("0 .4 height mul neg rmoveto               ");
        psout("regularfont setfont (\u00a4) show           ");
        psout("fractionfont setfont denominator show     ");
        psout("regularfont setfont end } def             ");
    }

    /**
     * Strokes a line through doline. The width keeps one decimal and is truncated, so 0.25 becomes
     * 0.2, while the gray uses a field five wide with two decimals.
     */
    public void PSLINE(float x1, float y1, float x2, float y2, float width, float col) {
        psout(FTS(x1, 6, 2) + " " + FTS(y1, 6, 2) + " " + FTS(x2, 6, 2) + " " + FTS(y2, 6, 2) + " " + FTS(width, 3, 1) + " " + FTS(col, 5, 2) + "  doline");
    }

    public void PSLINEDEF() {
        psout("/doline");
        psout("{/gray   exch def");
        psout(" /width  exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("gray setgray width setlinewidth              ");
        psout("newpath x1 y1 moveto x2 y2 lineto stroke} def");
    }

    /**
     * Emits setlinewidth followed by stroke, so it also paints and clears whatever path is
     * current.
     */
    public void PSLINEWIDTH(float x) {
        s1 = FTS(x, 4, 2);
        psout(s1 + " setlinewidth stroke");
    }

    /**
     * str must be a name followed by its value; LM 50.00 becomes /LM 50.00 def.
     */
    public void PSMARGIN(String str) {
        psout("/" + str + " def");
    }

    /**
     * Same as psout; both print one line to the page file.
     */
    public void PSOUT(String st1) {
        psf.println(st1);
    }

    public void PSPATH() {
        psout("newpath");
    }

    /**
     * Strokes the outline of the axis-aligned rectangle with corners (x1,y1) and (x2,y2) in gray
     * col.
     */
    public void PSRECTANGLE(float x1, float y1, float x2, float y2, float col, float width) {
        psout(FTS(x1, 6, 2) + " " + FTS(y1, 6, 2) + " " + FTS(x2, 6, 2)
                + " " + FTS(y2, 6, 2) + " " + FTS(col, 6, 2)
                + " " + FTS(width, 6, 2) + " rectangle");
    }

    public void PSRECTANGLEDEF() {
        psout("/rectangle");
        psout("{/width  exch def");
        psout(" /col    exch def");
        psout(" /y2     exch def");
        psout(" /x2     exch def");
        psout(" /y1     exch def");
        psout(" /x1     exch def");
        psout("width setlinewidth col setgray newpath  x1 y1 moveto");
        psout("x2 y1 lineto x2 y2 lineto x1 y2 lineto x1 y1 lineto closepath stroke } def");
    }

    public void PSRESTORE() {
        psout("grestore");
    }

    public void PSROTATE(float x) {
        s1 = FTS(x, 6, 2);
        psout(s1 + " rotate");
    }

    public void PSSAVE() {
        psout("gsave");
    }

    public void PSSCALE(float x1, float y1) {
        s1 = FTS(x1, 6, 2);
        s2 = FTS(y1, 6, 2);
        psout(s1 + " " + s2 + " scale");
    }

    /**
     * Writes setgray only for x up to 1, so a caller can pass a larger value to keep the current
     * color. Negative values are written as they are.
     */
    public void PSSETGRAY(float x) {
        if (x <= 1.0f) {
            s1 = FTS(x, 4, 2);
            psout(s1 + " setgray");
        }
    }

    /**
     * Defines ReEncodeSmall and uses it to create Times-Roman-Scand and Helvetica-Bold-Scand,
     * copies of the base fonts whose encodings put the listed accented glyphs at the given octal
     * codes. Every entry of the base font dictionary except FID is copied, and the Encoding array
     * is copied before it changes, so the base font stays as it was. aload spreads the code and
     * name pairs on the stack, and repeat stores one pair per pass. It must run before PSFONT
     * selects either new name.
     */
    public void PSSYMBOLDEF() {
        psout("%%BeginResource: procset ReEncodeSmall           ");
        psout("/reencsmalldict 12 dict def                      ");
        psout("/ReEncodeSmall                                   ");
        psout("{reencsmalldict begin                            ");
        psout("  /newcodesandnames exch def                     ");
        psout("  /newfontname exch def                          ");
        psout("  /basefontname exch def                         ");
        psout("  /basefontdict basefontname findfont def        ");
        psout("  /newfont basefontdict maxlength dict def       ");
        psout("  basefontdict                                   ");
        psout("  {exch dup /FID ne                              ");
        psout("    {dup /Encoding eq                            ");
        psout("      {exch dup length array copy                ");
        psout("        newfont 3 1 roll put}                    ");
        psout("      {exch newfont 3 1 roll put}                ");
        psout("      ifelse                                     ");
        psout("    }                                            ");
        psout("    {pop pop}                                    ");
        psout("    ifelse                                       ");
        psout("    } forall                                     ");
        psout("  newfont /FontName newfontname put              ");
        psout("  newcodesandnames aload pop                     ");
        psout("  newcodesandnames length 2 idiv                 ");
        psout("  {newfont /Encoding get 3 1 roll put}           ");
        psout("  repeat                                         ");
        psout("  newfontname newfont definefont pop             ");
        psout("  end                                            ");
        psout("} def                                            ");
        psout("%%EndResource                                    ");
        psout("%%BeginSetup      ");
        psout("/#copies 1 def    ");
        psout("/scandvec [       ");
        psout("8#260 /Degree     ");
        psout("8#300 /Agrave     ");
        psout("8#305 /Aring      ");
        psout("8#311 /Eacute     ");
        psout("8#321 /Ntilde     ");
        psout("8#322 /Ograve     ");
        psout("8#323 /Oacute     ");
        psout("8#324 /Ocircumflex");
        psout("8#325 /Otilde     ");
        psout("8#330 /Oslash     ");
        psout("8#331 /Ugrave     ");
        psout("8#332 /Uacute     ");
        psout("8#333 /Ucircumflex");
        psout("8#334 /Udieresis  ");
        psout("8#340 /agrave     ");
        psout("8#341 /aacute     ");
        psout("8#344 /adieresis  ");
        psout("8#347 /ccedilla   ");
        psout("8#361 /ntilde     ");
        psout("8#362 /ograve     ");
        psout("8#364 /ocircumflex");
        psout("8#370 /oslash     ");
        psout("] def             ");
        psout("/Times-Roman /Times-Roman-Scand scandvec ReEncodeSmall       ");
        psout("/Helvetica-Bold /Helvetica-Bold-Scand scandvec ReEncodeSmall ");
        psout("%%EndSetup                                                   ");
    }

    public void PSTEXT(String str) {
        psout("(" + str + ") show");
    }

    /**
     * Shows str at (x,y); setgray is outside the gsave, so the gray stays in effect after the
     * call.
     */
    public void PSTEXTOUT(float x, float y, float gray, String str) {
        PSSETGRAY(gray);
        PSOUT("gsave  " + FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " moveto (" + str + ") show  grestore");
    }

    /**
     * Translates to (x,y) and rotates 90 degrees, so the text reads upward from that point.
     */
    public void PSTEXTOUT_V(float x, float y, float gray, String str) {
        PSSETGRAY(gray);
        PSOUT("gsave " + FTS(x, 6, 2) + " " + FTS(y, 6, 2) + " translate");
        PSOUT(" 90 rotate 0 0 moveto (" + str + ") show grestore");
    }

    /**
     * Defines pathtext, which takes a string and a start offset and sets the characters one by one
     * along the current path, each turned to its segment. It walks the flattened path with
     * pathforall: linetoproc adds each segment length to pathdist and places characters while the
     * next position, setdist, lies within it. ovr carries how far that position reaches past the
     * segment into the next one. setchar shows one character and moves setdist on by its width.
     * The current point is kept in device coordinates through transform and itransform so it
     * survives gsave and grestore, and the path is cleared at the end.
     */
    public void PSTEXTPATHDEF() {
        psout("/pathtextdict 26 dict def                               ");
        psout("/pathtext                                               ");
        psout("{ pathtextdict begin /offset exch def /str exch def     ");
        psout("/pathdist 0 def /setdist offset def                     ");
        psout("/charcount 0 def gsave flattenpath                      ");
        psout("{movetoproc} {linetoproc} {curvetoproc} {closepathproc} ");
        psout("pathforall                                              ");
        // This grestore goes into pathtext's body, closing the gsave opened before flattenpath.
        PSRESTORE();
        psout("newpath end } def                                       ");
        // The helper procedures go into pathtextdict, where pathtext finds them because it begins
        // that dictionary before pathforall runs.
        psout("pathtextdict begin                                      ");
        psout("/movetoproc                                             ");
        psout("{ /newy exch def /newx exch def                         ");
        psout("/firstx newx def /firsty newy def                       ");
        psout("/ovr 0 def                                              ");
        psout("newx newy transform                                     ");
        psout("/cpy exch def /cpx exch def } def                       ");
        psout("/linetoproc                                             ");
        psout("{ /oldx newx def /oldy newy def                         ");
        psout("/newy exch def /newx exch def                           ");
        psout("/dx newx oldx sub def                                   ");
        psout("/dy newy oldy sub def                                   ");
        psout("/dist dx dup mul dy dup mul add sqrt def                ");
        psout("dist 0 ne                                               ");
        psout("{ /dsx dx dist div ovr mul def                          ");
        psout("/dsy dy dist div ovr mul def                            ");
        psout("oldx dsx add oldy dsy add transform                     ");
        psout("/cpy exch def /cpx exch def                             ");
        psout("/pathdist pathdist dist add def                         ");
        psout("{ setdist pathdist le                                   ");
        psout("{ charcount str length lt                               ");
        psout("{setchar} {exit} ifelse }                               ");
        psout("{ /ovr setdist pathdist sub def                         ");
        psout("exit } ifelse } loop } if } def                         ");
        psout("/curvetoproc                                            ");
        psout("{ (ERROR: No curveto after flattenpath!)print } def     ");
        psout("/closepathproc                                          ");
        psout("{ firstx firsty linetoproc                              ");
        psout("  firstx firsty movetoproc } def                        ");
        psout("/setchar                                                ");
        psout("{ /char str charcount 1 getinterval def                 ");
        psout("/charcount charcount 1 add def                          ");
        psout("/charwidth char stringwidth pop def                     ");
        PSSAVE();
        psout("cpx cpy itransform translate                            ");
        psout("dy dx atan rotate                                       ");
        psout("0 0 moveto char show                                    ");
        psout("currentpoint transform                                  ");
        psout("/cpy exch def /cpx exch def                             ");
        PSRESTORE();
        psout("/setdist setdist charwidth add def } def end            ");
    }

    public void PSTRANSLATE(float x1, float y1) {
        sx = FTS(x1, 6, 2);
        sy = FTS(y1, 6, 2);
        psout(sx + " " + sy + " translate");
    }

    public void PSWIDTH(float x) {
        s1 = FTS(x, 4, 2);
        psout(s1 + " setlinewidth ");
    }

    /**
     * Draws text with a trail. Starting at (x1,y1), it shows the text about twenty times, with the
     * gray falling from 0.95 toward 0 by 0.05 and a move by (xs,ys) after each copy, then shows it
     * once more in gray gr on top. Example xs 0.5, ys -0.5: the last copy lands about 10 units
     * right of and 10 below the first. printZip is redefined on every call.
     */
    public void PSZIPTEXT(float x1, float y1, float xs, float ys, float gr, String text) {
        PSSAVE();
        s1 = FTS(x1, 6, 2);
        s2 = FTS(y1, 6, 2);
        s3 = FTS(gr, 4, 2);
        psout("/printZip");
        psout("{0 0 moveto (" + text + ") show} def");
        psout(s1 + " " + s2 + " translate");
        s1 = FTS(xs, 6, 2);
        s2 = FTS(ys, 6, 2);
        psout(".95 -.05 0");
        psout("{setgray printZip " + s1 + " " + s2 + " translate} for");
        // s3 was formatted before s1 and s2 were reused, so it still holds gr.
        psout(s3 + " setgray printZip");
        PSRESTORE();

    }

    /**
     * Writes a standalone EPS image of ic columns by ir rows from icoord, which holds packed
     * 0xRRGGBB pixels row by row from the top. bcol 1 writes gray as the mean of the channels, and
     * bcol 2 writes RGB through colorimage. Any other bcol writes the header and showpage with no
     * image operator and no data. The longer side is scaled to 550 points, the aspect is kept, and
     * the image hangs down from y 800.
     */
    public void PSimage(String CoordFileName, int[] icoord, int ic, int ir, int bcol) {
        // largest value below 256 that divides the pixel count, used as the picstr length
        int kp = 256;
        // Example 100 by 100: 10000 is not divisible by 255 down to 251, so kp = 250. The loop
        // always stops, at 1 at worst, and an empty image gives 255. Because kp divides the pixel
        // count, it also divides the RGB byte count, so every readhexstring fills picstr exactly.
        do {
            kp--;
        } while (((ic * ir) % kp) != 0);
        // jic is the longer side; using it in both matrix entries maps that side to one unit, so
        // ic 200 and ir 100 give 550 by 275 points.
        int jic = ic;
        if (ir > ic) {
            jic = ir;
        }
        OutputStream OS = null;
        try {
            OS = new BufferedOutputStream(new FileOutputStream(CoordFileName));
        } catch (Exception e) {
            System.out.println("Unable to open " + CoordFileName);
            return;
        }
        PrintStream coordStream = new PrintStream(OS);

        coordStream.println("%!PS-Adobe-3.0 EPSF-3.0");
        coordStream.println("%%BoundingBox: 0 0 598 840");
        coordStream.println("25 800 translate ");
        coordStream.println("/picstr " + ITS(kp, 6) + " string def");
        coordStream.println("550 550 scale");
        // The padded fields keep width and height apart as separate operands.
        coordStream.println(ITS(ic, 6) + ITS(ir, 6) + " 8");
        coordStream.println("[" + ITS(jic, 6) + " 0 0 " + ITS(-jic, 6) + " 0 0]");

        switch (bcol) {
            case 1:
                coordStream.println("{currentfile picstr readhexstring pop} image");
                break;
            case 2:
                coordStream.println("{currentfile picstr readhexstring pop} false 3 colorimage");
                break;
        }

        for (int n = 0; n < ic * ir; n++) {
            int i = icoord[n];
            // The channels come from bits 0-7, 8-15 and 16-23; any alpha in the top byte is
            // ignored.
            int b = i & 0xff;
            int g = (i >> 8) & 0xff;
            int r = (i >> 16) & 0xff;
            int ac = (b + r + g) / 3;

            switch (bcol) {
                case 1:
                    coordStream.print(HEX2(ac));
                    break;
                case 2:
                    coordStream.print(HEX2(r));
                    coordStream.print(HEX2(g));
                    coordStream.print(HEX2(b));
                    break;
            }
        }
        coordStream.println("showpage");
        try {
            OS.close();
        } catch (IOException e) {
            System.out.println("Unable to close tmp/screencoord");
        }
        System.out.println("PSimage - done");
    }

    /**
     * Every emitting method funnels through here; each call writes one line of the page file.
     */
    public void psout(String p) {
        psf.println(p);
    }
}
