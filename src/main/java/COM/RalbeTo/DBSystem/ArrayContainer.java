/*
 * One stack slot: a saved array plus the index, length and object recorded with it.
 */
package COM.RalbeTo.DBSystem;

class ArrayContainer {

   public Object array;
   public Object object;

   public int index;
   public int length;

   public ArrayContainer(Object array) { this.array = array; }

}
