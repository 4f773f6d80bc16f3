/*
 * Builds a dialog where the user edits a list of SetupParameter values, and writes them back only
 * when Ok passes validation. The constructor adds one grid row per parameter: a title label, an
 * editor picked by parameter type (a text field for types 1 and 2, a Yes/No checkbox pair for type
 * 3, a text field with a Browse button for type 4), and a Details button. The arrays components,
 * action and details share the parameters' indexes, so actionPerformed maps a clicked button back
 * to its parameter through findObject. showDialog creates, shows and then disposes the dialog, and
 * the edited values stay in the caller's array.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;

/**
*  Modify user defined parameters associated with an installation.
*/

public class SetupWinParameters extends SetupWinDialog {

	/**
	 * Labels of the two yes/no checkboxes; on Ok the selected label is compared with YES to store
	 * "y" or "n".
	 */
	static final public String YES = "Yes";
	static final public String NO = "No";

    protected SetupParameter[] parameters;
    /**
     * Holds a TextField for each parameter index, or the CheckboxGroup for type 3; actionPerformed
     * casts each entry by the same type switch.
     */
    protected Object[] components;
    /**
     * One Details button per parameter, enabled only when that parameter has details text.
     */
    protected Button[] details;
    /**
     * Browse button per parameter, or null for types without one; null entries never match an
     * event source in findObject.
     */
    protected Button[] action;
    protected Button okButton;
    protected Button cancelButton;
    
    /**
     * True only after Ok has validated and stored every value; Cancel leaves it false.
     */
    protected boolean success = false;

    /**
     * Kept with its SetupWin type so the file picker can be parented to it.
     */
    SetupWin win;

    /**
    * Select parameters.  <b>NOTE</b>: The dialog's visible state on return.
    *
    * @param parent Parent window of dialog.
    * @param parameters List of editable parameters.
    */
    
    public SetupWinParameters (SetupWin parent, SetupParameter[] parameters) {
        super (parent, parent.system.getTitle() + " -- Setup Parameters", null, 
            2, false, false);
            
        win = parent;
            
        this.parameters = parameters;

        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;

        // Row 0 holds the heading across all four columns, so parameter rows begin at gridy 1.
        constraints.gridx = 0; constraints.gridy = 0;
        constraints.gridwidth = 4; constraints.gridheight = 1;
        Font font = new Font ("SansSerif",Font.BOLD,14);
        Label label = new Label ("Setup Parameters");
        label.setAlignment (Label.CENTER);
        label.setFont (font);
        label.setBackground (SystemColor.control);
        add (label, constraints);
        
        // Resets the constraints for parameter cells: one column wide, natural size, left aligned.
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
      
        // acquire parametes
        
        components = new Object [this.parameters.length];
        details = new Button [this.parameters.length];
        action = new Button [this.parameters.length];
        
        for (int i=0; i < components.length; i++) {
            constraints.gridy++; constraints.gridx = 0;
            
            SetupParameter parameter = this.parameters[i];
            
            font = new Font ("SansSerif",Font.BOLD,12);
            Component component = new Label (parameter.getTitle());
            component.setFont (font);
            component.setBackground (SystemColor.control);
            add (component, constraints);
            constraints.gridx = 1;
            
            action [i] = null;
            switch (parameter.getType ()) {
            case 1:
            case 2: // numeric
                TextField field = new TextField (29);
                // Plain and numeric fields span columns 1 and 2 because they have no Browse
                // button; the width is reset afterwards so later cells take one column.
                constraints.gridwidth = 2;
                add (field, constraints);
                field.setText (parameter.getValue ());
                constraints.gridwidth = 1;
                components[i] = field;
                break;
            case 3: // yes/no
                CheckboxGroup group = new CheckboxGroup ();
                // Only the exact value "y" selects Yes; any other value, null included, selects
                // No.
                boolean yes = 
                	"y".equals (parameter.getValue ());
                component = new Checkbox (YES, group, yes);
                component.setBackground (SystemColor.control);
                add (component, constraints);
                constraints.gridx = 2;
                component = new Checkbox (NO, group, !yes);
                component.setBackground (SystemColor.control);
                add (component, constraints);
                components [i] = group;
                break;
            case 4: // file path
                field = new TextField(20);
                field.setText (parameter.getValue ());
                add(field, constraints);
                
                constraints.gridx = 2;
                Button button = new Button ("Browse");
                button.addActionListener (this);
                button.addKeyListener(this);
                action [i] = button;
                add(button, constraints);
                components[i] = field;
                break;
            }

            // Details always sits in column 3, whatever editor the row uses.
            constraints.gridx = 3;
            Button button = new Button ("Details");
            button.addActionListener (this);
            button.addKeyListener (this);
            button.setEnabled (parameter.getDetails () != null);
            add (button, constraints);
            details[i] = button;
        }
        
        constraints.gridy++; constraints.gridx = 0;
        okButton = new Button ("Ok");
        add (okButton, constraints);
        okButton.addActionListener (this);
        okButton.addKeyListener(this);

        cancelButton = new Button ("Cancel");
        constraints.gridx = 1;
        add (cancelButton, constraints);
        cancelButton.addActionListener (this);
        cancelButton.addKeyListener(this);

        // Height grows 30 pixels per parameter row on a base of 120; for example, 3 parameters
        // give a 560 by 210 dialog.
        setSize (560, 120 + this.parameters.length * 30);
    }

