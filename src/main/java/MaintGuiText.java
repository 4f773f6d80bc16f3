import COM.RalbeTo.Dbcp.Adm.Win.Border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
* Bordered area that displays a single line of text.  If the text cannot
* fit, it is truncated at the end.
*/
class MaintGuiText extends Component {

  protected Border border;
  protected FontMetrics fm=null;

  protected int size;
  protected int textSize;
  protected int x;
  protected int y;

  protected boolean newText;
  protected String text;

  /** 
  * Create the text area with a specific size (max) and initial value.
  */
  public MaintGuiText(String value, int size) {
    this.size=size;

    border=new Border(this, new Insets(0, 0, 0, 0), 1);
    setText(value);
  }

  public Dimension getPreferredSize() {
    return new Dimension(size, 20);
  }

  public void paint(Graphics g) {
    Insets insets=border.getInsets();
    // Font metrics need a Graphics, so layout is computed once, on the first paint. Until then
    // setText only flags the text for truncation.
    if (fm==null) {
      // Usable width leaves 3 pixels of padding on each side inside the border. For example, size
      // 100 with insets of 1 on each side gives 100-(1+1+6)=92 pixels.
      textSize=size-(insets.right+insets.left+6);
      fm=g.getFontMetrics(getFont());

      x=insets.left+3;
      y=insets.top+1+fm.getMaxAscent();
    }

    // Truncation waits for paint because fm is null before the first paint.
    if (newText) {
      text=truncate(text);
      newText=false;
    }

    g.setColor(Color.white);
    Dimension ds=getSize();
    g.fillRect(insets.left, insets.top, ds.width-(insets.left+insets.right),
                  ds.height-(insets.top+insets.bottom));

    g.setColor(Color.black);
    g.drawString(text, x, y);

    border.paint(g, ds);
  }

  /**
  * Update the text, force a repaint if necessary.
  */
  public void setText(String newText) {
    // A null argument throws NullPointerException. Setting the same text again causes no repaint.
    if (!newText.equals(text)) {
      text=newText;
      this.newText=true;
      repaint();
    }
  }

  /**
  * Truncate the text so it fits within textSize pixels.
  */
  protected String truncate(String text) {
    while (fm.stringWidth(text)>textSize) {
      text=text.substring(0, text.length()-1);
    }
    return text;
  }

}
