// Stand-in for the host: status bits, one instance per bit pattern.
package javax.baja.status;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BSimple;

public final class BStatus extends BSimple
{
  private BStatus(int bits) { this.bits = bits; }

  public static BStatus make(int bits) { return CACHE.computeIfAbsent(bits, BStatus::new); }

  public int getBits() { return bits; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }
  /**
   * The host names the set bits, as in {down}, while this writes their binary digits.
   */
  public String toString() { return bits == 0 ? "{ok}" : "{" + Integer.toBinaryString(bits) + "}"; }

  public static final int DISABLED = 1;
  public static final int FAULT = 2;
  public static final int DOWN = 4;
  public static final int STALE = 16;
  public static final int NULL = 64;

  private static final ConcurrentHashMap<Integer, BStatus> CACHE = new ConcurrentHashMap<>();
  public static final BStatus ok = make(0);
  public static final BStatus disabled = make(DISABLED);
  public static final BStatus fault = make(FAULT);
  public static final BStatus down = make(DOWN);
  public static final BStatus stale = make(STALE);
  public static final BStatus nullStatus = make(NULL);
  private final int bits;
}
