package com.draderen.library.mmm;

/**
 * Held by MmmManager; it has no members of its own.
 */
class MmmHelper {
}
