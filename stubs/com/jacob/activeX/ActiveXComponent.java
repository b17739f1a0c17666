/*
 * Stand-in for JACOB's com.jacob.activeX.ActiveXComponent: "iTunes.Application" attaches to the
 * one running in-memory iTunes of stubs/itunes.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

import itunes.ITunes;

public class ActiveXComponent extends Dispatch {
    public ActiveXComponent(String programId) {
        super(ITunes.running());
        if (!programId.equals("iTunes.Application")) {
            throw new RuntimeException("Can't get object clsid from progid: " + programId);
        }
    }
}
