/*
 * Flags whether a dynamic's comment list and praise list have both arrived.
 */
package com.lannonix.unicorn.xmpp.impl;

class DynamicReadyState {
    final RyXMPPCoworkersManager manager;
    boolean comment;
    boolean praise;

    DynamicReadyState(RyXMPPCoworkersManager manager) {
        this.manager = manager;
    }

}
