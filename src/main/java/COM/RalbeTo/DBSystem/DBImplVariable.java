package COM.RalbeTo.DBSystem;

import java.io.File;

/**
 * stores and retrieves variable data on a file.
 *
 */
public class DBImplVariable extends DBImplFile {

    /**
     * protected reference to the implementor of the objects. <br>
     * Only set if the variable object exists.
     */
    protected DBImplFile objFile;

    /**
     * protected reference to the variable load object definition. <br>
     * Used to dispatch make table requests.
     */
    protected DBMetaVariable metaVariable;

    /**
     * construct the variable storage implementor.
     *
     * @param stnt                 database access context.
     * @param dir                  directory of the table's data space.
     * @param meta                 meta object information for the variable table
     *                             data file.
     * @param objectDir            directory of the object file's data space.
     * @param objectMeta           meta object information for the object file,
     *                             or null if there is none.
     */

    public DBImplVariable (DBStnt stnt, File dir,
                           DBMetaVariable meta, File objectDir,
                           DBMeta objectMeta) {
        // Delegates to the full constructor with a fixed mode of 1, so both construction paths
        // share the same setup.
        this(stnt,dir,meta,objectDir,objectMeta,
                1);
    }

    /**
     * construct the variable storage implementor with an explicit mode.
     *
     * @param stnt                 database access context.
     * @param dir                  directory of the table's data space.
     * @param meta                 meta object information for the variable table
     *                             data file.
     * @param objectDir            directory of the object file's data space.
     * @param objectMeta           meta object information for the object file,
     *                             or null if there is none.
     * @param mode the file access mode.
     */

    public DBImplVariable (DBStnt stnt, File dir,
                           DBMetaVariable meta, File objectDir,
                           DBMeta objectMeta,int mode) {
        // The superclass receives the DBMetaVariable as its meta definition; makeTable casts the
        // meta argument it is given back to DBMetaVariable.
        super(stnt, dir, meta,mode);
        // establish the implementation file, if an object loader exists.
        objFile = objectMeta != null ?
                new DBImplFile(stnt, objectDir, objectMeta) : null;
        metaVariable = meta;
    }

    /**
     * delete the existing variable table implementation files.
     *
     * @return true if the table was deleted.
     */

    public boolean delete () {
        // A null objFile counts as a successful delete of the variable data file. super.delete()
        // is the first operand of the && so the base file delete is always attempted, even when
        // the variable file delete failed.
        boolean objectResult;
        // delete the variable data file.
        objectResult = objFile == null || objFile.delete();
        // delete the base table information and make sure it was done.
        return super.delete() && objectResult;
    }

    /**
     * obtain the implementation file for the object to be loaded.
     *
     * @return a reference to the variable loaded object implementor.
     */

    public File getObjFile () {
        // Null when the implementor was built without objectMeta.
        return objFile;
    }

    /**
     * obtain the object implementor to be used to identify the lock handle
     * for the object.
     *
     * @return a reference to the implementor.
     */

    public DBImpl getObjImpl () {
        // Same object as getObjFile, typed for lock handle use; also null without objectMeta.
        return objFile;
    }

    /**
     * make the table of the file itself (not of its cache) through the variable meta definition.
     *
     * @param stn database access context.
     * @param errorCode internal error location code.
     * @param metaFile database meta object definition.
     *
     * @return the constructed table.
     *
     * @exception DBException miscellaneous IO access error.
     */

    protected DBTable makeTable (DBStnt stn, int errorCode, DBMeta metaFile)
            throws DBException {
        // errorCode is passed through unchanged; a meta argument that is not a DBMetaVariable
        // raises ClassCastException.
        return ((DBMetaVariable) metaFile).fileMeta().makeTable(stn,errorCode);
    }
}
