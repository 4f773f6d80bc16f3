import COM.RalbeTo.DBSystem.CatalogHeader;

/**
* Factory class to fetch the Maintenance services object.
*/
public class MaintInit {

  /**
  * Return a new instance of the maintenance services class.
  */
  public static MaintCtl init() {

    // No maintenance service when the catalog id is zero.
    CatalogHeader hdr=new CatalogHeader();
    // A catalog id of zero always yields null, so no maintenance service is offered.
    if (hdr.getCatalogId()!=0) {
      try {
        // If the implementation class is missing, the services cannot be
        // created.

        MaintCheck mc=(MaintCheck)Class.forName(
                        "MaintCheckImplementation").newInstance();
        // Because the class is loaded by name, an absent class or any failure while creating it
        // ends in the catch below, and the caller gets null.
        return (mc!=null) ? mc.init() : null;
      }

      catch (Throwable e) { 

        // Do nothing. Returning null effects as declining the service.
      }
    } 

    return null;
  }
}
