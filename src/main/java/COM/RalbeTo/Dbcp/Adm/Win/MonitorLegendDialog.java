package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog listing the plots of the Monitor, with controls to change,
 * delete and add plots.
 *
 */
class MonitorLegendDialog extends Dialog implements ActionListener {

/**
 * Monitor using this dialog.
 *
 */
    Monitor parent;

/**
 * Create a new MonitorLegendDialog object.
 *
 * @param parent Monitor using this dialog.
 */
    public MonitorLegendDialog(Monitor parent) {
        super(parent, "Legend for FirstSQL/J Performance Monitor", true);
        this.parent = parent;
        addWindowListener(new DialogCloser(this));
        Dimension size = format();
        // Places the dialog 5 pixels below the graph's lower-left corner.
        Rectangle bounds = this.parent.graph.getBounds();
        Win.fixBounds(this, this.parent.getLocation(), bounds.x + 5, bounds.y + bounds.height + 5,
                        size.width, size.height);
    }

/**
 * This object is a listener for the dialog. When an action has occured
 * on the dialog, it is handled here.
 *
 * @param ev action event that has occurred within the dialog.
 */
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        Object object = ev.getSource();
        // The Close button's parent is this dialog. Hiding it ends the modal show() in showDialog,
        // which then disposes it.
        if (command.equals("Close")) {
            ((Component)object).getParent().setVisible(false);

        } else if (command.equals("Add")) {
            if (MonitorPlotDialog.showDialog(parent)) reformat();

        } else if (command.equals("Options")) {
            MonitorOptionDialog.showDialog(parent, this);

        } else if (command.equals("Exit Monitor")) {
            parent.shutdown((Component)object, 0);

        } else {
            // Any other command is a statistic name set on a Chg or Del button. A name not found
            // is ignored. The fixed commands are tested first.
            MonitorStatistic statistic = (MonitorStatistic)Monitor.hashStatistics.get(command);
            if (statistic == null) return;
            // Chg and Del carry the same command, so only the button label tells them apart.
            if (((Button)object).getLabel().equals("Chg")) {
                if (MonitorPlotDialog.showDialog(parent, parent.graph.find(statistic))) reformat();
            } else {
                // The color has to be read before removePlot, because findStatistic returns null
                // once the plot is gone. The color is then handed back to the Monitor.
                MonitorColor color = parent.graph.findStatistic(statistic);
                parent.graph.removePlot(statistic);
                parent.releaseColor(color);
                reformat();
            }
        }
    }

/**
 * Add a component to the main panel.
 *
 * @param component Component to add.
 * @param columnConstraints constraints of this statistic.
 * @param x starting column to display.
 * @param y row number to display.
 * @param columns number of columns to display.
 * @param rows number of rows to display.
 *
 */
    protected void add(Component component, GridBagConstraints columnConstraints,
            int x, int y, int columns, int rows) {
        // One constraints object is reused for every cell. GridBagLayout keeps its own copy at
        // each add, so changing it later does not move earlier components.
        columnConstraints.gridx = x;
        columnConstraints.gridy = y;
        columnConstraints.gridwidth = columns;
        columnConstraints.gridheight = rows;
        add(component, columnConstraints);
    }

