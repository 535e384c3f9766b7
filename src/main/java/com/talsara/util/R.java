package com.talsara.util;

public final class R {
private R() {}
}
