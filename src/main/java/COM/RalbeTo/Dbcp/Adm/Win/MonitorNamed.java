package COM.RalbeTo.Dbcp.Adm.Win;

/**
 * Object identified by its name.
 *
 */
class MonitorNamed {
/**
 * Name which is displayed.
 *
 */
    public String name;

    public MonitorNamed(String name) {
        this.name = name;
    }

/**
 * Return TRUE if a specified object is equal to this one.
 *
 * @param other object to compare.
 * @return TRUE if this object and the other are equal.
 */
public boolean equals(Object other) {
    // Matches another MonitorNamed with the same name, or any object equal to the name, such as a
    // String with that text. name must not be null.
    return name.equals(other instanceof MonitorNamed ? ((MonitorNamed)other).name : other);
}

/**
 * Return the hash code for this object.
 *
 * @return the hash code for this object.
 */
public int hashCode() {
    return name.hashCode();
}


}
