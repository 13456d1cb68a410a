/*
 * Draws the map image, an 11-pixel square in the owner's color for each owned building and, while
 * active, a white name label and icon on the selected building. order supplies building ids for
 * both drawing and cursor steps; setPendingOrder queues a new order that paint swaps in first.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

public class MapPanel {
  int drawIndex;
  public Sprite mapSprite, icoSprite;
  public GameCanvas canvas;
  /**
   * Entries are indexes into GameData.buildings; defaultOrder lists 0 to 26.
   */
  public byte[] order, defaultOrder;
  public byte[] pendingOrder;
  public boolean hasPendingOrder;
  public int cursor, selected;
  public boolean active;
  public int[] colors;

  public MapPanel(GameCanvas game) {
    canvas = game;
    hasPendingOrder = false;
    mapSprite = new Sprite("/map.png");
    icoSprite = new Sprite("/ico.png");
    // Indexed by owner id; entries cover ids 0 to 10, and owner -1 is skipped in paint.
    colors = new int[] { 0xB04020, 0xD0D0B0, 0x204080, 0xC09040, 0x829CB7,
        0x976F8E, 0xD7816E, 0x808030, 0x408090, 0xD4D428, 0x8F5809 };
    defaultOrder = new byte[27];

    for (int i = 0; i < defaultOrder.length; i++) {
      defaultOrder[i] = (byte) i;
    }
    order = defaultOrder;
    cursor = selected = 0;
    active = false;
  }

  public void paint() {
    // Swapping here keeps one order in use for a whole frame.
    if (hasPendingOrder) {
      hasPendingOrder = false;
      order = pendingOrder;
      pendingOrder = null;
    }
    canvas.drawSprite(0, 0, mapSprite.getWidth(), mapSprite.getHeight(), 0, 0,
        mapSprite);

    drawIndex = 0;
    for (; drawIndex < order.length; drawIndex++) {
      if (GameData.buildings[order[drawIndex]].owner == -1) {
        continue;
      }
      canvas.graphics
          .setColor(colors[GameData.buildings[order[drawIndex]].owner]);
      canvas.graphics.fillRect(
          GameData.buildings[order[drawIndex]].x,
          GameData.buildings[order[drawIndex]].y, 11, 11);
    }
    if (!active) {
      return;
    }
    canvas.graphics.setColor(255, 255, 255);
    // The label box fits two characters: with charWidth 12 and lineHeight 14 it is 26 by 16
    // pixels.
    canvas.graphics.fillRect(GameData.buildings[selected].labelX,
        GameData.buildings[selected].y + 2, FontInfo.charWidth * 2 + 2,
        FontInfo.lineHeight + 2);
    canvas.graphics.setColor(0);
    canvas.graphics.drawRect(GameData.buildings[selected].labelX,
        GameData.buildings[selected].y + 2, FontInfo.charWidth * 2 + 2,
        FontInfo.lineHeight + 2);
    canvas.graphics.drawString(GameData.buildings[selected].name,
        GameData.buildings[selected].labelX + 1,
        GameData.buildings[selected].y + 3, Graphics.TOP | Graphics.LEFT);
    canvas.drawSprite(GameData.buildings[selected].x + 2,
        GameData.buildings[selected].y + 2, 8, 8, 0, 0, icoSprite);
  }

  /**
   * Returns -1 while inactive, 1 after -5 or -6 deactivates the panel, else 0.
   */
  public int handleKey(int key) {
    if (!active) {
      return -1;
    }

    switch (key) {
    case -4:
    case -1:
      if (cursor > 0) {
        cursor -= 1;
      } else {
        // Wraps: with the default order, stepping back from 0 lands on 26.
        cursor = order.length - 1;
      }
      // selected holds the building id at the cursor, which can differ from cursor once a custom
      // order is set.
      selected = order[cursor];
      break;
    case -3:
    case -2:
      if (cursor < order.length - 1) {
        cursor += 1;
      } else {
        cursor = 0;
      }
      selected = order[cursor];
      break;
    case -6:
    case -5:
      active = false;
      return 1;
    }
    return 0;
  }

  public void setPendingOrder(byte[] neworder) {
    pendingOrder = neworder;
    hasPendingOrder = true;
  }
}
