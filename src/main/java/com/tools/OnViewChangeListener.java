/*
 * Single-method callback taking one int; implementers decide what the value means.
 */
package com.tools;

public interface OnViewChangeListener{  
    public abstract void OnViewChange(int view);  
}
