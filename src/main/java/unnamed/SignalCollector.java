package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbp$zza;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Collects one signal into a builder through a static method that takes a Context, found by
 * reflection from its class name and method name as the caller gives them.
 */
public abstract class SignalCollector {
    public final SignalEnvironment environment;
    public final zzbp$zza.a builder;
    public final Method method;
    public final int index;
    public final int signalId;

    public SignalCollector(SignalEnvironment environment, String className, String methodName, zzbp$zza.a builder, int index, int signalId) {
        this.environment = environment;
        this.builder = builder;
        this.index = index;
        this.signalId = signalId;
        try {
            this.method = Class.forName(className).getMethod(methodName, Context.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public abstract void collect() throws IllegalAccessException, InvocationTargetException;
}
