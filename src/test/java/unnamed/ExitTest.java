/*
 * Skips the intro with key 1 and waits for the main menu. It then steps the menu back one entry,
 * which from entry 0 wraps to the last, and selects it. The test passes once MicroEmulator holds
 * no context for the MIDlet, that is, once the MIDlet has ended.
 */
package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MLand_2.splash.keyPressed(Canvas.KEY_NUM1);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return !MLand_2.splash.splashing;
            }
        });
        MLand_2.splash.keyPressed(Canvas.KEY_NUM2);
        MLand_2.splash.keyPressed(Canvas.KEY_NUM5);
        Play.waitFor("the MIDlet to end", new Play.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(MidletRunner.midlet) == null;
            }
        });
    }
}
