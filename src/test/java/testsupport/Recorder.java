/*
 * Builds a dynamic proxy for IAnalysisProvider whose handler appends one string per interface call
 * to a copy-on-write list, so a test can read the calls while other threads still add to them.
 */
package testsupport;

import com.fensatec.IAnalysisProvider;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel plugin, as a caller hands one in, that records each call as "method" or
 * "method:firstArgument".
 */
public final class Recorder {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final IAnalysisProvider plugin = (IAnalysisProvider) Proxy.newProxyInstance(
            IAnalysisProvider.class.getClassLoader(), new Class<?>[]{IAnalysisProvider.class},
            (proxy, method, args) -> {
                // The proxy answers Object's own methods by identity and does not log them, so it
                // can sit in sets or maps.
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "Recorder";
                    default:
                        calls.add(args == null || args.length == 0 ? method.getName() : method.getName() + ":" + args[0]);
                        return null;
                }
            });
}
