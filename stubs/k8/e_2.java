package k8;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for the scheduler of p7.f_2 tasks (library unknown), as m1.w_2 case 7 uses it: s the
 * running tasks, t the waiting ones, u the registered step keys; e brings a task up to date.
 */
public abstract class e_2 {
    public final HashSet<p7.f_2> s = new HashSet<>();
    public final HashSet<p7.f_2> t = new HashSet<>();
    public final HashMap<Object, Object> u = new HashMap<>();

    public abstract void e(p7.f_2 task);
}
