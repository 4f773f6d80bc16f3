/** 
* Provide status information about the progress of an operation.  This
* interface allows the progress to be passed to the application so it may
* be displayed.
*/
public interface MaintProgress {

  // Options for the start or stop of the operation.

  /** 
  * Operation is starting.
  */
  public static final int MAIN_START=1;

  /**
  * Operation has finished.
  */
  public static final int MAIN_STOP=2;

  /**
  * A new item is being processed.
  */
  public static final int ITEM_START=3;

  /**
  * Operation is continuing on the current item.
  */
  public static final int ITEM_CONTINUE=4;

  /**
  * Operation is complete for the current item.
  */
  public static final int ITEM_STOP=5;

  /**
  * The restore generation is being updated.
  */ 
  public static final int RESTORE_GEN=6;

  /**
  * Operation is stopping after a check.
  */
  public static final int CHECK_STOP = 7;
  
  // Override request codes
  public static final int OVERRIDE_TARGET_ACTIVE = 2;
  /**
   * Override and abort codes share one number space with no value used twice, so a new code needs
   * a value unused by both groups.
   */
  public static final int OVERRIDE_SOURCE_OVERRIDE= 15;
  public static final int OVERRIDE_STANDBY_INVALID = 3;
  public static final int OVERRIDE_REPLICA_INVALID = 4;
  public static final int OVERRIDE_BACKUP_INVALID = 5;
  public static final int OVERRIDE_TARGET_FROM = 18;
  public static final int OVERRIDE_STANDBY_MISMATCH = 6;
  public static final int OVERRIDE_REPLICA_MISMATCH = 7;
  public static final int OVERRIDE_BACKUP_MISMATCH = 8;
  public static final int OVERRIDE_REDO_INCOMPLETE = 22;
  public static final int OVERRIDE_TARGET_OVERRIDE = 24;
  
  // Abort codes
  public static final int ABORT_SOURCE_ACTIVE = 19;
  /**
   * Values 26, 29 and 30 appear in neither group.
   */
  public static final int ABORT_REPLICA_STANDBY = 16;
  public static final int ABORT_STANDBY_REPLICA = 17;
  /**
   * This value equals MAIN_START. The meaning of a code depends only on whether it reaches abort,
   * override or progress.
   */
  public static final int ABORT_SOURCE_ACCESS = 1;
  public static final int ABORT_TARGET_URL = 9;
  public static final int ABORT_TARGET_CREATE = 10;
  public static final int ABORT_COPY_FAILURE = 11;
  public static final int ABORT_HDR_FAILURE = 12;
  public static final int ABORT_TARGET_LOCKED = 13;
  public static final int ABORT_SOURCE_INVALID = 14;
  public static final int ABORT_SOURCE_UNAVAILABLE = 20;
  public static final int ABORT_REDO_INVALID = 21;
  public static final int ABORT_REDO_FAILURE = 23;
  public static final int ABORT_NOT_SUPPORTED = 25;
  public static final int ABORT_DUPLICATE_IN_LIST=27;
  public static final int ABORT_INVALID_NAME=28;
  public static final int ABORT_TARGET_READONLY=31;

  /**
  * Report an operation abort.
  * @param code   ABORT_* codes
  * @param cause  exception that caused the abort (may be null)
  */
  public void abort(int code, Throwable cause);

  /**
  * Request for operation override.
  * @param code     OVERRIDE_* codes
  * @param cause    exception that caused the error (may be null)
  * @param interact may ask user for override authorization 
  * @return true if override granted
  */
  public boolean override(int code, Throwable cause, boolean interact);

  /**
  * Provide information about the current stage of the operation.
  *
  * @param code      progress codes
  * @param part      current part of operation
  * @param cntTotal  items to work on
  * @param cntCur    items completed
  * @param blkCur    blocks completed
  * @param isCopy    true for a copy, false for a build
  * @return false    if application does not want to allow the operation to continue
  */
  public boolean progress(int code, String part, int cntTotal, long cntCur, 
                          long blkCur, boolean isCopy);


}
