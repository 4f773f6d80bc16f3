import java.util.Vector;

/**
* Named set of elements that may be derived from another set.
*/
class MaintPackage extends Vector {

  protected String name;
  protected boolean all;
  protected MaintPackage base=null;

  /**
  * Create a set. This establishes the new name and expansion flag. 
  */
  public MaintPackage(String name, boolean all) {
    this.name=name;
    this.all=all;
  }

  /**
  * Create a derived version of this set.
  */
  public MaintPackage derive() {
    // The clone has its own element list but shares the element objects, and it keeps name and
    // all.
    MaintPackage derived=(MaintPackage)clone();
    derived.base=this;
    return derived;
  }

  /**
  * Comparisons are made based on the package name.  A package also
  * equals a string holding its name.
  */
  public boolean equals(Object o) {
    // name must be non-null. A null argument gives false.
    return name.equals((o instanceof MaintPackage) 
                       ? ((MaintPackage)o).name : o);
  }

  /**
  * Return the set this is derived from.  Null is returned when this
  * is an original set.
  */
  public MaintPackage getBase() { return base; }

  /**
  * Return the name of the set.
  */
  public String getName() { return name; }

  /**
  * Return whether to grab the subordinates of the package.
  */
  public boolean isAll() { return all; }

  /**
  * Define the setting for the all.
  */
  public void setAll(boolean all) { this.all=all; }

  /**
  * Return the name of the set, followed by "(...)" if the subordinates 
  * are not included.
  */
  public String toString() { return name+(all ? "" : "(...)"); }
}