/**
 * Loop through the plots, building the dialog contents.
 *
 * @return the size of the dialog, once formatted.
 */
    protected Dimension format() {
        int row;
        GridBagConstraints columnConstraints;
        int columnSpacing = 5;
        int rowSpacing = 5;
        Label label;

        setLayout(new GridBagLayout());
        columnConstraints = new GridBagConstraints();
        columnConstraints.insets.left = columnSpacing;
        columnConstraints.insets.right = columnSpacing;
        columnConstraints.insets.top = rowSpacing;
        columnConstraints.insets.bottom = rowSpacing;
        columnConstraints.weightx = 100;
        columnConstraints.weighty = 100;
        columnConstraints.fill = GridBagConstraints.NONE;
        columnConstraints.anchor = GridBagConstraints.CENTER;
        row = 0;
        label = new Label("Color", Label.CENTER);
        setBold(label);
        add(label, columnConstraints, 0, row, 1, 1);
        label = new Label("Statistic", Label.CENTER);
        setBold(label);
        add(label, columnConstraints, 1, row, 1, 1);
        label = new Label("Scale", Label.CENTER);
        setBold(label);
        add(label, columnConstraints, 2, row, 1, 1);
        label = new Label("Change", Label.CENTER);
        setBold(label);
        add(label, columnConstraints, 3, row, 1, 1);
        label = new Label("Delete", Label.CENTER);
        setBold(label);
        add(label, columnConstraints, 4, row, 1, 1);
        MonitorList list = parent.graph.getList();
        while (list.next()) {
            row++;
            // Only the color sample fills its cell. The other cells keep their natural size.
            columnConstraints.fill = GridBagConstraints.BOTH;
            Component color = new MonitorColorLabel(list.getColor(), parent.graph.bgColor, parent.graph.span);
            add(color, columnConstraints, 0, row, 1, 1);

            columnConstraints.fill = GridBagConstraints.NONE;
            Component statistic = new Label(list.getStatistic().toString(), Label.CENTER);
            statistic.setBackground(SystemColor.control);
            add(statistic, columnConstraints, 1, row, 1, 1);

            Component scale = new Label(String.valueOf(list.getScale()), Label.CENTER);
            scale.setBackground(SystemColor.control);
            add(scale, columnConstraints, 2, row, 1, 1);

            Button button = new Button("Chg");
            add(button, columnConstraints, 3, row, 1, 1);
            button.addActionListener(this);
            button.setActionCommand(list.getStatistic().name);

            button = new Button("Del");
            add(button, columnConstraints, 4, row, 1, 1);
            button.addActionListener(this);
            button.setActionCommand(list.getStatistic().name);
        }
        row++;

        Button button = new Button("Close");
        add(button, columnConstraints, 0, row, 1, 1);
        button.addActionListener(this);

        button = new Button("Options");
        add(button, columnConstraints, 1, row, 1, 1);
        button.addActionListener(this);

        button = new Button("Add");
        add(button, columnConstraints, 2, row, 1, 1);
        button.addActionListener(this);

        button = new Button("Exit Monitor");
        // Exit Monitor spans the Change and Delete columns.
        add(button, columnConstraints, 3, row, 2, 1);
        button.addActionListener(this);
        row++;

        // The height allows 40 pixels per row plus 10. With two plots, the rows are header, two
        // plots and buttons, so row ends at 4 and the height is 170.
        Dimension size = new Dimension(390, row*40+10);
        setSize(size);
        return size;
    }

/**
 * Reformat the panel of statistics & controls.
 *
 */
    protected void reformat() {
        // format adds every row from scratch, including headers, so the old components must be
        // removed first or they would be duplicated.
        removeAll();
        format();
        doLayout();
        repaint();
    }

/**
 * Set the font for a given label to be bold.
 *
 * @param label Label whose font is to be boldfaced.
 */
    protected void setBold(Label label) {
        Font font = label.getFont();
        // A label may have no font yet. In that case bold 12-point dialog is used.
        if (font==null) {
            label.setFont(new Font("dialog", Font.BOLD, 12));
        } else if (!font.isBold()) {
            label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        }
        label.setBackground(SystemColor.control);
    }

/**
 * Show a dialog containing a list of the plots. Dialog is modal and hence
 * can only be shown when Monitor is initialized.
 *
 * @param parent Monitor whose plots and controls we will display. 
 */
    public static void showDialog(Monitor parent) {
        Dialog dialog = new MonitorLegendDialog(parent);
        // show() blocks until the dialog is hidden because it is modal. After that it is disposed.
        dialog.show();
        dialog.dispose();
    }
}
