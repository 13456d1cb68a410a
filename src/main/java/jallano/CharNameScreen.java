/*
 * Runs new-lord creation as a key-driven state machine kept in canvas.state. A map picker chooses
 * an unowned city, a character grid spells a name of up to three characters, and four stats are
 * rolled and can be rerolled; a summary then asks for a final answer. onKey changes the fields and
 * the state, and paint only draws what the current state holds. Accepting stores the lord as unit
 * 81 in region 10, gives the city to region 10 and switches to CityScreen; declining at the
 * summary returns to MainMenu.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * New-lord setup. The state lives in canvas.state and steps from city to name input to stats,
 * then confirm, then done.
 */
public class CharNameScreen extends Screen {
    /**
     * Values compared against canvas.state. enter does not set the state, so the caller must leave
     * it at STATE_CITY (0) for the map picker to get the first keys.
     */
    private final byte STATE_CITY       = 0;
    private final byte STATE_NAME_INPUT = 1;
    private final byte STATE_STATS      = 2;
    private final byte STATE_CONFIRM    = 3;
    private final byte STATE_DONE       = 5;
    private final byte NONE             = -1;
    /**
     * A hint stays in message until a background thread counts tickCounter up to tickLimit and
     * then restores the prompt, so the delay is a number of loop steps, not a measured time.
     */
    int tickCounter,  tickLimit = 2000;
    String message ;
    private String       lordName;
    private int drawX = 0;
    private int drawY = 0;
    MapPanel cityPicker;
    private ConfirmDialog dialog;
    /**
     * Selectable characters, 45 in all, treated as rows of 13 by the up and down keys: 0-12,
     * 13-25, 26-38 and a short last row 39-44.
     */
    private char[] surnamePool;
    /**
     * Name being typed. '_' marks an empty slot, and nameLength counts the filled prefix, so at
     * most three characters fit.
     */
    private char[] nameChars;
    private String[] statNames;
    private int charCursor = 0;
    private int cityIndex;
    private int nameLength = 0;
    private String[] confirmLines;
    /**
     * lordStats and statLines are filled together, index for index with statNames.
     */
    private int[] lordStats = new int[4];
    private String[] statLines = new String[4];

    private GameCanvas canvas;

    public void enter(GameCanvas canvas) {
        this.canvas = canvas;
        this.message = "请指定都城";
        surnamePool = new char[] { '赵', '钱', '孙', '李', '周', '吴', '郑', '王',
                '冯', '陈', '楚', '魏', '蒋', '沉', '韩', '杨', '香', '玉', '枫',
                '潘', '宇', '乐', '辽', '裴', '袭', '嘉', '姚', '凯', '刚', '文',
                '杰', '永', '斐', '荣', '高', '林', '达', '毛', '康', '付', '平',
                '关', '刘', '范', '芝' };
        statNames = new String[] { "魅力", "武力", "谋略", "政治" };
       nameChars = new char[] { '_', '_', '_' };
       
       confirmLines = new String[5];
        cityPicker = new MapPanel(canvas);
        
        dialog = new ConfirmDialog(canvas);
        // Buttons for the stats step. They are replaced when the summary step opens.
        dialog.setButtons(new String[] { "确定", "更改" });
        // Active from the start so the first key reaches city selection.
        cityPicker.active = true;

    }

