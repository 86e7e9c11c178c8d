/*
 * Single-callback interface declaring one no-argument onClick.
 */
package com.welritor.rhealth.ui.cell;

public interface IOnClick {
    public void onClick();
}
