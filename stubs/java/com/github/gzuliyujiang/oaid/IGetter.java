/*
 * Stand-in for the Android_CN_OAID library's IGetter (the library is not served here).
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
