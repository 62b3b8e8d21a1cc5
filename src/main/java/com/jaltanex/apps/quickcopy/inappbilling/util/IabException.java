/*
 * Wraps an IabResult in a checked exception. Every constructor ends in the (IabResult, Exception)
 * one, which takes the result's message as the exception message and keeps the result for
 * getResult.
 */
package com.jaltanex.apps.quickcopy.inappbilling.util;

/**
 * Encapsulates an IAB error.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
