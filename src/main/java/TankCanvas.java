/*
 * Drives a tank game's whole interface on one full-screen canvas. The field screen holds a pt_*
 * state, and that state selects the painter, the key-handling branch and the per-tick work. Goto
 * is the single place screens change: it frees and loads images, switches music through PlayBGM
 * and sets the soft-key labels, and only then stores the new state. start() must run first; it
 * shows the splash, reads settings, builds effect players and launches the tick thread. That
 * thread calls Engine.gameProcess on the board and moves to Next, Win, End or Over from its
 * result.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the tick loop in run, and PlayerListener lets playerUpdate restart a
 * background track when it ends. paint, Goto, stop and both key handlers are synchronized on this
 * canvas, so a key, a screen change and a frame never interleave among them.
 */
class TankCanvas extends FullCanvas implements Runnable, PlayerListener {

    /**
     * Only terminateGame uses midlet, to shut the application down.
     */
    Tank midlet;
    /**
     * The engine is created once in the constructor with the same screen size. It holds the game
     * state that the board painters read and the key handlers set, and it is given this canvas.
     */
    Engine mEg;

    /**
     * One shared generator for getRandomInt.
     */
    static Random rnd = new Random();

    /**
     * Slots below BGMCt hold background tracks that PlayBGM creates on demand and closes when
     * stopped. Slots BGMCt to 15 are built in advance by LoadPlayBGM and are only deallocated when
     * stopped, so they can be started again.
     */
    private Player track[] = new Player[18];

    Thread runner;
    /**
     * deleteImage drops every image here except im_left, im_right, im_btn and im_fire. A painter
     * may therefore only run on a screen whose Goto branch or loadImage refilled the arrays it
     * reads. The Logo branch clears im_btn and im_fire itself before reloading them.
     */
    Image im_menu, im_back;
    Image im_msg[] = new Image[8];
    Image im_btn;
    Image im_fire[] = new Image[8];
    Image im_num[] = new Image[11];
    Image imgFire[] = new Image[8];
    Image imgSmall, imgHollow, imgBack, imgChute, imgItem;
    Image im_lst[] = new Image[4];
    Image imgPly[] = new Image[2];
    Image imgtrack[] = new Image[4];
    Image imgObj[] = new Image[56];
    Image imgShot[] = new Image[3];
    Image imgExp[] = new Image[8];
    Image imgHit[] = new Image[2];
    Image imgSlip[] = new Image[3];
    Image imgSnow[][] = new Image[2][2];
    Image imgEnemy[][] = new Image[4][2];
    Image imgPlane[] = new Image[2];
    Image im_left, im_right;

    /**
     * TW by TH is the size of one isometric map cell. Rows are laid out 18 px apart, half a cell,
     * and even rows are shifted half a cell left, as the painters' x and y formulas show. SH works
     * out to 5 * 36 * 5 = 900.
     */
    int DW, DH, TW = 72, TH = 36;//宽高
    int SW = 1260, SH = 5 * TH * 5;

    /**
     * Indices 0 to 3 are the enemy ids used to build imgEnemy, each with files 1 and 2. Indices 4
     * and 5 feed the two imgSnow rows, snow first and rain second.
     */
    String[] imgEnemyName = {"gun_", "t_a_", "t_c_", "t_b_", "snow_", "rain_"};

    /**
     * BGMCt splits track indices into background tracks (below 5) and the rest. BGMCt + JGLCt = 16
     * is the first index PlayBGM refuses. iBGMNum is the index last started, or -1 when nothing is
     * playing.
     */
    int BGMCt = 5, JGLCt = 11, iBGMNum = -1, iJGLNum = -1, iEFFNum = -1;

    /**
     * Indices into smfStr and track. BG_WIN and BG_END are 5 and 6, at or above BGMCt, so PlayBGM
     * handles them like effects: they play in mode 0 but not in mode 1, and they are deallocated
     * rather than closed.
     */
    static final int BG_TIT = 0;
    static final int BG_BOD1 = 1;
    static final int BG_BOD2 = 2;
    static final int BG_BOD3 = 3;
    static final int BG_TAL = 4;
    static final int BG_WIN = 5;
    static final int BG_END = 6;
    static final int SE_MOV = 7;
    static final int SE_FIR = 8;
    static final int SE_PUT = 9;
    static final int SE_OPN = 10;
    static final int SE_EAT = 11;
    static final int MMF_3 = 12;
    static final int MMF_1 = 13;
    static final int MMF_4 = 14;
    static final int SE_HIT = 15;

    /**
     * Entries 13 and 14 are WAV files and the rest are MIDI. LoadPlayBGM uses the same split when
     * choosing each player's content type.
     */
    String[] smfStr = {"sound/bg_tit.mid", "sound/bg_bod1.mid", "sound/bg_bod2.mid", "sound/bg_bod3.mid",
            "sound/bg_tal.mid", "sound/bg_win.mid", "sound/bg_end.mid", "sound/se_mov.mid", "sound/se_fir.mid",
            "sound/se_put.mid", "sound/se_opn.mid", "sound/se_eat.mid", "sound/003.mid", "sound/001.wav",
            "sound/004.wav", "sound/006.mid"};

    String SCORESTRING = "500";

    /**
     * Screen states. Goto stores the same values in mEg.gameStatus, and run compares them with
     * what mEg.gameProcess returns, so the engine and this canvas must agree on them.
     */
    static final int pt_Init = 0;
    static final int pt_Logo = 1;
    static final int pt_Title = 2;
    static final int pt_Option = 3;
    static final int pt_Setu = 4;
    static final int pt_Level = 7;
    static final int pt_Board = 8;
    static final int pt_Pause = 9;
    static final int pt_Menu = 10;
    static final int pt_Tari = 11;
    static final int pt_Win = 12;
    static final int pt_End = 13;
    static final int pt_Next = 14;
    static final int pt_Over = 15;
    static final int pt_Guanyu = 16;

    /**
     * screen is the one now shown (a pt_* value) and is assigned only at the end of Goto. nextPt
     * is where Option, Setu and Guanyu return to.
     */
    int screen = pt_Init, nextPt, gameProc;
    /**
     * OpMess makes paint show only the loading banner. bVib only makes run count vtime.
     */
    boolean bVib = false, OpMess = false;
    int nCnt = 0, vibTime, vtime = 0;
    int dX, dY;
    /**
     * Milliseconds each run tick sleeps, so 20 ticks take about three seconds plus the time spent
     * on each tick's work.
     */
    int timeDelay = 150;
    /**
     * Counts the drawn cells with fixed id 28 in drawVarBack and chooses which flag frame shows;
     * it wraps to 0 after passing 300.
     */
    int nFlag = 0;

    /**
     * bBlink flips every second tick on menu screens and picks between two text colours. ptime is
     * the tick counter behind all animation; it is reset whenever a board or the logo starts.
     */
    boolean bBlink;
    int ptime = 0;

    /**
     * DW and DH are set from the same width and height just before, so dX and dY come out as 0.
     * Every painter still adds them to its coordinates, so changing them shifts the whole layout.
     */
    TankCanvas(Tank midlet, int width, int height) {
        this.midlet = midlet;
        DW = width;
        DH = height;
        mEg = new Engine(this, width, height);
        dX = width / 2 - DW / 2;
        dY = height / 2 - DH / 2;
    }

    /**
     * Added to most text y positions; at 0 it leaves text where the layout numbers put it.
     */
    int nTdy = 0;

    /**
     * Runs on the caller's thread and blocks about 800 ms plus 2200 ms for the two splash images.
     * Goto(pt_Logo) runs while screen is still pt_Init, so paint keeps drawing the splash during
     * the load. The thread is created only when none exists, after the Logo state is in place.
     */
    public void start() {
        screen = pt_Init;
        try {
            cntPaint();
            im_left = Image.createImage("/image/bar_left.png");
            im_right = Image.createImage("/image/bar_right.png");
            cntPaint();
        } catch (IOException err) {
            System.out.println(" Start Image loading error = " + err);
        }
        // Settings are read before the first music call, so PlayBGM already knows the sound mode.
        // Effect players are built before any effect can be requested.
        LoadSetting();
        LoadPlayBGM();
        Goto(pt_Logo);
        if (runner == null) {
            runner = new Thread(this);
            runner.setPriority(5);
            runner.start();
        }
        // Resets the tick count so the logo slide-in in windowLogo starts from the bottom, even if
        // the new thread has already ticked.
        ptime = 0;
    }

    /**
     * Each call shows the next splash image /image/Lo<nCnt>.png and then sleeps: 800 ms after the
     * first, 2100 ms after later ones, plus 100 ms when an earlier image is being dropped. nCnt is
     * advanced before repaint, so windowInit sees 1 for the first image and 2 for the second.
     */
    void cntPaint() {
        try {
            if (im_back != null) {
                im_back = null;
                delay(100);
            }
            im_back = Image.createImage("/image/Lo" + nCnt + ".png");
            nCnt++;
            repaint();
            if (nCnt != 1) delay(2100);
            else delay(800);
        } catch (IOException err) {
            System.out.println("cntLoad error " + err);
        }
    }

