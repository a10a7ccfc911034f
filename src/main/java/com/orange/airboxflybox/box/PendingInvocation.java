/*
 * Holds one method name and its argument array, kept by Box until the provider is ready.
 */
package com.orange.airboxflybox.box;

class PendingInvocation {
    private String mMethod;
    private Object[] mArgs;

    public PendingInvocation(String method, Object... args) {
        mMethod = method;
        mArgs = args;
    }

    public String getMethod() {
        return mMethod;
    }

    public Object[] getArgs() {
        return mArgs;
    }
}
