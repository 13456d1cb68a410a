/*
 * Builds, in enter, either an ending text for state 11 or 12, which paint scrolls up one pixel per
 * frame, or five help pages with a page counter for state 13. enter must run before paint and
 * onKey, since it creates the arrays they read. Layout follows the shared FontInfo metrics; keys
 * go back to MainMenu once an ending has finished scrolling, or on -7 in help.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the scrolling victory or defeat text, or paged help, chosen by game.state at enter.
 */
public class InfoScreen extends Screen {
  private final byte STAGE_VICTORY = 11;
  private final byte STAGE_DEFEAT = 12;
  private final byte STAGE_HELP = 13;
  /**
   * Only entry 1, the page counter, is drawn; onKey rewrites it.
   */
  private String[] pageFooter;
  private String[][] helpPages;
  private String[] defeatLines;
  private String[] victoryLines;
  private boolean finished;
  private int textY;
  private int textX;
  private GameCanvas game;
  /**
   * enter does not reset it, so a fresh instance starts at page 0.
   */
  private int pageIndex;

  public InfoScreen() {
  }

  public void enter(GameCanvas game) {
    this.game = game;
    this.textX = 50;
    // Ending text starts 128 pixels down and moves up from there.
    this.textY = 128;
    this.finished = false;
    switch (this.game.state) {
    case STAGE_VICTORY:
      // The first line is prefixed with the current year and the chosen region's label.
      this.victoryLines = new String[] {
          GameData.year + "年，君主" + GameData.selectedRegion.label,
          "励精图治终于一统中",
          "原结束佐群雄割据，",
          "烽烟四起慨三国时代",
          "三十五年后，司马后",
          "人发迹河南，后夺天",
          "下，国号‘晋’。至",
          "此，中国历史进入了",
          "另一个时代。",
          "",
          "",
          "",
          "",
          "",
          "----END",
          "",
          "----青石制作"};
      break;
    case STAGE_DEFEAT:
      this.defeatLines = new String[] {
          GameData.year + "年，君主" + 
              GameData.selectedRegion.label, "灭亡，一统中原的",
          "夙愿灰飞湮灭。三", "十五年后，司马后",
          "人发迹河南，后夺", "天下，国号‘晋’",
          "至此，结束佐群雄", "割据烽烟四起的三",
          "国时代。", "", "", "", "", "", "----GAME OVER", "",
          "",          
          "----青石制作"};
      break;
    case STAGE_HELP:
      this.helpPages = new String[][] {
          { "        =游戏简介=", "滚滚长江东逝水，浪水",
              "淘尽英雄；是非成败转", "头空，青山依旧在，几",
              "度夕阳红。这款游戏取", "自经典策略游戏题材",
              "《三国演义》，并针对"
              },
          { "        =游戏简介=", "移动平台精心打造。游",
              "戏风格古村、典雅。具", "有浓郁的中国特色。游",
              "戏采取策略回合制。玩", "家可以选择三国时代的",
              "任何一位君主，制定自" },
          { "        =游戏简介=", "己的统一霸业，军事、", "内政、战争、买卖等系",
              "统，令玩家在小小的手", "机上就能充分领略到三",
              "国游戏的美丽上百名武", "将更是为游戏增色不少" },
          { "        =操作说明=", "按方向键２、４、６", "８或方向健选择指令",
              "中心键或数字键５确", "定选择功能右键放弃", "或返回。游戏中功能",
              "左键进入系统菜单" },
          { "        =产品信息=", "版权所属：", "青石互动娱乐",
              "工作室", "更多帮助请访问：", "www.qingshi.example",
              "游戏版本：" + this.game.version }, };
      this.pageFooter = new String[] { "翻页",
          "1/" + this.helpPages.length, "返回" };
      this.textY = 5;
      break;
    }
  }

  public void onKey(int key) {
    switch (this.game.state) {
    case STAGE_VICTORY:
    case STAGE_DEFEAT:
      // Keys are ignored until paint sets finished.
      if (this.finished) {
        this.game.setScene(new MainMenu());
      }
      break;
    case STAGE_HELP:
      // -6, -5 and -2 step forward and -1 steps back, both wrapping around the five pages.
      switch (key) {
      case -6:
      case -5:
      case -2:
        if (pageIndex < helpPages.length - 1) {
          pageIndex++;
        } else {
          pageIndex = 0;
        }
        break;
      case -1:
        if (pageIndex > 0) {
          pageIndex--;
        } else {
          pageIndex = helpPages.length - 1;
        }
        break;
      case -7:
        game.setScene(new MainMenu());
        break;
      }
      // Refreshed after any key, so from page 5 a forward key shows 1/5.
      pageFooter[1] = (pageIndex + 1) + "/" + helpPages.length;
      break;
    }
  }

  public void paint() {
    game.graphics.setColor(0);
    game.graphics.fillRect(0, 0, game.width, game.height);
    game.graphics.setColor(200, 200, 200);
    switch (game.state) {
    case STAGE_VICTORY:
      // Clears both labels while the ending runs.
      game.setLabels("", "");
      for (int i = 0; i < victoryLines.length; i++) {
        game.graphics.drawString(victoryLines[i], textX, textY
            + FontInfo.lineHeight * i, Graphics.TOP | Graphics.LEFT);
      }
      // Stops once eleven lines have left the top: with lineHeight 12, textY falls from 128 to
      // -132 over 260 frames, leaving entries 11 to 16 on screen.
      if (textY > -FontInfo.lineHeight * 11) {
        textY--;
      } else {
        finished = true;
      }
      break;
    case STAGE_DEFEAT:
      game.setLabels("", "");
      for(int i=0;i<defeatLines.length;i++) {
        game.graphics.drawString(defeatLines[i],textX,textY+
          FontInfo.lineHeight*i,Graphics.TOP|Graphics.LEFT);
      }
      // The defeat text stops one line sooner, at 10 lines above the top.
      if(textY>-FontInfo.lineHeight*10) {
        textY--;
      }
      else {
        finished=true;
      }
      break;
    case STAGE_HELP:
      game.setLabels("翻页", "返回");
      int size=helpPages[pageIndex].length;
      // Lines sit lineHeight + 2 pixels apart, starting at y 5.
      for (int i = 0; i < size; i++) {
        game.graphics.drawString(helpPages[pageIndex][i], 40, 5
            + (FontInfo.lineHeight+2) * i, Graphics.TOP | Graphics.LEFT);
      }
      game.graphics.setColor(255,0,0);//页面提示角标
      // Centers the counter using the font's string width, one line plus 2 pixels above the
      // bottom.
      game.graphics.drawString(pageFooter[1],(game.width-FontInfo.font.stringWidth(pageFooter[1]))/2,
          game.height-FontInfo.lineHeight-2,Graphics.TOP|Graphics.LEFT);
      break;
    }
  }
}
