/*
 * Runs each grouped extract in array order and combines their criteria into one block, so the
 * group can stand wherever a single extract is used.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * Groups several extracts and runs them together.
 */
public class SetupExtractBlock
	extends SetupExtract
{

public
SetupExtractBlock( SetupExtract extracts[] )
{
    // A fresh map is passed because the superclass constructor registers a text filter in it;
    // parent and templates stay null, as the overridden methods never use them.
    super( null , null , new SetupMap( "*" + ".jar" , null ) , "" , null );

    this.extracts = extracts;
}

public void
extract( SetupTree		tree ,
	 SetupAction		environ )
    throws IOException
{
    for( int x = 0 ; x < extracts.length ; x++ ) {
	extracts[ x ].extract( tree , environ );
    }
}

public SetupAction
getTarget()
{
    Vector vector = new Vector();
    for( int x = 0 ; x < extracts.length ; x++ ) {
	SetupAction target = extracts[ x ].getTarget();
	if( target != null ) {
	    vector.addElement( target );
	}
    }
    int size = vector.size();
    // If no extract has a target, null is returned rather than an empty block.
    SetupAction targets[] = size > 0 ? new SetupAction[ size ] : null;
    if( targets != null ) {
	vector.copyInto( targets );
    }
    return( targets == null ? null : new SetupBlock( targets , true , false ) );
}

protected SetupExtract extracts[];

} // class SetupExtractBlock
