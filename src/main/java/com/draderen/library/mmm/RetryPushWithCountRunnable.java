package com.draderen.library.mmm;

/**
 * Replays a push through handlePushMessage later, passing count unchanged; the constructor order
 * is message, type, title, body, flag, code, extra, count.
 */
class RetryPushWithCountRunnable implements Runnable {
    RetryPushWithCountRunnable(MmmManager mmm, String p0, int p1, String p2, String p3, boolean p4, int p5, String p6, int p7) {
        this.manager = mmm;
        this.message = p0;
        this.type = p1;
        this.title = p2;
        this.body = p3;
        this.flag = p4;
        this.code = p5;
        this.extra = p6;
        this.count = p7;
    }

    final MmmManager manager;

    final String message;
    final int type;
    final String title;
    final String body;
    final boolean flag;
    final int code;
    final String extra;
    final int count;

    @Override
    public void run() {
        manager.downloadThumbnail(message, type, title, body, flag, code, extra, count);
    }
}
