/*
 * Tracks whether a pooled object has been released; throwIfRecycled throws IllegalStateException
 * once the flag is set, and the private constructor allows only nested subclasses.
 */
package app.pool;

public abstract class StateVerifier {

    private StateVerifier() {}

    abstract public void throwIfRecycled();

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * Volatile so a release on one thread is seen by checks on another.
         */
        public volatile boolean isReleased;

        @Override
        public void throwIfRecycled() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }

    }

}
