package com.app.hubert.guide.model;

/**
 * Stand-in for NewbieGuide's highlight (com.app.hubert.guide, unserved); only the shape callers
 * name.
 */
public class HighLight {
    public enum Shape {
        CIRCLE
    }
}
