/*
 * Loads the small plain system font into static fields with its line height and one sample
 * character's width, an ideograph in CJK mode or 'A' in Latin; each construction overwrites these
 * shared metrics.
 */
package jallano;

import javax.microedition.lcdui.Font;

public class FontInfo {
  public static final int MODE_CJK = 0;
  public static final int MODE_LATIN = 1;
  public static Font font = null;
  public static short lineHeight = 0;
  public static short charWidth = 0;

  public FontInfo(int mode, GameCanvas game) {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    switch (mode) {
    case MODE_CJK:
      charWidth = (short) font.charWidth('中');
      break;
    case MODE_LATIN:
      charWidth = (short) font.charWidth('A');
      break;
    }
    lineHeight = (short) font.getHeight();
  }
}