    void windowInit(Graphics g) {
        // Top-left position per splash image, taken from row nCnt - 1: the first image goes to
        // (36, 64) and the second to (10, 50).
        int dx[][] = {{36, 64}, {10, 50}};
        g.setColor(0xffffff);
        // Clears a fixed 176 by 208 area. The rest of the layout hard-codes the same size:
        // soft-key bar at y 194, labels at x 23 and 153.
        g.fillRect(0, 0, 176, 208);
        if (im_back != null)
            g.drawImage(im_back, dx[nCnt - 1][0], dx[nCnt - 1][1], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Labels for the left and right soft keys. An empty label makes Soft1 or Soft2 ignore the key
     * and stops paint from drawing its bar.
     */
    String strCmd1 = "", strCmd2 = "";
    int cmdKind = 0;

    /**
     * Sets both labels from a kind number; kind 5, used on the board, gives 菜单 left and 地图 right,
     * and kind 3 leaves only 返回 on the right. Labels are rewritten only when the kind changes or
     * on the Logo screen, but cmdKind is updated on every call. The empty checks in paint, Soft1
     * and Soft2 compare references. They match because every value set here is a literal, and
     * equal literals are interned.
     */
    void replaceMenu(int st) {
        if (this.screen == pt_Logo || this.cmdKind != st)
            switch (st) {
                case 0:
                    strCmd1 = "";
                    strCmd2 = "";
                    break;
                case 1:
                    strCmd1 = "确定";
                    strCmd2 = "";
                    break;
                case 2:
                    strCmd1 = "确定";
                    strCmd2 = "";
                    break;
                case 3:
                    strCmd1 = "";
                    strCmd2 = "返回";
                    break;
                case 4:
                    strCmd1 = "";
                    strCmd2 = "继续";
                    break;
                case 5:
                    strCmd1 = "菜单";
                    strCmd2 = "地图";
                    break;
                case 6:
                    strCmd1 = "菜单";
                    strCmd2 = "开始";
                    break;
                case 7:
                    strCmd1 = "确定";
                    strCmd2 = "";
                    break;
                case 8:
                    strCmd1 = "确定";
                    strCmd2 = "返回";
                    break;
                case 9:
                    strCmd1 = "确定";
                    strCmd2 = "会话";
                    break;
                case 10:
                    strCmd1 = "确定";
                    strCmd2 = "";
                    break;
                case 11:
                    strCmd1 = "";
                    strCmd2 = "skip";
                    break;
            }
        cmdKind = st;
    }

    /**
     * Painting shares the canvas lock with Goto, so a frame is never drawn from the images that a
     * screen change on the run thread is dropping.
     */
    public synchronized void paint(Graphics g) {
        try {
            // While OpMess is set, only the bottom strip from y 156 is filled with the loading
            // text, and the soft keys are skipped. Both this check and the bLoading skip leave
            // pt_Init out, so the splash still paints while Goto(pt_Logo) loads during start.
            if (OpMess && this.screen != pt_Init) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setColor(0x000000);
                g.fillRect(0, 156, 176, 60);
                g.setColor(0xffff00);
                g.drawString("加载中…", 88, 179, Graphics.HCENTER | Graphics.TOP);
                return;
            } else if (bLoading && this.screen != pt_Init) return;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            switch (this.screen) {
                case pt_Init:
                    windowInit(g);
                    break;
                case pt_Logo:
                    windowLogo(g);
                    break;
                case pt_Title:
                    windowTitle(g);
                    break;
                case pt_Option:
                    windowOption(g);
                    break;
                case pt_Setu:
                    windowSetu(g);
                    break;
                case pt_Next:
                    windowStage(g);
                    break;
                case pt_Level:
                    windowLevel(g);
                    break;
                case pt_Board:
                    windowBoard(g);
                    break;
                case pt_Menu:
                    windowMenu(g);
                    break;
                case pt_Tari:
                    windowTari(g);
                    break;
                case pt_Win:
                    windowWin(g);
                    break;
                case pt_Over:
                    windowOver(g);
                    break;
                case pt_Pause:
                    windowPause(g);
                    break;
                case pt_End:
                    windowEnd(g);
                    break;
                case pt_Guanyu:
                    windowGuanyu(g);
                    break;
            }
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The left label is hidden on Board and Pause and the right one only on Board, where
            // drawMap draws its own map button. Pause therefore shows just 继续 on the right.
            if (strCmd1 != "" && this.screen != pt_Board && this.screen != pt_Pause) {
                g.drawImage(im_left, 0, 194, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xc5c5c5);
                g.drawString(strCmd1, 23, 195, Graphics.HCENTER | Graphics.TOP);
            }
            if (strCmd2 != "" && this.screen != pt_Board) {
                g.drawImage(im_right, 176, 194, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0xc5c5c5);
                g.drawString(strCmd2, 153, 195, Graphics.HCENTER | Graphics.TOP);
            }
        } catch (Exception err) {
            System.out.println("paint_soccer:" + err);
        }
    }

    /**
     * Draws a progress bar whose green fill grows in quarters of the 193 px inner width as nCnt
     * rises. nCnt 2 gives 193 * 2 / 4 = 96 px; any width above 170 is raised to the full 193.
     */
    void window_init(Graphics g) {
        int xx = 20, yy = 110, ww = 200, hh = 30;
        g.setColor(0);
        if (OpMess) g.fillRect(0, 0, getWidth(), getHeight());
        else g.fillRect(10, 68, 220, 95);
        g.setColor(0xffffff);
        g.drawString("\u50e8\u4e55\u50de\u5118\u4e55\u50ea\u62de", 36, 103 + nTdy, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRect(xx, yy, ww, hh);
        g.drawRect(xx + 1, yy + 1, ww - 2, hh - 2);
        g.setColor(0x008000);
        int wd = (ww - 7) * nCnt / 4;
        if (wd > ww - 30) wd = ww - 7;
        g.fillRect(xx + 4, yy + 4, wd, hh - 7);
    }

    /**
     * Needs sky_info from initBackInfo, which the Logo branch of Goto fills; otherwise the first
     * line throws and paint's catch drops the frame. The gradient and blocks are fixed, and the
     * circles scroll up one pixel per tick. With DH 208 and ptime 250 the shift is 42, so a circle
     * at y 80 is drawn at 38 and again at 246; the second copy fills in below as the first leaves.
     */
    void drawTitleBack(Graphics g) {
        for (int i = 0; i < sky_info.length; i++) {
            g.setColor(sky_info[i]);
            g.drawLine(0, i + dY, DW, i + dY);
        }
        int ptime = this.ptime % DH;
        g.setColor(0x822901);
        for (int i = 0; i < cir_info.length; i++) {
            g.fillArc(cir_info[i][0] + dX, cir_info[i][1] + dY - ptime, cir_info[i][2], cir_info[i][2], 0, 360);
            g.fillArc(cir_info[i][0] + dX, cir_info[i][1] + dY - ptime + DH, cir_info[i][2], cir_info[i][2], 0, 360);
        }
        for (int i = 0; i < block_info.length; i++) {
            g.setColor(0);
            g.fillRect(block_info[i][0] + dX, block_info[i][1] + dY, block_info[i][2], block_info[i][3]);
            g.setColor(0x0a5a03);
            g.drawRect(block_info[i][0] + dX, block_info[i][1] + dY, block_info[i][2], block_info[i][3]);
        }

    }

    int dddy = 0;

    void windowLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        // The title image and caption slide up from the bottom over 20 ticks. With DH 208, ptime
        // 10 gives dddy = 208 - 2080 / 20 = 104; from tick 20 on they sit at their final place.
        if (ptime < 20) dddy = DH - ((DH * ptime) / 20);
        else dddy = 0;
        g.drawImage(im_back, DW / 2 - 1, dddy + 18 + dY + 40, Graphics.TOP | Graphics.HCENTER);
        stroke_text(g, "(C) 2006 DEVSTUDIO", DW / 2, dddy + 117 + dY + 20, 0xfef49f, 0, Graphics.TOP | Graphics.HCENTER);
        // The prompt and the two fires appear only after tick 20. keyPressed accepts a key on this
        // screen once ptime exceeds 18.
        if (ptime > 20) {
            stroke_text(g, "按任意健继续", DW / 2, 156 + dY + 4, bBlink ? 0xffffff : 0xfef49f, 0, Graphics.TOP | Graphics.HCENTER);
            drawFire(g, 4, 156);
            drawFire(g, 160, 156);
        }
    }

    /**
     * Draws the animated fire at (x, y) using frame ptime % 8 from im_msg, which holds one image
     * per frame. The flash from im_fire is added only while fire_show is set. The title and option
     * painters set it only for btn_time 2 to 9, so the index btn_time - 2 stays within 0 to 7.
     */
    void drawFire(Graphics g, int x, int y) {
        dg_drawImage(g, im_msg[ptime % 8], (ptime % 8) * 12, 0, 12, 14, 0, x + dX, y + dY, Graphics.TOP | Graphics.LEFT);
        if (fire_show)
            g.drawImage(im_fire[btn_time - 2], x + dX + 6, y + dY + 7, Graphics.HCENTER | Graphics.VCENTER);
    }

    static final String[] titleStr = {"开始游戏", "继续游戏", "游戏帮助", "游戏设置", "关  于", "退出游戏"};
    int sl_title = 0, btn_time = 0;
    boolean fire_show = false;
    /**
     * Fill colour of the highlighted button, indexed by btn_time 0 to 10. It flashes dark grey,
     * light grey and white on ticks 1 to 3 after the selection moves, then stays black. run resets
     * btn_time to 0 at 11, so the index never passes 10.
     */
    int[] btn_back = {0, 0x333333, 0x999999, 0xFFFFFF, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Draws a rounded box shifted by dX, dY, with the one corner image from im_btn drawn four
     * times. Direction codes 0, 2, 3 and 1 give its plain, mirrored, rotated and flipped forms for
     * the top-left, top-right, bottom-right and bottom-left corners.
     */
    void drawButton(Graphics g, int x, int y, int w, int h, int strokeColor, boolean bIn) {
        g.setColor(bIn ? btn_back[btn_time] : 0);
        g.fillRoundRect(x + dX, y + dY, w, h, 5, 5);
        g.setColor(strokeColor);
        g.drawRoundRect(x + 1 + dX, y + 1 + dY, w - 3, h - 3, 5, 5);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 0, x + dX - 2, y + dY - 2, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 2, x + w + dX - 11, y + dY - 2, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 3, x + w + dX - 11, y + h + dY - 11, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 1, x + dX - 2, y + h + dY - 11, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Rows sit 25 px apart from y 79 - 34 = 45. The selected row's button is 20 px wider and
     * starts 10 px further left, so it grows evenly around the centre, and it gets fires at both
     * ends. 继续游戏 at index 1 is greyed while save_level is -1, and keyPressed skips over it.
     */
    void windowTitle(Graphics g) {
        int doc = -34;
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        g.drawImage(im_back, DW / 2, dY, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        for (int i = 0; i < titleStr.length; i++) {
            drawButton(g, (DW / 2) - 50 - (sl_title == i ? 10 : 0), 79 + i * 25 + doc, 100 + (sl_title == i ? 20 : 0), 23, sl_title == i ? 0xf6f6a0 : 0x889172, sl_title == i);
            g.setColor(sl_title == i ? 0xf6f6a0 : 0xb59701);
            if (i == 1 && save_level == -1)
                g.setColor(0x8e8c8d);
            g.drawString(titleStr[i], DW / 2, 85 + 25 * i + nTdy + dY + doc - 2, Graphics.HCENTER | Graphics.TOP);
            if (sl_title == i) {
                if (btn_time > 1 && btn_time < 10)
                    fire_show = true;
                else
                    fire_show = false;
                drawFire(g, (DW / 2) - 50 - (sl_title == i ? 10 : 0) + 12, 79 + i * 25 + 4 + doc);
                drawFire(g, (DW / 2) - 50 - (sl_title == i ? 10 : 0) + 100 + (sl_title == i ? 20 : 0) - 24, 79 + i * 25 + 4 + doc);
            }
        }
    }

    /**
     * Five flags, saved as records 3 to 7. Goto(pt_Tari) sets the one for the level just finished.
     */
    boolean[] bEnable = {false, false, false, false, false};
    /**
     * Only column 0 is drawn. The selected row sl_opt is the sound mode PlayBGM filters on: 0
     * plays effects only, 1 plays background music only, 2 plays nothing.
     */
    static final String[][] optStr = {
            {"关背景音,开效果音", "Off", "On"},
            {"关效果音,开背景音", "Off", "On"},
            {"关背景音,关效果音", "Off", "On"}
    };
    /**
     * Entries 1 and 2 are saved as records 1 and 2, each as 0 or 1.
     */
    int[] option = {1, 1, 1};
    /**
     * Mode 1, music only, applies until LoadSetting reads a stored value.
     */
    int sl_opt = 1;

    /**
     * Same layout as the title menu, with rows 30 px apart and buttons widened by deleteOpt = 56
     * px, half on each side. The highlighted row is always the current mode sl_opt.
     */
    void windowOption(Graphics g) {
        int doc = -28, deleteOpt = 56;
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        g.drawImage(im_back, DW / 2, dY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xfff1a0);
        g.drawString("-  游戏设置  -", DW / 2 + dX, 86 + dY + doc, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < optStr.length; i++) {
            drawButton(g, (DW / 2) - 50 - (sl_opt == i ? 10 : 0) - deleteOpt / 2, 108 + i * 30 + doc, 100 + (sl_opt == i ? 20 : 0) + deleteOpt, 23, sl_opt == i ? 0xf6f6a0 : 0x889172, sl_opt == i);
            g.setColor(sl_opt == i ? 0xf9f59e : 0xb89503);
            g.drawString(optStr[i][0], DW / 2 + dX, 115 + 30 * i + nTdy + dY + doc - 3, Graphics.TOP | Graphics.HCENTER);
            if (sl_opt == i) {
                if (btn_time > 1 && btn_time < 10)
                    fire_show = true;
                else
                    fire_show = false;
                drawFire(g, (DW / 2) - 50 - (sl_opt == i ? 10 : 0) + 10 - deleteOpt / 2, 108 + i * 30 + 5 + doc);
                drawFire(g, (DW / 2) - 50 - (sl_opt == i ? 10 : 0) + 100 + (sl_opt == i ? 20 : 0) - 20 + deleteOpt / 2, 108 + i * 30 + 5 + doc);
            }
        }
    }

    /**
     * Four help pages of six lines each, drawn 14 px apart; windowSetu pages through them with
     * sl_setu.
     */
    static final String[][] setuStr = {
            {"游戏说明 ：", "本游戏为消灭敌人的坦克并破", "坏敌人司令部的射击类游戏。", "消灭完游戏界面上的全部敌对", "坦克并破坏掉敌人司令部（有", "战旗的地方）就可以过关。"},
            {"本游戏准备了16个关卡，每", "征服4个关卡时可得到女性军", "人的祝福。", "被敌对坦克击中时生命减少，", "生命减为零时游戏结束。", "游戏中有飞机空投道具。"},
            {"道具说明 ：", "  红 ：增加生命值", "  绿 ：增加炮弹的威力", "  兰 ：定时敌人的作用", " ", " "},
            {"键操作 ：", "  上下,左右键 ：操纵坦克", "       的上下左右移动方向", "  确认键，5键 ：开炮", "  右软键，3键 ：查看地图", " "}
    };
    int sl_setu = 0;

    /**
     * The arrows appear only when a previous or next page exists, matching the bounds keyPressed
     * enforces. The footer shows page n of setuStr.length.
     */
    void windowSetu(Graphics g) {
        int doc = -25;
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        g.drawImage(im_back, DW / 2, dY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xfff1a0);
        g.drawString("-  游戏帮助  -", DW / 2 + dX, 80 + dY + doc - 2, Graphics.TOP | Graphics.HCENTER);
        drawButton(g, 5, 93 + doc, 166, 111, 0x889172, false);
        g.setColor(0xf9f59e);
        for (int i = 0; i < setuStr[sl_setu].length; i++)
            g.drawString(setuStr[sl_setu][i], 11 + dX, 100 + 14 * i + nTdy + dY + doc, Graphics.TOP | Graphics.LEFT);
        if (sl_setu > 0)
            g.drawString("<", 56 + dX, 187 + dY + doc, Graphics.TOP | Graphics.LEFT);
        if (sl_setu < setuStr.length - 1)
            g.drawString(">", 115 + dX, 187 + dY + doc, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + (sl_setu + 1) + " / " + setuStr.length, DW / 2 + dX, 187 + dY + doc, Graphics.TOP | Graphics.HCENTER);
    }

    int sl_guanyu = 0;
    static final String[][] guanyuStr = {
            {"示例品牌中国地区独家", "发行", "示例品牌是示例网旗下", "知名手机游戏品牌", "示例网(Nasdaq: EXMP)", "是中国手机娱乐先锋"},
            {"门户和中国领先的2.5G", "无线增值服务提供商", "www.publisher.example", "客服电话：010-00000000", "service@publisher.example"}
    };

    /**
     * Same frame as windowSetu, with the text indented 14 px more. It is paged by sl_guanyu, which
     * keyPressed keeps between 0 and guanyuStr.length - 1.
     */
    void windowGuanyu(Graphics g) {
        int doc = -25;
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        g.drawImage(im_back, DW / 2, dY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xfff1a0);
        g.drawString("-  关  于  -", DW / 2 + dX, 80 + dY + doc - 2, Graphics.TOP | Graphics.HCENTER);
        drawButton(g, 5, 93 + doc, 166, 111, 0x889172, false);
        g.setColor(0xf9f59e);
        for (int i = 0; i < guanyuStr[sl_guanyu].length; i++)
            g.drawString(guanyuStr[sl_guanyu][i], 11 + dX + 14, 100 + 14 * i + nTdy + dY + doc, Graphics.TOP | Graphics.LEFT);
        if (sl_guanyu > 0)
            g.drawString("<", 56 + dX, 187 + dY + doc, Graphics.TOP | Graphics.LEFT);
        if (sl_guanyu < guanyuStr.length - 1)
            g.drawString(">", 115 + dX, 187 + dY + doc, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + (sl_guanyu + 1) + " / " + guanyuStr.length, DW / 2 + dX, 187 + dY + doc, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Zero-based level. mEg.level is always set to iLevel + 1 alongside it, and iLevel indexes
     * tariStr, bEnable and the save slot.
     */
    int iLevel = 0;

    void windowLevel(Graphics g) {
        drawStageInfo(g);
    }

    /**
     * The call order sets the layering: ground tiles, raised ground pieces, track marks, player,
     * enemies, player shots and items. Next comes the object layer from varData, covering units,
     * then effects, enemy health bars, planes, weather and the HUD. The map comes last and covers
     * everything.
     */
    void windowBoard(Graphics g) {
        drawBack(g);
        reDrawBack(g);
        drawTrack(g);
        drawPlayer(g);
        drawEnemy(g);
        drawShot(g);
        drawItem(g);
        drawVarBack(g);
        drawEffect(g);
        drawEnemyLiveVar(g);
        drawPlane(g);
        drawSnow(g);
        drawInfo(g);
        drawMap(g);
    }

    /**
     * With bMap on, mEg.mapPos gives the frame, field and target rectangles; dX and dY are
     * subtracted from the frame because drawButton adds them back. The magenta target box shows
     * only until mEg.bHQ is set. The player is a green dot and each enemy with pdirect above 0 a
     * red one. With bMap off, only the small 地图 button is drawn.
     */
    private void drawMap(Graphics g) {
        int i = 0;
        if (mEg.bMap) {
            drawButton(g, mEg.mapPos[0][0] - dX - 2, mEg.mapPos[0][1] - dY - 2, mEg.mapPos[0][2] + 4, mEg.mapPos[0][3] + 4, 0x889172, false);
            g.setColor(70, 87, 45);
            g.fillRect(mEg.mapPos[1][0], mEg.mapPos[1][1], mEg.mapPos[1][2], mEg.mapPos[1][3]);
            if (!mEg.bHQ) {
                g.setColor(255, 0, 255);
                g.drawRect(mEg.mapPos[2][0], mEg.mapPos[2][1], mEg.mapPos[2][2], mEg.mapPos[2][3]);
            }
            g.setColor(0, 255, 26);
            g.fillArc(mEg.mapMyPos[0], mEg.mapMyPos[1], 4, 4, 0, 360);
            g.setColor(255, 0, 0);
            for (i = 0; i < mEg.enCount; i++)
                if (mEg.m_enTank[i].pdirect > 0)
                    g.fillArc(mEg.mapEnemyPos[i][0], mEg.mapEnemyPos[i][1], 4, 4, 0, 360);
        } else {
            drawButton(g, DW - 41, DH - 26 - dY, 39, 24, 0x889172, false);
            g.setColor(0xfefc4f);
            g.drawString("地图", 155 + dX, DH - 19 - 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Each effectData cell packs several animations: bits 0 to 3 a fire frame 1 to 8, bits 12 to
     * 15 how many fires (1 to 3), bits 4 to 7 a hit frame and bits 8 to 11 an explosion frame.
     * Bits 20 to 23 hold the explosion style and bits 24 to 27 a position code for the hit. Cell
     * (n, m) maps to x = m * 72 (minus 36 on even rows) and y = n * 18 - 18; for n 3, m 2 that is
     * (144, 36).
     */
    private void drawEffect(Graphics g) {
        int x = 0, y = 0, xx = 0, yy = 0, m = 0, n = 0;
        int dx = 0, dy = 0;
        for (m = mEg.viewCol; m < mEg.viewCol + mEg.maxCol; m++) {
            for (n = mEg.viewRow; n < mEg.viewRow + mEg.maxRow; n++) {
                if (n % 2 == 0)
                    x = m * TW - (TW / 2);
                else
                    x = m * TW;
                y = n * (TH / 2) - (TH / 2);
                // Position codes 1 to 4 nudge the hit sprite; 0x2000000, for example, moves it 12
                // px left and 8 px up.
                if ((mEg.effectData[n][m] & 0xf000000) == 0x1000000) {
                    dx = 8;
                    dy = 3;
                } else if ((mEg.effectData[n][m] & 0xf000000) == 0x2000000) {
                    dx = -12;
                    dy = -8;
                } else if ((mEg.effectData[n][m] & 0xf000000) == 0x3000000) {
                    dx = 8;
                    dy = -10;
                } else if ((mEg.effectData[n][m] & 0xf000000) == 0x4000000) {
                    dx = -15;
                    dy = -5;
                }
                if ((mEg.effectData[n][m] & 0xf) != 0) {
                    int frame = mEg.effectData[n][m] & 0xf;
                    int frame1 = frame + 2;
                    // The extra fires run 2 and 5 frames ahead of the main one and wrap inside 1
                    // to 8. Main frame 7 gives 9 - 8 = 1 and 12 - 8 = 4.
                    if (frame1 > 8) frame1 -= 8;
                    int frame2 = frame + 5;
                    if (frame2 > 8) frame2 -= 8;
                    if ((mEg.effectData[n][m] & 0xf000) == 0x1000)
                        dg_drawImage(g, imgFire[frame - 1], frame * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 35, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                    else if ((mEg.effectData[n][m] & 0xf000) == 0x2000) {
                        dg_drawImage(g, imgFire[frame - 1], frame * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 35, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgFire[frame1 - 1], frame1 * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 15, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                    } else if ((mEg.effectData[n][m] & 0xf000) == 0x3000) {
                        dg_drawImage(g, imgFire[frame - 1], frame * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 35, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgFire[frame1 - 1], frame1 * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 15, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgFire[frame2 - 1], frame2 * 12 - 12, 0, 12, 14, 0, x - mEg.offsetX + 35, y - mEg.offsetY - 15, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if ((mEg.effectData[n][m] & 0xf0) != 0) {
                    xx = x + dx;
                    yy = y + dy;
                    // Hit frame 1 uses the first explosion image, and frames 2 and 3 use the two
                    // imgHit images. Frames from 4 on draw nothing.
                    if ((mEg.effectData[n][m] & 0xf0) == 0x10)
                        dg_drawImage(g, imgExp[0], 0, 0, imgHit[0].getWidth(), imgHit[0].getHeight(), 0, xx - mEg.offsetX + 35, yy - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                    else {
                        int frame = (mEg.effectData[n][m] & 0xf0) >> 4;
                        if (frame < 4) {
                            dg_drawImage(g, imgHit[frame - 2], 0, 0, imgHit[frame - 2].getWidth(), imgHit[frame - 2].getHeight(), 0, xx - mEg.offsetX + 35, yy - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else if ((mEg.effectData[n][m] & 0xf00) != 0) {
                    int frame = (mEg.effectData[n][m] & 0xf00) >> 8;
                    int frame1 = frame - 2;
                    // Style 0x200000 draws one explosion image shifted 10 px left and 5 px up. Any
                    // other style draws three copies in a cluster, plus a copy two frames behind
                    // once the frame exceeds 2.
                    if ((mEg.effectData[n][m] & 0xf00000) == 0x200000) {
                        dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x - mEg.offsetX + 25, y - mEg.offsetY - 5, Graphics.TOP | Graphics.LEFT);
                    } else {
                        dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x - mEg.offsetX + 35, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x - mEg.offsetX + 5, y - mEg.offsetY - 10, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x - mEg.offsetX + 10, y - mEg.offsetY - 25, Graphics.TOP | Graphics.LEFT);
                        if (frame1 > 0)
                            dg_drawImage(g, imgExp[frame1 - 1], 0, 0, imgExp[frame1 - 1].getWidth(), imgExp[frame1 - 1].getHeight(), 0, x - mEg.offsetX + 35, y - mEg.offsetY - 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Draws each of the player's three bullets once it has moved at least 2 steps as a missile
     * (bModern) or 4 as a shell, so a new shot stays hidden for its first steps. Direction 1 to 4
     * picks a pixel nudge and a dg_drawImage transform. sx, sy, sw and sh stay 0, so the whole
     * image is requested.
     */
    private void drawShot(Graphics g) {
        int px = 0, py = 0, sx = 0, sy = 0, sw = 0, sh = 0, flip = 0, i = 0;
        for (i = 0; i < 3; i++)
            if (mEg.m_play.blt[i].active &&
                    (mEg.m_play.bModern && mEg.m_play.blt[i].len >= 2 || !mEg.m_play.bModern && mEg.m_play.blt[i].len >= 4)) {
                if (mEg.m_play.bModern)
                    switch (mEg.m_play.blt[i].direct) {
                        case 1:
                            px = 14;
                            py = -6;
                            flip = 2;
                            break;
                        case 2:
                            px = 21;
                            py = 2;
                            flip = 1;
                            break;
                        case 3:
                            px = 2;
                            py = 2;
                            flip = 3;
                            break;
                        case 4:
                            px = 16;
                            py = -10;
                            flip = 0;
                            break;
                    }
                else
                    switch (mEg.m_play.blt[i].direct) {
                        case 1:
                            px = 12;
                            py = -7;
                            flip = 2;
                            break;
                        case 2:
                            px = 28;
                            py = 6;
                            flip = 1;
                            break;
                        case 3:
                            px = -1;
                            py = 11;
                            flip = 3;
                            break;
                        case 4:
                            px = 27;
                            py = -9;
                            flip = 0;
                            break;
                    }
                if (mEg.m_play.bModern)
                    dg_drawImage(g, imgShot[2], sx, sy, imgShot[2].getWidth() - sw, imgShot[2].getHeight() - sh, flip, mEg.m_play.blt[i].x - mEg.offsetX + px, mEg.m_play.blt[i].y - mEg.offsetY + py, Graphics.TOP | Graphics.LEFT);
                else
                    dg_drawImage(g, imgShot[0], sx, sy, imgShot[0].getWidth() - sw, imgShot[0].getHeight() - sh, flip, mEg.m_play.blt[i].x - mEg.offsetX + px, mEg.m_play.blt[i].y - mEg.offsetY + py, Graphics.TOP | Graphics.LEFT);
            }
    }

    /**
     * An inactive player is drawn only as the hollow wreck. Otherwise the hull is drawn while the
     * explosion bits 4 to 7, compared in place, are at most 80 (0x50): frames 0 to 5 keep it, and
     * effect 0x60 hides it. state 1 to 4 chooses the image, mirror and nudge.
     */
    private void drawPlayer(Graphics g) {
        int mW = 0, mH = 0, x = 0, y = 0;
        int[][] exp_pos = new int[3][2];
        mW = imgPly[0].getWidth();
        mH = imgPly[0].getHeight();
        x = mEg.m_play.xPos - mEg.offsetX;
        y = mEg.m_play.yPos - mEg.offsetY;
        if (!mEg.m_play.active) {
            dg_drawImage(g, imgHollow, 0, 0, imgHollow.getWidth(), imgHollow.getHeight(), 2, x + 19, y + 14, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if ((mEg.m_play.effect & 0xf0) <= 80) {
            if (mEg.m_play.state == 1)
                dg_drawImage(g, imgPly[0], 0, 0, mW, mH, 2, x + 13, y, Graphics.TOP | Graphics.LEFT);
            else if (mEg.m_play.state == 2)
                dg_drawImage(g, imgPly[1], 0, 0, mW, mH - 5, 0, x + 15, y + 3, Graphics.TOP | Graphics.LEFT);
            else if (mEg.m_play.state == 3)
                dg_drawImage(g, imgPly[1], 0, 0, mW, mH - 5, 2, x + 9, y + 3, Graphics.TOP | Graphics.LEFT);
            else if (mEg.m_play.state == 4)
                dg_drawImage(g, imgPly[0], 0, 0, mW, mH, 0, x + 13, y - 2, Graphics.TOP | Graphics.LEFT);
        }

        // Bits 0 to 3 are a hit spark. Frame 1 uses the first explosion image, frames 2 and 3 the
        // imgHit images, and higher frames draw nothing.
        if ((mEg.m_play.effect & 0xf) != 0) {
            int frame = mEg.m_play.effect & 0xf;
            if (frame == 1)
                dg_drawImage(g, imgExp[0], 0, 0, imgHit[0].getWidth(), imgHit[0].getHeight(), 0, x + 35, y, Graphics.TOP | Graphics.LEFT);
            else if (frame < 4)
                dg_drawImage(g, imgHit[frame - 2], 0, 0, imgHit[frame - 2].getWidth(), imgHit[frame - 2].getHeight(), 0, x + 35, y, Graphics.TOP | Graphics.LEFT);
        }
        // Bits 4 to 7 step the tank's explosion through imgExp frames 1 to 8. On frames 4 to 7,
        // three debris pieces from imgSlip are also thrown to positions that change per frame.
        if ((mEg.m_play.effect & 0xf0) != 0) {
            int frame = (mEg.m_play.effect & 0xf0) >> 4;
            if (frame < 9)
                dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x + 25, y, Graphics.TOP | Graphics.LEFT);

            switch (frame) {
                case 4:
                    exp_pos[0][0] = x + 11;
                    exp_pos[0][1] = y + 10;
                    exp_pos[1][0] = x + 56;
                    exp_pos[1][1] = y + 16;
                    exp_pos[2][0] = x + 11;
                    exp_pos[2][1] = y + 28;
                    break;
                case 5:
                    exp_pos[0][0] = x + 11;
                    exp_pos[0][1] = y + 6;
                    exp_pos[1][0] = x + 60;
                    exp_pos[1][1] = y + 16;
                    exp_pos[2][0] = x + 9;
                    exp_pos[2][1] = y + 25;
                    break;
                case 6:
                    exp_pos[0][0] = x + 7;
                    exp_pos[0][1] = y + 6;
                    exp_pos[1][0] = x + 57;
                    exp_pos[1][1] = y + 19;
                    exp_pos[2][0] = x + 12;
                    exp_pos[2][1] = y + 28;
                    break;
                case 7:
                    exp_pos[0][0] = x + 7;
                    exp_pos[0][1] = y + 9;
                    exp_pos[1][0] = x + 57;
                    exp_pos[1][1] = y + 22;
                    exp_pos[2][0] = x + 12;
                    exp_pos[2][1] = y + 32;
                    break;
            }
            if (frame > 3 && frame < 8) {
                dg_drawImage(g, imgSlip[0], 0, 0, imgSlip[0].getWidth(), imgSlip[0].getHeight(), 2, exp_pos[0][0], exp_pos[0][1], Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgSlip[1], 0, 0, imgSlip[1].getWidth(), imgSlip[1].getHeight(), 2, exp_pos[1][0], exp_pos[1][1], Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgSlip[2], 0, 0, imgSlip[2].getWidth(), imgSlip[2].getHeight(), 2, exp_pos[2][0], exp_pos[2][1], Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    /**
     * Replays the player's 70 track marks from m_play.trackPos; each row holds x, y, a shown flag
     * (non-zero) and a type. Types 1 and 2 draw the first piece plain and types 3 and 4 draw it
     * mirrored. Types 5 to 8 each combine two pieces with their own transforms and offsets.
     */
    private void drawTrack(Graphics g) {
        int n = 0, m = 0, x = 0, y = 0;
        int width1 = imgtrack[0].getWidth();
        int height1 = imgtrack[0].getHeight();
        int width2 = imgtrack[1].getWidth();
        int height2 = imgtrack[1].getHeight();
        int width3 = imgtrack[2].getWidth();
        int height3 = imgtrack[2].getHeight();
        int width4 = imgtrack[3].getWidth();
        int height4 = imgtrack[3].getHeight();

        for (n = 0; n < 70; n++) {
            x = mEg.m_play.trackPos[n][0] - mEg.offsetX;
            y = mEg.m_play.trackPos[n][1] - mEg.offsetY;
            m = mEg.m_play.trackPos[n][2];
            int type = mEg.m_play.trackPos[n][3];
            if (m != 0) {
                if (type == 2 || type == 1)
                    dg_drawImage(g, imgtrack[0], 0, 0, width1, height1, 0, x + 10, y, Graphics.TOP | Graphics.LEFT);
                else if (type == 3 || type == 4)
                    dg_drawImage(g, imgtrack[0], 0, 0, width1, height1, 2, x + 10, y + 1, Graphics.TOP | Graphics.LEFT);
                else if (type == 5) {
                    dg_drawImage(g, imgtrack[1], 0, 0, width2, height2, 0, x + 7, y + 12, Graphics.TOP | Graphics.LEFT);
                    dg_drawImage(g, imgtrack[3], 0, 0, width4, height4, 4, x + 24, y + 3, Graphics.TOP | Graphics.LEFT);
                } else if (type == 6) {
                    dg_drawImage(g, imgtrack[3], 0, 0, width4, height4, 1, x + 23, y + 27, Graphics.TOP | Graphics.LEFT);
                    dg_drawImage(g, imgtrack[2], 0, 0, width3, height3, 1, x + 20, y + 15, Graphics.TOP | Graphics.LEFT);
                } else if (type == 7) {
                    dg_drawImage(g, imgtrack[1], 0, 0, width2, height2, 0, x + 59, y + 12, Graphics.TOP | Graphics.LEFT);
                    dg_drawImage(g, imgtrack[3], 0, 0, width4, height4, 7, x + 42, y + 12, Graphics.TOP | Graphics.LEFT);
                } else if (type == 8) {
                    dg_drawImage(g, imgtrack[3], 0, 0, width4, height4, 2, x + 25, y + 4, Graphics.TOP | Graphics.LEFT);
                    dg_drawImage(g, imgtrack[2], 0, 0, width3, height3, 2, x + 19, y + 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws the health bar for each live enemy in the 7 by 17 cell view whose cell two rows down
     * holds neither object 42 nor fixed 28. drawEnemy handles the opposite case, for tanks without
     * bExpStop. Rows past 49 fall back to the tank's own row.
     */
    private void drawEnemyLiveVar(Graphics g) {
        int n = 0, m = 0, j = 0;
        byte direct = 0, eid = 0;
        int life = 0, x = 0, y = 0, live = 0, mW = 0;
        for (m = 0; m < mEg.enCount; m++) {
            direct = mEg.m_enTank[m].pdirect;
            eid = mEg.m_enTank[m].id;
            life = mEg.m_enTank[m].life;
            x = mEg.m_enTank[m].curCol;
            y = mEg.m_enTank[m].curRow;
            if (x >= mEg.viewCol && x < mEg.viewCol + 7
                    && y >= mEg.viewRow && y < mEg.viewRow + 17
                    && direct > 0) {
                n = x;
                j = y + 2;
                if (j > 49) {
                    n = x;
                    j = y;
                }
                if (mEg.varData[j][n].ID != 42 && mEg.fixData[j][n].ID != 28) {
                    live = 0;
                    mW = 0;
                    // The green width is life times a per-kind factor, against a full width mW. id
                    // 0 gives 10 px per point out of 20, so life 2 fills the bar; id 1 gives 6 of
                    // 18 (life 3), id 2 gives 5 of 20 (life 4) and id 3 gives 3 of 18 (life 6).
                    // Other ids leave live at 0 and draw nothing.
                    switch (eid) {
                        case 0:
                            live = (byte) (life * 10);
                            mW = 20;
                            break;
                        case 1:
                            live = (byte) (life * 6);
                            mW = 18;
                            break;
                        case 2:
                            live = (byte) (life * 5);
                            mW = 20;
                            break;
                        case 3:
                            live = (byte) (life * 3);
                            mW = 18;
                            break;
                    }
                    x = mEg.m_enTank[m].ePx - mEg.offsetX;
                    y = mEg.m_enTank[m].ePy - mEg.offsetY;
                    if (live != 0) {
                        // For direction d, the bar sits at the offset in enemy_info[eid][29 + 2d]
                        // and [30 + 2d], plus the sprite offset in [21 + 2d] and [22 + 2d]. Red
                        // fills the full width, and green shows the remaining life on top of it.
                        switch (direct) {
                            case 1:
                                g.setColor(255, 0, 0);
                                g.fillRect(x + mEg.enemy_info[eid][31] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][32] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                g.setColor(0, 255, 0);
                                g.fillRect(x + mEg.enemy_info[eid][31] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][32] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                break;
                            case 2:
                                g.setColor(255, 0, 0);
                                g.fillRect(x + mEg.enemy_info[eid][33] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][34] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                g.setColor(0, 255, 0);
                                g.fillRect(x + mEg.enemy_info[eid][33] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][34] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                break;
                            case 3:
                                g.setColor(255, 0, 0);
                                g.fillRect(x + mEg.enemy_info[eid][35] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][36] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                g.setColor(0, 255, 0);
                                g.fillRect(x + mEg.enemy_info[eid][35] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][36] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                break;
                            case 4:
                                g.setColor(255, 0, 0);
                                g.fillRect(x + mEg.enemy_info[eid][37] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][38] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                g.setColor(0, 255, 0);
                                g.fillRect(x + mEg.enemy_info[eid][37] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][38] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                break;
                        }
                    }

                }
            }
        }

    }

    /**
     * Handles each live enemy in the 7 by 17 view. Unless bExpStop is set, it draws the hull, the
     * tank's three bullets, and a health bar when the cell two rows down holds object 42 or fixed
     * 28. Hit and explosion effects are drawn either way.
     */
    private void drawEnemy(Graphics g) {
        int mW = 0, sx = 0;
        int n = 0, j = 0;
        int bx = 0, by = 0, bw = 0, bh = 0, m = 0, sx1 = 0, sx2 = 0, sy1 = 0, sy2 = 0;
        byte eid = 0;
        byte live = 0;
        int life = 0;
        int x = 0, y = 0, direct = 0;
        for (n = 0; n < mEg.enCount; n++) {
            direct = mEg.m_enTank[n].pdirect;
            eid = mEg.m_enTank[n].id;
            life = mEg.m_enTank[n].life;
            if (direct > 0 && mEg.m_enTank[n].curCol >= mEg.viewCol && mEg.m_enTank[n].curCol < mEg.viewCol + 7
                    && mEg.m_enTank[n].curRow >= mEg.viewRow && mEg.m_enTank[n].curRow < mEg.viewRow + 17) {
                if (!mEg.m_enTank[n].bExpStop) {
                    x = mEg.m_enTank[n].ePx - mEg.offsetX;
                    y = mEg.m_enTank[n].ePy - mEg.offsetY;
                    // Directions 1 and 4 use frame 0 and directions 2 and 3 frame 1, with 1 and 3
                    // mirrored. Width and height come from enemy_info columns 0 to 3, and the
                    // nudge from columns 23 to 30.
                    if (direct == 1)
                        dg_drawImage(g, imgEnemy[eid][0], 0, 0, mEg.enemy_info[eid][0], mEg.enemy_info[eid][1], 2, x + 15 + mEg.enemy_info[eid][23], y + 5 + mEg.enemy_info[eid][24], Graphics.TOP | Graphics.LEFT);
                    else if (direct == 2)
                        dg_drawImage(g, imgEnemy[eid][1], 0, 0, mEg.enemy_info[eid][2], mEg.enemy_info[eid][3], 0, x + 15 + mEg.enemy_info[eid][25], y + 5 + mEg.enemy_info[eid][26], Graphics.TOP | Graphics.LEFT);
                    else if (direct == 3)
                        dg_drawImage(g, imgEnemy[eid][1], 0, 0, mEg.enemy_info[eid][2], mEg.enemy_info[eid][3], 2, x + 15 + mEg.enemy_info[eid][27], y + 5 + mEg.enemy_info[eid][28], Graphics.TOP | Graphics.LEFT);
                    else if (direct == 4)
                        dg_drawImage(g, imgEnemy[eid][0], 0, 0, mEg.enemy_info[eid][0], mEg.enemy_info[eid][1], 0, x + 15 + mEg.enemy_info[eid][29], y + 5 + mEg.enemy_info[eid][30], Graphics.TOP | Graphics.LEFT);
                    j = mEg.m_enTank[n].curCol;
                    m = mEg.m_enTank[n].curRow + 2;
                    if (m > 49) {
                        j = mEg.m_enTank[n].curCol;
                        m = mEg.m_enTank[n].curRow;
                    }
                    if (mEg.varData[m][j].ID == 42 || mEg.fixData[m][j].ID == 28) {
                        switch (eid) {
                            case 0:
                                live = (byte) (life * 10);
                                mW = 20;
                                break;
                            case 1:
                                live = (byte) (life * 6);
                                mW = 18;
                                break;
                            case 2:
                                live = (byte) (life * 5);
                                mW = 20;
                                break;
                            case 3:
                                live = (byte) (life * 3);
                                mW = 18;
                                break;
                        }
                        if (live != 0) {
                            switch (direct) {
                                case 1:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][31] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][32] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][31] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][32] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                    break;
                                case 2:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][33] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][34] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][33] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][34] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                    break;
                                case 3:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][35] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][36] + mEg.enemy_info[mEg.m_enTank[n].id][24 + (direct - 1) * 2], mW, 2);
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][35] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][36] + mEg.enemy_info[mEg.m_enTank[n].id][24 + (direct - 1) * 2], live, 2);
                                    break;
                                case 4:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][37] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][38] + mEg.enemy_info[eid][24 + (direct - 1) * 2], mW, 2);
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x + mEg.enemy_info[eid][37] + mEg.enemy_info[eid][23 + (direct - 1) * 2], y + mEg.enemy_info[eid][38] + mEg.enemy_info[eid][24 + (direct - 1) * 2], live, 2);
                                    break;
                            }
                        }
                    }

                    // A bullet is drawn once it is active with len at least 3. Its direction picks
                    // the nudge from enemy_info columns 15 to 22 and the transform. Ids 0 and 1
                    // fire one small shot, id 2 a pair spaced by the tank's own facing, and id 3 a
                    // missile.
                    for (j = 0; j < 3; j++) {
                        bx = mEg.m_enTank[n].blt[j].x - mEg.offsetX;
                        by = mEg.m_enTank[n].blt[j].y - mEg.offsetY;
                        if (mEg.m_enTank[n].blt[j].len >= 3 && mEg.m_enTank[n].blt[j].active) {
                            switch (mEg.m_enTank[n].blt[j].direct) {
                                case 1:
                                    bw = mEg.enemy_info[eid][15];
                                    bh = mEg.enemy_info[eid][16];
                                    sx = 2;
                                    break;
                                case 2:
                                    bw = mEg.enemy_info[eid][17];
                                    bh = mEg.enemy_info[eid][18];
                                    sx = 1;
                                    break;
                                case 3:
                                    bw = mEg.enemy_info[eid][19];
                                    bh = mEg.enemy_info[eid][20];
                                    sx = 3;
                                    break;
                                case 4:
                                    bw = mEg.enemy_info[eid][21];
                                    bh = mEg.enemy_info[eid][22];
                                    sx = 0;
                                    break;
                            }
                            if (eid < 1) {
                                dg_drawImage(g, imgShot[1], 0, 0, imgShot[1].getWidth(), imgShot[1].getHeight(), sx, bx + bw, by + bh, Graphics.TOP | Graphics.LEFT);
                            } else if (eid < 2)
                                dg_drawImage(g, imgShot[1], 0, 0, imgShot[1].getWidth(), imgShot[1].getHeight(), sx, bx + bw, by + bh, Graphics.TOP | Graphics.LEFT);
                            else if (eid < 3) {
                                switch (mEg.m_enTank[n].pdirect) {
                                    case 1:
                                        sx1 = bw - 5;
                                        sx2 = bw + 5;
                                        sy1 = bh;
                                        sy2 = bh - 6;
                                        break;
                                    case 2:
                                        sx1 = bw - 15;
                                        sx2 = bw - 5;
                                        sy1 = bh + 4;
                                        sy2 = bh - 2;
                                        break;
                                    case 3:
                                        sx1 = bw - 15;
                                        sx2 = bw - 5;
                                        sy1 = bh;
                                        sy2 = bh + 6;
                                        break;
                                    case 4:
                                        sx1 = bw - 5;
                                        sx2 = bw + 5;
                                        sy1 = bh;
                                        sy2 = bh + 6;
                                        break;
                                }
                                dg_drawImage(g, imgShot[1], 0, 0, imgShot[1].getWidth(), imgShot[1].getHeight(), sx, bx + sx1, by + sy1, Graphics.TOP | Graphics.LEFT);
                                dg_drawImage(g, imgShot[1], 0, 0, imgShot[1].getWidth(), imgShot[1].getHeight(), sx, bx + sx2, by + sy2, Graphics.TOP | Graphics.LEFT);
                            } else if (eid < 4)
                                dg_drawImage(g, imgShot[2], 0, 0, imgShot[2].getWidth(), imgShot[2].getHeight(), sx, bx + bw, by + bh, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                x = mEg.m_enTank[n].ePx - mEg.offsetX;
                y = mEg.m_enTank[n].ePy - mEg.offsetY;

                // Uses the same hit and explosion bit layout as the player's effect field, but the
                // debris here uses only imgSlip[0] and imgSlip[2].
                if ((mEg.m_enTank[n].effect & 0xf) != 0) {
                    int dbFrame = mEg.m_enTank[n].effect & 0xf;
                    if (dbFrame == 1)
                        dg_drawImage(g, imgExp[0], 0, 0, imgHit[0].getWidth(), imgHit[0].getHeight(), 0, x + 15, y, Graphics.TOP | Graphics.LEFT);
                    else
                        dg_drawImage(g, imgHit[dbFrame - 2], 0, 0, imgHit[dbFrame - 2].getWidth(), imgHit[dbFrame - 2].getHeight(), 0, x + 15, y, Graphics.TOP | Graphics.LEFT);
                }
                if ((mEg.m_enTank[n].effect & 0xf0) != 0) {
                    int[][] exp_pos = new int[3][2];
                    int frame = (mEg.m_enTank[n].effect & 0xf0) >> 4;
                    dg_drawImage(g, imgExp[frame - 1], 0, 0, imgExp[frame - 1].getWidth(), imgExp[frame - 1].getHeight(), 0, x + 25, y, Graphics.TOP | Graphics.LEFT);
                    switch (frame) {
                        case 4:
                            exp_pos[0][0] = x + 11;
                            exp_pos[0][1] = y + 10;
                            exp_pos[1][0] = x + 56;
                            exp_pos[1][1] = y + 16;
                            exp_pos[2][0] = x + 11;
                            exp_pos[2][1] = y + 28;
                            break;
                        case 5:
                            exp_pos[0][0] = x + 11;
                            exp_pos[0][1] = y + 6;
                            exp_pos[1][0] = x + 60;
                            exp_pos[1][1] = y + 16;
                            exp_pos[2][0] = x + 9;
                            exp_pos[2][1] = y + 25;
                            break;
                        case 6:
                            exp_pos[0][0] = x + 7;
                            exp_pos[0][1] = y + 6;
                            exp_pos[1][0] = x + 57;
                            exp_pos[1][1] = y + 19;
                            exp_pos[2][0] = x + 12;
                            exp_pos[2][1] = y + 28;
                            break;
                        case 7:
                            exp_pos[0][0] = x + 7;
                            exp_pos[0][1] = y + 9;
                            exp_pos[1][0] = x + 57;
                            exp_pos[1][1] = y + 22;
                            exp_pos[2][0] = x + 12;
                            exp_pos[2][1] = y + 32;
                            break;
                    }
                    if (frame > 3 && frame < 8) {
                        dg_drawImage(g, imgSlip[0], 0, 0, imgSlip[0].getWidth(), imgSlip[0].getHeight(), 0, exp_pos[0][0], exp_pos[0][1], Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgSlip[2], 0, 0, imgSlip[2].getWidth(), imgSlip[2].getHeight(), 0, exp_pos[2][0], exp_pos[2][1], Graphics.TOP | Graphics.LEFT);
                    }

                }
            }
        }
    }

    /**
     * Weather covers a screen-fixed grid of snowA by snowB cells, each Engine.snowM by snowN
     * pixels, that does not scroll with the map. A cell value of 1 draws the second frame, 2 or
     * more the first, and 0 or less nothing. Snow wins when both bbSnow and bbRain are set.
     */
    private void drawSnow(Graphics g) {
        int m = 0, n = 0;
        for (m = 0; m < mEg.snowA; m++)
            for (n = 0; n < mEg.snowB; n++) {
                if (mEg.snowInfo[m][n] <= 0) continue;
                if (mEg.bbSnow) {
                    if (mEg.snowInfo[m][n] < 2) g.drawImage(imgSnow[0][1], m * Engine.snowM, n * Engine.snowN, Graphics.TOP | Graphics.LEFT);
                    else g.drawImage(imgSnow[0][0], m * Engine.snowM, n * Engine.snowN, Graphics.TOP | Graphics.LEFT);
                } else if (mEg.bbRain) {
                    if (mEg.snowInfo[m][n] < 2) g.drawImage(imgSnow[1][1], m * Engine.snowM, n * Engine.snowN, Graphics.TOP | Graphics.LEFT);
                    else g.drawImage(imgSnow[1][0], m * Engine.snowM, n * Engine.snowN, Graphics.TOP | Graphics.LEFT);
                }

            }
    }

    /**
     * Draws a black panel hanging from the top edge, outlined in strokeColor, with corner pieces
     * only at the bottom.
     */
    void drawInfoBack(Graphics g, int sx, int sy, int w, int h, int strokeColor) {
        g.setColor(0);
        g.fillRect(sx, sy, w, h - 1);
        g.setColor(strokeColor);
        g.drawRect(sx + 1, sy, w - 3, h - 3);
        g.setColor(0);
        g.fillRect(sx + 2, sy, w - 4, h - 4);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 3, sx + w - 11, sy + h - 12, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_btn, 0, 0, 13, 13, 1, sx - 2, sy + h - 12, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws three HUD panels: the enemy count, a 70 px life bar scaled by life / MyTank.MAXLIFE,
     * and a four-digit score. The tens digit of the count appears only from 10 up and pushes the
     * units digit 7 px right. Score 1234 splits into 1, 2, 3, 4 through the divisions below.
     * Digits come from im_num[0] to [9], with im_num[10] drawn in front of them.
     */
    private void drawInfo(Graphics g) {
        drawInfoBack(g, dX, 0, 46, 17, 0x889172);
        drawInfoBack(g, 48 + dX, 0, 80, 12, 0x889172);
        drawInfoBack(g, DW - 48, 0, 48, 17, 0x889172);
        g.drawImage(imgSmall, 6 + dX, 2, Graphics.TOP | Graphics.LEFT);
        int kk = mEg.view_enCount / 10, mm = mEg.view_enCount % 10;
        int sepX = 24;

        if (kk > 0) {
            dg_drawImage(g, im_num[kk], 8 * kk, 0, 8, 6, 0, sepX + dX, 4, Graphics.TOP | Graphics.LEFT);
            sepX += 7;
        }
        dg_drawImage(g, im_num[mm], 8 * mm, 0, 8, 6, 0, sepX + dX, 4, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        g.fillRect(53 + dX, 4, 70, 2);
        g.setColor(0xE9FF00);
        // Uses integer division: with life at half of MAXLIFE, the yellow part is 35 of the 70 px.
        g.fillRect(53 + dX, 4, (70 * mEg.m_play.life) / MyTank.MAXLIFE, 2);

        g.drawImage(im_num[10], DW - 43, 3, Graphics.TOP | Graphics.LEFT);
        int kkk = mEg.score / 1000, mmm = (mEg.score % 1000) / 100;
        int jjj = (mEg.score % 100) / 10, lll = mEg.score % 10;
        dg_drawImage(g, im_num[kkk], 8 * kkk, 0, 8, 6, 0, DW - 32, 4, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_num[mmm], 8 * mmm, 0, 8, 6, 0, DW - 25, 4, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_num[jjj], 8 * jjj, 0, 8, 6, 0, DW - 18, 4, Graphics.TOP | Graphics.LEFT);
        dg_drawImage(g, im_num[lll], 8 * lll, 0, 8, 6, 0, DW - 11, 4, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the object layer from varData above the units, centring each image in its cell and
     * lifting tall ids by fixed amounts; ids 34 to 43 go up 15 px, with 42 then overridden to 28.
     * flipX alone mirrors, and flipY alone rotates by 90. Fixed ids 28, 45 and 18 are also drawn
     * here, since drawBack leaves them out, so they appear over units.
     */
    private void drawVarBack(Graphics g) {
        int x = 0, y = 0, n = 0, j = 0;
        byte type = 0, id = 0, flipx = 0, flipy = 0;
        int width = 0, height = 0;
        int flip = 0, dyy = 0, dxx = 0;
        for (n = mEg.viewCol; n < mEg.viewCol + mEg.maxCol; n++)
            for (j = mEg.viewRow; j < mEg.viewRow + mEg.maxRow; j++) {
                type = mEg.varData[j][n].sort;
                id = mEg.varData[j][n].ID;
                flipx = mEg.varData[j][n].flipX;
                flipy = mEg.varData[j][n].flipY;
                if (id != -1 && type != -1) {
                    if (id < 56) {
                        dxx = 0;
                        dyy = 0;
                        width = imgObj[id].getWidth();
                        height = imgObj[id].getHeight();
                        if (j % 2 == 0)
                            x = n * TW - TW / 2 + (TW - width) / 2;
                        else
                            x = n * TW + (TW - width) / 2;
                        y = j * TH / 2 - TH / 2 + (TH - height) / 2;
                        if (flipx == 1 && flipy == 0) flip = 2;
                        else if (flipx == 0 && flipy == 1) flip = 5;
                        else flip = 0;
                        if (id >= 34 && id <= 43) {
                            dyy = -15;
                        } else if (id >= 48 && id <= 53 || id == 46) {
                            dyy = -10;
                        } else if (id == 32 || id == 30) {
                            dyy = -4;
                            dxx = -4;
                        } else if (id == 33 || id == 31) {
                            dxx = 4;
                            dyy = -4;
                        } else if (id == 47) {
                            dxx = 4;
                            dyy = -9;
                        } else if (id == 55) {
                            dyy = -9;
                            dxx = 18;
                        } else if (id == 54) {
                            dxx = 4;
                            dyy = -15;
                        }
                        if (id == 42) dyy = -28;
                        if (id == 52) dyy = -18;
                        dg_drawImage(g, imgObj[id], 0, 0, width, height, flip, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                    }
                }
                id = mEg.fixData[j][n].ID;
                // Fixed id 28 draws imgObj[28] 72 px higher and overlays imgObj[29] when nFlag % 4
                // is 0 or 1. With several such cells in view, the blink rate depends on how many
                // are drawn each frame.
                if (id == 28) {
                    if (j % 2 == 0) x = n * TW - TW / 2;
                    else x = n * TW;
                    y = j * TH / 2 - TH / 2;
                    final int kk = 10;
                    x = x + kk;
                    y = y - TH * 2;
                    dxx = 18;
                    dyy = -15;
                    nFlag++;
                    dg_drawImage(g, imgObj[28], 0, 0, imgObj[28].getWidth(), imgObj[28].getHeight(), 0, x - mEg.offsetX + 6 + dxx, y - mEg.offsetY + dyy + 20, Graphics.TOP | Graphics.LEFT);
                    if (nFlag % 4 == 0 || nFlag % 4 == 1) {
                        dg_drawImage(g, imgObj[29], 0, 0, imgObj[29].getWidth(), imgObj[29].getHeight(), 0, x - mEg.offsetX + 6 + dxx, y - mEg.offsetY + dyy + 20, Graphics.TOP | Graphics.LEFT);
                    }
                    if (nFlag > 300) nFlag = 0;
                }
                if (id == 45) {
                    width = imgObj[id].getWidth();
                    height = imgObj[id].getHeight();
                    if (j % 2 == 0)
                        x = n * TW - TW / 2 + (TW - width) / 2;
                    else
                        x = n * TW + (TW - width) / 2;
                    y = j * TH / 2 - TH / 2 + (TH - height) / 2;
                    if (mEg.fixData[j][n].flipX == 1 && mEg.fixData[j][n].flipY == 0) {
                        flip = 2;
                        dxx = -2;
                        dyy = -1;
                    } else if (mEg.fixData[j][n].flipX == 0 && mEg.fixData[j][n].flipY == 1)
                        flip = 5;
                    else {
                        dxx = 2;
                        dyy = -1;
                        flip = 0;
                    }
                    dg_drawImage(g, imgObj[45], 0, 0, width, height, flip, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                }
                // Fixed id 18 draws two copies of image 45 at opposite corners, mirrored when
                // either flip flag alone is set.
                if (mEg.fixData[j][n].ID == 18) {
                    int width2 = 0, height2 = 0;
                    width = imgObj[18].getWidth();
                    height = imgObj[18].getHeight();
                    width2 = imgObj[45].getWidth();
                    height2 = imgObj[45].getHeight();
                    if (j % 2 == 0)
                        x = n * TW - TW / 2 + (TW - width) / 2;
                    else
                        x = n * TW + (TW - width) / 2;
                    y = j * TH / 2 - TH / 2 + (TH - height) / 2;
                    if (mEg.fixData[j][n].flipX == 1 && mEg.fixData[j][n].flipY == 0)
                        flip = 1;
                    else if (mEg.fixData[j][n].flipX == 0 && mEg.fixData[j][n].flipY == 1)
                        flip = 1;
                    else flip = 0;
                    if (flip == 0) {
                        dg_drawImage(g, imgObj[45], 0, 0, width2, height2, flip, x - mEg.offsetX + 8, y - mEg.offsetY - 3, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgObj[45], 0, 0, width2, height2, flip, x - mEg.offsetX + 53, y - mEg.offsetY + 18, Graphics.TOP | Graphics.LEFT);
                    } else if (flip == 1) {
                        dg_drawImage(g, imgObj[45], 0, 0, width2, height2, 2, x - mEg.offsetX + 46, y - mEg.offsetY - 1, Graphics.TOP | Graphics.LEFT);
                        dg_drawImage(g, imgObj[45], 0, 0, width2, height2, 2, x - mEg.offsetX + 4, y - mEg.offsetY + 21, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
    }

    /**
     * A second ground pass before the units. It draws fixed ids 18 and 25 and the exploded-cell
     * images 25 and 17 from expData. On a sort 0 cell whose expData is 60, it also draws the wreck
     * and debris of every enemy with pdirect 0.
     */
    private void reDrawBack(Graphics g) {
        int mW = 0, mH = 0, x = 0, y = 0, I = 0, J = 0, s = 0, dxx = 0, dyy = 0, flip = 0;
        for (I = mEg.viewCol; I < mEg.viewCol + mEg.maxCol; I++)
            for (J = mEg.viewRow; J < mEg.viewRow + mEg.maxRow; J++) {
                if (mEg.fixData[J][I].ID != -1 && mEg.fixData[J][I].sort != -1) {
                    if (mEg.fixData[J][I].ID == 18 || mEg.fixData[J][I].ID == 25) {
                        if (mEg.fixData[J][I].ID == 18 && mEg.fixData[J][I].flipX == 0) {
                            dyy = 2;
                            dxx = 4;
                        }
                        mW = imgObj[mEg.fixData[J][I].ID].getWidth();
                        mH = imgObj[mEg.fixData[J][I].ID].getHeight();
                        if (J % 2 == 0)
                            x = I * TW - TW / 2 + (TW - mW) / 2;
                        else
                            x = I * TW + (TW - mW) / 2;
                        y = J * TH / 2 - TH / 2 + (TH - mH) / 2;
                        if (mEg.fixData[J][I].flipX == 1 && mEg.fixData[J][I].flipY == 0)
                            flip = 1;
                        else if (mEg.fixData[J][I].flipX == 0 && mEg.fixData[J][I].flipY == 1)
                            flip = 1;
                        else flip = 0;
                        dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, flip, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (mEg.expData[J][I] == 25 || mEg.expData[J][I] == 17) {
                    mW = imgObj[mEg.expData[J][I]].getWidth();
                    mH = imgObj[mEg.expData[J][I]].getHeight();
                    if (J % 2 == 0)
                        x = I * TW - TW / 2 + (TW - mW) / 2;
                    else
                        x = I * TW + (TW - mW) / 2;
                    y = J * TH / 2 - TH / 2 + (TH - mH) / 2;
                    dg_drawImage(g, imgObj[mEg.expData[J][I]], 0, 0, mW, mH, flip, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                }
                if (mEg.fixData[J][I].sort == 0 && mEg.expData[J][I] == 60)
                    for (s = 0; s < mEg.enCount; s++)
                        if (mEg.m_enTank[s].pdirect == 0) {
                            dg_drawImage(g, imgHollow, 0, 0, imgHollow.getWidth(), imgHollow.getHeight(), 2, mEg.m_enTank[s].ePx - mEg.offsetX + 20, mEg.m_enTank[s].ePy - mEg.offsetY + 15, Graphics.TOP | Graphics.LEFT);
                            dg_drawImage(g, imgSlip[0], 0, 0, imgSlip[0].getWidth(), imgSlip[0].getHeight(), 0, mEg.m_enTank[s].ePx - mEg.offsetX + 7, mEg.m_enTank[s].ePy - mEg.offsetY + 9, Graphics.TOP | Graphics.LEFT);
                            dg_drawImage(g, imgSlip[1], 0, 0, imgSlip[1].getWidth(), imgSlip[1].getHeight(), 0, mEg.m_enTank[s].ePx - mEg.offsetX + 57, mEg.m_enTank[s].ePy - mEg.offsetY + 22, Graphics.TOP | Graphics.LEFT);
                            dg_drawImage(g, imgSlip[2], 0, 0, imgSlip[2].getWidth(), imgSlip[2].getHeight(), 0, mEg.m_enTank[s].ePx - mEg.offsetX + 12, mEg.m_enTank[s].ePy - mEg.offsetY + 32, Graphics.TOP | Graphics.LEFT);
                        }
            }
    }

    /**
     * Tiles the 90 px imgBack across the view. With offsetX 200 and DW 176, the columns run from
     * 200 / 90 = 2 to 376 / 90 = 4 and are drawn at x -20, 70 and 160. Background type 4 adds two
     * copies of image 12 near the left edge while offsetX is below 50. Every fixed cell except 60
     * is then drawn, leaving 28, 45 and 18 to later passes.
     */
    private void drawBack(Graphics g) {
        int x = 0, y = 0, I = 0, J = 0;
        int mW = 0, mH = 0, flip = 0, dxx = 0, dyy = 0;
        int size = 90;
        int startX = mEg.offsetX / size, toX = (mEg.offsetX + DW) / size;
        int startY = mEg.offsetY / size, toY = (mEg.offsetY + DH) / size;
        for (I = startX; I < toX + 1; I++)
            for (J = startY; J < toY + 1; J++)
                g.drawImage(imgBack, I * size - mEg.offsetX, J * size - mEg.offsetY, Graphics.TOP | Graphics.LEFT);

        if (mEg.back_info[mEg.level - 1][mEg.stage] == 4 && mEg.offsetX < 50) {
            g.drawImage(imgObj[12], -40 - mEg.offsetX, 247 - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
            dg_drawImage(g, imgObj[12], 0, 0, imgObj[12].getWidth(), imgObj[12].getHeight(), 2, -40 - mEg.offsetX, 615 - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
        }
        for (I = mEg.viewCol; I < mEg.viewCol + mEg.maxCol; I++)
            for (J = mEg.viewRow; J < mEg.viewRow + mEg.maxRow; J++)
                if (mEg.fixData[J][I].ID != -1 && mEg.fixData[J][I].sort != -1) {
                    if (mEg.fixData[J][I].ID != 60) {
                        dyy = 0;
                        dxx = 0;
                        flip = 0;
                        mW = imgObj[mEg.fixData[J][I].ID].getWidth();
                        mH = imgObj[mEg.fixData[J][I].ID].getHeight();
                        if (J % 2 == 0)
                            x = I * TW - TW / 2 + (TW - mW) / 2;
                        else
                            x = I * TW + (TW - mW) / 2;
                        y = J * TH / 2 - TH / 2 + (TH - mH) / 2;
                        if (mEg.fixData[J][I].flipX == 1 && mEg.fixData[J][I].flipY == 0)
                            flip = 2;
                        else if (mEg.fixData[J][I].flipX == 0 && mEg.fixData[J][I].flipY == 1)
                            flip = 2;
                        else flip = 0;

                        // Ids 27 and 13 get their own nudge and transform by flipX instead of the
                        // generic flip.
                        if (mEg.fixData[J][I].ID == 27) {
                            if (mEg.fixData[J][I].flipX == 1) {
                                dyy = 4;
                                dxx = -3;
                                flip = 3;
                            } else {
                                dyy = -4;
                                dxx = 2;
                                flip = 0;
                            }
                        }
                        if (mEg.fixData[J][I].ID == 13) {
                            if (mEg.fixData[J][I].flipX == 1) {
                                dxx = -19;
                                dyy = -3;
                                flip = 2;
                            } else {
                                dxx = 20;
                                dyy = -3;
                                flip = 0;
                            }
                        }
                        if (mEg.fixData[J][I].ID != 28 && mEg.fixData[J][I].ID != 45 && mEg.fixData[J][I].ID != 18)
                            if (mEg.fixData[J][I].ID != 12)
                                dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, flip, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                        // Id 12 is drawn at its base spot and, depending on flipY 1, 2 or 3, once
                        // or twice more shifted by 10 to 20 px; it is mirrored when flipX is 1.
                        if (mEg.fixData[J][I].ID == 12) {
                            int lenn2 = 0;
                            if (mEg.fixData[J][I].flipX == 1)
                                lenn2 = 2;
                            else
                                lenn2 = 0;
                            if (mEg.fixData[J][I].flipY == 1) {
                                if (mEg.fixData[J][I].flipX == 1) {
                                    dyy = -5;
                                    dxx = -10;
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                                } else if (mEg.fixData[J][I].flipX == 0) {
                                    dyy = -5;
                                    dxx = 10;
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                                }
                            } else if (mEg.fixData[J][I].flipY == 2) {
                                dyy = 5;
                                dxx = 10;
                                dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                            } else if (mEg.fixData[J][I].flipY == 3) {
                                if (mEg.fixData[J][I].flipX == 1) {
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX - 20, y - mEg.offsetY - 10, Graphics.TOP | Graphics.LEFT);
                                    dyy = 10;
                                    dxx = 20;
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + 20, y - mEg.offsetY - 10, Graphics.TOP | Graphics.LEFT);
                                    dyy = 10;
                                    dxx = -20;
                                    dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX + dxx, y - mEg.offsetY + dyy, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, lenn2, x - mEg.offsetX, y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                        }

                        // Id 15 adds copies 26 px right and 13 px down and the reverse; id 14 does
                        // the same along the other diagonal.
                        if (mEg.fixData[J][I].ID == 15) {
                            dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, 0, x - mEg.offsetX + dxx + 26, y - mEg.offsetY + dyy + 13, Graphics.TOP | Graphics.LEFT);
                            dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, 0, x - mEg.offsetX + dxx - 26, y - mEg.offsetY + dyy - 13, Graphics.TOP | Graphics.LEFT);
                        }
                        if (mEg.fixData[J][I].ID == 14) {
                            dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, 0, x - mEg.offsetX + dxx + 26, y - mEg.offsetY + dyy - 13, Graphics.TOP | Graphics.LEFT);
                            dg_drawImage(g, imgObj[mEg.fixData[J][I].ID], 0, 0, mW, mH, 0, x - mEg.offsetX + dxx - 26, y - mEg.offsetY + dyy + 13, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
    }

    /**
     * A landed item is drawn with three nested rings that blink on 5 of every 8 counts. Sort 0 is
     * red, 1 green and 2 blue, the colours the help text gives for life, power and timer items.
     */
    private void drawItem(Graphics g) {
        int j = 0;
        for (j = 0; j < mEg.item.length; j++) {
            if (mEg.item[j].landed) {
                dg_drawImage(g, imgItem, 0, 0, imgItem.getWidth(), imgItem.getHeight(), 0, mEg.item[j].x - mEg.offsetX, mEg.item[j].y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgItem, 0, 0, imgItem.getWidth(), imgItem.getHeight(), 0, mEg.item[j].x - mEg.offsetX, mEg.item[j].y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                if (mEg.item[j].count % 8 < 5) {
                    switch (mEg.item[j].sort) {
                        case 0:
                            g.setColor(255, 0, 0);
                            break;
                        case 1:
                            g.setColor(0, 255, 0);
                            break;
                        case 2:
                            g.setColor(0, 0, 255);
                            break;
                    }
                    g.drawArc(mEg.item[j].x - 12 - mEg.offsetX, mEg.item[j].y - 5 - mEg.offsetY, 34, 18, 0, 360);
                    g.drawArc(mEg.item[j].x - 11 - mEg.offsetX, mEg.item[j].y - 4 - mEg.offsetY, 32, 16, 0, 360);
                    g.drawArc(mEg.item[j].x - 10 - mEg.offsetX, mEg.item[j].y - 3 - mEg.offsetY, 30, 14, 0, 360);
                }
            }

        }
    }

    /**
     * The plane flies facing by direct: 4 is plain with the cargo 20 px behind, 1 is mirrored. The
     * cargo is drawn 100 px lower. scoreShown shows a "100" popup in the item's colour.
     */
    public void drawPlane(Graphics g) {
        int j = 0, flip = 0, dx = 0;
        for (j = 0; j < mEg.item.length; j++) {
            if (mEg.item[j].pln.active) {
                int dy = 0;
                if (mEg.item[j].pln.direct == 4) {
                    flip = 0;
                    dx = -20;
                } else if (mEg.item[j].pln.direct == 1) {
                    flip = 2;
                    dx = 20;
                }
                dy = 100;
                dg_drawImage(g, imgPlane[0], 0, 0, imgPlane[0].getWidth(), imgPlane[0].getHeight(), flip, mEg.item[j].pln.x - mEg.offsetX, mEg.item[j].pln.y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgPlane[1], 0, 0, imgPlane[1].getWidth(), imgPlane[1].getHeight(), flip, mEg.item[j].pln.x + dx - mEg.offsetX, mEg.item[j].pln.y + dy - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            // While falling, the item is drawn at its own position under the parachute.
            if (mEg.item[j].chute.active) {
                dg_drawImage(g, imgChute, 0, 0, imgChute.getWidth(), imgChute.getHeight(), 0, mEg.item[j].chute.x - mEg.offsetX, mEg.item[j].chute.y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgItem, 0, 0, imgItem.getWidth(), imgItem.getHeight(), 0, mEg.item[j].x - mEg.offsetX, mEg.item[j].y - mEg.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (mEg.item[j].scoreShown) {
                switch (mEg.item[j].sort) {
                    case 0:
                        g.setColor(255, 0, 0);
                        break;
                    case 1:
                        g.setColor(0, 255, 0);
                        break;
                    case 2:
                        // Sort 2 shows its score in white rather than the blue of its ring.
                        g.setColor(255, 255, 255);
                        break;
                }
                g.drawString("100", mEg.item[j].x + mEg.item[j].scoreOffx - mEg.offsetX, mEg.item[j].y + mEg.item[j].scoreOffy - mEg.offsetY, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    /**
     * Paints only the blinking 暂 停 box.
     */
    void windowPause(Graphics g) {
        drawState(g, "暂 停");
    }

    /**
     * Items are listed in the order Soft1 acts on sl_menu: resume, save then resume, help,
     * settings, back to title.
     */
    static final String[] menuStr = {"继续游戏", "保存游戏", "游戏帮助", "游戏设置", "回主菜单"};
    int sl_menu = 0;

    /**
     * Draws the full board under the menu, which is why Goto(pt_Menu) loads board images when not
     * coming from the board. The highlight fires use the board image imgFire, not im_msg.
     */
    void windowMenu(Graphics g) {
        int deleteh = 18, doc = -14;
        windowBoard(g);
        drawButton(g, 3 + dX, DH - 107 - dY + doc, 103, 105, 0x889172, false);
        for (int i = 0; i < menuStr.length; i++) {
            g.setColor(sl_menu == i ? 0xfbf4a3 : 0xb49602);
            g.drawString(menuStr[i], 55 + dX, DH - 93 + deleteh * i + nTdy + doc, Graphics.TOP | Graphics.HCENTER);
            if (sl_menu == i) {
                dg_drawImage(g, imgFire[ptime % 8], (ptime % 8) * 12, 0, 12, 14, 0, 9 + dX, DH - 94 + deleteh * i + doc, Graphics.TOP | Graphics.LEFT);
                dg_drawImage(g, imgFire[ptime % 8], (ptime % 8) * 12, 0, 12, 14, 0, 87 + dX, DH - 94 + deleteh * i + doc, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    boolean bTal = false;
    /**
     * Indexed by level, then page, then line: four levels with 2, 3, 2 and 2 pages. windowTari
     * draws the current page, and Soft2 or the select key advances iPgNum.
     */
    static final String[][][] tariStr = {
            {//第一关
                    {"勇敢的坦克兵！您好。", "我是为救护您而任命的护士。"},
                    {"勇敢地战斗吧，", "我期待您的出色表现呢。"}
            },
            {//第二关
                    {"哇！独胆英雄啊您！", "您真是值得我倾心。"},
                    {"这点伤不会影响您继续战斗的", "。真正的战斗现在才开始呢。"},
                    {"勇敢地战斗吧，", "我在旁边看着您！"}
            },
            {//第三关
                    {" 终于赢了", " 我漂亮吗。"},
                    {"千万不要牺牲，", "因为我已经是您的人了。"}
            },
            {//第四关
                    {"给坦克英雄授予世界和平奖。", "我完全被您征服了。"},
                    {"退役后想成为您的妻子，", "答应吗？"}
            }
    };

    int iPgNum = 0;
    boolean bShowText = false;
    int[] sky_info;
    static final int dd = -64;
    static final int d1 = -1;

    /**
     * Draws a vertical gradient from tal_sky_info, one colour per screen line, under im_back
     * (tal_1 for levels 0 and 1, tal_2 otherwise). The text box appears only when bShowText is
     * set.
     */
    void windowTari(Graphics g) {//通关界面
        int yy = -12;
        for (int i = 0; i < tal_sky_info.length; i++) {
            g.setColor(tal_sky_info[i]);
            g.drawLine(0, i, DW, i);
        }
        g.drawImage(im_back, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (bShowText) {
            drawButton(g, 5 + dX, DH - 64 - dY + yy + 10, 166, 50, 0x889172, false);
            g.setColor(0xf7f5a0);
            for (int i = 0; i < tariStr[iLevel][iPgNum].length; i++)
                g.drawString(tariStr[iLevel][iPgNum][i], 10, DH - 64 + 6 + 18 * i + yy + 12, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a centred box with str blinking between white and pale yellow, over whatever is
     * beneath and without clearing it.
     */
    void drawState(Graphics g, String str) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        drawButton(g, 30 + dX, 90, 116, 29, 0x889172, false);
        g.setColor(bBlink ? 0xffffff : 0xf7f5a0);
        g.drawString(str, DW / 2 + dX, 99 + dY - 2, Graphics.TOP | Graphics.HCENTER);
    }

    void windowEnd(Graphics g) {
        drawState(g, "游戏结束");
    }

    void windowWin(Graphics g) {
        drawState(g, " 成功！");
    }

    private void windowOver(Graphics g) {
        drawState(g, "游戏结束");
    }

    /**
     * The title types out one character per l_time step. For level 2 stage 0 the text is 关 卡 2-1
     * (7 characters), and l_time 3 shows the first three plus an underscore. From 7 on the whole
     * text shows. The four counts from calcEnemyNum sit beside the enemy icons.
     */
    void drawStageInfo(Graphics g) {
        int doc = -26;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        String titleStr = "关 卡 " + String.valueOf(mEg.level);
        titleStr = titleStr + "-";
        titleStr = titleStr + String.valueOf(mEg.stage + 1);
        if (l_time < 7) {
            titleStr = titleStr.substring(0, l_time);
            titleStr = titleStr + "_";
        }
        g.setColor(0);
        g.fillRect(0, 0, DW, DH);
        drawTitleBack(g);
        g.drawImage(im_back, DW / 2, dY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xfff1a0);
        stroke_text(g, titleStr, 88 + dX, 94 + dY + doc, 0xfcf4a3, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(im_lst[0], 20 + dX, DH - 74 + doc, Graphics.LEFT | Graphics.VCENTER);
        stroke_text(g, "" + enemy_num[0], 80 + dX, DH - 79 + doc, 0xfcf4a3, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_lst[1], 98 + dX, DH - 74 + doc, Graphics.LEFT | Graphics.VCENTER);
        stroke_text(g, "" + enemy_num[1], 158 + dX, DH - 79 + doc, 0xfcf4a3, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_lst[2], 20 + dX, DH - 24 + doc, Graphics.LEFT | Graphics.VCENTER);
        stroke_text(g, "" + enemy_num[2], 80 + dX, DH - 29 + doc, 0xfcf4a3, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(im_lst[3], 98 + dX, DH - 24 + doc, Graphics.LEFT | Graphics.VCENTER);
        stroke_text(g, "" + enemy_num[3], 158 + dX, DH - 29 + doc, 0xfcf4a3, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void windowStage(Graphics g) {
        drawStageInfo(g);
    }


    /**
     * Outlines text by drawing it in colour c one pixel left, right, up and down, then once in
     * color on top.
     */
    void stroke_text(Graphics g, String s, int x, int y, int color, int c, int anc)
    {
        g.setColor(c);
        g.drawString(s, x - 1, y, anc);
        g.drawString(s, x + 1, y, anc);
        g.drawString(s, x, y - 1, anc);
        g.drawString(s, x, y + 1, anc);
        g.setColor(color);
        g.drawString(s, x, y, anc);
    }

    /**
     * Draws a one-pixel drop shadow in c under the text in color.
     */
    void shadow_text(Graphics g, String s, int x, int y, int color, int c, int anc)//遮影
    {
        g.setColor(c);
        g.drawString(s, x + 1, y + 1, anc);
        g.setColor(color);
        g.drawString(s, x, y, anc);
    }

    /**
     * Rows of x, y, width and height for the title background stripes, 17 px apart. The left
     * stripes start at -1 and the right ones end at x 176.
     */
    static final int[][] block_info = {
            {-1, 1, 52, 11},
            {-1, 18, 64, 11},
            {-1, 35, 40, 11},
            {-1, 52, 28, 11},
            {-1, 69, 17, 11},
            {-1, 86, 11, 11},
            {-1, 103, 8, 11},
            {-1, 120, 6, 11},
            {-1, 137, 4, 11},
            {124, 1, 52, 11},
            {112, 18, 64, 11},
            {136, 35, 40, 11},
            {148, 52, 28, 11},
            {159, 69, 17, 11},
            {165, 86, 11, 11},
            {168, 103, 8, 11},
            {170, 120, 6, 11},
            {172, 137, 4, 11},
    };

    /**
     * Rows of x, y and diameter for the circles that drawTitleBack scrolls.
     */
    static final int cir_info[][] = {
            {-10, 80, 40},
            {152, 0, 64},
            {85, 102, 25},
            {16, 158, 30},
            {194, 136, 49},
            {56, 224, 64},
            {158, 238, 25},
    };

    int tal_sky_info[];

    /**
     * Fills 240 lines, black to 0x732501 over the first 120 and back to black over the rest. Each
     * channel is interpolated by integer division. Row 60 gives red 115 * 60 / 120 = 57, green 37
     * * 60 / 120 = 18 and blue 0, which makes 0x391200.
     */
    void initBackInfo()//天空
    {
        int i;
        sky_info = new int[240];
        int c1 = 0x000000;
        int c2 = 0x732501;
        int ar, ag, ab, br, bg, bb, cr, cg, cb;
        ar = c1 >> 16;
        ag = (c1 & 0xff00) >> 8;
        ab = c1 & 0xff;
        br = c2 >> 16;
        bg = (c2 & 0xff00) >> 8;
        bb = c2 & 0xff;
        for (i = 0; i < 120; i++) {
            cr = ar + ((br - ar) * i) / 120;
            cr = cr << 16;
            cg = ag + ((bg - ag) * i) / 120;
            cg = cg << 8;
            cb = ab + ((bb - ab) * i) / 120;
            sky_info[i] = cr + cg + cb;
        }
        c1 = 0x732501;
        c2 = 0x000000;
        ar = c1 >> 16;
        ag = (c1 & 0xff00) >> 8;
        ab = c1 & 0xff;
        br = c2 >> 16;
        bg = (c2 & 0xff00) >> 8;
        bb = c2 & 0xff;
        for (i = 0; i < 120; i++) {
            cr = ar + ((br - ar) * i) / 120;
            cr = cr << 16;
            cg = ag + ((bg - ag) * i) / 120;
            cg = cg << 8;
            cb = ab + ((bb - ab) * i) / 120;
            sky_info[i + 120] = cr + cg + cb;
        }
    }

    /**
     * Builds a two-colour gradient over DH lines, from c1 at the top towards c2, used behind the
     * level-end picture.
     */
    void initTalBackInfo(int c1, int c2)//天空
    {
        int i;
        tal_sky_info = new int[DH];
        int ar, ag, ab, br, bg, bb, cr, cg, cb;
        ar = c1 >> 16;
        ag = (c1 & 0xff00) >> 8;
        ab = c1 & 0xff;
        br = c2 >> 16;
        bg = (c2 & 0xff00) >> 8;
        bb = c2 & 0xff;
        for (i = 0; i < tal_sky_info.length; i++) {
            cr = ar + ((br - ar) * i) / tal_sky_info.length;
            cr = cr << 16;
            cg = ag + ((bg - ag) * i) / tal_sky_info.length;
            cg = cg << 8;
            cb = ab + ((bb - ab) * i) / tal_sky_info.length;
            tal_sky_info[i] = cr + cg + cb;
        }
    }

    /**
     * Top and bottom colours: the second pair is used for level index 2, the first pair for the
     * others.
     */
    int tal_back[][] = {
            {0x597edd, 0x84aaf0},
            {0xd7caaf, 0xb3a586}
    };

    /**
     * True while Goto is loading; paint skips its frame and run skips its tick work.
     */
    boolean bLoading = false;

    /**
     * Every screen change goes through here. screen still holds the one being left until the end
     * of this method, so the case branches can test where the player came from: pt_Board starts a
     * new level only when coming from Level, Tari, End or Over, and moves to the next stage when
     * coming from Next. The new state is stored in screen and mEg.gameStatus only after loading has
     * finished.
     */
    synchronized void Goto(int st) {
        // OpMess is set before the first repaint. paint waits on the canvas lock while images and
        // players are created, so the screen keeps its last frame, or the loading banner that a key
        // handler painted before handing the change to the run loop. bLoading makes the run loop
        // skip its work until the final repaint below.
        if (st == pt_Board || st == pt_Tari || st == pt_Menu || st == pt_Title) OpMess = true;
        repaint();
        bLoading = true;
        try {
            switch (st) {
                case pt_Logo:
                    // deleteImage leaves im_btn and im_fire alone, so this branch drops them
                    // itself before loading the logo set. This is also where initBackInfo fills
                    // the title gradient.
                    im_btn = null;
                    for (int i = 0; i < 8; i++)
                        im_fire[i] = null;
                    deleteImage();
                    initBackInfo();
                    replaceMenu(0);
                    im_back = Image.createImage("/image/tx.png");
                    for (int i = 0; i < 8; i++)
                        im_msg[i] = Image.createImage("/image/fire_" + i + ".png");
                    im_btn = Image.createImage("/image/k.png");
                    for (int i = 0; i < 8; i++)
                        im_fire[i] = Image.createImage("/image/exp_" + (i + 1) + ".png");
                    PlayBGM(BG_TIT);
                    break;
                case pt_Title:
                    deleteImage();
                    replaceMenu(2);
                    im_back = Image.createImage("/image/tx.png");
                    for (int i = 0; i < 8; i++)
                        im_msg[i] = Image.createImage("/image/fire_" + i + ".png");
                    PlayBGM(BG_TIT);
                    break;
                case pt_Option:
                    deleteImage();
                    // Records the screen being left, which screen still holds at this point; Soft2
                    // returns there.
                    nextPt = screen;
                    replaceMenu(3);
                    im_back = Image.createImage("/image/tx.png");
                    for (int i = 0; i < 8; i++)
                        im_msg[i] = Image.createImage("/image/fire_" + i + ".png");
                    break;
                case pt_Setu:
                case pt_Guanyu:
                    deleteImage();
                    // Help and about both start from their first page.
                    sl_setu = 0;
                    sl_guanyu = 0;
                    nextPt = screen;
                    im_back = Image.createImage("/image/tx.png");
                    replaceMenu(3);
                    break;
                case pt_Level:
                    deleteImage();
                    // Title item 1 continues from the saved level and stage; any other item starts
                    // level 1 stage 0.
                    if (sl_title == 1) {
                        iLevel = save_level;
                        mEg.level = (byte) (iLevel + 1);
                        mEg.stage = (byte) save_stage;
                    } else {
                        iLevel = 0;
                        mEg.level = (byte) (iLevel + 1);
                        mEg.stage = 0;
                    }
                    // Resetting l_time restarts drawStageInfo's typing effect. calcEnemyNum runs
                    // mEg.initStage to count the stage's enemies.
                    l_time = 0;
                    calcEnemyNum();
                    im_lst[0] = Image.createImage("/image/gun_1.png");
                    im_lst[1] = Image.createImage("/image/t_a_1.png");
                    im_lst[2] = Image.createImage("/image/t_c_1.png");
                    im_lst[3] = Image.createImage("/image/t_b_1.png");
                    im_back = Image.createImage("/image/tx.png");
                    replaceMenu(8);
                    if (screen == pt_Tari) {
                        PlayBGM(BG_TIT);
                    }
                    break;
                case pt_Next:
                    deleteImage();
                    // Coming from the level-end screen, Soft1 has already moved to the next level
                    // at stage 0, so the stage is not advanced again.
                    if (screen != pt_Tari)
                        mEg.stage++;
                    l_time = 0;
                    calcEnemyNum();
                    im_lst[0] = Image.createImage("/image/gun_1.png");
                    im_lst[1] = Image.createImage("/image/t_a_1.png");
                    im_lst[2] = Image.createImage("/image/t_c_1.png");
                    im_lst[3] = Image.createImage("/image/t_b_1.png");
                    im_back = Image.createImage("/image/tx.png");
                    replaceMenu(0);
                    PlayBGM(BG_TIT);
                    break;
                case pt_Board:
                    // Music stops before any engine reload. Returning from Menu or Pause keeps the
                    // board images; every other entry frees and reloads them.
                    PlayBGM(-1);
                    if (screen == pt_Level || screen == pt_Tari || screen == pt_End || screen == pt_Over)
                        initGame();
                    else if (screen == pt_Next) {
                        // In mode 0 the effect players are rebuilt, since PlayBGM(-1) may have
                        // deallocated one.
                        if (sl_opt == 0) LoadPlayBGM();
                        initNext();
                    }
                    replaceMenu(0);
                    if (screen != pt_Menu && screen != pt_Pause)
                        deleteImage();
                    ptime = 0;
                    l_time = 0;
                    if (screen != pt_Menu && screen != pt_Pause)
                        loadImage();
                    // mEg.cur_bg_num selects which board track plays, counted from BG_BOD1.
                    PlayBGM(BG_BOD1 + mEg.cur_bg_num);
                    replaceMenu(5);
                    break;
                case pt_Pause:
                    // Label kind 4 puts 继续 on the right key, which Soft2 maps back to the board.
                    replaceMenu(4);
                    PlayBGM(-1);
                    break;
                case pt_Menu:
                    // windowMenu paints the board underneath, so board images are loaded unless
                    // the board was just showing them.
                    if (screen != pt_Board)
                        loadImage();
                    sl_menu = 0;
                    replaceMenu(7);
                    break;
                case pt_Win:
                    PlayBGM(-1);
                    deleteImage();
                    replaceMenu(10);
                    PlayBGM(BG_WIN);
                    break;
                case pt_Tari:
                    PlayBGM(BG_TAL);
                    // Level index 2 gets the second gradient and the tal_2 picture. The text
                    // starts hidden on page 0.
                    initTalBackInfo(iLevel == 2 ? tal_back[1][0] : tal_back[0][0], iLevel == 2 ? tal_back[1][1] : tal_back[0][1]);
                    bShowText = false;
                    replaceMenu(9);
                    iPgNum = 0;
                    bEnable[iLevel] = true;
                    if (iLevel < 2)
                        im_back = Image.createImage("/image/tal_1.png");
                    else
                        im_back = Image.createImage("/image/tal_2.png");
                    break;
                case pt_End:
                case pt_Over:
                    PlayBGM(-1);
                    deleteImage();
                    replaceMenu(6);
                    PlayBGM(BG_END);
                    break;
            }
        } catch (Exception err) {
            System.out.println("Load missing : " + err);
        }
        // Runs after every branch, so images released by deleteImage can be reclaimed before the
        // new state is shown.
        System.gc();
        OpMess = false;
        screen = st;
        mEg.gameStatus = st;
        bLoading = false;
        repaint();
    }

    int enemy_num[] = {0, 0, 0, 0};

    /**
     * Runs mEg.initStage, then counts enemies by id for the stage screen; ids above 3 are counted
     * together with id 0.
     */
    void calcEnemyNum() {
        enemy_num[0] = 0;
        enemy_num[1] = 0;
        enemy_num[2] = 0;
        enemy_num[3] = 0;
        mEg.initStage();
        for (int i = 0; i < mEg.m_enTank.length; i++)
            if (mEg.m_enTank[i].id > 3) enemy_num[0]++;
            else enemy_num[mEg.m_enTank[i].id]++;
    }

    /**
     * Left soft key, also reached from the select key on Title, Level and Menu. It acts on the
     * current screen and selection, and does nothing while the left label is empty.
     */
    public void Soft1() {//左软键键
        if (strCmd1 == "") return;
        switch (screen) {
            case pt_Title:
                switch (sl_title) {
                    case 0:
                        Goto(pt_Level);
                        break;
                    case 1:
                        Goto(pt_Level);
                        break;
                    case 2:
                        Goto(pt_Setu);
                        break;
                    case 3:
                        Goto(pt_Option);
                        break;
                    case 4:
                        Goto(pt_Guanyu);
                        break;
                    case 5:
                        terminateGame();
                        break;
                }
                break;
            case pt_Level:
                // Hands the move to the board to run through bStart once the banner is requested,
                // so this key thread returns at once.
                OpMess = true;
                repaint();
                bStart = true;
                break;
            case pt_Menu:
                switch (sl_menu) {
                    case 0:
                        Goto(pt_Board);
                        break;
                    case 1:
                        // Saves the current level index and stage, persists all settings, then
                        // resumes play.
                        save_level = iLevel;
                        save_stage = mEg.stage;
                        SaveSetting();
                        Goto(pt_Board);
                        break;
                    case 2:
                        Goto(pt_Setu);
                        break;
                    case 3:
                        Goto(pt_Option);
                        break;
                    case 4:
                        Goto(pt_Title);
                        break;
                }
                break;
            case pt_Board:
                Goto(pt_Menu);
                break;
            case pt_Tari:
                PlayBGM(-1);
                if (sl_opt == 0) LoadPlayBGM();
                // After level index 3, the last one with text in tariStr, play returns to the
                // title with level 1 set again. Otherwise the next level starts at stage 0 through
                // pt_Next.
                if (iLevel < 3) {
                    iLevel++;
                    mEg.level = (byte) (iLevel + 1);
                    mEg.stage = 0;
                    Goto(pt_Next);
                } else {
                    iLevel = 0;
                    mEg.level = (byte) (iLevel + 1);
                    mEg.stage = 0;
                    Goto(pt_Title);
                }
                break;
            case pt_Win:
                Goto(pt_Tari);
                break;
            case pt_End:
            case pt_Over:
                // In mode 0 the effect players are rebuilt before the title.
                if (sl_opt == 0)
                    LoadPlayBGM();
                Goto(pt_Title);
                break;
        }
    }

    /**
     * Right soft key. It returns from settings, help and about, toggles the map, resumes from
     * pause, pages through the level-end text and restarts after game over.
     */
    public void Soft2() {//右软键键
        if (strCmd2 == "") return;
        switch (screen) {
            case pt_Option:
                // When these screens were opened from the in-game menu, run does the way back
                // through bStart and saves settings for Option. When they were opened from the
                // title, Option saves here and Goto returns to nextPt.
                if (nextPt == pt_Menu) {
                    OpMess = true;
                    repaint();
                    bStart = true;
                } else {
                    SaveSetting();
                    Goto(nextPt);
                }
                break;
            case pt_Setu:
            case pt_Guanyu:
                if (nextPt == pt_Menu) {
                    OpMess = true;
                    repaint();
                    bStart = true;
                } else
                    Goto(nextPt);
                break;
            case pt_Board:
                mEg.bMap = !mEg.bMap;
                break;
            case pt_Pause:
                Goto(pt_Board);
                break;
            case pt_Tari:
                // The first press shows the text and each further press turns a page. After the
                // last page, the text hides and paging starts over.
                if (!bShowText) {
                    bShowText = true;
                    break;
                }
                if (iPgNum < tariStr[iLevel].length - 1) {
                    iPgNum++;
                } else {
                    iPgNum = 0;
                    bShowText = false;
                }
                break;
            case pt_End:
            case pt_Over:
                // Hands the restart to run, whose End/Over branch calls Goto(pt_Board).
                OpMess = true;
                repaint();
                bStart = true;
                break;
            case pt_Level:
                Goto(pt_Title);
                break;
        }
    }

    boolean btn_show = false;
    boolean bStart = false;
    int l_time = 0;

    /**
     * Loops while runner still refers to this thread; stop clears it. Each tick sleeps timeDelay
     * and is skipped entirely while Goto is loading; otherwise it advances ptime and does the
     * current screen's work. Exceptions are printed and the loop goes on.
     */
    public void run() {
        Thread thisTh = Thread.currentThread();
        while (runner == thisTh) {
            try {
                if (bVib) vtime++;
                delay(timeDelay);
                if (bLoading) continue;
                ptime++;
                switch (screen) {
                    case pt_Logo://logo
                    case pt_Title://title
                    case pt_Option://option
                    case pt_Pause:
                    case pt_Menu:
                        if (ptime % 2 == 0) bBlink = !bBlink;
                        // A selection move sets btn_show. The pulse then counts btn_time up each
                        // tick and ends at 11.
                        if (btn_show) btn_time++;
                        if (btn_time == 11) {
                            btn_show = false;
                            btn_time = 0;
                        }
                        // Of these screens only Option sets bStart, when returning to the in-game
                        // menu. Settings are then saved, the menu shown, and effect players
                        // rebuilt in mode 0.
                        if (bStart) {
                            bStart = false;
                            SaveSetting();
                            Goto(pt_Menu);
                            if (sl_opt == 0) LoadPlayBGM();
                        }
                        break;
                    case pt_Setu://帮助
                        if (bStart) {
                            bStart = false;
                            Goto(pt_Menu);
                        }
                        break;
                    case pt_Level://level
                    case pt_Next:
                        // Adds one typed character every second tick, up to the 7 that
                        // drawStageInfo needs.
                        if (ptime % 2 == 0 && l_time < 7)
                            l_time++;
                        if (bStart) {
                            bStart = false;
                            Goto(pt_Board);
                        }
                        break;
                    case pt_Board:
                        // The frame is requested before mEg.gameProcess advances the game. A
                        // result of 0 means play continues; any other result is a pt_* state to
                        // switch to.
                        repaint();
                        int nn = mEg.gameProcess();
                        if (nn == 0) {
                            // A stage is cleared when mEg.bHQ is set and no enemies remain. Stage
                            // 3 is the last of a level and goes to Win. Otherwise gameStatus shows
                            // pt_Next while l_time counts past 20 ticks, about 3 s at 150 ms,
                            // before the stage screen; l_time was reset to 0 when the board
                            // started.
                            if (mEg.bHQ && mEg.view_enCount == 0) {
                                if (mEg.stage != 3) {
                                    mEg.gameStatus = pt_Next;
                                    l_time++;
                                    if (l_time > 20)
                                        Goto(pt_Next);
                                } else {
                                    mEg.gameStatus = pt_Win;
                                    Goto(pt_Win);
                                }
                            }
                        } else if (nn == pt_Win)
                            Goto(pt_Win);
                        else if (nn == pt_End)
                            Goto(pt_End);
                        else if (nn == pt_Over)
                            Goto(pt_Over);
                        else if (nn == pt_Next) {
                            l_time++;
                            if (l_time > 20)
                                Goto(pt_Next);
                        }
                        break;
                    case pt_End:
                    case pt_Over:
                        // After game over, bStart restarts play. Since screen is then End or Over,
                        // Goto(pt_Board) calls initGame.
                        if (bStart) {
                            bStart = false;
                            Goto(pt_Board);
                            if (sl_opt == 0) LoadPlayBGM();
                        }
                        break;
                }
                // Other screens animate, so they repaint every tick; the board already asked for
                // its frame above.
                if (screen != pt_Board) repaint();
            } catch (Exception err) {
                System.out.println("running error: " + err);
            }
        }
    }

    /**
     * Starts a full level: engine level init, then one gameProcess step before the first frame.
     */
    void initGame() {
        mEg.initLevel();
        mEg.gameProcess();
    }

    /**
     * Same as initGame, for the next stage of the current level.
     */
    void initNext() {
        mEg.initStage();
        mEg.gameProcess();
    }

    /**
     * Loads every board image. The background tile is chosen by mEg.back_info[level - 1][stage],
     * so level and stage must be set first. One catch covers the whole sequence, so a failure
     * leaves every later image unloaded.
     */
    public void loadImage() {//循环载入图片
        try {
            for (int i = 0; i < 2; i++)
                imgPly[i] = Image.createImage("/image/player_" + (i + 1) + ".png");//坦克
            for (int i = 0; i < 4; i++)
                imgtrack[i] = Image.createImage("/image/trail_" + (i + 1) + ".png");//轨道
            for (int i = 0; i < 8; i++)
                imgFire[i] = Image.createImage("/image/fire_" + i + ".png");
            imgSmall = Image.createImage("/image/s_tank.png");
            imgHollow = Image.createImage("/image/hollow.png");
            for (int i = 0; i < 3; i++)
                imgSlip[i] = Image.createImage("/image/slip_" + (i + 1) + ".png");
            for (int i = 0; i < 56; i++)
                imgObj[i] = Image.createImage("/image/" + i + ".png");
            imgShot[0] = Image.createImage("/image/shot_1.png");//玩家子弹
            imgShot[1] = Image.createImage("/image/shot_2.png");//敌人枪与小型炮弹
            imgShot[2] = Image.createImage("/image/missile.png");//敌人的大炮弹
            for (int i = 0; i < 8; i++)
                imgExp[i] = Image.createImage("/image/exp_" + (i + 1) + ".png");
            for (int i = 0; i < 2; i++)
                imgHit[i] = Image.createImage("/image/amiss_" + (i + 1) + ".png");
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 2; j++) {
                    if (i < 1) imgSnow[i][j] = Image.createImage("/image/" + imgEnemyName[4] + (j + 1) + ".png");
                    else imgSnow[i][j] = Image.createImage("/image/" + imgEnemyName[5] + (j + 1) + ".png");
                }

            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 2; j++)
                    imgEnemy[i][j] = Image.createImage("/image/" + imgEnemyName[i] + (j + 1) + ".png");
            for (int i = 0; i < 2; i++)
                imgPlane[i] = Image.createImage("/image/plane_" + (i + 1) + ".png");
            imgChute = Image.createImage("/image/chute.png");
            imgItem = Image.createImage("/image/item.png");

            imgBack = Image.createImage("/image/bg_" + mEg.back_info[mEg.level - 1][mEg.stage] + ".png");
            for (int i = 0; i < 11; i++)
                im_num[i] = Image.createImage("/image/num_" + i + ".png");
        } catch (Exception err) {
            System.out.println(" loadImage err = " + err);
        }
    }

    /**
     * Drops the references so Goto's System.gc call can reclaim the images. It never touches
     * im_left, im_right, im_btn or im_fire.
     */
    void deleteImage() {
        try {
            if (im_menu != null) im_menu = null;
            if (im_back != null) im_back = null;
            for (int i = 0; i < 8; i++)
                if (im_msg[i] != null) im_msg[i] = null;
            if (imgBack != null) imgBack = null;
            for (int i = 0; i < 11; i++)
                if (im_num[i] != null) im_num[i] = null;
            for (int i = 0; i < 4; i++)
                if (im_lst[i] != null) im_lst[i] = null;
            for (int i = 0; i < 2; i++)
                if (imgPly[i] != null) imgPly[i] = null;
            for (int i = 0; i < 4; i++)
                if (imgtrack[i] != null) imgtrack[i] = null;
            for (int i = 0; i < 8; i++)
                if (imgFire[i] != null) imgFire[i] = null;
            imgSmall = null;
            imgHollow = null;
            for (int i = 0; i < 3; i++)
                if (imgSlip[i] != null) imgSlip[i] = null;
            for (int i = 0; i < 56; i++)
                if (imgObj[i] != null) imgObj[i] = null;
            for (int i = 0; i < 3; i++)
                if (imgShot[i] != null) imgShot[i] = null;
            for (int i = 0; i < 8; i++)
                if (imgExp[i] != null) imgExp[i] = null;
            for (int i = 0; i < 2; i++)
                if (imgHit[i] != null) imgHit[i] = null;
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 2; j++)
                    if (imgSnow[i][j] != null) imgSnow[i][j] = null;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 2; j++)
                    if (imgEnemy[i][j] != null) imgEnemy[i][j] = null;
            for (int i = 0; i < 2; i++)
                if (imgPlane[i] != null) imgPlane[i] = null;
            if (imgChute != null) imgChute = null;
            if (imgItem != null) imgItem = null;
        } catch (Exception err) {
            System.out.println(" delete Image err = " + err);
        }
    }

    /**
     * An interrupt just ends the sleep early.
     */
    void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    int curNo = 0;
    /**
     * Key codes as this canvas receives them: negative values for the soft, select, clear and
     * arrow keys, 48 to 57 for the digit keys, and 42 and 35 for * and #.
     */
    static final int CLR_KEY = -8;
    static final int SOFT2_KEY = -7;
    static final int SOFT1_KEY = -6;
    static final int EN_KEY = -5;
    static final int LF_KEY = -3;
    static final int RT_KEY = -4;
    static final int UP_KEY = -1;
    static final int DN_KEY = -2;
    static final int N0_KEY = 48;
    static final int N1_KEY = 49;
    static final int N2_KEY = 50;
    static final int N3_KEY = 51;
    static final int N4_KEY = 52;
    static final int N6_KEY = 54;
    static final int N7_KEY = 55;
    static final int N8_KEY = 56;
    static final int N9_KEY = 57;
    static final int N5_KEY = 53;
    static final int WIN_KEY = 42;
    static final int END_KEY = 35;

    /**
     * Last code seen by either key handler.
     */
    int key = 0;

    /**
     * On every screen but Logo, the soft keys go straight to Soft1 and Soft2. The rest depends on
     * screen: on Logo any key after tick 18 opens the title, and menus move a wrapping selection.
     * On the board, keys set engine input flags that keyReleased clears.
     */
    protected synchronized void keyPressed(int keyCode) {
        key = keyCode;
        if (screen != pt_Logo) {
            if (key == SOFT1_KEY) {
                Soft1();
                return;
            } else if (key == SOFT2_KEY) {
                Soft2();
                return;
            }
        }
        switch (screen) {
            case pt_Logo://LOGO界面
                if (ptime > 18) Goto(pt_Title);//title
                break;
            case pt_Title://TITLE界面
                switch (key) {
                    case DN_KEY:
                    case N8_KEY:
                        // Moving down from 0 lands on 1, and with no save it skips to 2; moving up
                        // from 2 lands on 1 and skips to 0. The skip never passes an end, because
                        // index 1 is in the middle.
                        sl_title = sl_title < titleStr.length - 1 ? sl_title + 1 : 0;
                        if (sl_title == 1 && save_level == -1)
                            sl_title++;
                        // Either way btn_time restarts at 0, so the highlight pulse replays from
                        // its first colour.
                        if (!btn_show) {
                            btn_show = true;
                            btn_time = 0;
                        } else
                            btn_time = 0;
                        repaint();
                        break;
                    case UP_KEY:
                    case N2_KEY:
                        sl_title = sl_title > 0 ? sl_title - 1 : titleStr.length - 1;
                        if (sl_title == 1 && save_level == -1)
                            sl_title--;
                        if (!btn_show) {
                            btn_show = true;
                            btn_time = 0;
                        } else
                            btn_time = 0;
                        repaint();
                        break;
                    case EN_KEY:
                    case N5_KEY:
                        Soft1();
                        break;
                }
                break;
            case pt_Option:
                switch (key) {
                    case DN_KEY:
                    case N8_KEY:
                        sl_opt = sl_opt < optStr.length - 1 ? sl_opt + 1 : 0;
                        if (!btn_show) {
                            btn_show = true;
                            btn_time = 0;
                        } else
                            btn_time = 0;
                        break;
                    case UP_KEY:
                    case N2_KEY:
                        sl_opt = sl_opt > 0 ? sl_opt - 1 : optStr.length - 1;
                        if (!btn_show) {
                            btn_show = true;
                            btn_time = 0;
                        } else
                            btn_time = 0;
                        break;
                }
                // Any key on this screen reapplies the mode to the music; the title track plays
                // only in mode 1.
                refreshBGM();
                break;
            case pt_Setu:
            case pt_Guanyu:
                switch (key) {
                    case RT_KEY:
                    case N6_KEY:
                        if (screen == pt_Setu && sl_setu < setuStr.length - 1)
                            sl_setu++;
                        else if (screen == pt_Guanyu && sl_guanyu < guanyuStr.length - 1)
                            sl_guanyu++;
                        break;
                    case LF_KEY:
                    case N4_KEY:
                        if (screen == pt_Setu && sl_setu > 0)
                            sl_setu--;
                        else if (screen == pt_Guanyu && sl_guanyu > 0)
                            sl_guanyu--;
                        break;
                }
                break;
            case pt_Level:
                switch (key) {
                    case EN_KEY:
                    case N5_KEY:
                        Soft1();
                        break;
                }
                break;
            case pt_Board:
                // Key 3 toggles the map as well. Each direction key sets one engine flag and the
                // select key sets bEnter. The flags stay set until the matching keyReleased, so
                // holding a key keeps acting.
                if (key == N3_KEY)
                    mEg.bMap = !mEg.bMap;

                if (key == LF_KEY || key == N4_KEY)
                    mEg.bUp = true;
                else if (key == RT_KEY || key == N6_KEY)
                    mEg.bDown = true;
                if (key == UP_KEY || key == N2_KEY)
                    mEg.bRight = true;
                else if (key == DN_KEY || key == N8_KEY)
                    mEg.bLeft = true;
                if (key == EN_KEY || key == N5_KEY)
                    mEg.bEnter = true;
                break;
            case pt_Menu:
                switch (key) {
                    case DN_KEY:
                    case N8_KEY:
                        sl_menu = sl_menu < menuStr.length - 1 ? sl_menu + 1 : 0;
                        repaint();
                        break;
                    case UP_KEY:
                    case N2_KEY:
                        sl_menu = sl_menu > 0 ? sl_menu - 1 : menuStr.length - 1;
                        repaint();
                        break;
                    case EN_KEY:
                    case N5_KEY:
                        Soft1();
                        break;
                }
                break;
            case pt_Tari:
                switch (key) {
                    case EN_KEY:
                    case N5_KEY:
                        if (!bShowText) {
                            bShowText = true;
                            break;
                        }
                        if (iPgNum < tariStr[iLevel].length - 1) {
                            iPgNum++;
                        } else {
                            iPgNum = 0;
                            bShowText = false;
                        }
                        break;
                }
                break;
            case pt_Win:
                // Any key on the win screen leads to the level-end screen after a 50 ms pause.
                delay(50);
                Goto(pt_Tari);
                break;
            case pt_Next:
                switch (key) {
                    case EN_KEY:
                    case N5_KEY:
                        // Starting the stage is handed to run through bStart once the loading
                        // banner is requested.
                        OpMess = true;
                        repaint();
                        bStart = true;
                        break;
                }
                break;
        }
    }

    /**
     * Clears the flag for the released key whatever the screen is; hideNotify clears all five at
     * once.
     */
    protected synchronized void keyReleased(int keyCode) {
        key = keyCode;
        switch (key) {
            case DN_KEY:
            case N8_KEY:
                mEg.bLeft = false;
                break;
            case UP_KEY:
            case N2_KEY:
                mEg.bRight = false;
                break;
            case RT_KEY:
            case N6_KEY:
                mEg.bDown = false;
                break;
            case LF_KEY:
            case N4_KEY:
                mEg.bUp = false;
                break;
            case EN_KEY:
            case N5_KEY:
                mEg.bEnter = false;
                break;
        }
    }

    /**
     * Name of the record store. Each of the 12 records holds one value as decimal text, with
     * records 1 to 12 matching slots 0 to 11. Slots 10 and 11 are always written as 0.
     */
    String setname = "tank_setting";
    final int Datas = 12;
    int inData[] = new int[Datas];
    int outData[] = new int[Datas];
    /**
     * -1 means no save. On disk these are stored plus 10, with 0 meaning none, so level index 2 is
     * written as 12.
     */
    int save_level = -1;
    int save_stage = -1;
    /**
     * bNoty is true while the canvas is hidden, so hideNotify and showNotify each act once per
     * hide and show.
     */
    boolean bNoty = false;
    /**
     * nPN keeps the track index that was playing when the canvas was hidden.
     */
    int nPN = -1, cM = 0;

    /**
     * Reads records 1 to 12 when the store has any. A stored 0 or 1 in slot 0 is swapped into
     * sound mode 1 or 0, so a stored 0 means music only; other values are used as they are. If
     * reading or parsing fails, nothing read is applied and the mode falls back to 1.
     */
    void LoadSetting() {
        RecordStore rs = null;
        int i = 0;
        try {
            rs = RecordStore.openRecordStore(setname, true);
            if (rs.getNumRecords() > 0) {
                for (i = 0; i < Datas; i++) {
                    inData[i] = Integer.parseInt(new String(rs.getRecord(i + 1)));
                }

                if (inData[0] == 0) sl_opt = 1;
                else if (inData[0] == 1) sl_opt = 0;
                else sl_opt = inData[0];
                option[1] = inData[1] == 1 ? 1 : 0;
                option[2] = inData[2] == 1 ? 1 : 0;

                for (i = 0; i < 5; i++)
                    bEnable[i] = inData[3 + i] == 1;
                save_level = inData[8] == 0 ? -1 : inData[8] - 10;
                save_stage = inData[9] == 0 ? -1 : inData[9] - 10;
            }
        } catch (Exception e) {
            sl_opt = 1;
        } finally {
            if (rs != null) try {
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Writes the same mapping in reverse. If the store already holds records, ids 1 to 12 are
     * overwritten in place; an empty store gets 12 new records. Failures are ignored.
     */
    void SaveSetting() {
        int i = 0;
        if (sl_opt == 0) outData[0] = 1;
        else if (sl_opt == 1) outData[0] = 0;
        else outData[0] = sl_opt;
        outData[1] = option[1] == 1 ? 1 : 0;
        outData[2] = option[2] == 1 ? 1 : 0;
        for (i = 0; i < 5; i++)
            outData[3 + i] = bEnable[i] ? 1 : 0;
        outData[8] = save_level == -1 ? 0 : save_level + 10;
        outData[9] = save_stage == -1 ? 0 : save_stage + 10;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(setname, true);
            rs.enumerateRecords(null, null, true);
            if (rs.getNumRecords() != 0) {
                for (i = 0; i < Datas; i++) {
                    String save = "" + outData[i];
                    byte[] record = save.getBytes();
                    rs.setRecord(i + 1, record, 0, record.length);
                }
            } else {
                for (i = 0; i < Datas; i++) {
                    String save = "" + outData[i];
                    byte[] record = save.getBytes();
                    rs.addRecord(record, 0, record.length);
                }
            }
        } catch (Exception e) {
        } finally {
            if (rs != null)
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
        }
    }

    //计算随机数
    static int getRandomInt(int n) {
        // Java's % keeps the sign of nextInt, giving -(n - 1) to n - 1, and abs folds that into 0
        // to n - 1. n must not be 0.
        return Math.abs(rnd.nextInt() % n);
    }

    /**
     * Maps this class's direction codes to DirectGraphics transforms: 0 none, 2 horizontal mirror,
     * 3 rotate 180, 5 rotate 90, 6 rotate 270, and 1, 4 and 7 flip-plus-rotate combinations. The
     * source rectangle imX, imY, imW, imH is not used; the whole image is drawn, so animations
     * keep one frame per image. Codes outside 0 to 7 draw untransformed.
     */
    void dg_drawImage(Graphics g, Image SrcImg, int imX, int imY, int imW, int imH, int direction, int x, int y, int anchor) {
        try {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            int trans = 0;
            switch (direction) {
                case 0:
                    trans = 0;
                    break;
                case 1:
                    trans = DirectGraphics.FLIP_HORIZONTAL;
                    trans |= DirectGraphics.ROTATE_180;
                    break;
                case 2:
                    trans = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 3:
                    trans = DirectGraphics.ROTATE_180;
                    break;
                case 4:
                    trans = DirectGraphics.FLIP_HORIZONTAL;
                    trans |= DirectGraphics.ROTATE_270;
                    break;
                case 5:
                    trans = DirectGraphics.ROTATE_90;
                    break;
                case 6:
                    trans = DirectGraphics.ROTATE_270;
                    break;
                case 7:
                    trans = DirectGraphics.FLIP_VERTICAL;
                    trans |= DirectGraphics.ROTATE_90;
                    break;
            }
            dg.drawImage(SrcImg, x, y, anchor, trans);
        } catch (Exception err) {
            System.out.println("Direct Graphics Draw Error = " + err);
        }
    }

    /**
     * -1 stops the tracked player. A background track is closed and rebuilt on its next use; an
     * effect is only deallocated, so it can start again. Index 16 or above is ignored. Otherwise
     * the mode filters the request, and the new index replaces any other, since only one player is
     * tracked. PlayBGM(BG_TIT) in mode 1 with nothing playing creates a MIDI player for index 0,
     * realizes and starts it, and sets iBGMNum to 0.
     */
    void PlayBGM(int bgmNum) {
        try {
            if (bgmNum == -1) {
                if (iBGMNum != -1) {
                    if (iBGMNum < BGMCt)
                        track[iBGMNum].close();
                    else track[iBGMNum].deallocate();
                    iBGMNum = -1;
                }
            } else if (bgmNum >= (BGMCt + JGLCt)) {
                return;
            } else {
                if (sl_opt == 0) {
                    if (bgmNum < BGMCt) return;
                } else if (sl_opt == 1) {
                    if (bgmNum >= BGMCt) return;
                } else if (sl_opt == 2) return;

                if (iBGMNum != bgmNum) {
                    if (iBGMNum != -1)
                        PlayBGM(-1);
                    if (bgmNum < BGMCt) {
                        InputStream stream = getClass().getResourceAsStream(smfStr[bgmNum]);
                        track[bgmNum] = Manager.createPlayer(stream, "audio/midi");
                        track[bgmNum].addPlayerListener(this);
                    }
                    track[bgmNum].realize();
                }
                // Asking for the index already tracked skips creation and just calls start again.
                track[bgmNum].start();
                iBGMNum = bgmNum;
            }
        } catch (Exception ex) {
            System.out.println("SoundException: " + ex.getMessage());
        }
    }

    /**
     * Stops the music unless the mode is 1, in which case the title track plays.
     */
    void refreshBGM() {
        if (sl_opt != 1) PlayBGM(-1);
        else PlayBGM(BG_TIT);
    }

    /**
     * Stops sound and the tick loop, then asks the MIDlet to close; settings are written last.
     */
    void terminateGame() {
        stop();
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
        SaveSetting();
    }

    /**
     * Clearing runner ends run's loop after its current tick.
     */
    synchronized void stop() {
        PlayBGM(-1);
        if (runner != null) {
            runner = null;
        }
    }

    /**
     * Acts only after hideNotify: it rebuilds the effect players and resumes the remembered track,
     * except on Init and Pause. Pause gets its music back from Goto(pt_Board) when resumed. With
     * nPN -1 the call just stops sound.
     */
    public void showNotify() {
        if (!bNoty) return;
        LoadPlayBGM();
        if (screen != pt_Init && screen != pt_Pause) PlayBGM(nPN);
        bNoty = false;
    }

    /**
     * Releases every held direction, remembers the playing track, turns a running board into
     * Pause, and stops sound.
     */
    protected void hideNotify() {
        if (bNoty) return;
        mEg.bUp = mEg.bDown = mEg.bRight = mEg.bLeft = mEg.bEnter = false;
        nPN = iBGMNum;
        if (screen == pt_Board) Goto(pt_Pause);
        PlayBGM(-1);
        bNoty = true;
    }

    /**
     * Loops background tracks: when one ends in mode 1, it is started again. Effects, and tracks
     * in other modes, stay stopped.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA) {
            if (iBGMNum < 0 || iBGMNum >= BGMCt) return;
            if (sl_opt == 1)
                try {
                    track[iBGMNum].start();
                } catch (Exception ex) {
                }
        }
    }

    /**
     * This builds the players for indices BGMCt through 15 from smfStr. Indices 13 and 14 are WAV
     * and the rest MIDI. Calling it again closes those players and replaces them with fresh ones,
     * which is how effect sound is restored after PlayBGM(-1) deallocated one.
     */
    void LoadPlayBGM() {
        try {
            InputStream stream;
            for (int i = BGMCt; i < 16; i++) {
                if (track[i] != null) track[i].close();
                stream = getClass().getResourceAsStream(smfStr[i]);
                if (i < MMF_1 || i == SE_HIT)
                    track[i] = Manager.createPlayer(stream, "audio/midi");
                else track[i] = Manager.createPlayer(stream, "audio/x-wav");
            }
        } catch (IOException ex) {
            System.out.println("IOException: " + ex.getMessage());
        } catch (MediaException ex) {
            System.out.println("MediaException: " + ex.getMessage());
        } catch (SecurityException ex) {
            System.out.println("SecurityException: " + ex.getMessage());
        }
    }
}
