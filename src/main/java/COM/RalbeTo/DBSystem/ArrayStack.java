/*
 * Keeps a growable stack of containers whose slots are reused rather than discarded. push stores
 * the caller's array in the next slot and returns whatever array a previous pop left there, or
 * null for a fresh slot. pop hands back the top array and parks the given array in its place. set
 * attaches index, length and object to the slot that push or pop last made current.
 */
package COM.RalbeTo.DBSystem;

public class ArrayStack {

   protected ArrayContainer[] stack = new ArrayContainer[4];

   protected ArrayContainer current;

   /**
    * pos counts live entries; high counts slots ever created, so slots from pos to high-1 hold
    * arrays parked by earlier pops.
    */
   protected int pos = 0, high = 0;

// Extraction Methods

   public Object getArray(int pos) { return pos < this.pos ? stack[pos].array : null; }

   public int getCount() { return pos; }

   public ArrayContainer getCurrent() { return current; }

   public int getIndex() { return current.index; }

   public int getLength() { return current.length; }

   public Object getObject() { return current.object; }

// Management Methods

   public Object pop(Object array) {
      Object pop;
      if (pos > 0) {
         current = stack[--pos];
         pop = current.array;
         current.array = array;
      } else {
         pop = null;
      }
      return pop;
   }

   public Object push(Object array) {
      Object push;
      // Past every created slot: double the capacity when full, then create a container and return
      // null since nothing was parked there.
      if (pos >= high) {
         if (pos >= stack.length) {
            ArrayContainer[] old = stack;
            stack = new ArrayContainer[stack.length*2];
            Value.move(stack,old,high);
         }
         stack[high++] = new ArrayContainer(array);
         push = null;
      } else {
         push = stack[pos].array;
          stack[pos].array = array;
      }
      current = stack[pos++];
      return push;
   }

   /**
    * Only pos drops to zero, so all created slots and their parked arrays stay available for later
    * pushes.
    */
   public void reset() { pos = 0; }

   public void set(int index, int length, Object object) {
      current.index = index;
      current.length = length;
      current.object = object;
   }

}
