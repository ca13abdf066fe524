package com.draderen.library.mmm;

/**
 * Replays a push through handlePushMessage later with count fixed at 0; RetryPushWithCountRunnable
 * keeps the count instead.
 */
class DeferredPushRunnable implements Runnable {
    DeferredPushRunnable(MmmManager mmm, String p0, int p1, String p2, String p3, boolean p4, int p5, String p6) {
        this.manager = mmm;
        this.message = p0;
        this.type = p1;
        this.title = p2;
        this.body = p3;
        this.flag = p4;
        this.code = p5;
        this.extra = p6;
    }

    final MmmManager manager;

    final String message;
    final int type;
    final String title;
    final String body;
    final boolean flag;
    final int code;
    final String extra;

    @Override
    public void run() {
        manager.downloadThumbnail(message, type, title, body, flag, code, extra, 0);
    }
}
