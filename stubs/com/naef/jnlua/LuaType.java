// Stand-in for JNLua's LuaType (com.naef.jnlua), which no registry serves.
package com.naef.jnlua;

/** The Lua value types. */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    /** The name Lua gives the type, such as "nil" or "table". */
    public String displayText() {
        return this == LIGHTUSERDATA ? "userdata" : name().toLowerCase();
    }
}
