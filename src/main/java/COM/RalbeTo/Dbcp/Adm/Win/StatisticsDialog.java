/*
 * Modal AWT dialog that shows a StateSource's live and total counts in a seven-column grid,
 * together with a server status label and a clock. The counts are read once at construction and
 * then refreshed each time the AdmSource reports a session change. The status label and the clock
 * update themselves through their own state and timer registrations. The Close button only hides
 * the dialog, and listeners stay registered until dispose().
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Display basic statistics about the server.
 */
public class StatisticsDialog extends Dialog implements ActionListener, SessionListener {

  /**
   * Set to null by dispose(); while it is non-null, the listeners are still registered.
   */
  protected StateSource       source;
  protected DisplayTextField  activeConnects;
  protected DisplayTextField  activeTransactions;
  protected DisplayTextField  totalConnects;
  protected DisplayTextField  totalCommits;
  protected DisplayTextField  totalRollbacks;
  protected ClockComponent    clock;
  protected StatusComponent   status;

  /**
   * Modal dialog. It registers session and timer listeners on the source, its status component a
   * state listener, and dispose() removes them.
   */
  public StatisticsDialog (Frame frame, Point point, StateSource source) {
    super(frame, "Statistics Dialog", true);

    this.source = source;
    addWindowListener(new DialogCloser(this));
    setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();
    // One constraints object is reused for every cell: the helper add() overwrites only the grid
    // position and size, so weights, fill and anchor are the same for all components.
    constraints.weightx = 20;
    constraints.weighty = 10;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;

    // Active counts.

    Label label = new Label("Active:");
    setBold(label);
    add(label, constraints, 0, 0, 1, 1);

    label = new Label("Connects");
    label.setBackground(SystemColor.control);
    add(label, constraints, 1, 0, 1, 1);

    activeConnects = new DisplayTextField("", 7);
    add(activeConnects, constraints, 2, 0, 1, 1);

    label = new Label("Transactions");
    label.setBackground(SystemColor.control);
    add(label, constraints, 3, 0, 1, 1);

    activeTransactions = new DisplayTextField("", 7);
    // Spans three columns so this row reaches column 6, the same as the five-field totals row
    // below it.
    add(activeTransactions, constraints, 4, 0, 3, 1);

    // Totals.

    label = new Label("Total:");
    setBold(label);
    add(label, constraints, 0, 1, 1, 1);

    label = new Label("Connects");
    label.setBackground(SystemColor.control);
    add(label, constraints, 1, 1, 1, 1);

    totalConnects = new DisplayTextField("", 7);
    add(totalConnects, constraints, 2, 1, 1, 1);

    label = new Label("Commits");
    label.setBackground(SystemColor.control);
    add(label, constraints, 3, 1, 1, 1);

    totalCommits = new DisplayTextField("", 7);
    add(totalCommits, constraints, 4, 1, 1, 1);

    label = new Label("Rollbacks");
    label.setBackground(SystemColor.control);
    add(label, constraints, 5, 1, 1, 1);

    totalRollbacks = new DisplayTextField("", 7);
    add(totalRollbacks, constraints, 6, 1, 1, 1);

    // Server status.

    label = new Label("Server:");
    setBold(label);
    add(label, constraints, 0, 2, 1, 1);

    status = new StatusComponent(this.source.admSource);
    add(status, constraints, 1, 2, 2, 1);

    // Clock.

    clock = new ClockComponent();
    add(clock, constraints, 3, 2, 4, 1);
    this.source.admSource.addTimerListener(clock, 1000, true);

    Button button = new Button("Close");
    button.addActionListener(this);
    // Spans all seven columns so the button sits on its own row.
    add(button, constraints, 0, 3, 7, 1);

    // Set initial values.
    setConnects(true);
    setTransactions(true);

    // Registered only after every field exists, so sessionChanged never meets an unbuilt field.
    this.source.admSource.addSessionListener(this);

    Win.fixBounds(this, point, 5, 5, 560, 160);
  }

  /**
   * The Close button is the only action source; hiding rather than disposing keeps the listeners
   * registered so the dialog can be shown again.
   */
  public void actionPerformed (ActionEvent event) {
    setVisible(false);
  }

  /**
   * Moves the shared constraints to cell (x, y) with the size w by h and hands them to the
   * container; GridBagLayout stores its own copy of the constraints, so reusing the object for the
   * next component is harmless.
   */
  protected void add (Component component, GridBagConstraints constraints, int x, int y, int w, int h) {
    constraints.gridx = x; constraints.gridy = y;
    constraints.gridwidth = w; constraints.gridheight = h;
    add(component, constraints);
  }

  /**
   * The null check and the reset of source make a second call, for example from finalize after an
   * explicit dispose, skip the unregistering.
   */
  public void dispose () {
    super.dispose();
    if (source != null) {
      source.admSource.removeSessionListener(this);
      source.admSource.removeTimerListener(clock);
      status.close();
      source = null;
    }
  }

  public void finalize () {
    dispose();
  }

  /**
   * TRANSACTION_START and CONNECT_STOP refresh only the active counts. TRANSACTION_STOP and
   * CONNECT_START also refresh the totals.
   */
  public void sessionChanged (SessionEvent event) {
    switch (event.getOp()) {
    case SessionEvent.TRANSACTION_START:
      setTransactions(false);
      break;

    case SessionEvent.TRANSACTION_STOP:
      setTransactions(true);
      break;

    case SessionEvent.CONNECT_START:
      setConnects(true);
      break;

    case SessionEvent.CONNECT_STOP:
      setConnects(false);
      break;
    }
  }

  /**
   * A missing font becomes bold 12-point dialog, an already bold font is kept as it is, and any
   * other font is rebuilt in bold with the same name and size.
   */
  protected void setBold (Label label) {
    Font font = label.getFont();
    if (font == null) {
      label.setFont(new Font("dialog", Font.BOLD, 12));
    }
    else if (!font.isBold()) {
      label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
    }
    label.setBackground(SystemColor.control);
  }

  /**
   * true also refreshes the connect total; false updates only the live count, as for a disconnect,
   * which leaves the total unchanged.
   */
  protected void setConnects (boolean full) {
    setCount(activeConnects, source.getActiveConnects());
    if (full) {
      setCount(totalConnects, source.getConnects());
    }
  }

  /**
   * The text is set only when it differs, so a refresh with an unchanged count, for example 7
   * against a field already showing "7", leaves the field alone.
   */
  protected void setCount (TextComponent component, long count) {
    String countString = Long.toString(count);
    if (!countString.equals(component.getText())) {
      component.setText(countString);
    }
  }

  /**
   * true also refreshes the commit and rollback totals, which change only when a transaction ends.
   */
  protected void setTransactions (boolean full) {
    setCount(activeTransactions, source.getActiveTransactions());
    if (full) {
      setCount(totalCommits, source.getCommits());
      setCount(totalRollbacks, source.getRollbacks());
    }
  }
}
