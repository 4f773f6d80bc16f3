/*
 * A modal AWT dialog for editing the server startup properties held by a ServerSource: up to four
 * catalog name/path pairs, four ports, JRE, journal, hostname, mode, isolation level and log
 * switches. The constructor reads the properties once, filling each field, and places every
 * component through the shared constraints field, whose fill is switched between placements. When
 * Ok is pressed, okSelected validates the entries, rewrites the catalog and port keys as counted
 * "catalog.N"/"port.N" entries, and only then marks the dialog ok and hides it. showDialog blocks
 * until the dialog hides, then reports whether the options should be saved.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

 /** Dialog for server startup options. */
public class ServerOptions extends Dialog implements ActionListener, TextListener, ItemListener {

  /** Startup properties. */
  protected Properties startupProperties;

  /** Parent frame. */
  protected Frame frame;

  /** User selected OK. */
  protected boolean ok = false;

  /** Catalog names. */
  protected TextField catalogNames[] = new TextField[4];

  /** Catalog paths. */
  protected TextField paths[] = new TextField[4];

  /** Ports. */
  protected TextField ports[] = new TextField[4];

  /** JRE. */
  protected TextField jre;

  /** Host name. */
  protected TextField hostname;

  /** Choice for mode. */
  protected Choice mode;

  /** Journal. */
  protected TextField journal;

  /** XA option. */
  protected Checkbox xa;

  /** Admin Log. */
  protected Checkbox admLog;

  /** Fail Log. */
  protected Checkbox failLog;

  /** Recovery option. */
  protected Checkbox recovery;

  /** Save these options. */
  protected Checkbox save;

  /** Choice for transactions. */
  protected Choice transaction;

  /** Checkbox for Stay Active. */
  protected Checkbox stayActive;

  /** GridBagConstraints. */
  protected GridBagConstraints constraints = new GridBagConstraints();

  /** Server source. */
  protected ServerSource serverSource;

