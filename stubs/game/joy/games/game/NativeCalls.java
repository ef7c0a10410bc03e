// Stand-in for the game's C++ side: the native callbacks it takes, kept in order with their
// arguments, as "name(arg, ...)", for tests and the example to read.
package joy.games.game;

import java.util.ArrayList;
import java.util.List;

public class NativeCalls
{
    public static final List<String> calls = new ArrayList<>();

    static void add(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(call.append(')').toString());
    }
}