    /**   
    *   Notify that an action has occured.
    *
    *   @param event Event information.
    */

    public void actionPerformed (ActionEvent event) {
    
        Object source = event.getSource ();
        
        // Ok works in two passes, validating every type 2 field before storing anything, so an
        // invalid number leaves all parameters unchanged.
        if (source == okButton) {
            success = true;
            
            // validate numerical parameters
            
            for (int i=0; success && i < parameters.length; i++) {
            	// The loop stops at the first invalid field, so only one error dialog is shown per
            	// click.
            	if (parameters[i].getType () ==	2) {
            		try {
            			// parseLong rejects empty text, text such as "12a" and values outside the
            			// long range.
            			Long.parseLong (((TextField)components[i]).getText ());
            		}
            		catch (NumberFormatException nf) {
            			success = false;
            			String title = parameters[i].getTitle();
            			SetupWinDialog.showDialog (parent,  
            				"Invalid "+title, 
            				"Parameter must integer (numeric) for "+title);
            		}
            	}	
            }
            
            // get the values ...
            
            if (success) {
            	for (int i=0; i < parameters.length; i++) {
            		SetupParameter parameter = parameters[i];
            		Object component = components[i];
            		String value;
            		
            		switch (parameter.getType ()) {
            		case 3:
            			value = 
            				((CheckboxGroup)component).getSelectedCheckbox ().
            					getLabel ().equals (YES)? "y" : "n";
            			break;
            		default:
            			value = ((TextField)component).getText ();
            		}
            		
            		parameters[i].setValue (value);
            	}
            	
            	// The dialog is hidden only on success; after an error it stays open for
            	// correction.
            	setVisible (false);
            }
        }
        else if (source == cancelButton) {
            setVisible (false);
        }
        else {
            int i;
            // Buttons are matched by identity against the Browse list first, then the Details
            // list.
            if ((i = findObject (action, source)) >= 0) {
            
                // browse parameter
                
                switch (parameters[i].getType ()) {
                case 4:
                    FileDialog picker = new FileDialog (win,  
                        "Select " + parameters[i].getTitle(), FileDialog.LOAD);
                        
                    String text = ((TextField)components[i]).getText ();
                    File file = new File (text);
                    // getParent is null when the text has no directory part, such as an empty
                    // field or a bare file name, so the picker falls back to the java.home
                    // directory.
                    String directory = file.getParent ();
                    
                    if (directory == null) {
                        directory = 
                            System.getProperty ("java.home");
                    }
                    
                    if (directory != null) {
                        picker.setDirectory (directory);
                    }
                    
                    picker.setFile (file.getName ());
                    
                    picker.show ();
                    
                    // getFile returns null when the user cancels the picker, which leaves the
                    // field unchanged.
                    String selected = picker.getFile ();
                    
                    picker.dispose ();
                
                    if (selected != null) {
                        // Joins the picked directory and file name so the field shows a full path.
                        file = new File (new File(picker.getDirectory()), selected);
                        ((TextField)components[i]).setText (file.getPath ());
                    }
                    break;
                }
            }
            else if ((i = findObject(details, source)) >= 0) {
                SetupWinTextDialog.showDialog ((SetupWin)parent, 
                   "About " + parameters[i].getTitle(), 
                   parameters[i].getDetails ());
            }
        }
    }

    protected int findObject (Object list[], Object object) {

        // Linear search by reference, not equals, so only the exact button object matches.
        int i; for (i=0; i < list.length && object != list[i]; i++);

        // Returns -1 when the object is absent from the list.
        return i < list.length? i : -1; 
    }

    /* 
    *   Show a blocking setup parameter dialog.
    */
    
    static public void showDialog (
            SetupWin parent, SetupParameter[] parameters) {
        
        // Once show returns the dialog is disposed; the values are written to the caller's
        // parameters array only if Ok succeeded.
        Dialog dialog = new SetupWinParameters (parent, parameters);
        dialog.show ();
        dialog.dispose ();
    }
}
