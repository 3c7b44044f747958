/*
 * Forwards analytics, coroutine scope, coroutine contexts and Gson unchanged to the component it
 * wraps. It also holds mutable state of its own: an ad-block report, an initialized flag, a lock
 * object and a lazily created map. The map and lock are created per instance, so separate
 * instances share none of that state.
 */
package pellevan.saykit.billing;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

public final class SharedServices implements ServiceProvider, ErrorHandlerFactory {

    /**
     * This starts as null, and initialized starts as false, until other code sets them.
     */
    public AdBlockReport adBlockReport;

    public boolean initialized;

    public final ServiceProvider delegate;
    public final Object lock;
    public final Lazy lazyMap;

    public SharedServices(ActivityComponent delegate) {
        this.delegate = delegate;
        this.lock = new Object();
        // LazyKt.lazy with no mode is synchronized, so the LinkedHashMap is built exactly once on
        // the first getValue, even under concurrent calls. The map then keeps insertion order.
        this.lazyMap = LazyKt.lazy(SharedServices::newMap);
    }

    public static final Map newMap() {
        return new LinkedHashMap<>();
    }

    @Override
    public final Analytics getClock() {
        return this.delegate.getClock();
    }

    @Override
    public final CoroutineScope getCoroutineScope() {
        return this.delegate.getCoroutineScope();
    }

    @Override
    public final CoroutineContexts2 getCoroutineContexts() {
        return this.delegate.getCoroutineContexts();
    }

    @Override
    public final Gson getGson() {
        return this.delegate.getGson();
    }

}
