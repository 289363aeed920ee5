/*
 * Loads the native nonce library and exposes its nonce function. init must run before getNonce, as
 * main shows.
 */
package com.belrivik.nonce_library;

public class NonceUtils {

    public static void init() {
        System.loadLibrary("nonce");
    }

    public static native String getNonce(String username);

    public static void main(String[] args) {
        init();
        String userName = "testuser";
        String nonce = NonceUtils.getNonce(userName);
        System.out.println(nonce);
    }
}
