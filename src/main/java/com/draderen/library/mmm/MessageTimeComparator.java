/*
 * Orders inbox messages newest first. Comparing m2 with m1 reverses Long.compare, so a message
 * received at 200 sorts before one received at 100.
 */
package com.draderen.library.mmm;

import java.util.Comparator;

class MessageTimeComparator implements Comparator<InboxMessage> {
    MessageTimeComparator(final MmmManager mmm) {
        this.manager = mmm;
    }

    final MmmManager manager;

    @Override
    public int compare(InboxMessage m1, InboxMessage m2) {
        return Long.compare(m2.receivedTimestamp, m1.receivedTimestamp);
    }

}
