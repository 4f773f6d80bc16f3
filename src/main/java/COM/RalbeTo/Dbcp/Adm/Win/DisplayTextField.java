package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.TextField;

/**
 * Text field that doesn't get the focus.
 */
public class DisplayTextField extends TextField 
{
  /**
   * Constructor.
   */
  public DisplayTextField(String text, int columns)
  {
    super(text, columns);
    // Read-only and left out of focus traversal, so it only displays text.
    setEditable(false);
  }

  /**
   * Make this field not focus traversable.
   */
  public boolean isFocusTraversable()
  {
    return false;
  }
}
