// Stand-in for the host: the ordinals and tags of an enum.
package javax.baja.sys;

import java.util.Arrays;
import java.util.List;

public final class BEnumRange extends BSimple
{
  private BEnumRange(int[] ordinals, String[] tags, BEnum[] frozen)
  {
    this.ordinals = ordinals;
    this.tags = tags;
    this.frozen = frozen;
  }

  public static BEnumRange make(String[] tags)
  {
    int[] ordinals = new int[tags.length];
    for (int i = 0; i < tags.length; i++) ordinals[i] = i;
    return make(ordinals, tags);
  }

  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals.clone(), tags.clone(), null); }

  static BEnumRange make(List<BEnum> frozen, List<String> tags)
  {
    int[] ordinals = frozen.stream().mapToInt(BEnum::getOrdinal).toArray();
    return new BEnumRange(ordinals, tags.toArray(new String[0]), frozen.toArray(new BEnum[0]));
  }

  /** The enum of that ordinal; an ordinal outside a frozen range gives null unless lenient. */
  public BEnum get(int ordinal, boolean lenient)
  {
    int i = indexOf(ordinal);
    if (frozen == null) return i < 0 && !lenient ? null : BDynamicEnum.make(ordinal, this);
    return i < 0 ? (lenient && frozen.length > 0 ? frozen[0] : null) : frozen[i];
  }

  public BEnum get(String tag)
  {
    int i = Arrays.asList(tags).indexOf(tag);
    return i < 0 ? null : get(ordinals[i], false);
  }

  public String getTag(int ordinal)
  {
    int i = indexOf(ordinal);
    return i < 0 ? String.valueOf(ordinal) : tags[i];
  }

  private int indexOf(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  public boolean equals(Object o)
  {
    return o instanceof BEnumRange && Arrays.equals(((BEnumRange) o).ordinals, ordinals) && Arrays.equals(((BEnumRange) o).tags, tags);
  }

  public int hashCode() { return Arrays.hashCode(tags); }
  public String toString() { return Arrays.toString(tags); }

  public static final BEnumRange NULL = new BEnumRange(new int[0], new String[0], null);
  private final int[] ordinals;
  private final String[] tags;
  private final BEnum[] frozen;
}
