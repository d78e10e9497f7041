package com.sonyericsson.extras.liveware.sdk;

public final class R {

    public static final class string {
        
        public static final int app_name = 2131165220;
    }
}
