// Stand-in for Banner 1.4's Transformer (com.youth.banner): the page-change effect. The stand-in
// banner swaps its image in place, so the one effect callers pick only names that plain swap.
package com.youth.banner;

public class Transformer {
    public static final Transformer Default = new Transformer();
}
