/*
 * Calls the inherited reflective method statically with the environment's context and records its
 * Boolean result on the shared builder as ENUM_TRUE or ENUM_FALSE. ENUM_FAILURE is recorded first
 * and stays when the call fails with SettingNotFoundException. Any other failure cause is
 * rethrown.
 */
package unnamed;

import android.provider.Settings;

import com.google.android.gms.internal.ads.zzbp$zza;
import com.google.android.gms.internal.ads.zzbz;

import java.lang.reflect.InvocationTargetException;

public final class ReflectiveSettingCheck extends SignalCollector {
	public ReflectiveSettingCheck(SignalEnvironment environment, String className, String methodName, zzbp$zza.a builder, int index, int preference) {
		super(environment, className, methodName, builder, index, 49);
	}

	@Override
	public final void collect() throws IllegalAccessException, InvocationTargetException {
		this.builder.copyOnWrite();
		zzbp$zza.b((zzbp$zza) this.builder.instance, zzbz.ENUM_FAILURE);
		try {
			// The null receiver makes this a static call. The result is cast to Boolean, so the
			// invoked method must return a boolean.
			Boolean invocationResult = (Boolean) this.method.invoke(null, environment.context);
			this.builder.copyOnWrite();
			zzbp$zza.b((zzbp$zza) this.builder.instance, invocationResult ? zzbz.ENUM_TRUE : zzbz.ENUM_FALSE);
		} catch (InvocationTargetException e) {
			// Setting was not found. The value stays ENUM_FAILURE.
			if (!(e.getTargetException() instanceof Settings.SettingNotFoundException)) {
				throw e;
			}
		}
	}
}
