import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Extracts a named item out of a template map during installation.
 * <p>
 * The <code>parent</code> is the extract that collects our result.
 * <p>
 * The <code>templateMap</code> holds the templates, looked up by
 * <code>itemName</code> and <code>moduleName</code>.
 * <p>
 * The <code>itemMap</code> is the map in which a text filter is
 * registered for <code>itemName</code>.
 * <p>
 * If used, the <code>criteria</code> selects the files whose data is
 * merged into the template of <code>itemName</code>.
 * <p>
 * The <code>itemName</code> is the key of the template and the key
 * under which the result is stored in the <code>parent</code>.
 * <p>
 * The <code>moduleName</code> names the template that is filtered into
 * the <code>parent</code>.
 */


public class SetupExtract
	extends Hashtable
{

/**
 * Construct an extract.
 *
 * @param parent the parent extract.
 * @param templateMap the map holding the templates.
 * @param itemMap the map holding the item.
 * @param itemName the key of the item.
 * @param moduleName the key of the template filtered into the parent.
 */
public
SetupExtract( SetupExtract	parent ,
	      SetupMap		templateMap ,
	      SetupMap		itemMap ,
	      String		itemName ,
	      String		moduleName )
{
    // Without criteria, extract() skips the template run and getTarget() returns null.
    this( parent , templateMap , itemMap , itemName , moduleName , null );
}

/**
 * Construct an extract.
 *
 * @param parent the parent extract.
 * @param templateMap the map holding the templates.
 * @param itemMap the map holding the item.
 * @param itemName the key of the item.
 * @param moduleName the key of the template filtered into the parent.
 * @param criteria selects the data merged into the item template.
 */
public
SetupExtract( SetupExtract	parent ,
	      SetupMap		templateMap ,
	      SetupMap		itemMap ,
	      String		itemName ,
	      String		moduleName ,
	      SetupAction		criteria )
{
    this.parent = parent;
    this.templateMap = templateMap;
    this.itemMap = itemMap;
    this.itemName = itemName;
    this.moduleName = moduleName;
    this.criteria = criteria;
    //
    // Register a text filter for the item that substitutes the
    // values collected in this extract.
    //
    this.itemMap.putFilter( this.itemName , new SetupTextFilter( this ) );
}

/**
 * Extract the item from the templates and hand the result to the parent.
 *  @param tree the SetupTree.
 *  @param environ the action combined with the criteria.
 *  @throws IOException if an IO error occurs writing the target.
 */
public void
extract( SetupTree	tree ,
	 SetupAction	environ )
    throws IOException
{
    // Without criteria only the module-template step below can produce output.
    if( criteria != null ) {
	//
	// Run the criteria together with the given action through
	// the item template.
	//
	int result = tree.execute(
	    new SetupHtml(
		new SetupBlock(
		    new SetupAction[] { criteria , environ } , true , true ) , this ,
		getTemplate( tree , itemName ) ) ,
	    true );
	// The trace records the status that tree.execute returns for the criteria run.
	tree.trace( "extract(" + itemName + ") execute=" + result );
    }
    //
    // Filter the module template and store the result in the parent.
    //
    if( parent != null ) {
	StringWriter result = new StringWriter();
	// Each getTemplate call executes the tree again, so this trace runs the template lookup once
	// more before the filter below.
	tree.trace( "getTemplate(" + moduleName + ") " + getTemplate( tree , moduleName ) );
	// The module template is filtered with this extract's collected values, so the criteria run
	// above must finish first to fill them.
	new SetupTextFilter( this ).filter( new StringReader( getTemplate( tree , moduleName ) ) , result );
	// The StringWriter itself is stored, not its String, under itemName. A null itemName here
	// throws NullPointerException from Hashtable.put.
	parent.put( itemName , result );
    }
}

/**
 * Returns a criteria selecting the item, or null if this extract
 * has no criteria.
 *  @return SetupAction.
 */
public SetupAction
getTarget()
{
    // A new criteria is built on every call, selecting itemName from itemMap.
    return( criteria != null ? new SetupCriteria( itemMap , 4 , itemName , false ) : null );
}

/**
 * Returns the template with the given key as a String.
 *  @param tree the SetupTree.
 *  @param key the String key.
 *  @return String.
 */
protected String
getTemplate( SetupTree	tree ,
	     String		key )
{
    // The template is written into memory in full before it is converted, so its size is bounded
    // only by memory.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    tree.execute( new SetupStream( new SetupCriteria( templateMap , 4 , key , false ) , baos ) , true );
    // This constructor maps each byte to the char with the same value from 0 to 255. No charset
    // decoding is done, so multi-byte text is not reassembled.
    return( new String( baos.toByteArray() , 0 ) );
}

protected String itemName;
protected String moduleName;
protected SetupMap itemMap;
protected SetupMap templateMap;
protected SetupAction criteria;
protected SetupExtract parent;

} // class SetupExtract
