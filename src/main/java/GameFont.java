import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * White text in a system font. The anchor is applied here, so VCENTER works too (MIDP's own
 * drawString refuses it), and the text is then drawn TOP|LEFT.
 */
public final class GameFont
{
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        if((anchor & Graphics.HCENTER) != 0)
            x -= font.stringWidth(s) / 2;
        else if((anchor & Graphics.RIGHT) != 0)
            x -= font.stringWidth(s);
        if((anchor & Graphics.VCENTER) != 0)
            y -= font.getHeight() / 2;
        else if((anchor & Graphics.BOTTOM) != 0)
            y -= font.getHeight();
        g.setColor(255, 255, 255);
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getHeight()
    {
        return font.getHeight();
    }
}
