/*
 * Binder interface with only its descriptor. asInterface returns null for a null binder. It
 * returns the local object when the binder is in the same process and implements the interface. In
 * every other case it wraps the binder in a Proxy.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseProxy;
import binder.BaseStub;

public interface ObjectWrapper extends IInterface {

  public static class Stub extends BaseStub implements ObjectWrapper {
    public Stub() {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }

    public static ObjectWrapper asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface =
          iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      return queryLocalInterface instanceof ObjectWrapper
          ? (ObjectWrapper) queryLocalInterface
          : new Proxy(iBinder);
    }

    public static final class Proxy extends BaseProxy implements ObjectWrapper {
      public Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
      }
    }
  }
}
