package com.huawei.hmf.tasks;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The stand-in store answers at once: its tasks are complete when handed out, and each
     * listener runs when it is added.
     */
    public static <T> Task<T> done(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
