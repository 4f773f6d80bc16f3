/*
 * Builds and drives the AWT rows of a unit-selection tree. The static makeInstall and makeChange
 * factories recurse over a unit model and create one entity per unit. Each non-root entity gets a
 * checkbox, a size label and a Details button; makeChange also adds an action choice and a status
 * label. Then layout places the rows in a grid bag, indenting one column per level. Checkbox
 * events set the model's selection, enable or disable the children and report to the parent, which
 * either keeps a size total or keeps one current child. The root entity has no view and only holds
 * children.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SetupEntity implements ItemListener, ActionListener {
  protected SetupUnit model;
  /**
   * Null for the root; otherwise 3 components for install rows (selection, size, details) or 5 for
   * change rows (selection, action, status, size, details), and layout and actionPerformed depend
   * on that order.
   */
  protected Component []view = null;
  protected Label kb = null;
  protected Button details = null;
  /**
   * Created only for a group that does not allow multiple selection, turning its children's
   * checkboxes into mutually exclusive options.
   */
  protected CheckboxGroup group = null;
  protected SetupEntity selected = null;
  protected SetupEntity []children;
  protected SetupEntity parent;
  /**
   * Child most recently turned on in a single-choice group; turning another child on deselects it.
   */
  protected SetupEntity current = null;
  protected boolean multiple;
  /**
   * Optional outside component whose enabled state follows getSelected after every child report;
   * only a top-level makeChange call can supply it.
   */
  protected Component enable;
  protected SetupWin main;

  public SetupEntity (SetupWin main,
                      SetupUnit model, SetupEntity parent) {
    this (main, model, parent, null);
  }

  public SetupEntity (SetupWin main,
                      SetupUnit model, SetupEntity parent,
                      Component enable) {
    this.main = main;
    this.model = model;
    this.parent = parent;
    // The cast is guarded by isGroup, so any model that reports isGroup as true must be a
    // SetupGroup.
    this.multiple = this.model.isGroup () &&
                    ((SetupGroup) this.model).getMultiple ();
    this.enable = enable;
  }

  public void actionPerformed (ActionEvent e) {
    // Only the details button, always the last view element, is handled; a unit without
    // description text gets a three-line placeholder with its title.
    if (e.getSource () == view[view.length-1]) {
      String []text = model.getDescription ();
      if (text == null) {
        text = new String[] {
          model.getTitle (), "", "No Details Available"};
      }
      SetupWinTextDialog.showDialog (main,
                                     "About " + model.getTitle (),
                                     text);
    }
  }

  Component buildDetails () {
    Button b = new Button ("Details");
    b.addActionListener (this);
    details = b;
    return b;
  }

  Component buildKB () {
    Label l = new Label (Long.toString (model.getSize ()));
    l.setAlignment (Label.RIGHT);
    kb = l;
    return l;
  }

  /**
   * Needs a parent, so it is only called for non-root entities; a parent with a CheckboxGroup
   * makes this checkbox one of exclusive choices.
   */
  Component buildSelection (boolean state) {
    Checkbox c;
    if (parent.group != null) {
      c = new Checkbox (model.getTitle (),
                        parent.group, state);
    } else {
      c = new Checkbox (model.getTitle (), state);
    }
    c.addItemListener (this);
    return c;
  }

  void enable (boolean state) {
    // A mandatory unit is always disabled, and so are all its children, since they receive the
    // reduced state; so are the children of a unit that is not selected.
    state = state && !model.getMandatory ();
    for (int i = 0; i < view.length; i++) {
      view[i].setEnabled (state);
    }
    enableChildren (state && model.getSelected ());
  }

  void enableChildren (boolean state) {
    for (int i = 0; i < children.length; i++) {
      children[i].enable (state);
    }
  }

  /**
   * True when the model is selected and its checkbox is enabled, or there is no view. A unit with
   * children also needs at least one selected child: a selected group whose children are all
   * deselected reports false.
   */
  boolean getSelected () {
    boolean b = model.getSelected () &&
                (view == null || view[0].isEnabled ());
    if (b && children.length > 0) {
      b = false;
      for (int i = 0; !b && i < children.length; i++) {
        b = children[i].getSelected ();
      }
    }
    return b;
  }

  /**
   * Choice text maps "Install" to 1, "Replace" to 2, "Uninstall" to 3 and anything else to 0, the
   * same codes makeChange assigns when it builds the row.
   */
  public void itemStateChanged (ItemEvent e) {
    ItemSelectable sel = e.getItemSelectable ();
    if (sel instanceof Choice) {
      Choice c = (Choice) sel;
      String s = c.getSelectedItem ();
      int action = 0;
      if ("Replace".equals (s)) {
        action = 2;
      } else if ("Uninstall".equals (s)) {
        action = 3;
      } else if ("Install".equals (s)) {
        action = 1;
      }
      model.setAction (action);
    } else if (sel instanceof Checkbox) {
      Checkbox c = (Checkbox) sel;
      select (c.getState ());
    } else {
      select (e.getStateChange () == ItemEvent.SELECTED);
    }
  }

  /**
   * Both row kinds end with the size at column 5 and details at column 6. Install rows stretch the
   * selection to column 5, while change rows stop it at 3 to fit action and status at 3 and 4. For
   * example, at col 1 an install selection spans 4 columns. Rows go depth first, one gridy per
   * non-root entity, each level indented one column.
   */
  void layout (Container p, GridBagConstraints c, int col) {
    if (parent != null) { //shouldn't be at root's level
      int grid_col = (view.length == 3)? 5: 3;
      c.gridx = col; // left-justify 1st column
      c.gridwidth = grid_col - col;
      c.anchor = GridBagConstraints.WEST;
      p.add (view[0], c); // add selection
      c.gridx = grid_col;
      c.gridwidth = 1; // reset width
      if (view.length == 3) {
        c.anchor = GridBagConstraints.EAST;
        p.add (view[1], c); //kb
        c.gridx = c.gridx + 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        p.add (view[2], c); //details
      } else {
        p.add (view[1], c); //action
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.CENTER;
        p.add (view[2], c); // status
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.EAST;
        p.add (view[3], c); //kb
        c.gridx = c.gridx + 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        p.add (view[4], c); //details
      }
      c.gridy = c.gridy + 1;
      col = col + 1;
    }
    for (int i = 0; i < children.length; i++) {
      children[i].layout (p, c, col);
    }
  }

  /**
   * Builds the change tree for an existing install: children come from getFull for a SetupModule
   * or getUnits for other groups, down to levels deep (0 makes a leaf), and only this call's
   * enable is kept since children get null. Each row's preselected choice and starting action
   * follow getExists: 1 gives Replace (2), 2 gives Uninstall (3), anything else Install (1).
   */
  public static SetupEntity makeChange (SetupWin main,
                                        SetupEntity parent,
                                        SetupUnit model,
                                        int levels,
                                        Component enable) {
    SetupEntity e = new SetupEntity (main, model, parent, enable);
    SetupEntity []children;
    if (model.isGroup () && levels > 0) {
      if (!e.multiple) {
        e.group = new CheckboxGroup ();
      }
      SetupUnit []chModels;
      if (model instanceof SetupModule) {
        chModels = ((SetupModule) model).getFull ();
      } else {
        chModels = ((SetupGroup) model).getUnits ();
      }
      children = new SetupEntity[chModels.length];
      for (int i = 0; i < children.length; i++) {
        children[i] = makeChange (main, e, chModels[i], levels - 1, null);
      }
    } else {
      children = new SetupEntity[0];
    }
    e.children = children;
    if (parent != null) {
      Choice choice = new Choice ();
      choice.addItemListener (e);
      String s;
      int action;
      switch (model.getExists ()) {
        case 1:
          choice.add ("Replace");
          choice.add ("Uninstall");
          choice.select ("Replace");
          s = "Partially Installed";
          action = 2;
          break;
        case 2:
          choice.add ("Replace");
          choice.add ("Uninstall");
          choice.select ("Uninstall");
          s = "Installed";
          action = 3;
          break;
        default:
          choice.add ("Install");
          choice.select ("Install");
          s = "Not Installed";
          action = 1;
      }
      model.setAction (action);
      Label label = new Label (s);
      label.setAlignment (Label.CENTER);
      e.view = new Component[] {
        // NOTE: view size is checked for in SetupEntity:layout -- update.
        e.buildSelection (model.getSelected () && !model.getMandatory ()),
        choice,
        label,
        e.buildKB (),
        e.buildDetails () // details button to show
      };
      // This must run after e.children is set, because it also re-enables each child built above
      // with this unit's state and selection.
      e.enable (true);
      // Since enable was called with true, only a mandatory unit is disabled at this point, and
      // such a unit is then marked unselected in the model.
      if (!e.view[0].isEnabled ()) {
        model.setSelected (false);
      }
    }
    return e;
  }

  /**
   * Same recursion as makeChange but always through getUnits and with three-element views.
   * Children are built before this entity's view, so when a child reports through select its
   * parent's size label is still null. A multiple-choice parent's size is therefore not adjusted
   * during construction, while a single-choice parent still records the child as current.
   */
  public static SetupEntity makeInstall (SetupWin main,
                                         SetupEntity parent,
                                         SetupUnit model,
                                         int levels) {
    SetupEntity e = new SetupEntity (main, model, parent);
    SetupEntity []children;
    if (model.isGroup () && levels > 0) {
      if (!e.multiple) {
        e.group = new CheckboxGroup ();
      }
      SetupUnit []chModels = ((SetupGroup) model).getUnits ();
      children = new SetupEntity[chModels.length];
      for (int i = 0; i < children.length; i++) {
        children[i] = makeInstall (main, e, chModels[i], levels - 1);
      }
    } else {
      children = new SetupEntity[0];
    }
    e.children = children;
    if (parent != null) {
      e.view = new Component[] {
        // NOTE: view size is checked for in SetupEntity:layout -- update.
        e.buildSelection (model.getSelected ()),
        e.buildKB (),
        e.buildDetails ()
      };
      e.enable (true);
      e.select (model.getSelected ());
    }
    return e;
  }

  /**
   * A multiple-choice parent with a size label adds or subtracts the child's size from its own, so
   * 100 plus a child of 40 shows 140, and stores the result in the model. A single-choice parent
   * deselects the previous child only when a different one is turned on. Both branches then
   * refresh the optional enable component.
   */
  void select (SetupEntity e, boolean state) { //child telling parent
    if (multiple) {
      if (kb != null) {
        long size = model.getSize ();
        long chsize = e.model.getSize ();
        if (state) {
          size = size + chsize;
        } else {
          size = size - chsize;
        }
        kb.setText (Long.toString (size));
        model.setSize (size);
      }
    } else if (state && this.current != e) {
      if (this.current != null) {
        // The old child's select(false) calls back here with state false, which skips the
        // single-choice branch, so the chain ends after one step.
        this.current.select (false);
      }
      this.current = e;
    }
    if (enable != null) {
      enable.setEnabled (getSelected ());
    }
  }

  /**
   * Records the choice in the model, enables or disables the children to match, then reports
   * upward; the root has no parent and ends the chain.
   */
  void select (boolean state) { //parent telling child
    model.setSelected (state);
    enableChildren (state);
    if (parent != null) {
      parent.select (this, state);
    }
  }
}
