// Stand-in for JNLua's JavaFunction (com.naef.jnlua), which no registry serves.
package com.naef.jnlua;

/**
 * A Java function callable from Lua: it sees its arguments at 1..n on the LuaState and returns
 * how many values on top of the stack go back to Lua.
 */
public interface JavaFunction {
    int invoke(LuaState luaState);
}
