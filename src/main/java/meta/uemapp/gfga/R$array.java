package meta.uemapp.gfga;

/**
 * Array resource IDs under type 0x03, entries 0 to 2 in name order.
 */
@SuppressWarnings("all")
public final class R$array {
  public static final int legal_domain = 0x7f030000;

  public static final int legal_scheme = 0x7f030001;

  public static final int nocache_page = 0x7f030002;
}