    public void onKey(int keyCode) {
        System.out.println(keyCode);
        switch (canvas.state) {
        case STATE_CITY:
            // A return of 1 from the picker means a city was chosen at cityPicker.selected.
            if (cityPicker.handleKey(keyCode) == 1) {
                // An owner other than -1 is a region index, so the city is taken. The owner's
                // label is shown, and the thread later restores the prompt and reactivates the
                // picker.
                if (GameData.buildings[cityPicker.selected].owner != -1) {
                    message = "此城已归属" + GameData.regions[GameData.buildings[cityPicker.selected].owner].label;
                    tickCounter = 0;
                    new Thread() {
                        public void run() {
                            while (tickCounter < tickLimit) {
                                tickCounter++;
                            }
                            message = "请指定都城";
                            cityPicker.active = true;
                        }
                    }.start();
                    
                } else {
                    cityIndex = cityPicker.selected;
                    message = "请指定新君主姓名";
                    canvas.state = STATE_NAME_INPUT;
                }
            }
            break;
        case STATE_NAME_INPUT:
            switch (keyCode) {
            // Left and right step through the pool with wraparound: from 0, previous gives 44, and
            // from 44, next gives 0.
            case -3: // previous character
                charCursor--;
                if (charCursor < 0) {
                    charCursor = surnamePool.length - 1;
                }
                break;

            case -4: // next character
                charCursor++;
                charCursor %= surnamePool.length;
                break;

            case -1: // one row back
                // Up jumps one row of 13 or wraps down by 39. From 5 it gives 44; from 10 it gives
                // 49, which the clamp after the switch turns into 44.
                if (charCursor >= 13) {
                    charCursor -= 13;
                } else {
                    charCursor += 39;
                }
                break;

            case -2: // one row forward
                // From 38, down gives 51, which is clamped to 44; from 40 it gives 1.
                if (charCursor < 39) {
                    charCursor += 13;
                } else {
                    charCursor -= 39;
                }
                break;

            case -6: // confirm name
                // An empty name keeps the state at name input and only shows a hint.
                if (nameLength == 0) {
                    message = "名字不能为空";
                    tickCounter = 0;
                    new Thread() {
                        public void run() {
                            while (tickCounter < tickLimit) {
                                tickCounter++;
                            }
                            message = "请指定新君主姓名";
                        }
                    }.start();
                    
                    break;
                }
                
                // Each stat is drawn from canvas.randomInt with bounds 35 and 100, and its display
                // line is its name followed by the number.
                for (int i = 0; i < lordStats.length; i++) {
                    lordStats[i] = canvas.randomInt(35, 100);
                    statLines[i] = statNames[i] + lordStats[i];
                }
                // The dialog must be visible, or its handleKey returns 2 and the stats step
                // ignores every key.
                dialog.visible = true;
                canvas.state = STATE_STATS;
                break;

            case -7: // delete last character
                if (nameLength > 0) {
                    nameLength--;
                    nameChars[nameLength] = '_';
                }
                break;

            case -5: // append selected character
                if (nameLength < nameChars.length) {
                    nameChars[nameLength] = surnamePool[charCursor];
                    nameLength++;
                }
                break;
            }
            // Keeps the cursor inside the pool after the row jumps, which can overshoot the short
            // last row.
            if (charCursor >= surnamePool.length)
                charCursor = surnamePool.length - 1;
            break;
        case STATE_STATS:
            // Keys -7 and -4 give 0 and reroll all four stats; -6 and -5 give 1 and build the
            // summary. The dialog hides itself in both cases, so it is shown again each time.
            int result = dialog.handleKey(keyCode);
            if (result == 0) {
                for (int i = 0; i < lordStats.length; i++) {
                    lordStats[i] = canvas.randomInt(35, 100);
                    statLines[i] = statNames[i] + lordStats[i];
                }
                dialog.visible = true;
                canvas.state = STATE_STATS;
            } else if (result == 1) {
                // Only the filled prefix is used, so two typed characters give a two-character
                // name with no '_'.
                lordName = new String(nameChars, 0, nameLength);
                confirmLines[0] = "君主:  " + lordName;
                confirmLines[1] = "城市:";
                confirmLines[1] += GameData.buildings[cityIndex].name;
                confirmLines[2] = "武将:";
                // The lord is listed as the only general, indented under the heading.
                confirmLines[3] = "         " + lordName;
                confirmLines[4] = "是否这样决定?";
                // The second button changes for the summary, and the dialog must be visible again
                // for its keys to count.
                dialog.setButtons(new String[] { "确定", "取消" });
                dialog.visible = true;
                canvas.state = STATE_CONFIRM;
            }
            break;
        case STATE_CONFIRM:
            // At the summary, 0 abandons setup for MainMenu and 1 commits the lord.
            result = dialog.handleKey(keyCode);
            if (result == 0) {
                canvas.state = NONE;
                canvas.setScene(new MainMenu());
            } else if (result == 1) {
                // Unit slot 81 holds the lord, with the stats in statNames order and cityIndex as
                // its city. It must be filled before the city's generals list gets id 81, because
                // addTableItem reads this unit's name.
                GameData.units[81] = new CardStats(GameData.units.length, lordName, lordStats[0],
                        lordStats[1], lordStats[2], lordStats[3], 0, 10, 10, cityIndex);
                // Region 10 becomes the player's and is led by unit 81; loadRegion then gives it
                // that unit and the chosen city.
                GameData.regions[10] = new Unit(10, 81);
                canvas.gameData.loadRegion(10, new byte[] { 81 }, new byte[] { (byte) cityIndex },
                        cityIndex);
                GameData.selectedRegion = GameData.regions[10];
                // Every region that is not the player's is copied to the same index in rivals; the
                // identity check skips region 10.
                GameData.rivals = new Unit[10];
                for (int i = 0; i < GameData.regions.length; i++) {
                    if (GameData.regions[i] != GameData.selectedRegion) {
                        GameData.rivals[i] = GameData.regions[i];
                    }
                }
                GameData.buildings[cityIndex].generals.addTableItem(81);
                // Owner 10 marks the city as taken, which the owner check in the city step tests.
                GameData.buildings[cityIndex].owner = 10;
                canvas.state = STATE_DONE;
                // The picker is dropped because setup is finished.
                cityPicker = null;
                canvas.setScene(new CityScreen());
            }
            break;

        }
    }