  /** Constructor. */
  protected ServerOptions(Frame frame, Point p, ServerSource serverSource, boolean saveAllowed) {
    super(frame, "Server Startup Options", true);
    this.frame = frame;

    this.serverSource = serverSource;
    // When the source has no properties, a new set is attached to it, so the edits made in
    // okSelected land in the object the source holds.
    startupProperties = this.serverSource.getStartupProperties();
    if (startupProperties == null)
      this.serverSource.setStartupProperties(startupProperties = new Properties());

    addWindowListener(new DialogCloser(this));
    setLayout(new GridBagLayout());
    // Every add call reuses this one constraints object, so these insets and weights apply to all
    // components; only grid position, size and fill change between calls.
    constraints.insets.left = constraints.insets.right =
    constraints.insets.top = constraints.insets.bottom = 4;
    constraints.weightx = constraints.weighty = 100.0D;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.WEST;

    Font f = new Font("dialog", Font.BOLD, 12);

    Component c = new Label("Catalog Name");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, 0, 1, 1);
    c = new Label("Path");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 1, 0, 2, 1);
    int y = 1;
    // Each row N+1 reads "catalog.N+1", falling back to "catalogN+1", and splits at the first '@'.
    // For example, "db1@/data/db1" gives name "db1" and path "/data/db1"; a value with no '@'
    // leaves both fields blank.
    for (int i = 0; i < catalogNames.length; i++) {
      catalogNames[i] = new TextField(16);
      add(catalogNames[i], 0, y, 1, 1);
      paths[i] = new TextField(64);
      add(paths[i], 1, y, 2, 1);
      String catalog = serverSource.getPrefixProperty(startupProperties, "catalog", i + 1);
      if (catalog != null) {
        int atSign = catalog.indexOf('@');
        if (atSign >= 0) {
          catalogNames[i].setText(catalog.substring(0, atSign));
          paths[i].setText(catalog.substring(atSign + 1));
        }
      }
      y++;
    }
    // The rows below lay out with no fill; makePort switches to HORIZONTAL only for its own field
    // and restores NONE afterwards.
    constraints.fill = GridBagConstraints.NONE;
    c = new Label("JRE");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);

    jre = new TextField(32);
    add(jre, 1, y, 1, 1);
    jre.setText(startupProperties.getProperty("jre", ""));
    // A button's action command defaults to its label, which is how actionPerformed recognises
    // "Browse", "Ok" and "Cancel".
    c = new Button("Browse");
    ((Button) c).addActionListener(this);
    add(c, 2, y, 1, 1);

    y++;
    c = new Label("Journal (host:port)");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);
    journal = new TextField(32);
    journal.addTextListener(this);
    add(journal, 1, y, 1, 1);

    String value = startupProperties.getProperty("journal", "");
    journal.setText(value);

    // Stay Active is enabled only while the journal text is non-blank; textValueChanged keeps this
    // in step as the user types.
    stayActive = new Checkbox("Stay Active", startupProperties.getProperty("stay.active", "off").equalsIgnoreCase("on"));
    stayActive.setBackground(SystemColor.control);
    stayActive.setEnabled(value.trim().length() > 0);
    add(stayActive, 2, y, 1, 1);

    y++;
    c = new Label("Hostname");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);
    hostname = new TextField(32);
    add(hostname, 1, y, 1, 1);
    hostname.setText(startupProperties.getProperty("hostname", ""));
    c = new Label("Ports");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 2, y, 1, 1);

    y++;
    c = new Label("Mode");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);
    Panel panel = new Panel();
    panel.setBackground(SystemColor.control);
    mode = new Choice();
    mode.add("Disk");
    mode.add("Memory");
    mode.add("Flash");
    mode.addItemListener(this);
    panel.add(mode);

    // A Choice starts on its first item, so a missing or unrecognised mode leaves "Disk" selected.
    value = startupProperties.getProperty("mode", "disk");
      if (value.equalsIgnoreCase("memory"))
        mode.select("Memory");
      else if (value.equalsIgnoreCase("flash"))
        mode.select("Flash");

    xa = new Checkbox("Distributed Transactions (XA)", startupProperties.getProperty("xa", "off").equalsIgnoreCase("on"));
    // XA starts enabled only when the stored mode text is "disk", ignoring case, or absent, since
    // "disk" is then the default; itemStateChanged updates this later.
    xa.setEnabled(value.equalsIgnoreCase("Disk"));
    panel.add(xa);
    add(panel, 1, y, 1, 1);
    // Port fields go in column 2 of the Mode, Transactions, Log Files and Recovery rows, under the
    // "Ports" label of the Hostname row.
    makePort(y, 0, startupProperties);

    y++;
    c = new Label("Transactions");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);
    transaction = new Choice();
    transaction.add("Read Uncommitted");
    transaction.add("Read Committed");
    transaction.add("Repeatable Read");
    transaction.add("Serializable");
    // Any value other than the first three names, including a misspelt one, selects Serializable.
    value = startupProperties.getProperty("transaction.isolation", "repeatable.read");
    if (value.equalsIgnoreCase("read.uncommitted"))
      transaction.select("Read Uncommitted");
    else if (value.equalsIgnoreCase("read.committed"))
      transaction.select("Read Committed");
    else if (value.equalsIgnoreCase("repeatable.read"))
      transaction.select("Repeatable Read");
    else
      transaction.select("Serializable");
    add(transaction, 1, y, 2, 1);
    makePort(y, 1, startupProperties);

    y++;
    c = new Label("Log Files");
    c.setFont(f);
    c.setBackground(SystemColor.control);
    add(c, 0, y, 1, 1);

    Panel check = new Panel();
    check.setBackground(SystemColor.control);
    // Both logs default to on; only an explicit "off" leaves a box unchecked.
    admLog = new Checkbox("Adm", !startupProperties.getProperty("adm.log", "on").equalsIgnoreCase("off"));
    failLog = new Checkbox("Fail", !startupProperties.getProperty("fail.log", "on").equalsIgnoreCase("off"));
    check.add(admLog);
    check.add(failLog);
    add(check, 1, y, 1, 1);
    makePort(y, 2, startupProperties);

    y++;
    // Recovery comes from the source's own flag, not from the properties, and okSelected writes it
    // back there.
    recovery = new Checkbox("Recovery", serverSource.getRecovery());
    recovery.setBackground(SystemColor.control);
    add(recovery, 0, y, 2, 1);
    makePort(y, 3, startupProperties);

    y++;
    Button b = new Button("Ok");
    b.addActionListener(this);
    add(b, 0, y, 1, 1);
    b = new Button("Cancel");
    b.addActionListener(this);
    add(b, 1, y, 1, 1);

    save = new Checkbox("Save these options");
    save.setBackground(SystemColor.control);
    add(save, 2, y, 1, 1);
    save.setEnabled(saveAllowed);

    // By this point y is 12, so the height passed is (12 + 1) * 30 + 60 = 450.
    Win.fixBounds(this, p, 20, 15, 580, (y + 1) * 30 + 60);
  }

  /** Listen for events. */
  public void actionPerformed(ActionEvent e) {
    // Cancel only hides the dialog, leaving ok false, so showDialog returns false.
    String command = e.getActionCommand();
    if (command.equals("Ok"))
      okSelected(e);
    else if (command.equals("Cancel"))
      setVisible(false);
    else if (command.equals("Browse"))
      browseSelected(e);
  }

  /** Add component with constraints. */
  protected void add(Component c, int x, int y, int w, int h) {
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = w;
    constraints.gridheight = h;
    // GridBagLayout keeps its own copy of the constraints, which is why the shared object can be
    // changed for the next component.
    add(c, constraints);
  }

  /** Browse for Java Runtime Environment (JRE). */
  protected void browseSelected(ActionEvent e) {
    FileDialog fd = new FileDialog(frame, "Select Java Runtime Environment (JRE)", FileDialog.LOAD);
    // The file dialog blocks until closed; getFile returns null on cancel, leaving the JRE field
    // unchanged.
    fd.show();
    String file = fd.getFile();
    if (file != null) {
      File f = new File(fd.getDirectory(), file);
      jre.setText(f.toString());
    }
    fd.dispose();
  }

  /** Determine if a string is empty. */
  protected static boolean isEmpty(String s) {
    // Characters at or below a space count as blank, so "" and "  \t" are both empty.
    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) > ' ') return false;
    return true;
  }

  /** Handle item selection. */
  public void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();
    // Leaving Disk disables XA but keeps its checked state; okSelected writes "off" for a disabled
    // box.
    if (source == mode)
       xa.setEnabled("Disk".equals(mode.getSelectedItem()));
  }

  /** Create port entry. */
  protected void makePort(int y, int i, Properties prop) {
    constraints.fill = GridBagConstraints.HORIZONTAL;
    ports[i] = new TextField(12);
    add(ports[i], 2, y, 1, 1);
    // Reads "port.N" first, then "portN", with N one-based.
    String value = serverSource.getPrefixProperty(prop, "port", i + 1);
    if (value != null)
      ports[i].setText(value);
    constraints.fill = GridBagConstraints.NONE;
  }

  /** User selected OK. */
  protected void okSelected(ActionEvent e) {
    // This local shadows the field; the field is set only at the end of a fully successful pass.
    boolean ok = true;
    boolean invalidEntry = false;

    Vector outCatalog = new Vector();
    Vector outPort = new Vector();

    // A row whose name is blank is skipped even if it has a path. A name without a path has its
    // name cleared and is reported once below.
    for (int i = 0; i < catalogNames.length; i++) {

      String catalog = catalogNames[i].getText();
      if (!isEmpty(catalog)) {
        String path = paths[i].getText();
        if (isEmpty(path)) {
          invalidEntry = true;
          catalogNames[i].setText("");
        }
        else
          outCatalog.addElement(catalog + '@' + path);
      }
    }

    if (invalidEntry) {
      ok = false;
      VerifyDialog.showDialog(frame, getLocation(), "Invalid Entry", "Catalog name without path, removed", false);
      // Resetting the flag lets the port check report its own problem independently of the catalog
      // check.
      invalidEntry = false;
    }
    for (int i = 0; i < ports.length; i++) {
      String port = ports[i].getText();
      if (!isEmpty(port)) {
        try {
          // A port must parse as a positive int. "0", "-5", "abc" and "99999999999" (which
          // overflows int and throws) are all cleared.
          if (Integer.parseInt(port) > 0) {
            outPort.addElement(port);
            continue;
          }
        } catch (NumberFormatException nfe) {}
        invalidEntry = true;
        ports[i].setText("");
      }
    }
    if (invalidEntry) {
      ok = false;
      VerifyDialog.showDialog(frame, getLocation(), "Invalid Entry", "Non-numeric Port, removed", false);
    }
    if ((outCatalog.size() == 0) || (outPort.size() == 0)) {
      ok = false;
      // When both lists are empty the message names Catalog, since that test comes first.
      VerifyDialog.showDialog(frame, getLocation(), "Invalid Entry", "At least one valid " + ((outCatalog.size() == 0)? "Catalog" : "Port") + " must be specified", false);
    }

    if (ok) {
      // Each of the four key forms is removed counting up from 1, stopping at the first missing
      // index. For example, with catalog.1 and catalog.3 but no catalog.2, catalog.3 is left
      // unless a new entry overwrites it.
      for (int i = 1; startupProperties.getProperty("catalog" + i) != null; i++)
        startupProperties.remove("catalog" + i);
      for (int i = 1; startupProperties.getProperty("catalog." + i) != null; i++)
        startupProperties.remove("catalog." + i);
      for (int i = 1; startupProperties.getProperty("port" + i) != null; i++)
        startupProperties.remove("port" + i);
      for (int i = 1; startupProperties.getProperty("port." + i) != null; i++)
        startupProperties.remove("port." + i);
      // The "catalogs" and "ports" counts are what startupServer reads to decide how many numbered
      // entries to use.
      startupProperties.put("catalogs", Integer.toString(outCatalog.size()));
      for (int i = 0; i < outCatalog.size(); i++)
        startupProperties.put("catalog." + (i + 1), outCatalog.elementAt(i));
      startupProperties.put("ports", Integer.toString(outPort.size()));
      for (int i = 0; i < outPort.size(); i++)
        startupProperties.put("port." + (i + 1), outPort.elementAt(i));
      setProperty(startupProperties, "jre", jre.getText());
      setProperty(startupProperties, "hostname", hostname.getText());
      setProperty(startupProperties, "mode", mode.getSelectedItem().toLowerCase());
      // XA is saved as on only while mode is Disk and the box is checked.
      setProperty(startupProperties, "xa", xa.isEnabled() && xa.getState()? "on" : "off");
      String tmp = journal.getText().trim();
      setProperty(startupProperties, "journal", tmp);
      // With a blank journal or an unchecked box, the empty string makes setProperty delete
      // "stay.active" rather than store "off".
      setProperty(startupProperties, "stay.active", (tmp.length() > 0 && stayActive.getState())? "on" : "");
      setProperty(startupProperties, "adm.log", admLog.getState() ? "on" : "off");
      tmp = transaction.getSelectedItem();
      if (tmp.equals("Read Uncommitted"))
        tmp = "read.uncommitted";
      else if (tmp.equals("Read Committed"))
        tmp = "read.committed";
      else if (tmp.equals("Repeatable Read"))
        tmp = "repeatable.read";
      else
        tmp = "serializable";
      setProperty(startupProperties, "transaction.isolation", tmp);
      setProperty(startupProperties, "fail.log", failLog.getState()? "on" : "off");
      serverSource.setRecovery(recovery.getState());
      this.ok = true;
      setVisible(false);
    }
  }

  /** Set the property if not empty; otherwise delete. */
  protected static void setProperty(Properties prop, String property, String value) {
    // Only an exactly empty value deletes the key; jre and hostname are not trimmed, so spaces
    // alone are stored.
    if (value.length() == 0)
      prop.remove(property);
    else
      prop.put(property, value);
  }

  /** Show the dialog. */
  public static boolean showDialog(Frame frame, ServerSource serverSource, boolean saveAllowed) {
    // Opens the dialog at a fixed position of (80, 80).
    return showDialog(frame, new Point(80, 80), serverSource, saveAllowed);
  }

  /** Show the dialog. */
  public static boolean showDialog(Frame frame, Point p, ServerSource serverSource, boolean saveAllowed) {
    ServerOptions dlg = new ServerOptions(frame, p, serverSource, saveAllowed);
    dlg.show();
    // show returns only after the modal dialog is hidden, so the save box can still be read here.
    // The result is true only when saving was allowed, Ok succeeded and the box was checked.
    boolean ok = saveAllowed && dlg.ok && dlg.save.getState();
    dlg.dispose();
    return ok;
  }

  /** Listen for text value changed. */
  public void textValueChanged(TextEvent event) {

    // Keeps Stay Active enabled exactly while the journal text is non-blank.
    if (event.getSource() == journal)
      stayActive.setEnabled(journal.getText().trim().length() > 0);
  }
}
