package dtv.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <code>ByteArray</code> implements a resizable byte array. The default
 * capacity is 1024 bytes; the array grows by its initial capacity, but by at
 * least 128 bytes at a time.
 */
public class ByteArray implements Serializable {

  /**
   * Keep this value fixed so serialized instances written by other builds of this class still
   * deserialize.
   */
  private static final long serialVersionUID = 7740130455386786740L;
  
  /**
   * Only the first length_ bytes are content; the rest of the buffer is spare capacity and may
   * hold stale data.
   */
  private byte[] bytes_;
  private int length_;

  /**
   * Step added to the capacity on each growth; it is never below 128, so small arrays do not
   * regrow on every append.
   */
  private int growthRate_;

  public ByteArray() {
    this(1024);
  }

  /**
   * The capacity equals the content length, so the first later append forces a grow.
   */
  public ByteArray(byte[] argContents) {
    this(argContents.length);
    append(argContents);
  }

  public ByteArray(byte[] argContents, int argStart, int argLength) {
    this(argLength);
    append(argContents, argStart, argLength);
  }

  /**
   * A zero capacity is allowed; the growth rate then falls back to 128.
   */
  public ByteArray(int argInitialCapacity) {
    if (argInitialCapacity < 0) {
      throw new IllegalArgumentException("capacity cannot be negative");
    }

    bytes_ = new byte[argInitialCapacity];
    growthRate_ = argInitialCapacity;

    if (growthRate_ < 128) {
      growthRate_ = 128;
    }
  }

  /**
   * Append one byte to the array.
   * 
   * @param argByte - the byte to add to the array.
   */
  public void append(byte argByte) {
    /* Store the byte into the array */
    length_++;

    // length_ is already incremented here, so ensureCapacity is asked for room for the new byte at
    // index length_ - 1.
    if (length_ > bytes_.length)
      ensureCapacity(length_);
    bytes_[length_ - 1] = argByte;

  }

  /**
   * Append a byte array.
   * 
   * @param argBytes - the bytes to add.
   */
  public void append(byte[] argBytes) {
    append(argBytes, 0, argBytes.length);
  }

  /**
   * Append a part of a byte array.
   * 
   * @param argBytes - array of bytes
   * @param argStart - start position in the <code>argBytes</code> array.
   * @param argLength - number of bytes to append.
   */
  public void append(byte[] argBytes, int argStart, int argLength) {
    // The sum can overflow to a negative value for very large lengths; ensureCapacity then does
    // nothing and arraycopy throws.
    int newSize = length_ + argLength;

    ensureCapacity(newSize);
    // Bounds on argStart and argLength are left to System.arraycopy, which throws before length_
    // changes.
    System.arraycopy(argBytes, argStart, bytes_, length_, argLength);
    length_ = newSize;
  }

  /**
   * Append a valid byte value.
   * 
   * @param argValue - valid byte value (positive 0x00 &gt; 0xff).
   */
  public void appendByte(int argValue) {
    // Only the low eight bits are kept, so 0x1ff is stored as 0xff and -1 is stored as 0xff.
    append((byte) (argValue & 0xff));
  }

  /**
   * Append an int value.
   * 
   * @param argValue - int value to append.
   */
  public void appendInt(int argValue) {
    // The value is written little-endian, low byte first; for example, 0x12345678 appends 78 56 34
    // 12.
    append((byte) (argValue & 0xff));
    append((byte) ((argValue & 0xff00) >>> 8));
    append((byte) ((argValue & 0xff0000) >>> 16));
    append((byte) ((argValue & 0xff000000) >>> 24));
  }

  /**
   * Append a short value.
   * 
   * @param argValue - short value to append.
   */
  public void appendShort(int argValue) {
    // The value is written little-endian and the upper 16 bits are dropped; for example, 0x1234
    // appends 34 12.
    append((byte) (argValue & 0xff));
    append((byte) ((argValue & 0xff00) >>> 8));
  }

  /**
   * Get byte at position.
   * 
   * @param argIdx - index to position.
   * @return byte value at position.
   */
  public byte byteAt(int argIdx) {
     if ((argIdx < 0) || (argIdx >= length_)) {
      throw new ArrayIndexOutOfBoundsException(argIdx);
    }

    return this.bytes_[argIdx];
  }

  /**
   * Ensure that capacity is at least the argument new size.
   * 
   * @param argNewSize - new size.
   */
  public void ensureCapacity(int argNewSize) {
    // The new capacity grows in whole steps of growthRate_ until it covers argNewSize; for
    // example, with capacity 1024, rate 1024 and size 2500, the capacity goes to 3072.
    int newCapacity;

    // The buffer never shrinks here; a request at or below the current capacity is ignored.
    if (argNewSize > this.bytes_.length) {
      newCapacity = this.bytes_.length + this.growthRate_;

      while (newCapacity < argNewSize)
        newCapacity += this.growthRate_;
      bytes_ = ArrayUtils.resize(this.bytes_, newCapacity);
    }
  }

