/*
 * Runs the game's screen: a Timer schedules a RefreshTask every few milliseconds, and finishFrame
 * asks for one repaint at a time, which paint hands to the current Screen. m_bDraw links the two:
 * finishFrame only requests a frame after paint has cleared the flag, and paint only draws while
 * it is set. The graphics field is non-null only inside paint, so drawSprite and scene drawing
 * work only during a repaint. Key presses and the two soft commands are turned into key codes and
 * forwarded to currentScene. hideNotify and showNotify stop and restart the timer.
 */
package jallano;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements CommandListener {

    /**
     * Digit codes equal their character values, so '2' is 50; the negative values are what
     * keyPressed forwards to scenes for directions, fire and soft keys.
     */
    public    static  final  int KEY_NUM0 = '0';
    public    static  final  int KEY_NUM1 = '1';
    public    static  final  int KEY_NUM2 = '2';
    public    static  final  int KEY_NUM3 = '3';
    public    static  final  int KEY_NUM4 = '4';
    public    static  final  int KEY_NUM5 = '5';
    public    static  final  int KEY_NUM6 = '6';
    public    static  final  int KEY_NUM7 = '7';
    public    static  final  int KEY_NUM8 = '8';
    public    static  final  int KEY_NUM9 = '9';
    public    static  final  int KEY_SOFT_RIGHT = -7;
    public    static  final  int KEY_DOWN = -2;
    public    static  final  int KEY_FIRE = -5;
    public    static  final  int KEY_LEFT = -3;
    public    static  final  int KEY_SOFT_LEFT = -6;
    public    static  final  int KEY_RIGHT = -4;
    public    static  final  int KEY_STAR = -10;
    public    static  final  int KEY_UP = -1;

     static final String hintNew = "";
     static final String hintCase ="";
     static final String hintTry = "";
     static final String hintI = "";
     static final String hintG = "";
     static final String hintS = "";
     static final String hintDo = "";
     static final String hintC = "";
     static final String hintIf = "";
     static final String hintChar = "";
    
     static final String hintT = "";
     /**
      * Set by the constructor from the DigitalRed-Define-1 application property.
      */
     public  boolean digitalRedEnabled = true;
    public    Image                    overlayImage    = null;


     byte                     state;







    /**
     * Holds paint's Graphics only while the scene paints, and is reset to null afterwards.
     */
    public  Graphics               graphics = null;    


    /**
     * Null while setScene runs enter, so key events and finishFrame skip the scene until it is
     * ready.
     */
    public  Screen                 currentScene = null;


    // 命令按钮左键
    Command m_leftCommand;
    // 命令按钮右键
    Command m_rightCommand;
    // 左键文字
    static String m_LeftLabel = "";
    // 右键文字
    static String m_RightLabel = "";

    // 是否退出
    public boolean m_bExitFlag;
    
    public GameAppBase app;
    
    FontInfo fontHolder;
    /** 游戏数据类 */
    public GameData gameData = new GameData();

    
    /**
     * First three characters of MIDlet-Version, or empty if that cannot be read.
     */
    public String version;

    
    Timer m_Timer;
    // 是否隐藏
    boolean m_bHiding;
    // 是否需要刷新
    boolean m_bDraw;
    
    /**
     * Read once in the constructor, and used for repaint bounds and clip resets.
     */
    int width, height;
    
    /** 随机数 */
    Random m_Rand = new Random();
    
    /** 获取随机数(m_XMin......m_XMax) */
    public int randomInt(int m_XMin, int m_XMax) {
        // A negative value is negated so that the modulo below gives a value in range.
        int value = m_Rand.nextInt();
        if(value < 0) {
            value = -value;
        }
        // Both bounds are inclusive, and m_XMax must be at least m_XMin or the divisor is zero or
        // negative; for example, with min 3 and max 5 the divisor is 3, so 0..2 plus 3 gives 3..5.
        return value % (m_XMax + 1 - m_XMin) + m_XMin;
    }

    // 设置左右键的文字
    public void setLabels(String leftlabel, String rightlabel) {
        // Only stored here; paint applies the labels through setCommandLabels on the next frame.
        m_LeftLabel = leftlabel;
        m_RightLabel = rightlabel;
    }

    // 该函数通知视图结束一帧
    public void finishFrame() {
        // 如果没有待绘制的帧，而且当前场景存在
        if( !m_bDraw && currentScene!=null )
        {
            // Blocks further requests until paint clears the flag, so frames never queue up.
            m_bDraw = true;
            this.repaint(0, 0, width, height);
            // Waits for paint to finish, so the exit check below runs after the last frame is
            // drawn.
            this.serviceRepaints();
            if(m_bExitFlag) {
                 app.destroyApp(true);
            }
        }
    }

    // 设置定时器
    public void startTimer(int m_Time) {
        // The first run starts at once (delay 0) and then repeats every m_Time milliseconds.
        RefreshTask task = new RefreshTask(this); 
        m_Timer = new Timer();
        m_Timer.schedule(task, 0, m_Time);
    }

    // 停止定时器
    public void stopTimer() {
        // 如果m_Timer为空
        if (m_Timer == null) {
            return;
        }
        m_Timer.cancel();
        // Clearing the field makes a second stopTimer call return early.
        m_Timer = null;
    }
       
    
    public  GameCanvas (GameAppBase app) {
        this.app=app;
         m_bExitFlag = false;
        // Starting true means finishFrame requests nothing until paint or showNotify clears the
        // flag.
        m_bDraw = true;
        m_bHiding = false;
        digitalRedEnabled=true;
        version = "";
        width = getWidth();
        height = getHeight();
        // 左右键指令
        m_leftCommand = new Command(m_LeftLabel, Command.OK, 0);
        m_rightCommand = new Command(m_RightLabel, Command.CANCEL, 1);
        // 设置指令监听
        this.setCommandListener(this);
        //游戏的所需字体
        fontHolder = new FontInfo(0, this);
        try{
            String readVersion = app.getAppProperty( "MIDlet-Version" );
            // For example, "1.2.3" gives "1.2"; a value shorter than three characters throws and
            // is caught, leaving version empty.
            if ( readVersion != null ) version = readVersion.substring( 0, 3 );
        }
        catch ( Exception e ) { version = ""; }
        
        
        try{
            String readDigitalRed = app.getAppProperty( "DigitalRed-Define-1" );
            // A missing property returns null, so equals throws and the catch enables the flag; it
            // is disabled only when the property is present and is not "1".
            if ( readDigitalRed.equals( "1" ) ) digitalRedEnabled = true;
            else digitalRedEnabled = false;
        }
        catch ( Exception e ) { digitalRedEnabled = true; }
        
      // The scene is set before the timer starts, so the first tick already has a scene.
      setScene( new SplashScreen() );
         startTimer(10);
    }
    public void drawSprite(int clipX, int clipY, int clipWidth, int clipHeight, int x, int y, Sprite sprite)
    {
        // Outside paint, graphics is null, so calls made then draw nothing.
        if (sprite.image == null || graphics == null){
                        return;
                 }

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // Shifting the image by (x, y) puts image pixel (x, y) at (clipX, clipY), so the
                // clip shows a clipWidth by clipHeight frame of the sheet; for example, x = 32
                // draws the image 32 pixels left of clipX.
                graphics.drawImage(sprite.image, clipX-x, clipY-y, Graphics.TOP | Graphics.LEFT);
		// Resets the clip to the whole canvas so later drawing is not cut to the sprite rectangle.
		graphics.setClip(0, 0, width, height);
    }
    // 设置当前场景
    public void setScene(Screen screen) {
        // Cleared first so input and frame requests ignore the old scene while the new one enters.
        currentScene = null;
        screen.enter(this);
        currentScene = screen;
        System.gc();
    }

    // 设置指令的按钮
    public void setCommandLabels(String leftlabel, String rightlabel) {
        // 如果左键文字和原值不相同
        if (!leftlabel.equals(m_leftCommand.getLabel())) {
            // 移去原来指令的按钮
            removeCommand(m_leftCommand);
            // 新的指令按钮
            m_leftCommand = new Command(leftlabel, Command.OK, 0);
            // Commands are replaced only when the text changes; both labels must be non-null
            // because equals is called on them.
            addCommand(m_leftCommand);
        }
        // 如果右键文字和原值不相同
        if (!rightlabel.equals(m_rightCommand.getLabel())) {
            // 移去原来指令的按钮
            removeCommand(m_rightCommand);
            // 新的指令按钮
            m_rightCommand = new Command(rightlabel, Command.CANCEL, 1);
            addCommand(m_rightCommand);
        }
    }

    // 结束游戏
    public void requestExit() {
        // finishFrame acts on this flag after the next painted frame.
        m_bExitFlag = true;
    }

    
    public void commandAction(Command command, Displayable arg1) {
        // Compared by identity, so after setCommandLabels replaces a command only the new one maps
        // to a soft key.
        if (command == m_leftCommand) {
            keyPressed(KEY_SOFT_LEFT);
            return;
        }

        if (command == m_rightCommand) {
            keyPressed(KEY_SOFT_RIGHT);
            return;
        }

    }

    // 该函数主要用于画面被切后台的处理
    protected void hideNotify() {
        // Marks the hide so showNotify knows to restart the timer.
        m_bHiding = true;
        // 停止定时器
        stopTimer();
    }

    // 该函数功能为响应键盘事件
    protected void keyPressed(int keycode) {
        // 程序测试 判断场景是否存在
        if(currentScene==null)
                {
            return;
        }
          // Keys 2, 4, 5, 6 and 8 act as up, left, fire, right and down.
          switch (keycode) {
            case KEY_NUM2:
               currentScene.onKey(KEY_UP);
                break;
            case KEY_NUM4:
               currentScene.onKey(KEY_LEFT);
                break;
            case KEY_NUM5:
                currentScene.onKey(KEY_FIRE);
                break;
            case KEY_NUM6:
                currentScene.onKey(KEY_RIGHT);
                break;
            case KEY_NUM8:
                currentScene.onKey(KEY_DOWN);
                break;
            default:
                // Any other code is printed and passed to the scene unchanged.
                System.out.println(keycode);
                currentScene.onKey(keycode);
                
        }        
    }

    // 该函数功能为响应键盘事件
    protected void keyReleased(int keycode) {
        // 程序测试 判断场景是否存在
        if(currentScene==null)
                {
            return;
        }
        // Releases are not remapped, so releasing key 2 reaches the scene as '2', not KEY_UP.
        currentScene.onKeyRelease(keycode);
      
    }

    // 该函数用于绘制画面
    protected void paint(Graphics g) {
        // Skips system-driven repaints that finishFrame did not request.
        if(!m_bDraw){
            return;
        }
        // 设置按钮
        setCommandLabels(m_LeftLabel, m_RightLabel);
        this.graphics = g;
        this.graphics.setFont(FontInfo.font);
                // currentScene is not null-checked here; m_bDraw is set only when finishFrame saw
                // a scene.
                currentScene.paint();
        graphics = null;
        // Allows finishFrame to request the next frame.
        m_bDraw = false;
    }

    protected void showNotify() {
        // Clearing the flag lets the next finishFrame repaint the screen once it is shown again.
        m_bDraw = false;
        if (m_bHiding) {
            // 开启定时器
            startTimer(10);
        }
    }
  

}
