package com.belrivik.nonce_library;

public final class R {
    private R() {
        // disable external instantiation
    }
}
