package engine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine: the one list of what it heard from the Java layer, each call
 * with its name and arguments, in order. The shadows beside it add to it; runs print it and tests
 * read it.
 */
public final class Engine {
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg instanceof byte[]) {
                    arg = new String((byte[]) arg, StandardCharsets.UTF_8);
                } else if (arg instanceof Object[]) {
                    arg = java.util.Arrays.toString((Object[]) arg);
                }
                text.append(i == 0 ? "" : ", ").append(arg);
            }
            return text.append(')').toString();
        }
    }

    static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** The calls of that name, in order. */
    public static List<Call> named(String name) {
        List<Call> result = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    result.add(call);
                }
            }
        }
        return result;
    }
}
