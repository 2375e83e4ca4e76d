/*
 * One process-wide instance owns a single-thread executor. execute queues an operation there and,
 * once it returns, posts the boolean result to the main looper for the callback. Because the queue
 * has only one thread, operations never overlap and they finish in submission order.
 */
package app.files.operations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file operations one after another off the UI thread and reports each result to its
 * callback on the main thread.
 */
public class FileOperationManager {

    public interface Operation {
        /** Does the work; true when all of it succeeded. */
        boolean run();
    }

    public interface Callback {
        void onFinished(boolean success);
    }

    private static FileOperationManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The context is ignored; synchronized stops concurrent first calls from creating two
     * managers.
     */
    public static synchronized FileOperationManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileOperationManager();
        }
        return instance;
    }

    public void execute(final Callback callback, final Operation operation) {
        executor.execute(() -> {
            // An exception thrown by run is not caught here, and no callback is posted for that
            // operation.
            final boolean success = operation.run();
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(success));
        });
    }
}
