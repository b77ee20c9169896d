/*
 * Base for in-process binder objects that serve as their own interface; subclasses pass their
 * descriptor to the constructor.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A local binder that answers queryLocalInterface(descriptor) with itself. */
public class BaseStub extends Binder implements IInterface {
    public BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        // The stub is both the interface and the binder, so it returns itself.
        return this;
    }
}
