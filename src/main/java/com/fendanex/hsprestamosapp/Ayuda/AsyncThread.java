package com.fendanex.hsprestamosapp.Ayuda;

import android.os.Handler;
import android.os.Looper;

/**
 * Background task: doInBackground runs on a worker thread, while onPreExecute, onProgressUpdate and
 * onPostExecute run on the UI thread. Unlike AsyncTask, the same instance can be executed again
 * once a run has finished; isBusy tells whether a run is in progress.
 */
public abstract class AsyncThread<A, B, C> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean busy = false;

    protected abstract C doInBackground(A... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(B... values) {
    }

    protected void onPostExecute(C result) {
    }

    public boolean isBusy() {
        return busy;
    }

    @SafeVarargs
    protected final void publishProgress(final B... values) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    @SafeVarargs
    public final void execute(final A... params) {
        busy = true;
        Runnable inicio = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final C resultado = doInBackground(params);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first, so onPostExecute may start this task again.
                                busy = false;
                                onPostExecute(resultado);
                            }
                        });
                    }
                }).start();
            }
        };
        // onPreExecute runs at once when called from the UI thread, as the screens do.
        if (Looper.myLooper() == Looper.getMainLooper())
            inicio.run();
        else
            handler.post(inicio);
    }
}
