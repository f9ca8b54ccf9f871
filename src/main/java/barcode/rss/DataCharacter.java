/*
 * Pairs a decoded value with its checksum portion, both fixed at construction. Equality and
 * hashing use both fields, and toString gives "value(checksum)", for example "12(3)".
 */
package barcode.rss;

public class DataCharacter {
  public final int value;
  public final int checksum;

  public DataCharacter(int value, int checksumPortion) {
    this.value = value;
    this.checksum = checksumPortion;
  }

  public final int getValue() {
    return this.value;
  }

  public final int getChecksum() {
    return this.checksum;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof DataCharacter)) {
      return false;
    } else {
      DataCharacter that = (DataCharacter)o;
      return this.value == that.value && this.checksum == that.checksum;
    }
  }

  @Override
  public final int hashCode() {
    // XOR lets swapped pairs collide: (1,2) and (2,1) both hash to 3 yet are not equal.
    return this.value ^ this.checksum;
  }

  @Override
  public final String toString() {
    return this.value + "(" + this.checksum + ')';
  }
}
