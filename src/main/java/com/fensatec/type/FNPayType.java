/*
 * Two integer pay-type codes: Gop is zero and Mcp is one.
 */
package com.fensatec.type;

public class FNPayType {
    public static final int Mcp = 1;
    public static final int Gop = 0;
}
