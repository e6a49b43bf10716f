// Stand-in for JNLua's NamedJavaFunction (com.naef.jnlua), which no registry serves.
package com.naef.jnlua;

/** A JavaFunction with the name it is registered under. */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
