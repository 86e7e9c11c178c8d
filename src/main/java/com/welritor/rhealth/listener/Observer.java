/*
 * Marker interface without methods, for entries kept in ObserverRegistry.
 */
package com.welritor.rhealth.listener;

public interface Observer {
}
