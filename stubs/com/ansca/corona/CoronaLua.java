// Stand-in for the Corona engine's CoronaLua (com.ansca.corona), which no registry serves.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

/** Corona's Lua helpers: events, listeners and references to Lua values. */
public final class CoronaLua {
    private CoronaLua() {
    }

    /** Pushes a new event table whose name field is eventName. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /** True for a function, or a table holding a function under eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaType type = L.type(index);
        if (type != LuaType.TABLE) {
            return type == LuaType.FUNCTION;
        }
        L.getField(index, eventName);
        boolean isListener = L.type(-1) == LuaType.FUNCTION;
        L.pop(1);
        return isListener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /**
     * Pops the event on top and calls the listener kept under listenerRef with it: a function with
     * the event, a table's field named after the event with the table and the event.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        if (L.type(-1) == LuaType.TABLE) {
            L.getField(-2, "name");
            String eventName = L.toString(-1);
            L.pop(1);
            L.getField(-1, eventName);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.insert(-2);
            L.call(1, nresults);
        }
    }
}
