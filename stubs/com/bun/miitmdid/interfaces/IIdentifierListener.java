// Stand-in for the device-ID SDK (com.bun.miitmdid), which can't be had here: see README.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
