package COM.RalbeTo.Dbcp.Adm.Win;

/**
 * Turns server log messages into deadlock events after deadlock control is acquired. A background
 * thread fetches the session list once per new deadlock generation.
 */
public class DeadlockSource implements LogListener, Runnable
{
    protected AdmSource adm;
    protected boolean deadlockAcquired = false;
    /**
     * 0 means no active deadlock; volatile because the list thread reads it.
     */
    protected volatile long deadlockDetect = 0;
    protected volatile long deadlockList = 0;
    protected Thread thread = null;

    /**
     * Constructor.
     */
    public DeadlockSource(AdmSource adm)
    {
	this.adm = adm;
    }

    /**
     * Acquire deadlock.  Set up a log listener so that we get deadlock
     * messages.
     * @return true if the deadlock was not yet acquired by this object and
     * the request succeeded.
     */
    public boolean acquireDeadlock()
	throws AdmRequestException
    {
	boolean first = deadlockAcquired == false;
	// A null reply means the server refused, and then no log listener is added.
	if (first && adm.dialogRequest(1, "acquire deadlock") == null)
	    first = false;
	if (first)
	{
	    adm.addLogListener(this);
	    deadlockAcquired = true;
	}
	return first;
    }

    /**
     * Return status of deadlock.
     */
    public boolean acquired()
    {
	return deadlockAcquired;
    }

    /**
     * Incoming log events.  Only respond to deadlock events if
     * we have exclusive control of the deadlock.
     */
    public void logReceived(LogEvent le)
    {
	if (deadlockAcquired)
	{
	    switch (le.getSubOp())
	    {
	    // Sub-op 210 reports a detected deadlock, with the generation as its value; 211 reports it
	    // cleared.
	    case 210:
		AdmSource.trace("posting DETECT");
		deadlockDetect = le.getValue();
		adm.postEvent(new DeadlockEvent(adm, DeadlockEvent.DETECT, 
					      deadlockDetect));
		// Start list request thread.
		//
		if (thread == null)
		{
		    // Started once; a daemon thread, so it does not keep the VM running. Later detections
		    // wake it through notifyAll.
		    thread = new Thread(this);
		    thread.setDaemon(true);
		    thread.start();
		}
		synchronized(this)
		{
		    this.notifyAll();
		}
		break;
	    case 211:
		deadlockDetect = 0;
		adm.postEvent(new DeadlockEvent(adm, DeadlockEvent.CLEAR, 
					      le.getValue()));
		break;
	    }
	}
    }

    /**
     * Release deadlock, and dissociate from it.
     * @return true If we successfully release the deadlock, else false.
     */
    public boolean releaseDeadlock()
	throws AdmRequestException
    {
	boolean ok;
	if ((ok = deadlockAcquired) &&
	    (ok = adm.dialogRequest(1, "release deadlock") != null))
	{
	    adm.removeLogListener(this);
	    deadlockAcquired = false;
	    // Let it be known that the deadlock has been cleared.
	    //
	    if (deadlockDetect != 0)
	    {
		adm.postEvent(new DeadlockEvent(adm, DeadlockEvent.CLEAR, 
					      deadlockDetect));
		deadlockDetect = 0;
	    }
	    // Finish waiting thread.
	    //
	    if (thread != null)
	    {
		// The interrupt ends the list thread's wait and its loop.
		thread.interrupt();
	    }
	}
	return ok;
    }

    /**
     * If new generation of deadlock has been detected, then request
     * list of deadlock processes.
     */
    public void run()
    {
	boolean ok = true;
	// Loop until interrupted.
	//
	while (ok)
	{
	    boolean newList;
	    synchronized(this)
	    {
		// Fetch only when a deadlock is active and its generation has not been listed yet.
		newList = deadlockDetect != 0 && deadlockDetect != deadlockList;
		deadlockList = deadlockDetect;
	    }
	    if (newList)
	    {
		try
		{
		    String s = adm.dialogRequest(1, 
                              new StringBuffer("list deadlock ")
                                           .append(deadlockList).toString());
		    AdmSource.trace(new StringBuffer("got list(")
			                .append(deadlockList).append(",")
                                        .append(deadlockDetect).append(") \"")
								     .append(s)
                                                        .append("\"").toString());
		    // Drop the reply if a newer generation arrived during the request.
		    if (s != null && deadlockList == deadlockDetect)
		    {
			    adm.postEvent(new DeadlockEvent(adm, 
								DeadlockEvent.LIST, 
								deadlockList, s));
		    }
		}
		catch (AdmRequestException e)
		{
		}
	    }
	    synchronized(this)
	    {
		try
		{
		    // Waits only while there is nothing new to list, so a generation detected during the
		    // request above is listed next, and a wake for a listed one waits again.
		    while (deadlockDetect == 0 || deadlockDetect == deadlockList)
			this.wait();
		}
		catch (InterruptedException ie)
		{
		    ok = false;
		}
	    }
	}
	thread = null;
    }
}