  /**
   * Determine if other <code>ByteArray</code> is exactly the same.
   * 
   * @param argOther - the other object to compare to.
   * @return <code>true</code> if contents are the same; <code>false</code>
   *         otherwise.
   */
  public boolean equals(Object argOther) {
    if (argOther == this)
      return true;

    if (!(argOther instanceof ByteArray))
      return false;

    ByteArray other = (ByteArray) argOther;

    // Only the used prefix is compared, so spare capacity and stale bytes past length_ never
    // affect equality.
    if (other.length_ != length_)
      return false;

    for (int i = 0; i < length_; i++) {
      if (other.bytes_[i] != bytes_[i])
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The hash covers only the used bytes, which keeps it consistent with equals.
    int result = 17;
    for (int i = 0; i < length_; i++) {
      result = 37 * result + bytes_[i];
    }
    return result;
  }

  /**
   * Starting at index 0,  locate  the first occurrence of a byte 
   * that is the same as the argument, 
   * if one exists in this ByteArray.
   * Returns the index within this ByteArray of the first occurrence of the
   * specified byte. If a byte containing this Character's value does not
   * occur in the ByteArray, then -1 is returned.
   * 
   * @param argB - the byte to find.
   * @return index in this array where the byte occurs.
   * @see #indexOf(byte, int)
   */
  public int indexOf(byte argB) {
    return indexOf(argB, 0);
  }

  /**
   * Starting at the specified index, locate  the first occurrence of 
   * a byte that is the same as the argument, if one exists in this 
   * ByteArray.
   * 
   * <p>
   * Returns the index within this ByteArray of the first occurrence of the
   * specified byte starting at the specified <code>argFromIndex</code>.
   * 
   * <p>
   * If a byte containing this Character's value does not occur in the
   * character sequence after <code>argFromIndex</code>, then -1 is returned.
   * 
   * @param argB - the byte to find.
   * @param argFromIndex - the index at which to start the search.
   * @return index in this array where the byte occurs.
   * @see #indexOf(byte)
   */
  public int indexOf(byte argB, int argFromIndex) {

    // A negative start is clamped to 0 rather than rejected.
    if (argFromIndex < 0) {
      argFromIndex = 0;
    }
    // this is an optimized loop that tries to move some status
    // checks to the entry of the loop.
    else if (argFromIndex >= length_) {
      return -1; // fast fail
    }

    byte[] v = bytes_;
    int max = length_;

    for (int i = argFromIndex; i < max; i++) {
      if (v[i] == argB) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Starting at the end of the <code>ByteArray</code>,  locate  the last
   * occurrence of a byte 
   * that is the same as the argument, 
   * if one exists in this ByteArray.
   * Returns the index within this ByteArray of the last occurrence of the
   * specified byte. If a byte containing this Character's value does not
   * occur in the ByteArray, then -1 is returned.
   * 
   * @param argB - the byte to find.
   * @return index in this array where the byte occurs.
   * @see #lastIndexOf(byte, int)
   */
  public int lastIndexOf(byte argB) {
    return lastIndexOf(argB, length_);
  }

  /**
   * Starting at the specified index, locate the last occurence of 
   * a byte which is equal to the argument.
   * 
   * <p>
   * Returns the index within this ByteArray of the last occurrence of the
   * specified byte at or before the specified <code>argFromIndex</code>.
   * 
   * <p>
   * If a byte containing this Character's value does not occur in the
   * character sequence before <code>argFromIndex</code>, then -1 is returned.
   * 
   * @param argB - the byte to find.
   * @param argFromIndex - the index at which to start the search.
   * @return index in this array where the byte occurs.
   * @see #indexOf(byte)
   */
  public int lastIndexOf(byte argB, int argFromIndex) {
    if (argFromIndex < 0)
      return -1;

    // A start at or past the end is clamped to the last byte; on an empty array this gives -1, so
    // the loop does not run.
    if (argFromIndex > length_ - 1)
      argFromIndex = length_ - 1;

    byte[] v = bytes_;

    for (int i = argFromIndex; i >= 0; i--) {
      if (v[i] == argB)
        return i;
    }

    return -1;
  }

  /**
   * Get length.
   * 
   * @return length.
   */
  public int length() {
    return this.length_;
  }

  /**
   * Delete bytes given a starting position and length.
   * 
   * @param argPosition - position to delete.
   * @param argLength - length of deletion.
   */
  public void remove(int argPosition, int argLength) {
    if (argPosition < 0) {
      throw new ArrayIndexOutOfBoundsException(argPosition);
    }

    // This check runs before the negative-length check, so a negative argLength that passes it is
    // then reported as IllegalArgumentException.
    if (argPosition + argLength > length_) {
      throw new ArrayIndexOutOfBoundsException(argPosition + argLength);
    }

    if (argLength < 0) {
      throw new IllegalArgumentException("invalid length" + argLength);
    }

    // The bytes are shifted left over the removed range and length_ shrinks to match.
    bytes_ = ArrayUtils.remove(bytes_, argPosition, argLength);
    length_ -= argLength;
  }

  /**
   * Truncate the array to the given length. The new length may not be
   * negative or longer than the current length.
   * 
   * @param newValue - the new value for the length.
   */
  public void setLength(int newValue) {
    // Only shrinking is allowed; the dropped bytes stay in the buffer but fall outside the
    // content.
    if ((newValue < 0) || (newValue > length_)) {
      throw new ArrayIndexOutOfBoundsException(newValue);
    }

    length_ = newValue;
  }

  /**
   * Split a byte array into strings, assuming that the input bytes
   * are encoded using the default platform encoding.  When the 
   * <code>argSplitOn</code> byte is encountered, start a new
   * string.
   * 
   * @param argSplitOn - the byte value to use as the delimiter.
   * @return array of string objects.
   */
  public String[] splitToStringArray(byte argSplitOn) {
    int start = 0;
    Collection<String> results = new ArrayList<String>();
    for (int i = 0; i < length_; i++) {
      if (bytes_[i] == argSplitOn) {
        // Adjacent delimiters produce empty strings; the default platform charset is used for
        // decoding.
        String s = new String(bytes_, start, i - start);
        results.add(s);
        start = i + 1;
      }
    }

    // A trailing delimiter adds no empty final string, and an empty array returns an empty result.
    if (start < length_) {
      String s = new String(bytes_, start, length_ - start);
      results.add(s);
    }
    return results.toArray(new String[results.size()]);
  }

  /**
   * Returns true if this ByteArray starts with the sequence
   * of bytes passed in.
   * @param argBytes - the starting sequence of bytes to check for.
   * @return <code>true</code> if the sequence is found, <code>false</code>
   * otherwise.
   */
  public boolean startsWith(byte[] argBytes) {
    // An empty prefix always matches.
    if (argBytes.length > length_) {
      return false;
    }

    for (int i = 0; i < argBytes.length; i++) {
      if (bytes_[i] != argBytes[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns a ByteArray that's a subset of this ByteArray,
   * beginning with the byte index (inclusive) specified by the
   * <code>argBeginIndex</code> and ending at the byte index
   * <code>argEndIndex - 1</code>.
   * 
   * @param argBeginIndex - the beginning index, inclusive.
   * @param argEndIndex - the ending index, exclusive.
   * @return the specified subset.
   */
  public ByteArray subset(int argBeginIndex, int argEndIndex) {
    if (argBeginIndex < 0) {
      throw new ArrayIndexOutOfBoundsException(argBeginIndex);
    }
    if (argEndIndex > length_) {
      throw new ArrayIndexOutOfBoundsException(argEndIndex);
    }
    if (argBeginIndex > argEndIndex) {
      throw new ArrayIndexOutOfBoundsException(argEndIndex - argBeginIndex);
    }
    // The whole range returns this same instance and not a copy, so later changes to either one
    // are seen through the other.
    if (argBeginIndex == 0 && argEndIndex == length_) {
      return this;
    } else {
      // A partial range is copied into a new array sized exactly to the range.
      return new ByteArray(bytes_, argBeginIndex, argEndIndex - argBeginIndex);
    }
  }

  /**
   * Get an array of bytes suitable for transmitting.
   * 
   * @return byte array.
   */
  public byte[] toArray() {
    return toArray(0, length_);
  }

  /**
   * Get an array of bytes suitable for transmitting.
   * 
   * @param argStart - start position in the byte array.
   * @param argLength - length from start position to extract.
   * @return byte array.
   */
  public byte[] toArray(int argStart, int argLength) {
    // Bounds are not checked against length_, so a range past length_ but inside the capacity
    // returns stale bytes.
    byte[] r = new byte[argLength];

    System.arraycopy(bytes_, argStart, r, 0, argLength);

    return r;
  }

   
  public String toString() {
      return toString(ByteDumpFormat.PLAIN);
  }

  /**
   * Return a printable representation of the bytes in this array.
   * 
   * @return string printable representation of this byte array.
   * @see ByteDumpFormat#PLAIN
   */
  public String toString(ByteDumpFormat argFormat) {
        // The extra 16 characters cover the "ByteArray[" and "]" wrapper around the dump.
        StringBuilder sb = new StringBuilder(argFormat.estimateOutputLength(length_) + 16);
        sb.append("ByteArray[");
        ByteUtils.toString(sb, bytes_, 0, length_, argFormat);
        sb.append("]");
        return sb.toString();
  }
  
}
