// Stand-in for the Corona engine's CoronaRuntime (com.ansca.corona), which no registry serves.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/** The running Corona runtime: the Lua state that the app's scripts run in. */
public class CoronaRuntime {
    private final LuaState luaState;

    CoronaRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
