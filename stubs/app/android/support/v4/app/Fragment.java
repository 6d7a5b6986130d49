// Name stand-in for the old support library's Fragment: arouter-compiler looks this type up by name (never used at run time).
package android.support.v4.app;

/**
 * Has no members, unlike the support library's Fragment.
 */
public class Fragment {}
