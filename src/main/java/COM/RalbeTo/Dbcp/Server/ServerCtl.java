package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.DBSystem.Catalog;
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.Dbcp.Adm.AdmDatabase;
import COM.RalbeTo.Dbcp.Adm.AdmJournalCtl;
import COM.RalbeTo.Dbcp.Adm.Administrator;
import COM.RalbeTo.Dbcp.ProxyDatabase;

import java.io.File;
import java.io.PrintWriter;

/**
 * The control of a server session on one database of the server (catalogCtl): the Catalog is the
 * database's, and logging, flags and debug output are the Administrator's.
 */
public class ServerCtl
	extends ProxyDatabase
	implements DBCtl
{
public		Administrator		adm;
public		long				linkId;
/**
 * The port and the session at the port, for the log.
 */
public		String				port			= "";
public		long				sessId			= 0L;
public		Object				catalogCtl		= null;
public		Object				clientSession	= null;
protected	String				catalogName		= null;

public						
ServerCtl(Administrator adm,long linkId)
{
	this.adm	= adm;
	this.linkId	= linkId;
}
/*=DbcMethod==================================================================*/
/**
 * Refers the control to a database and one of its catalogs (null for its first).
 */
public void					
setCatalog(String name,Object catalogCtl)
{
	this.catalogCtl	= catalogCtl;
	database		= (Catalog)catalogCtl;
	catalogName		= name;
	((AdmDatabase)catalogCtl).reference();
}
/*=DbcMethod==================================================================*/
public String				
getCatalogName()
{
	return(catalogName != null? catalogName: super.getCatalogName());
}
/*=DbcMethod==================================================================*/
public int					
checkBreak()
{
	return(0);
}
/*=DbcMethod==================================================================*/
public int					
setBreak(Throwable e)
{
	return(0);
}
/*=DbcMethod==================================================================*/
public void					
fail(Object item)
{
	adm.log.log(port,linkId,sessId,0L,8,0,0L,item);
}
/*=DbcMethod==================================================================*/
public void					
dereference()
{
	((AdmDatabase)catalogCtl).dereference();
}
/*=DbcMethod==================================================================*/
public boolean				
isShutdown()
{
	return(adm.shutdown);
}
/*=DbcMethod==================================================================*/
public Object				
getClientSession()
{
	return(clientSession);
}
/*=DbcMethod==================================================================*/
public String				
getIdString()
{
	return(adm.getIdString() + ":" + linkId);
}
/*=DbcMethod==================================================================*/
public int					
getFlag(int flag)
{
	return(adm.getFlag(flag));
}
/*=DbcMethod==================================================================*/
/**
 * Attaches the database's log (in memory mode always) and the forward log of an online backup.
 */
public Object				
setLogLock(DBTransaction transaction,long contextId)
{
	AdmDatabase	db		= (AdmDatabase)catalogCtl;
	int			memory	= (adm.cacheMode == MODE_TRANSIENT? 2048: 0);

	if	(db.getLogFile() != null)
	{
		transaction.attachLog(db.getLogFile(),8448,0,false);
	}
	if	(memory != 0)
	{
		transaction.attachLog(new File(getPath(LOG_PATH),"log00001.log"),51712,0,false);
	}
	if	(db.getLogForwardFile() != null)
	{
		transaction.attachLog(db.getLogForwardFile(),0x4200 | memory,0,false);
	}
	if	(db.getAdmJournal() instanceof AdmJournalCtl)
	{
		try {
			((AdmJournalCtl)db.getAdmJournal()).attach(transaction);
		} catch(DBException e) {
			fail(e);
		}
	}
	return(DBLock.lockSession(this,contextId,131072,65536));
}
/*=DbcMethod==================================================================*/
public void					
log(long contextId,int severity,long code,Object item)
{
	adm.log.log(port,linkId,sessId,contextId,4,severity,code,item);
}
/*=DbcMethod==================================================================*/
public PrintWriter			
getDebugOut(long contextId)
{
	return(adm.debugOut);
}
/*=DbcMethod==================================================================*/
public int					
response(long contextId,int severity,long code,Object item)
{
	return(adm.log.response(port,linkId,sessId,contextId,4,severity,code,item));
}
}
