/*
 * Unit of store work, run for its single Object result.
 */
package store;

public interface StoreTask {
    Object perform();
}
