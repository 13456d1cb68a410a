/*
 * Draws a panel over the whole canvas with up to twelve text lines and, in both menu modes, a
 * ConfirmDialog at the bottom right. Callers set text and mode with setLines and then call show;
 * paint draws nothing until then, and hide stops it again.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

public class DialogPanel {
  public static final byte MODE_MENU = 0;
  public static final byte MODE_TEXT = 1;
  public static final byte MODE_MENU_RIGHT = 2;
  public GameCanvas canvas;
  public short x,y,width,height;
  public ConfirmDialog menu;
  public boolean visible;
  /**
   * Set only by setLines; before that it holds 0, which is MODE_MENU.
   */
  private byte mode;
  public String[] lines;

  public DialogPanel(GameCanvas game) {
    canvas = game;
    visible = false;
    menu = new ConfirmDialog(canvas);
    // Fixed at twelve slots, each kept non-null as an empty string; setLines with more than twelve
    // lines throws ArrayIndexOutOfBoundsException.
    lines = new String[12];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = "";
    }
  }

  public void paint(int x1, int y1, int w, int h) {
    int i = 0;
    int labelDy = 0;

    x1 += 6;
    y1 += 3;
    if (!visible) {
      return;
    }
    if(!drawFrame())return;

    canvas.graphics.setColor(0);
    switch (mode) {
    case MODE_MENU:
      // Entries 0 to 6 fill two columns: odd indexes go right, and labelDy grows only after an odd
      // index, so 0 and 1 share row 0, 2 and 3 row 1, 4 and 5 row 2, and 6 sits alone on row 3.
      for (i = 0; i < 7; i++) { // 前7个换列显示
        canvas.graphics.drawString(lines[i], x1+ (x1 + w) / 2 * (i % 2) + 2,
            y1 + labelDy, Graphics.TOP | Graphics.LEFT);
        labelDy += i % 2 * canvas.fontHolder.lineHeight;
      }
      // labelDy grows before each draw, so entry 7 lands on row 4, below entry 6.
      for (i = 7; i < lines.length; i++) { // 7个以后正常显示
        labelDy += canvas.fontHolder.lineHeight;
        canvas.graphics.drawString(lines[i], x1 + 2, y1 + labelDy,
            Graphics.TOP | Graphics.LEFT);
      }
      menu.paint(x1 + w - GameData.commandImage.getWidth() * 2, y1 + h - GameData.commandImage.getHeight());
      break;
    case MODE_TEXT:
      for (i = 0; i < lines.length; i++) {
        canvas.graphics.drawString(lines[i], x1 + 2, y1 + labelDy,
            Graphics.TOP | Graphics.LEFT);
        labelDy += canvas.fontHolder.lineHeight;
      }
      break;
    case MODE_MENU_RIGHT:
      for(i=0;i<7;i++) { // 前7个换列显示
        canvas.graphics.drawString(lines[i],x1+ (x1+w)/2*(i%2)+2,
          y1+labelDy,Graphics.TOP|Graphics.LEFT);
        labelDy += i%2*canvas.fontHolder.lineHeight;
      }
      for(i=7;i<lines.length;i++) { // 7个以后正常显示
        labelDy += canvas.fontHolder.lineHeight;
        canvas.graphics.drawString(lines[i],x1 + 2,y1 + labelDy,
            Graphics.TOP|Graphics.LEFT);
      }
      menu.paint(x1+w - GameData.commandImage.getWidth()*2,y1+h - GameData.commandImage.getHeight());
      break;
    }
  }
  
  private boolean drawFrame(){
    canvas.graphics.setColor(0xB5, 0x94, 0x63);
    canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
    canvas.graphics.setColor(169, 85, 19);
    canvas.graphics.drawRect(1, 1, canvas.width - 2, canvas.height -2);
    return true;
  }

  public void hide() {
    visible = false;
  }

  public int handleKey(int key) {
    switch (mode) {
    case MODE_MENU:
      return menu.handleKey(key);
    case MODE_TEXT:
      return 1;
    default:
      return -1;
    }
  }

  public void setLines(String[] newLines, byte newMode) {
    mode = newMode;
    int i = 0;
    for (; i < newLines.length; i++) {
      lines[i] = newLines[i];
    }
    // Clears the slots beyond newLines so text from an earlier call is not shown.
    for (; i < lines.length; i++) {
      lines[i] = "";
    }
  }

  public void show() {
    visible = true;
    menu.show();
  }
}
