// Stand-in for JNLua's LuaState (com.naef.jnlua), which no registry serves and which needs a
// native Lua. It keeps JNLua's stack model and hands the Lua itself on to LuaJ, a Lua VM in Java.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Lua state seen through a stack. A Java function sees its arguments at 1..n; negative indexes
 * count from the top; REGISTRYINDEX is the registry table. Used from one thread only.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<>();
    /** Where the running Java function's index 1 stands in the stack. */
    private int base = 0;

    /** Pushes the function compiled from a chunk of Lua source. */
    public void load(InputStream source, String chunkName) {
        push(globals.load(source, "=" + chunkName, "t", globals));
    }

    /** Calls the function below the nargs top values and leaves nresults results. */
    public void call(int nargs, int nresults) {
        int first = stack.size() - nargs;
        LuaValue function = stack.get(first - 1);
        LuaValue[] args = stack.subList(first, stack.size()).toArray(new LuaValue[0]);
        pop(nargs + 1);
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        // A negative nresults, such as JNLua's MULTRET, leaves no results in this stub, where Lua
        // keeps all of them.
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }

    /** Makes the module table of the functions, under their names, and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        // moduleName is ignored and the table is only left on the stack, whereas JNLua's register
        // also records it in package.loaded.
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), wrap(function));
        }
        push(module);
    }

    public void pushJavaFunction(JavaFunction function) {
        push(wrap(function));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushNumber(double number) {
        push(LuaValue.valueOf(number));
    }

    public void pushString(String string) {
        push(string == null ? LuaValue.NIL : LuaValue.valueOf(string));
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void newTable() {
        push(new LuaTable());
    }

    /** Pops the top value into the table at index, under key. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, value(-1));
        pop(1);
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    /** Pops a key and pushes the next key and value of the table at index, if there is one. */
    public boolean next(int index) {
        LuaValue table = value(index);
        LuaValue key = value(-1);
        pop(1);
        Varargs entry = table.next(key);
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Moves the top value to index, shifting the values above it up. */
    public void insert(int index) {
        int position = absolute(index);
        stack.add(position, stack.remove(stack.size() - 1));
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    /** Pops the top value into the registry and returns the key that finds it again. */
    public int ref(int index) {
        LuaTable table = (LuaTable) value(index);
        int key = 1;
        while (!table.rawget(key).isnil()) {
            key++;
        }
        table.rawset(key, value(-1));
        pop(1);
        return key;
    }

    public void unref(int index, int ref) {
        value(index).rawset(ref, LuaValue.NIL);
    }

    public LuaType type(int index) {
        return LuaType.values()[value(index).type()];
    }

    /** The string or number at index as text, else null. */
    public String toString(int index) {
        LuaValue value = value(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public int toInteger(int index) {
        return value(index).toint();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    /** Raises a Lua error in the calling script when the value at index is not of the type. */
    public void checkType(int index, LuaType type) {
        LuaType actual = type(index);
        if (actual != type) {
            throw new LuaError("bad argument #" + index + " (" + type.displayText() + " expected, got "
                    + actual.displayText() + ")");
        }
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return toBoolean(index);
    }

    private LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int callerBase = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int count = function.invoke(LuaState.this);
                    List<LuaValue> results = stack.subList(stack.size() - count, stack.size());
                    return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
                } finally {
                    stack.subList(base, stack.size()).clear();
                    base = callerBase;
                }
            }
        };
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int position = absolute(index);
        return position >= base && position < stack.size() ? stack.get(position) : LuaValue.NIL;
    }
}
