/*
 * Extends a value buffer with a stack of saved buffers so that nested levels can be entered and
 * left. push saves the current buffer together with the two flags and continues on a recycled or
 * new array. pop restores the last saved buffer and its flags. duplicate compares the live buffer
 * against every saved level, and prior walks the saved levels from the top down before restoring
 * the live buffer.
 */
package COM.RalbeTo.DBSystem;

public class BufferStack extends ValueBuffer {

   protected ArrayStack stack = null;
   protected int levelBase = 1, length;

   protected int flag1, flag2;

   protected int scanIndex;
   protected Value[] saveBuffer;

   public BufferStack(int length) {
      super(length);
      this.length = length;
   }

// Extraction Methods

   // true if the current buffer matches one of the stacked buffers
   public boolean duplicate() {
      int count = getCount();
      boolean equal = false;
      // Checks saved buffers from the most recent down; a slot matches when both values are null,
      // or when compare's result shares a bit with mask 0x22.
      while (!equal && count-->0) {
         Value[] array = (Value[])stack.getArray(count);
         int scan;
         for (scan=0;scan<length;scan++) {
            boolean unequal;
            Value value = array[scan];
            Value bufferValue = buffer[scan];
            if (value == null) {
               unequal = bufferValue != null;
            } else {
               unequal = bufferValue == null || (value.compare(bufferValue) & 0x22) == 0;
            }
            if (unequal) break;
         }
         // Only a full pass with no break counts as a match.
         equal = scan >= length;
      }
      return equal;
   }

   protected int getCount() { return stack != null ? stack.getCount() : 0; }

   public int getFlag1() { return flag1; }

   public int getFlag2() { return flag2; }

   /**
    * With two saved buffers this gives 3, or 4 after setInner(true).
    */
   public int level() { return getCount() + levelBase; }

// Management Methods

   public boolean pop() {
      boolean pop = stack != null;
      if (pop) {
         Object popBuffer = stack.pop(buffer);
         // A null result means nothing was saved, so buffer and flags stay untouched and false is
         // returned.
         if (pop = popBuffer != null) {
            buffer = (Value[])popBuffer;
            flag1 = stack.getIndex();
            flag2 = stack.getLength();
         }
      }
      return pop;
   }

   /**
    * Call first with true to remember the live buffer and start at the top; each call moves buffer
    * one level down, and once the levels run out it restores the live buffer and returns false.
    */
   public boolean prior(boolean first) {
      if (first) {
         saveBuffer = buffer;
         scanIndex = getCount();
      }
      boolean prior = scanIndex-- > 0;
      buffer = prior ? (Value[])stack.getArray(scanIndex) : saveBuffer;
      return prior;
   }

   public void push() {
      if (stack == null) stack = new ArrayStack();
      Object pushBuffer = stack.push(buffer);
      // The array a previous pop parked in this slot is reused; otherwise a new array of the
      // construction length is made.
      buffer = pushBuffer != null ? (Value[])pushBuffer : new Value[length];
      // The flags are saved with the pushed buffer so that pop can restore them.
      stack.set(flag1,flag2,null);
   }

   public void reset() { if (stack != null) stack.reset(); }

   public void setFlags(int flag1, int flag2) {
      this.flag1 = flag1;
      this.flag2 = flag2;
   }

   public void setInner(boolean isInner) { levelBase = isInner ? 2 : 1; }

}