    public void paint() {
        switch (canvas.state) {

        case STATE_CITY:
            canvas.setLabels("确定","");
            canvas.graphics.setColor(0xA46813);
            canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
            cityPicker.paint();
            canvas.graphics.setColor(0);
            // The message is drawn one pixel above a band of one font height at the bottom edge.
            canvas.graphics.drawString(message, 2, canvas.height-(canvas.fontHolder.font.getHeight()+1), Graphics.LEFT | Graphics.TOP);
            break;
        case STATE_NAME_INPUT:
            canvas.setLabels("确定", "取消");
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
            canvas.graphics.setColor(0xc8c8c8);

            // Name slots are placed charWidth+2 apart at y 10, with '_' showing the empty ones.
            for (int i = 0; i < nameChars.length; i++) {
                canvas.graphics.drawChar(nameChars[i], 3 + i * (canvas.fontHolder.charWidth + 2), 10,
                        Graphics.TOP | Graphics.LEFT);
            }
            drawX = 4;
            drawY = 50;
            // The grid starts at (4,50) and moves to a new row once x passes width-6; the
            // character under the cursor is drawn in red.
            for (int i = 0; i < surnamePool.length; i++) {
                canvas.graphics.setColor(0xc8c8c8);
                if (i == charCursor) {
                    canvas.graphics.setColor(0Xff0000);
                }
                canvas.graphics.drawChar(surnamePool[i], drawX, drawY, 0);
                drawX += canvas.fontHolder.charWidth + 2;
                if (drawX > canvas.width - 6) {
                    drawX = 4;
                    drawY += canvas.fontHolder.lineHeight + 2;
                }
            }
            canvas.graphics.setColor(0xA46813);
            // A strip of font height plus 2 sits behind the message at the bottom.
            canvas.graphics.fillRect(0, canvas.height - (canvas.fontHolder.font.getHeight()+2), canvas.width, (canvas.fontHolder.font.getHeight()+2));
            canvas.graphics.setColor(0);
            canvas.graphics.drawString(message, 2, canvas.height-(canvas.fontHolder.font.getHeight()+1), Graphics.LEFT | Graphics.TOP);
            break;
        case STATE_STATS:
            canvas.setLabels("确定", "更改");
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
            canvas.graphics.setColor(0xc8c8c8);
            for (int i = 0; i < statNames.length; i++) {
                canvas.graphics.drawString(statLines[i], 30,  40+i*(canvas.fontHolder.lineHeight+2), Graphics.TOP | Graphics.LEFT);
            }
            break;

        case STATE_CONFIRM:
            canvas.setLabels("确定", "取消");
            canvas.graphics.setColor(0x08470c);
            canvas.graphics.fillRect(0, 0, canvas.width, canvas.height);
            canvas.graphics.setColor(0xffffff);

            // Summary lines are spaced lineHeight+10 apart, starting at y 2.
            for (int i = 0; i < confirmLines.length; i++) {
                canvas.graphics.drawString(confirmLines[i], 5, 2 + i * (canvas.fontHolder.lineHeight + 10), Graphics.LEFT | Graphics.TOP);
            }
            break;
        }
    }
}
