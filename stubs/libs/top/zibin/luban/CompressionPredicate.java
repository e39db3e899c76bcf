// Stand-in for the unserved library Luban (package top.zibin.luban): only the members this app calls,
// written from its callers.
package top.zibin.luban;

/** Decides from the path whether a file is compressed at all (false: the file is returned as it is). */
public interface CompressionPredicate {
    boolean apply(String path);
}
