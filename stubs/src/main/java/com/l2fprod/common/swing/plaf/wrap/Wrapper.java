/*
 * Stand-in for com.l2fprod.common.swing.plaf.wrap.Wrapper, an L2FProd look-and-feel
 * helper that no package registry serves. ReST's Explorer only calls Wrapper.wrap()
 * before it builds its views; the wrapped look and feel only changed how they look,
 * so this stand-in leaves the current look and feel as it is.
 */
package com.l2fprod.common.swing.plaf.wrap;

public class Wrapper {

    public static void wrap() {
    }

}
