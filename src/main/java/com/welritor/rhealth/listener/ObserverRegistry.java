/*
 * A singleton list of Observers, created by the holder class on the first getInstance() call.
 * register and unregister check membership with contains, which uses equals. They throw a checked
 * Exception for a repeated registration or an unknown observer.
 */
package com.welritor.rhealth.listener;

import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {

    private List<Observer> listeners = new ArrayList<>();

    private ObserverRegistry() {
    }

    public static ObserverRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Observer listener) throws Exception {
        if (listeners.contains(listener)) {
            throw new Exception("接受者已注册");
        } else {
            listeners.add(listener);
        }
    }

    public void unregister(Observer listener) throws Exception {
        if (!listeners.contains(listener)) {
            throw new Exception("未找到该注册者");
        } else {
            listeners.remove(listener);
        }
    }


    private static class InstanceHolder {

        public static ObserverRegistry instance = new ObserverRegistry();

    }

}
