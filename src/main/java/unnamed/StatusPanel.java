/*
 * Draws a status panel for one unit inside the shared dialog border: a portrait icon, name, class,
 * level, HP and MP bars and experience. The constructor fixes the size and loads the HP/MP image,
 * setPlayer() or show() supplies the unit and makes the panel visible, and clearPlayer() hides it
 * again. draw() does nothing while hidden, but reads the player's fields whenever the panel is
 * visible.
 */
package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel extends DialogFrame {
    private int lineHeight;
    private GameUnit player;
    private Image hpmpIcon;

    public StatusPanel(int w, int h) {
        super.width = w;
        super.height = h;
        this.lineHeight = GameCanvas.font.getHeight();

        hpmpIcon = MLand_2.loadPackedImage("HPMP.png");
    }

    public final void setPlayer(GameUnit p) {
        this.player = p;
        super.visible = true;
    }

    /**
     * Shows the panel for the unit under the cursor, at the top of the screen, clear of a dialog
     * at the bottom.
     */
    public final void show() {
        setPlayer(GameCanvas.tiles[GameCanvas.cursorY][GameCanvas.cursorX].unit);
        setPosition(0, 0);
    }

    public final void clearPlayer() {
        this.player = null;
        super.visible = false;
    }

    public final void draw(Graphics g) {
        if (super.visible) {
            drawFrame(g);

            g.setColor(0xFFFFFF);

            g.fillRect(x + 8, y + 6, 16, 16);
            g.setClip(x + 8, y + 6, 16, 16);
            // The 16 px icon frame is chosen by player.iconIndex as an index into the strip.
            g.drawImage(GameCanvas.playerIcon, x + 8 -
                            16 * player.iconIndex, y + 6, Graphics
                            .TOP |
                            Graphics.LEFT);
            // Widens the clip back to the frame, so the text drawn next is not cut to the 16 px
            // icon box.
            g.setClip(x, y, width, height);

            // draw player name
            g.setFont(GameCanvas.font);
            // Text is centred on the 16 px icon row; with lineHeight 12 it sits (16 - 12) / 2 = 2
            // px below the icon's top.
            g.drawString(this.player.name, x + 8 + 16 + 3, y + 6 +
                    (16 - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);

            // draw player class name
            g.drawString(GameData.unitClassNames[this.player.unitClass],
                    x + 8 + 16 + 32, y + 6 +
                            (16 - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);

            // draw player level
            String level = player.level + " 级";
            g.drawString(level,
                    x + 8 + 16 + 72, y + 6 +
                            (16 - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);


            g.drawImage(hpmpIcon, x + 8, y + 6 + 16 + 3, Graphics.TOP | Graphics.LEFT);

            g.setColor(0x000000);
            // The black line covers the part of the 30 px bar past the filled length; hp 50 of
            // maxHp 200 gives 30 * 50 / 200 = 7, so 7 px stay visible. A zero maxHp gives 0 and
            // covers the whole bar.
            int filled = (this.player.maxHp == 0) ? 0 : (30 * this.player.hp / this.player.maxHp);
            g.drawLine(x + 8 + 15 + filled, y + 6 + 16 + 3 + 3, x + 8 + 15 + 30, y + 6 + 16 + 3 + 3);

            filled = (this.player.maxEnergy == 0) ? 0 : (30 * this.player.mp / this.player.maxEnergy);
            g.drawLine(x + 8 + 15 + filled, y + 6 + 16 + 3 + 10, x + 8 + 15 + 30, y + 6 + 16 + 3 + 10);
            g.setColor(0xFFFFFF);
            // draw player experience
            g.drawString("经验 " + this.player.experience,
                    x + 24 + hpmpIcon.getWidth(), y + 6 + 16 + 3 + (16 - lineHeight) /
                            2, Graphics.TOP | Graphics.LEFT);

            // Clip goes back to the whole screen for whatever draws after the panel.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }
}
