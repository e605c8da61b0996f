/*
 * MIDlet entry point: the first startApp builds a TankCanvas sized to the full screen, shows it
 * and starts it. The restart flag then makes any later startApp, such as a resume after pauseApp,
 * do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.nokia.mid.ui.FullCanvas;

public final class Tank extends MIDlet{
    private TankCanvas canvas;
    boolean restart = false;

    public Tank(){
    }

    public void startApp(){
        if (!restart){        	
            // full-screen canvas used only to query the screen size
            Canvas dummyCanvas = new FullCanvas() {
                protected void paint(Graphics g) {/* do nothing */}
            };
            canvas = new TankCanvas(this, dummyCanvas.getWidth(), dummyCanvas.getHeight());
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start(); 
            restart = true;          
        }
    }
    public void pauseApp(){
        restart = true;
    }

    public void destroyApp(boolean unconditional){
        canvas.stop();
    }    
}
