// Stand-in for the registry behind ProcessLifecycleOwner (androidx.lifecycle, not on the class
// path here). Counts the started activities of the application and sends ON_START when the first
// starts and ON_STOP when the last stops to the observers' @OnLifecycleEvent methods.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleRegistry implements Application.ActivityLifecycleCallbacks {
    private final List<Object> observers = new ArrayList<>();
    private Application application;
    private int started;

    // Adds an observer, an activity of the app; learns of activities from its Application.
    public void addObserver(LifecycleObserver observer) {
        // A non-Activity observer throws ClassCastException here; androidx accepts any
        // LifecycleObserver.
        Application app = ((Activity) observer).getApplication();
        if (app != application) {
            // A new application is a new process (Robolectric makes one per test): start afresh.
            application = app;
            observers.clear();
            started = 0;
            app.registerActivityLifecycleCallbacks(this);
        }
        // No catch-up: an observer added while activities run gets no ON_START, unlike androidx,
        // which replays events up to the current state.
        observers.add(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    private void dispatch(Lifecycle.Event event) {
        for (Object observer : new ArrayList<>(observers)) {
            for (Class<?> c = observer.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    OnLifecycleEvent on = method.getAnnotation(OnLifecycleEvent.class);
                    if (on != null && on.value() == event) {
                        try {
                            method.setAccessible(true);
                            method.invoke(observer);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++started == 1) {
            dispatch(Lifecycle.Event.ON_START);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Sent at once on the last stop; androidx waits a short delay first.
        if (--started == 0) {
            dispatch(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
