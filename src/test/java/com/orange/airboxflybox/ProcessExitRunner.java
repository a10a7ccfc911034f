package com.orange.airboxflybox;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs a test class as RobolectricTestRunner does, except that System.exit, called from a class
 * that Robolectric instruments (see Config.instrumentedPackages), does not end the test run: the
 * call throws ProcessExit instead, so nothing after it runs, as when the process ends.
 */
public class ProcessExitRunner extends RobolectricTestRunner {

    public ProcessExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /**
     * Where the process would have ended, with its exit status.
     */
    public static class ProcessExit extends RuntimeException {
        public final int mStatus;

        ProcessExit(int status) {
            super("System.exit(" + status + ")");
            mStatus = status;
        }
    }

    /**
     * Robolectric loads this class again inside the test's sandbox, so ProcessExit is the class the
     * test sees.
     */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        public static void exit(int status) {
            throw new ProcessExit(status);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }
    }
}
